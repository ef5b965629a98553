package unnamed;

/**
 * Supplies the Me source object.
 */
public interface SourceProvider {
  Me getSource();
}
