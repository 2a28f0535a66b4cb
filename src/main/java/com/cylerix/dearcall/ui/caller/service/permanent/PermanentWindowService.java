/*
 * Runs a full-screen floating contact window through the StandOut window framework; the static
 * start method launches PermanentService in block mode and sends data to window id 10000 of this
 * service. When data reaches onReceiveData with an existing window, a PermanentContactWindow is
 * built on it once and told the window was shown. Window type, flags and visibility depend on
 * whether the keyguard is locked and on settings read from ConfigService on each call. Focus
 * changes and outside touches share the windowOpened and outsideTouched flags; outside touches and
 * the back key both ask PermanentService to show the window again after a delay and then call
 * dismissService.
 */
package com.cylerix.dearcall.ui.caller.service.permanent;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.cylerix.core.R;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.dearcall.ui.caller.service.IncomingCallWindow;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.main.MainActivity;

import wei.mark.standout.constants.StandOutFlags;
import app.util2.LanguageWrapper;
import app.permanent.window.contact.PermanentContactWindow;
import app.permission.AccessibilityUtils;
import com.cylerix.core.utils.Logger;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class PermanentWindowService extends StandOutWindow {

    public static final String TAG = IncomingCallWindow.class.getSimpleName();

    /**
     * Null until the first onReceiveData that finds a window, then reused for every later
     * delivery.
     */
    private PermanentContactWindow callWindowHelper;
    /**
     * Set by onShow and cleared by every onFocusChange, so it is true only for the first focus
     * change after the window is shown.
     */
    private boolean windowOpened = false;
    /**
     * Set when focus is gained after that first change; the next outside touch then skips hiding
     * once and clears it.
     */
    private boolean outsideTouched = false;

    public static void start(Context context) {
        if (context == null) return;
        PermanentService.startWithBlockMode(context);
        // Targets window id 10000, the same id that u and onTouchBody check, with an empty Bundle;
        // the setting module's isAvailable() value is passed as the second argument.
        StandOutWindow.sendData(true, ConfigService.getInstance().getSettingModule().isAvailable(), context, PermanentWindowService.class, 10000, 0, new Bundle(), PermanentWindowService.class, 0);
    }

    private boolean isKeyguardLocked(int id) {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The id argument is not used; the answer comes from the current keyguard state, so
        // getParams and getFlags can disagree for the same window if the lock state changes
        // between the two calls.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this service, such as getAppName and the notification strings,
        // goes through the context returned by LanguageWrapper.wrapContext.
        super.attachBaseContext(LanguageWrapper.wrapContext(newBase, false));
    }

    @Override
    public int getAppIcon() {
        return R.mipmap.ic_notice;
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_call_name);
    }

    @Override
    public boolean onClose(int id, Window window) {
        super.onClose(id, window);
        // After the base class handles the close, the close intent for this id is passed to
        // stopService to stop the service itself.
        stopService(StandOutWindow.getCloseIntent(this, PermanentWindowService.class, id));
        return false;
    }

    @Override
    public boolean w(int id) {
        // True on API 26 and above, false below.
        return Build.VERSION.SDK_INT >= 26;
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public Animation getShowAnimation(int id) {
        // When the setting is off no show animation is returned, so the window appears without
        // one.
        return ConfigService.getInstance().getSettingModule().isWindowCloseAnim() ? super.getShowAnimation(id) : null;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(com.cylerix.android.dearcall.R.layout.permanent_call_window, frame, true);
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        StandOutWindow.StandOutLayoutParams params;

        // -1 is the value of MATCH_PARENT for both width and height, and the window is placed at
        // 0,0 so it covers the screen.
        params = new StandOutLayoutParams(id, -1, -1, 0, 0);
        params.x = 0;
        params.y = 0;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Content behind the window is dimmed with amount 0.6, on the scale where 0 is no dimming
        // and 1 is fully dark.
        params.dimAmount = 0.6f;
        // Takes the longer screen side so the width cap still covers the screen after rotation; on
        // a 1080 by 2340 screen it is 2340.
        params.maxWidth = Math.max(ConfigService.getInstance().getSettingModule().getScreenHeight(), ConfigService.getInstance().getSettingModule().getScreenWidth());
        // The type is overridden only on the lock screen; API 26 and later require
        // TYPE_APPLICATION_OVERLAY for app overlay windows, and older releases get
        // TYPE_SYSTEM_OVERLAY.
        if (isKeyguardLocked(id)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
        }
        return params;
    }

    @Override
    public int getFlags(int id) {
        if (isKeyguardLocked(id)) {
            return super.getFlags(id) | StandOutFlags.FLAG_LOCKED_SCREEN;
        }
        return super.getFlags(id) | StandOutFlags.FLAG_UNLOCKED_PRIMARY | StandOutFlags.FLAG_UNLOCKED_SECONDARY;
    }

    @Override
    public boolean u(int id) {
        // True only for window 10000, and only while the show-permanent-window setting is on.
        return id == 10000 && ConfigService.getInstance().getSettingModule().isShowPermanentWindow();
    }

    @Override
    public boolean onHide(int id, Window window) {
        return super.onHide(id, window);
    }

    @Override
    public boolean onShow(int id, Window window) {
        windowOpened = true;
        return super.onShow(id, window);
    }

    @Override
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Logger.log(PermanentWindowService.TAG, "ACTION_OUTSIDE");
            // Hiding needs the hide-when-touch setting, window 10000 and a live window for it; a
            // pending outsideTouched suppresses the hide for this one touch.
            if (!outsideTouched && ConfigService.getInstance().getSettingModule().isHideWhenTouch() && id == 10000 && getWindow(id) != null) {
                hide(id);
            }
            outsideTouched = false;
            // These run on every outside touch, whether or not the window was hidden above.
            PermanentService.showWindowDelayed(this);
            dismissService();

        }

        return super.onTouchBody(id, window, view, event);
    }

    @Override
    public int getWindowVisibility() {
        // Visibility follows the same show-permanent-window setting that u checks.
        return ConfigService.getInstance().getSettingModule().isShowPermanentWindow() ? View.VISIBLE : View.GONE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            return super.onStartCommand(intent, flags, startId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            stopSelf(startId);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Without overlay permission the notification re-sends the show intent for this window;
        // with it, onboarded users go to MainActivity and everyone else to LoadingActivity.
        if (!AccessibilityUtils.hasOverlayPermission(this)) {
            return StandOutWindow.getShowIntent(this, PermanentWindowService.class, id);
        } else if (isUserOnboarded()) {
            return new Intent(this, MainActivity.class);
        } else {
            return new Intent(this, LoadingActivity.class);
        }
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        // The message and the title below follow the same overlay-permission check as the
        // notification intent.
        if (!AccessibilityUtils.hasOverlayPermission(this)) {
            return getString(R.string.push_txt_ldxsdetail);
        } else {
            return getString(R.string.push_txt_tzlczts);
        }
    }

    @Override
    public String getPersistentNotificationTitle(int id) {
        if (!AccessibilityUtils.hasOverlayPermission(this)) {
            return getString(R.string.push_txt_ldxsyjy);
        } else {
            return getAppName();
        }
    }

    @Override
    public boolean onBackPressed(KeyEvent event) {
        super.onBackPressed(event);
        PermanentService.showWindowDelayed(this);
        dismissService();
        // Returning true consumes the event after the same reschedule-and-dismiss steps as an
        // outside touch.
        return true;
    }

    @Override
    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        // Only the key-up of BACK is handled, so the down event returns false and the press runs
        // once; exceptions from onBackPressed are printed and the event still counts as consumed.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            try {
                onBackPressed(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onFocusChange(int id, Window window, boolean focus) {
        if (window == null) return true;
        View view = window.findViewById(com.cylerix.android.dearcall.R.id.window_layout);
        // The first focus change after onShow only clears windowOpened; later focus gains with the
        // window_layout view present set outsideTouched.
        if (focus && view != null && !windowOpened) {
            outsideTouched = true;
        }
        windowOpened = false;
        return true;
    }

    private boolean isUserOnboarded() {
        // The flag defaults to false, so a missing key sends notification taps to LoadingActivity.
        return ConfigMng.getInstance().getBoolean("key_is_complete_new_user", false);
    }

    @Override
    public void onReceiveData(int startId, int id, Bundle bundle, Class<? extends StandOutWindow> cls, int requestCode) {
        Window window = getWindow(startId);
        // Data that arrives before the window exists is dropped.
        if (window == null) return;
        // The contact panel is created once and reused for later data
        if (callWindowHelper == null) {
            callWindowHelper = new PermanentContactWindow(this, window);
            callWindowHelper.bindClickListeners();
        }
        // Runs on every delivery, including the first, after the click listeners are bound.
        callWindowHelper.onWindowShown();
    }

    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
        super.onMove(id, window, view, event);
    }
}
