package com.cylerix.core.module.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.cylerix.core.AppCore;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.model.CallNameInfo;
import com.cylerix.core.dao.model.InterceptedNumber;
import com.cylerix.core.dao.model.MarkInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.call.data.black.BlackRepository;
import com.cylerix.core.module.call.data.mark.MarkRepository;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.core.utils.MD5Utils;
import com.cylerix.standin.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Blocking, marks and caller names through CallModule, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CallDataTest {
    private static final String NUMBER = "+14155550123";
    /**
     * NUMBER without its leading +1, as a long. The whitelist check and the mark cache key take
     * this form.
     */
    private static final long NATIONAL = 4155550123L;

    private Context context;
    private CallModule callModule;

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        FileUtil.setContext(context);
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();
        callModule = CoreService.getInstance().getCallModule();
        // the modules outlive a test: start each one with empty call data
        DaoSessionCall session = CoreService.getInstance().getDbModule().getCallDaoSession();
        session.getBlackNumberDao().deleteAll();
        session.getWhiteNumberDao().deleteAll();
        session.getInterceptedNumberDao().deleteAll();
        session.getMarkItemDao().deleteAll();
        session.getMarkInfoDao().deleteAll();
        session.getCallNameInfoDao().deleteAll();
        // The rows are deleted first, then the intercepted cache is reloaded and the mark cache
        // emptied, so the in-memory state matches the empty tables.
        callModule.getBlackRepository().refreshInterceptedCache();
        callModule.getMarkRepository().markCache.clear();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
        // the account's token belongs to this server: leave no session behind for the next test
        CoreService.getInstance().getAccountModule().clearUser();
    }

    /**
     * Starts the server on a free port and makes it the app's service address.
     */
    private void startServer(StandInServer.Data data) throws Exception {
        int port = StandInServer.start(0, data);
        ConfigMng.getInstance().putString(ServiceAddress.KEY_OUT_SERVICE_URL, "http://127.0.0.1:" + port + "/");
        ServiceAddress.switchToOutService();
    }

    /** Runs the main looper until the callback has set slot 0 of the array. */
    private static void await(int[] code) throws InterruptedException {
        // On a timeout the slot stays Integer.MIN_VALUE, so the caller's assertion on the code
        // fails instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (code[0] == Integer.MIN_VALUE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Syncs the marks (logging in first when there is no session) and returns the callback's code. */
    private static int sync(MarkRepository marks) throws InterruptedException {
        // The slot starts at Integer.MIN_VALUE so await can tell that the callback has not run.
        final int[] code = {Integer.MIN_VALUE};
        marks.refreshMarksAndSync(true, new ApiCallback<Void>(null) {
            @Override
            public void onResult(int result, Void entity) {
                code[0] = result;
            }
        }, true);
        await(code);
        return code[0];
    }

    @Test
    public void blockingANumberMakesTheRuleMatchItAndRecordsTheInterceptedCall() throws Exception {
        startServer(new StandInServer.Data());
        BlackRepository black = callModule.getBlackRepository();

        black.addBlockedNumber(NUMBER);

        // The rule must match the blocked number and not a different number with the same prefix.
        assertTrue(black.matchesIgnoreRules(NUMBER, true));
        assertFalse(black.matchesIgnoreRules("+14155550999", true));
        List<InterceptedNumber> intercepted = black.getInterceptedNumbers();
        assertEquals(1, intercepted.size());
        assertEquals(NUMBER, intercepted.get(0).getNumber());
        assertEquals(Integer.valueOf(4), intercepted.get(0).getType());
        // Blocking one number gives exactly one intercepted call in the count since the last
        // click.
        assertEquals(1, black.getInterceptedCountSinceClick());
    }

    @Test
    public void unblockingMovesTheNumberToTheWhitelistAheadOfOtherRules() throws Exception {
        startServer(new StandInServer.Data());
        BlackRepository black = callModule.getBlackRepository();
        black.addBlockedNumber(NUMBER);
        // A second rule blocks by the prefix "415", which also covers NUMBER.
        black.addBlackNumberOfType("415", 1);

        // Called on a number that is already blocked, blockNumber moves it to the whitelist. Its
        // own entry leaves the black list, which keeps only the 415 rule, and its intercepted
        // record is removed.
        black.blockNumber(NUMBER);

        // The whitelist lookup takes the national form, not NUMBER.
        assertTrue(black.isWhiteNumber(1, NATIONAL));
        assertEquals(1, black.getBlackNumberList().size());
        assertFalse(black.matchesIgnoreRules(NUMBER, true));
        assertTrue(black.getInterceptedNumbers().isEmpty());
        // the prefix rule still blocks the numbers that are not on the whitelist
        assertTrue(black.matchesIgnoreRules("+14155550999", true));
    }

    @Test
    public void aMarkReachesTheServerAndAnotherAccountsSyncSeesIt() throws Exception {
        // The server knows mark type 1, the type the mark below uses.
        startServer(new StandInServer.Data().markType(1, "Spam", 1, ""));
        MarkRepository marks = callModule.getMarkRepository();
        // The first sync has no session, so it logs in and creates the first account.
        assertEquals(0, sync(marks));
        long firstUser = CoreService.getInstance().getAccountModule().getUserId();
        final int[] code = {Integer.MIN_VALUE};
        marks.markNumber2(NUMBER, Collections.singletonList(1), new ApiCallback<JsonObject>(null) {
            @Override
            public void onResult(int result, JsonObject entity) {
                code[0] = result;
            }
        });
        await(code);
        assertEquals(0, code[0]);
        // the mark is followed by a sync of its own a second later: let it finish
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        // another account on another device, with none of the first one's local marks
        CoreService.getInstance().getAccountModule().clearUser();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        DaoSessionCall session = CoreService.getInstance().getDbModule().getCallDaoSession();
        session.getMarkItemDao().deleteAll();
        session.getMarkInfoDao().deleteAll();
        marks.markCache.clear();

        assertEquals(0, sync(marks));

        // A non-zero first id that differs from the second one shows that two accounts took part.
        assertNotEquals(0, firstUser);
        assertNotEquals(firstUser, CoreService.getInstance().getAccountModule().getUserId());
        // The cache key joins "1" with the MD5 of the national number. An all-user count of 1 and
        // an item of type 1 show the first account's mark came back from the server.
        MarkInfo markInfo = marks.markCache.get("1" + MD5Utils.md5(String.valueOf(NATIONAL)));
        assertNotNull(markInfo);
        assertEquals(Integer.valueOf(1), markInfo.getMarkAllUserCount());
        assertNotNull(markInfo.getMarkItem(1));
    }

    @Test
    public void aCallerNameLookupReturnsTheServersName() throws Exception {
        // The server holds one name for country "1" and the national number.
        startServer(new StandInServer.Data().callerName("1", String.valueOf(NATIONAL), "Harbor Pizza", "carrier"));
        MarkRepository marks = callModule.getMarkRepository();
        // With false and no callback the lookup stays local, and before any server query it finds
        // nothing.
        assertNull(marks.queryCallName2(NUMBER, false, null));

        final int[] code = {Integer.MIN_VALUE};
        final CallNameInfo[] found = {null};
        marks.queryCallName2(NUMBER, true, new ApiCallback<CallNameInfo>(null) {
            @Override
            public void onResult(int result, CallNameInfo entity) {
                found[0] = entity;
                code[0] = result;
            }
        });
        await(code);

        assertEquals(0, code[0]);
        assertEquals("Harbor Pizza", found[0].getName());
        // the name is kept, so a lookup that does not go to the server finds it too
        assertEquals("Harbor Pizza", marks.queryCallName2(NUMBER, false, null).getName());
    }
}
