package unnamed;

public final class LockHolder implements ActionListener {
    public final Object lock;

    public LockHolder(ConfigSource source, ConfigRegistry registry) {
        lock = new Object();
    }

    @Override
    public final void accept(ActionEvent event) {
        event.getClass();
    }
}
