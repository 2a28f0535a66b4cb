/*
 * A search screen that sends each non-empty edit of the search field to the presenter and shows
 * the matching call-log and contact items through SearchContactAdapter. The adapter is created
 * only when call-log and contacts permissions are both granted, so each adapter call is guarded by
 * an isInitialized check. searchKey holds the latest typed text, and showSearchResult drops
 * replies whose key differs from it, so a late reply for older text cannot overwrite newer
 * results. The screen opens and closes with a shared-element transition driven by
 * ActivityTransitionHelper, and tapping a result opens contact details for the number chosen from
 * that item.
 */
package com.cylerix.dearcall.ui.search

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dearcall.R
import com.cylerix.dearcall.model.SearchItemModel
import com.cylerix.dearcall.ui.contact.ContactDetailActivity
import com.cylerix.dearcall.ui.search.adapter.SearchContactAdapter
import com.hw.ycshareelement.transition.ShareElementInfo
import app.ui.base.BaseMvpActivity
import app.call.ResourceIds
import app.search.SearchContract
import app.search.impl.SearchPresenter
import app.permission2.PermissionManager
import app.tracking.agent.Agent
import app.share.element.ActivityTransitionHelper
import app.share.element.contract.ShareElementProvider

class SearchContactActivity: BaseMvpActivity<SearchContract>(), ShareElementProvider, SearchContract.SearchView,
    SearchContactAdapter.OnItemClickListener {
    private var searchKey: String? = null
    private lateinit var searchAdapter: SearchContactAdapter

    companion object {
        @JvmStatic
        fun start(activity: Activity, elements: ShareElementProvider) {
            // Started for a result with request code 0, and the options bundle is built from the
            // caller's ShareElementProvider for the enter transition.
            activity.startActivityForResult(Intent(activity, SearchContactActivity::class.java), 0, ActivityTransitionHelper.buildOptionsBundle(activity, elements))
        }
    }

    fun getSearchKey() = searchKey

    fun getSearchAdapter() = searchAdapter

    fun setSearchKey(searchKey: String?) {
        this.searchKey = searchKey
    }

    private fun initViews() {
        findViewById<AppCompatImageView>(ResourceIds.ivClear)?.setOnClickListener {
            findViewById<EditText>(ResourceIds.etSearch)?.setText("")
        }
        
        findViewById<EditText>(ResourceIds.etSearch)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // An empty field, for example after ivClear sets the text to "", hides the clear
                // button and empties the list without calling the presenter.
                if (s?.length == 0) {
                    findViewById<AppCompatImageView>(ResourceIds.ivClear)?.visibility = View.GONE
                    if (::searchAdapter.isInitialized) searchAdapter.clearSearch()
                } else {
                    findViewById<AppCompatImageView>(ResourceIds.ivClear)?.visibility = View.VISIBLE
                    searchKey = s.toString()
                    // Every non-empty edit starts a search, and the key is passed along so the
                    // reply can be matched against searchKey in showSearchResult.
                    getPresenter().search(searchKey!!)
                }
            }
        })

        // Without both permissions the list gets no adapter, so searches still run but
        // showSearchResult has nothing to update.
        if (PermissionManager.getInstance().arePermissionsGranted(this, arrayOf(
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS))) {
            findViewById<RecyclerView>(ResourceIds.listSearch)?.apply {
                layoutManager = LinearLayoutManager(context)
                searchAdapter = SearchContactAdapter(this@SearchContactActivity, this@SearchContactActivity)
                adapter = searchAdapter
            }
        }

        // Posting defers the focus request and the keyboard until the field has been attached, and
        // SHOW_FORCED asks the input method to open at once.
        findViewById<EditText>(ResourceIds.etSearch)?.post {
            findViewById<EditText>(ResourceIds.etSearch).requestFocus()
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findViewById<EditText>(ResourceIds.etSearch), InputMethodManager.SHOW_FORCED)
        }
    }

    /** SearchView Interface */

    override fun showSearchResult(searchKey: String, list: List<SearchItemModel>) {
        // Results for a key that is no longer the current one are dropped
        if (searchKey != this.searchKey) {
            return
        }
        if (::searchAdapter.isInitialized) searchAdapter.updateSearchList(list, searchKey)
    }
    /** SearchView Interface */

    /** ShareElementProvider Interface */
    override fun getShareElements(): Array<ShareElementInfo<Parcelable>> {
        // The close icon is the only shared element, with no extra data attached.
        return arrayOf(ShareElementInfo<Parcelable>(findViewById<AppCompatImageView>(ResourceIds.ivClose), null))
    }

    override fun finishAfterTransition() {
        // The helper is called before the superclass starts the return transition.
        ActivityTransitionHelper.finishTransition(this, this)
        super.finishAfterTransition()
    }
    /** ShareElementProvider Interface*/

    /** Click Listener */

    fun onClickClose(view: View) {
        onBackPressed()
    }
    /** Click Listener */

    override fun onCreate(savedInstanceState: Bundle?) {
        // prepareEnterTransition runs before super.onCreate and postStartTransition only after the
        // layout is set, so keep this order when editing.
        ActivityTransitionHelper.prepareEnterTransition(this, this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        ActivityTransitionHelper.postStartTransition(this)
        initViews()
        Agent.getInstance().onEvent("A50000001")
    }

    override fun createPresenter(): SearchContract {
        // The presenter receives this activity as its SearchView, which is how showSearchResult
        // gets called.
        return SearchPresenter(this)
    }

    /**
     * Picks the same number the row displays. For example, with key "55", no call log entry and
     * contact numbers "123" and "4556", the result is "4556".
     */
    override fun onItemClick(searchItemModel: SearchItemModel) {
        // Call log number first, then a contact number containing the key, then the contact's first number
        val number = searchItemModel.callLogInfo?.callNumber ?: searchItemModel.contact?.phoneNumbers?.find { it.number?.contains(searchKey ?: "") ?: false }?.number ?: searchItemModel.contact?.phoneNumbers?.firstOrNull()?.number
        // Items with no usable number are ignored without any feedback.
        if (number.isNullOrEmpty()) return
        Agent.getInstance().onEvent("A50000002")
        // A result without a contact opens details with id 0 and only the number.
        ContactDetailActivity.launch(this, searchItemModel.contact?.id ?: 0L, number)
    }
}
