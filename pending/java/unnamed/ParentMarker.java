package unnamed;

/**
 * Adds no members of its own to Environment.
 */
public interface ParentMarker
        extends Environment
{
}
