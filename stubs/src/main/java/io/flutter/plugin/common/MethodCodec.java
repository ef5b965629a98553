// Stand-in for the Flutter embedding's MethodCodec; unnamed.EnvelopeCodec is its standard implementation.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MethodCodec {
    ByteBuffer encodeMethodCall(MethodCall call);

    MethodCall decodeMethodCall(ByteBuffer data);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage);

    /**
     * Flutter's version also takes a stack trace string.
     */
    ByteBuffer encodeErrorEnvelopeWithDetails(String errorCode, String errorMessage, Object errorDetails);

    Object decodeEnvelope(ByteBuffer data);
}
