package unnamed;

/**
 * Wraps a message; clone returns a copy of it.
 */
public final class FullMessageWrapper extends AbstractWrapper implements SourceProvider {
    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final LiteMessage getMessage() {
        return message;
    }

    public FullMessageWrapper(LiteMessage liteMessage) {
        super(liteMessage);
    }
}
