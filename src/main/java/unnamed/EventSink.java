package unnamed;

import io.flutter.plugin.common.EventChannel;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends events to an EventChannel until closed, and only while it is the owner's current sink.
 */
public final class EventSink {

  public final K2 owner;

  public EventSink(K2 handler) {
    this.owner = handler;
    this.closed = new AtomicBoolean(false);
  }

  public final void send(Serializable serializable) {
    if (this.closed.get()) {
      return;
    }
    AtomicReference atomicReference = (AtomicReference) this.owner.c;
    // A sink that has been replaced by a newer one stays silent, so stale listeners cannot send.
    if (atomicReference.get() != this) {
      return;
    }
    EventChannel eventChannel = (EventChannel) this.owner.d;
    eventChannel.messenger.send(eventChannel.name, eventChannel.codec.encodeSuccessEnvelope(serializable));
  }

  public final AtomicBoolean closed;
}
