/*
 * Drives the app's main screen end to end through a Device: each test starts a fresh device, seeds
 * contacts and call-log rows into its providers, walks the first-run screens to MainActivity, then
 * clicks views and asserts what the lists, dialogs, sent intents and server record. The device
 * field is the only shared state, and stop tears it down after every test. Each click is followed
 * by device.settle or device.later before anything is asserted. The rows, title and row helpers
 * read a RecyclerView's laid-out children by their visible titles, so assertions compare plain
 * strings in screen order.
 */
package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.dearcall.R;
import com.cylerix.appcommonres.view.CommonEditText;
import com.cylerix.appcommonres.view.CommonL3_1;
import com.cylerix.appcommonres.view.CommonL3_2;
import com.cylerix.common.view.CommonList;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.dearcall.ui.contact.ContactDetailActivity;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.loading.guide.FloatPermissionGuideActivity;
import com.cylerix.dearcall.ui.loading.guide.NotificationManagerPermissionGuideActivity;
import com.cylerix.dearcall.ui.main.MainActivity;
import com.cylerix.dearcall.ui.search.SearchContactActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.call.ResourceIds;

/**
 * The main screen and its tabs: contacts, the dial pad with its T9 search and
 * secret codes, the recents list, the protection tab and the global search, on contacts and calls
 * seeded in the phone's providers.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {
    /**
     * 60 * 60 * 1000 ms, used to backdate seeded calls; for example, 48 * HOUR puts a call two
     * days before now, onto an earlier day header.
     */
    private static final long HOUR = 3600_000L;
    /**
     * JUnit 4 builds a new test instance per test method, so every test gets its own Device and
     * nothing carries over between tests.
     */
    private final Device device = new Device();

    /**
     * Runs after every test, whether it passed or failed, so a device started by one test never
     * leaks into the next.
     */
    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void theContactsTabListsContactsByFirstCharacterAndFollowsTheProvider() throws Exception {
        // The seed runs after device.start but before the app's first launch, so the contacts tab
        // loads these three rows on its first query.
        MainActivity main = start(() -> {
            device.addContact(1, "Bob", "5551002");
            device.addContact(2, "alice", "5551001");
            device.addContact(3, "7-Eleven", "5551003");
        });

        main.findViewById(R.id.tab_contact).performClick();
        device.later(1000);

        // Index 0 of main.fragments is the contacts tab, the one whose tab was just clicked.
        RecyclerView list = main.fragments.get(0).requireView().findViewById(ResourceIds.listContact);
        // "Private contacts" heads the list, then "#" groups a name starting with a digit.
        // Lower-case "alice" still falls under "A", ahead of "B", so grouping ignores case.
        assertEquals(Arrays.asList("Private contacts", "#", "7-Eleven", "A", "alice", "B", "Bob"), rows(list));

        // a contact saved while the app runs comes in through the provider's observer
        device.addContact(4, "Zoe", "5551004");
        // No tab switch or reload happens here; only the provider change can bring Zoe in, under a
        // new "Z" header at the end.
        device.later(1000);
        assertEquals(Arrays.asList("Private contacts", "#", "7-Eleven", "A", "alice", "B", "Bob", "Z", "Zoe"), rows(list));

        // Bob was seeded with id 1 and 5551002, so the extras below must carry exactly those
        // values.
        row(list, "Bob").performClick();
        device.settle();
        Activity detail = device.top();
        assertTrue(String.valueOf(detail), detail instanceof ContactDetailActivity);
        assertEquals(1L, detail.getIntent().getLongExtra("EX_CONTACT_ID", 0));
        assertEquals("5551002", detail.getIntent().getStringExtra("EX_PHONE_NUMBER"));
    }

    @Test
    public void typedDigitsShowTheMatchingContactWithTheMatchHighlighted() throws Exception {
        MainActivity main = start(() -> {
            device.addContact(1, "alice", "5551001");
            device.addContact(2, "Carl", "5551002");
            device.addCall("5559999", System.currentTimeMillis() - HOUR, 30, CallLog.Calls.MISSED_TYPE);
        });
        // The dial pad belongs to the recents fragment, so the returned view also holds the search
        // results list.
        View dialpad = openDialpad(main);

        // 2 2 spells "ca" among its letter pairs
        type(dialpad, "22");
        RecyclerView results = dialpad.findViewById(ResourceIds.listSearch);
        // Key 2 carries a, b and c, so "22" matches Carl's "Ca". Alice spells 2 then 5 ('l'), and
        // no seeded number contains "22", so Carl is the only row.
        assertEquals(Arrays.asList("Carl"), rows(results));
        // highlighted joins the colour-span text, so "Ca" means exactly the two matched letters
        // are coloured.
        assertEquals("Ca", highlighted(((CommonL3_1) row(results, "Carl").findViewById(R.id.l3_1)).titleView));

        // past two digits only numbers match: the call log's number that is no contact's
        dialpad.findViewById(R.id.dialpadClearChar).performLongClick();
        // Only 5559999 contains "999"; neither contact number does, so the call-log number is the
        // only row.
        type(dialpad, "999");
        assertEquals(Arrays.asList("5559999"), rows(results));
        assertEquals("999", highlighted(((CommonL3_1) row(results, "5559999").findViewById(R.id.l3_1)).titleView));
    }

    @Test
    public void theCallButtonPlacesTheTypedNumberThroughTheSim() throws Exception {
        // Kept so the call intent's phone account extra can be compared to this exact handle.
        PhoneAccountHandle sim = device.simCard("1", "us");
        MainActivity main = start(() -> { });
        View dialpad = openDialpad(main);

        // Eight digits go in, then one tap on the clear key drops the last, leaving "5551234".
        type(dialpad, "55512345");
        dialpad.findViewById(R.id.dialpadClearChar).performClick();
        assertEquals("5551234", ((TextView) dialpad.findViewById(R.id.dialpadInput)).getText().toString());
        main.callFab.performClick();
        device.settle();

        // The newest entry in device.sent is the intent the call button just fired.
        Intent call = device.sent.get(device.sent.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        assertEquals(sim, call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        // The input is emptied once the call is placed.
        assertEquals("", ((TextView) dialpad.findViewById(R.id.dialpadInput)).getText().toString());
    }

    @Test
    public void aSecretCodeGoesToTheTelephonyOnceTheAppIsTheDialerAndAsksForTheRoleBefore() throws Exception {
        TelecomManager telecom = device.app.getSystemService(TelecomManager.class);
        // Another package holds the dialer role, so the app is not the default dialer yet.
        shadowOf(telecom).setDefaultDialerPackage("com.android.dialer");
        MainActivity main = start(() -> { });
        // Registers an activity for ACTION_CHANGE_DEFAULT_DIALER so the app's role request
        // resolves to a screen.
        device.otherApp(new ComponentName("com.android.server.telecom", "com.android.server.telecom.ChangeDefaultDialerActivity"),
                TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, null);
        View dialpad = openDialpad(main);

        type(dialpad, "*#*#4636#*#*");
        // Typing the full code while not the default dialer yields a role request naming the app's
        // own package, not a telephony call.
        Intent request = device.sent.get(device.sent.size() - 1);
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, request.getAction());
        assertEquals(device.app.getPackageName(), request.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME));

        // The app now holds the role; the same code typed again must go through.
        shadowOf(telecom).setDefaultDialerPackage(device.app.getPackageName());
        dialpad.findViewById(R.id.dialpadClearChar).performLongClick();
        type(dialpad, "*#*#4636#*#*");
        // Only the digits between "*#*#" and "#*#*" reach TelephonyManager, which the shadow
        // records as the list of special codes sent.
        assertEquals(Arrays.asList("4636"),
                shadowOf(device.app.getSystemService(TelephonyManager.class)).getSentDialerSpecialCodes());
    }

    @Test
    public void recentsGroupsCallsByDayWithContactNamesAndCountsAndFollowsTheCallLog() throws Exception {
        // today() keeps "now minus a few minutes" on the same day, so the "Today" header holds all
        // three recent calls.
        long now = today();
        MainActivity main = start(() -> {
            device.addContact(1, "alice", "5551001");
            device.addCall("5551001", now - 2 * 60_000L, 30, CallLog.Calls.INCOMING_TYPE);
            device.addCall("5559999", now - 3 * 60_000L, 30, CallLog.Calls.MISSED_TYPE);
            device.addCall("5551001", now - 4 * 60_000L, 30, CallLog.Calls.OUTGOING_TYPE);
            device.addCall("5558888", now - 48 * HOUR, 30, CallLog.Calls.INCOMING_TYPE);
        });

        // Index 1 of main.fragments is the recents tab, which is shown without any tab click.
        RecyclerView list = main.fragments.get(1).requireView().findViewById(ResourceIds.listCallLog);
        List<String> rows = rows(list);
        // The five rows are: Today, alice, 5559999, the earlier day's header (its text depends on
        // the date, so it is not asserted), and 5558888.
        assertEquals(5, rows.size());
        assertEquals(Arrays.asList("Today", "alice", "5559999"), rows.subList(0, 3));
        assertEquals("5558888", rows.get(4));
        // Alice's calls at -2 and -4 minutes share one row with count "(2)" although 5559999's
        // call at -3 lies between them, so rows merge by number within a day, not by adjacency.
        assertEquals("(2)", ((CommonL3_1) row(list, "alice").findViewById(R.id.l3_1)).countView.getText().toString());

        // a call logged while the app runs comes in through the call log's observer
        device.addCall("5557777", now - 60_000L, 30, CallLog.Calls.INCOMING_TYPE);
        device.settle();
        // The new call at -1 minute sorts first under Today, newest first.
        assertEquals(Arrays.asList("Today", "5557777", "alice", "5559999"), rows(list).subList(0, 4));
    }

    @Test
    public void deletingOneEntryAndClearingAllRemoveThemFromTheCallLog() throws Exception {
        long now = today();
        MainActivity main = start(() -> {
            device.addContact(1, "alice", "5551001");
            device.addCall("5551001", now - 2 * 60_000L, 30, CallLog.Calls.INCOMING_TYPE);
            device.addCall("5551001", now - 4 * 60_000L, 30, CallLog.Calls.OUTGOING_TYPE);
            device.addCall("5559999", now - 3 * 60_000L, 30, CallLog.Calls.MISSED_TYPE);
            device.addCall("5551001", now - 48 * HOUR, 30, CallLog.Calls.INCOMING_TYPE);
        });
        RecyclerView list = main.fragments.get(1).requireView().findViewById(ResourceIds.listCallLog);

        // long press, confirm: that number's calls of that day go, its earlier call stays
        row(list, "alice").performLongClick();
        // The long press opens a confirm dialog; its OK button performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        device.settle();
        // Read straight from the provider, newest first: both of alice's calls from today are
        // gone, her 48-hour-old call and 5559999 remain.
        assertEquals(Arrays.asList("5559999", "5551001"), callLogNumbers());
        assertEquals(Arrays.asList("Today", "5559999"), rows(list).subList(0, 2));

        // the menu's "delete all", confirmed
        main.findViewById(R.id.iv_more).performClick();
        // iv_more opens a popup menu; its delete item is triggered directly, and then a second
        // confirm dialog must be accepted.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_call_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        device.settle();
        assertEquals(new ArrayList<String>(), callLogNumbers());
        assertEquals(new ArrayList<String>(), rows(list));
    }

    @Test
    public void theSuspectedCheckReportsRareUnknownNumbersToTheServer() throws Exception {
        // Country "us" gives prefix "1", the first key of the server's report counts below.
        device.simCard("1", "us");
        long now = System.currentTimeMillis();
        MainActivity main = start(() -> {
            device.addContact(1, "alice", "5551001");
            device.addCall("5551001", now - HOUR, 30, CallLog.Calls.INCOMING_TYPE);
            device.addCall("5559999", now - 2 * HOUR, 30, CallLog.Calls.MISSED_TYPE);
            // 5557777 calls three times, at -3, -4 and -5 hours, so it is a frequent number rather
            // than a rare one.
            for (int i = 0; i < 3; i++) device.addCall("5557777", now - (3 + i) * HOUR, 30, CallLog.Calls.INCOMING_TYPE);
        });

        // The check button lives in a dialog already shown when start returns.
        View check = ShadowDialog.getLatestDialog().findViewById(R.id.tv_start_check);
        check.performClick();
        device.later(2000);
        TextView content = ShadowDialog.getLatestDialog().findViewById(com.cylerix.core.R.id.tv_content);
        // The done text carries "1": of the three numbers, only 5559999 is unknown and rare, since
        // 5551001 is a contact and 5557777 calls often.
        assertEquals(main.getString(com.cylerix.core.R.string.calllog_baohuo_txt_done, "1"), content.getText().toString());
        // The same button is tapped again once the count is shown; only after this tap settles are
        // the server counts read.
        check.performClick();
        device.settle();

        assertEquals(1, StandInServer.suspectedReports("1", "5559999"));
        assertEquals(0, StandInServer.suspectedReports("1", "5557777"));
        assertEquals(0, StandInServer.suspectedReports("1", "5551001"));
    }

    @Test
    public void theSearchFindsContactsByNameAndCallLogNumbers() throws Exception {
        MainActivity main = start(() -> {
            device.addContact(1, "alice", "5551001");
            device.addContact(2, "Bob", "5551002");
            device.addCall("5559999", System.currentTimeMillis() - HOUR, 30, CallLog.Calls.MISSED_TYPE);
        });

        main.findViewById(R.id.tv_search).performClick();
        device.settle();
        SearchContactActivity search = (SearchContactActivity) device.top();
        EditText field = search.findViewById(ResourceIds.etSearch);
        field.setText("bo");
        device.settle();
        RecyclerView results = search.findViewById(ResourceIds.listSearch);
        assertEquals(Arrays.asList("Bob"), rows(results));
        assertEquals("Bo", highlighted(((CommonL3_1) row(results, "Bob").findViewById(R.id.l3_1)).titleView));

        field.setText("9999");
        device.settle();
        assertEquals(Arrays.asList("5559999"), rows(results));
        row(results, "5559999").performClick();
        device.settle();
        assertTrue(String.valueOf(device.top()), device.top() instanceof ContactDetailActivity);
        assertEquals("5559999", device.top().getIntent().getStringExtra("EX_PHONE_NUMBER"));
    }

    @Test
    public void theMainScreenTipsTheFloatingWindowAndRoutesNotificationIntentsToTheirTabsAndScreens() throws Exception {
        device.start(new StandInServer.Data());
        device.onboard(LoadingActivity.class);
        // two days after the floating-window guide (the time it stored), the service is off again
        long guideShown = ConfigMng.getInstance().getLong("key_last_tip_float_time", 0L);
        // Moving that time back 49 hours makes more than two days (48 hours) appear to have passed
        // since the guide.
        ConfigMng.getInstance().putLong("key_last_tip_float_time", guideShown - Duration.ofHours(49).toMillis());
        ConfigMng.getInstance().commitChanges();
        // An empty list of enabled accessibility services makes the app's service count as off.
        Settings.Secure.putString(device.app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        MainActivity main = (MainActivity) device.launch(LoadingActivity.class);

        Dialog tip = null;
        // Keeps the last dialog that is still showing and has a tv_set button, which is the
        // floating-window tip.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_set) != null) tip = dialog;
        }
        assertNotNull(tip);
        tip.findViewById(R.id.tv_set).performClick();
        device.settle();
        assertTrue(String.valueOf(device.top()), device.top() instanceof FloatPermissionGuideActivity);

        // routed's flags make the running MainActivity take the intent instead of a new instance;
        // type 300 under local_router_type selects tab 2.
        assertSame(main, device.launch(routed("local_router_type", 300)));
        assertEquals(2, main.viewPager.getCurrentItem());
        // Type 700 under the same key returns to tab 0.
        device.launch(routed("local_router_type", 700));
        assertEquals(0, main.viewPager.getCurrentItem());
        // A PUSH_TYPE key with 200 opens a screen rather than switching a tab.
        device.launch(routed("PUSH_TYPE", 200));
        assertTrue(String.valueOf(device.top()), device.top() instanceof NotificationManagerPermissionGuideActivity);
    }

    @Test
    public void theProtectionTabCountsBlockedNumbersKeepsItsSwitchesAndUpdatesTheMarkData() throws Exception {
        device.simCard("1", "us");
        // showtag_min_count 2 means a number's mark appears only once two marks exist, which is
        // why two other phones mark it below.
        MainActivity main = start(new StandInServer.Data().markType(1, "Spam", 1, "").config("showtag_min_count", 2),
                () -> device.addCall("5559999", System.currentTimeMillis() - HOUR, 30, CallLog.Calls.MISSED_TYPE));
        main.findViewById(R.id.tab_intercept).performClick();
        device.settle();
        View tab = main.fragments.get(2).requireView();
        CommonList blackList = tab.findViewById(R.id.viewBlackList);
        // The black-list title carries the count, "0" before any number is added.
        assertEquals(main.getString(R.string.block_txt_myblacklist, "0"), blackList.title.getText().toString());

        tab.findViewById(R.id.fabNumber).performClick();
        device.settle();
        Activity add = device.top();
        ((CommonEditText) add.findViewById(ResourceIds.etNumber)).editText.setText("5556666");
        add.findViewById(ResourceIds.tvNumberOk).performClick();
        device.settle();
        // Confirming the number closes the add screen and returns to the main screen, where the
        // count reads "1".
        assertSame(main, device.top());
        assertEquals(main.getString(R.string.block_txt_myblacklist, "1"), blackList.title.getText().toString());

        ((CommonList) tab.findViewById(R.id.viewBlackNotice)).switchView.performClick();
        // The switch tap is saved to the setting module at once and reads back as off.
        assertFalse(ConfigService.getInstance().getSettingModule().isInterceptNoticeSet());

        // meanwhile two other phones mark the number that called as spam
        markFromOtherPhone("device-b", "1", "5559999", 1);
        markFromOtherPhone("device-c", "1", "5559999", 1);
        TextView updated = tab.findViewById(R.id.tvUpdateTime);
        // No update has run yet, so the time label reads "never".
        assertEquals(main.getString(R.string.block_txt_never), updated.getText().toString());
        tab.findViewById(R.id.tvUpdateDB).performClick();
        device.later(300);
        device.later(3000);
        assertEquals(main.getString(R.string.block_txt_updateok),
                ((TextView) main.findViewById(R.id.tv_update)).getText().toString());
        // A finished update stores a positive time and replaces the "never" label.
        assertTrue(ConfigMng.getInstance().getLong("key_last_update_db_time", 0) > 0);
        assertFalse(main.getString(R.string.block_txt_never).equals(updated.getText().toString()));

        main.findViewById(R.id.tab_calllog).performClick();
        device.settle();
        RecyclerView recents = main.fragments.get(1).requireView().findViewById(ResourceIds.listCallLog);
        // Two marks of type 1 now reach the recents row, meeting the minimum of 2, so the tip
        // shows the count "2" and the name "Spam".
        assertEquals(main.getString(com.cylerix.core.R.string.tag_txt_tagdetail, "2", "Spam"),
                ((CommonL3_1) row(recents, "5559999").findViewById(R.id.l3_1)).tipView.getText().toString());
    }

    /** Another phone marks the number on the server, under its own account. */
    private static void markFromOtherPhone(String deviceId, String phonePrefix, String number, int type) throws Exception {
        // POSTs a mark in the server's own protocol, e.g.
        // {"phone_prefix":"1","phone_number":"5559999","type_list":[1]}.
        HttpURLConnection post = (HttpURLConnection) new URL(StandInServer.getUrl() + "/tag/signPhone").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // The "base" header's device_id is what makes the server count this as a different phone
        // from the app's.
        post.setRequestProperty("base", "{\"device_id\":\"" + deviceId + "\"}");
        post.getOutputStream().write(("{\"phone_prefix\":\"" + phonePrefix + "\",\"phone_number\":\"" + number
                + "\",\"type_list\":[" + type + "]}").getBytes(StandardCharsets.UTF_8));
        // Reading the response code also completes the request; anything but 200 fails the test
        // here.
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    private Intent routed(String key, int type) {
        // SINGLE_TOP with CLEAR_TOP routes the intent to the existing MainActivity, which
        // assertSame then checks.
        return new Intent(device.app, MainActivity.class).putExtra(key, type)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Seeds the phone, then starts the app from its icon the first time: the consent accepted, the
     * permissions allowed, the floating-window service turned on, on to the main screen.
     */
    private MainActivity start(Runnable seed) throws Exception {
        // Uses an empty server configuration when a test needs no mark types or config values.
        return start(new StandInServer.Data(), seed);
    }

    private MainActivity start(StandInServer.Data server, Runnable seed) throws Exception {
        // The device must start before seeding, because the seed writes into its providers.
        device.start(server);
        seed.run();
        // tv_ok accepts the consent screen shown at first launch.
        device.launch(LoadingActivity.class).findViewById(com.cylerix.core.R.id.tv_ok).performClick();
        device.settle();
        // The overlay permission is granted before tvGuideSet is tapped, so the guide can go on to
        // the main screen.
        device.grantOverlay();
        device.top().findViewById(R.id.tvGuideSet).performClick();
        device.settle();
        Activity main = device.top();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** The floating key button opens the dial pad of the recents tab. */
    private View openDialpad(MainActivity main) {
        // Returns the recents fragment's root, from which callers find both the dial pad keys and
        // the search list.
        View dialpad = main.fragments.get(1).requireView();
        dialpad.findViewById(R.id.fab_call).performClick();
        device.settle();
        return dialpad;
    }

    private void type(View dialpad, String keys) {
        for (char c : keys.toCharArray()) {
            int id;
            // Only digits, '*' and '#' map to keys; a digit's holder id is looked up by the name
            // "dialpad_<digit>_holder".
            if (c == '*') id = R.id.dialpad_asterisk_holder;
            else if (c == '#') id = R.id.dialpad_hashtag_holder;
            else id = dialpad.getResources().getIdentifier("dialpad_" + c + "_holder", "id", device.app.getPackageName());
            dialpad.findViewById(id).performClick();
        }
        // One settle after the whole sequence lets the search or the code handling react to the
        // full input.
        device.settle();
    }

    /** Each shown row's title: a section or date header, or the name or number of a contact or call. */
    /**
     * Now, or ten minutes into today when the day has just begun, so that calls a few minutes before
     * it fall on today; in the last minute of a day it waits for the next, which the test then spans.
     */
    private static long today() throws InterruptedException {
        LocalDateTime now = LocalDateTime.now();
        // From 23:59 on, it sleeps until one second past midnight, so a test's calls and its check
        // fall on the same day.
        if (now.toLocalTime().isAfter(LocalTime.of(23, 59))) {
            Thread.sleep(Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).toMillis() + 1000);
        }
        LocalDateTime earliest = LocalDate.now().atTime(0, 10);
        // At 00:03 this returns 00:10, so a call at -4 minutes lands at 00:06, still today; at
        // 14:00 it returns the current time.
        return Math.max(System.currentTimeMillis(), earliest.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // getChildCount counts only laid-out children, so rows scrolled off the 360x640 dp screen
        // are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(title(list.getChildAt(i)));
        }
        return rows;
    }

    private static String title(View row) {
        TextView title;
        // The first view found wins, checked in this order: l3_2, l3_1, tvTitle, then tvDateTime
        // for a date header.
        if (row.findViewById(R.id.l3_2) != null) title = ((CommonL3_2) row.findViewById(R.id.l3_2)).titleView;
        else if (row.findViewById(R.id.l3_1) != null) title = ((CommonL3_1) row.findViewById(R.id.l3_1)).titleView;
        else if (row.findViewById(com.cylerix.core.R.id.tvTitle) != null) title = row.findViewById(com.cylerix.core.R.id.tvTitle);
        else title = row.findViewById(R.id.tvDateTime);
        return title.getText().toString();
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(title(list.getChildAt(i)))) return list.getChildAt(i);
        }
        // The message lists the titles that are shown, so a failing lookup shows what was there
        // instead.
        throw new AssertionError(title + " not in " + rows(list));
    }

    /** The text under the view's colour spans. */
    private static String highlighted(TextView view) {
        assertTrue(view.getText() instanceof Spanned);
        Spanned text = (Spanned) view.getText();
        StringBuilder marked = new StringBuilder();
        // The span texts are joined in the order getSpans returns them; a span over 0..2 of "Carl"
        // gives "Ca".
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            marked.append(text, text.getSpanStart(span), text.getSpanEnd(span));
        }
        return marked.toString();
    }

    private List<String> callLogNumbers() {
        List<String> numbers = new ArrayList<>();
        // Only the NUMBER column is fetched, newest call first, matching the order of the recents
        // list.
        try (Cursor cursor = device.app.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER}, null, null, CallLog.Calls.DATE + " DESC")) {
            while (cursor.moveToNext()) numbers.add(cursor.getString(0));
        }
        return numbers;
    }
}
