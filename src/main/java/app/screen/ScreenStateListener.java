/*
 * Callbacks that ScreenStateReceiver invokes for screen on, screen off and user present
 * broadcasts.
 */
package app.screen;

public interface ScreenStateListener {
    void onScreenOn();

    void onScreenOff();

    void onUserPresent();
}
