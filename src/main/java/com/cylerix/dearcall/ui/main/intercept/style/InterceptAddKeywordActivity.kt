/*
 * Adds a keyword block rule: the user picks a block style from a spinner and types digits, and the
 * presenter stores the pair. The spinner callback keeps selectedStyle in sync, and the text
 * watcher enables OK only once the input has non-blank text. onClickOk then sends both values to
 * the presenter. Every touch first passes through a keyboard helper together with the number
 * field.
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.ui.base.BaseMvpActivity
import app.call.ResourceIds
import blacklist.contract.NumberBlockView
import blacklist.presenter.NumberBlockPresenter
import app.call.showToast
import app.util.BundleUtils
import app.tracking.agent.Agent
import com.cylerix.appcommonres.view.CommonEditText
import com.cylerix.core.R
import kotlinx.android.synthetic.main.activity_add_keyword_number.*

class InterceptAddKeywordActivity : BaseMvpActivity<NumberBlockView>(), NumberBlockView.BlockListener, AdapterView.OnItemSelectedListener {

    override fun getTitleResId(): Int = R.string.addblock_txt_blocksosome

    override fun createPresenter(): NumberBlockView {
        return NumberBlockPresenter(this)
    }

    // keyword block style, 1..3 following the spinner position
    private var selectedStyle = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_add_keyword_number)
        // Entries come from the intercept_keyword string array, and their order defines positions
        // 0..2, which onItemSelected maps to styles.
        findViewById<Spinner>(ResourceIds.styleSpinner).adapter = object : ArrayAdapter<String>(this, com.cylerix.android.dearcall.R.layout.item_intercept_keyword, com.cylerix.android.dearcall.R.id.tvText, resources.getStringArray(com.cylerix.android.dearcall.R.array.intercept_keyword)) {
        }
        findViewById<Spinner>(ResourceIds.styleSpinner).onItemSelectedListener = this
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(ResourceIds.tvKeywordOk).apply {
                    // Enabled when the trimmed text is non-empty, so input made only of spaces
                    // keeps OK disabled.
                    isEnabled = this@InterceptAddKeywordActivity.findViewById<CommonEditText>(ResourceIds.etNumber).editText?.text?.trim()?.length!! > 0
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        findViewById<CommonEditText>(ResourceIds.etNumber).setHint(R.string.addblock_txt_number)
        // The phone input type makes the soft keyboard show a dial pad for the keyword.
        findViewById<CommonEditText>(ResourceIds.etNumber).editText?.inputType = InputType.TYPE_CLASS_PHONE
        findViewById<CommonEditText>(ResourceIds.etNumber).editText?.addTextChangedListener(textWatcher)
    }

    // Returns the field's inner EditText, or an empty list when the CommonEditText has none.
    fun collectEditTexts(): List<View> {
        val result = ArrayList<View>()

        val etNumberEt: EditText? = etNumber.editText
        if (etNumberEt != null) {
            result.add(etNumberEt)
        }

        return result
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The keyboard helper sees each touch before normal dispatch, and the touch still reaches
        // its target view afterwards.
        BundleUtils.hideKeyboardOnTouch(this, ev, collectEditTexts())
        return super.dispatchTouchEvent(ev)
    }

    fun onClickOk(view: View) {
        // The keyword is trimmed, so " 123 " is stored as "123" with the current style.
        presenter.addKeyword(selectedStyle, etNumber.text.toString().trim())
        Agent.getInstance().onEvent("A30000020")
        showToast(R.string.addblock_msg_blockok)
        finish()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Maps the zero-based spinner position to a one-based style, so position 2 gives style 3.
        // Any other position leaves the previous style.
        when (position) {
            0 -> selectedStyle = 1
            1 -> selectedStyle = 2
            2 -> selectedStyle = 3
        }
    }

    // With nothing selected, the last style is kept; it starts at 1.
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, InterceptAddKeywordActivity::class.java))
        }
    }
}
