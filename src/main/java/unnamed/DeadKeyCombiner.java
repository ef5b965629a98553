/*
 * Combines dead-key accents with the key pressed after them, keeping the pending accent in
 * pendingDeadKey between calls.
 */
package unnamed;

import android.view.KeyCharacterMap;

public final class DeadKeyCombiner {
    public int pendingDeadKey;

    public final Character applyCombiningCharacter(int keyChar) {
        char result = (char) keyChar;
        // The high bit marks a dead (combining) key.
        boolean isDeadKey = (Integer.MIN_VALUE & keyChar) != 0;
        int pending = this.pendingDeadKey;
        if (!isDeadKey) {
            if (pending != 0) {
                // getDeadChar returns 0 when the pair has no combined form, so the plain key
                // character is used instead.
                int deadChar = KeyCharacterMap.getDeadChar(pending, keyChar);
                if (deadChar <= 0) {
                    deadChar = result;
                }
                this.pendingDeadKey = 0;
                result = (char) deadChar;
            }
            return Character.valueOf(result);
        }
        // Masking drops the flag bit, so 0x80000060 becomes 0x60, which is then stored as the
        // pending accent.
        int accent = keyChar & Integer.MAX_VALUE;
        if (pending != 0) {
            // Two dead keys in a row combine into one pending accent; a result of 0 clears the
            // pending state.
            this.pendingDeadKey = KeyCharacterMap.getDeadChar(pending, accent);
            return Character.valueOf(result);
        }
        this.pendingDeadKey = accent;
        return Character.valueOf(result);
    }

    public DeadKeyCombiner() {
        this.pendingDeadKey = 0;
    }

    public DeadKeyCombiner(int pendingDeadKey) {
        this.pendingDeadKey = pendingDeadKey;
    }
}
