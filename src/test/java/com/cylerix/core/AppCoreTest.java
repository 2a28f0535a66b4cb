package com.cylerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.tools.ToolsModule;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.standin.provider.ContactsCallLogStandInProvider;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The core's start under Robolectric: the stand-in contacts and call-log
 * provider and the stand-in server serve it, AppCore.init and start bring up CoreService and
 * ConfigService with every module, and the started app takes its config from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void startBringsUpTheServicesWithEveryModule() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The secure ANDROID_ID gets a fixed value before the core starts.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        Robolectric.buildContentProvider(ContactsCallLogStandInProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(ContactsCallLogStandInProvider.class).create(CallLog.AUTHORITY);
        // The server is started with 0 as its port, and the port it returns is what the URLs below
        // use.
        int port = StandInServer.start(0, new StandInServer.Data().config("privacy_policy", "https://policy.example/p.html"));
        FileUtil.setContext(context);
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();
        ConfigMng.getInstance().putString(ServiceAddress.KEY_OUT_SERVICE_URL, "http://127.0.0.1:" + port + "/");
        ConfigMng.getInstance().putString(ToolsModule.KEY_DATA_HOST, "http://127.0.0.1:" + port);
        ServiceAddress.switchToOutService();

        CoreService core = CoreService.getInstance();
        // The instance AppCore returns for CoreService.class must be the same object as
        // CoreService.getInstance().
        assertSame(core, AppCore.getInstance().getService(CoreService.class));
        assertNotNull(core.getDbModule());
        assertNotNull(core.getAccountModule());
        assertNotNull(core.getLoginModule());
        assertNotNull(core.getCallModule());
        assertNotNull(core.getCallDatabaseModule());
        assertNotNull(core.getContactModule());
        assertNotNull(core.getCallLogModule());
        ConfigService config = ConfigService.getInstance();
        assertNotNull(config.getSettingModule());

        ToolsModule tools = config.getToolsModule();
        tools.requestConfig();
        // The reply is handled outside the test thread. The loop idles the main looper every 20 ms
        // until privacyPolicy holds the server's value or 10 s pass, and the assert below then
        // fails on a timeout.
        long deadline = System.currentTimeMillis() + 10000;
        while (!"https://policy.example/p.html".equals(tools.getConfig().privacyPolicy) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("https://policy.example/p.html", tools.getConfig().privacyPolicy);
    }
}
