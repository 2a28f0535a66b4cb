package com.cylerix.dearcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.dearcall.R;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.loading.guide.FloatPermissionGuideActivity;
import com.cylerix.dearcall.ui.main.MainActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as Android starts it, from the launcher icon through the
 * consent panel and the permission guides to the main screen. Each screen it reaches is printed
 * and drawn to target/screens/.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {
    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void afterConsentTheLaunchScreenGoesOnToMainActivityAndTheNextLaunchSkipsTheConsent() throws Exception {
        device.screens = true;
        device.start(new StandInServer.Data());
        Activity loading = device.launch(LoadingActivity.class);
        assertTrue(loading instanceof LoadingActivity);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.view_policy).getVisibility());

        // OK on the consent panel; the permission guide's requests are allowed as they come
        loading.findViewById(com.cylerix.core.R.id.tv_ok).performClick();
        device.settle();
        // the floating-window guide: the user turns the service on in the settings, then taps "set"
        Activity guide = device.top();
        assertTrue(String.valueOf(guide), guide instanceof FloatPermissionGuideActivity);
        device.grantOverlay();
        guide.findViewById(R.id.tvGuideSet).performClick();
        device.settle();

        Activity main = device.top();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_content)).getAdapter().getCount());

        // the next tap on the icon: no consent panel, straight on to the main screen
        device.leave();
        device.screens = false;
        int before = device.opened.size();
        device.launch(LoadingActivity.class);
        Activity second = device.opened.get(before);
        assertTrue(second instanceof LoadingActivity);
        assertTrue(second.findViewById(R.id.view_policy).getVisibility() != View.VISIBLE);
        assertTrue(String.valueOf(device.top()), device.top() instanceof MainActivity);
    }
}
