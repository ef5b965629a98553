package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import dev.fluttercommunity.plus.wakelock.IsEnabledMessage;
import dev.fluttercommunity.plus.wakelock.ToggleMessage;
import io.flutter.plugin.common.StandardMessageCodec;
import kotlin.collections.CollectionsKt;

public final class WakelockPlusApiCodec extends StandardMessageCodec {
  @Override public final Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case -127:
        Object value = readValue(buffer);
        List<?> list = value instanceof java.util.List ? (List<?>)value : null;
        return list != null ? new ToggleMessage((Boolean) list.get(0)) : null;
      case -126:
        Object flag = readValue(buffer);
        List<?> list2 = flag instanceof java.util.List ? (List<?>) flag : null;
        return list2 != null ? new IsEnabledMessage((Boolean) list2.get(0)) : null;
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override public final void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof ToggleMessage) {
      stream.write(129);
      writeValue(stream, CollectionsKt.listOf(((ToggleMessage) value).enable));
    } else if (value instanceof IsEnabledMessage) {
      stream.write(130);
      writeValue(stream, CollectionsKt.listOf(((IsEnabledMessage) value).enabled));
    } else {
      super.writeValue(stream, value);
    }
  }
}
