/*
 * Runs a dialog-styled activity that lists up to four setup items: default dialer, accessibility
 * (the viewFloat row), notification listener and auto launch. Rows that are already satisfied are
 * hidden. Each tap on the goto button sends the user to the first item still missing.
 * refreshPermissionState re-checks all four on every resume and after every result, ticks the
 * rows, and finishes with a toast once all are satisfied. The accessibility and
 * notification-listener paths share one polling timer, which refreshes on the UI thread once the
 * grant appears. Closing reverses the MotionLayout entrance transition before finishing.
 */
package com.cylerix.dearcall.ui.main.permissionset

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.motion.widget.MotionLayout

import app.ui.mvp.BaseView
import app.ui.base.BaseActivity
import app.ui.dialog.DialogUtils
import app.call.showToast
import app.notify.NotificationHelper
import app.permission.PermissionChecker
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent

import com.cylerix.core.R
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.dearcall.ui.loading.guide.FloatPermissionGuideActivity
import com.cylerix.dearcall.ui.loading.guide.NotificationManagerPermissionGuideActivity

import kotlinx.android.synthetic.main.activity_permission_set_dialog.*

import app.ui.statusbar.StatusBarUtil
import app.util.BundleUtils
import app.permission.AccessibilityUtils
import app.permission.rom.DeviceUtil
import app.permission.rom.FloatPermissionState
import app.util.DensityUtils
import com.cylerix.core.utils.Logger

import java.util.Timer
import java.util.TimerTask

class PermissionSetDialog : BaseActivity<BaseView>() {
    /**
     * Only one poll runs at a time: each check method cancels the previous timer before scheduling
     * a new one, and onDestroy cancels whatever is left.
     */
    private var checkTimer: Timer? = null
    /**
     * Passed to requestDefaultDialer and matched in onActivityResult to pick out that result.
     */
    private val requestCode = 100
    /**
     * Loaded from config in onCreate and written back in finish; within this class the value is
     * only read and stored again.
     */
    private var backgroundCount: Int = 0

    /**
     * This is reached both from the close transition and from refreshPermissionState when
     * everything is granted, so the count is saved on either exit path.
     */
    override fun finish() {
        super.finish()
        ConfigMng.getInstance().putInt(
            "key_to_background_count",
            backgroundCount
        )
        ConfigMng.getInstance().applyChanges()
        // The exit is already animated by closeWithAnimation, so the system exit animation is
        // switched off here.
        overridePendingTransition(0, 0)
    }

    /**
     * With swipe-back off, closing can only go through the back press or the close button, which
     * both run the reverse transition.
     */
    override fun isSwipeBackEnabled(): Boolean = false

    override fun onBackPressed() {
        closeWithAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_permission_set_dialog)
        LanguageUtil.applyLanguage(this)
        StatusBarUtil.setStatusBarMode(window, false)
        val title = intent.getStringExtra("key_title")
        if (title != null) {
            tvTitle.text = title
        }
        // Keep the scroll area at most half the screen height.
        viewScroll.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener stays attached and runs on every layout pass; for example, on a
                // 2000 px screen a 1300 px scroll area is clamped to 1000 px.
                if (viewScroll.height > DensityUtils.getScreenHeight() / 2) {
                    viewScroll.layoutParams.height = DensityUtils.getScreenHeight() / 2
                }
            }
        })
        tvSubtitle1.paint.isFakeBoldText = true
        tvSubtitle2.paint.isFakeBoldText = true
        // A section's subtitle is hidden when none of its rows is shown.
        var hasVisible = false
        // The first section holds the default dialer row and the accessibility row.
        if (!PermissionChecker.needsDefaultDialer(this)) {
            viewDefaultDialer.visibility = View.GONE
        } else {
            hasVisible = true
        }
        if (!PermissionChecker.needsAccessibility(this)) {
            viewFloat.visibility = View.GONE
        } else {
            hasVisible = true
        }
        if (!hasVisible) {
            tvSubtitle1.visibility = View.GONE
        }
        // The flag is reset so the second section (auto launch and notification listener) is
        // judged only on its own rows.
        hasVisible = false
        if (!PermissionChecker.needsAutoLaunch(this)) {
            viewAutoLaunch.visibility = View.GONE
        } else {
            hasVisible = true
        }
        if (!PermissionChecker.needsNotificationListener(this)) {
            viewNotify.visibility = View.GONE
        } else {
            hasVisible = true
        }
        if (!hasVisible) {
            tvSubtitle2.visibility = View.GONE
        }
        // Plays the entrance transition; closeWithAnimation later runs it back to the start.
        endCallMotion.transitionToEnd()
        Agent.getInstance().onEvent("A10000029")
        backgroundCount =
            ConfigMng.getInstance().getInt("key_to_background_count", 0)
    }

    override fun onPause() {
        super.onPause()
        // onClickGoto disables tv_goto just before the default-dialer request. Re-enabling it here
        // lets onActivityResult tell whether the activity was paused between the request and the
        // result.
        tv_goto.isEnabled = true
    }

    override fun onDestroy() {
        checkTimer?.cancel()
        checkTimer = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        refreshPermissionState()
        // viewAutoLaunch is disabled only when the auto-start settings are opened, so a disabled
        // row here means the user is coming back from them. The flag is cleared first so the
        // question is asked once per visit.
        if (!viewAutoLaunch.isEnabled) {
            viewAutoLaunch.isEnabled = true
            // The dialog cannot be cancelled, so the user must choose. Only the positive button
            // stores key_auto_launch_state and refreshes; the negative button has no listener.
            val dialog = DialogUtils.showDialogWithMessageRes(
                this,
                R.string.needset_txt_autorun3,
                R.string.common_btn_yesyes,
                R.string.common_btn_notyet,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    ConfigMng.getInstance()
                        .putBoolean("key_auto_launch_state", true)
                    ConfigMng.getInstance().commitChanges()
                    refreshPermissionState()
                },
                null
            )
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    private fun closeWithAnimation() {
        // The activity finishes once the exit transition has completed.
        endCallMotion.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {
                finish()
            }

            override fun onTransitionTrigger(
                p0: MotionLayout?,
                p1: Int,
                p2: Boolean,
                p3: Float
            ) {
            }

            override fun onTransitionChange(
                p0: MotionLayout?,
                p1: Int,
                p2: Int,
                p3: Float
            ) {
            }

            override fun onTransitionStarted(p0: MotionLayout?, p1: Int, p2: Int) {

            }
        })
        endCallMotion.transitionToStart()
    }

    /**
     * Called from onResume, both dialog paths, onActivityResult and the timers (through
     * View.post). Example: if only auto launch is still missing, three rows are ticked and the
     * activity stays open.
     */
    private fun refreshPermissionState() {
        val defaultDialerDone = !PermissionChecker.needsDefaultDialer(this)
        val floatDone = !PermissionChecker.needsAccessibility(this)
        val notifyDone = !PermissionChecker.needsNotificationListener(this)
        val autoLaunchDone = !PermissionChecker.needsAutoLaunch(this)
        viewDefaultDialer.setCheck(defaultDialerDone)
        viewFloat.setCheck(floatDone)
        viewAutoLaunch.setCheck(autoLaunchDone)

        viewNotify.setCheck(notifyDone)
        if (defaultDialerDone && floatDone && notifyDone && autoLaunchDone) {
            showToast(R.string.common_msg_openok)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // A cancelled result with no data while tv_goto is still disabled means onPause never
            // ran in between. That case is recorded as set, the prompt is marked as shown, and the
            // method returns early.
            if (resultCode != RESULT_OK && data == null) {
                if (!tv_goto.isEnabled) {
                    Logger.info("mode", Build.MODEL)
                    ConfigMng.getInstance()
                        .putBoolean(
                            "key_set_is_default_call",
                            true
                        )
                    ConfigMng.getInstance().commitChanges()
                    PhoneCallUtils.markDefaultDialerPromptShown()
                    refreshPermissionState()
                    return
                }
            }
            // Any other result counts only if the app really is the default dialer now; that path
            // logs the analytics event and stores the same flag.
            if (PhoneCallUtils.isDefaultDialer(this)) {
                FirebaseAnalyticsHelper.onEvent(
                    this,
                    "default_dial"
                )
                ConfigMng.getInstance()
                    .putBoolean(
                        "key_set_is_default_call",
                        true
                    )
                ConfigMng.getInstance().commitChanges()
                refreshPermissionState()
            }
        }
    }

    fun onClickClose(view: View) {
        closeWithAnimation()
    }

    fun onClickGoto(view: View) {
        // When opened with that title string, the first tap logs A30000026 and marks the view
        // selected. Every later tap, and every tap under another title, logs A10000039.
        if (getString(R.string.block_txt_kqzdlj).equals(
                intent.getStringExtra(
                    "key_title"
                )
            ) && !view.isSelected
        ) {
            Agent.getInstance().onEvent("A30000026")
            view.isSelected = true
        } else {
            Agent.getInstance().onEvent("A10000039")
        }
        // The order is fixed: dialer, accessibility, notification listener, auto launch. Each tap
        // handles only the first missing item, so repeated taps walk through them in turn.
        if (PermissionChecker.needsDefaultDialer(this)) {
            tv_goto.isEnabled = false
            PhoneCallUtils.requestDefaultDialer(this, requestCode)
        } else if (PermissionChecker.needsAccessibility(this)) {
            checkFloatPermission(view)
        } else if (PermissionChecker.needsNotificationListener(this)) {
            checkNotifyPermission(view)
        } else if (PermissionChecker.needsAutoLaunch(this)) {
            viewAutoLaunch.isEnabled = false
            PermissionHelper.getInstance().openAutoStartSettings(this)
        }
    }


    /**
     * Opens the float permission guide, then polls for accessibility every 500 ms starting at
     * once. Polling happens only on ROMs that are not restricted, or when FloatPermissionState is
     * 1. TimerTask.run runs on the timer thread, so the refresh is posted to the view's UI thread.
     */
    private fun checkFloatPermission(e: View) {
        FloatPermissionGuideActivity.startWithFlag(this, false)
        checkTimer?.cancel()
        if (!DeviceUtil.isRestrictedRom()
            || FloatPermissionState.getState(this) == 1
        ) {
            checkTimer = Timer()
            checkTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (AccessibilityUtils.isGranted(this@PermissionSetDialog)) {
                        Logger.debug("onCheckPermissionGetTimer")
                        checkTimer?.cancel()
                        e.post { refreshPermissionState() }
                        BundleUtils.backToApp(this@PermissionSetDialog)
                    }
                }
            }, 0, 500)
        }
    }

    /**
     * Mirrors checkFloatPermission, but opens the notification-listener guide and polls
     * NotificationHelper. It applies the same ROM and FloatPermissionState gate and shares the
     * same timer field.
     */
    private fun checkNotifyPermission(e: View) {
        NotificationManagerPermissionGuideActivity.start(this)
        checkTimer?.cancel()
        if (!DeviceUtil.isRestrictedRom()
            || FloatPermissionState.getState(this) == 1
        ) {
            checkTimer = Timer()
            checkTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (NotificationHelper.isNotificationListenerEnabled(this@PermissionSetDialog)) {
                        Logger.debug("onCheckPermissionGetTimer")
                        checkTimer?.cancel()
                        e.post { refreshPermissionState() }
                        BundleUtils.backToApp(this@PermissionSetDialog)
                    }
                }
            }, 0, 500)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, title: String) {
            // The title goes into key_title, which onCreate shows and onClickGoto compares. With a
            // null context the safe call starts nothing, and the entrance animation is applied
            // only when the caller is an Activity.
            val intent = Intent(context, PermissionSetDialog::class.java)
            intent.putExtra("key_title", title)
            context?.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.startup_main_anim, 0)
            }
        }
    }
}
