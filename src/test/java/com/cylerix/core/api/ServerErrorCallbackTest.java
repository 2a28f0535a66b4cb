package com.cylerix.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.os.Looper;

import com.cylerix.core.AppCore;
import com.cylerix.core.api.core.api.CacheErrorInfo;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.standin.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** An error the server answers with reaches the app's callback with its code and message. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorCallbackTest {

    /**
     * Every test starts the core with a fixed ANDROID_ID and FileUtil given the application
     * context before init and start.
     */
    @Before
    public void startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        FileUtil.setContext(context);
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void serverErrorReachesTheCallbackAsAnError() throws Exception {
        // The server knows only mark type 1, so the request below for type 99 is answered with an
        // error.
        int port = StandInServer.start(0, new StandInServer.Data().markType(1, "Spam", 1, ""));
        ConfigMng.getInstance().putString(ServiceAddress.KEY_OUT_SERVICE_URL, "http://127.0.0.1:" + port + "/");
        ServiceAddress.switchToOutService();

        // Integer.MIN_VALUE marks that the callback has not run yet. Because data starts as a
        // non-null object, assertNull shows that the callback really handed over null.
        final int[] code = {Integer.MIN_VALUE};
        final JsonObject[] data = {new JsonObject()};
        CoreService.getInstance().getCallModule().getMarkRepository().markNumber2("+14155550123",
                Collections.singletonList(99), new ApiCallback<JsonObject>(null) {
                    @Override
                    public void onResult(int result, JsonObject entity) {
                        data[0] = entity;
                        code[0] = result;
                    }
                });
        // Idles the main looper every 20 ms until the callback sets the code, giving up after 10
        // s.
        long deadline = System.currentTimeMillis() + 10000;
        while (code[0] == Integer.MIN_VALUE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(StandInServer.CODE_UNKNOWN_TYPE, code[0]);
        assertNull(data[0]);
        // CacheErrorInfo must hold the server's text for the error code, here the message naming
        // type 99.
        assertEquals("unknown tag type 99", CacheErrorInfo.getInstance().getErrMessage(StandInServer.CODE_UNKNOWN_TYPE));
    }
}
