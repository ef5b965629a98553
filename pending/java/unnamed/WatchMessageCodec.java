package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class WatchMessageCodec extends MessageCodecBase {
  @Override public final Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case -127:
        Object value = readValue(buffer);
        List<?> list = value instanceof java.util.List ? (List<?>)value : null;
        return list != null ? new BooleanSignal((Boolean) list.get(0)) : null;
      case -126:
        Object flag = readValue(buffer);
        List<?> list2 = flag instanceof java.util.List ? (List<?>) flag : null;
        return list2 != null ? new BooleanFlag((Boolean) list2.get(0)) : null;
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override public final void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof BooleanSignal) {
      stream.write(129);
      writeValue(stream, BinarySearch.wrapInList(((BooleanSignal) value).value));
    } else if (value instanceof BooleanFlag) {
      stream.write(130);
      writeValue(stream, BinarySearch.wrapInList(((BooleanFlag) value).value));
    } else {
      super.writeValue(stream, value);
    }
  }
}
