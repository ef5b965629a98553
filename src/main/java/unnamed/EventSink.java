/*
 * Sends values to the owning IncomingStreamRequestHandler's Flutter event channel, but only while
 * this sink is not closed and is still the owner's active sink. A sink that was closed or replaced
 * drops values silently.
 */
package unnamed;

import io.flutter.plugin.common.EventChannel;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EventSink {

  public final IncomingStreamRequestHandler owner;

  public EventSink(IncomingStreamRequestHandler handler) {
    this.owner = handler;
    this.closed = new AtomicBoolean(false);
  }

  public final void send(Serializable serializable) {
    if (this.closed.get()) {
      return;
    }
    // This identity check stops a stale sink once the owner has installed a newer one in
    // activeSink.
    if (this.owner.activeSink.get() != this) {
      return;
    }
    EventChannel eventChannel = this.owner.channel;
    eventChannel.messenger.send(eventChannel.name, eventChannel.codec.encodeSuccessEnvelope(serializable));
  }

  public final AtomicBoolean closed;
}
