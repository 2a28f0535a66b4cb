/*
 * Shows the device call log in a list, drives it through a presenter, and handles item taps,
 * long-press deletion, filter menus and a suspected-number upload dialog. initViews builds the
 * list and its load-more footer. It then either asks the presenter to refresh or shows an empty
 * state whose button requests READ_CALL_LOG. The presenter reports back through showCallLogs, the
 * upload callbacks, onDataChanged and onCacheCleared. showCallLogs may open the suspected-number
 * dialog through checkUploadHistory. controller and suspectChecker are created lazily there and in
 * initViews, so the places that throw when they are null depend on that order.
 */
package app.calllog.dialpad

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.call.showToast
import app.calllog.adapter2.CallLogAdapter
import app.calllog.mvp.CallLogView
import app.calllog.mvp.impl.CallLogPresenter
import app.loading.refresh.RefreshConfig
import com.cylerix.core.utils.Logger
import app.permission.PermissionChecker
import app.permission2.PermissionCallback
import app.permission2.PermissionManager
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import app.ui.base.BaseFragment
import app.ui.dialog.DialogUtils
import com.cylerix.common.view.smartrefresh.foot.ClassicsFooter
import com.cylerix.core.R
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.PhoneNumberFormatter
import com.cylerix.dearcall.ui.contact.ContactDetailActivity
import com.cylerix.dearcall.ui.loading.LoadingActivity
import com.cylerix.dearcall.ui.main.calllog.model.CallLogModel
import com.github.android.calllog.CallLogInfo
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_call_log.*

class CallLogFragment constructor(private val callBack: Callback):
    BaseFragment<CallLogView>(),
    CallLogView.CallLogListView, CallLogAdapter.OnCallLogClickListener {

    // Created in initViews. Most uses go through safe calls, so they do nothing before then.
    // checkPermission instead throws when the list view exists but this is still null.
    private var adapter: CallLogAdapter? = null
    // Item last sent to the contact detail screen by onItemRemove. onActivityResult updates its
    // caller when request 105 returns.
    private var model: CallLogModel? = null
    // Replaced with a new helper on every initViews call.
    private var controller: CallLogPermissionHelper? = null
    // Created on the first checkUploadHistory call that qualifies and reused afterwards, so
    // progress and results go to the same dialog.
    private var suspectChecker: CheckSuspectedDialog? = null

    override fun createModule(): CallLogView = CallLogPresenter(this)

    override fun onUploadProgress(totalProgress: Int) {
        // viewSet.isSelected is set true by the dialog's onClose listener; from then on, upload
        // progress no longer changes these views.
        if(viewSet.isSelected) {
            return
        }

        // Requires suspectChecker to exist, since the check below throws NullPointerException when
        // it is null. Progress must therefore only arrive after checkUploadHistory has built the
        // dialog.
        suspectChecker?.updateProgress(totalProgress)
        // The number is passed as a string format argument, so a progress of 40 fills in "40".
        tvDesc.text = getString(R.string.calllog_baohuo_txt_loading, totalProgress.toString())

        if(suspectChecker?.isChecked() ?: throw NullPointerException()) {
            viewSet.visibility = View.GONE
            viewCheckNumber.visibility = View.VISIBLE
            controller?.resetMotionLayout()
        }
    }

    override fun onUploadComplete(size: Int) {
        if(viewSet.isSelected) {
            return
        }
        Logger.debug("onShowCheckSuspectedNumber size $size")
        // Uses the same precondition as onUploadProgress: the isChecked test below throws if the
        // dialog was never created.
        suspectChecker?.showResult(size)
        if(suspectChecker?.isChecked() ?: throw NullPointerException()) {
            viewSet.visibility = View.GONE
            viewCheckNumber.visibility = View.VISIBLE
            // A positive count shows the done text with the number, for example size 3 fills in
            // "3". Zero or a negative size falls back to the other string.
            if(size > 0) {
                tvDesc.text = getString(R.string.calllog_baohuo_txt_done, size.toString())
            } else {
                tvDesc.text = getString(R.string.calllog_baohuo_txt_fchanq)
            }
            controller?.resetMotionLayout()
        }
    }

    override fun onDataChanged() {
        adapter?.forceRefresh()
    }

    // Delegates to the presenter's lastCallNumber, which may be null.
    fun getKeyword(): String? = supportPresenter.lastCallNumber

    fun checkPermission() {
        // Requests the permission only when the list view exists and the adapter holds no rows. On
        // grant, initViews runs again, which replaces controller and adapter.
        if (listCallLog != null && adapter?.isListEmpty() ?: throw NullPointerException()) {
            PermissionHelper.getInstance().requestCallLogPermission(baseActivity, Runnable { this.initViews() })
        }
    }

    fun initViews() {
        // A second initViews call discards the previous helper and any state it held.
        controller = CallLogPermissionHelper(this)

        val rv = listCallLog
        rv?.run {
            layoutManager = LinearLayoutManager(context)
            // Forwards every scroll-state change to the host Callback unchanged.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    callBack.onListScrolled2(recyclerView, newState)
                }
            })
            this@CallLogFragment.adapter = CallLogAdapter(this@CallLogFragment, this@CallLogFragment)
            setAdapter(this@CallLogFragment.adapter)
        }

        val refreshFl = pullFl
        // Pull-to-refresh is disabled and load-more enabled. finishRefreshWithNoMoreData
        // immediately marks the layout as having no more data, so the footer shows the no-more
        // text.
        refreshFl?.run {
            RefreshConfig.configureRefreshLayout(refreshFl)
            setEnableRefresh(false)
            val footer = ClassicsFooter(context)
            footer.setNoMoreDataText(context.getString(R.string.common_txt_nomore))
            setRefreshFooter(footer)
            setEnableLoadMore(true)
            finishRefreshWithNoMoreData()
        }

        // With READ_CALL_LOG already granted, the presenter refreshes at once. Otherwise the
        // empty-state button requests it, and only a grant triggers the refresh; a denial leaves
        // the empty state as it is.
        if (PermissionManager.getInstance().isPermissionGranted(context, Manifest.permission.READ_CALL_LOG)) {
            Logger.debug("PermissionsManager Manifest.permission.READ_CALL_LOG 1")
            supportPresenter.refreshCallLogs(true)
        } else {
            Logger.debug("PermissionsManager Manifest.permission.READ_CALL_LOG 2")
            showEmptyAction(
                R.string.calllog_txt_qyxfwthjl,
                R.string.calllog_btn_allow,
                View.OnClickListener {
                    PermissionManager.getInstance().requestPermissionsFromFragment(
                        this@CallLogFragment,
                        arrayOf(Manifest.permission.READ_CALL_LOG),
                        object : PermissionCallback() {
                            override fun onPermissionsGranted() {
                                supportPresenter.refreshCallLogs(true)
                            }

                            override fun onPermissionDenied(permission: String?) {
                            }
                        }
                    )
                }
            )
        }
        // Tapping viewSet writes two ConfigMng values and commits them. It then calls
        // updateViews(false) and opens the permission check dialog.
        viewSet.setOnClickListener {
            Agent.getInstance().onEvent("A60000001")
            ConfigMng.getInstance().putBoolean("key_permission_is_close", true)
            ConfigMng.getInstance().putInt("key_to_background_count", 0)
            ConfigMng.getInstance().commitChanges()
            controller?.updateViews(false)
            PermissionChecker.checkOrShowDialog(context, getString(R.string.calllog_baohuo_txt_wflj))
        }
    }

    override fun showCallLogs(list: List<CallLogModel>) {
        try {
            // The whole body sits inside a catch-all, so an exception from the adapter or views is
            // swallowed and checkUploadHistory is skipped for that delivery.
            adapter?.run {
                setData(list)
                // isSelected doubles as a seen flag, so the event is logged only on the first
                // empty result. The retry 5000 ms later refreshes only if the presenter's filter
                // is still ALL, so an empty filtered view is not re-queried.
                if (isListEmpty()) {
                    showEmptyText(R.string.calllog_txt_empty)
                    if(listCallLog?.isSelected == false) {
                        Agent.getInstance().onEvent("A10000011")
                    }
                    listCallLog?.isSelected = true
                    listCallLog?.postDelayed(object: Runnable {
                        override fun run() {
                            if(supportPresenter.bigType == CallLogInfo.BigType.ALL) {
                                supportPresenter.refreshCallLogs(true)
                            }
                        }
                    }, 5000)
                } else {
                    setEmptyViewVisible(false)
                }
                // Runs on every delivery, empty or not.
                checkUploadHistory(context)
            }
        } catch (e: Exception) {
        }
    }

    // Shows the dialog only when the setting allows auto-posting, the presenter has call logs and
    // the upload-history flag is still false; a null context cancels it. Returns whether it was
    // shown. For example, setting on, logs present, flag false and a non-null context give true.
    fun checkUploadHistory(context: Context?): Boolean {
        var isNeedShow = false

        val settingModule = ConfigService.getInstance().settingModule
        if(settingModule.isAutoPostSuspectedNumber && supportPresenter.hasCallLogs() && !ConfigMng.getInstance().getBoolean("key_has_upload_history_call_log", false)) {
            isNeedShow = true
        }
        if(isNeedShow) {
            if(context == null) {
                isNeedShow = false
            } else {
                if(suspectChecker == null) {
                    // onClose sets viewSet.isSelected, which makes onUploadProgress and
                    // onUploadComplete return early. onDismissed makes ivView and viewCheckNumber
                    // reopen this same dialog.
                    suspectChecker = CheckSuspectedDialog(context, supportPresenter, object: CheckSuspectedDialog.CheckSuspectedListener {
                        override fun onClose() {
                            viewSet.isSelected = true
                            controller?.updateViews(true)
                        }

                        override fun onConfirm() {
                            controller?.updateViews(true)
                        }

                        override fun onDismissed() {
                            val l = object: View.OnClickListener {
                                override fun onClick(v: View?) {
                                    suspectChecker?.show()
                                }
                            }

                            ivView.setOnClickListener(l)
                            viewCheckNumber.setOnClickListener(l)
                        }

                    })
                }
                // Shown on every qualifying call, including when the dialog already existed.
                suspectChecker?.show()
            }
        }

        return isNeedShow
    }

    override fun onItemRemove(callLogModel: CallLogModel) {
        model = callLogModel
        if (context != null) {
            Agent.getInstance().onEvent("A10000013")
            // The id falls back to 0. The number falls back from the call log number to the
            // contact's first phone number, then to an empty string. Request code 105 is matched
            // in onActivityResult.
            ContactDetailActivity.launchForResult(this, callLogModel.contact?.id ?: 0L, callLogModel.callLogInfo?.callNumber ?: callLogModel.contact?.phoneNumbers?.firstOrNull()?.number ?: "", 105)
        }
    }

    override fun onItemClick(callLogModel: CallLogModel) {
        val activity = baseActivity
        if (activity != null) {
            Agent.getInstance().onEvent("A10000006")
            // Dials only when the entry has a call number; entries without one are ignored.
            callLogModel.callLogInfo?.callNumber?.let {
                PhoneCallUtils.dialNumber(activity, it)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            105 -> {
                // Needs an OK result, an intent, a context and a remembered model. The extra is a
                // JSON map keyed by phone number, and each basic variant of the model's number is
                // looked up in it. A match replaces model.caller and refreshes the whole adapter;
                // if several variants match, the last one wins.
                if(resultCode == Activity.RESULT_OK && data != null && context != null && model != null) {
                    val json = data.getStringExtra("EX_CALLER_MAP")
                    if(!json.isNullOrEmpty()) {
                        // The TypeToken subclass carries the generic HashMap<String, Caller> type
                        // that Gson needs at runtime.
                        val type = CallerMapTypeToken().type
                        val map = Gson().fromJson<HashMap<String, Caller>>(json, type)
                        val callerPhone = model!!.callLogInfo?.callNumber
                        val compareNumbers = PhoneNumberFormatter.getBasicPhoneVariants(context, callerPhone)
                        if(compareNumbers != null) {
                            for(num in compareNumbers) {
                                if(map != null && map.containsKey(num)) {
                                    model!!.caller = map[num]
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onItemLongClick(callLogModel: CallLogModel) {
        // Long-press is ignored entirely while LoadingActivity.showServiceSelect is set.
        if (LoadingActivity.showServiceSelect) {
            return
        }

        // Confirming requests WRITE_CALL_LOG. Only on grant does the presenter handle the item and
        // the adapter remove it, and any exception from removeItem is swallowed.
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            Agent.getInstance().onEvent("A10000014")
            val permissionCallback = object : PermissionCallback() {
                override fun onPermissionsGranted() {
                    supportPresenter.onCallLogItemClick(callLogModel)
                    try {
                        adapter?.removeItem(callLogModel)
                    } catch (e: Exception) {
                    }

                }

                override fun onPermissionDenied(permission: String?) {
                }
            }

            PermissionManager.getInstance().requestPermissionsFromFragment(this, arrayOf(Manifest.permission.WRITE_CALL_LOG), permissionCallback)
        }

        DialogUtils.showDialogWithMessageRes(
            context,
            R.string.calllog_edit_txt_delet,
            R.string.common_btn_ok,
            R.string.common_btn_cancel,
            listener,
            null
        ).show()
    }

    @SuppressLint("RestrictedApi")
    fun showPopupMenu(view: View) {
        val popup = PopupMenu(context, view)
        val inflater = popup.menuInflater
        // Which menu resource is used depends on LoadingActivity.showServiceSelect. The handler
        // below only reacts to the ids it lists.
        if (LoadingActivity.showServiceSelect) {
            inflater.inflate(com.cylerix.android.dearcall.R.menu.menu_calllog2, popup.menu)
        } else {
            inflater.inflate(com.cylerix.android.dearcall.R.menu.menu_calllog, popup.menu)
        }
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    com.cylerix.android.dearcall.R.id.menu_all -> {
                        Agent.getInstance().onEvent("A10000016")
                        // Each filter calls loadCallLogsByType with the same two flags and a
                        // different BigType.
                        supportPresenter.loadCallLogsByType(true, false, CallLogInfo.BigType.ALL)
                    }
                    com.cylerix.android.dearcall.R.id.menu_call_delete -> {
                        Agent.getInstance().onEvent("A10000020")
                        // Clearing needs a confirmation and then WRITE_CALL_LOG, requested through
                        // the activity rather than the fragment. Only on grant is the presenter's
                        // cache cleared.
                        val listener = DialogInterface.OnClickListener { dialog, _ ->
                            dialog?.dismiss()
                            val permissionCallback = object : PermissionCallback() {
                                override fun onPermissionsGranted() {
                                    supportPresenter.clearCache()
                                    Agent.getInstance().onEvent("A10000021")
                                }

                                override fun onPermissionDenied(permission: String?) {
                                }
                            }
                            PermissionManager.getInstance().requestPermissions(baseActivity, arrayOf(Manifest.permission.WRITE_CALL_LOG), permissionCallback)
                        }
                        DialogUtils.showDialogWithMessageRes(
                            context,
                            R.string.calllog_txt_deletlogconfirm,
                            R.string.common_btn_ok,
                            R.string.common_btn_cancel,
                            listener,
                            null
                        ).show()
                    }
                    com.cylerix.android.dearcall.R.id.menu_call_in -> {
                        Agent.getInstance().onEvent("A10000017")
                        supportPresenter.loadCallLogsByType(true, false, CallLogInfo.BigType.INCOMING)
                    }

                    com.cylerix.android.dearcall.R.id.menu_call_missed -> {
                        Agent.getInstance().onEvent("A10000019")
                        supportPresenter.loadCallLogsByType(true, false, CallLogInfo.BigType.MISSED)
                    }

                    com.cylerix.android.dearcall.R.id.menu_call_out -> {
                        Agent.getInstance().onEvent("A10000018")
                        supportPresenter.loadCallLogsByType(true, false, CallLogInfo.BigType.OUTGOING)
                    }
                }
                // Reports every item as handled, including ids not matched above.
                return true
            }
        })
        popup.show()
    }

    override fun onCacheCleared() {
        // Loading is stopped, then logs are reloaded with both flags true before the confirmation
        // toast.
        setLoading(false)
        supportPresenter.loadCallLogs(true, true)
        showToast(R.string.calllog_edit_msg_deletok)
    }

    override fun onResume() {
        super.onResume()
        controller?.updateViews(false)
        controller?.showFloatPermissionDialog()
        // Throws if controller is null. This holds here because onViewCreated calls initViews
        // before onResume in the fragment lifecycle. The second event is checked only when
        // canShowPermanentWindow is false, so at most one fires.
        if(controller?.canShowPermanentWindow() ?: throw NullPointerException()) {
            Agent.getInstance().onEvent("A10000031")
        } else if(controller?.shouldShowPermissionTip() ?: throw NullPointerException()) {
            Agent.getInstance().onEvent("A10000034")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without the container, so layout_ attributes on the root are not resolved
        // against a parent.
        return inflater.inflate(com.cylerix.android.dearcall.R.layout.fragment_call_log, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun toCollect() {
        // Lets the host know the check flow has finished.
        callBack.onCheckFinished()
    }

    // Host hooks for list scroll-state changes and for the end of the check flow raised by
    // toCollect.
    interface Callback {
        fun onListScrolled2(recyclerView: RecyclerView, newState: Int)

        fun onCheckFinished()
    }

    companion object {
        fun getNewInstance(callBack: Callback): CallLogFragment {
            val fragment = CallLogFragment(callBack)
            // An empty arguments Bundle is set; the callback is kept only as a constructor field.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
