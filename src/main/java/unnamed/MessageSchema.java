/*
 * Describes how one protobuf lite message type is created, sized, compared, merged, frozen and
 * carried to and from its wire form through WireWriter and WireReader, with messages passed as
 * Object or GeneratedMessageLite.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

public interface MessageSchema
{
	GeneratedMessageLite newInstance();

	boolean isInitialized(Object message);

	int getSerializedSize(GeneratedMessageLite message);

	int getCachedSize(GeneratedMessageLite message);

	void writeTo(Object message, byte[] data, int position, int maxlen, WireWriter registers);

	boolean equalsMessage(GeneratedMessageLite message, GeneratedMessageLite other);

	void makeImmutable(Object message);

	void mergeFrom(Object message, Object other);

	void readFrom(Object message, WireReader registers) throws InvalidProtocolBufferException;
}
