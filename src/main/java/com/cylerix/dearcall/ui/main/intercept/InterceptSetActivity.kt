/*
 * Lets the user toggle four end-of-call options stored in the shared settings module. Each switch
 * listener writes its own flag. onResume reads all four flags back into the switches, so the
 * screen shows the stored state whenever it comes to the front. Tracking events are sent only for
 * changes the switch reports as pressed.
 */
package com.cylerix.dearcall.ui.main.intercept

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.base.BaseMvpActivity
import blacklist.contract.BlackCountView
import blacklist.presenter.BlackCountPresenter
import app.tracking.agent.Agent
import com.cylerix.android.dearcall.R
import com.cylerix.core.module.ConfigService
import kotlinx.android.synthetic.main.activity_interceptset.*

class InterceptSetActivity : BaseMvpActivity<BlackCountView>(),
    BlackCountView.ClearCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interceptset)
        // Pressed is set only while the user touches the view. If the setChecked calls in onResume
        // reach this listener, they store the same value again without logging an event.
        switch1.setSwitchListener { view, isChecked ->
            if (view.isPressed) {
                if (isChecked) {
                    // Each switch uses one event id for turning on and a different one for turning
                    // off.
                    Agent.get().onEvent("A30000003")
                } else {
                    Agent.get().onEvent("A30000007")
                }
            }
            // The flag is written on every change, whether or not an event was logged.
            ConfigService.getInstance().settingModule.isEndCallReportNumber = isChecked
        }

        switch2.setSwitchListener { view, isChecked ->
            if (view.isPressed) {
                if (isChecked) {
                    Agent.get().onEvent("A30000004")
                } else {
                    Agent.get().onEvent("A30000008")
                }
            }
            ConfigService.getInstance().settingModule.isEndCallNotAddress = isChecked
        }

        switch3.setSwitchListener { view, isChecked ->
            if (view.isPressed) {
                if (isChecked) {
                    Agent.get().onEvent("A30000005")
                } else {
                    Agent.get().onEvent("A30000009")
                }
            }
            ConfigService.getInstance().settingModule.isEndCallNotSameCountry = isChecked
        }

        switch4.setSwitchListener { view, isChecked ->
            if (view.isPressed) {
                if (isChecked) {
                    Agent.get().onEvent("A30000006")
                } else {
                    Agent.get().onEvent("A30000010")
                }
            }
            ConfigService.getInstance().settingModule.isEndCallNotContact = isChecked
        }
    }

    override fun onResume() {
        super.onResume()
        // Restores each switch from its stored flag on every return, so changes made while the
        // screen was away are shown.
        switch1.setChecked(ConfigService.getInstance().settingModule.isEndCallReportNumber)
        switch2.setChecked(ConfigService.getInstance().settingModule.isEndCallNotAddress)
        switch3.setChecked(ConfigService.getInstance().settingModule.isEndCallNotSameCountry)
        switch4.setChecked(ConfigService.getInstance().settingModule.isEndCallNotContact)
    }

    override fun onClearResult(count: Int) {
    }

    override fun createPresenter() = BlackCountPresenter(this)

    override fun getTitleRes(): Int = com.cylerix.core.R.string.block_txt_ljsz

    companion object {
        fun launch(activity: Context) = activity.startActivity(Intent(activity, InterceptSetActivity::class.java))
    }
}
