package com.cylerix.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppCore.init and start bring up CoreService and ConfigService with every module creatable. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    @Test
    public void startBringsUpTheServicesWithEveryModule() {
        Context context = RuntimeEnvironment.getApplication();
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();

        CoreService core = CoreService.getInstance();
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
        assertNotNull(config.getToolsModule());
    }
}
