/*
 * Lets the user view and edit the single in-call test number stored in PhoneCallManager. onCreate
 * sets the field up for phone input and fills it with the stored number. onClickOk then writes the
 * trimmed text back, shows a toast and closes the screen.
 */
package com.cylerix.dearcall.ui.caller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View

import com.cylerix.android.dearcall.R

import app.ui.base.BaseMvpActivity
import app.call.showToastText
import app.call.incoming.PhoneCallManager
import blacklist.contract.NumberBlockView
import blacklist.presenter.NumberBlockPresenter

import kotlinx.android.synthetic.main.activity_add_test_number.*

/**
 * 添加来电测试号码
 */
class AddTestNumberActivity : BaseMvpActivity<NumberBlockView>(), NumberBlockView.BlockListener {
    // Stores the trimmed field text as the in-call test number. The toast is chosen from the trimmed text,
    // and blank input is reported as deleted.
    fun onClickOk(view: View) {
        val input = etNumber.text.toString().trim()

        PhoneCallManager.setTestNumber(input)

        if (TextUtils.isEmpty(input)) {
            showToastText("已删除")
        } else {
            showToastText("已添加")
        }
        finish()
    }

    // No title resource is given; onCreate sets the title as text instead.
    override fun getTitleRes(): Int = 0

    // The presenter is built with this activity, which implements BlockListener.
    override fun createPresenter(): NumberBlockView = NumberBlockPresenter(this)

    companion object {
        // No extras are passed, because the screen reads the current number from PhoneCallManager
        // itself.
        fun start(context: Activity) {
            Intent(context, AddTestNumberActivity::class.java).apply {
                context.startActivity(this)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_test_number)

        setPageTitle("添加来电测试号码")

        etNumber.setHint(com.cylerix.core.R.string.addblock_txt_number)
        etNumber.editText?.inputType = InputType.TYPE_CLASS_PHONE

        // Pre-filling the field with the stored number means that confirming without edits saves
        // the same value again, and clearing the field removes it.
        etNumber.setText(PhoneCallManager.getTestNumber())

    }
}
