/*
 * Shows the About settings screen and opens the privacy policy or the terms of service in an
 * in-app browser page on request. Each click handler logs a tracking event, then asks the
 * presenter for the config and passes a callback that starts BrowseWebActivity with the matching
 * URL field. showConfig is the view side of that exchange: it hands the config to the callback on
 * success and shows an error toast otherwise.
 */
package com.cylerix.dearcall.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.api.entities.ConfigEntities

import app.ui.base.BaseMvpActivity
import app.config.ConfigContract
import app.config.impl.ConfigPresenter
import app.util2.ErrorMessageUtil
import app.telephony.ActivityNavigator
import app.tracking.agent.Agent
import com.cylerix.android.dearcall.R

class SettingAboutActivity : BaseMvpActivity<ConfigContract>(), ConfigContract.ConfigView {

    companion object {
        fun start(activity: Activity) {
            ActivityNavigator.startActivity(activity, Intent(activity, SettingAboutActivity::class.java))
        }
    }

    override fun createPresenter(): ConfigContract {
        return ConfigPresenter(this)
    }

    override fun getTitleRes(): Int {
        return com.cylerix.core.R.string.setting_txt_about
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_about)
    }

    /**
     * Runs doNext only when code is 0 and data is non-null; code 0 with null data does nothing,
     * and any other code becomes an error toast chosen by ErrorMessageUtil.
     */
    override fun showConfig(code: Int, data: ConfigEntities?, doNext: (ConfigEntities) -> Unit) {
        if (code == 0) {
            data?.let {
                doNext.invoke(it)
            }
        } else {
            ErrorMessageUtil.showErrorToast(code)
        }
    }

    fun onPolice(view: View) {
        Agent.getInstance().onEvent("A50000020")
        presenter.loadConfig { data ->
            BrowseWebActivity.start(this, data.privacyPolicy, getString(com.cylerix.core.R.string.common_txt_police), false)
        }
    }

    fun onTerm(view: View) {
        Agent.getInstance().onEvent("A50000019")
        presenter.loadConfig { data ->
            BrowseWebActivity.start(this, data.termsService, getString(com.cylerix.core.R.string.common_txt_term), false)
        }
    }
}
