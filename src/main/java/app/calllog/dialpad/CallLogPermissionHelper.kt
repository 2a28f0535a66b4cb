/*
 * Drives the permission-guide banner in a call log fragment and the dialogs behind it. updateViews
 * combines stored ConfigMng flags with live permission checks to pick which banner entry is
 * visible and whether the motion layout rests at its start or end, then rebinds the close and open
 * listeners. Tapping the banner opens showPermanentTipDialog, which stores the dialog that
 * showFloatPermissionDialog later checks. Both flows share one Timer that polls every 500 ms after
 * sending the user to system settings and returns to the app once the awaited permission appears.
 */
package app.calllog.dialpad

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View

import com.cylerix.core.R
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService
import com.cylerix.dearcall.ui.loading.guide.FloatPermissionGuideActivity

import com.cylerix.core.utils.Logger
import app.tracking.agent.Agent
import app.permission.PermissionChecker
import app.util.BundleUtils
import app.permission.AccessibilityUtils
import app.permission.rom.DeviceUtil
import app.permission.rom.FloatPermissionState
import app.ui.dialog.DialogUtils

import kotlinx.android.synthetic.main.fragment_call_log.*

import java.util.Timer
import java.util.TimerTask

/**
 * Views are reached through the fragment's synthetic accessors, so view-touching methods need the
 * fragment's view to exist.
 */
class CallLogPermissionHelper(val callLogFragment: CallLogFragment) {

    /**
     * Each polling flow cancels the previous timer before replacing it, so this helper keeps at
     * most one poll scheduled.
     */
    private var timer: Timer? = null
    /**
     * Assigned only by showPermanentTipDialog; until then showFloatPermissionDialog does nothing.
     */
    private var dialog: Dialog? = null
    /**
     * Re-read on each access, so it becomes null once the fragment is detached.
     */
    private val context: Context?
        get() = callLogFragment.context

    /**
     * Acts only while the tip dialog is showing and accessibility is granted. On MIUI with float
     * state other than 1 it shows a non-cancelable prompt over the tip; otherwise it enables the
     * permanent window, closes the tip and restarts the service.
     */
    fun showFloatPermissionDialog() {
        dialog?.let {
            if (it.isShowing && AccessibilityUtils.isGranted(context)) {
                if (DeviceUtil.isMiui() && FloatPermissionState.getState(context) != 1) {
                    val dialog = DialogUtils.showDialogWithMessageRes(
                        context,
                        R.string.folat_txt_xiaomifloattsi,
                        R.string.common_btn_ok,
                        R.string.common_btn_cancel,
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                            // Polling starts right after settings open: first run immediately,
                            // then every 500 ms, on the Timer's own thread.
                            FloatPermissionState.openSettings(context)
                            timer?.cancel()
                            timer = Timer()
                            timer?.schedule(object : TimerTask() {
                                override fun run() {
                                    // Ends polling once the fragment is no longer added, so a
                                    // closed screen does not keep the timer running.
                                    if (!callLogFragment.isAdded) {
                                        timer?.cancel()
                                        return
                                    }
                                    // Only a state of 1 ends the poll and brings the user back to
                                    // the app.
                                    if (FloatPermissionState.getState(context) == 1) {
                                        Logger.log("onCheckPermissionGetTimer")
                                        timer?.cancel()
                                        BundleUtils.returnToApp(context)
                                    }
                                }

                            }, 0, 500)
                        },
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                        })
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } else {
                    updateViews(false)
                    dialog?.dismiss()
                    // The flag is set before the stop so the delayed startIfEnabled finds the
                    // window enabled.
                    ConfigService.getInstance().settingModule.isShowPermanentWindow = true
                    PermanentService.stop(context)
                    // The 400 ms delay separates the restart from the stop.
                    callLogFragment.viewPermissionWindow
                        .postDelayed({
                            PermanentService.startIfEnabled(context)
                        }, 400)
                }
            }

        }

    }

    /**
     * Marks the tip as shown before building the dialog, so shouldShowPermissionTip returns false
     * from here on.
     */
    private fun showPermanentTipDialog() {
        updateViews(false)
        ConfigMng.getInstance().putBoolean("key_is_show_permanent_tips", true)
        ConfigMng.getInstance().commitChanges()
        val view =
            LayoutInflater.from(context).inflate(com.cylerix.android.dearcall.R.layout.layout_permanent_window_tip, null)
        dialog = DialogUtils.showViewDialog(
            context,
            view
        )
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
        view.findViewById<View>(com.cylerix.android.dearcall.R.id.iv_Close).setOnClickListener {
            Agent.getInstance().onEvent("A10000037")
            dialog?.dismiss()
        }
        view.findViewById<View>(com.cylerix.android.dearcall.R.id.tv_set).setOnClickListener {
            Agent.getInstance().onEvent("A10000036")
            val hasAccessibility = AccessibilityUtils.isGranted(context)
            // True when accessibility is granted and either the device is not MIUI or the MIUI
            // float state is 1; then the window is enabled and the service restarted the same way
            // as in showFloatPermissionDialog.
            if (hasAccessibility && !DeviceUtil.isMiui() || hasAccessibility && DeviceUtil.isMiui() && FloatPermissionState.getState(context) == 1) {
                dialog?.dismiss()
                ConfigService.getInstance().settingModule.isShowPermanentWindow = true
                PermanentService.stop(context)
                view.postDelayed({ PermanentService.startIfEnabled(context) }, 400)
                updateViews(false)
            } else {
                // Without accessibility the guide screen opens; with accessibility but a MIUI
                // float state other than 1, the float dialog path takes over.
                if (!hasAccessibility) {
                    FloatPermissionGuideActivity.start(context)
                    timer?.cancel()
                    // On MIUI with float state other than 1 no poll is scheduled, so nothing
                    // brings the user back automatically.
                    if (!DeviceUtil.isMiui() || FloatPermissionState.getState(context) == 1) {
                        timer = Timer()
                        timer?.schedule(object : TimerTask() {
                            override fun run() {
                                if (!callLogFragment.isAdded) {
                                    timer?.cancel()
                                    return
                                }
                                // This poll waits for accessibility, not for the float state.
                                if (AccessibilityUtils.isGranted(context)) {
                                    Logger.log("onCheckPermissionGetTimer")
                                    timer?.cancel()
                                    BundleUtils.returnToApp(context)
                                }
                            }

                        }, 0, 500)
                    }
                } else {
                    showFloatPermissionDialog()
                }
            }
        }
    }

    /**
     * Rewinds only from the end state; a layout at its start or mid-transition is left where it
     * is.
     */
    fun resetMotionLayout() {
        callLogFragment.layoutMotion.visibility = View.VISIBLE
        if (callLogFragment.layoutMotion.currentState == callLogFragment.layoutMotion.endState) {
            callLogFragment.layoutMotion.transitionToStart()
        }
    }


    /**
     * True only when the banner was closed, the background counter is non-zero, the tip was never
     * shown, and the permanent window is not both enabled and accessibility-granted. Example:
     * closed, count 2, window off gives true.
     */
    fun shouldShowPermissionTip(): Boolean {
        if (!ConfigMng.getInstance().getBoolean("key_permission_is_close", false)) {
            return false
        }
        if (ConfigMng.getInstance().getInt("key_to_background_count", 0) == 0) {
            return false
        }
        val settingModule = ConfigService.getInstance().settingModule
        val hasPermanentWindowPermission =
            settingModule.isShowPermanentWindow && AccessibilityUtils.isGranted(
                context
            )
        return !hasPermanentWindowPermission && !ConfigMng.getInstance().getBoolean("key_is_show_permanent_tips", false)
    }

    /**
     * Needs the close flag false while shouldShowPermissionTip needs it true, so at most one of
     * the two holds and updateViews' branches never compete.
     */
    fun canShowPermanentWindow(): Boolean {
        return PermissionChecker.isPermissionNeeded(context) && !ConfigMng.getInstance()
            .getBoolean(
                "key_permission_is_close",
                false
            ) && ConfigMng.getInstance().getInt("key_to_background_count", 0) > 0
    }

    /**
     * 更新权限引导状态
     */
    fun updateViews(showGuide: Boolean) {
        // First branch shows the settings entry, second the permanent-window entry; if neither
        // applies and the layout is visible, it animates to its end state.
        if (canShowPermanentWindow()) {
            if (callLogFragment.layoutMotion.visibility == View.VISIBLE) {
                if (callLogFragment.layoutMotion.currentState == callLogFragment.layoutMotion.endState) {
                    callLogFragment.layoutMotion.transitionToStart()
                }
            }

            // With showGuide false the switch happens only while the entry is GONE, so repeated
            // calls leave an already visible entry alone.
            if (showGuide || callLogFragment.viewSet.visibility == View.GONE) {
                callLogFragment.viewSet.visibility = View.VISIBLE
                callLogFragment.viewCheckNumber.visibility = View.GONE
            }
            callLogFragment.layoutMotion.visibility = View.VISIBLE
        } else if (shouldShowPermissionTip()) {
            if (callLogFragment.layoutMotion.visibility == View.VISIBLE) {
                if (callLogFragment.layoutMotion.currentState == callLogFragment.layoutMotion.endState) {
                    callLogFragment.layoutMotion.transitionToStart()
                }
            }

            if (showGuide || callLogFragment.viewPermissionWindow.visibility == View.GONE) {
                callLogFragment.viewPermissionWindow.visibility = View.VISIBLE
                callLogFragment.viewCheckNumber.visibility = View.GONE
            }
            callLogFragment.layoutMotion.visibility = View.VISIBLE
        } else if (callLogFragment.layoutMotion.visibility == View.VISIBLE) {
            // Collapses only when forced or when the check-number view is hidden.
            if (showGuide || callLogFragment.viewCheckNumber.visibility == View.GONE) {
                callLogFragment.layoutMotion.transitionToEnd()
            }
        }
        // Listeners are reassigned on every call, replacing earlier ones rather than adding more.
        callLogFragment.ivPermissionSetClose.setOnClickListener {
            Agent.getInstance().onEvent("A10000032")
            // Closing sets the close flag and zeroes the counter, so both checks above return
            // false and the nested updateViews(false) can only take the collapse branch.
            ConfigMng.getInstance().putBoolean("key_permission_is_close", true)
            ConfigMng.getInstance().applyChanges()
            ConfigMng.getInstance().putInt("key_to_background_count", 0)
            ConfigMng.getInstance().applyChanges()
            updateViews(false)
            callLogFragment.toCollect()
        }
        // One listener serves both the banner and the icon: it logs an event and opens the tip
        // dialog.
        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                Agent.getInstance().onEvent("A10000035")
                showPermanentTipDialog()
            }
        }
        callLogFragment.viewPermissionWindow.setOnClickListener(onClickListener)
        callLogFragment.ivPermanentView.setOnClickListener(onClickListener)
    }
}
