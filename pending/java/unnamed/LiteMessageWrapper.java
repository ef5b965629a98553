package unnamed;

/**
 * Wraps a lite message; clone returns a copy of it.
 */
public final class LiteMessageWrapper extends AbstractWrapper implements SourceProvider {
    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final LiteMessage getMessage() {
        return message;
    }

    public LiteMessageWrapper(LiteMessage liteMessage) {
        super(liteMessage);
    }
}
