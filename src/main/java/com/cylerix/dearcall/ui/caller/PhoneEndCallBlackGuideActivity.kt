/*
 * Shows a post-call prompt that offers to add the number through InterceptAddNumberActivity.
 * start() finishes any PhoneEndCallActivity and launches this screen with the number and a
 * serializable CallType. onCreate reads the number, fills the number, avatar and name through
 * refreshView, and then plays the MotionLayout to its end state. The name can come from
 * presenter.getCallNameInfo during refreshView and can later be replaced by onNameLoaded, while
 * onCallerLoaded does nothing here. Each dismissal goes through closeWithTransition, which also
 * calls presenter.showPhoneLabel before the animation finishes the activity.
 */
package com.cylerix.dearcall.ui.caller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.AvatarView
import com.cylerix.core.agent.InteractLaunchEvent
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.dearcall.ui.caller.service.PhoneCallService
import com.cylerix.dearcall.ui.main.intercept.style.InterceptAddNumberActivity
import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.Contact
import app.ui.base.BaseActivity
import app.ui.base.AppManager
import app.call.ResourceIds
import app.call.handler.CallView
import app.call.handler.CallView.CallViewCallback
import app.call.incoming.PhoneCallManager
import app.call.presenter.CallInfoPresenter
import app.telephony.AvatarColorCache
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import app.ui.statusbar.StatusBarUtil
import app.permission.AccessibilityUtils
import com.cylerix.core.utils.DeviceIdUtil
import com.cylerix.core.utils.Logger

class PhoneEndCallBlackGuideActivity : BaseActivity<CallView>(), CallViewCallback {

    companion object {
        private const val KEY_NUMBER = "key_guide_number"
        private const val KEY_TYPE = "key_guide_call_typ"

        @JvmStatic
        fun start(activity: Context, number: String, callType: PhoneCallService.CallType) {
            AppManager.getInstance().finishActivityByClass(PhoneEndCallActivity::class.java)
            val intent = Intent(activity, PhoneEndCallBlackGuideActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_NUMBER, number)
            intent.putExtra(KEY_TYPE, callType)
            activity.startActivity(intent)
        }
    }

    private lateinit var number: String

    override fun onBackPressed() {
        closeWithTransition()
    }

    /**
     * The listener is attached before transitionToStart(), so the completion reaches finish().
     * presenter.showPhoneLabel(number, 2) runs on every close, from Yes, No, Close and back alike.
     */
    fun closeWithTransition() {
        val transitionListener = object : MotionLayout.TransitionListener {
            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                finish()
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            }

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
            }
        }
        findViewById<MotionLayout>(ResourceIds.endCallMotion)
            .setTransitionListener(transitionListener)
        findViewById<MotionLayout>(ResourceIds.endCallMotion).transitionToStart()
        presenter.showPhoneLabel(number, 2)
    }

    fun onClickClose(view: View) {
        Agent.getInstance().onEvent("A80000009")
        closeWithTransition()
    }

    fun onClickNo(view: View) {
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000039")
        closeWithTransition()
    }

    /**
     * Closing starts before the add-number screen is launched. Because finish() waits for the
     * transition, this activity is still alive while the launch happens.
     */
    fun onClickYes(view: View) {
        closeWithTransition()
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000038")
        InterceptAddNumberActivity.startWithNumber(this, number)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_end_call_black_guide)
        Agent.getInstance().onEvent("A40000037")
        LanguageUtil.applyLanguage(this)
        StatusBarUtil.setStatusBar(window, false)
        intent?.let {
            readIntentExtras(it)
        }
        if (!PhoneCallUtils.isDefaultDialer(this) && !AccessibilityUtils.isServiceEnabled(this)) {
            InteractLaunchEvent.onEvent("auto")
        }
        // Same device-id check as the summary card: a missing stored id counts as a match, and
        // only a different one calls presenter.refresh().
        val currentId = DeviceIdUtil.getDeviceId(this)
        val deviceId = ConfigMng.getInstance().getString("key_device_id", currentId)
        if (currentId != deviceId) {
            Logger.debug("DeviceId not same :$currentId -> $deviceId")
            presenter.refresh()
        }
        // The views are filled before transitionToEnd() is called.
        refreshView()
        findViewById<MotionLayout>(ResourceIds.endCallMotion).transitionToEnd()
        Agent.getInstance().onEvent("A80000008")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            readIntentExtras(it)
            refreshView()
        }
    }

    /**
     * The formatted number is shown first and is replaced by the name only when getCallNameInfo
     * returns a non-empty one. The avatar color here is keyed by the unformatted number. KEY_TYPE
     * is read from the activity's own intent.
     */
    fun refreshView() {
        val formattedNumber = PhoneCallManager.formatNumber(this, number)
        findViewById<TextView>(ResourceIds.tvNumber).text = formattedNumber
        findViewById<AvatarView>(R.id.ivAvatar).setAvatar(
            this,
            null, null,
            AvatarColorCache.getInstance().getNumberColor(this, number)
        )
        val callType =
            intent.getSerializableExtra(KEY_TYPE) as PhoneCallService.CallType
        val nameInfo = presenter.getCallNameInfo(number, callType)
        if (nameInfo != null && !TextUtils.isEmpty(nameInfo.getName())) {
            findViewById<TextView>(ResourceIds.tvNumber).text = nameInfo.getName()
        }
    }

    fun readIntentExtras(intent: Intent?) {
        intent?.run {
            // number is lateinit, so refreshView and closeWithTransition rely on this having run
            // first.
            number = getStringExtra(KEY_NUMBER)
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 turns off the system exit animation after the MotionLayout has already
        // played out.
        overridePendingTransition(0, 0)
    }

    override fun createPresenter(): CallView {
        return CallInfoPresenter(this)
    }

    /**
     * This screen uses no caller, contact or call-log details.
     */
    override fun onCallerLoaded(caller: Caller?, contact: Contact?, info: CallLogInfo?, nameInfo: CallNameInfo?) {
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * A null result or an empty name leaves the current text unchanged.
     */
    override fun onNameLoaded(nameInfo: CallNameInfo?) {
        nameInfo?.let {
            if (!TextUtils.isEmpty(it.getName())) {
                findViewById<TextView>(ResourceIds.tvNumber).text = it.getName()
            }
        }
    }
}
