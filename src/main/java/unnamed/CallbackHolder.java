package unnamed;

/** Holds the listener service's channel callbacks for Play services. */
public final class CallbackHolder {
    /**
     * Final and set once; the constructor does not reject null.
     */
    public final PayloadListener listener;

    public CallbackHolder(PayloadListener listener) {
        this.listener = listener;
    }
}
