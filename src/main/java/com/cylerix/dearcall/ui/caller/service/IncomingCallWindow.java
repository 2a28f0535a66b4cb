/*
 * Runs the floating caller-information window as a StandOut window service. Senders deliver caller
 * data as a Bundle to onReceiveData, which fills in the name, second text line, recent-call time
 * and avatar. It also tints the card by a number-version value and shows a one-time tips panel
 * whose flag lives in ConfigMng. getParams and getFlags size, place and configure each window,
 * treating ids 1002 and 1003, or a keyguard that restricts input, as restricted. onMove saves the
 * dragged position for the next getParams. keepOpen and outsideTouched carry state from onShow
 * through onFocusChange to onTouchBody, so early outside touches neither hide the tips nor close
 * the window.
 */
package com.cylerix.dearcall.ui.caller.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cylerix.android.dearcall.R;
import com.cylerix.appcommonres.view.AvatarView;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.agent.InteractLaunchEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.github.android.calllog.CallLogInfo;

import app.tracking.agent.Agent;
import app.util.DensityUtils;
import com.cylerix.core.utils.Logger;
import app.telephony.AvatarColorCache;
import app.util2.LanguageWrapper;
import app.permission.AccessibilityUtils;
import app.util.TextViewUtil;
import bolts.Task;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class IncomingCallWindow extends StandOutWindow {
    public static final String simpleName = IncomingCallWindow.class.getSimpleName();

    /**
     * Time in milliseconds of the last launch events logged. logLaunchEvents reads and writes it
     * on a background thread and skips logging within 1500 ms of it.
     */
    public long lastShowTime;
    public boolean keepOpen = false;
    public boolean outsideTouched = false;

    /**
     * True for ids 1002 and 1003 whatever the lock state, and for any id while the keyguard
     * restricts input. getFlags uses it to pick the flag set and getParams to pick an overlay
     * window type.
     */
    public final boolean isKeyguardRestricted(int id) {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return id == 1002 || id == 1003 || keyguardManager.inKeyguardRestrictedInputMode();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Every later resource lookup, such as the strings in getAppName and the notification
        // texts, goes through the context wrapped here.
        super.attachBaseContext(LanguageWrapper.wrapContext(base, false));
    }

    @Override
    public String getAppName() {
        return getResources().getString(com.cylerix.core.R.string.app_call_name);
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into the StandOut frame with attachToRoot true. onReceiveData and
        // applyNumberVersionColors later look up their views inside this frame.
        inflater.inflate(R.layout.incoming_call_window, frame, true);
    }

    @Override
    public Animation getShowAnimation(int id) {
        // With the window-close-animation setting off, this returns null, so no show animation
        // plays; otherwise the library default is used.
        Animation anim = null;
        if (ConfigService.getInstance().getSettingModule().isWindowCloseAnim()) {
            anim = super.getShowAnimation(id);
        }
        return anim;
    }

    @Override
    public Animation getHideAnimation(int id) {
        return super.getHideAnimation(id);
    }

    @Override
    public boolean onShow(int id, Window window) {
        // Arms keepOpen so that the first outside-touch focus change after showing leaves the tips
        // visible.
        keepOpen = true;
        return super.onShow(id, window);
    }

    @Override
    public boolean onHide(int id, Window window) {
        return super.onHide(id, window);
    }

    @Override
    public int getAppIcon() {
        return com.cylerix.core.R.mipmap.ic_notice;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        // With accessibility off, these overrides return the alternative strings, a non-null intent
        // and 8 from getWindowVisibility(). With it on, they return getAppName(), null and 0.
        if (!AccessibilityUtils.isAccessibilityEnabled(this)) {
            return getString(com.cylerix.core.R.string.push_txt_ldxsdetail);
        }
        return getString(com.cylerix.core.R.string.call_txt_msgwieg);
    }

    @Override
    public String getPersistentNotificationTitle(int id) {
        if (!AccessibilityUtils.isAccessibilityEnabled(this)) {
            return getString(com.cylerix.core.R.string.push_txt_ldxsyjy);
        }
        return getAppName();
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        if (!AccessibilityUtils.isAccessibilityEnabled(this)) {
            return StandOutWindow.getShowIntent(this, IncomingCallWindow.class, id);
        }
        return null;
    }

    @Override
    public int getWindowVisibility() {
        if (!AccessibilityUtils.isAccessibilityEnabled(this))
            return 8;
        else
            return 0;
    }

    @Override
    public boolean u(int id) {
        // True only for window 1000, and only while the show-calling-contact-info setting is on.
        return id == 1000 && ConfigService.getInstance().getSettingModule().isShowCallingContactInfo();
    }

    @Override
    public int getFlags(int id) {
        // Restricted windows get only FLAG_WINDOW_FOCUSABLE_DISABLE. Others get
        // FLAG_BODY_MOVE_ENABLE, FLAG_WINDOW_EDGE_LIMITS_ENABLE and FLAG_WINDOW_HIDE_ENABLE
        // instead.
        if (isKeyguardRestricted(id)) {
            return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
        } else {
            return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                    | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE;
        }
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // The window is 250 dp tall while the tips panel is still due and 200 dp once it has been
        // shown, converted to pixels.
        int height;
        if (shouldShowTips()) {
            height = DensityUtils.dpToPx(250.0F);
        } else {
            height = DensityUtils.dpToPx(200.0F);
        }
        // Width is the stored screen width. x and y start at Integer.MIN_VALUE and are replaced
        // below only when a position was saved.
        StandOutLayoutParams params = new StandOutLayoutParams(id,
                ConfigService.getInstance().getSettingModule().getScreenWidth(),
                height,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE);
        int x = ConfigService.getInstance().getSettingModule().getX();
        int y = ConfigService.getInstance().getSettingModule().getY();
        // A -1 in either coordinate means no saved position, so both keep the constructor's
        // values.
        if (x != -1 && y != -1) {
            params.x = x;
            params.y = y;
        }
        if (id == 1002 || id == 1003) {
            // Ids 1002 and 1003 ignore the saved y and sit one and a half heights down. For
            // example, a height of 400 px gives y = 600.
            params.y = (int) (height * 1.5);
        }
        params.minWidth = ConfigService.getInstance().getSettingModule().getScreenWidth();
        // Width may grow to the larger of the stored screen width and height, and height may not
        // shrink below the computed height.
        params.maxWidth = Math.max(ConfigService.getInstance().getSettingModule().getScreenWidth(), ConfigService.getInstance().getSettingModule().getScreenHeight());
        params.minHeight = height;
        // Restricted windows get an overlay type: TYPE_APPLICATION_OVERLAY from Android O on, and
        // TYPE_SYSTEM_OVERLAY before it.
        if (isKeyguardRestricted(id)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
        }
        return params;
    }

    @Override
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Logger.info(simpleName, "ACTION_OUTSIDE");
            // outsideTouched is set by onFocusChange(id, window, true) and suppresses exactly one
            // close. It is cleared on every ACTION_OUTSIDE, so the next outside touch can close.
            if (!outsideTouched) {
                if (ConfigService.getInstance().getSettingModule().isHideWhenTouch()) {
                    // Only window 1000 closes this way, and only while getWindow(id) is non-null.
                    if (id == 1000 && getWindow(id) != null) {
                        hide(id);
                    }
                }
            }
            outsideTouched = false;
        }
        // The event is always passed on to StandOut, whether or not the window was hidden.
        return super.onTouchBody(id, window, view, event);
    }

    @Override
    public boolean onClose(int id, Window window) {
        super.onClose(id, window);

        // Stop the service hosting this window
        Intent intent = StandOutWindow.getCloseIntent(this, IncomingCallWindow.class, id);
        stopService(intent);

        // Always false, whatever super.onClose returned.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(simpleName, "onBind");
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String logInfo = "onStartCommand";
        // An IllegalArgumentException from this start stops only this start id and returns
        // START_NOT_STICKY, so the system does not restart the service for it.
        try {
            Logger.info(simpleName, logInfo);
            final String action = intent.getAction();
            // A FLOAT_REQUEST start logs a launch event before StandOut handles the intent as
            // usual.
            if ("FLOAT_REQUEST".equals(action)) {
                InteractLaunchEvent.onEvent("auto");
                Agent.getInstance().onEvent(InteractLaunchEvent.create(this));
            }
            return super.onStartCommand(intent, flags, startId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            stopSelf(startId);
            return Service.START_NOT_STICKY;
        }
    }

    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
        super.onMove(id, window, view, event);
        // Saves the window's x and y after each move. getParams reads them back whenever a
        // window's params are built.
        ConfigService.getInstance().getSettingModule().setPosition(window.getLayoutParams().x,
                window.getLayoutParams().y);
    }

    @Override
    public boolean onFocusChange(int id, Window window, boolean outsideTouch) {
        // Without the window_layout view, the tips are left alone, but keepOpen is still cleared
        // below.
        View view = window.findViewById(R.id.window_layout);
        if (outsideTouch && view != null) {
            // keepOpen, set in onShow(), suppresses one hide of the tips. It is cleared on every
            // call, so it covers only the next one.
            if (!keepOpen) {
                outsideTouched = true;
                window.findViewById(R.id.view_tips).setVisibility(View.INVISIBLE);
            }
        }

        keepOpen = false;
        // Every focus change is reported as handled.
        return true;
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle bundle, Class<? extends StandOutWindow> fromCls, int fromId) {
        // Data sent to a window id that isn't open is dropped.
        Window frame = getWindow(id);
        if (frame == null)
            return;

        TextView nicknameLeft = frame.findViewById(com.cylerix.core.R.id.tv_name);
        TextView numberLeft = frame.findViewById(R.id.tv_adress);
        TextView timeLeft = frame.findViewById(R.id.tv_time);
        AvatarView avatar = frame.findViewById(R.id.iv_avatar);

        // The tips show only once: the first delivery shows the panel and stores false under the
        // class name plus "_tips". After that, shouldShowTips is false and getParams uses the 200
        // dp height.
        if (shouldShowTips()) {
            frame.findViewById(R.id.view_tips).setVisibility(View.VISIBLE);
            ConfigMng.getInstance().putBoolean(IncomingCallWindow.class.getName() + "_tips", false);
            ConfigMng.getInstance().commitChanges();
        }

        // A missing contact id reads as -1, which the checks below (contactId > -1) treat as not a
        // contact. A missing bundle_type reads as 0, the full card.
        long contactId = bundle.getLong("bundle_contact_id", -1);
        int optionId = bundle.getInt("bundle_type", 0);
        String number = bundle.getString("bundle_number");
        String thirdPartyName = bundle.getString("bundle_third_party_name");
        int numberVersion = bundle.getInt("bundle_number_version");

        // Colors are applied before any text. Version 0 keeps the layout's default look.
        applyNumberVersionColors(numberVersion, frame);

        switch (optionId) {
            case 0:
                logLaunchEvents(bundle, frame);

                String nickname = bundle.getString("bundle_name");
                String recentTime = bundle.getString("bundle_recent_time");
                String avatarUrl = bundle.getString("bundle_avatar");
                int recentState = bundle.getInt("bundle_recent_state");
                // bundle_name wins over the third-party name. A name that is empty or the literal
                // "null" makes the first text line show the number instead.
                if (!TextUtils.isEmpty(nickname)) {
                    thirdPartyName = nickname;
                }

                nicknameLeft.setText(!TextUtils.isEmpty(thirdPartyName) && !"null".equals(thirdPartyName) ? thirdPartyName : number);
                if (!TextUtils.isEmpty(recentTime)) {
                    timeLeft.setVisibility(View.VISIBLE);
                    timeLeft.setText(recentTime);
                    // recentState is compared with CallLogInfo.Type ordinals. Incoming and
                    // outgoing get their own icons, and any other value gets the unanswered icon.
                    if (recentState == CallLogInfo.Type.INCOMING.ordinal()) {
                        TextViewUtil.setDrawables(timeLeft, com.cylerix.core.R.drawable.ic_record_access, 0, 0, 0);
                    } else if (recentState == CallLogInfo.Type.OUTGOING.ordinal()) {
                        TextViewUtil.setDrawables(timeLeft, com.cylerix.core.R.drawable.ic_record_out, 0, 0, 0);
                    } else {
                        TextViewUtil.setDrawables(timeLeft, com.cylerix.core.R.drawable.ic_record_unanswered, 0, 0, 0);
                    }
                } else {
                    timeLeft.setText("");
                    timeLeft.setVisibility(View.GONE);
                }

                String text = null;
                // The avatar gets the name's first character only for contacts with a name.
                // Everyone else passes null text.
                if (!TextUtils.isEmpty(thirdPartyName) && contactId > -1) {
                    text = thirdPartyName.substring(0, 1);
                }

                int color;
                // Contacts get the number on the second line and a color keyed by contact id.
                // Non-contacts get a color keyed by number and leave the second line as it was.
                if (contactId > -1) {
                    numberLeft.setText(number);
                    color = AvatarColorCache.getInstance().getIdColor(contactId);
                } else {
                    color = AvatarColorCache.getInstance().getNumberColor(this, number);
                }

                avatar.setAvatar(this, avatarUrl, text, color);

                // The close button logs its event, then dismisses the service.
                frame.findViewById(R.id.iv_close).setOnClickListener(view -> {
                    Agent.getInstance().onEvent("A80000007");
                    dismissService();
                });

                break;
            // Case 1 changes only the name, the second line and, for non-contacts with a remark,
            // the time line. The avatar and other views keep what earlier data set.
            case 1:
                String location = bundle.getString("bundle_address");
                if (contactId > -1 || !TextUtils.isEmpty(thirdPartyName)) {
                    if (!TextUtils.isEmpty(thirdPartyName)) {
                        nicknameLeft.setText(thirdPartyName);
                    }

                    // For example, number 12345 and location City give "12345 | City".
                    numberLeft.setText(String.format("%s | %s", number, location));
                }

                // For non-contacts with no third-party name, the location alone replaces that
                // line. A non-empty remark takes the time line, shown even where no recent call hid it,
                // and drops its icon.
                if (contactId <= -1) {
                    if (TextUtils.isEmpty(thirdPartyName)) {
                        numberLeft.setText(location);
                    }

                    String remark = bundle.getString("bundle_mark");
                    if (!TextUtils.isEmpty(remark)) {
                        TextViewUtil.clearDrawables(timeLeft, null, null, null, null);
                        timeLeft.setText(remark);
                        timeLeft.setVisibility(View.VISIBLE);
                    }
                }

                break;
        }
    }

    /**
     * Reads the tips flag, which defaults to true until onReceiveData stores false.
     */
    public final boolean shouldShowTips() {
        return ConfigMng.getInstance().getBoolean(IncomingCallWindow.class.getName() + "_tips", true);
    }

    public final void logLaunchEvents(Bundle bundle, Window frame) {
        // Runs off the main thread through Bolts. If a logged show set lastShowTime to 10000 ms, a
        // call at 11000 logs nothing and one at 11600 logs again.
        Task.callInBackground(() -> {
            // Nothing is logged while accessibility is off, and lastShowTime is left unchanged.
            if (AccessibilityUtils.isAccessibilityEnabled(this) && System.currentTimeMillis() - lastShowTime > 1500) {
                String thirdPartyName = bundle.getString("bundle_third_party_name");
                if (!TextUtils.isEmpty(thirdPartyName)) {
                    Agent.getInstance().onEvent("A40000032");
                }

                InteractLaunchEvent.onEvent("auto");
                Agent.getInstance().onEvent("A80000006");
                Agent.getInstance().onEvent(InteractLaunchEvent.create(frame.getContext()));
                // 打开来电弹窗
                if (bundle.getBoolean("bundle_call_in")) {
                    Agent.getInstance().onEvent("A40000003");
                    FirebaseAnalyticsHelper.onEvent(this, "call_in_window");
                } else {
                    Agent.getInstance().onEvent("A10000023");
                    FirebaseAnalyticsHelper.onEvent(this, "call_out_window");
                }

                lastShowTime = System.currentTimeMillis();
            }

            return null;
        });
    }

    /**
     * Version 0 returns without changes. Versions 1 to 3 set the light, moderate or high card
     * color. Any other value keeps the card color but, like 1 to 3, switches the close and logo
     * icons and turns all three texts white90.
     */
    public void applyNumberVersionColors(int version, Window frame) {
        TextView nicknameLeft = frame.findViewById(com.cylerix.core.R.id.tv_name);
        TextView numberLeft = frame.findViewById(R.id.tv_adress);
        TextView timeLeft = frame.findViewById(R.id.tv_time);
        ImageView logo = frame.findViewById(R.id.iv_logo);
        ImageView close = frame.findViewById(R.id.iv_close);
        CardView windowLayout = frame.findViewById(R.id.window_layout);

        switch (version) {
            case 0:
                return;
            case 1:
                windowLayout.setCardBackgroundColor(ContextCompat.getColor(this, com.cylerix.core.R.color.color_number_version_light));
                break;
            case 2:
                windowLayout.setCardBackgroundColor(ContextCompat.getColor(this, com.cylerix.core.R.color.color_number_version_moderate));
                break;
            case 3:
                windowLayout.setCardBackgroundColor(ContextCompat.getColor(this, com.cylerix.core.R.color.color_number_version_high));
                break;
        }
        close.setImageResource(com.cylerix.core.R.drawable.ic_call_close);
        logo.setImageResource(com.cylerix.core.R.drawable.ic_call_logo3);
        nicknameLeft.setTextColor(ContextCompat.getColor(this, com.cylerix.core.R.color.white90));
        numberLeft.setTextColor(ContextCompat.getColor(this, com.cylerix.core.R.color.white90));
        timeLeft.setTextColor(ContextCompat.getColor(this, com.cylerix.core.R.color.white90));
    }
}
