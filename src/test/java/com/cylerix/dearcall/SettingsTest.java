package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;

import com.cylerix.android.dearcall.R;
import com.cylerix.appcommonres.view.CommonSelect;
import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.common.view.CommonList;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.setting.SettingModule;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.dearcall.notification.AppNotificationListenerService;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.loading.guide.NotificationManagerPermissionGuideActivity;
import com.cylerix.dearcall.ui.main.MainActivity;
import com.cylerix.dearcall.ui.main.permissionset.PermissionSetDialog;
import com.cylerix.dearcall.ui.main.permissionset.PermissionSetGuideListActivity;
import com.cylerix.dearcall.ui.setting.SettingActivity;
import com.cylerix.dearcall.ui.setting.SettingNetMonitorActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Settings and the screens it leads to: the switches, the language, the default
 * phone app, caller-ID display, about and its web pages, the update check against the server, the
 * permission checklist, feedback and rating, each reached from the main screen's "Settings".
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {
    /**
     * The base of every web address the tests put into the server config, so asserted URLs can be
     * built from the same constant.
     */
    private static final String WEBSITE = "https://dearcall.example/";
    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void theFloatingWindowSwitchTurnedOffIsReadBackOffAndReleaseBuildsHaveNoServerSwitch() throws Exception {
        // In the build under test, these two rows are expected to be gone (View.GONE).
        SettingActivity settings = openSettings(start(new StandInServer.Data()));
        assertEquals(View.GONE, settings.findViewById(R.id.switchService).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.traceless).getVisibility());

        CommonList window = settings.findViewById(R.id.showPermanentWindow);
        // device.touch sends a down event and an up event at the switch's centre, so the switch is
        // pressed while its click runs; after this first touch the saved setting reads on.
        device.touch(window.switchView);
        assertTrue(settings().isShowPermanentWindow());

        // off asks first; cancelled, it stays on
        device.touch(window.switchView);
        // The dialog's buttons are found by their resource strings, so the lookup follows the
        // app's current language.
        device.tapDialog(settings.getString(com.cylerix.core.R.string.common_btn_cancel));
        assertTrue(window.switchView.isChecked());
        assertTrue(settings().isShowPermanentWindow());
        // A second attempt to switch off, this time confirmed, flips both the switch and the saved
        // value.
        device.touch(window.switchView);
        device.tapDialog(settings.getString(com.cylerix.core.R.string.common_btn_ok));
        assertFalse(window.switchView.isChecked());
        assertFalse(settings().isShowPermanentWindow());
    }

    @Test
    public void aLanguageChosenFromTheMenuIsSavedAndTheScreensFollowIt() throws Exception {
        MainActivity main = start(new StandInServer.Data());
        SettingActivity settings = openSettings(main);
        // Device.texts lists visible texts in layout order, so the row reads as its label followed
        // by its current value.
        assertEquals(Arrays.asList("Language", "English"), Device.texts(settings.findViewById(R.id.language)));

        device.tap("Language");
        // Picking the Russian entry is expected to store the code "ru" under
        // LanguageConstant_language in ConfigMng.
        device.tapDialog("Русский");
        assertEquals("ru", ConfigMng.getInstance().getString("LanguageConstant_language", null));
        // the main screen starts anew in the chosen language, and so does settings from it
        assertTrue(String.valueOf(device.top()), device.top() instanceof MainActivity);
        // assertNotSame shows that the main screen was made anew, not that the old instance was
        // brought back.
        assertNotSame(main, device.top());
        // The Settings entry is now found by its Russian label, which only works if the new main
        // screen uses the chosen locale.
        device.tap("Настройки");
        assertEquals(Arrays.asList("Язык", "Русский"), Device.texts(device.top().findViewById(R.id.language)));
    }

    @Test
    public void settingsRequestsTheDefaultDialerRoleAndOnceHeldSendsTheUserToTheDefaultAppsSettings() throws Exception {
        MainActivity main = start(new StandInServer.Data());
        TelecomManager telecom = device.app.getSystemService(TelecomManager.class);
        // Another package holds the dialer role at first, so the row is expected to read Not set.
        shadowOf(telecom).setDefaultDialerPackage("com.android.dialer");
        // Both system screens are registered so the role request and the default-apps intent
        // resolve and are recorded in sent rather than dropped.
        device.otherApp(new ComponentName("com.android.server.telecom", "com.android.server.telecom.ChangeDefaultDialerActivity"),
                TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, null);
        device.otherApp(new ComponentName("com.android.settings", "com.android.settings.ManageDefaultApps"),
                "android.settings.MANAGE_DEFAULT_APPS_SETTINGS", null);
        SettingActivity settings = openSettings(main);
        CommonList row = settings.findViewById(R.id.setDialer);
        assertEquals(Arrays.asList("Default phone app", "Not set"), Device.texts(row));

        device.tap("Default phone app");
        Intent request = lastSent();
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, request.getAction());
        // The request must name this app's package as the one asking for the role.
        assertEquals(device.app.getPackageName(), request.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME));

        // the user accepts and comes back through the main screen
        shadowOf(telecom).setDefaultDialerPackage(device.app.getPackageName());
        // Back finishes settings, settle pops it and brings the main screen back, and reopening
        // settings makes the row read the role again.
        settings.onBackPressed();
        device.settle();
        settings = openSettings(main);
        assertEquals(Arrays.asList("Default phone app", "Set"), Device.texts(settings.findViewById(R.id.setDialer)));
        device.tap("Default phone app");
        // Once the role is held, tapping the row shows a Change dialog that leads to the system
        // default-apps settings instead of another role request.
        device.tapDialog("Change");
        assertEquals("android.settings.MANAGE_DEFAULT_APPS_SETTINGS", lastSent().getAction());
    }

    @Test
    public void theCallerInfoSwitchTurnedOffIsSavedAndTheBatteryRowAsksForTheExemption() throws Exception {
        MainActivity main = start(new StandInServer.Data());
        // Registered with the package scheme because the app's exemption intent carries data of
        // the form package:<app package>, as asserted below.
        device.otherApp(new ComponentName("com.android.settings", "com.android.settings.fuelgauge.RequestIgnoreBatteryOptimizations"),
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "package");
        openSettings(main);
        device.tap("Network monitor");
        Activity monitor = device.top();
        assertTrue(String.valueOf(monitor), monitor instanceof SettingNetMonitorActivity);

        CommonList during = monitor.findViewById(R.id.netmonitorContact);
        assertTrue(during.switchView.isChecked());
        // Only the switch for caller info during calls is touched; the end-of-call setting staying
        // on shows that the two are saved separately.
        device.touch(during.switchView);
        assertFalse(settings().isShowCallingContactInfo());
        assertTrue(settings().isShowEndCallContactInfo());

        device.tap("Battery optimization");
        Intent battery = lastSent();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + device.app.getPackageName(), battery.getDataString());
    }

    @Test
    public void aboutOpensThePrivacyPolicyAtTheConfigsAddress() throws Exception {
        // Both the policy and the terms addresses are configured, so the assertion shows that
        // About picks privacy_policy and not just any configured URL.
        MainActivity main = start(new StandInServer.Data()
                .config("privacy_policy", WEBSITE + "privacy").config("terms_service", WEBSITE + "terms"));
        openSettings(main);
        device.tap("About");
        device.tap("Privacy Policy");

        Activity page = device.top();
        assertTrue(String.valueOf(page), page instanceof BrowseWebActivity);
        assertEquals(WEBSITE + "privacy", shadowOf(((BrowseWebActivity) page).webView.getWebView()).getLastLoadedUrl());
        // The browser screen is expected to show the page's name among its texts.
        assertTrue(Device.texts(page.getWindow().getDecorView()).contains("Privacy Policy"));
    }

    @Test
    public void theUpdateCheckOffersANewerVersionOnTheServerAndNotTheSameOne() throws Exception {
        // The server first publishes version code "1", which the test expects the app to treat as
        // the version already installed.
        StandInServer.Data server = new StandInServer.Data().config("official_website", WEBSITE)
                .version("1", "1.0", 3, WEBSITE + "dearcall-1.apk", "First release");
        SettingActivity settings = openSettings(start(server));
        CommonList update = settings.findViewById(R.id.update);

        update.performClick();
        device.settle();
        // Up to date: the latest-version toast is shown, and no dialog is showing.
        assertEquals(settings.getString(com.cylerix.core.R.string.me_txt_update_latest), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // the server publishes version code 2
        server.version("2", "1.1", 3, WEBSITE + "dearcall-2.apk", "Faster caller ID");
        // The same Data object was changed after the server started, and the test relies on the
        // running server answering with code "2" now, without a restart.
        update.performClick();
        device.settle();
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(Arrays.asList("New version available", "Faster caller ID")));
        // Once a newer version is known, the update row also shows its red dot.
        assertEquals(View.VISIBLE, update.redDot.getVisibility());
        device.tapDialog("Update now");
        // Update now sends a VIEW intent with the new apk's URL to another app, which is recorded
        // in sent.
        Intent download = lastSent();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(WEBSITE + "dearcall-2.apk", download.getDataString());
    }

    @Test
    public void theChecklistShowsAMissingPermissionAsMissingLeadsToItsGuideAndChecksItOnReturn() throws Exception {
        openSettings(start(new StandInServer.Data()));
        device.tap("Block settings");
        // turning on auto blocking first shows what is missing in the compact panel
        device.touch(((CommonList) device.top().findViewById(R.id.viewAutoInterceptSet)).switchView);
        // The panel is an activity that lists only what is missing: the floating window row is
        // hidden because start() turned that service on, and the notification row shows.
        Activity panel = device.top();
        assertTrue(String.valueOf(panel), panel instanceof PermissionSetDialog);
        assertEquals(View.GONE, panel.findViewById(R.id.viewFloat).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.viewNotify).getVisibility());
        panel.onBackPressed();
        // frames() draws the screen frame by frame, so transitions that advance while drawing can
        // finish before the next tap; settle alone does not draw.
        device.frames(1000);

        device.tap("Blocking permissions");
        Activity list = device.top();
        assertTrue(String.valueOf(list), list instanceof PermissionSetGuideListActivity);

        // the floating window's service was turned on at the first start, notification access was not
        CommonSelect window = list.findViewById(R.id.viewFloat);
        // A shown checkIcon means granted; a shown rightTip means missing and is the button that
        // leads to that permission's guide.
        assertTrue(window.checkIcon.isShown());
        assertFalse(window.rightTip.isShown());
        CommonSelect notifications = list.findViewById(R.id.viewNotifyManager);
        assertFalse(notifications.checkIcon.isShown());
        assertTrue(notifications.rightTip.isShown());

        notifications.rightTip.performClick();
        device.settle();
        assertTrue(String.valueOf(device.top()), device.top() instanceof NotificationManagerPermissionGuideActivity);
        // Writing the listener's component into enabled_notification_listeners grants notification
        // access, as the user would on the system page.
        Settings.Secure.putString(device.app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(device.app, AppNotificationListenerService.class).flattenToString());
        device.top().onBackPressed();
        device.settle();
        // Back closes the guide, and the list that comes back is expected to check again and show
        // the notification row as granted.
        assertTrue(notifications.checkIcon.isShown());
        assertFalse(notifications.rightTip.isShown());
    }

    @Test
    public void feedbackWritesAMailToSupportAndRatingOpensTheStorePage() throws Exception {
        SettingActivity settings = openSettings(start(new StandInServer.Data()));

        // no e-mail app on the phone
        device.tap("Feedback");
        // With no mail app registered, Feedback shows the no_app_found toast instead of sending
        // anything.
        assertEquals(settings.getString(com.cylerix.core.R.string.no_app_found), ShadowToast.getTextOfLatestToast());

        // A compose screen for SENDTO on mailto lets the mail intent resolve, so Feedback now
        // sends a chooser that wraps it.
        device.otherApp(new ComponentName("com.example.mail", "com.example.mail.Compose"), Intent.ACTION_SENDTO, "mailto");
        device.tap("Feedback");
        Intent chooser = lastSent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@support.example", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the app's name, a newline and the account's user id in brackets; for an app
        // named X with user id 42 it reads "X\nUID:(42)".
        assertEquals(settings.getString(com.cylerix.core.R.string.app_call_name) + "\nUID:("
                + CoreService.getInstance().getAccountModule().getUserId() + ")", mail.getStringExtra(Intent.EXTRA_TEXT));

        device.tap("Rate us on Google Play");
        Intent store = lastSent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens the store page through a market: URI carrying this app's package name.
        assertEquals("market://details?id=" + device.app.getPackageName(), store.getDataString());
    }

    private static SettingModule settings() {
        // Saved settings are fetched through ConfigService on each call instead of being held in
        // the test.
        return ConfigService.getInstance().getSettingModule();
    }

    private Intent lastSent() {
        // The last intent the app sent to another app; get(-1) throws IndexOutOfBoundsException if
        // none was sent.
        return device.sent.get(device.sent.size() - 1);
    }

    /** The main screen's "Settings". */
    private SettingActivity openSettings(MainActivity main) {
        // The label comes from the core string resource, so it matches the main screen in whatever
        // language is current.
        device.tap(main.getString(com.cylerix.core.R.string.setting_txt_setting));
        Activity settings = device.top();
        // If settings did not open, the failure message names the activity that is on top instead.
        assertTrue(String.valueOf(settings), settings instanceof SettingActivity);
        return (SettingActivity) settings;
    }

    /**
     * Starts the app from its icon the first time: the consent accepted, the permissions allowed,
     * the floating-window service turned on, on to the main screen.
     */
    private MainActivity start(StandInServer.Data server) throws Exception {
        device.start(server);
        device.launch(LoadingActivity.class).findViewById(com.cylerix.core.R.id.tv_ok).performClick();
        device.settle();
        // With allowing on, the settle after tv_ok has answered every permission request; the
        // overlay and accessibility grants come next, before the guide's set button is tapped,
        // which is expected to lead to the main screen.
        device.grantOverlay();
        device.top().findViewById(R.id.tvGuideSet).performClick();
        device.settle();
        Activity main = device.top();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }
}
