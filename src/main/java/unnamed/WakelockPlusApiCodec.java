/*
 * Extends Flutter's StandardMessageCodec with two message types. ToggleMessage and
 * IsEnabledMessage are each written as a type byte followed by a one-element list holding their
 * Boolean, and reading reverses this. All other values go to the base codec.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import dev.fluttercommunity.plus.wakelock.IsEnabledMessage;
import dev.fluttercommunity.plus.wakelock.ToggleMessage;
import io.flutter.plugin.common.StandardMessageCodec;
import kotlin.collections.CollectionsKt;

public final class WakelockPlusApiCodec extends StandardMessageCodec {
  /**
   * The type byte arrives signed. -127 is the byte written as 129, and -126 the byte written as
   * 130.
   */
  @Override public final Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case -127:
        Object toggleValue = readValue(buffer);
        // A payload that is not a list yields null rather than an error. The first element is cast
        // to Boolean, so a non-Boolean throws ClassCastException.
        List<?> toggleList = toggleValue instanceof java.util.List ? (List<?>) toggleValue : null;
        return toggleList != null ? new ToggleMessage((Boolean) toggleList.get(0)) : null;
      case -126:
        Object isEnabledValue = readValue(buffer);
        List<?> isEnabledList = isEnabledValue instanceof java.util.List ? (List<?>) isEnabledValue : null;
        return isEnabledList != null ? new IsEnabledMessage((Boolean) isEnabledList.get(0)) : null;
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override public final void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof ToggleMessage) {
      stream.write(129);
      // The recursive writeValue lets the base codec encode the list and its Boolean.
      writeValue(stream, CollectionsKt.listOf(((ToggleMessage) value).enable));
    } else if (value instanceof IsEnabledMessage) {
      stream.write(130);
      writeValue(stream, CollectionsKt.listOf(((IsEnabledMessage) value).enabled));
    } else {
      super.writeValue(stream, value);
    }
  }
}
