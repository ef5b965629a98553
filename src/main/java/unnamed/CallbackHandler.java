/*
 * Contract for registering an EventSink callback and for clearing the handler through clear().
 */
package unnamed;

public interface CallbackHandler {
	public void clear();
	public void addCallback(EventSink callback);
}
