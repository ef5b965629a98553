package unnamed;

/**
 * A CollectableFlow that can also be regrouped through collectChunks.
 */
public interface ChunkedCollector extends CollectableFlow {

   CollectableFlow collectChunks(Transformer createListBuilder, int context, int size);
}
