/*
 * Full-screen call screen for incoming, outgoing and held calls. It reads a number and call type
 * from its launch intent (or from a tel: URI), fills in caller details, and wires the answer,
 * hang-up, mute, speaker, SMS-reply and in-call dialpad buttons to the shared PhoneCallManager
 * singleton. A CallPresenter sends number lookups back through the CallHandler.Listener callbacks,
 * mainly onNumberInfo, and EventBus events keep the mute and speaker buttons in step with changes
 * made elsewhere. Elapsed call time is stored per number in PhoneCallManager: a one-second Timer
 * increments it and redraws the label, and stopTimer resets it. Hanging up posts the activity
 * itself as a Runnable that finishes it after a short delay, and a new intent cancels that pending
 * finish.
 */
package com.cylerix.dearcall.ui.caller

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat

import com.cylerix.appcommonres.view.AvatarView
import com.cylerix.appcommonres.view.font.FontEditText
import com.cylerix.appcommonres.view.font.FontTextView
import com.cylerix.core.R
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.dao.model.MarkInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.PhoneCallEventBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.dearcall.ui.caller.service.PhoneCallService
import com.cylerix.framework.widget.pressed.PressedImageButton

import app.call.ResourceIds
import app.call.handler.CallHandler
import app.call.incoming.PhoneCallManager
import app.call.incoming.ProximitySensorHelper
import app.call.notification.CallNotificationManager
import app.call.presenter.CallPresenter
import app.permission2.PermissionCallback
import app.permission2.PermissionManager
import app.telephony.AvatarColorCache
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import app.ui.base.BaseActivity
import app.ui.dialog.DialogUtils
import app.ui.dialog.adapter.DialogItemAdapter
import com.cylerix.core.utils.DeviceIdUtil
import com.cylerix.core.utils.Logger
import app.ui.base.AppManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode
import org.xdty.phone.number.model.INumber

import java.util.Timer
import java.util.TimerTask

/**
 * 来电界面
 */
class PhoneCallActivity : BaseActivity<CallHandler>(), CallHandler.Listener,
    ProximitySensorHelper.ProximityListener, Runnable {
    /**
     * Set from the EXTRA_MIME_TYPES extra or inferred as CALL_OUT from a tel: URI in handleIntent.
     * It is not cleared when a later intent lacks the extra, so the previous type carries over.
     */
    private var callType: PhoneCallService.CallType? = null
    /**
     * Number of the call on screen, from EXTRA_PHONE_NUMBER or a tel: URI. It is the key for the
     * per-number connect time and the lookups in PhoneCallManager.
     */
    private var phoneNumber: String? = null

    private var callManager: PhoneCallManager? = null
    /**
     * Null whenever no timer is running. startCallTimer relies on this to avoid creating a second
     * Timer, and stopTimer restores it.
     */
    private var callTimer: Timer? = null
    private var powerManager: PowerManager? = null
    /**
     * Proximity screen-off lock created in setupWindow. It is acquired and released only by
     * onProximityChanged, and onDestroy also releases it.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var proximityHelper: ProximitySensorHelper? = null
    /**
     * Wall-clock milliseconds of the last onNumberInfo call, used to throttle its analytics events
     * to one per 10 seconds.
     */
    private var lastUpdateTime: Long = 0

    override fun createPresenter(): CallHandler {
        return CallPresenter(this)
    }

    /**
     * Starts the once-per-second duration ticker and moves the layout to its in-call end state. A
     * second call while a Timer exists does not create another Timer, but it still runs the
     * transition and enables the mute and keyboard buttons.
     */
    private fun startCallTimer() {
        Logger.log("answerAfter", "1")
        if (callTimer == null) {
            callTimer = Timer()
            Logger.log("answerAfter", "2")
            // The delay is 0, so the first tick runs at once. A fresh call therefore shows 00:01
            // straight away, and the count then grows by one every 1000 ms.
            callTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on a background thread, so the count update and the view
                    // access are moved onto the UI thread.
                    this@PhoneCallActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            // The count is read from and written back to PhoneCallManager under
                            // the current number, not kept in this activity. Another instance or a
                            // new intent for the same number continues from the stored value.
                            var cur = PhoneCallManager.getInstance().getConnectTime(phoneNumber)
                            cur++
                            Logger.log("answerAfter", "callingTime:" + cur)
                            PhoneCallManager.getInstance().setConnectTime(phoneNumber, cur)
                            // While the dialpad is visible, the label is left as it is. The count
                            // keeps advancing, and the next tick after the pad hides shows the
                            // current time.
                            if (findViewById<View>(ResourceIds.viewKeyboard).visibility != View.VISIBLE) {
                                findViewById<TextView>(ResourceIds.tvCallNumberLabel).setText(
                                    getFormattedDuration()
                                )
                            }
                        }
                    })
                }
            }, 0, 1000)
        }
        findViewById<MotionLayout>(ResourceIds.layoutMotion).transitionToEnd()
        findViewById<TextView>(ResourceIds.tvMute).isEnabled = true
        findViewById<TextView>(ResourceIds.tvKeyboard).isEnabled = true
    }

    /**
     * Prepares the ringing state. It shows number details, shows the pick-up and hang-up buttons,
     * hides the in-call menu and refreshes the contact.
     */
    private fun showIncomingCall() {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // With no cached number info, the presenter is asked to save the number. Otherwise the
            // cached info and mark are shown at once through onNumberInfo.
            if (callManager?.getNumberInfo(phoneNumber) == null) {
                presenter.saveNumber(phoneNumber)
            } else {
                val markInfo = presenter.getMarkInfo(phoneNumber)
                phoneNumber?.let {
                    onNumberInfo(
                        it, callManager?.getNumberInfo(it)!!,
                        markInfo, callType
                    )
                }
            }
        } else {
            presenter.saveNumber(phoneNumber)
        }
        findViewById<TextView>(ResourceIds.tvCallNumberLabel).setText(R.string.call_txt_input)
        findViewById<ImageView>(ResourceIds.ivPickUp).visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.ivHangUp).visibility = View.VISIBLE
        findViewById<LinearLayout>(ResourceIds.viewMenu).visibility = View.INVISIBLE
        updateContactDisplay()

        // Rewinds the motion layout to its start state only when it is elsewhere and
        // PhoneCallManager reports this number as off-hook.
        if (findViewById<MotionLayout>(ResourceIds.layoutMotion).currentState != findViewById<MotionLayout>(
                ResourceIds.layoutMotion
            ).startState && PhoneCallManager.getInstance().getCallState(phoneNumber) == TelephonyManager.CALL_STATE_OFFHOOK
        ) {
            findViewById<MotionLayout>(ResourceIds.layoutMotion).transitionToStart()
        }
    }

    /**
     * Same details and button set-up as showIncomingCall. It also resets the label colour to white
     * and starts the duration ticker without first resetting the stored count, so a held call
     * continues counting.
     */
    private fun showHoldingCall() {
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (callManager?.getNumberInfo(phoneNumber) == null) {
                presenter.saveNumber(phoneNumber)
            } else {
                val markInfo = presenter.getMarkInfo(phoneNumber)
                phoneNumber?.let {
                    onNumberInfo(
                        it, callManager?.getNumberInfo(it)!!,
                        markInfo, callType
                    )
                }
            }
        } else {
            presenter.saveNumber(phoneNumber)
        }
        findViewById<TextView>(ResourceIds.tvCallNumberLabel).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        findViewById<TextView>(ResourceIds.tvCallNumberLabel).setText(R.string.call_txt_input)
        findViewById<ImageView>(ResourceIds.ivPickUp).visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.ivHangUp).visibility = View.VISIBLE
        findViewById<LinearLayout>(ResourceIds.viewMenu).visibility = View.INVISIBLE
        updateContactDisplay()
        startCallTimer()
    }

    /**
     * Formats the stored connect seconds as zero-padded minutes and seconds. For example, 125
     * gives 2 and 5, which returns 02:05. Minutes are not capped, so 6000 seconds gives 100:00.
     */
    fun getFormattedDuration(): String {
        val totalTimeInSeconds = PhoneCallManager.getInstance().getConnectTime(phoneNumber)
        var position = totalTimeInSeconds / 60
        var second = totalTimeInSeconds % 60
        var minsStr = if (position < 10) "0$position" else position.toString()
        var secStr = if (second < 10) "0$second" else second.toString()
        return "$minsStr:$secStr"
    }

    private fun hideKeyboard() {
        Logger.trace("hideKeyBoard")
        val animSet =
            AnimatorInflater.loadAnimator(
                this,
                com.cylerix.android.dearcall.R.animator.calling_keyboard_hide
            ) as AnimatorSet
        // Visibility becomes INVISIBLE only once the hide animation ends. Until then the pad still
        // counts as VISIBLE for onClickKeyBoard and for the timer's label check.
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<View>(ResourceIds.viewKeyboard).visibility = View.INVISIBLE
            }
        })
        animSet.setTarget(findViewById<View>(ResourceIds.viewKeyboard))
        animSet.start()
    }

    /**
     * 初始化键盘
     */
    fun setupDialpad() {
        // The input is made non-focusable, and on API 21 and above it does not open the soft
        // keyboard. Digits therefore reach it only through dispatchDialKey from the pad buttons
        // below.
        findViewById<FontEditText>(ResourceIds.keyboardInput).isFocusable = false
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById<FontEditText>(ResourceIds.keyboardInput).showSoftInputOnFocus = false
        }
        // Each holder sends its own character to dispatchDialKey. The star and hash holders use
        // the same path and rely on toKeyCode for their key codes.
        findViewById<LinearLayout>(ResourceIds.dialpad_0_holder).setOnClickListener {
            dispatchDialKey(
                '0',
                it
            )
        }
        findViewById<LinearLayout>(ResourceIds.dialpad_1_holder).setOnClickListener {
            dispatchDialKey(
                '1',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.dialpad_2_holder).setOnClickListener {
            dispatchDialKey(
                '2',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.dialpad_3_holder).setOnClickListener {
            dispatchDialKey(
                '3',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.dialpad_4_holder).setOnClickListener {
            dispatchDialKey(
                '4',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.dialpad_5_holder).setOnClickListener {
            dispatchDialKey(
                '5',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.dialpad_6_holder).setOnClickListener {
            dispatchDialKey(
                '6',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.dialpad_7_holder).setOnClickListener {
            dispatchDialKey(
                '7',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.dialpad_8_holder).setOnClickListener {
            dispatchDialKey(
                '8',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.dialpad_9_holder).setOnClickListener {
            dispatchDialKey(
                '9',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.calling_dialpad_asterisk_holder).setOnClickListener {
            dispatchDialKey(
                '*',
                it
            )
        }

        findViewById<LinearLayout>(ResourceIds.calling_dialpad_hashtag_holder).setOnClickListener {
            dispatchDialKey(
                '#',
                it
            )
        }
    }

    /**
     * 初始化窗口
     */
    @SuppressLint("InvalidWakeLockTag")
    private fun setupWindow() {
        val decorView = window.decorView
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a
        // moment.
        decorView
            .systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        // Lets the screen appear over the lock screen and dismiss a non-secure keyguard while a
        // call is on screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        // The check prevents a second registration when this runs again. EventBus throws if the
        // same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        findViewById<ImageView>(ResourceIds.ivHideKeyBoard).setOnClickListener {
            hideKeyboard()
        }

        setupDialpad()

        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager?
        wakeLock = powerManager?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG")
        proximityHelper = ProximitySensorHelper(this)
    }

    /**
     * 更新联系人姓名
     */
    private fun updateContactDisplay() {
        // With no matching contact, the avatar and name are hidden and the number is enlarged to
        // 34sp so it fills the space.
        val contact = presenter.getContact(phoneNumber)
        if (contact == null) {
            findViewById<AvatarView>(ResourceIds.ivAvatar).visibility = View.GONE
            findViewById<TextView>(ResourceIds.tvContactName).visibility = View.GONE
            findViewById<FontTextView>(ResourceIds.tvCallNumber).textSize = 34f
        } else {
            findViewById<AvatarView>(ResourceIds.ivAvatar).visibility = View.VISIBLE
            // The avatar letter is the first character of the display name, or empty when the name
            // is null or empty. The tile colour comes from the contact id.
            val letterTile = contact.displayName?.firstOrNull()?.toString() ?: ""
            findViewById<AvatarView>(ResourceIds.ivAvatar).setAvatar(
                this, contact.photoUri,
                letterTile,
                AvatarColorCache.getInstance().getIdColor(contact.id)
            )
            // The name line is shown only when it differs from the raw number, so a contact saved
            // under its own number does not show the same text twice.
            if (contact.displayName != phoneNumber) {
                findViewById<TextView>(ResourceIds.tvContactName).visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.tvContactName).text = contact.displayName
            } else {
                findViewById<TextView>(ResourceIds.tvContactName).visibility = View.GONE
            }
        }
    }

    private fun showKeyboard() {
        // The view is made visible before the show animation starts so the animation can be seen.
        // This mirrors hideKeyboard, which hides the view only after its animation ends.
        findViewById<View>(ResourceIds.viewKeyboard).visibility = View.VISIBLE
        val animSet =
            AnimatorInflater.loadAnimator(
                this,
                com.cylerix.android.dearcall.R.animator.calling_keyboard_show
            ) as AnimatorSet
        animSet.setTarget(findViewById<View>(ResourceIds.viewKeyboard))
        animSet.start()
    }

    /**
     * Cancels the ticker, clears the field so startCallTimer can create a new one, and resets the
     * stored connect time for this number to 0.
     */
    private fun stopTimer() {
        Logger.trace("stopTimer")
        callTimer?.cancel()
        callTimer = null
        PhoneCallManager.getInstance().setConnectTime(phoneNumber, 0)
    }

    private fun wakeUpScreen() {
        DeviceIdUtil.lightUpScreen(this)
        // API 27 and later provide setTurnScreenOn. Older releases get the same effect through
        // window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
    }

    /**
     * When the sensor reports an object near, the screen-off lock is acquired once. When the
     * object moves away, the lock is released.
     */
    override fun onProximityChanged(close: Boolean) {
        if (wakeLock == null) {
            return
        }
        if (close) {
            if (!wakeLock!!.isHeld) {
                wakeLock!!.acquire()
            }
        }
        if (!close && wakeLock!!.isHeld) {
            try {
                // Reference counting is turned off before releasing, so a single release frees the
                // lock however it was acquired. Any exception from the release is ignored.
                wakeLock!!.setReferenceCounted(false)
                wakeLock!!.release()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Replaces the closing transition with a fade-out, including the delayed finish that run()
     * triggers after a hang-up.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, com.cylerix.android.dearcall.R.anim.fade_out)
    }

    /**
     * 挂断电话
     */
    private fun endCall(replySms: String?) {
        phoneNumber?.let { callManager?.hangUp(it, this, replySms) }
        stopTimer()
        findViewById<LinearLayout>(ResourceIds.viewMenu).visibility = View.INVISIBLE
        findViewById<PressedImageButton>(ResourceIds.ivHangUp).visibility = View.INVISIBLE
        findViewById<PressedImageButton>(ResourceIds.ivPickUp).visibility = View.INVISIBLE
        findViewById<TextView>(ResourceIds.tvCallNumberLabel).setText(getString(R.string.call_txt_callend))
        findViewById<TextView>(ResourceIds.tvCallNumberLabel).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.t5
            )
        )
        try {
            val lineCount = PhoneCallManager.getInstance().getActiveCallCount()
            // The activity waits 5 s before closing when PhoneCallManager reports more than one
            // active call, and 1 s otherwise. handleIntent removes this pending callback, so an
            // intent that arrives in the meantime keeps the screen open.
            if (lineCount > 1) {
                findViewById<LinearLayout>(ResourceIds.viewMenu).postDelayed(this, 5000)
            } else {
                findViewById<LinearLayout>(ResourceIds.viewMenu).postDelayed(this, 1000)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runnable posted by endCall. It finishes the activity unless the activity has already been
     * destroyed.
     */
    override fun run() {
        if (isDestroyed) {
            return
        }
        finish()
    }

    private fun createKeyEvent(code: Int): KeyEvent {
        // Builds a key-down event only, with no matching key-up event, for the hidden dialpad
        // input.
        return KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, code, 0)
    }

    fun onBack(v: View) {
        try {
            // If AppManager.exitApp throws, the task is moved to the background instead.
            AppManager.exitApp(this)
        } catch (e: Exception) {
            e.printStackTrace()
            moveTaskToBack(true)
        }
    }

    fun onClickHangUp(v: View) {
        endCall(null)
    }

    /**
     * Toggles the dialpad. During the hide animation the pad is still VISIBLE, so a tap then calls
     * hideKeyboard again.
     */
    fun onClickKeyBoard(v: View) {
        if (findViewById<View>(ResourceIds.viewKeyboard).visibility == View.VISIBLE) {
            hideKeyboard()
        } else {
            showKeyboard()
        }
    }

    fun onClickMute(v: View) {
        // The button's selected state follows the new mute state returned by toggleMute.
        // Notification code 7 is used when muted and 3 otherwise, which are the same codes
        // onEventMainThread maps to selecting and clearing the mute button.
        findViewById<TextView>(ResourceIds.tvMute).isSelected =
            callManager?.toggleMute()!!
        if (findViewById<TextView>(ResourceIds.tvMute).isSelected) {
            CallNotificationManager.getInstance().showCallNotification(7)
        } else {
            CallNotificationManager.getInstance().showCallNotification(3)
        }
    }

    fun onClickPickUp(v: View) {
        // Answers the call and starts the duration ticker at once, without waiting for an off-hook
        // event.
        callManager?.answerCall(phoneNumber, this)
        startCallTimer()
    }

    fun onClickSms(v: View) {
        Agent.getInstance().onEvent("A40000008")
        // Runs only after SEND_SMS is granted. If permission is denied, nothing happens.
        val callback = object : PermissionCallback() {
            override fun onPermissionsGranted() {
                val title = context.getString(R.string.call_sms_txt_endreplay)
                val texts = arrayOf(
                    getString(R.string.call_sms_txt_inconvenient),
                    getString(R.string.call_sms_txt_callback),
                    getString(R.string.call_sms_txt_custom)
                )
                val adapter = DialogItemAdapter(context, texts)
                DialogUtils.showListDialog(context, title, adapter,
                    object : AdapterView.OnItemClickListener {
                        override fun onItemClick(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            Agent.getInstance().onEvent("A40000009")
                            // Any preset reply ends the call with that text. The last item, the
                            // custom option, ends the call with no text and opens an SMS to the
                            // caller. This check depends on the custom entry staying last in
                            // texts.
                            if (position != texts.size - 1) {
                                endCall(texts[position])
                            } else {
                                endCall(null)
                                PhoneCallUtils.sendSms(context, phoneNumber)
                            }
                        }
                    }).show()
            }

            override fun onPermissionDenied(grantPermissions: String?) {}
        }
        PermissionManager.getInstance().requestPermissions(
            this, arrayOf(Manifest.permission.SEND_SMS),
            callback
        )
    }

    fun onClickSpeck(v: View) {
        // A null result means there is no call manager, and the button and notification are left
        // unchanged. Codes 6 and 2 match the speaker cases in onEventMainThread.
        val use = callManager?.toggleSpeaker(this)
        if (use != null) {
            findViewById<TextView>(ResourceIds.tvSpeck).isSelected = use
            if (use) {
                CallNotificationManager.getInstance().showCallNotification(6)
            } else {
                CallNotificationManager.getInstance().showCallNotification(2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupWindow and handleIntent, because both look up views
        // by id.
        setContentView(com.cylerix.android.dearcall.R.layout.activity_phone_call)
        LanguageUtil.applyLanguage(this)
        setupWindow()

        handleIntent(intent)

        // This event is logged only for incoming calls. callType is known here because
        // handleIntent has already run.
        if (PhoneCallService.CallType.CALL_IN == callType) {
            FirebaseAnalyticsHelper.onEvent(this, "call_fullwindow")
            Agent.getInstance().onEvent("A40000002")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CallNotificationManager.getInstance().cancelCall()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // stopTimer also resets the stored connect time for this number, so a later screen for the
        // same number starts from zero.
        stopTimer()
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.setReferenceCounted(false)
            wakeLock!!.release()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // Ignores all GlobalEvent actions except CALL. The data of a CALL event is cast to
        // PhoneCallEventBean.
        if (event.action != ActionEnum.CALL) {
            return
        }
        val phoneCallEventBean = event.data as PhoneCallEventBean
        // The ticker starts when the event's number field is the same object as the off-hook state
        // constant, since it is compared by reference. startCallTimer does not create a second
        // Timer if one is already running.
        if (phoneCallEventBean.number === TelephonyManager.EXTRA_STATE_OFFHOOK) {
            startCallTimer()
        }
        // These type codes mirror the ones onClickMute and onClickSpeck send to the notification,
        // so changes made elsewhere update these buttons.
        when (phoneCallEventBean.type) {
            2 -> findViewById<TextView>(ResourceIds.tvSpeck).isSelected = false
            3 -> findViewById<TextView>(ResourceIds.tvMute).isSelected = false
            6 -> findViewById<TextView>(ResourceIds.tvSpeck).isSelected = true
            7 -> findViewById<TextView>(ResourceIds.tvMute).isSelected = true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes to onBack and is consumed, so the default back action, which would
        // finish the activity, does not run.
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            onBack(findViewById(ResourceIds.ivClose))
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused instance goes through the same set-up as onCreate, which also cancels any
        // delayed finish pending from endCall.
        handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        proximityHelper?.stop()
    }

    override fun onResume() {
        super.onResume()
        // The screen closes as soon as it resumes without CALL_PHONE permission, before it wakes
        // the screen or starts the sensor.
        if (!PermissionManager.getInstance().isPermissionGranted(this, Manifest.permission.CALL_PHONE)) {
            finish()
            return
        }
        wakeUpScreen()
        proximityHelper?.start(this)
    }

    override fun onCallStateChanged(number: String, state: PhoneCallService.CallType) {
    }

    override fun onCallResult(success: Boolean, number: String, state: PhoneCallService.CallType) {
    }

    /**
     * Fills the location line from the number's province, city and provider. It then shows the
     * mark text and may log analytics.
     */
    override fun onNumberInfo(
        phoneNumber: String,
        number: INumber,
        markInfo: MarkInfo,
        state: PhoneCallService.CallType?
    ) {
        // When all three fields are empty, the unknown-location text is shown.
        if (TextUtils.isEmpty(number.province) && TextUtils.isEmpty(number.city)
            && TextUtils.isEmpty(number.provider)
        ) {
            findViewById<TextView>(ResourceIds.tvCallInfo).text =
                resources.getString(R.string.call_txt_unknowbelong)
        } else {
            // When province and city match, only the province and provider are shown, for example
            // province X, city X and provider P give X and P. Otherwise, all three fields are
            // shown if a provider exists, and province and city if it does not.
            if (!TextUtils.isEmpty(number.province) && number.province == number.city) {
                findViewById<TextView>(ResourceIds.tvCallInfo).text =
                    resources.getString(
                        R.string.text_normal2,
                        number.province,
                        number.provider
                    )
            } else if (!TextUtils.isEmpty(number.provider)) {
                findViewById<TextView>(ResourceIds.tvCallInfo).text =
                    resources.getString(
                        R.string.text_normal,
                        number.province,
                        number.city,
                        number.provider
                    )
            } else {
                findViewById<TextView>(ResourceIds.tvCallInfo).text =
                    resources.getString(R.string.text_normal2, number.province, number.city)
            }
        }
        val detail = markInfo.markShowContent
        // Analytics fire only for incoming calls with mark text, and only if more than 10 s have
        // passed since the previous onNumberInfo. The check uses the callType field, not the state
        // argument.
        if (PhoneCallService.CallType.CALL_IN == callType && !TextUtils.isEmpty(detail)
            && System.currentTimeMillis() - lastUpdateTime > 10000
        ) {
            val coreService = CoreService.getInstance()
            FirebaseAnalyticsHelper.onEvent(coreService.context, "unknown_call_tag")
            if (markInfo.isShowSuspected) {
                Agent.getInstance().onEvent("A40000006")
            } else {
                Agent.getInstance().onEvent("A40000005")
            }
        }
        findViewById<TextView>(ResourceIds.tvMarkInfo).text = detail
        // This is updated on every call, including calls that log nothing, so calls arriving more
        // often than every 10 s never log.
        lastUpdateTime = System.currentTimeMillis()
    }

    /**
     * A mark change on this number ends the call through PhoneCallManager and closes the screen.
     */
    override fun onMarkChanged(number: String, marked: Boolean) {
        phoneNumber?.let {
            callManager?.endCall(it, this)
        }
        finish()
    }

    override fun onCallDuration(number: String, duration: Long, timestamp: Long) {
    }

    /**
     * A new incoming call, or a dismissal from the listener, closes this screen.
     */
    override fun onIncoming(number: String) {
        finish()
    }

    override fun onDismiss(number: String) {
        finish()
    }

    override fun onCheck(number: String): Boolean {
        // Reports whether this screen can still handle callbacks, which is false once it is
        // finishing or destroyed.
        return !isFinishing && !isDestroyed
    }

    override fun getContext(): Context {
        return this
    }

    override fun isNavigationHidden(): Boolean {
        return false
    }

    private fun handleIntent(intent: Intent?) {
        // Cancels any delayed finish that endCall posted for an earlier call.
        findViewById<LinearLayout>(ResourceIds.viewMenu).removeCallbacks(this)
        val deviceId = DeviceIdUtil.getDeviceId(this)
        // The stored id defaults to the current one, so a missing entry compares equal. Presenter
        // data is cleared only when a different id was saved.
        val oldId = ConfigMng.getInstance().getString("key_device_id", deviceId)
        if (deviceId != oldId) {
            Logger.warn("DeviceId not same :$oldId -> $deviceId")
            presenter.clearAll()
        }
        callManager = PhoneCallManager.getInstance()
        if (null != intent) {
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
            // The call type arrives in the EXTRA_MIME_TYPES slot that buildIntent fills.
            val serializableExtra = intent.getSerializableExtra(Intent.EXTRA_MIME_TYPES)
            if (serializableExtra != null) {
                callType = serializableExtra as PhoneCallService.CallType
            }

            if (callType == null) {
                // Without a call type, a tel: URI starts an outgoing call
                if (phoneNumber.isNullOrEmpty()) {
                    // This path expects intent data whenever there is no type and no number, and
                    // it fails without it. Only the tel scheme is handled.
                    val uri = intent.data!!
                    if ("tel" == uri.scheme) {
                        if (!TextUtils.isEmpty(intent.dataString)) {
                            val phone = intent.dataString!!
                            // Uses the URI's scheme-specific part, and strips the tel: prefix from
                            // the raw string only when that part is null.
                            phoneNumber = uri.schemeSpecificPart ?: phone.replace("tel:", "")
                            callType = PhoneCallService.CallType.CALL_OUT
                            // If dialing fails, the method returns early and skips the number
                            // label, lookup and per-type set-up below.
                            if (!PhoneCallUtils.dialNumber(context, phoneNumber)) {
                                return
                            }
                        }
                    }
                }
            }
        }

        if (phoneNumber.isNullOrEmpty()) {
            findViewById<FontTextView>(ResourceIds.tvCallNumber).text =
                resources.getString(R.string.call_txt_unkonwnumber)
        } else {
            findViewById<FontTextView>(ResourceIds.tvCallNumber).text =
                PhoneCallManager.formatNumber(this, phoneNumber)
        }
        when {
            TextUtils.isEmpty(phoneNumber) -> {
                presenter.saveNumber(phoneNumber)
            }
            callManager?.getNumberInfo(phoneNumber) == null -> {
                presenter.saveNumber(phoneNumber)
            }
            else -> {
                val markInfo = presenter.getMarkInfo(phoneNumber)
                phoneNumber?.let {
                    onNumberInfo(
                        it, callManager?.getNumberInfo(it)!!,
                        markInfo, callType
                    )
                }
            }
        }
        callType?.let { type ->
            when (type) {
                // Resets any leftover count before showing the ringing state.
                PhoneCallService.CallType.CALL_IN -> {
                    stopTimer()
                    showIncomingCall()
                }
                PhoneCallService.CallType.CALL_OUT -> {
                    stopTimer()
                    findViewById<TextView>(ResourceIds.tvCallNumberLabel).setText(R.string.call_txt_output)
                    // A 100 ms transition moves an outgoing call quickly to the in-call layout.
                    // Only mute is enabled here; the keyboard button waits for startCallTimer.
                    findViewById<MotionLayout>(ResourceIds.layoutMotion).setTransitionDuration(100)
                    findViewById<MotionLayout>(ResourceIds.layoutMotion).transitionToEnd()
                    findViewById<TextView>(ResourceIds.tvMute).isEnabled = true
                    updateContactDisplay()
                }
                // No stopTimer here, so the stored duration of a held call continues from its last
                // value.
                PhoneCallService.CallType.CALL_HOLDING ->
                    showHoldingCall()
                else -> {
                }
            }
        }
        // The speaker button is synced with the manager's current state on every intent.
        findViewById<TextView>(ResourceIds.tvSpeck).isSelected =
            PhoneCallManager.getInstance().isSpeakerOn()
    }

    /**
     * Shows the input if it was gone, feeds it the key code so the digit appears, and gives haptic
     * feedback and a DTMF tone for the key.
     */
    private fun dispatchDialKey(digit: Char, v: View?) {
        if (findViewById<FontEditText>(ResourceIds.keyboardInput).visibility == View.GONE) {
            findViewById<FontEditText>(ResourceIds.keyboardInput).visibility = View.VISIBLE
        }
        findViewById<FontEditText>(ResourceIds.keyboardInput).dispatchKeyEvent(createKeyEvent(toKeyCode(digit)))

        v?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

        PhoneCallManager.getInstance().playDtmfTone(this, digit)
    }

    /**
     * Any character not listed maps to KEYCODE_POUND, which is how the hash button's '#' is
     * handled.
     */
    private fun toKeyCode(digit: Char): Int {
        return when (digit) {
            '1' -> KeyEvent.KEYCODE_1
            '2' -> KeyEvent.KEYCODE_2
            '3' -> KeyEvent.KEYCODE_3
            '4' -> KeyEvent.KEYCODE_4
            '5' -> KeyEvent.KEYCODE_5
            '6' -> KeyEvent.KEYCODE_6
            '7' -> KeyEvent.KEYCODE_7
            '8' -> KeyEvent.KEYCODE_8
            '9' -> KeyEvent.KEYCODE_9
            '0' -> KeyEvent.KEYCODE_0
            '+' -> KeyEvent.KEYCODE_PLUS
            '*' -> KeyEvent.KEYCODE_STAR
            else -> KeyEvent.KEYCODE_POUND
        }
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, phoneNumber: String?, type: PhoneCallService.CallType?) {
            // Exceptions from startActivity are printed and swallowed, so callers get no failure
            // signal.
            try {
                context.startActivity(buildIntent(context, phoneNumber, type))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun buildIntent(context: Context, phoneNumber: String?, type: PhoneCallService.CallType?): Intent {
            var intent = Intent(context, PhoneCallActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an activity, for example a
            // service. The other flags keep the screen out of recents and skip the opening
            // animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // These extra keys must stay matched with the reads in handleIntent: EXTRA_MIME_TYPES
            // carries the call type and EXTRA_PHONE_NUMBER carries the number.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, type)
            intent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber)
            return intent
        }
    }
}
