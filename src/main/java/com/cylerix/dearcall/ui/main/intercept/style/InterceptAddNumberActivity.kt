/*
 * Adds a single number to the block list, with an optional name and the country the number belongs
 * to. When launched through startWithNumber, onCreate parses the passed number to preselect its
 * region and prefill its national digits. Otherwise the selector starts at the detected current
 * country. A text watcher enables OK once the number field has non-blank text, and onClickOk gives
 * the selector's country code, the trimmed number and the trimmed name to the presenter. Back
 * navigation returns to MainActivity, restarting it when it is not already open.
 */
package com.cylerix.dearcall.ui.main.intercept.style

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.ui.base.AppManager
import app.ui.base.BaseMvpActivity
import app.call.ResourceIds
import blacklist.contract.NumberBlockView
import blacklist.presenter.NumberBlockPresenter
import app.call.showToast
import app.util.BundleUtils
import app.phone.input.country.CountrySelectConfig
import org.xdty.phone.number.model.google.CountryDetector
import app.tracking.agent.Agent
import com.cylerix.appcommonres.view.CommonEditText
import com.cylerix.core.R
import com.cylerix.core.module.CoreService
import com.cylerix.dearcall.ui.main.MainActivity
import com.github.willena.phoneinputview.CountrySelectView
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.android.synthetic.main.activity_add_intercept_number.*

class InterceptAddNumberActivity : BaseMvpActivity<NumberBlockView>(), NumberBlockView.BlockListener {

    override fun getTitleResId(): Int = R.string.addblock_txt_blockcall

    override fun createPresenter(): NumberBlockView {
        return NumberBlockPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_add_intercept_number)
        findViewById<CommonEditText>(ResourceIds.etNumber).setHint(R.string.addblock_txt_number)
        findViewById<CommonEditText>(ResourceIds.etName).setHint(R.string.addblock_txt_name)
        findViewById<CommonEditText>(ResourceIds.etNumber).editText?.inputType = InputType.TYPE_CLASS_PHONE

        // Present only when started via startWithNumber. Null or empty means a blank form with the
        // detected country.
        val extraPhoneNumber: String? = intent.getStringExtra(EXTRA_PHONE_NUMBER)
        val countrySelect = findViewById<CountrySelectView>(ResourceIds.inputCountrySpinner)
        countrySelect.config = CountrySelectConfig()
        countrySelect.config.apply {
            showFlag = false
        }
        // preselect the region of the passed number, otherwise the detected one
        if (extraPhoneNumber.isNullOrEmpty().not()) {
            val phoneNumberUtilParsePhoneNumber = CoreService.getInstance().getCallModule().parsePhoneNumber(extraPhoneNumber)
            countrySelect.config.apply {
                // The parsed number's country calling code is turned into a region code. For
                // example, +1 202 555 0123 has code 1, which maps to region US.
                defaultRegion = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneNumberUtilParsePhoneNumber!!.countryCode)
            }
        } else {
            countrySelect.config.apply {
                // Without a passed number, the region comes from the device's current-country
                // detection.
                defaultRegion = CountryDetector.getInstance(countrySelect.context).getCurrentCountryIso()
            }
        }
        countrySelect.config.apply {
            showCountryName = false
            showCountryCode = false
            showKeyboard = true
        }
        // set again so the view applies the modified config
        countrySelect.config = countrySelect.config
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ResourceIds.tvNumberOk).apply {
                    // OK turns on only while the trimmed number is non-empty; the name is
                    // optional.
                    isEnabled = etNumber.text.toString().trim().isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        findViewById<CommonEditText>(ResourceIds.etNumber).editText?.inputType = InputType.TYPE_CLASS_PHONE
        findViewById<CommonEditText>(ResourceIds.etNumber).editText?.addTextChangedListener(textWatcher)
        if (extraPhoneNumber.isNullOrEmpty().not()) {
            val phone = CoreService.getInstance().getCallModule().parsePhoneNumber(extraPhoneNumber)
            // Only the national digits are filled in, since the country part is already chosen in
            // the selector. The example above fills 2025550123.
            etNumber.text = phone!!.nationalNumber.toString()
        }
    }

    // Gives the keyboard helper zero, one or two inner EditTexts, number first, skipping any
    // CommonEditText without one.
    fun collectEditTexts(): List<View> {
        val result = ArrayList<View>()

        val etNumberEt: EditText? = etNumber.editText
        if (etNumberEt != null) {
            result.add(etNumberEt)
        }
        val etNameEt: EditText? = etName.editText
        if (etNameEt != null) {
            result.add(etNameEt)
        }

        return result
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        BundleUtils.hideKeyboardOnTouch(this, ev, collectEditTexts())
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // If MainActivity is already open, normal back is enough. Otherwise it is restarted and
        // this screen is finished, so back lands on the main screen.
        if (AppManager.getInstance().hasActivityOfClass(MainActivity::class.java)) {
            super.onBackPressed()
        } else {
            MainActivity.restartMainActivity(this)
            this.finish()
        }
    }

    fun onClickOk(view: View) {
        // Sends the selected country's countryCode with the trimmed number and trimmed name. A
        // blank name arrives as an empty string.
        val n = inputCountrySpinner.currentSelect.countryCode
        val p = etNumber.text.toString().trim()
        val t = etName.text.toString().trim()
        presenter.addNumber(n, p, t)
        Agent.getInstance().onEvent("A30000018")
        showToast(R.string.addblock_msg_blockok)
        finish()
    }

    companion object {

        /**
         * Intent extra key shared by startWithNumber and onCreate.
         */
        private const val EXTRA_PHONE_NUMBER = "key_add_number"

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, InterceptAddNumberActivity::class.java))
        }

        fun startWithNumber(activity: Activity, number: String) {
            val intent = Intent(activity, InterceptAddNumberActivity::class.java)
            // NEW_TASK is added only on this path. When no MainActivity is open behind this
            // screen, onBackPressed restarts it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_PHONE_NUMBER, number)
            activity.startActivity(intent)
        }
    }

}
