/*
 * Shows dialpad search results in a list and forwards the user's choices. search() stores the
 * latest key and passes non-empty keys to the presenter from createModule, which answers through
 * onSearchResult. Answers for any other key, or arriving before the adapter exists, are dropped.
 * The adapter exists only if initList found both call-log and contacts permissions. Item and more
 * clicks resolve one phone number the same way, then either open contact details or dial it.
 */
package app.calllog.dialpad

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.telephony.PhoneCallUtils
import app.calllog.mvp.SearchContract
import app.calllog.mvp.impl.DialpadSearchPresenter
import app.permission2.PermissionManager
import app.ui.base.BaseFragment
import com.cylerix.android.dearcall.R
import com.cylerix.dearcall.model.SearchItemModel
import com.cylerix.dearcall.ui.contact.ContactDetailActivity
import com.cylerix.dearcall.ui.main.calllog.adapter.DialpadSearchAdapter
import kotlinx.android.synthetic.main.fragment_dialpad_search.*

class DialpadSearchFragment(val callBack: SearchScrollListener) : BaseFragment<SearchContract>(),
    SearchContract.SearchResultListener, DialpadSearchAdapter.SearchItemListener {

    // Receives every scroll-state change of the result list.
    interface SearchScrollListener {
        fun onListScrolled(recyclerView: RecyclerView, newState: Int)
    }

    // Latest key given to search(), including an empty one. It is used to drop stale results and
    // to pick the matching contact number.
    private var searchKey: String? = null

    // Set only by initList when permissions are granted and the list view exists, hence the
    // isInitialized check in onSearchResult.
    private lateinit var dialpadSearchAdapter: DialpadSearchAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialpad_search, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initList()
    }

    override fun createModule(): SearchContract {
        return DialpadSearchPresenter(this)
    }

    override fun onSearchResult(
        searchKey: String,
        searchNameList: ArrayList<String>,
        searchNumber: String,
        list: List<SearchItemModel>
    ) {
        // For example, if the user types "12" then "123", a late answer for "12" is ignored
        // because the stored key is now "123".
        if (searchKey != this.searchKey || !::dialpadSearchAdapter.isInitialized) {
            return
        }

        dialpadSearchAdapter.updateSearchData(list, searchNameList, searchNumber)
    }

    override fun onItemClick(dialpadSearchModel: SearchItemModel) {
        // Prefers the call-log number, then the first contact number whose normalized form
        // contains the key, then the contact's first number. With a null key, contains("") is
        // true, so the first non-null normalized number is picked.
        val phone = dialpadSearchModel.callLogInfo?.callNumber
            ?: dialpadSearchModel.contact?.phoneNumbers?.firstOrNull { it.normalizedNumber?.contains(searchKey ?: "") ?: false }?.normalizedNumber
            ?: dialpadSearchModel.contact?.phoneNumbers?.firstOrNull()?.normalizedNumber
        // Does nothing when there is no activity or no number. The contact id falls back to 0 when
        // the item has no contact.
        safeActivity?.let {
            if (!phone.isNullOrEmpty()) {
                ContactDetailActivity.launch(
                    it,
                    dialpadSearchModel.contact?.id ?: 0,
                    phone
                )
            }
        }

    }

    // Uses the same number lookup as onItemClick but dials the number instead of opening details.
    override fun onMoreClick(dialpadSearchModel: SearchItemModel) {
        val phone = dialpadSearchModel.callLogInfo?.callNumber
            ?: dialpadSearchModel.contact?.phoneNumbers?.firstOrNull { it.normalizedNumber?.contains(searchKey ?: "") ?: false }?.normalizedNumber
            ?: dialpadSearchModel.contact?.phoneNumbers?.firstOrNull()?.normalizedNumber
        safeActivity?.let {
            if (!phone.isNullOrEmpty()) {
                PhoneCallUtils.dialNumber(it, phone)
            }
        }
    }

    // An empty key is stored but not sent, so any late answer for the previous key no longer
    // matches and is dropped.
    fun search(searchKey: String) {
        this.searchKey = searchKey
        if (searchKey.isNotEmpty()) {
            getModule().setSearchKeyword(searchKey)
        }
    }

    fun initList() {
        // Without both permissions the list gets no adapter, and every search result is ignored.
        val arePermissionsGranted: Boolean = PermissionManager.getInstance().arePermissionsGranted(context, arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS))
        if (!arePermissionsGranted) {
            return
        }
        val list = listSearch
        if (list != null) {
            list.layoutManager = LinearLayoutManager(list.context)
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    callBack.onListScrolled(recyclerView, newState)
                }
            })
            dialpadSearchAdapter = DialpadSearchAdapter(this, this)
            list.adapter = dialpadSearchAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * callBack travels through the constructor, and the arguments bundle stays empty.
         */
        fun newInstance(callBack: SearchScrollListener): DialpadSearchFragment {
            val fragment = DialpadSearchFragment(callBack)
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
