/*
 * Launch screen that decides where the app opens and shows the first-run privacy panel. onCreate
 * first lets handleLaunchIntent route launches that land on an existing task; otherwise, in
 * non-release builds a server-choice dialog may come first, then checkServiceAndProceed either
 * uses the loaded config or asks the presenter to load it, with onInitFinished resuming the flow.
 * initAndShowPolicy shows the policy panel until the user accepts it in onOKPolicy, or goes
 * straight to navigateNext, which tries a deep link, the permission guide, the overlay-permission
 * guide and MainActivity in that order. The deep-link fields and the push flag are shared state
 * filled by parseIntentExtras from each new intent.
 */
package com.cylerix.dearcall.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;

import com.cylerix.android.dearcall.R;
import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.core.agent.FirebaseAnalyticsHelper;
import com.cylerix.core.agent.InstallEvent;
import com.cylerix.core.agent.InteractLaunchEvent;
import com.cylerix.core.agent.LaunchEvent;
import com.cylerix.core.api.ServiceAddress;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.permission.PermissionHelper;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.dearcall.notification.AppNotificationListenerService;
import com.cylerix.dearcall.ui.loading.guide.FloatPermissionGuideActivity;
import com.cylerix.dearcall.ui.loading.guide.PermissionGuideActivity;
import com.cylerix.dearcall.ui.loading.guide.PrivacyRightsDescActivity;
import com.cylerix.dearcall.ui.main.MainActivity;

import app.ui.dialog.DialogUtils;
import app.ui.base.BaseActivity;
import app.call.AppStubs;
import app.telephony.PhoneCallUtils;
import app.call.incoming.PhoneCallManager;
import shared.app.call.ui.loading.contract.LoadingPresenter;
import shared.app.call.ui.loading.contract.impl.LoadingPresenterImpl;
import shared.app.call.ui.router.DeepLinkRouter;
import app.ui.statusbar.StatusBarUtil;
import com.cylerix.core.utils.PhoneNumberUtil2;
import app.permission.AccessibilityUtils;
import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.Logger;
import app.tracking.agent.Agent;

public class LoadingActivity extends BaseActivity<LoadingPresenter> implements LoadingPresenter.LoadingView {
    public static boolean showPrivacyPolicy = true;
    public static boolean showServiceSelect = !AppsFlyerConfig.isRelease;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isRunning;
    private TextView policyText;
    private MotionLayout motionLayout;
    private LinearLayout policyLayout;
    private LinearLayout policyTopLayout;
    /**
     * Kept so that onInitFinished can tell whether the server choice is still open.
     */
    private Dialog serviceSelectDialog;

    /**
     * Page and two parameters taken from the jumpPage, jumpParam1 and jumpParam2 query parameters;
     * all null when the intent carries no data.
     */
    private String deepLinkPage;
    private String deepLinkParam1;
    private String deepLinkParam2;
    /**
     * True when the last parsed intent had a non-empty PUSH_TYPE or a positive local_router_type;
     * it keeps its earlier value when an intent has no extras.
     */
    private boolean isPushLaunch;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the task's other activities, so this screen
        // starts as task root and handleLaunchIntent lets the normal setup run.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the app over from this screen, closing every other one, e.g. after the server was
     * switched.
     */
    public static void restart(Context context) {
        start(context);
    }

    @Override
    public LoadingPresenter createPresenter() {
        return new LoadingPresenterImpl(this);
    }

    private void initViews() {
        getTitleBar().hide();
        StatusBarUtil.setStatusBarLightMode(getWindow(), true);
        motionLayout = findViewById(R.id.loading_motion);
        policyLayout = findViewById(R.id.view_policy);
        policyTopLayout = findViewById(R.id.view_policy_top);
        policyText = findViewById(R.id.tv_policy);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        LanguageUtil.applyLanguage(this);
        // Returns before setContentView, so the view fields stay null when the launch was routed
        // elsewhere.
        if (handleLaunchIntent(getIntent())) return;
        setContentView(R.layout.activity_loading);
        initViews();
        // When the dialog is shown, its buttons call checkServiceAndProceed instead.
        if (!showServiceSelectDialogIfNeeded()) {
            checkServiceAndProceed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.trace("LoadingActivity: onNewIntent");
        // Deep-link fields, the push flag and the extras passed to MainActivity come from the
        // new intent.
        parseIntentExtras(intent);
        // A deep link wins over a push, and push extras are forwarded only once isAppReady holds.
        if (!TextUtils.isEmpty(deepLinkPage)) {
            reportLaunchEvent("deeplink");
            DeepLinkRouter.route(this, PhoneNumberUtil2.toJumpPage(deepLinkPage), deepLinkParam1, deepLinkParam2);
        } else if (isPushLaunch && isAppReady()) {
            reportLaunchEvent("push");
            MainActivity.startMainActivityWithExtras(this, intent.getExtras());
        }
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        super.onVisibilityChanged(show);
        // An automatic launch is reported each time the screen becomes hidden.
        if (!show) {
            reportLaunchEvent("auto");
        }
    }

    @Override
    public boolean isFabEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // 去掉 activity 的切换动画
        overridePendingTransition(0, 0);
    }

    private void reportLaunchEvent(String type) {
        // Sends the launch type to both launch event trackers before the AppStubs calls.
        LaunchEvent.onEvent(type);
        InteractLaunchEvent.onEvent(type);

        AppStubs.releasePlaceholder(this);
        AppStubs.attachPlaceholderContext(this);
    }

    public void onOKPolicy(View v) {
        // The tv_ok view is disabled first, so further taps on it cannot run navigateNext again
        // while the next screen starts.
        findViewById(com.cylerix.core.R.id.tv_ok).setEnabled(false);
        // Clearing KEY_IS_SHOW_PRIVCYTIPS makes initAndShowPolicy skip the panel on later
        // launches; applyChanges saves it before leaving.
        ConfigMng.getInstance().putBoolean("KEY_IS_SHOW_PRIVCYTIPS", false);
        ConfigMng.getInstance().applyChanges();
        Agent.getInstance().onEvent("A00000001");
        navigateNext();
    }

    private void setupPolicyText() {
        // policy
        SpannableStringBuilder ss = new SpannableStringBuilder();
        final String describe1 = getString(com.cylerix.core.R.string.new_txt_describe1);
        SpannableString ss1 = new SpannableString(describe1);
        ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.cylerix.core.R.color.t2)), 0,  describe1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.append(ss1);
        String policyTitle = String.format(" %s ", getString(com.cylerix.core.R.string.common_txt_police));
        SpannableString ss2 = new SpannableString(policyTitle);
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is read from the tools config at click time, so a config update after
                // setup is still used.
                BrowseWebActivity.start(LoadingActivity.this, ConfigService.getInstance().getToolsModule().getConfig().privacyPolicy, getString(com.cylerix.core.R.string.common_txt_police), false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // With the underline off, color is the only visual cue that the text is a link.
                ds.setUnderlineText(false);
            }

        }, 0, policyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.cylerix.core.R.color.t4)), 0,  policyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.append(ss2);
        SpannableString ss4 = new SpannableString("、");
        ss4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.cylerix.core.R.color.t2)), 0,  1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.append(ss4);
        final String termText = String.format(" %s ", getString(com.cylerix.core.R.string.common_txt_term));
        SpannableString ss3 = new SpannableString(termText);
        ss3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowseWebActivity.start(LoadingActivity.this, ConfigService.getInstance().getToolsModule().getConfig().termsService, getString(com.cylerix.core.R.string.common_txt_term), false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

        }, 0, termText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.cylerix.core.R.color.t4)), 0,  termText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.append(ss3);

        final String describe2 = getString(com.cylerix.core.R.string.new_txt_describe2);
        SpannableString ss2_1 = new SpannableString(describe2);
        ss2_1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.cylerix.core.R.color.t2)), 0,  describe2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.append(ss2_1);

        final String privacyRights = String.format(" %s ", getString(com.cylerix.core.R.string.new_txt_page1ysqxsm));
        SpannableString ss5 = new SpannableString(privacyRights);
        ss5.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyRightsDescActivity.launch((Context) LoadingActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

        }, 0, privacyRights.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.cylerix.core.R.color.t4)), 0,  privacyRights.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.append(ss5);

        policyText.setText(ss);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps; the transparent
        // highlight hides the background of a pressed link.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(0x00000000);

        ((TextView) findViewById(com.cylerix.core.R.id.tv_title)).getPaint().setFakeBoldText(true);

        StringBuffer sb =  new StringBuffer();

        // Each of the three detail strings becomes its own line framed by dashes, as in "- text
        // -".
        sb.append("- ").append(getString(com.cylerix.core.R.string.new_txt_page1detail)).append(" -\n");
        sb.append("- ").append(getString(com.cylerix.core.R.string.new_txt_page1detail1)).append(" -\n");
        sb.append("- ").append(getString(com.cylerix.core.R.string.new_txt_page1detail2)).append(" -\n");

        ((TextView) findViewById(R.id.tv_policy_desc)).setText(sb.toString());

    }

    private boolean isTelIntent(Intent intent) {
        // A tel: URI marks a dial request whose number is the intent's data string.
        boolean isTelIntent = "tel".equals(intent.getScheme());
        return isTelIntent;
    }

    private void initAndShowPolicy() {
        // 更新配置
        getPresenter().updateConfig();

        // init firebase analytics
        FirebaseAnalyticsHelper.init(this);

        // The app is marked active each time this runs, whether or not the panel is shown.
        ConfigMng.getInstance().putBoolean("is_active", true);
        ConfigMng.getInstance().applyChanges();

        boolean isShowPolicy = ConfigMng.getInstance().getBoolean("KEY_IS_SHOW_PRIVCYTIPS", true);
        boolean status = ConfigMng.getInstance().getBoolean("key_set_can_permission", false);
        // The panel shows only while the policy is unaccepted and key_set_can_permission is unset;
        // if that key is true the panel is skipped even before acceptance.
        boolean isShow = (isShowPolicy && !status);
        if (isShow) {
            // Registered before the panels become visible, so it runs on the layout pass that
            // measures them.
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Shrink the description image so the policy header fits above the policy panel
                    Logger.trace("afterDealData onGlobalLayout");

                    if (Build.VERSION.SDK_INT < 16) {
                        // The listener removes itself first so the resize happens once; below API
                        // 16 only the older method name exists.
                        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // max is the height left above the policy panel. For example, a motion layout
                    // of 2000 and a panel of 800 give 1200; a header of 1350 overflows by 150, so
                    // an iv_desc of 600 shrinks to 450.
                    int max = motionLayout.getHeight() - policyLayout.getHeight();

                    if (policyTopLayout.getHeight() > max){
                        View v = findViewById(R.id.iv_desc);
                        int h = v.getHeight();
                        ViewGroup.LayoutParams params = v.getLayoutParams();
                        params.height = h -(policyTopLayout.getHeight() -  max);
                        v.setLayoutParams(params);
                    }

                }
            });
            // The install event and an automatic launch are reported here only when the panel is
            // shown; the other path reports through navigateNext.
            Agent.getInstance().onEvent("A00000026");
            // onetimeinstall
            InstallEvent.onEvent();
            reportLaunchEvent("auto");
            setupPolicyText();

            policyLayout.setVisibility(View.VISIBLE);
            policyTopLayout.setVisibility(View.VISIBLE);

        } else {

            navigateNext();
        }
    }

    @Override
    public void onInitFinished() {
        // Release builds always proceed. Otherwise the flow waits while the server dialog is
        // showing, or while no dialog was created and isAppReady is false; a dismissed dialog lets
        // it proceed.
        boolean shouldProceed = AppsFlyerConfig.isRelease;
        if (!shouldProceed) {
            boolean dialogShowing = (serviceSelectDialog != null && serviceSelectDialog.isShowing());
            boolean notReady = (serviceSelectDialog == null && !isAppReady());
            shouldProceed = !(dialogShowing || notReady);
        }
        if (shouldProceed) {
            initAndShowPolicy();
        }
    }

    private boolean showServiceSelectDialogIfNeeded() {
        // Skipped in release builds or once the app is ready. Returns true when the dialog is
        // shown, so onCreate waits for a button before checkServiceAndProceed.
        if (AppsFlyerConfig.isRelease || isAppReady()) return false;
        // The outer-service and dev-service buttons switch the service address and continue setup;
        // cancel finishes the activity.
        serviceSelectDialog = DialogUtils.showThreeButtonDialog(LoadingActivity.this, getString(com.cylerix.core.R.string.service_select), null, com.cylerix.core.R.string.service_select_out, com.cylerix.core.R.string.service_select_dev,
                com.cylerix.core.R.string.common_btn_cancel,
                (dialog, which) -> {
                    dialog.dismiss();
                    ServiceAddress.switchToOutService();
                    checkServiceAndProceed();
                },
                (dialog, which) -> {
                    dialog.dismiss();
                    ServiceAddress.switchToDevService();
                    checkServiceAndProceed();
                },
                (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }
        );
        // It cannot be cancelled by touch or back, so only one of its buttons closes it.
        serviceSelectDialog.setCanceledOnTouchOutside(false);
        serviceSelectDialog.setCancelable(false);
        serviceSelectDialog.show();
        return true;
    }

    private void checkServiceAndProceed() {
        // The notification listener is toggled on each call, including after a server switch.
        AppNotificationListenerService.toggleListenerService(this);
        // With config already loaded the flow continues at once; otherwise loadConfig starts, and
        // onInitFinished is the view callback that later calls initAndShowPolicy.
        if (getPresenter().isConfigLoaded()) {
            initAndShowPolicy();
        } else {
            getPresenter().loadConfig();
        }
    }

    @Override
    public void onNetworkError(int errCode) {
        // firebase error log
        FirebaseAnalyticsHelper.onEvent(this, "loading_guest_fail");

        // The only button finishes the activity, so the user leaves the launch screen rather than
        // retrying.
        DialogUtils.showConfirmDialog(LoadingActivity.this, com.cylerix.core.R.string.home_msg_nonetwork, com.cylerix.core.R.string.common_btn_ok, (dialog1, which1) -> finish()).show();
    }

    /**
     * 处理启动 Activity 的 Intent
     * 返回 true 表示已处理，当前页面不再继续初始化
     */
    private boolean handleLaunchIntent(Intent intent) {
        String action = intent.getAction();
        // A launcher-icon tap is logged before any routing.
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                Intent.ACTION_MAIN.equals(action)) {
            Agent.getInstance().onEvent("A80000001");
        }
        // Parsed first so that the deep-link and push checks below see this intent's values.
        parseIntentExtras(intent);
        // Not being task root means the app's task already holds other activities; the branches
        // below route the launch and the method returns true without building this screen.
        if (!isTaskRoot()) {
            //first try to return to in-call activity
            if (PhoneCallManager.getInstance().showActiveCall(this)) {
                finish();
                return true;
            }

            // Order matters: an active call wins, then a tel URI, a deep link and a push; with
            // none of these the activity just finishes.
            if (isTelIntent(intent)) {
                reportLaunchEvent("push");
                MainActivity.startMainActivityWithNumber(this, intent.getDataString());
            } else if (!TextUtils.isEmpty(deepLinkPage)) {
                reportLaunchEvent("deeplink");
                DeepLinkRouter.route(this, PhoneNumberUtil2.toJumpPage(deepLinkPage), deepLinkParam1, deepLinkParam2);
                finish();
            }  else if (isPushLaunch){
                reportLaunchEvent("push");
                MainActivity.startMainActivityWithExtras(this, getIntent().getExtras());
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    private boolean needsDefaultCallPermission() {
        // Default-dialer guidance is needed only where the request is possible, the app is not
        // already the default and key_set_is_default_call is unset.
        return PhoneCallUtils.canRequestDefaultDialer(this) && !PhoneCallUtils.isDefaultDialer(this) &&
                !ConfigMng.getInstance().getBoolean("key_set_is_default_call", false);
    }

    private boolean needsFloatPermission() {
        // Needed when overlay permission is missing and key_set_float_permission is unset.
        return !AccessibilityUtils.hasOverlayPermission(this) && !ConfigMng.getInstance().getBoolean("key_set_float_permission", false);
    }

    private boolean needsPermissionGuide() {
        if (needsDefaultCallPermission()) {
            return true;
        }
        // Without a default-call need, the guide shows only when permissions are missing and
        // key_set_can_permission is false; either one being true skips it.
        boolean status = ConfigMng.getInstance().getBoolean("key_set_can_permission", false);
        boolean has = PermissionHelper.getInstance().hasPermissions(this);
        boolean guideStatus = has || status;
        return !guideStatus;
    }

    private void parseIntentExtras(Intent intent) {
        // tel: intents leave the earlier deep-link and push values untouched.
        if (isTelIntent(intent)) return;
        Uri data = intent.getData();
        if (data != null) {
            deepLinkPage = data.getQueryParameter("jumpPage");
            deepLinkParam1 = data.getQueryParameter("jumpParam1");
            deepLinkParam2 = data.getQueryParameter("jumpParam2");
        } else {
            // Clearing stops a deep link from an earlier intent from being routed again.
            deepLinkPage = null;
            deepLinkParam1 = null;
            deepLinkParam2 = null;
        }

        if (intent.getExtras() != null) {
            // For example, extras with local_router_type 3 and no PUSH_TYPE count as a push, while
            // 0 or a negative value does not.
            isPushLaunch = !TextUtils.isEmpty(intent.getExtras().getString("PUSH_TYPE")) || intent.getExtras().getInt("local_router_type", 0) > 0;
        }
    }

    private void navigateNext() {
        // Deep links finish this screen after routing; otherwise the permission guide and then the
        // overlay guide come before MainActivity is reached.
        if (!TextUtils.isEmpty(deepLinkPage)) {
            reportLaunchEvent("deeplink");
            DeepLinkRouter.route(this, PhoneNumberUtil2.toJumpPage(deepLinkPage), deepLinkParam1, deepLinkParam2);
            finish();
        } else {
            reportLaunchEvent("auto");
            if (needsPermissionGuide()) {
                PermissionGuideActivity.start((Context) this);
                finish();
            } else if (needsFloatPermission()) {
                FloatPermissionGuideActivity.startWithFlag(this, true);
                finish();
            } else {
                // A tel: intent opens MainActivity with the number; any other intent passes its
                // original extras through.
                if (isTelIntent(getIntent())) {
                    MainActivity.startMainActivityWithNumber(this, getIntent().getDataString());
                } else {
                    MainActivity.startMainActivityWithExtras(this, getIntent().getExtras());
                }
            }
        }
    }

    @Override
    public void onLoadingComplete() {}
}
