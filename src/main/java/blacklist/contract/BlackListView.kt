/*
 * Contract for loading and deleting blocked entries, with a callback receiving the list.
 */
package blacklist.contract

import app.ui.mvp.BaseView
import com.cylerix.core.dao.model.BlackNumber

interface BlackListView : BaseView {
    fun loadNumbers()
    fun deleteNumber(blackNumber: BlackNumber)
    interface LoadCallback {
        fun onNumbersLoaded(numbers: ArrayList<BlackNumber>?)
    }
}
