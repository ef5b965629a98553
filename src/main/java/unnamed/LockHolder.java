/*
 * Each instance owns a new monitor object in lock. The constructor arguments are not kept, and
 * onComplete only rejects a null event.
 */
package unnamed;

public final class LockHolder implements ActionListener {
    public final Object lock;

    public LockHolder(ConfigSource source, ConfigRegistry registry) {
        lock = new Object();
    }

    @Override
    public final void onComplete(ActionEvent event) {
        event.getClass();
    }
}
