/*
 * Shows a one-time prompt asking whether suspected numbers should be posted automatically, then
 * hands over to the main screen. Both buttons store key_set_tip_auto_collect as true, which makes
 * DefaultCallGuideActivity.isAutoCollectTipNeeded stop routing here. Each button then writes the
 * chosen auto-post setting, logs its own tracking event and leaves through openMain.
 */
package com.cylerix.dearcall.ui.loading.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.dearcall.ui.main.MainActivity;

import app.tracking.agent.Agent;
import app.ui.base.BaseActivity;
import app.ui.statusbar.StatusBarUtil;

/**
 * 自动收集数据弹窗
 */
public class AutoCollectDataGuideActivity extends BaseActivity {

  /**
   * Launches the prompt with a plain intent, since onCreate reads no extras.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, AutoCollectDataGuideActivity.class);
    context.startActivity(intent);
  }

  @Override
  public boolean isSwipeBackEnabled() {
    return false;
  }

  @Override
  public void onStatusRefresh(boolean runningBackground) {
    super.onStatusRefresh(runningBackground);
  }

  public void onClickSet(View view) {
    // The tip is marked as set before leaving, so a later navigateNext skips this screen whichever
    // button was pressed.
    ConfigMng.getInstance().putBoolean("key_set_tip_auto_collect", true);
    ConfigMng.getInstance().commitChanges();
    // 开启上传数据
    ConfigService.getInstance().getSettingModule().setAutoPostSuspectedNumber(true);
    Agent.getInstance().onEvent("A00000020");

    openMain();
  }

  public void onClickSkip(View view) {
    ConfigMng.getInstance().putBoolean("key_set_tip_auto_collect", true);
    ConfigMng.getInstance().commitChanges();

    // 关闭上传数据
    ConfigService.getInstance().getSettingModule().setAutoPostSuspectedNumber(false);
    Agent.getInstance().onEvent("A00000021");

    openMain();
  }

  /**
   * Shared exit path for both buttons: it logs one more event, then restarts MainActivity from
   * this activity.
   */
  public final void openMain() {
    Agent.getInstance().onEvent("A00000019");
    MainActivity.restartMainActivity((Activity) this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auto_collect_guide);
    StatusBarUtil.setDarkFont(getWindow(), false);
    getTitleBar().hide();
    ((TextView) findViewById(com.cylerix.core.R.id.tv_title)).getPaint().setFakeBoldText(true);
  }
}
