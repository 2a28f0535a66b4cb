/*
 * Shows the call log for a fixed set of phone numbers that arrive as a Gson JSON map from number
 * to PhoneNumber.Type. start serializes the map into the intent, and onCreate sets up the views
 * before readIntentData parses it back, finishing the screen when it is missing or empty.
 * readIntentData then either asks the presenter for logs or first asks for READ_CALL_LOG through a
 * confirm dialog. The presenter answers through showCallLogs and onCallLogsDeleted, which fill or
 * clear the adapter and toggle the delete button. The parsed map is the shared state: its keys
 * pick which logs are loaded or deleted, and its values supply the adapter's labels.
 */
package com.cylerix.dearcall.ui.calllog

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.calllog.adapter.CallLogAdapter
import app.calllog.contract.CallLogPresenter
import app.calllog.presenter.CallLogPresenterImpl
import app.permission2.PermissionCallback
import app.permission2.PermissionManager
import app.telephony.ActivityNavigator
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import app.ui.base.BaseActivity
import app.ui.dialog.DialogUtils
import com.cylerix.core.R
import com.cylerix.core.permission.PermissionHelper
import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.PhoneNumber
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_phone_number_call_log.*

class PhoneNumberCallLogActivity : BaseActivity<CallLogPresenter>(), CallLogPresenter.CallLogView,
    CallLogAdapter.NumberLabelProvider {

    // Holds null until readIntentData parses the extra, and it can only be assigned inside this
    // class.
    var phoneNumberTypes: HashMap<String, PhoneNumber.Type>? = null
        private set
    // The adapter receives this activity as its NumberLabelProvider, so its labels come from
    // getPhoneTypeLabel.
    private val callLogAdapter = CallLogAdapter(this)

    // An empty list shows the empty text and hides delete. A non-empty list hides the empty view
    // only when the app is default dialer or holds the call log permissions, and shows delete only
    // when it is default dialer and also has WRITE_CALL_LOG. With neither condition met, the empty
    // view and button keep their previous state.
    override fun showCallLogs(callLogList: List<CallLogInfo>) {
        callLogAdapter.setCallLogs(callLogList)
        if (callLogList.isEmpty()) {
            // 显示空view
            showEmptyText(R.string.calllog_txt_empty)
            tvTitleDel?.visibility = View.GONE
        } else if (PhoneCallUtils.isDefaultDialer(this) ||
            PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.callLogPermissions)
        ) {
            // 有数据
            setEmptyViewVisible(false)
            // 有删除所有的权限
            if (PhoneCallUtils.isDefaultDialer(this) &&
                PermissionManager.getInstance().isPermissionGranted(this, Manifest.permission.WRITE_CALL_LOG)
            ) {
                // 显示清除按钮
                tvTitleDel?.visibility = View.VISIBLE

            } else {
                // 隐藏清除按钮
                tvTitleDel?.visibility = View.GONE
            }
        }
    }

    override fun getPhoneTypeLabel(phoneNumber: String): String {
        // A missing map or an unknown number yields an empty string; otherwise the label is the
        // type's toString.
        return phoneNumberTypes?.get(phoneNumber)?.toString() ?: ""
    }

    override fun createPresenter(): CallLogPresenter {
        return CallLogPresenterImpl(this)
    }

    override fun onCallLogsDeleted() {
        Agent.getInstance().onEvent("A20000011")
        callLogAdapter.clearCallLogs()
        showEmptyText(R.string.calllog_txt_empty)
        tvTitleDel?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_phone_number_call_log)
        setupToolbar(viewToolbar, false)
        initViews()
        // Runs after initViews, so the delete listener and list adapter exist before any load can
        // report results.
        readIntentData()
    }

    private fun readIntentData() {
        val intentDataJson = intent?.getStringExtra(EX_PHONE_NUMBER_AND_TYPE)
        if (intentDataJson.isNullOrEmpty()) {
            finish()
            return
        }
        // The local TypeToken subclass keeps the generic type, so Gson builds a HashMap of String
        // to PhoneNumber.Type rather than a raw map.
        class PhoneNumberTypeToken : TypeToken<HashMap<String, PhoneNumber.Type>>()

        phoneNumberTypes = Gson()
            .fromJson(intentDataJson, PhoneNumberTypeToken().type)
        // JSON such as "{}" or "null" parses to an empty or null map and also closes the screen.
        if (phoneNumberTypes.isNullOrEmpty()) {
            finish()
            return
        }
        // Only READ_CALL_LOG is required to load here, although showCallLogs checks the wider
        // callLogPermissions set.
        val arePermissionsGranted = PermissionManager.getInstance().arePermissionsGranted(
            this,
            listOf(Manifest.permission.READ_CALL_LOG).toTypedArray()
        )
        if (arePermissionsGranted) {
            // 有权限
            loadCallLogs()
        } else {
            // 权限需要手动引导
            tvTitleDel?.visibility = View.GONE
            // The permission request runs only after the user confirms the dialog, and a grant
            // triggers the same load as the already-granted path.
            showConfirmDialog(R.string.calllog_txt_qyxfwthjl, R.string.calllog_btn_allow) {
                PermissionManager.getInstance().requestPermissions(
                    this,
                    listOf(Manifest.permission.READ_CALL_LOG).toTypedArray(),
                    object : PermissionCallback() {
                        override fun onPermissionsGranted() {
                            loadCallLogs()
                        }

                        override fun onPermissionDenied(strings: String) {
                        }

                    }
                )
            }
        }
    }


    private fun initViews() {
        tvTitleDel?.setOnClickListener {
            DialogUtils.showDialog(
                this,
                getString(R.string.calllog_txt_deletlogconfirm),
                "",
                R.string.common_btn_ok,
                R.string.common_btn_cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // Deletes the logs of every number in the map, passing the key set as a list.
                    phoneNumberTypes?.keys?.let {
                        presenter.deleteCallLogs(it.toList())
                    }
                }, null
            )
                .show()
        }
        listCallLog?.apply {
            layoutManager = LinearLayoutManager(context)
            val dividerDrawable =
                ContextCompat.getDrawable(context, com.cylerix.android.dearcall.R.drawable.shape_dialog_divider)
            if (dividerDrawable != null) {
                adapter = callLogAdapter
            }
        }
    }

    private fun loadCallLogs() {
        phoneNumberTypes?.keys?.let {
            // Copies the key set into an ArrayList for the presenter.
            presenter.loadCallLogs(ArrayList(it))
        }
    }

    companion object {
        private const val EX_PHONE_NUMBER_AND_TYPE = "EX_PHONE_NUMBER_AND_TYPE"
        /**
         * The map travels as JSON; for example, one number mapped to a type becomes a one-key JSON
         * object keyed by that number string, which readIntentData turns back into the map.
         */
        fun start(activity: Activity, phoneNumberAndType: HashMap<String, PhoneNumber.Type>) {
            val intent = Intent(activity, PhoneNumberCallLogActivity::class.java)
            intent.putExtra(EX_PHONE_NUMBER_AND_TYPE, Gson().toJson(phoneNumberAndType))
            ActivityNavigator.startActivity(activity, intent)
        }
    }

}
