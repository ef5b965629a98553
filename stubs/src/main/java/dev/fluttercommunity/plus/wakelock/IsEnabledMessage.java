// Stand-in for the wakelock_plus plugin's Pigeon message IsEnabledMessage (the answer to isEnabled).
package dev.fluttercommunity.plus.wakelock;

public final class IsEnabledMessage {
    public final Boolean enabled;

    public IsEnabledMessage(Boolean enabled) {
        this.enabled = enabled;
    }
}
