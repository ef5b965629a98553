package unnamed

import androidx.datastore.preferences.PreferencesProto.Value.ValueCase

/**
 * The compiler-made when-mapping of datastore's preferences reader (ConnectionTimeoutOptions
 * .readPreferences): each value case to its branch, in the order boolean, float, double, integer,
 * long, string, string set, bytes, not set.
 */
object ValueCaseMappings {
    @JvmField
    val cases = IntArray(ValueCase.values().size).also {
        it[ValueCase.BOOLEAN.ordinal] = 1
        it[ValueCase.FLOAT.ordinal] = 2
        it[ValueCase.DOUBLE.ordinal] = 3
        it[ValueCase.INTEGER.ordinal] = 4
        it[ValueCase.LONG.ordinal] = 5
        it[ValueCase.STRING.ordinal] = 6
        it[ValueCase.STRING_SET.ordinal] = 7
        it[ValueCase.BYTES.ordinal] = 8
        it[ValueCase.VALUE_NOT_SET.ordinal] = 9
    }
}
