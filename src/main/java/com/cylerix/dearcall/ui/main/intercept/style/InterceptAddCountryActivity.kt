/*
 * Lets the user pick one country from a searchable selector and hands it to the number-block
 * presenter to block calls from that country. The selector listener stores the chosen CountryInfo
 * and enables the OK button. onClickOk later reads that stored value, so a selection must happen
 * before the OK action runs.
 */
package com.cylerix.dearcall.ui.main.intercept.style

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.ui.base.BaseMvpActivity
import app.call.ResourceIds
import blacklist.contract.NumberBlockView
import blacklist.presenter.NumberBlockPresenter
import app.call.showToast
import app.resources.CountryInfo
import app.phone.input.country.CountrySelectConfig
import app.phone.input.country.listener.CountrySelectListener
import app.tracking.agent.Agent
import com.cylerix.core.R
import com.github.willena.phoneinputview.CountrySelectView

class InterceptAddCountryActivity : BaseMvpActivity<NumberBlockView>(), NumberBlockView.BlockListener {

    override fun getTitleResId(): Int = R.string.addblock_txt_blockcountry

    override fun createPresenter(): NumberBlockView {
        return NumberBlockPresenter(this)
    }

    /**
     * Set only by the selector listener and read by onClickOk, so it stays uninitialized until the
     * user picks a country.
     */
    lateinit var countryInfo: CountryInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_add_intercept_country)
        val countrySelect = findViewById<CountrySelectView>(ResourceIds.inputCountrySpinner)
        countrySelect.config = CountrySelectConfig()
        countrySelect.config.apply {
            showFlag = false
            showCountryName = false
            showCountryCode = false
            showSearch = true
        }
        // set again so the view applies the modified config
        countrySelect.config = countrySelect.config
        countrySelect.setOnCountrySelectedListener(object : CountrySelectListener {
            override fun onCountrySelected(countryInfo: CountryInfo) {
                findViewById<TextView>(ResourceIds.tvOk).apply {
                    // OK is enabled only for a country with a non-empty region code. Picking one
                    // with an empty code disables it again.
                    isEnabled = TextUtils.isEmpty(countryInfo.regionCode).not()
                }
                this@InterceptAddCountryActivity.countryInfo = countryInfo
            }
        })
    }

    fun onClickOk(view: View) {
        // Blocks the last selected country, confirms with a toast, records the tracking event and
        // closes the screen.
        presenter.blockCountry(countryInfo)
        showToast(R.string.addblock_msg_blockok)
        Agent.getInstance().onEvent("A30000019")
        finish()
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, InterceptAddCountryActivity::class.java))
        }
    }

}
