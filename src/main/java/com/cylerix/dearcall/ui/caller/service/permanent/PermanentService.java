/*
 * Runs a StandOut floating service that keeps a small logo window with id 9000 and an ongoing
 * shortcut notification, each switched on by its own setting. The static helpers do not touch the
 * window directly. They send a bundle whose action_permanent code onReceiveData dispatches: 7
 * brings the window to front and focuses it, 4 cancels the notification, 6 makes the view visible
 * after a delay, 5 hides it, and any other code rebuilds the notification through
 * buildRemoteViews. The touch, focus and move callbacks share windowDragged, pendingHide and
 * tapPending. These flags tell a tap, which starts PermanentWindowService, from a drag, whose
 * position is saved, and from a touch outside the window.
 */
package com.cylerix.dearcall.ui.caller.service.permanent;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.cylerix.core.R;
import com.cylerix.core.agent.InteractLaunchEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.Resource;
import com.cylerix.dearcall.ui.caller.service.IncomingCallWindow;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.main.MainActivity;

import app.util2.LanguageWrapper;
import app.notify.NotificationHelper;
import app.call.incoming.IncomingCallController;
import app.permission.AccessibilityUtils;
import app.tracking.agent.Agent;
import app.util.DensityUtils;
import com.cylerix.core.utils.Logger;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class PermanentService extends StandOutWindow {

    public static final String logTag = IncomingCallWindow.class.getSimpleName();

    /**
     * Set true in onShow and cleared by every onFocusChange, so the first focus change after a
     * show never sets pendingHide.
     */
    public boolean windowDragged = false;
    /**
     * Set when the window gains focus with its layout present; while it is set, the next outside
     * touch does not hide the window, and that touch clears it.
     */
    public boolean pendingHide = false;
    /**
     * Set on ACTION_DOWN and cleared by a move of more than 5 px or by an outside touch; only a
     * touch still pending on ACTION_UP counts as a tap.
     */
    public boolean tapPending = false;
    /**
     * Holds the action (1 or 2) that last filled the recent slot, so a plain refresh with action 3
     * draws the same view again.
     */
    public int pendingRecentAction;

    /**
     * Created in onCreate and reused for every notification build, with its options set again on
     * each build.
     */
    public NotificationHelper notificationBuilder;

    public static void start(Context context) {
        if (context == null) return;

        // With the float window disabled or the notification enabled, it starts with no action
        // bundle. Otherwise it uses action 4, which returns no notification and cancels an
        // existing one.
        if (!ConfigService.getInstance().getSettingModule().isShowPermanentWindow()
                || ConfigService.getInstance().getSettingModule().isShowPermanentNotice()) {
            StandOutWindow.show(context, PermanentService.class, 9000);
        } else {
            startWithAction(context, 4);
        }
    }

    /**
     * With the notification off, the service starts with no action bundle; with it on, action 5
     * hides the floating view while the service keeps its notification.
     */
    public static void startWithBlockMode(Context context) {
        if (context == null) return;

        if (!ConfigService.getInstance().getSettingModule().isShowPermanentNotice()) {
            StandOutWindow.show(context, PermanentService.class, 9000);
        } else {
            startWithAction(context, 5);
        }
    }

    public static void hideWindow(Context context) {
        if (context == null) return;
        // Action 5 only sets the view to GONE, so the window and the service stay alive.
        startWithAction(context, 5);
    }

    public static void restoreWindow(Context context) {
        if (context == null) return;
        startWithAction(context, 7);
    }

    public static void restoreWindowOnResume(Context context) {
        if (context == null) return;
        startWithAction(context, 7);
    }

    public static void showWindowDelayed(Context context) {
        if (context == null) return;
        // Action 6 sets the window view to VISIBLE after 200 ms.
        startWithAction(context, 6);
    }

    public static void startIfEnabled(Context context) {
        if (context == null) return;
        // The service starts only when at least one of the two features is on, and the
        // availability setting is passed to StandOutWindow.show.
        if (ConfigService.getInstance().getSettingModule().isShowPermanentNotice() || ConfigService.getInstance().getSettingModule().isShowPermanentWindow()) {
            StandOutWindow.show(context, ConfigService.getInstance().getSettingModule().isAvailable(), PermanentService.class, 9000);
        }

    }

    public static void stop(Context context) {
        StandOutWindow.closeAll(context, PermanentService.class);
    }

    public static void refreshNotification(Context context) {
        // Action 3 rebuilds the notification; startWithAction drops the request when the context
        // is null or both features are off.
        startWithAction(context, 3);
    }

    /**
     * Called once the notification setting is off: with the float window still on, action 4
     * drops only the notification; otherwise nothing is left to show and the service stops.
     */
    public static void hideNotification(Context context) {
        if (context == null) return;
        if (ConfigService.getInstance().getSettingModule().isShowPermanentWindow()) {
            startWithAction(context, 4);
        } else {
            stop(context);
        }
    }

    /**
     * Called once the float window setting is off: with the notification still on, action 5
     * hides only the window; otherwise nothing is left to show and the service stops.
     */
    public static void hideFloatWindow(Context context) {
        if (context == null) return;
        if (ConfigService.getInstance().getSettingModule().isShowPermanentNotice()) {
            hideWindow(context);
        } else {
            stop(context);
        }
    }

    /**
     * The router type is also the PendingIntent request code. Extras do not count when
     * PendingIntents are matched, so distinct codes (100, 200, 300 ...) keep the shortcuts apart,
     * and FLAG_UPDATE_CURRENT refreshes each one's extras. The intent opens MainActivity after
     * onboarding and LoadingActivity before it.
     */
    public final PendingIntent buildPendingIntent(int type) {
        Intent intent;
        if (isOnboardingComplete()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoadingActivity.class);
        }
        intent.putExtra("local_router_type", type);
        intent.putExtra("local_router_from_source", 1);
        return PendingIntent.getActivity(this, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 当前设备是否在锁屏界面
     */
    public final boolean isKeyguardLocked(int id) {
        // The answer comes from KeyguardManager for the whole device, the same for any id.
        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped before the service uses it, so resources and getString in
        // this service go through the wrapped context.
        newBase = LanguageWrapper.wrapContext(newBase, false);
        super.attachBaseContext(newBase);
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // With accessibility off, the notification intent shows window 9000 again; with it on, it
        // opens the app, choosing the activity the same way as buildPendingIntent.
        if (!AccessibilityUtils.isEnabled(this)) {
            return StandOutWindow.getShowIntent(this, PermanentService.class, id);
        } else {
            if (isOnboardingComplete()) {
                return new Intent(this, MainActivity.class);
            } else {
                return new Intent(this, LoadingActivity.class);
            }
        }
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        if (!AccessibilityUtils.isEnabled(this)) {
            return getString(R.string.push_txt_ldxsdetail);
        } else {
            return getString(R.string.push_txt_tzlczts);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig == null) return;

        // This acts only when the floating window setting is on: landscape sends action 5 to hide
        // the view, and any other orientation sends action 7.
        if (ConfigService.getInstance().getSettingModule().isShowPermanentWindow()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideWindow(this);
            } else {
                restoreWindow(this);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getPersistentNotification returns no notification until this builder exists.
        this.notificationBuilder = new NotificationHelper(this, true);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // An IllegalArgumentException from StandOutWindow's start handling stops this start id,
        // and START_NOT_STICKY keeps the system from restarting the service for it.
        try {
            return super.onStartCommand(intent, flags, startId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            stopSelf(startId);
            return Service.START_NOT_STICKY;
        }
    }

    @Override
    public String getPersistentNotificationTitle(int id) {
        if (!AccessibilityUtils.isEnabled(this)) {
            return getString(R.string.push_txt_ldxsyjy);
        } else {
            // The title is null when accessibility is enabled.
            return null;
        }
    }

    @Override
    public boolean u(int id) {
        // Returns true only for id 9000 while the floating window setting is on.
        return id == 9000 && ConfigService.getInstance().getSettingModule().isShowPermanentWindow();
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_call_name);
    }

    @Override
    public Animation getShowAnimation(int id) {
        // With the close-animation setting off, no show animation is used.
        if (ConfigService.getInstance().getSettingModule().isWindowCloseAnim()) {
            return super.getShowAnimation(id);
        } else {
            return null;
        }
    }

    @Override
    public boolean onShow(int id, Window window) {
        // A new show sets this flag, so the first focus change after it does not set pendingHide
        // (see onFocusChange).
        windowDragged = true;
        return super.onShow(id, window);
    }

    @Override
    public int getWindowVisibility() {
        // With the window setting off, the view is GONE while the service keeps running for the
        // notification.
        return ConfigService.getInstance().getSettingModule().isShowPermanentWindow() ? View.VISIBLE : View.GONE;
    }

    @Override
    public boolean onClose(int id, Window window) {
        super.onClose(id, window);
        // Closing the window also stops this service through its close intent.
        stopService(StandOutWindow.getCloseIntent(this, PermanentService.class, id));
        return false;
    }

    @Override
    public int getFlags(int id) {
        // On the lock screen only focus is disabled; when unlocked, the window may also be
        // dragged, kept within the screen edges and hidden.
        return isKeyguardLocked(id) ?
                super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE :
                super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                        | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE;
    }

    public static void startWithAction(Context context, int action) {
        if (context == null) return;

        // Nothing is sent when both features are off, so every helper built on this method does
        // nothing then.
        if (!ConfigService.getInstance().getSettingModule().isShowPermanentNotice() && !ConfigService.getInstance().getSettingModule().isShowPermanentWindow())
            return;

        final Bundle args = new Bundle();
        // Every action targets id 9000; the code is read back in onReceiveData,
        // getPersistentNotification and buildRemoteViews.
        args.putInt("action_permanent", action);
        StandOutWindow.sendData(true, ConfigService.getInstance().getSettingModule().isAvailable(),
                context, PermanentService.class, 9000, 0,
                args, PermanentService.class, 0);
    }

    @Override
    public boolean onHide(int id, Window window) {
        return super.onHide(id, window);
    }

    public final boolean isOnboardingComplete() {
        // The new-user completion flag defaults to false when unset and decides between
        // MainActivity and LoadingActivity.
        return ConfigMng.getInstance().getBoolean("key_is_complete_new_user", false);
    }

    @Override
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tapPending = true;
                break;
            case MotionEvent.ACTION_UP:
                // A down followed by an up with no move over 5 px (see onMove) counts as a tap: it
                // logs the launch event and starts PermanentWindowService.
                if (tapPending) {
                    InteractLaunchEvent.onEvent("auto");
                    Agent.getInstance().onEvent(InteractLaunchEvent.create(window.getContext()));
                    PermanentWindowService.start(this);
                    tapPending = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                Logger.log(logTag, "ACTION_OUTSIDE");
                window.findViewById(com.cylerix.android.dearcall.R.id.window_layout);

                // An outside touch hides window 9000 only when hide-on-touch is on, the window
                // exists and pendingHide is not set; both flags are cleared afterwards either way.
                if (!pendingHide &&
                        ConfigService.getInstance().getSettingModule().isHideWhenTouch() &&
                        id == 9000 &&
                        getWindow(id) != null) {
                    hide(id);
                }
                pendingHide = false;
                tapPending = false;
                break;
            default:
                break;
        }
        return super.onTouchBody(id, window, view, event);
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(com.cylerix.android.dearcall.R.layout.permanent_call_logo, frame, true);
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        StandOutLayoutParams params;
        // The logo window is 30 dp wide and 60 dp tall.
        int h = DensityUtils.dp2px(60.0F);
        int w = DensityUtils.dp2px(30.0F);
        params = new StandOutLayoutParams(id, w, h, Integer.MAX_VALUE, Integer.MIN_VALUE);

        int xPos = ConfigService.getInstance().getSettingModule().getPermanentX();
        int yPos = ConfigService.getInstance().getSettingModule().getPermanentY();
        // A value of -1 on either axis means no saved position, so the default from the
        // constructor stays.
        if (xPos != -1 && yPos != -1) {
            params.x = xPos;
            params.y = yPos;
        }

        // maxWidth is the longer screen side, the same value in both orientations.
        params.maxWidth = Math.max(ConfigService.getInstance().getSettingModule().getScreenHeight(),
                ConfigService.getInstance().getSettingModule().getScreenWidth());

        // On the lock screen, the window type is replaced by one of two values, chosen by whether
        // the SDK is at least O.
        if (isKeyguardLocked(id)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = 2038;
            } else {
                params.type = 2006;
            }
        }

        return params;
    }

    @Override
    public Notification getPersistentNotification(int id, Bundle bundle) {
        // A null bundle counts as action 3, and a bundle without the key gives 0 from getInt.
        int action = bundle != null ? bundle.getInt("action_permanent") : 3;

        // No notification is built when the notice setting is off, or for action 4.
        if (!ConfigService.getInstance().getSettingModule().isShowPermanentNotice() || action == 4) {
            return null;
        }

        if (this.notificationBuilder == null) {
            return null;
        }

        Intent intent;
        if (isOnboardingComplete()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoadingActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 3 keeps this content intent apart from the shortcut PendingIntents built
        // with 100 to 800.
        PendingIntent pi = PendingIntent.getActivity(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews rvs = buildRemoteViews(bundle);
        notificationBuilder.setOngoing(true);
        notificationBuilder.onlyAlertOnce = true;
        notificationBuilder.setContentIntent(pi);
        notificationBuilder.setContentView(rvs);
        notificationBuilder.setSound((Uri) null);
        notificationBuilder.flags = new int[]{8};
        notificationBuilder.setPriority(0);
        notificationBuilder.setVibrate((long[]) null);
        notificationBuilder.setAutoCancel(false);

        return notificationBuilder.buildNotification(getTitle(id), getPersistentNotificationMessage(id), R.mipmap.ic_notice, "Tools");
    }

    public final RemoteViews buildRemoteViews(Bundle bundle) {
        int action = bundle != null ? bundle.getInt("action_permanent") : 3;
        Resources resources = Resource.getInstance().getResources();
        if (resources == null) {
            resources = getResources();
        }
        RemoteViews rvs = new RemoteViews(getPackageName(), com.cylerix.android.dearcall.R.layout.layout_permanent_notice);
        // The call, recent and settings shortcuts use the fixed router types 100, 200 and 800; the
        // mark and recent slots may be pointed elsewhere below.
        rvs.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.view_notice_call, buildPendingIntent(100));
        rvs.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.view_notice_recent, buildPendingIntent(200));
        rvs.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.view_notice_set, buildPendingIntent(800));

        rvs.setTextViewText(com.cylerix.android.dearcall.R.id.tv_notice_call, resources.getString(R.string.calllog_txt_call));
        rvs.setTextViewText(com.cylerix.android.dearcall.R.id.tv_notice_mark, resources.getString(R.string.folat_btn_blocklist));
        rvs.setTextViewText(com.cylerix.android.dearcall.R.id.tv_notice_set, resources.getString(R.string.setting_txt_setting));


        int markUpdateCount = CoreService.getInstance().getCallModule().getMarkRepository().getMarkUpdateCount(true);
        // With pending mark updates, the badge shows the count, capped at "9999+" above 9999
        // (12000 shows "9999+"), and the slot opens type 400 instead of 300.
        if (markUpdateCount > 0) {
            if (markUpdateCount > 9999) {
                rvs.setTextViewText(com.cylerix.android.dearcall.R.id.tv_mark_update_count, "9999+");
            } else {
                rvs.setTextViewText(com.cylerix.android.dearcall.R.id.tv_mark_update_count, String.valueOf(markUpdateCount));
            }
            rvs.setViewVisibility(com.cylerix.android.dearcall.R.id.tv_mark_update_count, View.VISIBLE);
            rvs.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_notice_mark, R.drawable.ic_set_blocklist2);
            rvs.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.view_notice_mark, buildPendingIntent(400));
        } else {
            rvs.setViewVisibility(com.cylerix.android.dearcall.R.id.tv_mark_update_count, View.GONE);
            rvs.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_notice_mark, R.drawable.ic_set_blocklist);
            rvs.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.view_notice_mark, buildPendingIntent(300));
        }
        // 最近电话数据
        int currentAction = action == 3 ? pendingRecentAction : action;

        long totalBlockedCount = CoreService.getInstance().getCallModule().getBlackRepository().getInterceptedCountSinceClick();
        int totalMissedCount = IncomingCallController.getInstance(this).getMissedCallCount();

        // Example: action 2 with 0 missed and 5 blocked takes this branch and shows 5 blocked;
        // action 2 with 3 missed takes the missed branch; action 1 with 0 blocked matches neither
        // and leaves the slot as the layout has it.
        if ((currentAction == 1 && totalBlockedCount > 0L)
                || (currentAction == 2 && totalMissedCount == 0 && totalBlockedCount > 0L)) {
            pendingRecentAction = currentAction;
            // show blocked
            rvs.setTextViewText(com.cylerix.android.dearcall.R.id.tv_notice_recent, resources.getString(R.string.notifi_txt_gblock, String.valueOf(totalBlockedCount)));
            rvs.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_notice_recent, R.drawable.ic_set_dial3);
            rvs.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.view_notice_recent, buildPendingIntent(500));
        } else if (currentAction == 2 && totalMissedCount > 0) {
            pendingRecentAction = currentAction;
            // show missed call
            rvs.setTextViewText(com.cylerix.android.dearcall.R.id.tv_notice_recent, resources.getString(R.string.notifi_txt_gwj, String.valueOf(totalMissedCount)));
            rvs.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_notice_recent, R.drawable.ic_set_dial2);
            rvs.setOnClickPendingIntent(com.cylerix.android.dearcall.R.id.view_notice_recent, buildPendingIntent(600));
        }
        // This runs after the branches above, only when both counts are 0. It replaces the text
        // and icon but keeps click target 200 set earlier.
        if (totalMissedCount == 0 && totalBlockedCount == 0L) {
            // show recent call
            rvs.setTextViewText(com.cylerix.android.dearcall.R.id.tv_notice_recent, resources.getString(R.string.notifi_btn_recentcall));
            rvs.setImageViewResource(com.cylerix.android.dearcall.R.id.iv_notice_recent, R.drawable.ic_set_record);
        }
        return rvs;
    }

    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
        super.onMove(id, window, view, event);

        int x = ConfigService.getInstance().getSettingModule().getPermanentX();
        int y = ConfigService.getInstance().getSettingModule().getPermanentY();
        // The comparison is with the position saved by the previous move event, because every call
        // saves the current one below. Example: saved (100,200) and now (103,208) give a y gap of
        // 8 > 5, so the touch no longer counts as a tap.
        if (Math.abs(window.getLayoutParams().x - x) > 5L ||
                Math.abs(window.getLayoutParams().y - y) > 5L) {
            tapPending = false;
        }
        // The launch event is logged on every move event, not once per drag.
        InteractLaunchEvent.onEvent("auto");
        Agent.getInstance().onEvent(InteractLaunchEvent.create(window.getContext()));
        ConfigService.getInstance().getSettingModule().setPermanentPosition(window.getLayoutParams().x, window.getLayoutParams().y);
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data,
                  Class<? extends StandOutWindow> fromCls,
                  int fromId) {
        Window window = getWindow(id);
        // Data that arrives before window 9000 exists is dropped.
        if (window == null) return;

        // Null data counts as action 3, a notification refresh.
        int action = data != null ? data.getInt("action_permanent") : 3;

        if (action == 7) {
            bringToFront(id);
            focus(id);
        } else if (action == 4) {
            NotificationManager notificationManager = this.notificationManager;
            if (notificationManager != null) {
                // Only the notification is cancelled; the window and the service stay.
                notificationManager.cancel(PermanentService.class.hashCode() - 1);
            }
        } else if (action == 6) {
            // The view becomes visible 200 ms later through the window's postDelayed.
            window.postDelayed(() -> window.setVisibility(View.VISIBLE), 200L);
        } else if (action == 5) {
            window.setVisibility(View.GONE);
        } else {
            // Any other action, including 3, is handed on to updateNotification.
            updateNotification(id, data);
        }
    }

    @Override
    public boolean onFocusChange(int id, Window window, boolean focus) {
        View layout = window.findViewById(com.cylerix.android.dearcall.R.id.window_layout);
        // Gaining focus sets pendingHide unless windowDragged is set, and every focus change
        // resets windowDragged.
        if (focus && layout != null && !windowDragged) {
            pendingHide = true;
        }
        windowDragged = false;

        return true;
    }

    @Override
    public boolean j() {
        return true;
    }

    @Override
    public int getAppIcon() {
        return R.mipmap.ic_notice;
    }

}
