/*
 * Adds no members to BaseKey; it is only a distinct final subtype of it.
 */
package unnamed;

public final class ExtendedBaseKey extends BaseKey {
}
