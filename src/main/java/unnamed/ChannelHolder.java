package unnamed;

/** Unidentified owner type of ListenerHolder. */
public interface ChannelHolder {
}
