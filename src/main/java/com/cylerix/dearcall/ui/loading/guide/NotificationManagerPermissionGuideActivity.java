/*
 * Opens the notification-listener settings, plus a guide screen beside them, but only when the
 * listener is off. start returns at once when NotificationHelper reports the listener as enabled,
 * so the guide is never shown in that case. Otherwise the settings and this activity are started
 * back to back, with no delay. The screen dismisses only through its close or set buttons, with a
 * fade-out, and the set button also logs an event.
 */
package com.cylerix.dearcall.ui.loading.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylerix.android.dearcall.R;

import app.notify.NotificationHelper;
import app.tracking.agent.Agent;
import app.ui.base.BaseActivity;
import app.ui.statusbar.StatusBarUtil;

/**
 * 通知监听启动引导
 * 引导用户打开通知监听功能
 */
public class NotificationManagerPermissionGuideActivity extends BaseActivity {

  public static void start(Context context) {
    if (NotificationHelper.isNotificationListenerEnabled(context)) {
      return;
    }
    NotificationHelper.openNotificationListenerSettings(context);
    Intent intent = new Intent(context, NotificationManagerPermissionGuideActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.fade_out);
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
    setContentView(R.layout.activity_notification_permission_guide);
    StatusBarUtil.setDarkFont(getWindow(), false);
  }

}
