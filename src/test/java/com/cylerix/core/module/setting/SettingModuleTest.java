/*
 * Writes settings through SettingModule, resets it and reads them back from a new module instance,
 * showing that they come from storage. It also checks that the caller-id window position and the
 * permanent window position are stored apart and do not overwrite each other.
 */
package com.cylerix.core.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cylerix.core.AppCore;
import com.cylerix.core.module.ConfigService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings written through SettingModule are stored, not held in the module. */
@RunWith(RobolectricTestRunner.class)
public class SettingModuleTest {
    private SettingModule settings;

    @Before
    public void startApp() {
        Context context = RuntimeEnvironment.getApplication();
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();
        // The core outlives one test: a module loaded by an earlier test is dropped so that this
        // one is built on this test's application.
        ConfigService.getInstance().getSettingModule().reset();
        settings = ConfigService.getInstance().getSettingModule();
    }

    @Test
    public void settingsSavedAreReadBackByANewModule() {
        settings.setEndCallNotContact(true);
        settings.setAutoPostSuspectedNumber(false);
        settings.setShowPermanentNotice(true);
        settings.setPermanentPosition(120, 340);

        // Reset drops the module, and getSettingModule builds a new one that has to read every
        // value back from storage.
        settings.reset();
        SettingModule reloaded = ConfigService.getInstance().getSettingModule();

        // A different instance shows the values were not simply kept on the old object.
        assertNotSame(settings, reloaded);
        assertTrue(reloaded.isEndCallNotContact());
        assertFalse(reloaded.isAutoPostSuspectedNumber());
        assertTrue(reloaded.isShowPermanentNotice());
        assertEquals(120, reloaded.getPermanentX());
        assertEquals(340, reloaded.getPermanentY());
    }

    @Test
    public void callerIdWindowAndPermanentWindowKeepTheirOwnPositions() {
        settings.setPermanentPosition(300, 400);
        // setPosition is called after setPermanentPosition, so if the two shared storage, the
        // permanent values would read back as 15 and 25.
        settings.setPosition(15, 25);

        assertEquals(15, settings.getX());
        assertEquals(25, settings.getY());
        assertEquals(300, settings.getPermanentX());
        assertEquals(400, settings.getPermanentY());
    }
}
