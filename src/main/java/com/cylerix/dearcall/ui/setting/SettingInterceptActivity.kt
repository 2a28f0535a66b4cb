/*
 * Hosts the call-blocking settings screen, whose content comes entirely from an InterceptFragment
 * placed in the activity layout.
 */
package com.cylerix.dearcall.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import app.intercept.fragment.InterceptFragment
import app.telephony.ActivityNavigator
import app.ui.base.BaseMvpActivity
import app.ui.mvp.BaseView
import com.cylerix.android.dearcall.R

class SettingInterceptActivity : BaseMvpActivity<BaseView>() {

    companion object {
        fun start(activity: Activity) {
            ActivityNavigator.startActivity(activity, Intent(activity, SettingInterceptActivity::class.java))
        }
    }

    override fun getTitleRes(): Int {
        return com.cylerix.core.R.string.setting_txt_block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first so that the container with id fly exists when the fragment
        // transaction below is committed.
        setContentView(R.layout.activity_setting_intercept)
        // Places the intercept fragment in the container and commits the fragment transaction
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().run {
            // Adding only when savedInstanceState is null avoids a second copy after recreation,
            // since the fragment manager restores the fragments it already holds.
            add(R.id.fly, InterceptFragment.createInstance(false))
            commit()
        }
    }
}
