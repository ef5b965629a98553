package unnamed;

/**
 * The type WrapperNode passes to AbstractWrapper2. No member of it is called anywhere in the first commit.
 */
public interface WrappedSource {
}
