/*
 * Contract for reading the blocked-entry count and clearing entries.
 */
package blacklist.contract

import app.ui.mvp.BaseView

interface BlackCountView : BaseView {
    val blackCount: Long
    fun clearAll()
    interface ClearCallback {
        fun onClearResult(code: Int)
    }
}
