package com.cylerix.dearcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;
import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.permission.PermissionHelper;
import com.cylerix.dearcall.ui.loading.LoadingActivity;
import com.cylerix.dearcall.ui.loading.guide.AutoCollectDataGuideActivity;
import com.cylerix.dearcall.ui.loading.guide.PermissionGuideActivity;
import com.cylerix.dearcall.ui.main.MainActivity;
import com.cylerix.dearcall.ui.setting.SettingActivity;
import com.cylerix.standin.Device;
import com.cylerix.standin.DeviceTestRunner;
import com.cylerix.standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The launch screen's routing, the consent panel's links and the guides. */
@RunWith(DeviceTestRunner.class)
public class OnboardingTest {
    /**
     * JUnit makes a new test instance for each test method, so the activity stack, the sent
     * intents and the allowing flag never carry over from one test to the next.
     */
    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    /**
     * Aims the action and data explicitly at LoadingActivity, as Android delivers a link to the
     * launch screen; device.launch then puts it on the stack, settles and returns whatever screen
     * ends up on top.
     */
    private Intent toLoading(String action, Uri data) {
        return new Intent(action, data).setComponent(new ComponentName(device.app, LoadingActivity.class));
    }

    @Test
    public void aTelLinkOpensMainActivityWithThatNumber() throws Exception {
        device.start(new StandInServer.Data());
        // Onboarding first means the consent and the guides are already done and leave() has
        // emptied the stack, so the link arrives as it would on a phone that is already set up.
        device.onboard(LoadingActivity.class);

        Activity main = device.launch(toLoading(Intent.ACTION_VIEW, Uri.parse("tel:5551234")));

        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // The digits of the tel: Uri are expected to appear in the dial pad's input field.
        assertEquals("5551234", ((TextView) main.findViewById(R.id.dialpadInput)).getText().toString());
    }

    @Test
    public void aDeepLinkReachesItsPage() throws Exception {
        device.start(new StandInServer.Data());
        device.onboard(LoadingActivity.class);

        // The test expects the jumpPage value in this link to route to the settings screen.
        Activity page = device.launch(toLoading(Intent.ACTION_VIEW, Uri.parse("dearcall://open?jumpPage=800")));

        assertTrue(String.valueOf(page), page instanceof SettingActivity);
    }

    @Test
    public void theConsentsPolicyLinkOpensTheServersUrl() throws Exception {
        // The policy address is supplied only through the server config, so the URL asserted below
        // must be the one the app fetched from the server.
        device.start(new StandInServer.Data().config("privacy_policy", "https://policy.example/privacy.html"));
        TextView policy = device.launch(LoadingActivity.class).findViewById(R.id.tv_policy);

        Spanned text = (Spanned) policy.getText();
        // Takes the first clickable span in the consent text as the policy link, so adding another
        // link ahead of it in that text would change which link this clicks; settle then opens the
        // browser screen that the click starts.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(policy);
        device.settle();

        BrowseWebActivity web = (BrowseWebActivity) device.top();
        // Robolectric's WebView shadow records the last URL given to loadUrl, which stands in for
        // a real page load.
        assertEquals("https://policy.example/privacy.html", shadowOf(web.webView.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void aMissingPermissionSendsTheUserToItsGuideAndGrantingItGoesOn() throws Exception {
        device.start(new StandInServer.Data());
        // With allowing off, settle leaves permission requests unanswered, so the test can check
        // which group the guide asked for before it calls allow().
        device.allowing = false;
        // tv_ok on the consent panel accepts the consent and moves on to the guides.
        device.launch(LoadingActivity.class).findViewById(com.cylerix.core.R.id.tv_ok).performClick();
        device.settle();

        Activity guide = device.top();
        assertTrue(String.valueOf(guide), guide instanceof PermissionGuideActivity);
        assertArrayEquals(PermissionHelper.callLogPermissions, shadowOf(guide).getLastRequestedPermission().requestedPermissions);

        // allow() grants the top screen's last request and delivers onRequestPermissionsResult;
        // the guide is then expected to ask for the contacts group and show its description.
        device.allow();

        assertArrayEquals(PermissionHelper.contactsPermissions, shadowOf(guide).getLastRequestedPermission().requestedPermissions);
        assertEquals(guide.getString(com.cylerix.core.R.string.new_txt_page31contact),
                ((TextView) guide.findViewById(R.id.tvPermissionDesc)).getText().toString());
    }

    @Test
    public void theGuideFirstAsksToBeThePhoneAppAndGoesOnOnceItIs() throws Exception {
        device.start(new StandInServer.Data());
        // The system screen is registered so that the app's role request has something to resolve
        // to; making another package the default dialer puts the role request first in the guide.
        device.otherApp(new ComponentName("com.android.server.telecom", "com.android.server.telecom.ChangeDefaultDialerActivity"),
                TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, null);
        TelecomManager telecom = device.app.getSystemService(TelecomManager.class);
        shadowOf(telecom).setDefaultDialerPackage("com.android.dialer");
        device.allowing = false;
        device.launch(LoadingActivity.class).findViewById(com.cylerix.core.R.id.tv_ok).performClick();
        device.settle();

        Activity guide = device.top();
        assertTrue(String.valueOf(guide), guide instanceof PermissionGuideActivity);
        // The role request targets another package, so Device.step records it in sent instead of
        // opening it, and it is the last entry there.
        Intent request = device.sent.get(device.sent.size() - 1);
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, request.getAction());

        // The role is marked as held before the result comes back, so when the guide checks again
        // it is expected to go on to the call-log permissions.
        shadowOf(telecom).setDefaultDialerPackage(device.app.getPackageName());
        shadowOf(guide).receiveResult(request, Activity.RESULT_OK, null);
        device.settle();
        assertArrayEquals(PermissionHelper.callLogPermissions, shadowOf(guide).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theAutoCollectAnswerIsSaved() throws Exception {
        device.start(new StandInServer.Data());
        // The auto-collect guide is opened directly, without onboarding first.
        Activity guide = device.launch(new Intent().setComponent(new ComponentName(device.app, AutoCollectDataGuideActivity.class)));

        // tvGuideSet accepts the guide; the saved choice is read back through ConfigService, and
        // the main screen is expected to follow.
        guide.findViewById(R.id.tvGuideSet).performClick();
        device.settle();

        assertTrue(ConfigService.getInstance().getSettingModule().isAutoPostSuspectedNumber());
        assertTrue(String.valueOf(device.top()), device.top() instanceof MainActivity);
    }
}
