package unnamed;

import java.util.regex.Pattern;

/** The short code a watch shows for pairing: six digits, the J-PAKE password. */
public final class PairingCodes {
    private static final Pattern CODE = Pattern.compile("[0-9]{6}");

    private PairingCodes() {
    }

    public static boolean isValid(String code) {
        // matches() needs the whole string: exactly six ASCII digits, leading zeros kept; null
        // gives false.
        return code != null && CODE.matcher(code).matches();
    }
}
