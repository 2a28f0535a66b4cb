/*
 * Declares what the call log presenter offers the screen: loading logs by type or secrecy, cache
 * clearing, suspected-number scanning and syncing, and item clicks. The nested listener receives
 * list updates, change and cache notices, and upload progress.
 */
package app.calllog.mvp

import app.ui.mvp.BaseView
import com.cylerix.dearcall.ui.main.calllog.model.CallLogModel
import com.github.android.calllog.CallLogInfo

interface CallLogView : BaseView {

    fun loadCallLogs(refresh: Boolean, isSecret: Boolean)

    fun loadCallLogsByType(refresh: Boolean, isSecret: Boolean, type: CallLogInfo.BigType)

    fun syncSuspectedNumbers(upload: Boolean)

    fun refreshCallLogs(refresh: Boolean)

    fun clearCache()

    val bigType: CallLogInfo.BigType

    fun uploadHistoryCallLogs()

    fun hasCallLogs(): Boolean

    val lastCallNumber: String?

    fun onCallLogItemClick(callLogModel: CallLogModel)

    interface CallLogListView {

        fun showCallLogs(result: List<CallLogModel>)

        fun onDataChanged()

        fun onCacheCleared()

        fun onUploadProgress(progress: Int)

        fun onUploadComplete(total: Int)
    }
}
