package unnamed;

/**
 * Adds no members of its own to SpecificationComputer; subclasses supply behavior.
 */
public abstract class AbstractResult
        extends SpecificationComputer
{
}
