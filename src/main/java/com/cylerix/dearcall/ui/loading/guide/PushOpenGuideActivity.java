/*
 * Shows a guide for turning on notifications, started just after the notification-listener
 * settings are opened. startWithFlag opens the settings first and starts this activity 200 ms
 * later on the UI thread, passing the new-user flag as key_is_new_user. Back is swallowed, and
 * both the close and set buttons just finish with a fade-out.
 */
package com.cylerix.dearcall.ui.loading.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import bolts.Task;

import com.cylerix.android.dearcall.R;

import app.notify.NotificationHelper;
import app.ui.base.BaseActivity;
import app.ui.statusbar.StatusBarUtil;

/**
 * 推送通知开启引导界面
 * 向用户引导打开推送功能
 */
public class PushOpenGuideActivity extends BaseActivity {
  public static void start(final Activity activity) {
    // Always launches with the new-user flag set to false.
    startWithFlag(activity, false);
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.fade_out);
  }

  public static void startWithFlag(final Activity activity, boolean isNewUser) {
    NotificationHelper.openNotificationListenerSettings(activity);
    // The delay lets the settings screen open first, so this guide is started on top of it.
    Task.delay(200L)
        .continueWith(task -> {
          Intent intent = new Intent(activity, PushOpenGuideActivity.class);
          intent.putExtra("key_is_new_user", isNewUser);
          activity.startActivity(intent);
          if (activity instanceof Activity) {
            activity.overridePendingTransition(com.cylerix.core.R.anim.startup_main_anim, 0);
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
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_open_push_guide);
    StatusBarUtil.setDarkFont(getWindow(), false);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
