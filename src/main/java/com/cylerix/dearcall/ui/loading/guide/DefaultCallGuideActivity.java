/*
 * First guide screen after loading: it asks the user to make the app the default dialer, then
 * routes through the remaining setup guides. navigateNext checks, in a fixed order, system
 * permissions, the accessibility permission, MIUI popup and lock-screen states, and the
 * auto-collect tip. It opens the first guide still needed, or MainActivity when none is, and
 * always finishes this screen. Each check pairs a live permission test with a ConfigMng flag, so a
 * step whose flag is true is skipped even if the permission is still missing. Leaving is triggered
 * by onStatusRefresh once the app is the default dialer, by the dialer request result, or by skip.
 */
package com.cylerix.dearcall.ui.loading.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;
import com.cylerix.core.permission.PermissionHelper;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.dearcall.ui.main.MainActivity;

import app.tracking.agent.Agent;
import app.telephony.PhoneCallUtils;
import app.ui.base.AppManager;
import app.ui.base.BaseActivity;
import app.permission.AccessibilityUtils;
import app.permission.rom.DeviceUtil;
import app.permission.rom.FloatPermissionState;
import app.ui.statusbar.StatusBarUtil;
import com.cylerix.core.utils.Logger;

public class DefaultCallGuideActivity extends BaseActivity {

  /**
   * Disabled by onClickSet and re-enabled in onPause; onActivityResult only advances while it is
   * still disabled.
   */
  public TextView btnSet;

  @Override
  public boolean isSwipeBackEnabled() {
    return false;
  }

  /**
   * True only on MIUI, when the background-popup or lock-screen state is anything but 1 and
   * key_set_xiaomi_permission is not yet true.
   */
  public final boolean isMiuiPermissionNeeded() {
    return DeviceUtil.isMiui()
        && (FloatPermissionState.getBackgroundPopupState(this) != 1
            || FloatPermissionState.getLockScreenShowState(this) != 1)
        && !ConfigMng.getInstance().getBoolean("key_set_xiaomi_permission", false);
  }

  public final boolean isAutoCollectTipNeeded() {
    // The default of true means a missing key counts as already shown, so the tip appears only
    // when the key was explicitly stored as false.
    return !ConfigMng.getInstance().getBoolean("key_set_tip_auto_collect", true);
  }

  public final void navigateNext() {
    if (isSystemPermissionNeeded()) {
      PermissionGuideActivity.start((Context) this);
    } else if (isFloatPermissionNeeded()) {
      FloatPermissionGuideActivity.startWithFlag(this, true);
    } else if (isMiuiPermissionNeeded()) {
      MIUIPermissionGuideActivity.launch((Context) this);
    } else if (isAutoCollectTipNeeded()) {
      AutoCollectDataGuideActivity.start(this);
    } else {
      MainActivity.restartMainActivity((Activity) this);
    }
    // Runs after every branch, so this screen never stays below the screen it opened.
    finish();
  }

  public final boolean isFloatPermissionNeeded() {
    return !AccessibilityUtils.hasPermission(this)
        && !ConfigMng.getInstance().getBoolean("key_set_float_permission", false);
  }

  public final boolean isSystemPermissionNeeded() {
    boolean canPermissionSet =
        ConfigMng.getInstance().getBoolean("key_set_can_permission", false);

    return !PermissionHelper.getInstance().hasPermissions(this)
        && !canPermissionSet;
  }

  @Override
  public void onStatusRefresh(boolean runningBackground) {
    super.onStatusRefresh(runningBackground);
    // Checked on every status refresh; once the app is the default dialer, whatever made it so,
    // the screen logs and moves on.
    if (PhoneCallUtils.isDefaultDialer(this)) {
      Agent.getInstance().onEvent("A00000003");
      navigateNext();
    }
  }

  @Override
  public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (10 == requestCode) {
      // Advances only when the request came back without RESULT_OK, with no data, while the set
      // button is still disabled. In any other case the screen stays, so the user can retry or
      // skip.
      if (Activity.RESULT_OK != resultCode && data == null && !btnSet.isEnabled()) {
        Logger.log("mode", Build.MODEL);
        PhoneCallUtils.markDefaultDialerPromptShown();
        navigateNext();
      }
    }
  }

  public void onClickSet(View view) {
    // Stored before the request is sent, so the flag is set whether or not the user accepts.
    ConfigMng.getInstance().putBoolean("key_set_is_default_call", true);
    ConfigMng.getInstance().applyChanges();
    PhoneCallUtils.requestDefaultDialer(this, 10);
    // Disabling the button blocks repeat requests and marks the request as pending for
    // onActivityResult.
    btnSet.setEnabled(false);
    Agent.getInstance().onEvent("A00000002");
  }

  public void onClickSkip(View view) {
    ConfigMng.getInstance().putBoolean("key_set_is_default_call", true);
    ConfigMng.getInstance().applyChanges();

    Agent.getInstance().onEvent("A00000004");
    navigateNext();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_default_call_guide);
    StatusBarUtil.setDarkFont(getWindow(), false);
    getTitleBar().hide();
    btnSet = findViewById(R.id.tv_set);
    ((TextView) findViewById(com.cylerix.core.R.id.tv_title)).getPaint().setFakeBoldText(true);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        // Back on this screen quits the app: other activities are finished first. If exit throws,
        // the task is only moved to the background instead.
        AppManager.getInstance().finishOtherActivities(DefaultCallGuideActivity.class, this);

        try {
          AppManager.exit(this);
        } catch (Exception e) {
          moveTaskToBack(true);
        }

        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Re-arms the button whenever the screen is paused, for instance when the system dialer prompt
    // covers it.
    btnSet.setEnabled(true);
  }
}
