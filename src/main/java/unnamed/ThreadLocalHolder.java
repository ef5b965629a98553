/*
 * Owns one ThreadLocal, which gives each thread its own value under this holder.
 */
package unnamed;

public final class ThreadLocalHolder {
	public final ThreadLocal values;

	public ThreadLocalHolder() {
		values = new ThreadLocal();
	}
}
