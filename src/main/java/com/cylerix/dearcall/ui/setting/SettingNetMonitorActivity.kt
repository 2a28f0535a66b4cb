/*
 * Settings screen for call-time contact display. Two switches store whether contact info is shown
 * during a call and after it ends, and two buttons open the system auto-start and
 * battery-optimization pages. The switch listeners are attached once in onCreate and write
 * straight to the setting module, while onResume re-reads both values so the switches match the
 * stored state each time the screen returns. User actions also report tracking events through
 * Agent.
 */
package com.cylerix.dearcall.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.cylerix.android.dearcall.R
import com.cylerix.common.view.CommonList
import com.cylerix.core.module.ConfigService
import com.cylerix.core.permission.PermissionHelper

import app.call.ResourceIds
import app.telephony.ActivityNavigator
import app.tracking.agent.Agent
import app.ui.base.BaseMvpActivity
import app.ui.mvp.BaseView

class SettingNetMonitorActivity : BaseMvpActivity<BaseView>(), Runnable {

    companion object {
        fun start(activity: Activity) {
            ActivityNavigator.startActivity(activity, Intent(activity, SettingNetMonitorActivity::class.java))
        }
    }

    override fun getTitleRes(): Int {
        return com.cylerix.core.R.string.setting_txt_netmonitor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_net_monitor)
        Agent.getInstance().onEvent("A50000005")
        setupSwitchListeners()
    }

    fun setupSwitchListeners() {
        val commonList = findViewById<CommonList>(ResourceIds.netmonitorContact)
        // isPressed separates a user tap from a programmatic setChecked, such as the one in
        // onResume, so only taps log an event; the setting is written in both cases.
        commonList?.setSwitchListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    Agent.getInstance().onEvent("A50000008")
                } else {
                    Agent.getInstance().onEvent("A50000006")
                }
            }
            ConfigService.getInstance().settingModule.setShowCallingContactInfo(isChecked)
        }

        val commonList2 = findViewById<CommonList>(ResourceIds.netmonitorDetail)
        // Same pattern as the first switch, but bound to the end-of-call contact info setting.
        commonList2?.setSwitchListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    Agent.getInstance().onEvent("A50000009")
                } else {
                    Agent.getInstance().onEvent("A50000007")
                }
            }
            ConfigService.getInstance().settingModule.setShowEndCallContactInfo(isChecked)
        }
    }

    /**
     * Reading the values here rather than in onCreate refreshes the switches whenever the activity
     * comes back to the foreground, for example after returning from a settings page opened from
     * this screen.
     */
    override fun onResume() {
        super.onResume()
        val commonList = findViewById<CommonList>(ResourceIds.netmonitorContact)
        commonList?.setChecked(ConfigService.getInstance().settingModule.isShowCallingContactInfo)
        val commonList2 = findViewById<CommonList>(ResourceIds.netmonitorDetail)
        commonList2?.setChecked(ConfigService.getInstance().settingModule.isShowEndCallContactInfo)
    }

    fun onClickAutoLaunch(view: View) {
        Agent.getInstance().onEvent("A50000013")
        PermissionHelper.getInstance().openAutoStartSettings(this)
    }

    fun onClickSetPow(view: View) {
        Agent.getInstance().onEvent("A50000010")
        val viewAutoLaunch = findViewById<LinearLayout>(ResourceIds.viewAutoLaunch)
        // Unlike the switch lookups, this one is not null-checked, so the layout must contain
        // viewAutoLaunch.
        viewAutoLaunch.isEnabled = false
        PermissionHelper.getInstance().requestBatteryOptimization(this)
    }

    override fun run() {
        PermissionHelper.getInstance().openSettings(this)
    }
}
