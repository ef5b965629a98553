/*
 * Lists nine field kinds, each with a default value: zero, false, "" or ByteString.EMPTY, and null
 * for ENUM and MESSAGE.
 */
package unnamed;

import com.google.protobuf.ByteString;
import java.io.Serializable;

public enum FieldType
{
    INT(0),
    LONG(0L),
    FLOAT(Float.valueOf(0.0f)),
    DOUBLE(Double.valueOf(0.0d)),
    BOOLEAN(Boolean.FALSE),
    STRING(""),
    BYTE_STRING(ByteString.EMPTY),
    ENUM(null),
    MESSAGE(null);
    public final Serializable defaultValue;


    FieldType(Serializable obj) {
        this.defaultValue = obj;
    }
}
