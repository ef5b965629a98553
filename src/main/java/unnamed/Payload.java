package unnamed;

/** A Wear OS channel (Play services' ChannelClient.Channel, as the app's copy names it). */
public class Payload {
}
