/*
 * Tests that build blocking rules through the app's screens and then pass numbers through
 * device.screenCall. The screens are the Block tab, its add-number, keyword and country screens,
 * and the block settings switches. Each test checks the CallResponse returned along with the
 * intercept records, the server's black-list reports and the block notice. protectionTab onboards
 * and opens the third bottom-navigation tab; open, input, flip and confirm are the steps each test
 * chains. assertBlocked requires all four blocking flags, while assertAllowed checks only that the
 * call is not disallowed. recordedTypes lists intercept types in repository order, so each
 * expected list is the sequence of types for that test's blocked calls.
 */
package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.telecom.CallScreeningService.CallResponse;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.dearcall.R;
import com.cylerix.appcommonres.view.CommonEditText;
import com.cylerix.common.view.CommonList;
import com.cylerix.core.dao.model.InterceptedNumber;
import com.cylerix.core.module.CoreService;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.provider.ContactsCallLogStandInProvider;
import com.cylerix.standin.server.StandInServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Blocking: the rules made on the protection tab's screens, the intercept
 * switches, and each incoming call as Telecom hands it to the app's call-screening service.
 */
@RunWith(DeviceTestRunner.class)
public class BlockingTest {
    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    /** After the first start, the app opened from its icon with its Block tab tapped. */
    private Activity protectionTab() {
        // Onboarding first means the launch below reaches the main screen that holds the bottom
        // navigation.
        device.onboard(LoadingActivity.class);
        Activity main = device.launch(LoadingActivity.class);
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        // Index 2 is the third menu item; its item id is also the view id of the tab button that
        // gets the click.
        main.findViewById(tabs.getMenu().getItem(2).getItemId()).performClick();
        device.settle();
        return main;
    }

    /**
     * Clicks, lets the device settle, then returns the activity now on top, which is the screen
     * the button opened.
     */
    private Activity open(Activity screen, int button) {
        screen.findViewById(button).performClick();
        device.settle();
        return device.top();
    }

    /**
     * The screens' fields are CommonEditText wrappers, so the text goes into the inner EditText.
     */
    private static EditText input(Activity screen, int id) {
        return ((CommonEditText) screen.findViewById(id)).getEditText();
    }

    /**
     * Clicking the switch view toggles the row's setting; a second flip on the same row turns the
     * rule back off.
     */
    private static void flip(Activity screen, int row) {
        ((CommonList) screen.findViewById(row)).switchView.performClick();
    }

    /**
     * Presses OK on the most recently shown dialog; callers settle afterwards so its effects
     * complete.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.cylerix.core.R.id.dialog_btn_ok).performClick();
    }

    /**
     * Gives one entry per intercepted call, in the order the repository returns them.
     */
    private static List<Integer> recordedTypes() {
        List<Integer> types = new ArrayList<>();
        for (InterceptedNumber record : CoreService.getInstance().getCallModule().getBlackRepository().getInterceptedNumbers()) {
            types.add(record.getType());
        }
        return types;
    }

    private static void assertBlocked(CallResponse response) {
        assertNotNull("no response", response);
        assertTrue(response.getDisallowCall());
        assertTrue(response.getRejectCall());
        assertTrue(response.getSkipCallLog());
        assertTrue(response.getSkipNotification());
    }

    private static void assertAllowed(CallResponse response) {
        assertNotNull("no response", response);
        assertFalse(response.getDisallowCall());
    }

    /**
     * Returns null when no notification with id 7000 was posted, which is how the notice-off case
     * is checked.
     */
    private Notification blockNotice() {
        return shadowOf(device.app.getSystemService(NotificationManager.class)).getNotification(7000);
    }

    @Test
    public void aBlockedNumbersCallIsDisallowedCountedAndNoticedAndTheAddScreenNeedsANumber() throws Exception {
        device.inCountry("us").start(new StandInServer.Data());
        Activity main = protectionTab();

        Activity add = open(main, R.id.fabNumber);
        TextView ok = add.findViewById(R.id.tvNumberOk);
        // OK starts disabled and stays so for spaces alone; a ten-digit number is then entered and
        // accepted.
        assertFalse(ok.isEnabled());
        input(add, R.id.etNumber).setText("   ");
        assertFalse(ok.isEnabled());
        input(add, R.id.etNumber).setText("2015550123");
        ok.performClick();
        device.settle();

        // After one number is added, the list row's title is formatted with "1", and the server
        // must hold one black report for country code 1 and that number.
        assertEquals(main.getString(R.string.block_txt_myblacklist, "1"),
                ((CommonList) main.findViewById(R.id.viewBlackList)).title.getText().toString());
        assertEquals(1, StandInServer.blackReports("1", "2015550123"));

        // In the us country the national number matches the call +12015550123, while a number one
        // digit off goes through.
        assertBlocked(device.screenCall("+12015550123"));
        assertAllowed(device.screenCall("+12015550124"));

        // Only the single blocked call is recorded.
        assertEquals(Arrays.asList(4), recordedTypes());
        Notification notice = blockNotice();
        assertEquals(main.getString(R.string.push_txt_blocktitle), notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(main.getString(R.string.push_txt_blocksuccess, "1"), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap on the notice starts the count anew
        device.launch(shadowOf(notice.contentIntent).getSavedIntent());
        // Launching the notice's content intent resets the count since the last click to 0.
        assertEquals(0, CoreService.getInstance().getCallModule().getBlackRepository().getInterceptedCountSinceClick());
    }

    @Test
    public void aKeywordACountryAndTheUnknownNumberRuleEachBlockOnlyWhatTheyName() throws Exception {
        device.inCountry("us").start(new StandInServer.Data());
        // Ann is inserted with her display and normalized numbers so her later call from
        // +12015550177 is recognised as a contact's.
        ContentValues ann = new ContentValues();
        ann.put(ContactsCallLogStandInProvider.COLUMN_DISPLAY_NAME, "Ann");
        ann.put(ContactsCallLogStandInProvider.COLUMN_NUMBER, "(201) 555-0177");
        ann.put(ContactsCallLogStandInProvider.COLUMN_NORMALIZED_NUMBER, "+12015550177");
        ann.put(ContactsCallLogStandInProvider.COLUMN_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        device.app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, ann);
        Activity main = protectionTab();

        // numbers that end with 0123
        Activity keyword = open(main, R.id.fabKeyword);
        ((Spinner) keyword.findViewById(R.id.styleSpinner)).setSelection(2);
        device.settle();
        input(keyword, R.id.etNumber).setText("0123");
        keyword.findViewById(R.id.tvKeywordOk).performClick();
        device.settle();

        // France, picked through the picker's search
        Activity country = open(main, R.id.fabCountry);
        country.findViewById(R.id.inputCountrySpinner).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // find walks the picker dialog's views for the first EditText and ListView; typing the
        // name filters the list so that row 0 is the match.
        find(picker.getWindow().getDecorView(), EditText.class).setText("France");
        ListView matches = find(picker.getWindow().getDecorView(), ListView.class);
        matches.performItemClick(null, 0, 0);
        country.findViewById(R.id.tvOk).performClick();
        device.settle();

        // A US number ending 0123 is blocked and one ending 0124 allowed; the +33 number is
        // blocked by the country rule, while the +44 number is allowed until the next switch.
        assertBlocked(device.screenCall("+13035550123"));
        assertAllowed(device.screenCall("+13035550124"));
        assertBlocked(device.screenCall("+33123456789"));
        assertAllowed(device.screenCall("+442079460958"));

        // Block settings: calls from numbers that are not contacts
        flip(open(main, R.id.viewInterceptEnter), R.id.switch4);
        // Once the switch is on, the +44 number, not a contact, is blocked while Ann's number
        // still goes through.
        assertBlocked(device.screenCall("+442079460958"));
        assertAllowed(device.screenCall("+12015550177"));

        // Three blocked calls give three records, in call order.
        assertEquals(Arrays.asList(3, 5, 8), recordedTypes());
    }

    @Test
    public void atHomeInChinaTheForeignNumberRuleLeavesHomeRegionNumbersToTheBlockList() throws Exception {
        device.inCountry("cn").start(new StandInServer.Data());
        Activity main = protectionTab();
        Activity add = open(main, R.id.fabNumber);
        input(add, R.id.etNumber).setText("13800138000");
        add.findViewById(R.id.tvNumberOk).performClick();
        device.settle();
        flip(open(main, R.id.viewInterceptEnter), R.id.switch3);

        // The list entry blocks the +86 number; with switch3 on, the +852 number goes through
        // while the +33 one is blocked.
        assertBlocked(device.screenCall("+8613800138000"));
        assertAllowed(device.screenCall("+85221234567"));
        assertBlocked(device.screenCall("+33123456789"));
    }

    @Test
    public void aSwitchTurnedOffStopsItsRule() throws Exception {
        // Two other phones mark the same number with type 3, matching the intercept_count of 2 set
        // in the server config.
        device.inCountry("us").start(new StandInServer.Data().config("intercept_count", 2).markType(3, "Spam", 1, ""));
        device.markedByAnotherPhone("phone-b", "1", "3035550188", 3);
        device.markedByAnotherPhone("phone-c", "1", "3035550188", 3);
        Activity main = protectionTab();
        // The Block settings screen is reached by tapping two labels, and the activity then on top
        // is taken as that screen.
        device.tap(main.getString(R.string.setting_txt_setting));
        device.tap(main.getString(R.string.setting_txt_block));
        Activity block = device.top();

        // marked as spam by two users: blocked, without a notice once notices are off
        flip(block, R.id.viewBlackNotice);
        assertBlocked(device.screenCall("+13035550188"));
        // With the notice switch flipped, the blocked call posts no notice; flipping the
        // harassment switch then lets the same number through.
        assertNull(blockNotice());
        flip(block, R.id.switchCommonHarassment);
        assertAllowed(device.screenCall("+13035550188"));

        Activity settings = open(block, R.id.viewInterceptEnter);
        // switch3 on blocks the +33 number; a second flip allows it again.
        flip(settings, R.id.switch3);
        assertBlocked(device.screenCall("+33123456789"));
        flip(settings, R.id.switch3);
        assertAllowed(device.screenCall("+33123456789"));
        // Only the two blocked calls are recorded.
        assertEquals(Arrays.asList(6, 8), recordedTypes());
    }

    @Test
    public void anUnblockedNumberIsWhitelistedAndARemovedRuleStopsBlocking() throws Exception {
        device.inCountry("us").start(new StandInServer.Data());
        Activity main = protectionTab();
        Activity add = open(main, R.id.fabNumber);
        input(add, R.id.etNumber).setText("2015550123");
        add.findViewById(R.id.tvNumberOk).performClick();
        device.settle();
        Activity keyword = open(main, R.id.fabKeyword);
        // Keyword 201 with the default style shows in the list as a row named by
        // addblock_txt_startas, which serves as the lookup key below.
        input(keyword, R.id.etNumber).setText("201");
        keyword.findViewById(R.id.tvKeywordOk).performClick();
        device.settle();

        Activity list = open(main, R.id.viewBlackList);
        RecyclerView rows = list.findViewById(R.id.list);
        String prefix = list.getString(R.string.addblock_txt_startas);
        assertNotNull(row(rows, prefix));

        // the number's detail: Unblock, confirmed; the prefix rule still holds for the others
        row(rows, "+12015550123").performClick();
        device.settle();
        shadowOf(device.top()).clickMenuItem(R.id.action_intercept);
        confirm();
        device.settle();
        // the detail leaves the blocked colours
        assertEquals(Color.parseColor("#f5fafb"), ((ColorDrawable) device.top().findViewById(R.id.rlTop).getBackground()).getColor());
        // The unblocked number now goes through, while another 201 number is still blocked by the
        // prefix rule.
        assertAllowed(device.screenCall("+12015550123"));
        assertBlocked(device.screenCall("+12015550999"));

        // back on the list, the prefix rule deleted
        device.top().finish();
        device.settle();
        // Once the detail closes, the number's row is gone; the prefix row's delete icon and its
        // confirmation then remove the last rule.
        assertNull(row(rows, "+12015550123"));
        row(rows, prefix).findViewById(R.id.ivDelete).performClick();
        confirm();
        device.settle();
        assertAllowed(device.screenCall("+12015550999"));
        // With both rules gone, the black number count is 0.
        assertEquals(0, CoreService.getInstance().getCallModule().getBlackRepository().getBlackNumberCount());
    }

    /** The shown row of the list whose name reads text. */
    private static View row(RecyclerView rows, String text) {
        // Only attached children are scanned, so a row scrolled out of view is not found; null
        // means no shown row's tvName matches the text exactly.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.isShown() && text.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) return row;
        }
        return null;
    }

    /**
     * Depth-first search, the root included, returning the first view of the type or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
