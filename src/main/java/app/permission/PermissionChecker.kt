/*
 * Decides which permissions and settings the app is still missing; each check returns true when
 * something is needed, mixing helper queries with flags saved in ConfigMng. isPermissionNeeded and
 * checkOrShowDialog test the same four needs: default dialer, accessibility, auto launch and
 * notification listener. checkOrShowDialog also opens PermissionSetDialog when any of them is
 * missing. The battery, whitelist, background popup and lock screen checks are not among those
 * four.
 */
package app.permission

import android.content.Context
import app.notify.NotificationHelper
import app.telephony.PhoneCallUtils
import app.permission.AccessibilityUtils
import app.permission.rom.DeviceUtil
import app.permission.rom.FloatPermissionState
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.ui.loading.LoadingActivity
import com.cylerix.dearcall.ui.main.permissionset.PermissionSetDialog

class PermissionChecker {
    companion object Checks {
        @JvmStatic
        fun isPermissionNeeded(context: Context?): Boolean {
            return needsDefaultDialer(context)
                    || needsAccessibility(context)
                    || needsAutoLaunch(context)
                    || needsNotificationListener(context)
        }

        fun needsAutoLaunch(context: Context?): Boolean {
            // Needed only where an auto-start settings page can be opened and the saved auto
            // launch flag is still false.
            return PermissionHelper.instance.canOpenAutoStartSettings(context) && !ConfigMng.instance.getBoolean(
                "key_auto_launch_state",
                false
            )
        }

        fun needsBatterySetting(context: Context?): Boolean {
            // && binds tighter than ||: where power settings can be opened, the saved flag
            // decides; elsewhere it is needed while battery optimizations are not ignored.
            return PermissionHelper.instance.canOpenPowerSettings(context) && !ConfigMng.instance.getBoolean("key_battery_Set", false) || !PermissionHelper.instance.canOpenPowerSettings(context) && !PermissionHelper.instance.isIgnoringBatteryOptimizations2(context)
        }

        fun needsDefaultDialer(context: Context?): Boolean {
            // Never requested while LoadingActivity.showPrivacyPolicy is true, nor once the app is
            // already the default dialer.
            return PhoneCallUtils.canRequestDefaultDialer(context) && !LoadingActivity.showPrivacyPolicy && !PhoneCallUtils.isDefaultDialer(context)
        }

        /**
         * 辅助功能权限
         */
        fun needsAccessibility(context: Context?): Boolean {
            return !AccessibilityUtils.isAccessibilityEnabled(context)
        }

        /**
         * 电池白名单
         */
        fun needsBatteryWhitelist(context: Context?): Boolean {
            // Only supported ROMs need it, and any state other than 1 counts as missing.
            return DeviceUtil.isSupportedRom() && FloatPermissionState.getBatteryWhitelistState(context) != 1
        }

        /**
         * 后台弹出界面
         */
        fun needsBackgroundPopup(context: Context?): Boolean {
            return DeviceUtil.isSupportedRom() && FloatPermissionState.getBackgroundPopupState(context) != 1
        }

        /**
         * Show on lock screen; like the background popup, only supported ROMs need it.
         */
        fun isMiuiLockPermissionNeeded(context: Context?): Boolean {
            return DeviceUtil.isSupportedRom() && FloatPermissionState.getLockScreenState(context) != 1
        }

        /**
         * Notification access: the app's notification listener.
         */
        fun needsNotificationListener(context: Context?): Boolean {
            return !NotificationHelper.isNotificationListenerEnabled(context)
        }

        fun checkOrShowDialog(context: Context?, title: String): Boolean {
            val needPermission =
                (needsDefaultDialer(context) || needsAccessibility(context) ||
                        needsNotificationListener(context) || needsAutoLaunch(context))
            if (needPermission) {
                PermissionSetDialog.start(context, title)
                // Returns false after opening the dialog, and true only when none of the four is
                // missing.
                return false
            }
            return true
        }
    }
}
