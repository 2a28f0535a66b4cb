package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;
import com.cylerix.core.dao.model.MarkInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.dearcall.service.BusinessService;
import com.cylerix.dearcall.service.KeepLiveService;
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService;
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentWindowService;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.setting.SettingActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

import app.heartbeat.HeartbeatBusiness;

/**
 * Always-on features: the floating logo and its quick panel, the ongoing
 * notification and its shortcuts, the keep-alive work, the heartbeat and the restart on unlock,
 * each as the app's start or Android's broadcast sets it going.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AlwaysOnTest {
    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    /**
     * The app as an earlier run left it: the floating logo and the ongoing notification turned on
     * in its settings. Its process then starts on these.
     */
    public static class SettingsLeftOn extends App {
        @Override
        public void onCreate() {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(getString(R.string.is_show_permanent_window), true)
                    .putBoolean(getString(R.string.is_show_permanent_notice), true)
                    .commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = SettingsLeftOn.class)
    public void theAppsStartShowsTheFloatingLogoWhoseTapOpensTheQuickPanelWithTheTopContacts() throws Exception {
        device.start(new StandInServer.Data());
        device.addContact(101, "Alice", "5551001");
        device.addContact(102, "Bob", "5552001");
        device.addContact(103, "Carol", "5553001");
        long now = System.currentTimeMillis();
        device.addCall("5551001", now - 90000, 30, CallLog.Calls.INCOMING_TYPE);
        device.addCall("5552001", now - 30000, 20, CallLog.Calls.OUTGOING_TYPE);
        // the start the app's process asked for
        device.run(PermanentService.class);
        List<View> overlays = device.overlays();
        assertEquals(1, overlays.size());
        View logo = overlays.get(0);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // the first launch, which allows reading contacts and calls
        device.onboard(LoadingActivity.class);

        // a tap on the logo
        device.touch(logo, 0, 0);
        PermanentWindowService panel = device.run(PermanentWindowService.class);
        device.later(500);
        View window = panel.getWindow(10000);
        List<String> listed = Device.texts(window.findViewById(R.id.recycler_view));
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Alice", "Bob", "Add")) && !listed.contains("Carol"));
        // the logo steps aside while the panel is open, and comes back once it is closed
        device.run(PermanentService.class);
        assertEquals(View.GONE, logo.getVisibility());
        window.findViewById(R.id.iv_window_close).performClick();
        device.run(PermanentService.class);
        device.later(300);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(1, device.overlays().size());
    }

    @Test
    @Config(application = SettingsLeftOn.class)
    public void theOngoingNotificationsShortcutOpensTheLaunchScreenBeforeTheFirstLaunchAndItsScreenAfter() throws Exception {
        device.start(new StandInServer.Data());
        // the start the app's process asked for
        PermanentService service = device.run(PermanentService.class);
        int id = PermanentService.class.hashCode() - 1;
        Notification notice = shadowOf(device.app.getSystemService(NotificationManager.class)).getNotification(id);
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View shown = device.notificationView(id);
        assertEquals(service.getString(com.cylerix.core.R.string.notifi_btn_recentcall),
                ((TextView) shown.findViewById(R.id.tv_notice_recent)).getText().toString());
        // a tap on its settings shortcut
        shown.findViewById(R.id.view_notice_set).performClick();
        device.settle();
        assertTrue(String.valueOf(device.top()), device.top() instanceof LoadingActivity);
        device.leave();

        device.onboard(LoadingActivity.class);
        device.run(PermanentService.class);
        device.notificationView(id).findViewById(R.id.view_notice_set).performClick();
        device.settle();
        assertTrue(String.valueOf(device.top()), device.top() instanceof SettingActivity);
    }

    @Test
    public void theAppsStartRunsTheKeepAliveWorkAndItsAlarmTakesItUpAgainAfterAndroidStopsIt() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        // the start the app's process asked for
        KeepLiveService service = device.run(KeepLiveService.class);
        assertNotNull(service);
        AlarmManager alarms = device.app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(KeepLiveService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Android stops the service to free memory; three minutes on, its alarm starts it again
        device.kill(KeepLiveService.class);
        device.later(180_000);
        KeepLiveService again = device.run(KeepLiveService.class);
        assertNotNull(again);
        assertNotSame(service, again);
    }

    @Test
    public void afterLoginTheHeartbeatSyncsMarksOnceTheConfiguredIntervalHasPassed() throws Exception {
        device.inCountry("us").start(new StandInServer.Data().config("showtag_min_count", 1)
                .config("syncsignphone_heartbeat", 300).markType(1, "Spam", 1, ""));
        // the start the app's process asked for, then the first launch logs in
        device.run(BusinessService.class);
        device.onboard(LoadingActivity.class);
        device.markedByAnotherPhone("device-b", "1", "4155550123", 1);

        device.later(120_000);
        assertFalse(marked("+14155550123"));
        // five minutes on the wall clock since the heartbeat's last sync
        String lastSync = HeartbeatBusiness.class.getName() + "_LAST_TIME";
        ConfigMng.getInstance().putLong(lastSync, ConfigMng.getInstance().getLong(lastSync, 0L) - 300_000L);
        ConfigMng.getInstance().commitChanges();
        device.later(120_000);
        assertTrue(marked("+14155550123"));
    }

    @Test
    @Config(application = SettingsLeftOn.class)
    public void unlockingBringsBackTheLogoThatAndroidStoppedWhereTheUserLeftIt() throws Exception {
        device.start(new StandInServer.Data());
        device.grantOverlay();
        // the starts the app's process asked for
        device.run(BusinessService.class);
        device.run(PermanentService.class);
        View logo = device.overlays().get(0);
        // the user drags the logo away from its corner
        device.touch(logo, -100, -200);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) logo.getLayoutParams();
        int x = moved.x;
        int y = moved.y;

        // Android stops the logo's service; later the user unlocks the phone
        device.kill(PermanentService.class);
        assertTrue(device.overlays().isEmpty());
        device.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        device.settle();
        device.run(PermanentService.class);
        List<View> overlays = device.overlays();
        assertEquals(1, overlays.size());
        WindowManager.LayoutParams back = (WindowManager.LayoutParams) overlays.get(0).getLayoutParams();
        assertEquals(x, back.x);
        assertEquals(y, back.y);
    }

    private static boolean marked(String number) {
        MarkInfo info = CoreService.getInstance().getCallModule().getMarkRepository().getMarkInfo(number);
        return info != null && !TextUtils.isEmpty(info.getMarkShowContent());
    }
}
