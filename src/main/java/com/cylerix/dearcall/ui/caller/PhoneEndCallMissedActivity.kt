/*
 * Shows a screen after calls end that tells the user how many calls they missed. start finishes
 * any PhoneEndCallActivity and passes the count as an extra. onCreate and onNewIntent both read
 * the count and rebuild its text. The screen slides in with a MotionLayout transition to its end
 * state. Close and back reverse it and finish when the reverse completes, while the view button
 * opens the main screen on tab 1.
 */
package com.cylerix.dearcall.ui.caller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import app.tracking.agent.Agent
import com.cylerix.core.utils.DeviceIdUtil
import com.cylerix.core.utils.Logger
import app.ui.base.AppManager
import app.ui.base.BaseActivity
import app.call.ResourceIds
import app.call.handler.CallView
import app.call.presenter.CallInfoPresenter
import app.telephony.PhoneCallUtils
import app.permission.AccessibilityUtils
import app.ui.statusbar.StatusBarUtil
import com.cylerix.core.R
import com.cylerix.core.agent.InteractLaunchEvent
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.dearcall.ui.main.MainActivity
import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.Contact

/**
 * 描述 通话取消显示界面
 *
 */
class PhoneEndCallMissedActivity : BaseActivity<CallView>(), CallView.CallViewCallback {

    companion object {

        private const val KEY_MISSED_COUNT = "key_missed_count"

        @JvmStatic
        fun start(activity: Context, missedCount: Int) {
            AppManager.getInstance().finishActivityByClass(PhoneEndCallActivity::class.java)
            val intent = Intent(activity, PhoneEndCallMissedActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_MISSED_COUNT, missedCount)
            activity.startActivity(intent)
        }
    }

    /**
     * Starts at 1, and readIntent also falls back to 1 when the extra is absent.
     */
    private var missedCount: Int = 1

    /**
     * The listener is attached before the reverse transition starts. When the transition completes
     * it calls finish(), so the screen closes only after the exit animation.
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
    }

    override fun onNameLoaded(info: CallNameInfo?) {
        TODO("Not yet implemented")
    }

    override fun onCallerLoaded(caller: Caller?, contact: Contact?, callLogInfo: CallLogInfo?, callNameInfo: CallNameInfo?) {
    }

    /**
     * The count is wrapped in an HTML font tag coloured with a resource colour, then inserted into
     * a formatted string and parsed with Html.fromHtml.
     */
    private fun refreshMissedCount() {
        // Masking with 0x00FFFFFF drops the alpha byte, and %06x zero-pads to six hex digits. For
        // example, 0xFF0A0B0C becomes "0a0b0c", which gives the tag colour "#0a0b0c".
        val color = String.format("%06x", ContextCompat.getColor(this, R.color.t5) and 0x00FFFFFF)
        val html = String.format(
            "<font color=\"#%s\">%s</font>",
            color, missedCount.toString()
        )
        findViewById<TextView>(ResourceIds.tvMissedCount).text = Html.fromHtml(
            getString(R.string.call_txt_lockbacktxt, html)
        )
    }

    /**
     * A null intent leaves the current count unchanged.
     */
    private fun readIntent(intent: Intent?) {
        if (intent != null) {
            missedCount = intent.getIntExtra(KEY_MISSED_COUNT, 1)
        }
    }

    /**
     * Passing 0, 0 disables the window animation, so only the MotionLayout exit is seen.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        closeWithAnimation()
    }

    fun onClickClose(view: View) {
        Agent.getInstance().onEvent("A80000009")
        closeWithAnimation()
    }

    /**
     * Opens MainActivity on tab 1. This screen is not closed here and stays in its current state.
     */
    fun onClickView(view: View) {
        Agent.getInstance().onEvent("A80000009")
        Agent.getInstance().onEvent("A40000041")
        MainActivity.startMainActivityWithTab(this, 1)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_end_call_missed)
        Agent.getInstance().onEvent("A40000040")
        LanguageUtil.applyLanguage(this)
        StatusBarUtil.setStatusBarMode(window, false)

        // The count must be read before refreshMissedCount builds the text.
        intent?.let { readIntent(it) }
        if (!PhoneCallUtils.isDefaultDialer(this) && !AccessibilityUtils.isAccessibilityEnabled(this)) {
            InteractLaunchEvent.onEvent("auto")
        }
        // When no device id is stored, the lookup falls back to the current id. A refresh runs
        // only if a stored id differs from the current one.
        val devId = DeviceIdUtil.getDeviceId(this)
        val oldDevId = ConfigMng.getInstance()
            .getString("key_device_id", devId)
        if (devId != oldDevId) {
            Logger.d("DeviceId not same :$oldDevId -> $devId")
            presenter.refresh()
        }

        refreshMissedCount()

        // Plays the enter animation; closeWithAnimation reverses it.
        findViewById<MotionLayout>(ResourceIds.endCallMotion).transitionToEnd()
        Agent.getInstance().onEvent("A80000008")
    }

    /**
     * A new intent for an existing instance updates the count and rebuilds the text in place.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            readIntent(intent)
            refreshMissedCount()
        }
    }

    override fun createPresenter(): CallView {
        return CallInfoPresenter(this)
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }
}
