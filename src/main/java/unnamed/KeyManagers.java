/*
 * Builds, once at class load, the serializer and parser objects for AES-CMAC parameters and keys,
 * and converts proto output-prefix types to OutputPrefix constants. The static block assigns all
 * four fields, so they are set before any caller can read them. Both parsers receive the same type
 * URL bytes, while the two serializers are keyed by class.
 */
package unnamed;

import com.google.crypto.tink.internal.Util;
import com.google.crypto.tink.mac.AesCmacKey;
import com.google.crypto.tink.mac.AesCmacParameters;
import com.google.crypto.tink.util.Bytes;
import java.security.GeneralSecurityException;

public abstract class KeyManagers {
    public static final AesCmacParametersParser parametersParser;
    public static final AesCmacParametersSerializer parametersSerializer;
    public static final AesCmacKeySerializer keySerializer;
    public static final AesCmacKeyParser keyParser;

    static {
        // The URL is converted to Bytes once and the same instance is handed to both parsers.
        Bytes typeUrl = Util.toBytesFromPrintableAscii("type.googleapis.com/google.crypto.tink.AesCmacKey");
        parametersSerializer = new AesCmacParametersSerializer(AesCmacParameters.class);
        parametersParser = new AesCmacParametersParser(typeUrl);
        keySerializer = new AesCmacKeySerializer(AesCmacKey.class);
        MergedLambda parseFunction = new MergedLambda(1);
        keyParser = new AesCmacKeyParser(typeUrl, parseFunction);
    }

    /**
     * Maps by ordinal: 1 to TINK, 2 to LEGACY, 3 to NO_PREFIX, 4 to CRUNCHY. Ordinal 0 or anything
     * else throws. Reordering OutputPrefixType's constants silently changes this mapping.
     */
    public static OutputPrefix outputPrefixFor(com.google.crypto.tink.proto.OutputPrefixType outputPrefixType) throws GeneralSecurityException {
        int i = outputPrefixType.ordinal();
        if (i == 1) {
            return OutputPrefix.TINK_0;
        }
        if (i == 2) {
            return OutputPrefix.LEGACY_0;
        }
        if (i == 3) {
            return OutputPrefix.NO_PREFIX_0;
        }
        if (i == 4) {
            return OutputPrefix.CRUNCHY_0;
        }
        // The message shows getNumber, while the checks above test the ordinal.
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
    }
}
