/*
 * Forwards screen-on, screen-off and user-present broadcasts to one ScreenStateListener. The
 * constructor prepares the filter, register and unregister attach the receiver to the stored
 * context, and events arriving while no listener is set are dropped.
 */
package app.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateReceiver {

    public Context context;
    public IntentFilter filter = null;
    public ScreenStateListener listener = null;

    /**
     * The listener field is read at each broadcast, so setListener can be called before or after
     * register and takes effect from the next event.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (listener != null) {
                    listener.onScreenOn();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (listener != null) {
                    listener.onScreenOff();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (listener != null) {
                    listener.onUserPresent();
                }
            }
        }
    };

    public ScreenStateReceiver(Context context) {
        this.context = context;
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so events arrive
     * only after this call.
     */
    public void register() {
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so call
     * this once per register.
     */
    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }
}
