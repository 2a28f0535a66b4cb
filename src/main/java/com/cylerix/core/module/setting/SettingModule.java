/*
 * Reads and writes user settings for call features and the floating window. Feature flags live in
 * the default SharedPreferences under keys taken from string resources, while window coordinates
 * live in a separate "window" file under fixed keys. onCreate must run first, since it assigns
 * both preference fields. The in-memory outgoing flag, set by the caller, together with a stored
 * preference, decides whether getX, getY and setPosition use the outgoing-call key set or the
 * normal one.
 */
package com.cylerix.core.module.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cylerix.core.R;
import com.cylerix.core.module.base.BaseModuleService;
import com.cylerix.core.module.base.ConfigServiceModule;
import com.google.gson.Gson;

import app.permission.rom.DeviceUtil;
import app.permission.rom.FloatPermissionState;
import com.cylerix.core.utils.DeviceIdUtil;

/**
 * 设置信息
 * 提供给上层Setting接口访问
 */

public class SettingModule extends ConfigServiceModule implements Setting {
    /**
     * Default preferences holding the feature flags and the uid.
     */
    public SharedPreferences defaultPrefs;
    /**
     * Separate preference file that stores window coordinates only.
     */
    public SharedPreferences windowPrefs;

    /**
     * Not persisted: false until setOutgoing is called and lost when the process ends.
     */
    public boolean outgoing;

    @Override
    public void onCreate(BaseModuleService service, Context applicationContext) {
        super.onCreate(service, applicationContext);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        windowPrefs = applicationContext.getSharedPreferences("window", Context.MODE_PRIVATE);
    }

    static {
        new Gson();
    }

    public boolean isAvailable() {
        return true;
    }


    /**
     * Generates the uid once from the device id and stores it, so later calls return the stored
     * value even if the device id would now differ.
     */
    @Override
    public String getUid() {
        String key = getResourceString(R.string.uid_key);
        if (defaultPrefs.contains(key)) {
            return defaultPrefs.getString(key, "");
        }

        String deviceId = DeviceIdUtil.getDeviceId(getAppContext());

        defaultPrefs.edit().putString(key, deviceId).apply();
        return deviceId;
    }


    /**
     * Without an app context every key resolves to the empty string, so all flag reads and writes
     * would share one key.
     */
    public final String getResourceString(int key) {
        if (getAppContext() == null) {
            return "";

        }
        return getAppContext().getString(key);
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    @Override
    public boolean isOutgoing() {
        return outgoing;
    }

    /**
     * Example: with outgoing true and the outgoing-window-position preference on, the point is
     * written to out_x and out_y; in every other case to x and y. Both ints go in one apply, so
     * they are committed together.
     */
    public void setPosition(int x, int y) {
        String prefix = (outgoing && isOutgoingWindowPosition()) ? "out_" : "";

        SharedPreferences.Editor editor = windowPrefs.edit();
        editor.putInt(prefix + "x", x);
        editor.putInt(prefix + "y", y);
        editor.apply();
    }

    public int getX() {
        String prefix = (outgoing && isOutgoingWindowPosition()) ? "out_" : "";
        // -1 means no position has been saved under this key yet.
        return windowPrefs.getInt(prefix + "x", -1);
    }

    /**
     * 获取悬浮窗原点y坐标
     */
    public int getY() {
        // Same prefix rule as setPosition, so reads match the keys that were written.
        String prefix = (outgoing && isOutgoingWindowPosition()) ? "out_" : "";
        return windowPrefs.getInt(prefix + "y", -1);
    }

    /**
     * Each flag getter reads one boolean; the default used until a value is written is false here
     * but true for some others, such as isDisplayOnOutgoing and isContactOffline.
     */
    @Override
    public boolean isAutoReport() {
        return defaultPrefs.getBoolean(getResourceString(R.string.auto_report_key), false);
    }

    @Override
    public boolean isDisplayOnOutgoing() {
        return defaultPrefs.getBoolean(getResourceString(R.string.display_on_outgoing_key), true);
    }

    @Override
    public boolean isIgnoreKnownContact() {
        return defaultPrefs.getBoolean(getResourceString(R.string.ignore_known_contact_key), false);
    }

    @Override
    public boolean isContactOffline() {
        return defaultPrefs.getBoolean(getResourceString(R.string.contact_offline_key), true);
    }

    public boolean isWindowCloseAnim() {
        return defaultPrefs.getBoolean(getResourceString(R.string.window_close_anim_key), true);
    }

    @Override
    public boolean isAddCallLog() {
        return defaultPrefs.getBoolean(getResourceString(R.string.add_call_log_key), false);
    }

    @Override
    public boolean isOnlyOffline() {
        return defaultPrefs.getBoolean(getResourceString(R.string.only_offline_key), false);
    }

    @Override
    public boolean isHideWhenOffHook() {
        return defaultPrefs.getBoolean(getResourceString(R.string.hide_when_off_hook_key), false);
    }

    public boolean isHideWhenTouch() {
        return defaultPrefs.getBoolean(getResourceString(R.string.hide_when_touch_key), false);
    }


    public boolean isDisableMove() {
        return defaultPrefs.getBoolean(getResourceString(R.string.disable_move_key), false);
    }

    @Override
    public boolean isEnableMarking() {
        return defaultPrefs.getBoolean(getResourceString(R.string.enable_marking_key), false);
    }

    @Override
    public void refreshLastScheduleTime() {
        // Stores the current time in milliseconds through setLastScheduleTime.
        setLastScheduleTime(System.currentTimeMillis());
    }

    public boolean isAutoPostBlackNumber() {
        return defaultPrefs.getBoolean(getResourceString(R.string.auto_post_black_number), false);
    }

    public boolean isAutoPostSuspectedNumber() {
        return defaultPrefs.getBoolean(getResourceString(R.string.auto_post_suspected_number), true);
    }


    /**
     * Reads system display metrics, so it needs no app context and works before onCreate.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }


    @Override
    public void setLastScheduleTime(long lastScheduleTime) {
        defaultPrefs.edit().putLong(getResourceString(R.string.last_schedule_time_key), lastScheduleTime).apply();
    }

    @Override
    public boolean isRingOnceAndAutoHangup() {
        return defaultPrefs.getBoolean(getResourceString(R.string.ring_once_and_auto_hangup_key), false);
    }

    public boolean isEndCallReportNumber() {
        return defaultPrefs.getBoolean(getResourceString(R.string.end_call_report_number), false);
    }

    /**
     * Setters persist with apply, which writes to disk asynchronously but updates the in-memory
     * preferences at once, so a following getter sees the new value.
     */
    public void setEndCallReportNumber(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.end_call_report_number), state).apply();
    }

    public boolean isEndCallNotContact() {
        return defaultPrefs.getBoolean(getResourceString(R.string.end_call_not_cotact), false);
    }

    public void setEndCallNotContact(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.end_call_not_cotact), state).apply();
    }

    public boolean isEndCallNotSameCountry() {
        return defaultPrefs.getBoolean(getResourceString(R.string.end_call_not_same_country), false);
    }

    public void setEndCallNotSameCountry(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.end_call_not_same_country), state).apply();
    }

    public boolean isEndCallNotAddress() {
        return defaultPrefs.getBoolean(getResourceString(R.string.end_call_not_address), false);
    }

    public void setEndCallNotAddress(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.end_call_not_address), state).apply();
    }

    public boolean isShowCallingContactInfo() {
        return defaultPrefs.getBoolean(getResourceString(R.string.show_calling_contact_info), true);
    }

    public void setShowCallingContactInfo(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.show_calling_contact_info), state).apply();
    }

    public boolean isShowEndCallContactInfo() {
        return defaultPrefs.getBoolean(getResourceString(R.string.show_end_call_contact_info), true);
    }

    public void setShowEndCallContactInfo(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.show_end_call_contact_info), state).apply();
    }

    public boolean isInterceptNoticeSet() {
        return defaultPrefs.getBoolean(getResourceString(R.string.intercept_notice_set), true);
    }

    public void setInterceptNoticeSet(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.intercept_notice_set), state).apply();
    }

    public boolean isOpenCommonHarassment() {
        return defaultPrefs.getBoolean(getResourceString(R.string.open_common_harassment), true);
    }

    public void setOpenCommonHarassment(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.open_common_harassment), state).apply();
    }

    public boolean isOpenHighlySuspected() {
        return defaultPrefs.getBoolean(getResourceString(R.string.open_highly_suspected), true);
    }

    public void setOpenHighlySuspected(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.open_highly_suspected), state).apply();
    }

    public void setAutoPostSuspectedNumber(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.auto_post_suspected_number), state).apply();
    }


    /**
     * Returns the stored flag unless an override applies: an enabled window on a special ROM whose
     * float permission state is not 1 reads as off, and a device failing isDeviceCompatible reads
     * as off while the marker int is still -1, meaning setShowPermanentWindow was never called.
     * Example: incompatible model, flag true, marker -1 gives false; once the setter writes marker
     * 1, the flag is returned as stored.
     */
    public boolean isShowPermanentWindow() {
        boolean is = defaultPrefs.getBoolean(getResourceString(R.string.is_show_permanent_window), false);
        if (is && DeviceUtil.isSpecialRom() && FloatPermissionState.getState(getAppContext()) != 1) {
            return false;
        }
        if (defaultPrefs.getInt(getResourceString(R.string.is_show_permanent_windowed), -1) == -1 && !isDeviceCompatible()) {
            return false;
        }
        return is;
    }

    /**
     * Android 8.0 及以上的部分机型不兼容
     */
    public final boolean isDeviceCompatible() {
        // Devices below Android O, or with no model string, count as compatible.
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        // Matches by substring, so any model name containing one of these six fragments, e.g.
        // HWDRA-MG on Android O or later, is reported incompatible.
        boolean cAG = model.contains("HWCAG-L6737M");
        boolean mg = model.contains("HWDRA-MG");
        boolean s509 = model.contains("S509");
        boolean f5 = model.contains("Platinum_F5");
        boolean m8 = model.contains("HWLDN-Q");
        boolean j6 = model.contains("j6primelte");
        return !(cAG || mg || s509 || f5 || m8 || j6);
    }

    public void setShowPermanentWindow(boolean showPermanentWindow) {
        // The marker is written first, in its own apply, recording an explicit choice so the
        // compatibility override in isShowPermanentWindow stops applying.
        defaultPrefs.edit().putInt(getResourceString(R.string.is_show_permanent_windowed), 1).apply();
        defaultPrefs.edit().putBoolean(getResourceString(R.string.is_show_permanent_window), showPermanentWindow).apply();
    }

    public boolean isShowPermanentNotice() {
        boolean is = defaultPrefs.getBoolean(getResourceString(R.string.is_show_permanent_notice), false);
        // Same marker rule as the window setting, but without the ROM permission check.
        if (defaultPrefs.getInt(getResourceString(R.string.is_show_permanent_noticeed), -1) == -1 && !isDeviceCompatible()) {
            return false;
        }
        return is;
    }

    public void setShowPermanentNotice(boolean isShow) {
        defaultPrefs.edit().putInt(getResourceString(R.string.is_show_permanent_noticeed), 1).apply();
        defaultPrefs.edit().putBoolean(getResourceString(R.string.is_show_permanent_notice), isShow).apply();
    }

    public boolean isShowFullScreenCall() {
        return defaultPrefs.getBoolean(getResourceString(R.string.show_full_screen_call), false);
    }

    /**
     * Consulted only together with the outgoing field when choosing position keys.
     */
    public boolean isOutgoingWindowPosition() {
        return defaultPrefs.getBoolean(getResourceString(R.string.outgoing_window_position_key), false);
    }

    public void setAutoPostBlackNumber(boolean state) {
        defaultPrefs.edit().putBoolean(getResourceString(R.string.auto_post_black_number), state).apply();
    }

    /**
     * Returns -1 when called before onCreate assigns windowPrefs, or when no permanent position
     * was saved.
     */
    public int getPermanentX() {
        if (windowPrefs == null) {
            return -1;
        }
        return windowPrefs.getInt("permanent_" + "x", -1);
    }

    public int getPermanentY() {
        if (windowPrefs == null) {
            return -1;
        }
        return windowPrefs.getInt("permanent_" + "y", -1);
    }

    /**
     * Uses its own permanent_ keys, independent of the outgoing prefix used by setPosition.
     */
    public void setPermanentPosition(int x, int y) {
        SharedPreferences.Editor editor = windowPrefs.edit();
        editor.putInt("permanent_" + "x", x);
        editor.putInt("permanent_" + "y", y);
        editor.apply();
    }
}
