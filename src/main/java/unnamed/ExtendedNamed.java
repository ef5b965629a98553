/*
 * Declares a subtype of Named that adds no methods of its own.
 */
package unnamed;

public interface ExtendedNamed extends Named {
}
