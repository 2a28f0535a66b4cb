package com.cylerix.core.module.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.os.Looper;

import com.cylerix.core.AppCore;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** Config, its switches and the data files come from the stand-in server through ToolsModule. */
@RunWith(RobolectricTestRunner.class)
public class ToolsModuleTest {
    /**
     * The path under which the server is given the file that the download test expects to see
     * stored as marked.db.
     */
    private static final String MARKED_DB = "/kt/statics/6ad00f5f9c894a4b94872695ad5d0579.db";

    /**
     * The default locale is captured at construction, so the download test can change it and
     * stopServer can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private ToolsModule tools;

    @Before
    public void startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        FileUtil.setContext(context);
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();
        tools = ConfigService.getInstance().getToolsModule();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
        Locale.setDefault(locale);
    }

    /**
     * The service URL and the data host must both point at the server, because config fetches and
     * file downloads are addressed separately.
     */
    private void pointAppAt(int port) {
        ConfigMng.getInstance().putString(ServiceAddress.KEY_OUT_SERVICE_URL, "http://127.0.0.1:" + port + "/");
        ConfigMng.getInstance().putString(ToolsModule.KEY_DATA_HOST, "http://127.0.0.1:" + port);
        ServiceAddress.switchToOutService();
    }

    /** Fetches the config and returns the code its callback got, running the main looper meanwhile. */
    private int fetchConfig() throws InterruptedException {
        // Integer.MIN_VALUE means the callback has not run, and it is returned as is on a 10 s
        // timeout.
        final int[] code = {Integer.MIN_VALUE};
        tools.fetchConfig(new ApiCallback<ConfigEntities>(null) {
            @Override
            public void onResult(int result, ConfigEntities entity) {
                code[0] = result;
            }
        }, true);
        long deadline = System.currentTimeMillis() + 10000;
        while (code[0] == Integer.MIN_VALUE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return code[0];
    }

    @Test
    public void configFetchedFromTheServerChangesWhatTheAppReads() throws Exception {
        pointAppAt(StandInServer.start(0, new StandInServer.Data()
                .config("privacy_policy", "https://policy.example/from-server.html")
                .config("showtag_min_count", 7)
                .functionSwitch("auto_collect", 1)));
        // Checking first that the value is not 7 makes sure the later 7 can only come from the
        // fetch.
        assertNotEquals(7, tools.getConfig().showMarkMinCount);

        assertEquals(0, fetchConfig());

        assertEquals(7, tools.getConfig().showMarkMinCount);
        assertEquals("https://policy.example/from-server.html", tools.getConfig().privacyPolicy);
        assertTrue(tools.isFunctionEnabled("auto_collect"));
        // a restart reads the fetched config back from the cache
        tools.config = null;
        assertEquals(7, tools.getConfig().showMarkMinCount);
    }

    @Test
    public void unreachableServerReachesTheCallbackAsAnErrorAndKeepsTheConfig() throws Exception {
        // Starting and then stopping a server gives a port that nothing listens on.
        int port = StandInServer.start(0, new StandInServer.Data());
        StandInServer.stop();
        pointAppAt(port);
        String before = tools.getConfig().privacyPolicy;

        // A non-zero code from the callback means the failure was reported, not swallowed.
        assertNotEquals(0, fetchConfig());

        // The config read before the failed fetch must stay unchanged.
        assertEquals(before, tools.getConfig().privacyPolicy);
    }

    @Test
    public void dataFilesAreDownloadedFromTheServerIntoTheStorageRoot() throws Exception {
        byte[] db = "marked numbers".getBytes(StandardCharsets.UTF_8);
        pointAppAt(StandInServer.start(0, new StandInServer.Data().file(MARKED_DB, db)));
        // The config fetch runs first, before the download is started.
        assertEquals(0, fetchConfig());
        File target = new File(FileUtil.getStorageRoot(), "marked.db");
        File temp = new File(FileUtil.getStorageRoot(), "marked.db_temp");
        // Deleting the target means that its appearance can only come from this download.
        target.delete();

        // The download runs with Locale.CHINA as the default locale.
        Locale.setDefault(Locale.CHINA);
        tools.downloadDataFiles();

        long deadline = System.currentTimeMillis() + 10000;
        // The loop waits until marked.db exists and marked.db_temp is gone. Only then is the
        // download finished and the file's bytes complete.
        while ((!target.exists() || temp.exists()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertArrayEquals(db, Files.readAllBytes(target.toPath()));
        assertFalse(temp.exists());
    }
}
