/*
 * Extends Host without adding any members of its own.
 */
package unnamed;

public interface ViewHost
 extends Host {}
