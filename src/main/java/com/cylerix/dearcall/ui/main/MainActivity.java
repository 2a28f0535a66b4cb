/*
 * Runs the app's main screen: a view pager with three tabs (contact list, dialpad, intercept), a
 * bottom navigation bar, a call button and a search bar whose visibility follows the dialpad's
 * state. Launch extras for the tab, the dial number, push and router types are read once the pager
 * is set up, and again in onNewIntent when the running instance is reused. Content observers post
 * messages to a main-thread handler, which refreshes the contact and call-log modules. Two
 * permission-polling timers share pollTimer and pollCount under a lock on the activity, so
 * starting one cancels the other. Update-check results from the presenter drive a red badge and an
 * update dialog.
 */
package com.cylerix.dearcall.ui.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cylerix.android.dearcall.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.dearcall.acra.CustomACRACrashSend;
import com.cylerix.dearcall.notification.AppNotificationListenerService;
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService;
import com.cylerix.dearcall.ui.loading.guide.FloatPermissionGuideActivity;
import com.cylerix.dearcall.ui.loading.guide.NotificationManagerPermissionGuideActivity;
import com.cylerix.dearcall.ui.main.permissionset.PermissionSetDialog;
import com.cylerix.dearcall.ui.search.SearchContactActivity;
import com.cylerix.dearcall.ui.setting.SettingActivity;
import com.cylerix.framework.view.pageview.CustomViewPager;
import com.cylerix.framework.widget.BottomNavigationViewEx;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ui.base.BaseMvpActivity;
import app.ui.base.AppManager;
import app.ui.dialog.DialogUtils;
import app.call.AppStubs;
import app.notify.NotificationHelper;
import app.call.observer.ContactsObserver;
import app.call.observer.CallLogObserver;
import app.call.notification.CallNotificationManager;
import app.ui.base2.RouterUtil;
import app.suite.call.ui.guide.tip.FloatTipController;
import app.suite.call.ui.home.SearchContactListener;
import app.calllog.dialpad.DialpadFragment;
import app.contact.list.ContactListFragment;
import app.intercept.fragment.InterceptFragment;
import com.cylerix.dearcall.ui.main.listener.MainListener;
import app.permission.PermissionChecker;
import app.update.UpdateContract;
import app.update.impl.UpdatePresenter;
import app.telephony.ViewAnimUtils;
import app.telephony.PhoneCallUtils;
import app.permission2.PermissionManager;
import app.ui.statusbar.StatusBarUtil;
import app.util.BundleUtils;
import app.util.ClipboardHelper;
import app.permission.AccessibilityUtils;
import app.share.element.ActivityTransitionHelper;
import app.util.DensityUtils;
import app.util2.DateUtil;
import app.tracking.agent.Agent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the update view for its presenter, and as the MainListener through which the tab
 * fragments switch the bottom bar, call button, search bar and toolbar.
 */
public class MainActivity extends BaseMvpActivity<UpdateContract> implements UpdateContract.UpdateView, MainListener {

    public ContactsObserver contactObserver;
    public CallLogObserver callLogObserver;
    public ContentResolver contentResolver;
    public Toolbar toolbar;
    public View hideKeyboardView;
    public CardView searchBar;
    public BottomNavigationViewEx bottomNavigation;
    public TabPagerAdapter pagerAdapter;
    /**
     * The fixed tab order is 0 contact list, 1 dialpad, 2 intercept; many methods reach the
     * dialpad as fragments.get(1) and check its type before casting, so reordering this list
     * changes their behaviour.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public CustomViewPager viewPager;
    public FloatingActionButton callFab;
    public ImageView redBadge;
    public View redDot;
    /**
     * Message what 1 refreshes contacts and 2 refreshes call logs; these codes match the second
     * argument given to each observer.
     */
    public Handler observerHandler;
    /**
     * Set and cleared only by setEnabled, so repeated enable or disable calls do not show or hide
     * the call button twice.
     */
    public boolean callModeActive = false;
    /**
     * Set when a push of type 200 opens the notification-listener guide; the next
     * onVisibilityChanged consumes and clears it.
     */
    public boolean notificationGuidePending;
    public FloatTipController floatTipController;

    /**
     * Starts the core service, then opens this activity as the root of a fresh task, because
     * CLEAR_TASK with NEW_TASK removes every other activity in it. The enter animation is applied
     * only when the caller is an Activity, since overridePendingTransition exists only there.
     */
    public static void startMainActivity(Context context) {
        CoreService.getInstance().start();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) { Activity activity = (Activity) context; activity.overridePendingTransition(com.cylerix.core.R.anim.startup_main_anim, 0); }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance, which then gets onNewIntent instead
     * of onCreate; the calling activity is finished afterwards.
     */
    public static void restartMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The tab index in key_tab_select is read with a default of 1 (dialpad) in setupTabs and
     * handleCallNumberIntent, but with -1 (leave the tab as it is) in onNewIntent.
     */
    public static void startMainActivityWithTab(Context context, int cate) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_tab_select", cate);
        context.startActivity(intent);
    }

    /**
     * A null bundle still starts the activity, just with no extras for the push and router
     * handlers to act on.
     */
    public static void startMainActivityWithExtras(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The number travels as key_call_number and is consumed by handleCallNumberIntent, which
     * strips any "tel:" prefix.
     */
    public static void startMainActivityWithNumber(Activity activity, String number) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_call_number", number);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The call button and the hide-keyboard view are always hidden and shown together.
     */
    public final void hideCallFab() {
        callFab.hide();
        ViewAnimUtils.hide(hideKeyboardView);
    }

    public final void showCallFab() {
        callFab.show();
        ViewAnimUtils.show(hideKeyboardView);
    }

    /**
     * Rebuilds the tab list from scratch, then attaches the adapter and selects the start tab. It
     * must run after bindViews, because it uses viewPager and, through addBadgeView,
     * bottomNavigation.
     */
    public final void setupTabs() {
        fragments.clear();
        fragments.add(ContactListFragment.newInstance());
        fragments.add(DialpadFragment.newInstance());
        fragments.add(InterceptFragment.newInstance());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit equal to the tab count (3) keeps every page in memory while swiping, so the
        // fragment instances held in this list stay attached.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getIntent().getIntExtra("key_tab_select", 1), false);
        // Posting defers intent handling until the pager has processed the adapter, so the
        // setCurrentItem calls and fragment methods in the handlers act on the attached pages.
        viewPager.post(() -> { Bundle bundle = getIntent().getExtras(); handlePushIntent(bundle); handleRouterIntent(bundle); handleCallNumberIntent(); });
        getPresenter().checkForUpdate();
        // The flag defaults to true and is cleared permanently the first time the intercept tab is
        // selected, so the dot shows only until that first visit.
        if (ConfigMng.getInstance().getBoolean("key_main_intercept_red", true)) {
            if (null == redDot) {
                redDot = new View(this);
                redDot.setBackgroundResource(com.cylerix.core.R.drawable.b3_1_background);
                // Places an 8 dp dot above tab index 2. For example, with a 1080 px screen and 3
                // tabs, each tab is 360 px wide, so the start margin is 3*360 - 180 = 900 px plus
                // 17 dp.
                addBadgeView(redDot, DensityUtils.dp2px(8), DensityUtils.dp2px(8), Gravity.TOP, DensityUtils.dp2px(6), 2);
            }
            redDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the extra is absent or empty. Otherwise it switches to the requested tab
     * (dialpad by default) and hands the number to the dialpad fragment. Because String.replace
     * removes every "tel:" occurrence, "tel:123" becomes "123".
     */
    public final void handleCallNumberIntent() {
        String number = getIntent().getStringExtra("key_call_number");
        if (TextUtils.isEmpty(number)) {
            return;
        }
        number = number.replace("tel:", "");
        viewPager.setCurrentItem(getIntent().getIntExtra("key_tab_select", 1), false);
        if (fragments.get(1) instanceof DialpadFragment) {
            ((DialpadFragment) fragments.get(1)).dialNumber(number);
        }
    }

    /**
     * Observers are registered only when both call-log and contacts read permissions are granted.
     * onDestroy repeats the same permission check and null checks, so it unregisters only what was
     * registered here.
     */
    public final void registerCallObservers() {
        boolean hasContactAndPhonePermission = PermissionManager.getInstance().arePermissionsGranted(this, new String[]{"android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS"});
        if(hasContactAndPhonePermission) {
            contentResolver = getContentResolver();
            // Bound to the main looper, so the module refreshes triggered by content changes run
            // on the UI thread.
            observerHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            CoreService.getInstance().getContactModule().updateContacts(false);
                            break;
                        case 2:
                            CoreService.getInstance().getCallLogModule().refreshCallLogs();
                            break;
                    }
                }
            };
            contactObserver = new ContactsObserver(observerHandler, 1);
            callLogObserver = new CallLogObserver(observerHandler, 2);
            // Passing true for descendants means changes to any child URI of contacts data or call
            // logs also trigger the observers.
            contentResolver.registerContentObserver(ContactsContract.Data.CONTENT_URI, true, contactObserver);
            contentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        }
    }

    /**
     * Shows the floating-permission tip only while accessibility is disabled and at least 48 hours
     * (172,800,000 ms) have passed since the last tip. For example, a tip shown 47 hours ago is
     * skipped. The timestamp is saved before the dialog appears, so closing it still starts a new
     * 48-hour wait.
     */
    public final void showFloatPermissionTip() {
        if (!AccessibilityUtils.isEnabled(this) &&
                System.currentTimeMillis() - ConfigMng.getInstance().getLong("key_last_tip_float_time", 0L) >= 48 * 60 * 60 * 1000) {
            ConfigMng.getInstance().putLong("key_last_tip_float_time", System.currentTimeMillis());
            ConfigMng.getInstance().applyChanges();

            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_float_tip, null);
            Dialog tipDialog = DialogUtils.showViewDialog(this, contentView);
            tipDialog.setCancelable(false);
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.show();
            Agent.getInstance().onEvent("A70000019");
            contentView.findViewById(R.id.iv_Close).setOnClickListener(v -> tipDialog.dismiss());
            contentView.findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    Agent.getInstance().onEvent("A70000020");
                    FloatPermissionGuideActivity.startWithFlag(MainActivity.this, false);
                    // Any timer still running from an earlier guide is cancelled under the
                    // activity lock, and the shared counter is reset, so only the newest poll
                    // keeps running.
                    final Timer timer = new Timer();
                    synchronized (MainActivity.this) {
                        if (pollTimer != null) {
                            pollTimer.cancel();
                        }
                        pollCount = 0;
                        pollTimer = timer;
                    }
                    // Check every 500 ms, at most 40 times, whether the permission was granted
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The task runs on the Timer's background thread. Forty ticks at 500
                            // ms give a window of about 20 seconds before the poll stops.
                            pollCount++;
                            if (AccessibilityUtils.isEnabled(MainActivity.this)) {
                                timer.cancel();
                                synchronized (MainActivity.this) {
                                    // The field is cleared only if it still points at this timer,
                                    // so a newer poll started meanwhile is left in place.
                                    if (pollTimer == timer) {
                                        pollTimer = null;
                                    }
                                }
                                // Once accessibility is enabled, the user is brought back to the
                                // app from the system settings page.
                                BundleUtils.backToApp(MainActivity.this);
                            }
                            // This also runs after a success; Timer.cancel has no further effect
                            // on a timer that is already cancelled.
                            if (pollCount >= 40) {
                                timer.cancel();
                            }
                        }
                    }, 0L, 500L);
                }
            });
        }
    }

    /**
     * Looks up the views and configures the bottom bar, then attaches the listeners. The toolbar's
     * navigation button clears the dialpad input.
     */
    public final void bindViews() {
        toolbar = findViewById(R.id.toolBarMain);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragments.get(1) instanceof DialpadFragment) {
                    ((DialpadFragment) fragments.get(1)).clearInput();
                }
            }
        });
        hideKeyboardView = findViewById(R.id.viewHideKeyBoard);
        searchBar = findViewById(R.id.searchBar);
        redBadge = findViewById(R.id.iv_red);
        bottomNavigation = findViewById(R.id.bottom_navigation_view);
        bottomNavigation.enableAnimation(false);
        bottomNavigation.enableShiftingMode(false);
        bottomNavigation.enableItemShiftingMode(false);
        bottomNavigation.setIconSize(28f);
        viewPager = findViewById(R.id.vp_content);
        viewPager.setScanScroll(false);
        // Linking the bar to the pager keeps the selected bar item and the current page in step
        // both ways.
        bottomNavigation.setupWithViewPager(viewPager);
        callFab = findViewById(R.id.fab_call);
        // Starts hidden; setSelected and setEnabled show it when the dialpad is active.
        callFab.hide();
        // Below Lollipop, the bottom margin is offset by the status bar height, giving 8 dp minus
        // that height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) callFab.getLayoutParams();
            params.bottomMargin = DensityUtils.dp2px(8) - StatusBarUtil.getStatusBarHeight(this);
        }
        bindListeners();
    }

    public final void bindListeners() {
        // The page listener is what keeps the bars in line with the current tab: each selection
        // resets the more button, then applies that tab's bar state and refreshes the tab's
        // fragment.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                bottomNavigation.setCurrentItem(position);
                // The more button is hidden on every page change and shown again only on the
                // dialpad tab.
                View iv_more = findViewById(R.id.iv_more);
                iv_more.setVisibility(View.GONE);
                if (position == 0) {
                    Agent.getInstance().onEvent("A20000001");
                    // On the contact and intercept tabs, the bottom bar stays visible, the call
                    // button stays hidden, and the search bar replaces the toolbar.
                    setSelected(false);
                    setChecked(true);
                    if (fragments.get(0) instanceof ContactListFragment) {
                        ((ContactListFragment) fragments.get(0)).checkContactPermission();
                    }
                } else if (position == 1) {
                    iv_more.setVisibility(View.VISIBLE);
                    if (fragments.get(1) instanceof DialpadFragment) {
                        DialpadFragment fragment = (DialpadFragment) fragments.get(1);
                        // On the dialpad tab, the bars follow the fragment: the bottom bar hides
                        // while the dialpad is visible, and the search bar shows only while no
                        // input is visible.
                        setSelected(fragment.isDialpadVisible());
                        setChecked(!fragment.isInputVisible());
                        ((DialpadFragment) fragments.get(1)).refreshCallLog();
                    }
                } else if (position == 2) {
                    // Clears the flag that setupTabs reads, so the intercept red dot never returns
                    // after this first visit.
                    ConfigMng.getInstance().putBoolean("key_main_intercept_red", false);
                    ConfigMng.getInstance().applyChanges();
                    if (redDot != null) {
                        redDot.setVisibility(View.GONE);
                    }
                    Agent.getInstance().onEvent("A30000001");
                    setSelected(false);
                    setChecked(true);
                    if (fragments.get(2) instanceof InterceptFragment) {
                        ((InterceptFragment) fragments.get(2)).onReset();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Opens contact search with a listener that reports back to this activity.
        findViewById(R.id.tv_search).setOnClickListener(v -> SearchContactActivity.start(this, new SearchContactListener(this)));
        findViewById(R.id.iv_more).setOnClickListener(v -> {
            if (fragments.get(1) instanceof DialpadFragment) {
                ((DialpadFragment) fragments.get(1)).onDialpadTouched(v);
            }
        });

        // This icon is only visible when showPermissionSetIcon finds permissions are needed.
        findViewById(R.id.iv_permission_set).setOnClickListener(v -> {
            Agent.getInstance().onEvent("A10000033");
            PermissionSetDialog.start(this, getString(com.cylerix.core.R.string.calllog_baohuo_txt_wflj));
        });
    }

    /**
     * Order matters here: views are bound before setupTabs uses the pager, and
     * checkTipsOnShow(false) at the end may show the floating-permission tip on the first launch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTransitionHelper.init(getApplication());
        LanguageUtil.applyLanguage(this);
        setContentView(R.layout.activity_main);
        Agent.getInstance().onEvent("A10000001");
        bindViews();
        setupTabs();
        AppStubs.initPlaceholder();
        AppStubs.releasePlaceholder(this);
        AppStubs.attachPlaceholderContext(this);
        CustomACRACrashSend.checkUploadLog();
        registerCallObservers();
        getPresenter().refreshCallModule();
        // Marks new-user onboarding as complete, so later launches can tell it has been done.
        ConfigMng.getInstance().putBoolean("key_is_complete_new_user", true);
        ConfigMng.getInstance().applyChanges();
        checkTipsOnShow(false);
    }

    /**
     * setIntent comes first so that handleCallNumberIntent, which reads getIntent(), sees the new
     * extras instead of the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The tab is changed only when the extra is present; -1 leaves the current tab alone, and
        // the null check covers an intent arriving before bindViews.
        if (viewPager != null) {
            int indexExtra = intent.getIntExtra("key_tab_select", -1);
            if (indexExtra != -1) {
                viewPager.setCurrentItem(indexExtra, false);
            }
        }
        Bundle bundle = intent.getExtras();
        handlePushIntent(bundle);
        handleRouterIntent(bundle);
        handleCallNumberIntent();
    }

    /**
     * Shared by both permission polls (floating-window tip and notification listener); reads and
     * writes of pollTimer are done under the activity lock.
     */
    public int pollCount;
    public Timer pollTimer;

    /**
     * Handles a push tap whose type is in the PUSH_TYPE extra; a missing extra or 0 is ignored.
     * Type 100 records the click time, and type 200 opens the notification-listener guide and
     * polls for 20 seconds at 500 ms for the listener to be enabled.
     */
    public final void handlePushIntent(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        int type = bundle.getInt("PUSH_TYPE", 0);
        if (type == 0) {
            return;
        }

        Agent.getInstance().onEvent("A80000002");
        switch (type) {
            case 100:
                ConfigMng.getInstance().putLong("intercept_click_time", DateUtil.getCurrentTime());
                ConfigMng.getInstance().applyChanges();
                break;
            case 200:
                // Lets onVisibilityChanged stop the poll and log once the user returns with the
                // listener enabled.
                notificationGuidePending = true;
                NotificationManagerPermissionGuideActivity.start(this);
                final Timer timer = new Timer();
                synchronized (MainActivity.this) {
                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }
                    pollCount = 0;
                    pollTimer = timer;
                }
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        pollCount++;
                        if (NotificationHelper.isNotificationListenerEnabled(MainActivity.this)) {
                            timer.cancel();
                            synchronized (MainActivity.this) {
                                if (pollTimer == timer) {
                                    pollTimer = null;
                                }
                            }
                            if(NotificationHelper.isNotificationListenerEnabled(MainActivity.this)){
                                // With the listener enabled, the close notification posted by the
                                // call notification manager is cancelled before returning to the
                                // app.
                                CallNotificationManager.getInstance().cancelCloseNotification();
                            }
                            BundleUtils.backToApp(MainActivity.this);
                        }
                        if (pollCount >= 40) {
                            timer.cancel();
                        }
                    }
                }, 0L, 500L);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches router types from the local_router_type extra; a missing extra gives -1 and is
     * ignored. If RouterUtil.handleRoute reports the route as handled, nothing else runs. Source 1
     * adds tracking events. Types 100, 200, 500 and 600 open the dialpad, 300 and 400 the
     * intercept tab, 700 the contacts, and 800 the settings.
     */
    public final void handleRouterIntent(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        int type = bundle.getInt("local_router_type", -1);
        if (type < 0) {
            return;
        }

        if (RouterUtil.handleRoute(this, type)) {
            return;
        }

        int RouterFrom = bundle.getInt("local_router_from_source");
        if (RouterFrom == 1) {
            Agent.getInstance().onEvent("A80000003");
        }
        switch (type) {
            case 100:
                viewPager.setCurrentItem(1, false);
                if (RouterFrom == 1) {
                    Agent.getInstance().onEvent("A70000003");
                }
                // Passes null because onCallKeyBoard does not use its View argument.
                onCallKeyBoard(null);
                break;
            case 200:
                viewPager.setCurrentItem(1, false);
                PermanentService.startWithAction(this, 2);
                if (RouterFrom == 1) {
                    Agent.getInstance().onEvent("A70000004");
                }
                break;
            case 300:
                if (RouterFrom == 1) {
                    Agent.getInstance().onEvent("A70000005");
                }
                viewPager.setCurrentItem(2, false);
                break;
            case 400:
                if (RouterFrom == 1) {
                    Agent.getInstance().onEvent("A70000005");
                    Agent.getInstance().onEvent("A70000009");
                }
                viewPager.setCurrentItem(2, false);
                if (fragments.get(2) instanceof InterceptFragment) {
                    ((InterceptFragment) fragments.get(2)).resetUpdateCount();
                }
                break;
            case 500:
                // Same click-time record as push type 100, before the dial-tab handling of 600.
                ConfigMng.getInstance().putLong("intercept_click_time", DateUtil.getCurrentTime());
                ConfigMng.getInstance().applyChanges();
                // falls through: 500 also opens the dial tab like 600
            case 600:
                viewPager.setCurrentItem(1, false);
                PermanentService.startWithAction(this, 2);
                if (RouterFrom == 1) {
                    Agent.getInstance().onEvent("A70000007");
                }
                break;
            case 700:
                viewPager.setCurrentItem(0, false);
                break;
            case 800:
                if (RouterFrom == 1) {
                    Agent.getInstance().onEvent("A60000016");
                }
                SettingActivity.launch(this);
                break;
            default:
                break;
        }
    }

    @Override
    public UpdateContract createPresenter() {
        return new UpdatePresenter(this);
    }

    /**
     * bottomNavigation's selected state is used as a hidden flag, so the slide animation runs only
     * on a real change. For example, with a bar 150 px high, selecting slides it from 0 down to
     * 150 px, and deselecting slides it back to 0. While selected, the dialpad tab item is made
     * invisible and the call button is shown.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            bottomNavigation.getItemView(1).setVisibility(View.INVISIBLE);
            showCallFab();
            if (!bottomNavigation.isSelected()) {
                bottomNavigation.setSelected(true);
                ViewAnimUtils.animateTranslationY(bottomNavigation, 300L, new float[]{0, bottomNavigation.getHeight()});
            }
        } else {
            if (bottomNavigation.isSelected()) {
                bottomNavigation.setSelected(false);
                ViewAnimUtils.animateTranslationY(bottomNavigation, 300L, new float[]{bottomNavigation.getHeight(), 0});
            }
            bottomNavigation.getItemView(1).setVisibility(View.VISIBLE);
            hideCallFab();
        }
    }

    /**
     * Only one of the search bar and the toolbar is visible at a time; true shows the search bar.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            searchBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        } else {
            searchBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the given text to the dialer-code handler rather than setting any title.
     */
    @Override
    public void setTitle(String title) {
        PhoneCallUtils.sendDialerCode(this, title, 1);
    }

    /**
     * Enable shows the call button and hides the bottom bar only once per activation. Disable
     * first restores the bar from the dialpad's visibility through setSelected, then hides the
     * call button if this method had shown it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            if (!callModeActive) {
                callModeActive = true;
                showCallFab();
                if (!bottomNavigation.isSelected()) {
                    bottomNavigation.setSelected(true);
                    ViewAnimUtils.animateTranslationY(bottomNavigation, 300L, new float[]{0, bottomNavigation.getHeight()});
                }
            }
        } else {
            if (fragments.get(1) instanceof DialpadFragment) {
                setSelected(((DialpadFragment) fragments.get(1)).isDialpadVisible());
            }
            if (callModeActive) {
                hideCallFab();
                callModeActive = false;
            }
        }
    }

    /**
     * The icon is shown only when permissions are needed and key_permission_is_close is true
     * (default false). The argument only controls whether the attention animation plays. The
     * animation scales 0, 2, 1, 2, 1 on both axes over 1 s, then spins 0 to 359 degrees around Y
     * for 600 ms. With a repeat count of 1, the spin plays twice, for 1.2 s in total.
     */
    @Override
    public void showPermissionSetIcon(boolean visible) {
        boolean isNeedPermission = PermissionChecker.isPermissionNeeded(this)
                && ConfigMng.getInstance().getBoolean("key_permission_is_close", false);
        int visibility = (isNeedPermission ? 1 : 0);
        final View permissionSetView = findViewById(R.id.iv_permission_set);
        permissionSetView.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
        if (visibility == 0 || !visible) {
            return;
        }

        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(permissionSetView, "scaleX",
                new float[]{0f, 2f, 1f, 2f, 1f});
        animatorScaleX.setDuration(1000);

        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(permissionSetView, "scaleY",
                new float[]{0f, 2f, 1f, 2f, 1f});
        animatorScaleY.setDuration(1000);
        ObjectAnimator animatorRotate = ObjectAnimator.ofFloat(permissionSetView,
                "rotationY", new float[]{0f, 359f});
        animatorRotate.setRepeatCount(1);
        animatorRotate.setDuration(600);
        animatorRotate.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorScaleX).with(animatorScaleY).before(animatorRotate);
        animatorSet.start();
    }

    /**
     * Unregisters the observers only under the same permission and null conditions used at
     * registration. It cancels any running poll under the lock so that the background timer does
     * not outlive the activity.
     */
    @Override
    public void onDestroy() {
        if(PermissionManager.getInstance().arePermissionsGranted(this, new String[]{"android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS"})) {
            if (contentResolver != null && contactObserver != null && callLogObserver != null) {
                contentResolver.unregisterContentObserver(contactObserver);
                contentResolver.unregisterContentObserver(callLogObserver);
            }
        }
        if (floatTipController != null) {
            floatTipController.release();
            throw null;
        }
        synchronized (this) {
            if (pollTimer != null) {
                pollTimer.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs both when the screen is shown and when it is hidden, and refreshes the update badge
     * from the presenter each time. Only a false argument logs the event, resets the placeholder
     * and, through checkTipsOnShow, may show the floating tip.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        redBadge.setVisibility(getPresenter().hasNewVersion() ? View.VISIBLE : View.GONE);
        if (!visible) {
            Agent.getInstance().onEvent("A10000001");
            AppStubs.initPlaceholder();
        }
        if (floatTipController != null) {
            floatTipController.refresh();
            throw null;
        }
        if (NotificationHelper.isNotificationListenerEnabled(this)) {
            CallNotificationManager.getInstance().cancelCloseNotification();
        }
        checkTipsOnShow(visible);
        // The flag is consumed on the first call after the guide starts, whether or not the
        // listener was enabled by then; the poll is stopped early only if it was.
        if (notificationGuidePending) {
            notificationGuidePending = false;
            if (NotificationHelper.isNotificationListenerEnabled(this)) {
                synchronized (this) {
                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }
                }
                Agent.getInstance().onEvent("A00000023");
            }
        }
        // Refreshes the permission icon's visibility without playing its animation.
        showPermissionSetIcon(false);
    }

    /**
     * Acts only when called with false; it resets the listener service's missed count and may show
     * the floating-permission tip. Any exception is printed instead of being thrown to the
     * lifecycle caller.
     */
    public final void checkTipsOnShow(boolean visible) {
        if (visible) {
            return;
        }

        try {
            AppNotificationListenerService.missedCount = 0;
            showFloatPermissionTip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty override that does not call super, so the activity saves no instance state through
     * this method.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Empty, so back presses that reach this method do nothing; onKeyDown handles the back key
     * itself.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Back with the dialpad visible calls the dialpad's dialCurrentInput and stays put. Otherwise
     * it finishes every other activity and sends the user to the home screen via exitToHome, or
     * moveTaskToBack if that throws. The activity is never finished here, and the back key is
     * always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fragments.get(1) instanceof DialpadFragment && ((DialpadFragment) fragments.get(1)).isDialpadVisible()) {
                ((DialpadFragment) fragments.get(1)).dialCurrentInput();
                return true;
            }

            AppManager.getInstance().finishOtherActivities(MainActivity.class, this);
            try {
                AppManager.exitToHome(this);
            } catch (Exception e) {
                e.printStackTrace();
                moveTaskToBack(true);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The shared-element transition is resumed only when the returned element list is non-empty.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        ActivityTransitionHelper.handleReenter(this, resultCode, data, (list, reviewSharedElement) -> { if (list != null && !list.isEmpty()) { ActivityTransitionHelper.resumeTransition(MainActivity.this, reviewSharedElement); } });
    }

    /**
     * The view argument is not used. The method selects dialpad mode (hiding the bottom bar and
     * showing the call button), then calls the dialpad's dialCurrentInput.
     */
    public void onCallKeyBoard(View view) {
        if (fragments.get(1) instanceof DialpadFragment) {
            setSelected(true);
            ((DialpadFragment) fragments.get(1)).dialCurrentInput();
        }
    }

    public void onClickSet(View v) {
        SettingActivity.launch(this);
    }

    /**
     * Always false, and getDefaultTabIndex always 0, while launches without a tab extra open tab
     * 1.
     */
    @Override
    public boolean isFabEnabled() {
        return false;
    }

    @Override
    public int getDefaultTabIndex() {
        return 0;
    }

    public void doCall(View v) {
        if (fragments.get(1) instanceof DialpadFragment) {
            ((DialpadFragment) fragments.get(1)).onCallButtonClick();
        }
    }

    @Override
    public void onNoUpdate() {
        redBadge.setVisibility(View.GONE);
    }

    /**
     * Shows the badge, then a dialog that cannot be dismissed by touching outside it or pressing
     * back. The forced variant has one button that starts the update and does not dismiss the
     * dialog. The optional variant also has a "not now" button that stores the size string under
     * key_update_version.
     */
    @Override
    public void onUpdateAvailable(String changelog, boolean isForceUpdate, String size, final String url, final String type) {
        redBadge.setVisibility(View.VISIBLE);
        if (isForceUpdate) {
            Dialog dialog = DialogUtils.showTitledDialog(this, changelog, getString(com.cylerix.core.R.string.me_txt_update_remind),
                    com.cylerix.core.R.string.me_txt_update_atonce, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardHelper.startUpdate(MainActivity.this, 0L, url, type);
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Dialog dialog = DialogUtils.showDialogWithTitleRes(this, changelog,
                    com.cylerix.core.R.string.me_txt_update_remind,
                    com.cylerix.core.R.string.me_txt_update_atonce, com.cylerix.core.R.string.me_txt_update_notnow,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ClipboardHelper.startUpdate(MainActivity.this, 0L, url, type);
                        }
                    }, (dialog1, which) -> {
                        dialog1.dismiss();
                        ConfigMng.getInstance().putString("key_update_version", size);
                        ConfigMng.getInstance().commitChanges();
                    });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Removes the badge first when it already has a parent, so repeated calls do not add it twice.
     * The badge's start margin is the centre of tab index plus 17 dp, or 13 dp when index equals
     * the tab count. For example, with a 1080 px screen and 3 tabs, index 2 gives 900 px plus 17
     * dp. With an empty fragment list, the division by fragments.size() would throw
     * ArithmeticException.
     */
    public final void addBadgeView(View badgeView, int width, int height, int gravity, int marginTop, int index) {
        if (null != badgeView.getParent()) {
            bottomNavigation.removeView(badgeView);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = gravity;
        int marginLeft = DensityUtils.dp2px(17);
        if (index == fragments.size()) {
            marginLeft = DensityUtils.dp2px(13);
        }
        int singleTabWidth = DensityUtils.getScreenWidth() / fragments.size();
        int singleTabLeft = (index + 1) * singleTabWidth - singleTabWidth / 2;
        layoutParams.setMarginStart(singleTabLeft + marginLeft);
        layoutParams.topMargin = marginTop;
        bottomNavigation.addView(badgeView, layoutParams);
    }

    /**
     * On Lollipop and later, where setElevation exists, the bottom bar loses its shadow while the
     * dialpad is visible and has 8 dp of elevation otherwise.
     */
    @Override
    public void onSizeChanged(int orientation, int second) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fragments.get(1) instanceof DialpadFragment) {
                if (((DialpadFragment) fragments.get(1)).isDialpadVisible()) {
                    bottomNavigation.setElevation(0);
                } else {
                    bottomNavigation.setElevation(DensityUtils.dp2px(8));
                }
            }
        }
    }

    /**
     * Holds the same list instance the activity passes in, so changes to the activity's list show
     * up here. getItem returns the fragment at a position and getCount returns the list size.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> pageFragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.pageFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }


        @Override
        public int getCount() {
            return pageFragments.size();
        }
    }
}
