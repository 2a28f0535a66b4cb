/*
 * Shows a prompt after a call ends that asks whether to mark the number, and opens the marking
 * screen if the user agrees. start finishes any PhoneEndCallActivity, then launches this screen
 * with the number and call type as extras. onCreate reads those extras into number and fills in
 * the number, avatar colour and any known name. It then plays the MotionLayout transition to its
 * end state. Every way out (back, close, no, yes) plays that transition in reverse and finishes
 * only when it completes. onNewIntent reads a new number into the same screen and redraws it.
 */
package com.cylerix.dearcall.ui.caller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import app.tracking.agent.Agent
import com.cylerix.core.utils.DeviceIdUtil
import com.cylerix.core.utils.Logger
import app.ui.base.AppManager
import app.ui.base.BaseActivity
import app.call.ResourceIds
import app.call.handler.CallView
import app.call.presenter.CallInfoPresenter
import app.call.incoming.PhoneCallManager
import app.telephony.AvatarColorCache
import app.telephony.PhoneCallUtils
import app.permission.AccessibilityUtils
import app.ui.statusbar.StatusBarUtil
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.AvatarView
import com.cylerix.core.agent.InteractLaunchEvent
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.dearcall.ui.caller.service.PhoneCallService
import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.Contact

/**
 * 通话结束后，标记引导页
 *
 */
class PhoneEndCallMarkGuideActivity : BaseActivity<CallView>(), CallView.CallViewCallback {

    companion object {

        private const val KEY_BUNDLE_GUIDE_NUMBER = "key_guide_number"
        private const val KEY_CALL_TYPE = "key_guide_call_typ"

        /**
         * Any PhoneEndCallActivity is finished first, so only one end-of-call screen stays open.
         * FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a non-Activity Context,
         * such as a service.
         */
        @JvmStatic
        fun start(activity: Context, number: String, callType: PhoneCallService.CallType) {
            AppManager.getInstance().finishActivityByClass(PhoneEndCallActivity::class.java)
            val intent = Intent(activity, PhoneEndCallMarkGuideActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_BUNDLE_GUIDE_NUMBER, number)
            intent.putExtra(KEY_CALL_TYPE, callType)
            activity.startActivity(intent)
        }
    }

    /**
     * Set only by readIntent. onCreate and onNewIntent call it before refreshDisplay, and
     * closeWithAnimation also reads this value.
     */
    private lateinit var number: String

    /**
     * The listener must be installed before transitionToStart. Its onTransitionCompleted calls
     * finish(), so the activity closes only after the reverse animation has played.
     */
    private fun closeWithAnimation() {
        findViewById<MotionLayout>(ResourceIds.endCallMotion).setTransitionListener(
            object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {
                }

                override fun onTransitionChange(layout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
                }

                override fun onTransitionTrigger(layout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
                }

                override fun onTransitionCompleted(layout: MotionLayout?, currentId: Int) {
                    finish()
                }

            }
        )
        findViewById<MotionLayout>(ResourceIds.endCallMotion).transitionToStart()
        // Runs as soon as the reverse animation starts, not after it completes, so it runs on
        // every close path.
        presenter.showPhoneLabel(number, 1)
    }

    /**
     * An asynchronous name lookup may arrive after refreshDisplay. A non-empty name replaces the
     * formatted number in the same TextView; a null info or empty name keeps the number.
     */
    override fun onNameLoaded(info: CallNameInfo?) {
        if (info != null && !TextUtils.isEmpty(info.getName())) {
            findViewById<TextView>(ResourceIds.tvNumber).text = info.getName()
        }
    }

    override fun onCallerLoaded(caller: Caller?, contact: Contact?, callLogInfo: CallLogInfo?, callNameInfo: CallNameInfo?) {
    }

    /**
     * Draws in three steps, each of which may overwrite the last. First the formatted number, then
     * an avatar with no image that shows only the colour cached for this number. Last, if
     * getCallNameInfo returns a non-empty name, that name replaces the number text.
     */
    private fun refreshDisplay() {
        val formatNumber = PhoneCallManager.formatNumber(this, number)
        findViewById<TextView>(ResourceIds.tvNumber).text = formatNumber

        // 默认头像
        val numberColor = AvatarColorCache.getInstance().getNumberColor(this, number)
        findViewById<AvatarView>(R.id.ivAvatar).setAvatar(this, null, null, numberColor)

        // start always puts a CallType here, so the cast expects the extra to be present.
        val callType = intent.getSerializableExtra(KEY_CALL_TYPE) as PhoneCallService.CallType
        presenter.getCallNameInfo(number, callType)?.let {
            if (!TextUtils.isEmpty(it.getName())) {
                findViewById<TextView>(ResourceIds.tvNumber).text = it.getName()
            }
        }
    }

    private fun readIntent(intent: Intent?) {
        if (intent != null) {
            number = intent.getStringExtra(KEY_BUNDLE_GUIDE_NUMBER)
        }
    }

    /**
     * Passing 0, 0 turns off the window transition, so the MotionLayout animation is the only
     * visible exit effect.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Back does not finish at once; it goes through the same animated close as the buttons.
     */
    override fun onBackPressed() {
        closeWithAnimation()
    }

    fun onClickClose(view: View) {
        Agent.getInstance().onEvent("A80000009")
        closeWithAnimation()
    }

    fun onClickNo(view: View) {
        Agent.getInstance().onEvent("A40000035")
        Agent.getInstance().onEvent("A80000009")
        closeWithAnimation()
    }

    /**
     * The close animation starts first. This activity finishes only when that animation completes,
     * while PhoneMarkActivity is launched right away with this number and a fixed title string.
     */
    fun onClickYes(view: View) {
        closeWithAnimation()
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000034")
        val string = getString(com.cylerix.core.R.string.tag_txt_ssrdhm)
        PhoneMarkActivity.launchIfNumberPresent(this, number, string)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_end_call_mark_guide)
        Agent.getInstance().onEvent("A40000033")
        LanguageUtil.applyLanguage(this)
        StatusBarUtil.setStatusBarMode(window, false)

        // The number must be read before refreshDisplay, which formats it and looks it up.
        intent?.let { readIntent(it) }
        if (!PhoneCallUtils.isDefaultDialer(this) && !AccessibilityUtils.isAccessibilityEnabled(this)) {
            InteractLaunchEvent.onEvent("auto")
        }
        // The stored device id defaults to the current one, so if nothing is stored the two match
        // and no refresh happens. The presenter is refreshed only when a stored id differs from
        // the current one.
        val devId = DeviceIdUtil.getDeviceId(this)
        val oldDevId = ConfigMng.getInstance()
            .getString("key_device_id", devId)
        if (devId != oldDevId) {
            Logger.d("DeviceId not same :$oldDevId -> $devId")
            presenter.refresh()
        }
        refreshDisplay()

        // Plays the enter animation. The close paths later reverse it with transitionToStart.
        findViewById<MotionLayout>(ResourceIds.endCallMotion).transitionToEnd()
        Agent.getInstance().onEvent("A80000008")
    }

    /**
     * Called when start reaches an existing instance. A non-null intent replaces number and
     * redraws the screen without replaying the enter animation.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            readIntent(intent)
            refreshDisplay()
        }
    }

    override fun createPresenter(): CallView {
        return CallInfoPresenter(this)
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }
}
