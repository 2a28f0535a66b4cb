/*
 * Guides the user through becoming the default dialer and granting call-log, contacts and phone
 * permissions, then hands off to the floating-window step or the main screen. runPermissionChain
 * walks the ensure steps in order and stops at the first one that has to ask. Each grant callback
 * resumes at the next step, and the system dialer prompt resumes through onActivityResult. The
 * enabled state of tvRefuseDesc and tvRefuseSet doubles as shared flags: lifecycle callbacks set
 * them back to true, while a pending dialer prompt or the float-permission step sets them false.
 * Choices that must persist are kept as ConfigMng booleans so prompts are not repeated.
 */
package com.cylerix.dearcall.ui.loading.guide

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.core.R
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService
import com.cylerix.dearcall.ui.loading.LoadingActivity
import com.cylerix.dearcall.ui.main.MainActivity
import app.ui.base.AppManager
import app.ui.base.BaseActivity
import app.ui.mvp.BasePresenter
import app.permission2.PermissionCallback
import app.permission2.PermissionManager
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import app.util.BundleUtils
import app.permission.AccessibilityUtils
import app.permission.rom.DeviceUtil
import app.permission.rom.FloatPermissionState
import com.cylerix.core.utils.Logger
import kotlinx.android.synthetic.main.activity_permission_guide.*
import java.util.Timer
import java.util.TimerTask

/**
 * 完成权限设置
 */
class PermissionGuideActivity : BaseActivity<BasePresenter>() {

    /**
     * Ties the default-dialer prompt launched in ensureDefaultDialer to its result in
     * onActivityResult.
     */
    private val requestCode = 100
    /**
     * Created in onCreate and cancelled in onDestroy; proceedToNext schedules the accessibility
     * poll on it.
     */
    private var timer: Timer? = null
    private val firstCheck = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_permission_guide)
        supportActionBar!!.hide()
        // On this one device model the description is anchored below the title instead of at the
        // bottom of the parent.
        if ("KNT-AL20" == Build.MODEL) {
            adjustDescLayout()
        }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tp = tvTitle.paint
        // Fake bold thickens the title glyphs through its paint without switching to a bold
        // typeface.
        tp.isFakeBoldText = true
        timer = Timer()
        runPermissionChain()
        Agent.getInstance().onEvent("A00000017")
    }


    override fun onPause() {
        super.onPause()
        // Pausing re-enables tvRefuseDesc, which ensureDefaultDialer disabled; onActivityResult
        // reads it to tell whether the dialer prompt actually came to the front.
        tvRefuseDesc.isEnabled = true
    }

    override fun onStop() {
        super.onStop()
        // Re-enables tvRefuseSet after proceedToNext disabled it while the float-permission screen
        // covers this one, so later checks may proceed again.
        tvRefuseSet.isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling task so it does not keep running after the activity is gone.
        timer?.cancel()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-entering with a new intent restarts the chain from the first step.
        runPermissionChain()
    }

    /**
     * Each ensure step returns true when its requirement is already met and false once it has
     * launched a prompt, so the chain halts at the first gap and that prompt's callback carries
     * on. Requests pending in PermissionManager are cleared first.
     */
    private fun runPermissionChain() {
        PermissionManager.getInstance().clearRequests()
        if (!ensureDefaultDialer()) {
            return
        }
        if (!ensureCallLogPermission()) {
            return
        }
        if (!ensureContactsPermission()) {
            return
        }
        if (!ensureCallIdPermission()) {
            return
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // A disabled tvRefuseSet means the float-permission step is underway; seeing accessibility
        // on at that point is logged as granted.
        if (!tvRefuseSet.isEnabled) {
            if (AccessibilityUtils.isAccessibilityEnabled(this)) {
                Agent.getInstance().onEvent("A00000011")
            }
        }
        // With every permission held, a visibility change moves on unless the dialer step is still
        // pending or the float step is running.
        if (PermissionHelper.getInstance().hasPermissions(this)) {
            // 需要设置默认拨号器
            if (needsDefaultDialerSetting()) {
                return
            }
            if (tvRefuseSet.isEnabled) {
                proceedToNext()
            }
        }
    }

    /**
     * Shows the dialer text and opens the system prompt; disabling tvRefuseDesc marks that the
     * prompt was requested, so onActivityResult can see whether onPause happened meanwhile.
     */
    private fun ensureDefaultDialer(): Boolean {
        if (!needsDefaultDialerSetting()) {
            return true
        }
        tvPermissionDesc.text = getString(R.string.callalog_txt_setdefault)
        PhoneCallUtils.requestDefaultDialer(this, requestCode)
        tvRefuseDesc.isEnabled = false
        return false
    }

    private fun ensureCallLogPermission(): Boolean {
        if (DeviceUtil.isSpecialDevice() || "KNT-AL20" == Build.MODEL) {
            // 调整布局,紧跟标题
            adjustDescLayout()
        }
        // Requests the call-log group; on grant the callback jumps straight to the contacts step,
        // and on denial the refuse view appears without a skip button.
        if (!PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.callLogPermissions)) {
            tvPermissionDesc.text = getString(R.string.new_txt_page31calllog)
            PermissionManager.getInstance().requestPermissions(this, PermissionHelper.callLogPermissions, object : PermissionCallback() {

                override fun onPermissionsGranted() {
                    Agent.getInstance().onEvent("A00000006")
                    ensureContactsPermission()
                }

                override fun onPermissionDenied(permission: String?) {
                    showRefuseState(false)
                }
            })
            return false
        }
        return true
    }

    private fun ensureContactsPermission(): Boolean {
        if (!PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.contactsPermissions)) {
            tvPermissionDesc.text = getString(R.string.new_txt_page31contact)
            PermissionManager.getInstance().requestPermissions(this, PermissionHelper.contactsPermissions, object : PermissionCallback() {

                override fun onPermissionsGranted() {
                    // Continues with the phone step before logging the contacts grant event.
                    ensureCallIdPermission()
                    Agent.getInstance().onEvent("A00000007")
                }

                override fun onPermissionDenied(permission: String?) {
                    showRefuseState(false)
                }
            })
            return false
        }
        return true
    }

    private fun ensureCallIdPermission(): Boolean {
        if (!PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.phonePermissions)) {
            tvPermissionDesc.text = getString(R.string.new_txt_page31callid)
            PermissionManager.getInstance().requestPermissions(this, PermissionHelper.phonePermissions, object : PermissionCallback() {

                override fun onPermissionsGranted() {
                    Agent.getInstance().onEvent("A00000008")
                    // Granting the phone group finishes the guide only if PermissionHelper reports
                    // all permissions present and the float step is not running.
                    if (PermissionHelper.getInstance().hasPermissions(this@PermissionGuideActivity)) {
                        if (tvRefuseSet.isEnabled) {
                            proceedToNext()
                        }
                    }
                }

                override fun onPermissionDenied(permission: String?) {
                    showRefuseState(false)
                }
            })
            return false
        } else {
            // Everything already granted: the same check as the callback, so reruns from
            // onClickSet or onNewIntent can move on.
            if (PermissionHelper.getInstance().hasPermissions(this)) {
                if (tvRefuseSet.isEnabled) {
                    proceedToNext()
                }
            }
            return true
        }
    }

    /**
     * True only while this app can request the dialer role, does not hold it, and no earlier
     * success, skip or missing prompt was recorded under key_set_is_default_call.
     */
    private fun needsDefaultDialerSetting(): Boolean {
        return firstCheck &&
                PhoneCallUtils.canRequestDefaultDialer(this) &&
                !PhoneCallUtils.isDefaultDialer(this) &&
                !ConfigMng.getInstance().getBoolean("key_set_is_default_call", false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // Any of three signs counts as the prompt having appeared: RESULT_OK, returned data,
            // or tvRefuseDesc re-enabled by onPause while the prompt covered the activity.
            if (resultCode == Activity.RESULT_OK || data != null || tvRefuseDesc.isEnabled) {
                if (PhoneCallUtils.isDefaultDialer(this)) {
                    FirebaseAnalyticsHelper.onEvent(this, "default_dial")
                    Agent.getInstance().onEvent("A00000003")
                    ConfigMng.getInstance().putBoolean("key_set_is_default_call", true)
                    ConfigMng.getInstance().applyChanges()
                    // Dialer role granted: recording it makes needsDefaultDialerSetting false, so
                    // the rerun chain starts at the call-log step.
                    runPermissionChain()
                } else {
                    // Still not the dialer after the prompt: show the refuse view with a skip
                    // button.
                    showRefuseState(true)
                }

            } else {
                // RESULT_CANCELED with null data and no pause means the prompt never showed: log
                // the model, store the step as done so it is not asked again, and move straight
                // on.
                Logger.logKeyValue("mode", Build.MODEL)
                ConfigMng.getInstance().putBoolean("key_set_is_default_call", true)
                ConfigMng.getInstance().applyChanges()
                PhoneCallUtils.markDefaultDialerPromptShown()
                proceedToNext()
            }
        }
    }

    /**
     * Skipping stores the same flag as success, so the rerun chain passes ensureDefaultDialer and
     * asks for call log next.
     */
    fun onClickSkip(view: View) {
        animateToSetView()
        Agent.getInstance().onEvent("A00000004")
        ConfigMng.getInstance().putBoolean("key_set_is_default_call", true)
        ConfigMng.getInstance().commitChanges()
        runPermissionChain()
    }

    fun onClickSet(view: View) {
        animateToSetView()
        // Logs one event when only runtime permissions remain and another when the dialer role is
        // still wanted.
        if (!needsDefaultDialerSetting()) {
            Agent.getInstance().onEvent("A00000018")
        } else {
            Agent.getInstance().onEvent("A00000025")
        }
        runPermissionChain()
    }

    private fun adjustDescLayout() {
        val params = tvPermissionDesc.layoutParams as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.BELOW, R.id.tv_title)
    }

    /**
     * true is the dialer-refusal case, which offers a skip button; false is a runtime-permission
     * denial, where the only way on is to allow.
     */
    private fun showRefuseState(refuseToSetDefaultApp: Boolean) {
        if (refuseToSetDefaultApp) {
            Agent.getInstance().onEvent("A00000024")
            tvRefuseDesc.text = getString(R.string.new_txt_page3detail)
            tvRefuseSet.text = getString(R.string.new_btn_page3set)
            tvSkip.visibility = View.VISIBLE
        } else {
            Agent.getInstance().onEvent("A00000017")
            tvRefuseDesc.text = getString(R.string.new_txt_qztxsq)
            tvRefuseSet.text = getString(R.string.needset_btn_allow)
            tvSkip.visibility = View.GONE
        }
        // 隐藏权限说明,显示拒绝提示
        val topViewAnimator = AnimatorInflater.loadAnimator(this, com.cylerix.android.dearcall.R.animator.alpha_hide) as AnimatorSet
        topViewAnimator.setTarget(tvPermissionDesc)
        topViewAnimator.start()
        val bottomViewAnimator = AnimatorInflater.loadAnimator(this, com.cylerix.android.dearcall.R.animator.alpha_show) as AnimatorSet
        bottomViewAnimator.setTarget(viewRefuse)
        bottomViewAnimator.startDelay = 200
        bottomViewAnimator.start()
    }

    private fun animateToSetView() {
        // Reverse of showRefuseState: the refuse view fades out and the description fades back in
        // 200 ms later.
        val topViewAnimator = AnimatorInflater.loadAnimator(this, com.cylerix.android.dearcall.R.animator.alpha_hide) as AnimatorSet
        topViewAnimator.setTarget(viewRefuse)
        topViewAnimator.start()
        val bottomViewAnimator = AnimatorInflater.loadAnimator(this, com.cylerix.android.dearcall.R.animator.alpha_show) as AnimatorSet
        bottomViewAnimator.setTarget(tvPermissionDesc)
        bottomViewAnimator.startDelay = 200
        bottomViewAnimator.start()
    }

    private fun needsFloatPermission(): Boolean {
        // The float step is needed only when accessibility is off and the step was never offered
        // before.
        return !AccessibilityUtils.isAccessibilityEnabled(this) && !ConfigMng.getInstance().getBoolean("key_set_float_permission", false)
    }

    private fun proceedToNext() {
        Logger.log("FloatPermissionGuideActivity===next")
        val request = needsFloatPermission()
        // Nothing left to ask: record the guide as shown, open the main screen, restarting it if
        // no MainActivity instance exists, and close this guide.
        if (!request) {
            markGuideShown()
            if (!AppManager.getInstance().hasActivityOfClass(MainActivity::class.java)) {
                MainActivity.restartMainActivity(this)
            } else {
                MainActivity.startMainActivity(this)
            }
            finish()
        } else {
            // Stored before launching so the float step is offered once; disabling tvRefuseSet
            // blocks the proceed paths until onStop re-enables it.
            ConfigMng.getInstance().putBoolean("key_set_float_permission", true)
            ConfigMng.getInstance().commitChanges()
            tvRefuseSet.isEnabled = false
            FloatPermissionGuideActivity.start(this)
            // 轮询直到悬浮窗权限开启
            if (!DeviceUtil.isSpecialDevice() || FloatPermissionState.getState(this) == 1) {
                // Runs every 500 ms from time 0 on the Timer's own thread, not the main thread.
                // The first check that finds accessibility on cancels the timer, starts the
                // permanent service, records the guide and opens LoadingActivity if the app is not
                // ready.
                timer?.schedule(object : TimerTask() {

                    override fun run() {
                        if (AccessibilityUtils.isAccessibilityEnabled(this@PermissionGuideActivity)) {
                            Logger.log("onCheckPermissionGetTimer")
                            timer?.cancel()
                            PermanentService.startIfEnabled(this@PermissionGuideActivity)
                            markGuideShown()
                            Agent.getInstance().onEvent("A00000011")
                            FirebaseAnalyticsHelper.onEvent(this@PermissionGuideActivity, "allow_window")
                            if (!BundleUtils.isAppReady(this@PermissionGuideActivity)) {
                                LoadingActivity.start(this@PermissionGuideActivity)
                            }
                        }
                    }
                }, 0L, 500L)
            }
        }
    }

    private fun markGuideShown() {
        // The same string is both the config key and the event name, so the event is sent only
        // while the stored flag is false.
        if (!ConfigMng.getInstance().getBoolean("A00000019", false)) {
            Agent.getInstance().onEvent("A00000019")
            ConfigMng.getInstance().putBoolean("A00000019", true)
            ConfigMng.getInstance().applyChanges()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes every other activity and exits the app; if exiting throws, the task is sent
        // to the background instead. Returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            AppManager.getInstance().finishOtherActivities(PermissionGuideActivity::class.java, this)
            try {
                AppManager.exit(this)
            } catch (e: Exception) {
                e.printStackTrace()
                moveTaskToBack(true)
            }

            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            // The enter animation is applied only when the caller is an Activity, since
            // overridePendingTransition belongs to Activity.
            val activity = Intent(context, PermissionGuideActivity::class.java)
            context.startActivity(activity)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.startup_main_anim, 0)
            }
        }
    }
}
