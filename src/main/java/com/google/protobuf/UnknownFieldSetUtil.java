/*
 * Decodes protobuf-lite fields that a message does not declare and keeps them in the message's
 * unknown-field set. getUnknownFields hands back a writable set for a message. parseUnknownField
 * decodes one tagged value from the reader into such a set and calls itself for the fields inside
 * a group. Any failure, checked or not, leaves parseUnknownField unchecked by way of sneakyThrow.
 */
package com.google.protobuf;

public final class UnknownFieldSetUtil {
    public static UnknownFieldSetLite getUnknownFields(Object self) {
        GeneratedMessageLite message = (GeneratedMessageLite) self;
        UnknownFieldSetLite unknownFieldSet = message.unknownFields;
        // Messages start out sharing the default instance, which must not be written to. The first
        // call creates a fresh set and stores it on the message, and later calls return that same
        // set.
        if (unknownFieldSet != UnknownFieldSetLite.getDefaultInstance()) {
            return unknownFieldSet;
        }
        UnknownFieldSetLite created = UnknownFieldSetLite.newInstance();
        message.unknownFields = created;
        return created;
    }

    public static boolean parseUnknownField(Object unknownFields, CodedInputStreamReader codedInputReader) {
        try {
            int i = codedInputReader.getTag();
            // Splits the tag into field number and wire type: tag 26 gives field 3 and wire type
            // 2, which is length-delimited bytes. Each stored key is rebuilt as the field number
            // shifted left 3 with the wire type ORed in.
            int i2 = i >>> 3;
            int i3 = i & 7;
            if (i3 == 0) {
                ((UnknownFieldSetLite) unknownFields).storeField(i2 << 3, Long.valueOf(codedInputReader.readUInt64()));
                return true;
            }
            if (i3 == 1) {
                ((UnknownFieldSetLite) unknownFields).storeField((i2 << 3) | 1, Long.valueOf(codedInputReader.readFixed64()));
                return true;
            }
            if (i3 == 2) {
                ((UnknownFieldSetLite) unknownFields).storeField((i2 << 3) | 2, codedInputReader.readBytes());
                return true;
            }
            if (i3 == 3) {
                // A start-group tag gathers the nested fields into a set of their own.
                UnknownFieldSetLite groupFields = UnknownFieldSetLite.newInstance();
                // The end-group tag expected for the same field, so field 3 gives 28.
                int i4 = (i2 << 3) | 4;
                do {
                } while (codedInputReader.getFieldNumber() != Integer.MAX_VALUE && parseUnknownField(groupFields, codedInputReader));
                // The tag left in the reader must be this group's end tag, or the input is
                // rejected.
                int i5 = codedInputReader.getTag();
                if (i4 != i5) {
                    throw new InvalidProtocolBufferException("Protocol message end-group tag did not match expected tag.");
                }
                // The group set is frozen before it is stored in the outer set.
                groupFields.makeImmutable();
                ((UnknownFieldSetLite) unknownFields).storeField((i2 << 3) | 3, groupFields);
                return true;
            }
            if (i3 != 4) {
                if (i3 != 5) {
                    throw InvalidProtocolBufferException.invalidWireType();
                }
                ((UnknownFieldSetLite) unknownFields).storeField((i2 << 3) | 5, Integer.valueOf(codedInputReader.readFixed32()));
                return true;
            }
            // Wire type 4 is an end-group tag, and false tells the group loop to stop. Wire types
            // 6 and 7 throw an invalid-wire-type error instead.
            return false;
        } catch (Throwable thrown) {
            // Checked errors such as the end-group mismatch pass through without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
