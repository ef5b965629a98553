/*
 * Turns method calls and their replies into byte buffers and back, using the wrapped
 * StandardMessageCodec for each value. A call is the method name followed by the arguments, and a
 * reply starts with a tag byte: 0 for a success value, 1 for an error. Every encoder fills a
 * GrowableByteBuffer and then copies exactly size() bytes into a new direct ByteBuffer. The
 * decoders set the incoming buffer to native byte order and reject input with leftover bytes or
 * wrong value types.
 */
package unnamed;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EnvelopeCodec implements MethodCodec {
    /**
     * Shared instance built on the standard message codec's singleton.
     */
    public static final EnvelopeCodec INSTANCE = new EnvelopeCodec(StandardMessageCodec.INSTANCE);
    public final StandardMessageCodec serializer;

    public EnvelopeCodec(StandardMessageCodec serializer) {
        this.serializer = serializer;
    }

    @Override // io.flutter.plugin.common.MethodCodec
    public ByteBuffer encodeMethodCall(MethodCall call) {
        GrowableByteBuffer envelope = new GrowableByteBuffer();
        // The name goes first and the arguments second, the order decodeMethodCall reads them in.
        this.serializer.writeValue(envelope, call.method);
        this.serializer.writeValue(envelope, call.arguments);
        // Only the first size() bytes of the backing array are copied, and after put the position
        // is left at the buffer's end.
        ByteBuffer result = ByteBuffer.allocateDirect(envelope.size());
        result.put(envelope.getBuffer(), 0, envelope.size());
        return result;
    }

    @Override // io.flutter.plugin.common.MethodCodec
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        GrowableByteBuffer envelope = new GrowableByteBuffer();
        // Tag 0 marks a success envelope, and decodeEnvelope reads a single value after it.
        envelope.write(0);
        this.serializer.writeValue(envelope, result);
        ByteBuffer data = ByteBuffer.allocateDirect(envelope.size());
        data.put(envelope.getBuffer(), 0, envelope.size());
        return data;
    }

    @Override // io.flutter.plugin.common.MethodCodec
    public MethodCall decodeMethodCall(ByteBuffer data) {
        // Sets native order on the caller's own buffer before reading, which changes that buffer's
        // order setting.
        data.order(ByteOrder.nativeOrder());
        Object method = this.serializer.readValue(data);
        Object args = this.serializer.readValue(data);
        // Fails when the first value is not a String or bytes remain after the arguments, for
        // example a third value.
        if ((method instanceof String) && !data.hasRemaining()) {
            return new MethodCall((String) method, args);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override // io.flutter.plugin.common.MethodCodec
    public Object decodeEnvelope(ByteBuffer data) {
        data.order(ByteOrder.nativeOrder());
        // tag 0 carries a single result value, tag 1 carries code, message and details
        byte tag = data.get();
        // A success value followed by extra bytes is not returned; control falls into the error
        // branch, which keeps reading from the current position.
        if (tag == 0) {
            Object success = this.serializer.readValue(data);
            if (!data.hasRemaining()) {
                return success;
            }
        }
        if (tag == 0 || tag == 1) {
            Object errorCode = this.serializer.readValue(data);
            Object errorMessage = this.serializer.readValue(data);
            Object errorDetails = this.serializer.readValue(data);
            // An error needs a String code, a null or String message, and no trailing bytes. The
            // details may be any value. A well-formed error is thrown as FlutterException, not
            // returned.
            if ((errorCode instanceof String) && (errorMessage == null || (errorMessage instanceof String)) && !data.hasRemaining()) {
                throw new FlutterException((String) errorCode, (String) errorMessage, errorDetails);
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    @Override // io.flutter.plugin.common.MethodCodec
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage) {
        GrowableByteBuffer envelope = new GrowableByteBuffer();
        envelope.write(1);
        this.serializer.writeValue(envelope, "error");
        this.serializer.writeValue(envelope, errorCode);
        this.serializer.writeValue(envelope, null);
        this.serializer.writeValue(envelope, errorMessage);
        ByteBuffer data = ByteBuffer.allocateDirect(envelope.size());
        data.put(envelope.getBuffer(), 0, envelope.size());
        return data;
    }

    @Override // io.flutter.plugin.common.MethodCodec
    public ByteBuffer encodeErrorEnvelopeWithDetails(String errorCode, String errorMessage, Object errorDetails) {
        GrowableByteBuffer envelope = new GrowableByteBuffer();
        envelope.write(1);
        this.serializer.writeValue(envelope, errorCode);
        this.serializer.writeValue(envelope, errorMessage);
        // A Throwable is written as its stack trace text, and any other details object, null
        // included, is written as given.
        if (errorDetails instanceof Throwable) {
            this.serializer.writeValue(envelope, Log.getStackTraceString((Throwable) errorDetails));
        } else {
            this.serializer.writeValue(envelope, errorDetails);
        }
        ByteBuffer data = ByteBuffer.allocateDirect(envelope.size());
        data.put(envelope.getBuffer(), 0, envelope.size());
        return data;
    }
}
