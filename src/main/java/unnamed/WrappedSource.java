package unnamed;

/**
 * The type WrapperNode passes to AbstractWrapper. No member of it is called anywhere.
 */
public interface WrappedSource {
}
