/*
 * Declares a single no-argument close method for implementing types to provide.
 */
package unnamed;

public interface Releasable {
   void close();
}
