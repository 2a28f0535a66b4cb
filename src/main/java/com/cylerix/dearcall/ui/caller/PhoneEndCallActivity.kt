/*
 * Shows a summary card for one phone number after a call ends, with a MotionLayout animation in
 * and out. start() puts the number and the ring and call durations into extras. onCreate and
 * onNewIntent read them through readIntentExtras, pick incoming or outgoing from ringTime, and ask
 * CallInfoPresenter to load that number's calls. The presenter answers through onCallerLoaded,
 * which fills the name, avatar and time views and then plays the transition to its end state. The
 * dismiss actions go through closeWithTransition, which plays the transition back and finishes
 * when it completes, so number must be read from the intent before any handler uses it.
 */
package com.cylerix.dearcall.ui.caller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.AvatarView
import com.cylerix.core.agent.InteractLaunchEvent
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.core.utils.MLogHelper
import com.cylerix.dearcall.ui.caller.service.PhoneCallService
import com.cylerix.dearcall.ui.contact.ContactDetailActivity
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
import app.util.TextViewUtil
import app.ui.statusbar.StatusBarUtil
import app.permission.AccessibilityUtils
import app.util2.DateUtil
import com.cylerix.core.utils.DeviceIdUtil
import com.cylerix.core.utils.Logger

class PhoneEndCallActivity : BaseActivity<CallView>(), CallViewCallback {

    companion object {
        private const val KEY_NUMBER = "key_number"
        private const val KEY_CALL_TIME = "key_call_time"
        private const val KEY_RING_TIME = "key_ring_time"

        @JvmStatic
        fun start(activity: Context, number: String?, ringDuration: Long?, callDuration: Long?) {
            AppManager.getInstance().finishActivityByClass(PhoneEndCallMissedActivity::class.java)
            Logger.log("PhoneEndCallActivity", "ringDuration :$ringDuration callDuration :$callDuration")
            try {
                if (number != null) {
                    val intent = Intent(activity, PhoneEndCallActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(KEY_NUMBER, number)
                    intent.putExtra(KEY_RING_TIME, ringDuration ?: 0L)
                    intent.putExtra(KEY_CALL_TIME, callDuration ?: 0L)
                    activity.startActivity(intent)
                }
            } catch (e: Exception) {
                Logger.log("PhoneEndCallActivity", MLogHelper.getStackTraceString(e))
            }
        }
    }

    /**
     * Set only by readIntentExtras, as an empty string when the extra is missing. It is lateinit,
     * so a read before onCreate has handled the intent throws.
     */
    lateinit var number: String
        private set

    /**
     * Chooses the call branch: any value above 0 means CALL_IN and the incoming drawable, and 0
     * means the outgoing branch.
     */
    var ringTime: Long = 0L
        private set

    /**
     * onCallerLoaded treats this as milliseconds and divides it by 1000 before formatting.
     */
    var callTime: Long = 0L
        private set

    override fun onBackPressed() {
        closeWithTransition()
    }

    /**
     * finish() runs only from onTransitionCompleted, so the activity stays open until the reverse
     * animation ends. Each call replaces the listener that was set before.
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
        // The listener is attached before transitionToStart() is called, so a completion reported
        // afterwards reaches finish().
        findViewById<MotionLayout>(ResourceIds.endCallMotion)
            .setTransitionListener(transitionListener)
        findViewById<MotionLayout>(ResourceIds.endCallMotion).transitionToStart()
    }

    fun onClickBg(view: View) {
        closeWithTransition()
    }

    /**
     * The dialer is started before the card begins to close.
     */
    fun onClickCall(view: View) {
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000013")
        PhoneCallUtils.dialNumber(this, number)
        closeWithTransition()
    }

    fun onClickClose(view: View) {
        Agent.getInstance().onEvent("A80000009")
        closeWithTransition()
    }

    fun onClickContact(view: View) {
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000012")
        ContactDetailActivity.launch(this, 0L, number)
        closeWithTransition()
    }

    fun onClickCreateContact(view: View) {
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000015")
        PhoneCallUtils.addContact(this, number)
        closeWithTransition()
    }

    /**
     * Unlike the other actions, this one and onClickMark leave the card open, so it is still shown
     * after the launched screen returns.
     */
    fun onClickDetails(view: View) {
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000036")
        ContactDetailActivity.launch(this, 0L, number)
    }

    fun onClickMark(view: View) {
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000017")
        PhoneMarkActivity.launchIfNumberPresent(this, number)
    }

    fun onClickSms(view: View) {
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000014")
        PhoneCallUtils.sendSms(this, number)
        closeWithTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_end_call)
        LanguageUtil.applyLanguage(this)
        StatusBarUtil.setStatusBar(window, false)
        // The type is derived from ringTime. For example, ringTime 3000 gives CALL_IN and ringTime
        // 0 gives CALL_OUT, and the presenter then loads that number's calls of that type.
        intent?.let {
            readIntentExtras(it)
            val type =
                if (ringTime > 0) PhoneCallService.CallType.CALL_IN else PhoneCallService.CallType.CALL_OUT
            presenter.showCallsOfType(number, type)
        }
        // The "auto" launch event is reported only when the app is neither the default dialer nor
        // has its accessibility service enabled.
        if (!PhoneCallUtils.isDefaultDialer(this) && !AccessibilityUtils.isServiceEnabled(this)) {
            InteractLaunchEvent.onEvent("auto")
        }
        // The stored key_device_id falls back to the current id, so a missing stored value counts
        // as a match. Only a different stored id triggers presenter.refresh().
        val currentId = DeviceIdUtil.getDeviceId(this)
        val deviceId = ConfigMng.getInstance().getString("key_device_id", currentId)
        if (currentId != deviceId) {
            Logger.debug("DeviceId not same :$currentId -> $deviceId")
            presenter.refresh()
        }
        Agent.getInstance().onEvent("A40000011")
        Agent.getInstance().onEvent("A80000008")
    }

    /**
     * A reused instance overwrites number and both durations and reloads the calls. onCallerLoaded
     * then fills the views again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            readIntentExtras(it)
            val type =
                if (ringTime > 0) PhoneCallService.CallType.CALL_IN else PhoneCallService.CallType.CALL_OUT
            presenter.showCallsOfType(number, type)
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 turns off the system exit animation, because the MotionLayout has already
        // animated the card out.
        overridePendingTransition(0, 0)
    }

    override fun createPresenter(): CallView {
        return CallInfoPresenter(this)
    }

    override fun onCallerLoaded(
        caller: Caller?,
        contact: Contact?,
        info: CallLogInfo?,
        nameInfo: CallNameInfo?
    ) {
        // The whole update runs inside runOnUiThread, so the views are changed on the main thread
        // whichever thread the presenter calls from.
        runOnUiThread {
            val ntm = PhoneCallManager.formatNumber(this, number)
            // For a saved contact, the save and mark rows are hidden. The avatar uses the first
            // character of displayName, or an empty string when the name is null or empty, and a
            // color keyed by the contact id.
            contact?.apply {
                findViewById<TextView>(ResourceIds.tvName).text = displayName
                findViewById<LinearLayout>(ResourceIds.viewSave).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.viewMark).visibility = View.GONE
                val firstLetter = (displayName?.firstOrNull() ?: "").toString()
                findViewById<AvatarView>(ResourceIds.ivAvatar)
                    .setAvatar(
                        this@PhoneEndCallActivity,
                        photoUri,
                        firstLetter,
                        AvatarColorCache.getInstance().getIdColor(id)
                    )
            }
            // When there is no contact, the call and SMS rows are hidden and the avatar color is
            // keyed by the formatted number. The name comes from nameInfo if it is non-empty, and
            // otherwise the formatted number is shown.
            contact ?: run {
                findViewById<LinearLayout>(ResourceIds.viewCall).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.viewSms).visibility = View.GONE
                val avatarColor =
                    AvatarColorCache.getInstance().getNumberColor(this, ntm)
                findViewById<AvatarView>(ResourceIds.ivAvatar)
                    .setAvatar(this@PhoneEndCallActivity, null, null, avatarColor)
                if (nameInfo != null && !TextUtils.isEmpty(nameInfo.getName())) {
                    findViewById<TextView>(ResourceIds.tvName).text = nameInfo.getName()
                } else {
                    findViewById<TextView>(ResourceIds.tvName).text = ntm
                }
            }
            Logger.info("onShowView ${caller?.geo}")
            // With ringTime 0, the time comes from the call log entry. A missing entry, a zero
            // duration or a MISSED type all show call_txt_wjtdh, and otherwise its duration is
            // passed to formatDuration unchanged.
            if (ringTime == 0L) {
                TextViewUtil.setDrawables(
                    findViewById(ResourceIds.tvTime),
                    com.cylerix.core.R.drawable.ic_record_out, 0, 0, 0
                )
                info?.let {
                    if (it.duration == 0L || it.type == CallLogInfo.Type.MISSED) {
                        findViewById<TextView>(ResourceIds.tvTime).text =
                            getString(com.cylerix.core.R.string.call_txt_wjtdh)
                    } else {
                        findViewById<TextView>(ResourceIds.tvTime).text = String.format(
                            "%s %s",
                            getString(com.cylerix.core.R.string.call_txt_calltime),
                            DateUtil.formatDuration(it.duration)
                        )
                    }
                } ?: kotlin.run {
                    findViewById<TextView>(ResourceIds.tvTime).text =
                        getString(com.cylerix.core.R.string.call_txt_wjtdh)
                }
            } else {
                // On the incoming branch, the extra's callTime is used instead. For example,
                // 125000 becomes 125 before formatDuration, and 0 shows call_txt_wjtdh.
                if (callTime > 0) {
                    findViewById<TextView>(ResourceIds.tvTime).text =
                        String.format(
                            "%s %s",
                            getString(com.cylerix.core.R.string.call_txt_calltime),
                            DateUtil.formatDuration(callTime.toInt() / 1000)
                        )
                } else {
                    findViewById<TextView>(ResourceIds.tvTime).text =
                        getString(com.cylerix.core.R.string.call_txt_wjtdh)
                }
                TextViewUtil.setDrawables(
                    findViewById(ResourceIds.tvTime),
                    com.cylerix.core.R.drawable.ic_record_access, 0, 0, 0
                )
            }
            // transitionToEnd() is called only after the name, avatar and time views are filled.
            findViewById<MotionLayout>(ResourceIds.endCallMotion).transitionToEnd()
        }
    }

    /**
     * The name is overwritten only with a non-empty value, so an empty later result keeps the name
     * shown by onCallerLoaded.
     */
    override fun onNameLoaded(nameInfo: CallNameInfo?) {
        if (nameInfo != null && !TextUtils.isEmpty(nameInfo.getName())) {
            findViewById<TextView>(ResourceIds.tvName).text = nameInfo.getName()
        }
    }

    /**
     * Missing extras become an empty number and zero durations. The three separate run blocks each
     * skip when the intent is null.
     */
    fun readIntentExtras(intent: Intent?) {
        intent?.run {
            number = getStringExtra(KEY_NUMBER) ?: ""
        }
        intent?.run {
            ringTime = getLongExtra(KEY_RING_TIME, 0)
        }
        intent?.run {
            callTime = getLongExtra(KEY_CALL_TIME, 0)
        }
    }

    /**
     * With swipe-back turned off, the card is dismissed only through the transition-based
     * handlers.
     */
    override fun isSwipeBackEnabled(): Boolean {
        return false
    }
}
