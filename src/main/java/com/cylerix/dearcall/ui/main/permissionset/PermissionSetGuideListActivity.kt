/*
 * Lists the permission rows on this settings screen, one CommonSelect per row. It hides rows that
 * do not apply to the device, shows a check on each row whose permission is already in place, and
 * opens the matching settings screen or guide when a row is tapped. A row's enabled flag records
 * that the user has just left for another screen. onResume reads that flag, clears it, and may
 * show a confirmation dialog. One shared Timer polls every 500 ms after some taps, cancels itself
 * once its condition holds, and is also cancelled in onDestroy.
 */
package com.cylerix.dearcall.ui.main.permissionset

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.CommonSelect
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.module.ConfigService
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.service.AccessibilityKeepService
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService
import com.cylerix.dearcall.ui.loading.LoadingActivity
import com.cylerix.dearcall.ui.loading.guide.FloatPermissionGuideActivity
import com.cylerix.dearcall.ui.loading.guide.NotificationManagerPermissionGuideActivity

import app.ui.base.BaseMvpActivity
import app.ui.mvp.BaseView
import app.call.ResourceIds
import app.notify.NotificationHelper
import app.permission.PermissionChecker
import app.telephony.ActivityNavigator
import app.telephony.PhoneCallUtils
import app.ui.dialog.DialogUtils
import app.util.BundleUtils
import app.permission.AccessibilityUtils
import app.permission.rom.FloatPermissionState
import app.permission.rom.DeviceUtil
import com.cylerix.core.utils.Logger
import app.tracking.agent.Agent

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Each row is looked up by a ResourceIds id through findCachedView and cast to CommonSelect, so
 * every id used here must exist in the layout as a CommonSelect.
 */
class PermissionSetGuideListActivity : BaseMvpActivity<BaseView>() {
    /**
     * Request codes that let onActivityResult tell the default-dialer prompt apart from the
     * battery-optimization request.
     */
    private val dialerRequestCode = 100
    private val batteryRequestCode = 200
    /**
     * Shared by the float, notification-manager and both MIUI rows. Each start cancels the
     * previous timer first, so only the latest poll keeps running.
     */
    private var checkTimer: Timer? = null

    override fun getTitleRes(): Int {
        return com.cylerix.core.R.string.block_txt_ljqblzy
    }

    companion object {
        fun start(activity: Activity) {
            ActivityNavigator.startActivity(activity, Intent(activity, PermissionSetGuideListActivity::class.java))
        }
    }

    /**
     * Created on first lookup. It stays null until findCachedView runs.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A hit returns the stored view. A miss calls findViewById and stores the result. A stored
     * null is looked up again next time, because the elvis operator treats it as a miss.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val cache = viewCache!!
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }

    /**
     * setContentView must run before the three helpers. They all go through findViewById, and the
     * non-null casts would throw on an empty layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissionset_guide_list)
        hideUnsupportedItems()
        syncCheckStates()
        bindViews()
    }

    /**
     * Rows are only hidden here, never shown again, so a device check that changes while the
     * screen is open has no effect until it is recreated.
     */
    private fun hideUnsupportedItems() {
        if (!DeviceUtil.isMiui()) {
            (findCachedView(ResourceIds.viewMIUIBackgroundStart) as com.cylerix.appcommonres.view.CommonSelect).visibility = View.GONE
            (findCachedView(ResourceIds.viewMIUILock) as com.cylerix.appcommonres.view.CommonSelect).visibility = View.GONE
        }
        if (!PhoneCallUtils.canRequestDefaultDialer(this)) {
            (findCachedView(ResourceIds.viewDialer) as CommonSelect).visibility = View.GONE
        }
        if (!PermissionHelper.getInstance().canOpenAutoStartSettings(this)) {
            (findCachedView(ResourceIds.viewAutoLaunch) as CommonSelect).visibility = View.GONE
        }
        // The dialer row is hidden when showPrivacyPolicy is set, even if the device could request
        // the default dialer.
        if (LoadingActivity.showPrivacyPolicy) {
            (findCachedView(ResourceIds.viewDialer) as CommonSelect).visibility = View.GONE
        }
    }

    /**
     * The dialer and accessibility taps disable their own row before leaving the screen. onPause
     * re-enables the dialer row, and onResume re-enables the accessibility row.
     */
    private fun bindViews() {
        (findCachedView(ResourceIds.viewDialer) as CommonSelect).setRightClickListener {
            (findCachedView(ResourceIds.viewDialer) as CommonSelect).isEnabled = false
            Agent.getInstance().onEvent("A60000002")
            PhoneCallUtils.requestDefaultDialer(this, dialerRequestCode)
        }
        (findCachedView(ResourceIds.viewFloat) as CommonSelect).setRightClickListener { view ->
            onClickSetFloat(view)
        }
        (findCachedView(ResourceIds.viewBattery) as CommonSelect).setRightClickListener { view ->
            onClickSetBattery(view)
        }
        (findCachedView(ResourceIds.viewAutoLaunch) as CommonSelect).setRightClickListener { view ->
            onClickSetAutoLaunch(view)
        }
        (findCachedView(ResourceIds.viewNotifyManager) as CommonSelect).setRightClickListener { view ->
            onClickSetNotifyManager(view)
        }
        (findCachedView(ResourceIds.viewMIUIBackgroundStart) as com.cylerix.appcommonres.view.CommonSelect).setRightClickListener { view ->
            onClickMIUIBackgroundStart(view)
        }
        (findCachedView(ResourceIds.viewMIUILock) as com.cylerix.appcommonres.view.CommonSelect).setRightClickListener { view ->
            onClickMIUILock(view)
        }
        (findCachedView(ResourceIds.viewAccessibility) as CommonSelect).setRightClickListener {
            (findCachedView(ResourceIds.viewAccessibility) as CommonSelect).isEnabled = false
            Agent.getInstance().onEvent("A60000020")
            PermissionHelper.getInstance().openAccessibilitySettings(this)
        }
    }

    /**
     * Check marks are refreshed first. Then each row disabled by a tap is handled once and
     * re-enabled, so returning again does not repeat the dialog or event.
     */
    override fun onResume() {
        super.onResume()
        syncCheckStates()

        // Disabled only by onClickSetAutoLaunch. Autostart settings give nothing back here, so the
        // user is asked whether they finished. The yes button stores the key and re-syncs the
        // checks.
        if (!(findCachedView(ResourceIds.viewAutoLaunch) as CommonSelect).isEnabled) {
            val dialog = DialogUtils.showDialogWithMessageRes(
                this, com.cylerix.core.R.string.needset_txt_autorun3, com.cylerix.core.R.string.common_btn_yesyes, com.cylerix.core.R.string.common_btn_notyet,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    Agent.getInstance().onEvent("A60000009")
                    ConfigMng.getInstance().putBoolean("key_auto_launch_state", true)
                    ConfigMng.getInstance().commitChanges()
                    syncCheckStates()
                },
                null
            )
            // With no cancel path, the user must press one of the two buttons. The negative button
            // has no listener and leaves the state unchanged.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
            (findCachedView(ResourceIds.viewAutoLaunch) as CommonSelect).isEnabled = true
        }

        // Disabled only on the openPowerSettings route of onClickSetBattery. The
        // requestIgnoreBatteryOptimizations route reports back through onActivityResult instead.
        if (!(findCachedView(ResourceIds.viewBattery) as CommonSelect).isEnabled) {
            val dialog = DialogUtils.showDialogWithMessageRes(
                this, com.cylerix.core.R.string.needset_txt_battery4, com.cylerix.core.R.string.common_btn_yesyes, com.cylerix.core.R.string.common_btn_notyet,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    Agent.getInstance().onEvent("A60000010")
                    ConfigMng.getInstance().putBoolean("key_battery_Set", true)
                    ConfigMng.getInstance().commitChanges()
                    syncCheckStates()
                },
                null
            )
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
            (findCachedView(ResourceIds.viewBattery) as CommonSelect).isEnabled = true
        }

        // An accessibility event is logged only if AccessibilityKeepService is running when the
        // user comes back.
        if (!(findCachedView(ResourceIds.viewAccessibility) as CommonSelect).isEnabled) {
            (findCachedView(ResourceIds.viewAccessibility) as CommonSelect).isEnabled = true
            if (PermissionHelper.getInstance().isServiceRunning(this, AccessibilityKeepService::class.java.name)) {
                Agent.getInstance().onEvent("A60000021")
            }
        }
    }

    /**
     * Re-enabled here because the dialer prompt pauses this activity. onActivityResult therefore
     * sees the row as enabled.
     */
    override fun onPause() {
        super.onPause()
        (findCachedView(ResourceIds.viewDialer) as CommonSelect).isEnabled = true
    }

    /**
     * Each row is checked when its PermissionChecker test says nothing is needed. The
     * accessibility row is instead checked when AccessibilityKeepService is running. Called from
     * onCreate, onResume, dialogs, onActivityResult and timers, the timer calls going through
     * view.post.
     */
    private fun syncCheckStates() {
        (findCachedView(ResourceIds.viewDialer) as CommonSelect).setCheck(!PermissionChecker.needsDefaultDialer(this))
        (findCachedView(ResourceIds.viewFloat) as CommonSelect).setCheck(!PermissionChecker.needsAccessibility(this))
        (findCachedView(ResourceIds.viewBattery) as CommonSelect).setCheck(!PermissionChecker.needsBatterySetting(this))
        (findCachedView(ResourceIds.viewAutoLaunch) as CommonSelect).setCheck(!PermissionChecker.needsAutoLaunch(this))
        (findCachedView(ResourceIds.viewNotifyManager) as CommonSelect).setCheck(!PermissionChecker.needsNotificationListener(this))
        (findCachedView(ResourceIds.viewMIUIBackgroundStart) as com.cylerix.appcommonres.view.CommonSelect).setCheck(!PermissionChecker.needsBackgroundPopup(this))
        (findCachedView(ResourceIds.viewMIUILock) as com.cylerix.appcommonres.view.CommonSelect).setCheck(!PermissionChecker.isMiuiLockPermissionNeeded(this))
        (findCachedView(ResourceIds.viewAccessibility) as CommonSelect).setCheck(PermissionHelper.getInstance().isServiceRunning(this, AccessibilityKeepService::class.java.name))
    }

    /**
     * Only the two request codes above are handled. Other codes fall through after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (dialerRequestCode == requestCode) {
            // Any one of the three conditions routes the result here. The analytics event still
            // fires only if the app really is the default dialer now.
            if (resultCode == Activity.RESULT_OK || data != null || (findCachedView(ResourceIds.viewDialer) as CommonSelect).isEnabled) {
                if (PhoneCallUtils.isDefaultDialer(this)) {
                    FirebaseAnalyticsHelper.onEvent(this, "default_dial")
                }
            } else {
                // The else branch records the device model, marks the prompt as shown, and
                // re-syncs the checks.
                Logger.logKeyValue("mode", Build.MODEL)
                PhoneCallUtils.markDefaultDialerPromptShown()
                syncCheckStates()
            }
        } else if (batteryRequestCode == requestCode) {
            // Only RESULT_OK from the ignore-optimizations request logs the battery event. Other
            // results change nothing.
            if (resultCode == Activity.RESULT_OK) {
                Agent.getInstance().onEvent("A60000010")
            }
        }
    }

    /**
     * The guide opens first. Polling starts only when the device is not MIUI or getFloatState
     * returns 1. The poll runs at once and then every 500 ms until isAccessibilityEnabled returns
     * true.
     */
    private fun onClickSetFloat(view: View) {
        Agent.getInstance().onEvent("A60000003")
        FloatPermissionGuideActivity.startWithFlag(this, false)
        checkTimer?.cancel()
        if (!DeviceUtil.isMiui() || FloatPermissionState.getFloatState(this) == 1) {
            checkTimer = Timer()
            checkTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (AccessibilityUtils.isAccessibilityEnabled(this@PermissionSetGuideListActivity)) {
                        Logger.logEvent("onCheckPermissionGetTimer")
                        checkTimer?.cancel()
                        Agent.getInstance().onEvent("A00000011")
                        // TimerTask.run executes on the Timer's own thread. The view update is
                        // posted to the main thread.
                        view.post { syncCheckStates() }
                        BundleUtils.clearRequestState(this@PermissionSetGuideListActivity)
                    }
                }
            }, 0, 500)
        }
    }

    /**
     * If power settings can be opened, the row is disabled so onResume asks for confirmation.
     * Otherwise the ignore-optimizations request goes out with batteryRequestCode.
     */
    fun onClickSetBattery(view: View) {
        Agent.getInstance().onEvent("A60000004")
        if (PermissionHelper.getInstance().canOpenPowerSettings(this)) {
            (findCachedView(ResourceIds.viewBattery) as CommonSelect).isEnabled = false
            PermissionHelper.getInstance().openPowerSettings(this)
        } else {
            PermissionHelper.getInstance().requestIgnoreBatteryOptimizations(this, batteryRequestCode)
        }
    }

    /**
     * Follows the same gating and 500 ms polling as onClickSetFloat. Here the poll stops once a
     * notification listener is enabled, and no extra analytics event is sent.
     */
    fun onClickSetNotifyManager(view: View) {
        Agent.getInstance().onEvent("A60000006")
        NotificationManagerPermissionGuideActivity.start(this)
        checkTimer?.cancel()
        if (!DeviceUtil.isMiui() || FloatPermissionState.getFloatState(this) == 1) {
            checkTimer = Timer()
            checkTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (NotificationHelper.isNotificationListenerEnabled(this@PermissionSetGuideListActivity)) {
                        Logger.logEvent("onCheckPermissionGetTimer")
                        checkTimer?.cancel()
                        view.post { syncCheckStates() }
                        BundleUtils.clearRequestState(this@PermissionSetGuideListActivity)
                    }
                }
            }, 0, 500)
        }
    }

    /**
     * Both MIUI rows send their own event and then share startPollingPermissions.
     */
    fun onClickMIUIBackgroundStart(view: View) {
        Agent.getInstance().onEvent("A60000007")
        this.startPollingPermissions()
    }

    fun onClickMIUILock(view: View) {
        Agent.getInstance().onEvent("A60000008")
        this.startPollingPermissions()
    }

    /**
     * The row is disabled before leaving so the onResume confirmation dialog appears on return.
     */
    fun onClickSetAutoLaunch(view: View) {
        Agent.getInstance().onEvent("A60000005")
        (findCachedView(ResourceIds.viewAutoLaunch)as CommonSelect).isEnabled = false
        PermissionHelper.getInstance().openAutoStartSettings(this)
    }

    /**
     * Cancelling stops polling after the activity is gone. Otherwise tasks could still post to its
     * views or restart the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        checkTimer?.cancel()
    }

    /**
     * resetState runs first so stored values cannot end the poll on its first tick. The poll runs
     * at once and then every 500 ms until both getFloatState and getLockState return 1.
     */
    private fun startPollingPermissions() {
        FloatPermissionState.resetState(this)
        checkTimer?.cancel()
        checkTimer = Timer()
        checkTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (FloatPermissionState.getFloatState(this@PermissionSetGuideListActivity) == 1 && FloatPermissionState.getLockState(
                        this@PermissionSetGuideListActivity
                    ) ==
                    1
                ) {
                    Logger.logEvent("onCheckPermissionGetTimer")
                    checkTimer?.cancel()
                    BundleUtils.clearRequestState(this@PermissionSetGuideListActivity)
                    val configService = ConfigService.getInstance()
                    val settingModule = configService.settingModule
                    // PermanentService is restarted only when the setting module asks for the
                    // permanent window. Otherwise the poll just stops.
                    if (settingModule.isShowPermanentWindow) {
                        PermanentService.stop(this@PermissionSetGuideListActivity)
                        // postDelayed puts the restart on the main thread 400 ms after stop, so
                        // stop and start do not run back to back.
                        window.decorView.postDelayed({
                            PermanentService.startIfEnabled(this@PermissionSetGuideListActivity)
                        }, 400)
                    }

                }
            }
        }, 0, 500)
    }

}
