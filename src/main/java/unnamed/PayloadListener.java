package unnamed;

/** Callbacks for Wear OS channels (Play services' ChannelClient.ChannelCallback, as the app's copy names it). */
public interface PayloadListener {
    void onPayloadOpened(Payload item);

    void onPayloadClosed(Payload item);

    /**
     * Input and output close separately; onPayloadClosed is for the whole channel.
     */
    void onPayloadInputClosed(Payload item);

    void onPayloadOutputClosed(Payload item);
}
