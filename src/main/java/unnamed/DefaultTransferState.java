/*
 * Declares a final concrete subclass of ObservableBase that adds no members of its own.
 */
package unnamed;

public final class DefaultTransferState extends ObservableBase {
}
