/*
 * Listener told when Flutter UI starts and stops being displayed.
 */
package unnamed;

public interface FlutterUiListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
