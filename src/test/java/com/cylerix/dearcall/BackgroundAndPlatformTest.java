/*
 * Tests that reach the app through its background entry points and check the effects where they
 * land. The entry points are data pushes, a crashing worker thread, a failing contacts listener,
 * network toggles, camera frames and a web page's file chooser. The effects are read from
 * StandInServer's recorded uploads and events, pending JobScheduler jobs, the account module and
 * the activities' own fields. Most tests begin with device.start or onboarded(), the latter adding
 * the first launch and its login. awaitUploads and awaitEvents poll with deadlines because that
 * traffic reaches the server from other threads.
 */
package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.CallLog;
import android.webkit.WebChromeClient;

import com.cylerix.android.dearcall.R;
import com.cylerix.common.event.NotifyEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.account.DbModule;
import com.cylerix.core.module.contact.listener.ContactSimpleJniListener;
import com.cylerix.core.dao.model.AccountHelpInfo;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.dearcall.test.CallLogListActivity;
import com.cylerix.dearcall.test.ContactListActivity;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.qrcode.CaptureActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.server.StandInServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvitia.libs.feedback.ticket.TicketFeedbackActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Background and platform: FCM data messages, the feedback upload, crash reports
 * and the crash guard, the analytics agent's start events, the account from the login at the start,
 * network changes on EventBus, and the QR scanner that Android starts on its own.
 */
@RunWith(DeviceTestRunner.class)
public class BackgroundAndPlatformTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own Device.
     */
    private final Device device = new Device();

    /**
     * JUnit runs this after every test, passed or failed, so each test's device is stopped even
     * when an assertion throws.
     */
    @After
    public void stop() {
        device.stop();
    }

    /** The first start through consent and guides, logged in with the server's account. */
    private void onboarded() throws Exception {
        device.start(new StandInServer.Data());
        // The first launch through consent and guides is where the login happens, which the
        // account-reading tests depend on.
        device.onboard(LoadingActivity.class);
    }

    @Test
    public void aType20000PushUploadsTheLogAndTheDatabasesAndOtherTypesUploadNothing() throws Exception {
        onboarded();
        // Read before the pushes so the session key and user id that the upload must carry are
        // known; the user id also names the folder of the call database inside the zip.
        AccountHelpInfo account = CoreService.getInstance().getAccountModule().queryLastAccountHelpInfo();

        // Two data messages of different types are sent; exactly one upload is expected from the
        // pair, and its file name, form fields and zip entries show it came from the 20000 push.
        device.push(Collections.singletonMap("server_push_type", "10001"));
        device.push(Collections.singletonMap("server_push_type", "20000"));

        List<StandInServer.Upload> uploads = awaitUploads();
        assertEquals(1, uploads.size());
        StandInServer.Upload upload = uploads.get(0);
        assertEquals("feedbacktemp.zip", upload.fileName);
        assertEquals(account.getSessionKey(), upload.fields.get("token"));
        assertEquals("device-a", upload.fields.get("device_id"));
        // containsAll lets the zip hold extra files; with user id 1 the database entry reads
        // 1/call.db.
        List<String> entries = entries(upload.file);
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("log.txt", "link_sys.db", account.getUserId() + "/call.db")));
    }

    @Test
    public void aReportedErrorReachesTheSenderWithTheAccountWhileKnownHarmlessCrashesAreSwallowed() throws Exception {
        onboarded();
        device.launch(LoadingActivity.class);

        // a worker thread dies of a known harmless error: the crash guard drops it, nothing is reported
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("Already released");
        });
        // join waits for the worker to die, and the uncaught-exception handling runs on that
        // thread before it ends, so the crash guard has finished before the check below.
        worker.start();
        worker.join();
        // An empty job queue is taken as no report scheduled, since the real report below only
        // shows up once a job runs.
        assertTrue(device.app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());

        // a contacts listener fails when the provider's contacts change: the error goes to ACRA
        CoreService.getInstance().getContactModule().addListener(new ContactSimpleJniListener() {
            @Override
            public void onSecretStatusChanged(boolean isNetSecret) {
                throw new IllegalStateException("contacts listener failed");
            }
        });
        device.addContact(7, "Zoe", "5551007");
        // the report is made on ACRA's own thread, which a busy machine may keep a while
        JobScheduler jobs = device.app.getSystemService(JobScheduler.class);
        // The device clock moves 500 ms per round until a job is pending or 30 seconds of wall
        // time pass; runJobs then executes whatever was scheduled, which writes the report file.
        long deadline = System.currentTimeMillis() + 30_000;
        do {
            device.later(500);
        } while (jobs.getAllPendingJobs().isEmpty() && System.currentTimeMillis() < deadline);
        device.runJobs();

        // The report at the temp log path is read as UTF-8 and must hold both the listener's
        // message and the user id as JSON, for example "UserId":1 for the account from login.
        String report = new String(Files.readAllBytes(new File(FileUtil.getTempLogPath(device.app)).toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("contacts listener failed"));
        assertTrue(report, report.contains("\"UserId\":" + CoreService.getInstance().getAccountModule().getUserId()));
    }

    @Test
    public void theFirstStartReportsInstallLaunchInteractAndRegisterEvents() throws Exception {
        onboarded();

        // awaitEvents itself fails the test if a name is missing; the frequency checks then
        // require install and register exactly once, while launch events may repeat.
        List<String> events = awaitEvents("install", "launch", "interact_launch", "register");
        assertEquals(events.toString(), 1, Collections.frequency(events, "install"));
        assertEquals(events.toString(), 1, Collections.frequency(events, "register"));
    }

    @Test
    public void theLoginAtTheStartStoresTheServersAccountAndOpensItsOwnCallDatabase() throws Exception {
        onboarded();

        AccountHelpInfo account = CoreService.getInstance().getAccountModule().queryLastAccountHelpInfo();
        // The default server data gives the login user id 1, which also names the per-user
        // database folder checked below.
        assertEquals(Long.valueOf(1), account.getUserId());
        assertFalse(account.getSessionKey().isEmpty());
        assertTrue(CoreService.getInstance().getLoginModule().isLoggedIn());
        assertTrue(new File(DbModule.getUserDatabaseDir(device.app, 1) + "call.db").isFile());
    }

    @Test
    public void aNetworkChangeIsPostedOnTheEventBus() throws Exception {
        device.start(new StandInServer.Data());
        // A one-slot array gives the anonymous listener a counter it can change, since it may only
        // capture effectively final locals.
        int[] changes = new int[1];
        EventBus.getDefault().register(new NotifyEvent(new NotifyEvent.NotifyListener() {
            @Override
            public void onNetChange() {
                changes[0]++;
            }

            @Override
            public void onTokenError(String message) {
            }
        }));

        // Off then on is two changes, so two onNetChange calls are expected, one per toggle.
        device.network(false);
        device.network(true);

        assertEquals(2, changes[0]);
    }

    @Test
    public void theQrScreenDecodesTheCodeItsCameraSeesAndClosesWithOk() throws Exception {
        device.camera().start(new StandInServer.Data());
        CaptureActivity capture = (CaptureActivity) device.launch(new Intent(device.app, CaptureActivity.class));
        device.surfaces();
        device.later(100);
        Camera camera = capture.cameraManager.camera;

        // a frame without a code: scanning goes on
        device.showToCamera(camera, new BitMatrix(10));
        // A blank 10-by-10 matrix holds no code, so decodeResult stays null and the screen stays
        // open.
        assertNull(capture.decodeResult);
        assertFalse(capture.isFinishing());

        // the user looks at another app for six minutes and comes back: the screen scans on
        device.stack.peek().pause();
        device.later(6 * 60_000L);
        assertFalse(capture.isFinishing());
        device.stack.peek().resume();
        device.later(100);
        // The camera is fetched again after resume so the next frame goes to the camera the screen
        // holds now.
        camera = capture.cameraManager.camera;

        // A 200-by-200 QR matrix of the text is shown; decoding sets decodeResult, finishes the
        // activity and sets RESULT_OK, all checked without moving the clock.
        device.showToCamera(camera, new QRCodeWriter().encode("https://dearcall.example/invite/42", BarcodeFormat.QR_CODE, 200, 200));
        assertEquals("https://dearcall.example/invite/42", capture.decodeResult.getText());
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
    }

    @Test
    public void theDebugListsShowTheContactsAndOnlyTheCallsOfNumbersHolding170() throws Exception {
        // One call number contains 170 and the other does not; the call list must show only the
        // first, while the contact list shows the single contact.
        device.start(new StandInServer.Data());
        device.addContact(1, "Alice", "5551001");
        device.addCall("1705550001", System.currentTimeMillis(), 30, CallLog.Calls.INCOMING_TYPE);
        device.addCall("5552002", System.currentTimeMillis(), 30, CallLog.Calls.INCOMING_TYPE);

        Activity contacts = device.launch(new Intent(device.app, ContactListActivity.class));
        // Device.texts gathers the row texts; both debug screens use the listContact id for their
        // lists.
        List<String> rows = Device.texts(contacts.findViewById(R.id.listContact));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Alice") && rows.get(0).contains("5551001"));

        Activity calls = device.launch(new Intent(device.app, CallLogListActivity.class));
        rows = Device.texts(calls.findViewById(R.id.listContact));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("1705550001"));
    }

    @Test
    public void theTicketPageLoadsTheUsersFeedbackUrlAndHandsItAPickedImage() throws Exception {
        device.start(new StandInServer.Data());
        // The extras feed the URL: the game id goes into the path, and the language, user id and
        // question id go into the query.
        TicketFeedbackActivity ticket = (TicketFeedbackActivity) device.launch(new Intent(device.app, TicketFeedbackActivity.class)
                .putExtra("extras_str_user_id", "42").putExtra("extras_str_game_id", "7")
                .putExtra("extras_str_language", "en").putExtra("extras_str_question_id", "9"));

        // Only the prefix and the suffix are checked, so the auth token between them is not
        // pinned.
        String url = shadowOf(ticket.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://goto.feedback.example/game/service/7?auth_token="));
        assertTrue(url, url.endsWith("&l=en&login=1&user_id=42&method=detail&question_id=9"));

        // the page asks for an image: the phone's picker is opened, and the picked image goes back to the page
        Uri[][] chosen = new Uri[1][];
        // The chooser is invoked on the page's WebChromeClient directly, with a callback that
        // stores the chosen URIs and params asking for one image without capture.
        shadowOf(ticket.webView).getWebChromeClient().onShowFileChooser(ticket.webView, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return new String[]{"image/*"};
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @Override
                    public Intent createIntent() {
                        return null;
                    }
                });
        device.settle();
        // The last intent the device recorded as sent is taken as the picker.
        Intent picker = device.sent.get(device.sent.size() - 1);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri image = Uri.parse("content://media/external/images/media/5");
        // Returning the picked image as the activity result must reach the callback as a
        // one-element array.
        shadowOf(ticket).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(Arrays.equals(new Uri[]{image}, chosen[0]));
    }

    /**
     * Polls every 50 ms of real time for up to 20 seconds and returns the list even if it is still
     * empty, so callers check the size themselves.
     */
    private static List<StandInServer.Upload> awaitUploads() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (StandInServer.uploads().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        return StandInServer.uploads();
    }

    /**
     * Unlike awaitUploads, each round advances the device clock by 100 ms so scheduled app work
     * can run; the returned list keeps duplicates for the frequency checks.
     */
    private List<String> awaitEvents(String... names) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!StandInServer.events().containsAll(Arrays.asList(names)) && System.currentTimeMillis() < deadline) {
            device.later(100);
        }
        List<String> events = StandInServer.events();
        assertTrue(events.toString(), events.containsAll(Arrays.asList(names)));
        return events;
    }

    /**
     * Only entry names are collected; getNextEntry skips past each entry's contents.
     */
    private static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
