/*
 * Shows a guide screen started just after AccessibilityUtils.requestPermission, so the user sees
 * instructions while granting that permission. startWithFlag requests the permission first and
 * starts this activity 200 ms later on the UI thread. Each time the screen is created it stores
 * the time it was shown. When it stops, key_set_float_permission becomes true, which makes
 * DefaultCallGuideActivity.isFloatPermissionNeeded false from then on. Back is swallowed, so only
 * the close or set buttons dismiss it.
 */
package com.cylerix.dearcall.ui.loading.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import bolts.Task;

import com.cylerix.android.dearcall.R;
import com.cylerix.core.utils.ConfigMng;

import app.tracking.agent.Agent;
import app.ui.base.BaseActivity;
import app.ui.statusbar.StatusBarUtil;
import app.permission.AccessibilityUtils;

/**
 * 悬浮窗开启引导
 */
public class FloatPermissionGuideActivity extends BaseActivity {

  /**
   * Always flags the launch as a new user, so onCreate logs its extra event.
   */
  public static void start(Context context) {
    startWithFlag(context, true);
  }

  @Override
  public void finish() {
    super.finish();
    // The fade-out applies to every finish, including the ones from the two buttons.
    overridePendingTransition(0, R.anim.fade_out);
  }

  public static void startWithFlag(final Context context, boolean tag) {
    AccessibilityUtils.requestPermission(context);
    // Show the guide shortly after the settings page has been opened
    Task.delay(200L)
        .continueWith(task -> {
          Intent intent = new Intent(context, FloatPermissionGuideActivity.class);
          intent.putExtra("key_is_new_user", tag);
          context.startActivity(intent);
          // The enter animation can only be overridden when the caller is an Activity; other
          // contexts get the default transition.
          if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(com.cylerix.core.R.anim.startup_main_anim, 0);
          }
          return null;
        }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public boolean isSwipeBackEnabled() {
    return false;
  }

  @Override
  public void onBackPressed() {

  }

  @Override
  public void onStatusRefresh(boolean runningBackground) {
    super.onStatusRefresh(runningBackground);
  }

  public void onClickClose(View view) {
    finish();
  }

  public void onClickSet(View view) {
    finish();
    Agent.getInstance().onEvent("A00000010");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_float_permission_guide);
    StatusBarUtil.setDarkFont(getWindow(), false);

    if (getIntent().getBooleanExtra("key_is_new_user", true)) {
      Agent.getInstance().onEvent("A00000027");
    }
    // Milliseconds since the epoch, written synchronously on every show, so the value is the most
    // recent display.
    ConfigMng.getInstance().putLong("key_last_tip_float_time", System.currentTimeMillis());
    ConfigMng.getInstance().commitChanges();
  }

  @Override
  public void onStop() {
    super.onStop();
    ConfigMng.getInstance().putBoolean("key_set_float_permission", true);
    ConfigMng.getInstance().applyChanges();
  }

}
