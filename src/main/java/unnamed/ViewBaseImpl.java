/*
 * A concrete subclass of ViewBase that adds no members of its own.
 */
package unnamed;

public final class ViewBaseImpl extends ViewBase {
}
