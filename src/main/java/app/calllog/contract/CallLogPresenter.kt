/*
 * Declares the operations for loading and deleting call logs by number, and the view callbacks
 * that receive their results.
 */
package app.calllog.contract

import app.ui.mvp.BaseView
import com.github.android.calllog.CallLogInfo

interface CallLogPresenter : BaseView {

    fun loadCallLogs(phoneNumberList: ArrayList<String>)

    fun deleteCallLogs(phoneNumberList: List<String>)

    interface CallLogView {
        fun showCallLogs(callLogs: List<CallLogInfo>)

        fun onCallLogsDeleted()
    }
}
