package unnamed;

/**
 * Base class of WrapperNode. Nothing of it is known but the constructor WrapperNode calls (it has
 * the shape of a generated protobuf builder base, but no member tells which), so it only keeps the source.
 */
public abstract class AbstractWrapper {
    /**
     * The constructor sets this once and stores the reference it was given.
     */
    public final WrappedSource source;

    public AbstractWrapper(WrappedSource source) {
        this.source = source;
    }
}
