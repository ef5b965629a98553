/*
 * A `LockSupportHelper` subclass that adds and overrides nothing, so it keeps all inherited
 * behaviour.
 */
package unnamed;

public final class NoOpDelegate extends LockSupportHelper {
}
