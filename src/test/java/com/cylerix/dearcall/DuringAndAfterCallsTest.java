/*
 * Feeds a simulated US phone with ringing, answered, outgoing and missed calls, then checks the
 * app's windows, screens, notification and Telecom commands. setUp starts the device with server
 * data that names one number and defines one mark type. Each test then onboards and, when the
 * app's own call screen is needed, makes it the default dialer with the full-screen call setting
 * on. Calls come in as broadcast phone states or through device.inCall, and results are read from
 * device.top(), window texts, NotificationManager, AudioManager and device.telecom, which records
 * commands as strings. The pick and find helpers click a dialog row by the text it shows.
 */
package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.Call;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;
import com.cylerix.appcommonres.view.CommonEditText;
import com.cylerix.dearcall.ui.caller.PhoneCallActivity;
import com.cylerix.dearcall.ui.caller.PhoneEndCallActivity;
import com.cylerix.dearcall.ui.caller.PhoneEndCallBlackGuideActivity;
import com.cylerix.dearcall.ui.caller.PhoneEndCallMarkGuideActivity;
import com.cylerix.dearcall.ui.caller.PhoneEndCallMissedActivity;
import com.cylerix.dearcall.ui.caller.PhoneMarkActivity;
import com.cylerix.dearcall.ui.caller.service.IncomingCallWindow;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.main.intercept.style.InterceptAddNumberActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * During and after calls: the phone states the manifest's receiver hears and the
 * caller-ID window they show, the app's call screen over the calls Telecom hands its in-call
 * service, the call notification's buttons, missed calls heard by the notification listener, the
 * screens after a call, and the quick replies that reject a call.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DuringAndAfterCallsTest {
    /**
     * NATIONAL is NUMBER without its leading +1; it is the form used in the server's caller name
     * and in the marks, and the block screen is expected to prefill it.
     */
    private static final String NUMBER = "+14155550123";
    private static final String NATIONAL = "4155550123";

    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    /**
     * A US phone on which the app was set up; the server knows the number's name and one mark type
     * (marks of many users block a call, so one mark only names it).
     */
    private void setUp() throws Exception {
        // Mark type 1 named "Delivery" is the type the tests' markedByAnotherPhone calls pass as
        // their last argument.
        device.start(new StandInServer.Data().config("showtag_min_count", 1).config("intercept_count", 10)
                .markType(1, "Delivery", 1, "").callerName("1", NATIONAL, "Harbor Pizza", "carrier")).inCountry("us");
    }

    /** The user made the app the phone app, with its own call screen on. */
    private void asPhoneApp() {
        device.defaultDialer();
        // commit() writes the preference synchronously, so the call screen setting is stored
        // before any call arrives.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putBoolean(device.app.getString(R.string.show_full_screen_call), true).commit();
    }

    @Test
    public void aRingingNumberMarkedByOthersShowsItsNameAndMarkOverOtherApps() throws Exception {
        setUp();
        // One mark from another phone meets showtag_min_count 1, so the mark is shown, but stays
        // below intercept_count 10, so the call is not blocked.
        device.markedByAnotherPhone("device-b", "1", NATIONAL, 1);
        device.onboard(LoadingActivity.class);
        // it rang once before, unanswered, when the app learnt its name from the server
        device.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        device.phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        device.leave();

        // On this second ring the window's first text is the caller name from the server, and one
        // text is the mark detail formatted with "1" and "Delivery".
        device.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);

        List<String> window = Device.texts(device.run(IncomingCallWindow.class).getWindow(1000));
        assertEquals("Harbor Pizza", window.get(0));
        assertTrue(window.toString(), window.contains(device.app.getString(com.cylerix.core.R.string.tag_txt_tagdetail, "1", "Delivery")));
    }

    @Test
    public void aCallHandedToTheInCallServiceOpensTheCallScreenWhoseButtonsAnswerAndHangUp() throws Exception {
        setUp();
        device.onboard(LoadingActivity.class);
        asPhoneApp();

        // true here against false in the outgoing test; the returned call id is what the strings
        // in device.telecom name.
        String call = device.inCall(NUMBER, true);

        Activity screen = device.top();
        assertTrue(String.valueOf(screen), screen instanceof PhoneCallActivity);
        // The number arrives in E.164 form but is shown in dashed national form.
        assertEquals("415-555-0123", ((TextView) screen.findViewById(R.id.tvCallNumber)).getText().toString());
        screen.findViewById(R.id.ivPickUp).performClick();
        device.settle();
        screen.findViewById(R.id.ivHangUp).performClick();
        device.settle();
        // Order matters: answerCall from the pick-up button is recorded first, then disconnectCall
        // from the hang-up button, both for the same call.
        assertEquals(Arrays.asList("answerCall " + call + " 0", "disconnectCall " + call), device.telecom);
    }

    @Test
    public void anOutgoingCallToAContactShowsCallingWithoutAnAnswerButtonUntilItIsAnswered() throws Exception {
        setUp();
        // a short number, which names no region, so the lookup finds nothing
        device.addContact(1L, "Ann Lee", "5550188");
        device.onboard(LoadingActivity.class);
        asPhoneApp();

        // An outgoing call shows the outgoing label, and its pick-up button is not visible.
        String call = device.inCall("5550188", false);

        Activity screen = device.top();
        assertTrue(String.valueOf(screen), screen instanceof PhoneCallActivity);
        TextView label = screen.findViewById(R.id.tvCallNumberLabel);
        assertEquals(screen.getString(com.cylerix.core.R.string.call_txt_output), label.getText().toString());
        assertFalse(screen.findViewById(R.id.ivPickUp).isShown());

        // the other side answers; the label counts the talk time
        device.callState(call, Call.STATE_ACTIVE);
        device.settle();
        // Once the call is active the label turns into a two-digit minutes:seconds counter, e.g.
        // "00:05".
        assertTrue(label.getText().toString(), label.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void aCallAnsweredAndHungUpOnTheCallScreenIsSummedUpWithItsTalkTime() throws Exception {
        setUp();
        device.addContact(1L, "Ann Lee", "+14155550188");
        device.onboard(LoadingActivity.class);
        asPhoneApp();
        device.inCall("+14155550188", true);
        device.top().findViewById(R.id.ivPickUp).performClick();
        // some seconds of talk, the call screen's timer running
        for (int i = 0; i < 3; i++) device.settle();

        device.top().findViewById(R.id.ivHangUp).performClick();
        device.settle();

        Activity summary = device.top();
        assertTrue(String.valueOf(summary), summary instanceof PhoneEndCallActivity);
        String time = ((TextView) summary.findViewById(R.id.tvTime)).getText().toString();
        // The time must read hours 00, minutes 00 and seconds 04 to 59, so the talk counted across
        // the three settles has to fall in that range; "00:00:07" passes, "00:00:03" fails.
        assertTrue(time, time.matches(summary.getString(com.cylerix.core.R.string.call_txt_calltime) + " 00:00:(0[4-9]|[1-5][0-9])"));
    }

    @Test
    public void theCallNotificationsHangUpEndsTheCall() throws Exception {
        setUp();
        device.onboard(LoadingActivity.class);
        asPhoneApp();
        String call = device.inCall(NUMBER, true);

        NotificationManager notifications = device.app.getSystemService(NotificationManager.class);
        // The call notification is posted under id 8000; its RemoteViews are inflated into a
        // FrameLayout so the hang-up view can be clicked like an ordinary view.
        Notification notice = shadowOf(notifications).getNotification(8000);
        notice.contentView.apply(device.app, new FrameLayout(device.app)).findViewById(R.id.iv_HangUp).performClick();
        device.settle();

        // a ringing call is rejected, without a message
        assertEquals(Collections.singletonList("rejectCall " + call + " false null"), device.telecom);
        // Once the call is rejected, the notification is removed as well.
        assertNull(shadowOf(notifications).getNotification(8000));
    }

    @Test
    public void unpluggingAHeadsetDuringACallTurnsTheSpeakerOnAndPluggingOneInTurnsItOff() throws Exception {
        setUp();
        device.onboard(LoadingActivity.class);
        // The ringing state comes first so the headset broadcasts arrive during a call; "state" 0
        // means unplugged and 1 plugged.
        device.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        AudioManager audio = device.app.getSystemService(AudioManager.class);

        device.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        device.settle();
        assertTrue(audio.isSpeakerphoneOn());
        device.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        device.settle();
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void aMissedCallNotificationOpensTheMissedCallScreenOnTheLockScreen() throws Exception {
        setUp();
        device.onboard(LoadingActivity.class);
        device.notificationAccess();
        device.locked(true);
        device.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        device.addCall(NUMBER, System.currentTimeMillis(), 0, CallLog.Calls.MISSED_TYPE);
        device.phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        // A missed call seen only through phone states and the call log does not yet open the
        // missed-call screen.
        assertFalse(String.valueOf(device.top()), device.top() instanceof PhoneEndCallMissedActivity);

        // The missed-call screen opens only when Telecom's package posts its notification, which
        // the listener can receive because notification access was granted.
        device.notificationPosted("com.android.server.telecom", 1, new Notification.Builder(device.app, "missed")
                .setContentTitle("Missed call").setContentText("415-555-0123").build());

        Activity screen = device.top();
        assertTrue(String.valueOf(screen), screen instanceof PhoneEndCallMissedActivity);
        // The missed count text is formatted with "1" for the single missed call.
        assertEquals(screen.getString(com.cylerix.core.R.string.call_txt_lockbacktxt, "1"),
                ((TextView) screen.findViewById(R.id.tvMissedCount)).getText().toString());
    }

    @Test
    public void anAnsweredCallFromAnUnknownNumberAsksToMarkIt() throws Exception {
        setUp();
        device.onboard(LoadingActivity.class);

        device.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        // Ringing, off-hook, a 2-second log entry and then idle make up an answered call from a
        // number that is not a contact, which leads to the mark prompt under the server's name.
        device.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
        device.addCall(NUMBER, System.currentTimeMillis(), 2, CallLog.Calls.INCOMING_TYPE);
        device.phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);

        Activity prompt = device.top();
        assertTrue(String.valueOf(prompt), prompt instanceof PhoneEndCallMarkGuideActivity);
        assertEquals("Harbor Pizza", ((TextView) prompt.findViewById(R.id.tvNumber)).getText().toString());
        // device.tap finds the button by its label text, here the tag button, which opens the mark
        // screen.
        device.tap(prompt.getString(com.cylerix.core.R.string.contact_btn_tag));
        assertTrue(String.valueOf(device.top()), device.top() instanceof PhoneMarkActivity);
    }

    @Test
    public void afterACallTheAppAsksToBlockAMarkedMissedNumberAndSumsUpAContactsCall() throws Exception {
        setUp();
        device.markedByAnotherPhone("device-b", "1", NATIONAL, 1);
        device.addContact(1L, "Ann Lee", "+14155550188");
        device.onboard(LoadingActivity.class);

        // a missed call from the marked number: block it?
        device.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        device.addCall(NUMBER, System.currentTimeMillis(), 0, CallLog.Calls.MISSED_TYPE);
        device.phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        Activity prompt = device.top();
        assertTrue(String.valueOf(prompt), prompt instanceof PhoneEndCallBlackGuideActivity);
        device.tap(prompt.getString(com.cylerix.core.R.string.contact_btn_block));
        Activity block = device.top();
        assertTrue(String.valueOf(block), block instanceof InterceptAddNumberActivity);
        // The block screen arrives with the marked number prefilled in national form.
        assertEquals(NATIONAL, ((CommonEditText) block.findViewById(R.id.etNumber)).getText().toString());
        device.leave();

        // an answered call with a contact: the summary, under the contact's name
        device.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+14155550188");
        device.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+14155550188");
        device.addCall("+14155550188", System.currentTimeMillis(), 2, CallLog.Calls.INCOMING_TYPE);
        device.phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+14155550188");
        Activity summary = device.top();
        assertTrue(String.valueOf(summary), summary instanceof PhoneEndCallActivity);
        assertEquals("Ann Lee", ((TextView) summary.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void aCallEndedBeforeTheCallLogHasItIsSummedUp() throws Exception {
        setUp();
        device.addContact(1L, "Ann Lee", "+14155550188");
        device.onboard(LoadingActivity.class);

        // Idle follows ringing with no call-log entry added, yet the summary still opens under the
        // contact's name.
        device.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+14155550188");
        device.phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+14155550188");

        Activity summary = device.top();
        assertTrue(String.valueOf(summary), summary instanceof PhoneEndCallActivity);
        assertEquals("Ann Lee", ((TextView) summary.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void aQuickReplyRejectsTheCallWithItsText() throws Exception {
        setUp();
        device.onboard(LoadingActivity.class);
        asPhoneApp();
        String call = device.inCall(NUMBER, true);

        // The quick-reply list is a dialog; the picked reply makes rejectCall record true together
        // with the reply text.
        device.top().findViewById(R.id.tvReplySms).performClick();
        device.settle();
        String reply = device.app.getString(com.cylerix.core.R.string.call_sms_txt_callback);
        pick(ShadowDialog.getLatestDialog(), reply);

        assertEquals(Collections.singletonList("rejectCall " + call + " true " + reply), device.telecom);
    }

    /** A tap on the row of the dialog's list that shows the text. */
    private void pick(Dialog dialog, String text) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                device.settle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + Device.texts(list));
    }

    /**
     * Searches depth-first, the view itself before its children, and returns the first match or
     * null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
