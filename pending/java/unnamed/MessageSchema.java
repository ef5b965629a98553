package unnamed;

/**
 * Operations for one message type: create, size, write, compare, freeze, merge and read instances.
 */
public interface MessageSchema
{
	Message2 newInstance();

	boolean isInitialized(Object message);

	int getSerializedSize(Message2 message);

	int getCachedSize(Message2 message);

	void writeTo(Object message, byte[] data, int position, int maxlen, WireWriter registers);

	boolean equalsMessage(Message2 message, Message2 other);

	void makeImmutable(Object message);

	void mergeFrom(Object message, Object other);

	void readFrom(Object message, ActiveCounter registers) throws InvalidMessageException;
}
