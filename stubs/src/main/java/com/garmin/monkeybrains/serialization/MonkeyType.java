// Stand-in for the Garmin Connect IQ companion SDK's MonkeyType: one value of the Monkey C message
// serialization, tagged with its one-byte type marker. The methods are named as the app's copy of
// MonkeyLong (unnamed.LongValue) calls them.
package com.garmin.monkeybrains.serialization;

public abstract class MonkeyType {
    /** The type marker that leads the encoded form. */
    protected final byte type;

    public MonkeyType(byte type) {
        this.type = type;
    }

    /** The length of the encoded form, marker included. */
    public abstract int getTagSize();

    /** The encoded form: the marker, then the value's bytes. */
    public abstract byte[] toBytes();

    /** The value as a Java object. */
    public abstract Object getValue();
}
