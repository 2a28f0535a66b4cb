/*
 * Shows dialpad search results as a RecyclerView list and highlights the matched name keys and
 * typed digits in each row. The fragment passes results, name keys and digits together through
 * updateSearchData, which stores them and redraws every row. On bind, each holder receives the two
 * highlighter lambdas, which read the adapter's current keys and the fragment's context, and then
 * fills its row view with avatar, title and subtitle. Taps on the row or its more icon go to the
 * SearchItemListener with the item last bound to that holder.
 */
package com.cylerix.dearcall.ui.main.calllog.adapter

import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.CommonL3_1
import com.cylerix.dearcall.model.SearchItemModel
import app.call.TextHighlighter
import app.telephony.AvatarColorCache
import java.util.Locale

class DialpadSearchAdapter(val fragment: Fragment, private var onClickListener: SearchItemListener) : RecyclerView.Adapter<DialpadSearchAdapter.SearchViewHolder>() {

    /**
     * Null until the first updateSearchData call, so getItemCount reports 0 and no rows bind
     * before then.
     */
    private var searchList: List<SearchItemModel>? = null
    var nameList: ArrayList<String>? = null
        private set
    var searchNumber: String = ""
        private set

    // Highlights the last search name found in the given text
    private val searchNameKeySpan: (String) -> Spannable? = { string ->
        val context = fragment.context
        var spannable: Spannable? = null
        if (context != null) {
            // The text is lowercased with Locale.ROOT before the contains check; a null context or
            // no matching key leaves the result null, and the caller then shows plain text.
            nameList?.forEach {
                if (string.toLowerCase(Locale.ROOT).contains(it)) {
                    spannable = TextHighlighter.highlight(context.resources.getColor(com.cylerix.core.R.color.t4), string, it)
                }
            }
        }
        spannable
    }

    /**
     * Returns null when the fragment has no context or the number lacks searchNumber, and the row
     * then shows the plain number.
     */
    private val setSearchNumberKeySpan: (String) -> Spannable? = { string ->
        val context = fragment.context
        if (context != null && string.contains(searchNumber)) {
            TextHighlighter.highlight(context.resources.getColor(com.cylerix.core.R.color.t4), string, searchNumber)
        } else null
    }

    /**
     * All three values are replaced before notifyDataSetChanged, because both highlighter lambdas
     * read nameList and searchNumber only when a row binds.
     */
    fun updateSearchData(dialpadSearchList: List<SearchItemModel>, searchNameList: ArrayList<String>, searchNumber: String) {
        searchList = dialpadSearchList
        this.searchNumber = searchNumber
        nameList = searchNameList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return searchList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_main_dialpad_search, parent, false)
        return SearchViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val dialpadSearchItem = searchList?.get(position)
        dialpadSearchItem?.let {
            holder.bindData(fragment, searchNameKeySpan, setSearchNumberKeySpan, searchNumber, dialpadSearchItem)
        }
    }

    class SearchViewHolder(view: View, private var onClickListener: SearchItemListener) : RecyclerView.ViewHolder(view) {
        private val commonView = itemView.findViewById<CommonL3_1>(R.id.l3_1)
        private var searchItem: SearchItemModel? = null

        /**
         * Listeners are attached once per holder and read searchItem at click time, so a recycled
         * holder reports the item it was last bound to; before any bind, a click does nothing.
         */
        init {
            itemView.setOnClickListener {
                searchItem?.let { onClickListener.onItemClick(it) }
            }
            commonView?.let {
                it.ivL3_1More?.setOnClickListener { searchItem?.let { onClickListener.onMoreClick(it) } }
            }
        }

        fun bindData(fragment: Fragment, searchNameKeySpan: (String) -> Spannable?, searchNumberKeySpan: (String) -> Spannable?, searchNumber: String, dialpadSearchModel: SearchItemModel) {
            searchItem = dialpadSearchModel
            commonView?.let {
                it.ivL3_1Status.visibility = View.GONE
                it.tvL3_1Count.visibility = View.GONE
                it.tvL3_1Time.visibility = View.GONE
                // A linked contact gets a color keyed by its id; otherwise the color comes from
                // the call log number, or from an empty string when that is missing too.
                val color = dialpadSearchModel.contact?.let { contact ->
                    AvatarColorCache.getInstance().getIdColor(contact.id)
                } ?: AvatarColorCache.getInstance().getNumberColor(it.context, dialpadSearchModel.callLogInfo?.callNumber ?: "")
                // First character of the display name, or an empty string when there is no
                // contact, name or character.
                val alphabet =  dialpadSearchModel.contact?.displayName?.let { s -> s.firstOrNull() } ?: ""
                it.ivL3_1.setAvatar(fragment, dialpadSearchModel.contact?.photoUri, alphabet.toString(), color)
                // Call log number first, then the contact's number matching the search, then its first number
                val phoneNumber = dialpadSearchModel.callLogInfo?.callNumber
                    ?: dialpadSearchModel.contact?.let { contact ->
                        contact.phoneNumbers?.forEach { phone ->
                            if (phone.number?.contains(searchNumber) == true) {
                                // return@let leaves the let block at the first number that
                                // contains the digits; for search 123 and numbers 555 and 01234 it
                                // yields 01234, and if none matches, the first number is used.
                                return@let phone.number
                            }
                        }
                        return@let null
                    } ?: dialpadSearchModel.contact?.phoneNumbers?.firstOrNull()?.number
                // A named contact puts the name in the title and the number in the subtitle, which
                // is shown.
                dialpadSearchModel.contact?.displayName?.let { name ->
                    val nameSpan = searchNameKeySpan(name)
                    if (nameSpan == null) {
                        it.tvL3_1Title.text = name
                    } else {
                        it.tvL3_1Title.text = nameSpan
                    }
                    phoneNumber?.let { number ->
                        val numberSpan = searchNumberKeySpan(number)
                        if (numberSpan == null) {
                            it.tvL3_1Tip.text = number
                        } else {
                            it.tvL3_1Tip.text = numberSpan
                        }
                    }
                    it.tvL3_1Tip.visibility = View.VISIBLE
                    // Returning here stops the number-only layout below from overwriting the
                    // title.
                    return
                }
                // Without a display name, the number becomes the title and the subtitle is hidden.
                phoneNumber?.let { number ->
                    val numberSpan = searchNumberKeySpan(number)
                    if (numberSpan == null) {
                        it.tvL3_1Title.text = number
                    } else {
                        it.tvL3_1Title.text = numberSpan
                    }
                }
                it.tvL3_1Tip.visibility = View.GONE
            }
        }
    }

    interface SearchItemListener {
        fun onItemClick(item: SearchItemModel)
        fun onMoreClick(item: SearchItemModel)
    }
}
