/*
 * Contract that HookDispatcher forwards its static tryShow, dismiss, show and hide calls to.
 */
package app.hook;

import android.content.Context;

public interface HookCallback {
    boolean tryShow(Context activity);
    void dismiss(Context context);
    void show(Context context);
    void hide(Context context);
}
