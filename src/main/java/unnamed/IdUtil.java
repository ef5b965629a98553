package unnamed;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.regex.Pattern;

/** Hex forms of watch ids and of a raw session key. */
public final class IdUtil {
    private static final Pattern KEY = Pattern.compile("[0-9a-fA-F]{32}");

    private IdUtil() {
    }

    /** 32 lowercase hex digits (the pairingId Dart sends back for a remembered watch). */
    public static String toIdString(byte[] id) {
        StringBuilder out = new StringBuilder(id.length * 2);
        for (byte b : id) {
            out.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return out.toString();
    }

    public static UUID toUuid(byte[] id) {
        ByteBuffer buffer = ByteBuffer.wrap(id);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /** A raw 16-byte session key written as 32 hex digits; anything else throws. */
    public static byte[] decodeSecret(String code) {
        if (code == null || !KEY.matcher(code).matches()) {
            throw new IllegalArgumentException("Not a session key");
        }
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
        }
        return key;
    }
}
