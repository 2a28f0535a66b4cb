/*
 * Turns phone-state notices (RINGING, OFFHOOK, IDLE) into what the user sees for a call. The user
 * sees either a floating caller window or the full-screen PhoneCallActivity, and
 * isIncomingCallEnabled picks between them on every call. handlePhoneState records the ringing
 * number and hands it to numberLookup, which calls back through the CallHandler.Listener methods
 * here to show caller details, end blocked calls and open the post-call screens. The timestamps
 * lastRingTime, lastOffhookTime and lastCallTime drop repeated notices for one event. A Runnable
 * posted on the main handler closes the caller UI later. While serviceRef holds a live service,
 * the same flow can also run that service in the foreground with a full-screen notification.
 */
package app.call.incoming;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cylerix.core.R;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.agent.LaunchEvent;
import com.cylerix.core.dao.model.MarkInfo;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.event.bean.PhoneCallEventBean;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.PhoneNumberFormatter;
import com.cylerix.dearcall.ui.caller.PhoneCallActivity;
import com.cylerix.dearcall.ui.caller.PhoneEndCallActivity;
import com.cylerix.dearcall.ui.caller.PhoneEndCallBlackGuideActivity;
import com.cylerix.dearcall.ui.caller.PhoneEndCallMarkGuideActivity;
import com.cylerix.dearcall.ui.caller.PhoneEndCallMissedActivity;
import com.cylerix.dearcall.ui.caller.service.PhoneCallService;
import com.cylerix.dearcall.ui.caller.service.control.IncomingCallWindowControl;
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService;

import app.call.handler.CallHandler;
import app.call.notification.CallNotificationManager;
import app.call.presenter.CallPresenter;
import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.Logger;
import app.permission.rom.DeviceUtil;
import app.permission.rom.FloatPermissionState;
import app.hook.HookDispatcher;
import app.notify.NotificationHelper;
import app.telephony.PhoneCallUtils;
import app.tracking.agent.Agent;
import app.ui.base.AppManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xdty.phone.number.model.INumber;

public class IncomingCallController implements CallHandler.Listener, Runnable {
    public static final String TAG = IncomingCallController.class.getName();

    /**
     * Shared instance returned by getInstance; it is created on the first call, with that call's
     * context, and reused from then on.
     */
    public static IncomingCallController instance;
    /**
     * Caller UI used when full-screen mode is off; each listener callback below checks
     * isIncomingCallEnabled before choosing it.
     */
    public IncomingCallWindowControl incomingWindow;
    /**
     * Presenter built with this object as its listener, so its lookups come back through
     * onNumberInfo, onCallResult, onMarkChanged and onCallDuration.
     */
    public CallHandler numberLookup;
    public CallNotificationManager foregroundHelper;
    public KeyguardManager keyguardManager;
    public Context context;

    /**
     * Time of the last RINGING notice that passed every check; used by the 8000 ms repeat filter
     * and the 1500 ms analytics gate.
     */
    public long lastRingTime;
    /**
     * Time of the last onCallConnected, compared against the 1500 ms gate there.
     */
    public long lastOffhookTime;
    /**
     * Time of the last IDLE notice handled in full, used to drop a second IDLE within 1000 ms.
     */
    public long lastCallTime;
    public String currentNumber;
    public Handler mainHandler;
    /**
     * Held weakly so the controller does not keep the service alive; it is not assigned in this
     * class, and while it is null or cleared every foreground step is skipped.
     */
    public WeakReference<PhoneCallService> serviceRef;
    /**
     * Numbers for which onCallDuration shows no end-of-call screen; onNumberInfo takes the
     * looked-up number back out.
     */
    public List<String> ignoredNumbers = new ArrayList<String>();
    /**
     * Numbers collected by addMissedCall while the screen is locked; duplicates are kept, so the
     * count is calls, not distinct numbers.
     */
    public List<String> missedCalls = new ArrayList<String>();
    /**
     * Last number passed to onMarkChanged.
     */
    public String blockedNumber;

    /**
     * All setup runs in one try block, so a failure leaves every field after the failing step
     * null; the null checks on mainHandler and keyguardManager elsewhere allow for that.
     */
    public IncomingCallController(Context context) {
        this.context = context;
        try {
            numberLookup = new CallPresenter(this);
            incomingWindow = new IncomingCallWindowControl();
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // Bound to the main looper, so run() and the caller UI it closes execute on the UI
            // thread.
            mainHandler = new Handler(context.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * state is compared with the TelephonyManager EXTRA_STATE strings, and any other value is
     * ignored. With checkDialer false, any pending delayed close is cancelled. With checkDialer
     * true, a close is scheduled 8000 ms after a ring.
     */
    public void handlePhoneState(String state, String number, boolean checkDialer) {
        switch (state) {
            case "RINGING":
                // A ring from the connection path removes a close queued by an earlier ring, so
                // the new call's UI is not taken down by it.
                if (!checkDialer) {
                    if (mainHandler != null) {
                        mainHandler.removeCallbacks(this);
                    }
                }
                if (!TextUtils.isEmpty(number)) {
                    // A repeated ringing notice for the same number within 8 seconds is ignored
                    if (!checkDialer && PhoneCallUtils.isDefaultDialer(context)
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && !TextUtils.isEmpty(number)
                            && number.equals(currentNumber)) {
                        // This filter applies only to the non-checkDialer path, with the app as
                        // default dialer on API 24 or later. For example, the same number ringing
                        // at 0 ms and again at 5000 ms is dropped, while at 9000 ms it is
                        // processed.
                        if (System.currentTimeMillis() - lastRingTime < 8000L) {
                            return;
                        }
                    }

                    // run() will close the caller UI 8000 ms from now unless a later
                    // non-checkDialer ring removes it.
                    if (mainHandler != null && checkDialer) {
                        mainHandler.postDelayed(this, 8000L);
                    }
                    number = normalizeNumber(number);
                    // Analytics and HookDispatcher.dismiss fire only when more than 1500 ms have
                    // passed since the last accepted ring, so a burst of notices for one call
                    // counts once.
                    if (System.currentTimeMillis() - lastRingTime > 1500) {
                        HookDispatcher.dismiss(context);
                        LaunchEvent.onEvent("auto", false, true);
                        Agent.getInstance().onEvent("A40000001");
                        FirebaseAnalyticsHelper.onEvent(context, "new_call");
                    }
                    // When setMarked reports true, the call goes through onMarkChanged with
                    // isContact false, which ends it. The method then returns before currentNumber
                    // and lastRingTime change.
                    if (numberLookup.setMarked(number, true)) {
                        onMarkChanged(number, false);
                        return;
                    }

                    currentNumber = number;
                    Logger.log(TAG, "RINGING");
                    numberLookup.saveNumber(number);
                    lastRingTime = System.currentTimeMillis();
                }
                break;
            // Special numbers are skipped. In full-screen mode the offhook state is posted on the
            // EventBus for its subscribers; otherwise the number is removed from the lookup.
            case "OFFHOOK": {
                number = normalizeNumber(number);
                if (PhoneNumberFormatter.isSpecialNumber(number)) {
                    return;
                }
                Logger.log(TAG, "OFFHOOK");
                if (isIncomingCallEnabled(context)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(GlobalEvent.create(new PhoneCallEventBean(TelephonyManager.EXTRA_STATE_OFFHOOK)));
                } else {
                    numberLookup.removeNumber(number);
                }
            }
            break;
            case "IDLE":
                // The intercepted cache is refreshed first, so it happens even when a check below
                // returns early.
                CoreService.getInstance().getCallModule().getBlackRepository().refreshInterceptedCache();
                // For a tracked incoming call, or when the app is not default dialer, a true
                // result from setMarked(number, false) ends the handling here.
                if (PhoneCallManager.getInstance().isIncomingCall()
                        || !PhoneCallUtils.isDefaultDialer(context)) {
                    number = normalizeNumber(number);
                    if (numberLookup.setMarked(number, false)) {
                        return;
                    }
                }

                // isActiveNumber is false only when the app is default dialer and a different
                // number holds the active call, so an IDLE for a background call is dropped.
                if (!PhoneCallManager.getInstance().isActiveNumber(number)) {
                    return;
                }

                if (PhoneNumberFormatter.isSpecialNumber(number)) {
                    return;
                }

                // && binds before ||, so the 1000 ms filter covers either a repeat for the same
                // number or an empty number after an earlier call left no current number. For
                // example, an IDLE 500 ms after the last one for the same number is ignored.
                if (!TextUtils.isEmpty(number) && number.equals(currentNumber)
                        || TextUtils.isEmpty(currentNumber) && lastCallTime > 0) {
                    if ((System.currentTimeMillis() - lastCallTime) < 1000) {
                        return;
                    }
                }
                // An IDLE without a number keeps the previous currentNumber.
                if (!TextUtils.isEmpty(number)) {
                    currentNumber = number;
                }
                lastCallTime = System.currentTimeMillis();
                Logger.log(TAG, "IDLE");
                stopForegroundService();
                // Falls back to the lookup's own number when the state notice carried none.
                if (TextUtils.isEmpty(number)) {
                    number = numberLookup.getCurrentNumber();
                }

                numberLookup.onCallEnd(number);
                break;
            default:
                break;
        }
    }

    /**
     * Reports whether caller UI is showing: the floating window in overlay mode, or a live
     * PhoneCallActivity in full-screen mode.
     */
    @Override
    public boolean onCheck(String number) {
        if (!isIncomingCallEnabled(context)) {
            return incomingWindow.isWindowShowing();
        } else {
            return AppManager.getInstance().hasActivityOfClass(PhoneCallActivity.class);
        }
    }

    /**
     * Closes whichever caller UI the current mode uses; the number is not read, which is why run()
     * passes null.
     */
    @Override
    public void onDismiss(String number) {

        if (!isIncomingCallEnabled(context)) {
            incomingWindow.hideWindow();
        } else {
            AppManager.getInstance().finishActivityByClass(PhoneCallActivity.class);
        }
    }

    public int getMissedCallCount() {
        return missedCalls != null ? missedCalls.size() : 0;
    }

    /**
     * Only in debug builds: a non-blank test number saved through PhoneCallManager.setTestNumber
     * replaces every number passed in, trimmed. Otherwise the input comes back unchanged,
     * including null.
     */
    public String normalizeNumber(String number) {
        if (AppsFlyerConfig.DEBUG) {
            String numberTest = PhoneCallManager.getTestNumber();
            if (!TextUtils.isEmpty(numberTest) && !TextUtils.isEmpty(numberTest.trim())) {
                number = numberTest.trim();
            }
        }

        return number;
    }

    /**
     * Tells the lookup the call started, then reuses the OFFHOOK branch with checkDialer false.
     * lastOffhookTime is written last, so the 1500 ms gate compares against the previous
     * connection.
     */
    public void onCallConnected(String number) {
        numberLookup.onCallStart(number);
        if ((System.currentTimeMillis() - lastOffhookTime) > 1500L) {
            Agent.getInstance().onEvent("A40000030");
            HookDispatcher.dismiss(context);
        }
        handlePhoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, number, false);
        lastOffhookTime = System.currentTimeMillis();
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Posted on mainHandler by a checkDialer ring; closes the caller UI 8000 ms later.
     */
    @Override
    public void run() {
        onDismiss(null);
    }

    /**
     * The context counts only on the first call; later calls get the existing instance whatever
     * context they pass.
     */
    public static IncomingCallController getInstance(Context context) {
        if (instance == null) {
            instance = new IncomingCallController(context);
        }
        return instance;
    }

    /**
     * Full-screen mode needs the setting on and the app as default dialer. On special ROMs the
     * float permission state must also equal 1. For example, with the setting on, a special ROM
     * and state 0, the result is false and the overlay window is used.
     */
    public static boolean isIncomingCallEnabled(Context context) {
        if (ConfigService.getInstance().getSettingModule().isShowFullScreenCall()) {
            if (DeviceUtil.isSpecialRom() && FloatPermissionState.getState(context) != 1) {
                return false;
            }
            if (!PhoneCallUtils.isDefaultDialer(context)) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Returns false only when the keyguard is known to be unlocked. If it is locked, or the
     * manager is null, the result is true on API 29 and later, or on special ROMs from API 26. For
     * example, a locked API 28 device that is not a special ROM gets false.
     */
    public final boolean canShowOverLockscreen() {
        if (keyguardManager != null) {
            if (!keyguardManager.isKeyguardLocked()) {
                return false;
            }
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || DeviceUtil.isSpecialRom() && Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.O;
    }

    public String getCurrentNumber() {
        return currentNumber;
    }

    public String getBlockedNumber() {
        return blockedNumber;
    }

    /**
     * Caches the notification singleton and gives it a context only on first use; later contexts
     * are ignored.
     */
    public final CallNotificationManager getForegroundHelper(Context context) {
        if (foregroundHelper == null) {

            foregroundHelper = CallNotificationManager.getInstance();
            CallNotificationManager.getInstance().setContext(context);
        }
        return foregroundHelper;
    }

    /**
     * The call notification is cancelled even when no service is attached; stopForeground(true)
     * also removes the service's own notification.
     */
    public final void stopForegroundService() {
        CallNotificationManager.getInstance().cancelCall();
        if (serviceRef == null) {
            return;
        }

        Service service = serviceRef.get();
        if (service == null) {
            return;
        }

        service.stopForeground(true);
    }

    /**
     * True only for a number that is neither a contact nor in the contact module, with callTime
     * non-zero and duration zero, and mark info whose display content is non-empty in either mode.
     * For example, callTime 1 and duration 0 with mark text present gives true.
     */
    public final boolean shouldShowBlackGuide(String number, long callTime, long duration) {
        if (numberLookup.isContact(number)) {
            return false;
        }

        if (CoreService.getInstance().getContactModule().findContactByNumber(number) != null) {
            return false;
        }

        if (callTime == 0 || duration != 0) {
            return false;
        }

        MarkInfo markInfo = numberLookup.getMarkInfo(number);
        if (markInfo != null && !TextUtils.isEmpty(markInfo.getMarkShowContent(false))
                || markInfo != null && !TextUtils.isEmpty(markInfo.getMarkShowContent(true))) {
            return true;
        }
        return false;
    }

    /**
     * Only for unmarked numbers that are not contacts and whose call has both a callTime and a
     * non-zero duration. Under 5000 it is always true; otherwise mark content is needed. For
     * example, duration 3000 gives true, while 60000 with empty mark content gives false.
     */
    public final boolean shouldShowMarkGuide(String number, long callTime, long duration) {
        if (numberLookup.isMarked(number)) {
            return false;
        }

        if (CoreService.getInstance().getContactModule().findContactByNumber(number) != null) {
            return false;
        }

        if (callTime == 0 || duration == 0) {
            return false;
        }

        if (duration < 5000) {
            return true;
        }

        MarkInfo markInfo = numberLookup.getMarkInfo(number);
        return markInfo != null && !TextUtils.isEmpty(markInfo.getMarkShowContent(false));
    }

    /**
     * The number is removed from ignoredNumbers so its end-of-call screen can show. In full-screen
     * mode the info is stored in PhoneCallManager and the service notification is updated. With a
     * live service and lockscreen display possible, the activity opens through a full-screen
     * notification; otherwise it launches directly.
     */
    @Override
    public void onNumberInfo(String number, INumber numberInfo, MarkInfo markInfo, PhoneCallService
            .CallType callType) {
        ignoredNumbers.remove(numberInfo.getNumber());
        if (!isIncomingCallEnabled(context)) {
            incomingWindow.showNumberWindow(numberInfo, markInfo, IncomingCallWindowControl.Type.CALLER,
                    callType);
        } else {
            PhoneCallManager.getInstance().setNumberInfo(numberInfo.getNumber(), numberInfo);
            Service service = serviceRef == null ? null : serviceRef.get();
            notifyCallInService(numberInfo.getNumber(), service);
            if (service != null && canShowOverLockscreen()) {
                Intent intent = PhoneCallActivity.buildIntent(context, numberInfo.getNumber(), callType);
                startCallForeground(service, intent);
            } else {
                PhoneCallActivity.launch(context, number, callType);
            }
        }
    }

    /**
     * Does nothing without a service; the service serves as the helper's context only if the
     * helper is created here.
     */
    public final void notifyCallInService(String number, Service service) {
        if (service != null) {
            CallNotificationManager notificationManager = getForegroundHelper(service);
            notificationManager.showCall(number, PhoneCallService.CallType.CALL_IN, 0);
        }

    }

    /**
     * In full-screen mode, updates the service notification and opens the call activity; otherwise
     * shows the window for an unknown number.
     */
    @Override
    public void onCallResult(boolean success, String number, PhoneCallService.CallType callType) {
        if (isIncomingCallEnabled(context)) {
            notifyCallInService(number, serviceRef == null ? null : serviceRef.get());
            PhoneCallActivity.launch(context, number, callType);
        } else {
            incomingWindow.showUnknownNumberWindow(IncomingCallWindowControl.Type.CALLER, number, callType);
        }
    }

    /**
     * Only overlay mode reacts; the full-screen activity is left as it is.
     */
    @Override
    public void onCallStateChanged(String number, PhoneCallService.CallType callType) {
        if (!isIncomingCallEnabled(context)) {
            incomingWindow.showCallWindow(number, IncomingCallWindowControl.Type.CALLER, callType);
        }
    }

    /**
     * Closes the caller UI of whichever kind is present; onCallDuration calls it before opening an
     * end-of-call screen.
     */
    @Override
    public void onIncoming(String number) {
        if (incomingWindow.isWindowShowing()) {
            incomingWindow.closeWindow();
        } else {
            AppManager.getInstance().finishActivityByClass(PhoneCallActivity.class);
        }
    }

    /**
     * Records the number and logs events. If intercept notices are on, it posts a notification
     * with the intercepted count since the last click. It then starts PermanentService with action
     * 1 and ends the call unless the number is a contact.
     */
    @Override
    public void onMarkChanged(String number, boolean isContact) {
        blockedNumber = number;
        Agent.getInstance().onEvent("A40000007");
        FirebaseAnalyticsHelper.onEvent(context, "block_spam");
        if (ConfigService.getInstance().getSettingModule().isInterceptNoticeSet()) {
            CallNotificationManager.getInstance().setContext(getContext());
            String title = getContext().getString(R.string.push_txt_blocktitle);
            String content = getContext().getString(R.string.push_txt_blocksuccess,
                    String.valueOf(CoreService.getInstance().getCallModule().getBlackRepository().getInterceptedCountSinceClick()));
            CallNotificationManager.getInstance().showMessageNotification(title, content);
        }

        Agent.getInstance().onEvent("A70000006");
        PermanentService.startWithAction(context, 1);
        FirebaseAnalyticsHelper.onEvent(context, "01000001");
        Agent.getInstance().onEvent("01000001");
        if (!isContact) {
            PhoneCallManager.getInstance().endCall(number, context);
        }
    }

    /**
     * Runs at call end. Nothing happens when the end-call setting is off or the number is in
     * ignoredNumbers; otherwise at most one end-of-call screen opens.
     */
    @Override
    public void onCallDuration(String number, long callTime, long duration) {
        if (!ConfigService.getInstance().getSettingModule().isShowEndCallContactInfo()) {
            return;
        }

        if (ignoredNumbers.indexOf(number) != -1) {
            return;
        }
        Logger.trace("showEndCallView");
        onIncoming(number);
        // The call-log update waits 10000 - duration when duration is at most 100000, and runs at
        // once above that. For example, 0 waits 10000, 4000 waits 6000, and 150000 waits 0.
        bolts.Task.delay((duration > 100000L ? 0L : 10000L - duration)).continueWith(t -> {
            CoreService.getInstance().getCallLogModule().updateCallLog(number, callTime > 0, null);
            return null;
        });
        // A close notification is shown for calls with zero duration while notification-listener
        // access is off.
        if (duration == 0L && !NotificationHelper.isNotificationListenerEnabled(context)) {

            getForegroundHelper(context).showCloseNotification();
        }
        // When locked, an unanswered incoming call (callTime set, duration 0) without listener
        // access becomes a missed call, and every other locked case shows nothing. When unlocked,
        // the mark guide wins over the black guide, which wins over the plain end screen.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            if (duration == 0 && callTime > 0) {
                if (!NotificationHelper.isNotificationListenerEnabled(context)) {
                    addMissedCall(number);
                    return;
                }
            }
        } else {
            if (shouldShowMarkGuide(number, callTime, duration)) {
                PhoneEndCallMarkGuideActivity.start(context, number,
                        callTime > 0 ? PhoneCallService.CallType.CALL_IN : PhoneCallService.CallType.CALL_OUT);
                return;
            }

            if (shouldShowBlackGuide(number, callTime, duration)) {
                PhoneEndCallBlackGuideActivity.start(context, number,
                        callTime != 0 ? PhoneCallService.CallType.CALL_IN : PhoneCallService.CallType.CALL_OUT);
                return;
            }

            PhoneEndCallActivity.start(context, number, callTime, duration);
        }
    }

    /**
     * Appends the number even if it is already listed and starts PermanentService with action 2.
     * While still locked, it opens the missed-call screen with the running total.
     */
    public void addMissedCall(String number) {
        if (missedCalls == null) {
            missedCalls = new ArrayList<String>();
        }

        missedCalls.add(number);

        PermanentService.startWithAction(context, 2);
        Agent.getInstance().onEvent("A70000006");
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            PhoneEndCallMissedActivity.start(context, missedCalls.size());
        }
    }

    public void clearMissedCalls() {
        missedCalls.clear();
    }

    /**
     * Does nothing below API 26, where notification channels do not exist. The channel is high
     * importance but silent and without vibration, and hidden on the lockscreen. The full-screen
     * intent brings up the call activity, and FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing request-code-0 intent.
     */
    public final void startCallForeground(Service service, Intent intent) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        final String CHANNEL_ID = "Call";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "CALL_CHANNEL", NotificationManager
                .IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null, null);

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Service
                .NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);


        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notice)
                .setCategory(Notification.CATEGORY_EVENT)
                .setContentText(service.getString(R.string.call_txt_msgwieg))
                .setFullScreenIntent(pendingIntent, true)
                .setVibrate(new long[]{0})
                .setSound(null)
                .build();
        // Notification id 1; a later call with the same id replaces this notification.
        service.startForeground(1, notification);

    }
}
