package unnamed;

/**
 * Base class of WrapperNode. The first commit holds nothing of it but the constructor WrapperNode calls (it has
 * the shape of a generated protobuf builder base, but no member tells which), so it only keeps the source.
 */
public abstract class AbstractWrapper2 {
    public final WrappedSource source;

    public AbstractWrapper2(WrappedSource source) {
        this.source = source;
    }
}
