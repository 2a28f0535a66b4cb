/*
 * Drives the app on a simulated phone through contact flows and checks the screens, lists,
 * provider rows and intents that result. Most tests build the same phone with phone(), then
 * onboard and launch the app with open(), and move through it by tapping rows found by their shown
 * text with tap and pick. After each action they call device.later or device.settle so the posted
 * work has run before anything is asserted. Confirmations go through dialogButton, which acts on
 * ShadowDialog's latest dialog, so the dialog being answered must be the newest one.
 */
package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;
import com.cylerix.core.module.ConfigService;
import com.cylerix.dearcall.ui.calllog.PhoneNumberCallLogActivity;
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentWindowService;
import com.cylerix.dearcall.ui.contact.AddTopContactActivity;
import com.cylerix.dearcall.ui.contact.ContactDetailActivity;
import com.cylerix.dearcall.ui.contact.secret.SecretContactActivity;
import com.cylerix.dearcall.ui.contact.secret.SecretPasswordActivity;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Contacts: a contact's or number's detail, one contact's call history, secret
 * contacts behind a passcode, traceless numbers, top contacts of the quick panel, and the hand-offs
 * to the phone's contacts and messaging apps. Alice has two numbers, Bob and Carol one each; Alice
 * and Bob have called.
 */
@RunWith(DeviceTestRunner.class)
public class ContactsTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own Device.
     */
    private final Device device = new Device();

    /**
     * Runs after each test, failed ones included, so the device started in phone() is stopped
     * every time.
     */
    @After
    public void stop() {
        device.stop();
    }

    /** The phone with its contacts and calls; the app onboarded once, then opened from its icon. */
    private Activity start() throws Exception {
        // phone() has to come first: it is where device.start runs, and open() onboards and
        // launches against that started device.
        phone();
        return open();
    }

    private void phone() throws Exception {
        // Unlike the call tests, the server data carries no config, marks or caller names.
        device.inCountry("us").start(new StandInServer.Data());
        // Alice is added twice under id 101, so one contact owns two phone rows; the detail list,
        // the SMS picker and the copy picker all rely on her having two numbers.
        device.addContact(101, "Alice", "5551001");
        device.addContact(101, "Alice", "5551002");
        device.addContact(102, "Bob", "5552001");
        // Carol (103) gets no call, so recents never show her and the quick panel leaves her out
        // until she is added there.
        device.addContact(103, "Carol", "5553001");
        // Calls are placed 90 s, 60 s and 30 s before now, so 5551002 is newer than 5551001 and
        // Bob's call is the newest of all.
        long now = System.currentTimeMillis();
        device.addCall("5551001", now - 90000, 30, CallLog.Calls.INCOMING_TYPE);
        device.addCall("5551002", now - 60000, 45, CallLog.Calls.OUTGOING_TYPE);
        device.addCall("5552001", now - 30000, 20, CallLog.Calls.INCOMING_TYPE);
    }

    private Activity open() {
        device.onboard(LoadingActivity.class);
        return device.launch(LoadingActivity.class);
    }

    /** The contacts tab, then the contact's row. */
    private Activity openContact(Activity main, String name) {
        // The wait lets the tab fill its list, because tap only searches rows that are already
        // children of the list.
        main.findViewById(R.id.tab_contact).performClick();
        device.later(1000);
        tap(main.findViewById(R.id.listContact), name);
        return device.top();
    }

    @Test
    public void theDetailShowsAContactsNumbers() throws Exception {
        Activity detail = openContact(start(), "Alice");

        // String.valueOf(detail) is the failure message, so a failing test names the activity that
        // actually ended up on top.
        assertTrue(String.valueOf(detail), detail instanceof ContactDetailActivity);
        assertEquals("Alice", text(detail, R.id.tvName));
        // The numbers are compared as sets because their order in the detail is not part of what
        // is checked.
        assertEquals(new HashSet<>(Arrays.asList("5551001", "5551002")), new HashSet<>(numbers(detail.findViewById(R.id.listPhoneNumber))));
        // The add-contact row stays hidden for a saved contact; the unknown-number test taps the
        // same row.
        assertEquals(View.GONE, detail.findViewById(R.id.llAddContact).getVisibility());
    }

    @Test
    public void theCallHistoryListsOnlyThatContactsCalls() throws Exception {
        Activity detail = openContact(start(), "Alice");

        detail.findViewById(R.id.llCallLog).performClick();
        device.later(500);

        Activity history = device.top();
        assertTrue(String.valueOf(history), history instanceof PhoneNumberCallLogActivity);
        // The newest call comes first: 5551002 (60 s ago) before 5551001 (90 s ago). Bob's 5552001
        // is left out even though it is newer than both.
        assertEquals(Arrays.asList("5551002", "5551001"), numbers(history.findViewById(R.id.listCallLog)));
    }

    @Test
    public void aCallLogPermissionRequestThatTheSystemCutShortIsAskedAgain() throws Exception {
        Activity detail = openContact(start(), "Alice");
        // With the permission denied and device.allowing off, the permission request stays open
        // until the test answers it itself.
        shadowOf(device.app).denyPermissions(android.Manifest.permission.READ_CALL_LOG);
        device.allowing = false;
        detail.findViewById(R.id.llCallLog).performClick();
        device.later(500);
        Activity history = device.top();
        dialogButton(R.id.dialog_btn_ok);
        // the request is interrupted: the system hands back empty answers
        history.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Leaving and reopening the history checks that the cut-short answer was not kept as a
        // refusal.
        history.onBackPressed();
        device.settle();

        detail.findViewById(R.id.llCallLog).performClick();
        device.later(500);
        history = device.top();
        dialogButton(R.id.dialog_btn_ok);
        // The reopened screen has to ask again; only after device.allow() does it list Alice's
        // calls, newest first.
        assertTrue(shadowOf(history).getLastRequestedPermission() != null);
        device.allow();
        assertEquals(Arrays.asList("5551002", "5551001"), numbers(history.findViewById(R.id.listCallLog)));
    }

    @Test
    public void aSecretContactLeavesTheContactsTabAndShowsOnlyAfterTheRightPasscode() throws Exception {
        Activity main = start();
        Activity detail = openContact(main, "Alice");

        // Marking Alice secret and going back reloads the contacts tab, where she must be gone
        // while Bob stays.
        shadowOf(detail).clickMenuItem(R.id.action_contact_secret);
        dialogButton(R.id.dialog_btn_ok);
        detail.onBackPressed();
        device.later(500);
        List<String> contacts = Device.texts(main.findViewById(R.id.listContact));
        assertFalse(contacts.toString(), contacts.contains("Alice"));
        assertTrue(contacts.toString(), contacts.contains("Bob"));

        // the first time: a passcode is set and entered again
        tap(main.findViewById(R.id.listContact), main.getString(com.cylerix.core.R.string.contact_txt_secretcontact));
        enterCode("1234");
        enterCode("1234");
        Activity secret = device.top();
        assertTrue(String.valueOf(secret), secret instanceof SecretContactActivity);
        // The secret list is reached only through the passcode gate and shows the contact that was
        // hidden.
        assertTrue(Device.texts(secret.findViewById(R.id.listContact)).contains("Alice"));

        secret.onBackPressed();
        device.settle();
        tap(main.findViewById(R.id.listContact), main.getString(com.cylerix.core.R.string.contact_txt_secretcontact));
        // A wrong code keeps the gate on top and shows the wrong-code text instead of opening the
        // list.
        enterCode("9999");
        Activity gate = device.top();
        assertTrue(String.valueOf(gate), gate instanceof SecretPasswordActivity);
        assertEquals(gate.getString(com.cylerix.core.R.string.common_txt_wrongcode), text(gate, R.id.tvErrorTip));
        // the phone is turned while the gate asks: it still takes the passcode
        device.stack.peek().recreate();
        device.settle();
        // The right code still works on the recreated gate, so the code set earlier is not lost
        // when the activity is rebuilt.
        enterCode("1234");
        assertTrue(String.valueOf(device.top()), device.top() instanceof SecretContactActivity);
    }

    @Test
    public void aContactDeletedFromItsDetailLeavesThePhoneAndTheContactsTab() throws Exception {
        Activity main = start();
        Activity detail = openContact(main, "Carol");

        // Deleting and confirming finishes the detail and removes contact 103 from the contacts
        // provider; the query by _ID checks the provider itself, not only the app's list.
        shadowOf(detail).clickMenuItem(R.id.action_del);
        dialogButton(R.id.dialog_btn_ok);

        assertTrue(detail.isFinishing());
        try (Cursor left = device.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID + " = 103", null, null)) {
            assertEquals(0, left.getCount());
        }
        // The tab is read after a longer wait, and must then list Bob but not Carol.
        device.later(1500);
        List<String> contacts = Device.texts(main.findViewById(R.id.listContact));
        assertFalse(contacts.toString(), contacts.contains("Carol"));
        assertTrue(contacts.toString(), contacts.contains("Bob"));
    }

    @Test
    public void aTracelessContactsCallsLeaveTheCallLog() throws Exception {
        Activity main = start();
        device.later(500);
        // No tab is clicked here, because the recents list is read straight from the launched main
        // screen.
        tap(main.findViewById(R.id.listCallLog), "Alice");
        Activity detail = device.top();

        // Making Alice traceless removes her calls from recents while Bob's stay.
        shadowOf(detail).clickMenuItem(R.id.action_contact_traceless);
        dialogButton(R.id.dialog_btn_ok);
        detail.onBackPressed();
        device.later(500);

        List<String> recents = Device.texts(main.findViewById(R.id.listCallLog));
        assertFalse(recents.toString(), recents.contains("Alice"));
        assertTrue(recents.toString(), recents.contains("Bob"));
    }

    @Test
    public void aContactAddedFromTheQuickPanelIsListedThere() throws Exception {
        start();
        // the user has the quick panel on, and taps the floating logo, which opens it
        ConfigService.getInstance().getSettingModule().setShowPermanentWindow(true);
        PermanentWindowService.start(device.app);
        PermanentWindowService panel = device.run(PermanentWindowService.class);
        device.later(500);
        ViewGroup grid = panel.getWindow(10000).findViewById(R.id.recycler_view);
        List<String> listed = Device.texts(grid);
        // Before anything is added, the panel shows Alice and Bob, who have calls, plus the Add
        // tile; Carol has no calls and is absent.
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Alice", "Bob", "Add")) && !listed.contains("Carol"));

        // The Add tile is tapped on its avatar view rather than on the row itself, which is why
        // the three-argument tap is used.
        tap(grid, "Add", R.id.view_avatar);
        Activity picker = device.top();
        assertTrue(String.valueOf(picker), picker instanceof AddTopContactActivity);
        device.later(1000);
        tap(picker.findViewById(R.id.listContact), "Carol");
        dialogButton(R.id.dialog_btn_ok);

        // The service is run again so its panel is rebuilt and can show Carol once she has been
        // picked.
        panel = device.run(PermanentWindowService.class);
        device.later(500);
        grid = panel.getWindow(10000).findViewById(R.id.recycler_view);
        listed = Device.texts(grid);
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Alice", "Bob", "Carol")));
    }

    @Test
    public void sendSmsCopyAndEditHandTheContactToTheRightApps() throws Exception {
        // Two apps are installed whose filters accept SENDTO on smsto: and EDIT on contacts
        // content URIs, so the app's intents have a target to resolve to.
        IntentFilter messages = new IntentFilter(Intent.ACTION_SENDTO);
        messages.addCategory(Intent.CATEGORY_DEFAULT);
        messages.addDataScheme("smsto");
        device.install("org.example.messages", messages);
        IntentFilter contacts = new IntentFilter(Intent.ACTION_EDIT);
        contacts.addCategory(Intent.CATEGORY_DEFAULT);
        contacts.addDataScheme("content");
        contacts.addDataAuthority(ContactsContract.AUTHORITY, null);
        device.install("org.example.contacts", contacts);
        Activity detail = openContact(start(), "Alice");

        // Alice has two numbers: the user picks one
        detail.findViewById(R.id.llMsg).performClick();
        // The picker offers both of Alice's numbers; choosing 5551002 makes the newest sent intent
        // a SENDTO for smsto:5551002.
        pick("5551002");
        Intent sms = device.sent.get(device.sent.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:5551002"), sms.getData());

        shadowOf(detail).clickMenuItem(R.id.action_copy);
        // Copy also asks which number to use, and the chosen 5551001 must become the clipboard's
        // primary text.
        pick("5551001");
        ClipboardManager clipboard = device.app.getSystemService(ClipboardManager.class);
        assertEquals("5551001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Edit needs no number pick: it targets the whole contact, so its URI ends in id 101.
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        device.settle();
        Intent edit = device.sent.get(device.sent.size() - 1);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.parse("content://com.android.contacts/contacts/101"), edit.getData());
    }

    @Test
    public void anUnknownNumberFromRecentsCanBeAddedAsAContact() throws Exception {
        // Only an INSERT filter for the raw_contact directory type is installed, which is what the
        // add-contact hand-off has to match.
        IntentFilter contacts = new IntentFilter(Intent.ACTION_INSERT);
        contacts.addCategory(Intent.CATEGORY_DEFAULT);
        contacts.addDataType("vnd.android.cursor.dir/raw_contact");
        device.install("org.example.contacts", contacts);
        // phone() is called instead of start(), so the unknown missed call can be logged before
        // open() launches the app.
        phone();
        device.addCall("5559999", System.currentTimeMillis() - 10000, 0, CallLog.Calls.MISSED_TYPE);
        Activity main = open();
        device.later(500);

        tap(main.findViewById(R.id.listCallLog), "5559999");
        Activity detail = device.top();
        assertTrue(String.valueOf(detail), detail instanceof ContactDetailActivity);
        // For a number with no contact, the name field shows the number itself and the detail
        // lists just that one number.
        assertEquals("5559999", text(detail, R.id.tvName));
        assertEquals(Arrays.asList("5559999"), numbers(detail.findViewById(R.id.listPhoneNumber)));

        detail.findViewById(R.id.llAddContact).performClick();
        device.settle();
        Intent insert = device.sent.get(device.sent.size() - 1);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The number reaches the contacts app through the Insert.PHONE extra of the INSERT intent.
        assertEquals("5559999", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /**
     * Presses each digit's key on the screen on top, then waits once. keys is indexed by digit
     * value, so '7' - '0' = 7 picks R.id.tv7; a character outside '0'..'9' gives an index outside
     * 0..9, which throws ArrayIndexOutOfBoundsException.
     */
    private void enterCode(String code) {
        Activity gate = device.top();
        int[] keys = {R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9};
        for (char digit : code.toCharArray()) {
            gate.findViewById(keys[digit - '0']).performClick();
        }
        device.later(500);
    }

    private void dialogButton(int id) {
        // The settle lets the dialog appear, so getLatestDialog returns the one just opened and
        // not an older one.
        device.settle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        device.later(500);
    }

    /** In the list dialog on top, the row that shows the number. */
    private void pick(String number) {
        device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_custom_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (number.equals(((TextView) row.findViewById(R.id.tvPhoneNumber)).getText().toString())) {
                list.performItemClick(row, i, i);
                device.settle();
                return;
            }
        }
        throw new AssertionError(number + " not offered");
    }

    /**
     * NO_ID makes the overload click the whole row.
     */
    private void tap(ViewGroup list, String text) {
        tap(list, text, View.NO_ID);
    }

    /** Taps the row of the list that shows the text (or the view with that id inside the row). */
    private void tap(ViewGroup list, String text, int id) {
        // Only the current children are searched, and the first row whose texts include the exact
        // string is the one clicked. If none matches, the failure lists every text the list shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Device.texts(row).contains(text)) {
                (id == View.NO_ID ? row : row.findViewById(id)).performClick();
                device.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + Device.texts(list));
    }

    /** The numbers that the rows of a list show, top to bottom. */
    private static List<String> numbers(ViewGroup list) {
        // Reads tvPhoneNumber from each child in child order; a row without that view makes the
        // cast chain throw a NullPointerException.
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.add(((TextView) list.getChildAt(i).findViewById(R.id.tvPhoneNumber)).getText().toString());
        }
        return numbers;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
