/*
 * Puts a PasswordFragment in front of the secret contact list. showPasswordFragment reads the
 * stored password value and the EX_IS_MODIFY_PWD extra written by launch, and picks the fragment's
 * mode from them. The fragment reports back through onPasswordResult. That callback either
 * confirms a changed password with a toast or opens SecretContactActivity, and in both cases it
 * finishes this screen.
 */
package com.cylerix.dearcall.ui.contact.secret

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import app.call.showToast
import app.lock.passcode.PasswordFragment
import app.telephony.ActivityNavigator
import app.ui.base.BaseMvpActivity
import app.ui.mvp.BaseView
import com.cylerix.android.dearcall.R
import com.cylerix.core.utils.ConfigMng

class SecretPasswordActivity : BaseMvpActivity<BaseView>(), PasswordFragment.PasswordCallback {

    override fun getTitleResId() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secret_pwd)
        showPasswordFragment()
    }

    fun showPasswordFragment() {
        supportActionBar?.let {
            it.elevation = 0.0f
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        var md5Pwd = ConfigMng.getInstance().getString("key_secret_password", "")
        // 2: no password stored yet, 3: modify the password, 1: verify the password
        var mode = if (TextUtils.isEmpty(md5Pwd)) {
            2
        } else {
            when (intent?.getBooleanExtra(EX_IS_MODIFY_PWD, false)) {
                true -> 3
                else -> 1
            }
        }
        val ft = supportFragmentManager.beginTransaction()
        // After a recreation the restored fragment is already in place.
        if (supportFragmentManager.findFragmentById(R.id.fly) == null) ft.add(R.id.fly, PasswordFragment.newInstance(mode, md5Pwd, this))
        ft.commit()
    }

    override fun onPasswordResult(mode: Int) {
        // After a change (mode 3) the user is left where they were; after a check or first setup
        // (1 or 2) the contact list opens. Finishing in both cases keeps the passcode screen off
        // the back stack.
        if (mode == 3) {
            showToast(com.cylerix.core.R.string.common_msg_setok)
        } else {
            SecretContactActivity.launch(this)
        }
        finish()
    }

    companion object launcher {

        private const val EX_IS_MODIFY_PWD = "EX_IS_MODIFY_PWD"

        fun launch(activity: Activity, modify: Boolean = false) {
            val intent = Intent(activity, SecretPasswordActivity::class.java)
            intent.putExtra(EX_IS_MODIFY_PWD, modify)
            ActivityNavigator.startActivity(activity, intent)
        }
    }
}
