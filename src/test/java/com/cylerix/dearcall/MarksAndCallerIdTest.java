package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.dearcall.R;
import com.cylerix.dearcall.ui.caller.PhoneMarkActivity;
import com.cylerix.dearcall.ui.contact.ContactDetailActivity;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.main.MainActivity;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Marks and caller ID from the screens: a number marked from its detail screen,
 * the server's mark types, marks of other accounts synced in, caller names and offline data shown
 * in the recents list, and black numbers reported to the server.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MarksAndCallerIdTest {
    private static final String NUMBER = "+14155550123";
    private static final String NATIONAL = "4155550123";

    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    private StandInServer.Data server() {
        return new StandInServer.Data().config("showtag_min_count", 1)
                .markType(1, "Spam", 1, "").markType(2, "Delivery", 1, "");
    }

    /**
     * A phone on a network of the country with a call from the number in its call log; the app
     * set up and its main screen open on the recents list.
     */
    private Activity startWithCallFrom(StandInServer.Data data, String country, String number) throws Exception {
        device.start(data);
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(country);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000);
        call.put(CallLog.Calls.DURATION, 30L);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        device.app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        device.onboard(LoadingActivity.class);
        Activity main = device.launch(LoadingActivity.class);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return main;
    }

    /** The recents row of the one call, below its day's header. */
    private static View callRow(Activity main) {
        RecyclerView list = main.findViewById(R.id.listCallLog);
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    /** The texts the recents row of the call shows, title first. */
    private static List<String> recentsRow(Activity main) {
        List<String> texts = new ArrayList<>();
        texts(callRow(main), texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** A tap on the recents row of the call: the detail screen of its number. */
    private Activity openDetail(Activity main) {
        callRow(main).performClick();
        device.settle();
        assertTrue(String.valueOf(device.top()), device.top() instanceof ContactDetailActivity);
        return device.top();
    }

    /** "Tag number" on the detail screen: the mark screen with its types. */
    private Activity openMarkScreen(Activity detail) {
        detail.findViewById(R.id.llTag).performClick();
        device.settle();
        assertTrue(String.valueOf(device.top()), device.top() instanceof PhoneMarkActivity);
        return device.top();
    }

    private static List<String> markTypes(Activity mark) {
        RecyclerView grid = mark.findViewById(R.id.viewRecycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvMark)).getText().toString());
        }
        return names;
    }

    /** Picks the type on the mark screen and taps "Tag", accepting the one-time sync consent. */
    private void mark(Activity mark, String type) {
        RecyclerView grid = mark.findViewById(R.id.viewRecycler);
        grid.getChildAt(markTypes(mark).indexOf(type)).findViewById(R.id.ivIcon).performClick();
        device.settle();
        mark.findViewById(R.id.tv_Mark).performClick();
        device.settle();
        ok(ShadowDialog.getLatestDialog());
        device.frames(1000);
    }

    private void ok(Dialog dialog) {
        dialog.findViewById(com.cylerix.core.R.id.dialog_btn_ok).performClick();
        device.settle();
    }

    @Test
    public void aNumberMarkedFromItsDetailIsStoredAndReachesTheServer() throws Exception {
        Activity main = startWithCallFrom(server(), "us", NUMBER);
        Activity detail = openDetail(main);

        mark(openMarkScreen(detail), "Spam");

        assertEquals(detail.getString(com.cylerix.core.R.string.tag_msg_tagsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandInServer.marks("1", NATIONAL, 1));
        assertEquals(0, StandInServer.marks("1", NATIONAL, 2));
        // the mark screen has closed; back on the recents list the row names the user's mark
        assertTrue(String.valueOf(device.top()), device.top() == detail);
        detail.onBackPressed();
        device.settle();
        assertEquals(recentsRow(main).toString(), "Spam", recentsRow(main).get(1));
    }

    @Test
    public void theMarkScreenListsTheServersTypesLeavingOutLevelThree() throws Exception {
        Activity main = startWithCallFrom(server().markType(3, "Suspected", 3, "").markType(4, "Fraud", 2, ""), "us", NUMBER);

        Activity mark = openMarkScreen(openDetail(main));

        assertEquals(Arrays.asList("Spam", "Delivery", "Fraud"), markTypes(mark));
        assertFalse(mark.findViewById(R.id.tv_Mark).isEnabled());
    }

    @Test
    public void aFailedMarkRequestIsShownAndTheMarkScreenCloses() throws Exception {
        Activity main = startWithCallFrom(server(), "us", NUMBER);
        Activity mark = openMarkScreen(openDetail(main));
        device.stop();

        mark(mark, "Delivery");

        assertEquals(mark.getString(com.cylerix.core.R.string.home_msg_nonetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(mark.isFinishing());
    }

    @Test
    public void aMarkMadeByAnotherAccountArrivesWithTheBlockTabsUpdate() throws Exception {
        Activity main = startWithCallFrom(server(), "us", NUMBER);
        String marked = main.getString(com.cylerix.core.R.string.tag_txt_tagdetail, "1", "Spam");
        assertFalse(recentsRow(main).toString(), recentsRow(main).contains(marked));

        device.markedByAnotherPhone("device-b", "1", NATIONAL, 1);
        // "Update now" on the Block tab
        main.findViewById(R.id.tvUpdateDB).performClick();
        device.settle();

        assertTrue(recentsRow(main).toString(), recentsRow(main).contains(marked));
    }

    @Test
    public void aCallerNameFromTheServerShowsInRecents() throws Exception {
        Activity main = startWithCallFrom(server().callerName("1", NATIONAL, "Harbor Pizza", "carrier"), "us", NUMBER);
        assertFalse(recentsRow(main).contains("Harbor Pizza"));

        Activity detail = openDetail(main);
        assertEquals("Harbor Pizza", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        detail.onBackPressed();
        device.settle();

        assertEquals("Harbor Pizza", recentsRow(main).get(0));
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp")
    public void aDownloadedMarkedDatabaseAnswersTheOfflineLookup() throws Exception {
        String number = "+8613800138000";
        File db = File.createTempFile("marked", ".db");
        db.delete();
        SQLiteDatabase marked = SQLiteDatabase.openOrCreateDatabase(db, null);
        marked.execSQL("CREATE TABLE MARKED_RECORD (ID INTEGER PRIMARY KEY AUTOINCREMENT, NUMBER TEXT, UID TEXT,"
                + " TYPE INTEGER, TIME INTEGER, COUNT INTEGER, SOURCE INTEGER, IS_REPORTED INTEGER, TYPE_NAME TEXT)");
        marked.execSQL("INSERT INTO MARKED_RECORD (NUMBER, TYPE, COUNT, SOURCE, TYPE_NAME) VALUES (?, 1, 12, 1, 'fraud')",
                new Object[]{"13800138000"});
        marked.close();
        byte[] file = Files.readAllBytes(db.toPath());
        db.delete();
        // the phone set to Chinese, whose app fetches the data files with its config
        Activity main = startWithCallFrom(new StandInServer.Data().config("showtag_min_count", 5)
                .file("/kt/statics/6ad00f5f9c894a4b94872695ad5d0579.db", file), "cn", number);

        // the detail screen looks the number up offline and keeps what it found for the recents list
        Activity detail = openDetail(main);
        detail.onBackPressed();
        device.settle();

        assertTrue(recentsRow(main).toString(),
                recentsRow(main).contains(main.getString(com.cylerix.core.R.string.tag_txt_tagdetail, "12", "fraud")));
    }

    @Test
    public void blockingANumberFromItsDetailReportsItToTheServer() throws Exception {
        Activity main = startWithCallFrom(server(), "us", NUMBER);
        Activity detail = openDetail(main);

        shadowOf(detail).clickMenuItem(R.id.action_intercept);
        // the consent to share blocked numbers, then the block itself
        ok(ShadowDialog.getLatestDialog());
        ok(ShadowDialog.getLatestDialog());

        assertEquals(1, StandInServer.blackReports("1", NATIONAL));
    }
}
