package unnamed;

import android.util.Log;

import java.util.HashMap;

/** A DataMap as the app's copy of Play services reads it: its entries and typed reads. */
public final class MutableHolder {
    public final HashMap<String, Object> entries = new HashMap<>();

    /** The string under the key, or null when there is none or it is not a string. */
    public String getString(String key) {
        Object value = entries.get(key);
        // A missing key and a stored null both give null without a log line.
        if (value == null) {
            return null;
        }
        try {
            // A value of another type is logged and gives null instead of throwing.
            return (String) value;
        } catch (ClassCastException e) {
            logTypeMismatch(key, value, "String", "<null>", e);
            return null;
        }
    }

    public static void logTypeMismatch(String key, Object value, String type, Object defaultValue, ClassCastException e) {
        // value must not be null, because getClass is called on it.
        Log.w("DataMap", "Key " + key + " expected " + type + " but value was a " + value.getClass().getName()
                + ". The default value " + defaultValue + " was returned.", e);
    }
}
