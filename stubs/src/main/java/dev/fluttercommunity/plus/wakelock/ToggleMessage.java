// Stand-in for the wakelock_plus plugin's Pigeon message ToggleMessage (Dart asks to turn the wakelock on or off).
package dev.fluttercommunity.plus.wakelock;

public final class ToggleMessage {
    public final Boolean enable;

    public ToggleMessage(Boolean enable) {
        this.enable = enable;
    }
}
