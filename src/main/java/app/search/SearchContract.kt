/*
 * search takes a key; SearchView.showSearchResult receives that same key with its matching items.
 */
package app.search

import app.ui.mvp.BaseView
import com.cylerix.dearcall.model.SearchItemModel

interface SearchContract : BaseView {

    interface SearchView {
        fun showSearchResult(key: String, result: List<SearchItemModel>)
    }

    fun search(key: String)
}
