/*
 * Search screen contract: the screen sets a keyword, and a nested listener receives the matched
 * numbers, a name and result items.
 */
package app.calllog.mvp

import app.ui.mvp.BaseView
import com.cylerix.dearcall.model.SearchItemModel

interface SearchContract : BaseView {

    fun setSearchKeyword(keyword: String)

    interface SearchResultListener {
        fun onSearchResult(keyword: String, numbers: ArrayList<String>, name: String, results: List<SearchItemModel>)
    }
}
