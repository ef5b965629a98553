/*
 * Checked exception that carries a fixed default message, a caller-supplied text or a text built
 * from a Status.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    public StatusException() {
        super("wakelock requires a foreground activity");
    }

    public StatusException(String str) {
        super(str);
    }

    /**
     * Builds "code: message", treating a null message as empty. For example, code 7 with message x
     * gives "7: x", and code 7 with no message gives "7: ". The builder is sized to fit the result
     * exactly.
     */
    private static String messageOf(Status status) {
        int i = status.getStatusCode();
        String str = status.getStatusMessage();
        if (str == null) {
            str = "";
        }
        StringBuilder sb = new StringBuilder(String.valueOf(i).length() + 2 + str.length());
        sb.append(i);
        sb.append(": ");
        sb.append(str);
        return sb.toString();
    }

    public StatusException(Status status) {
        super(messageOf(status));
    }
}
