/*
 * Binds search results into RecyclerView rows, highlighting the current search key in names and
 * numbers. The activity pushes results with updateSearchList or empties them with clearSearch, and
 * both replace the whole list and key and redraw every row. Each ViewHolder remembers its bound
 * model, so the click listener set once at creation reports whichever item the row currently
 * shows. Names are matched case-insensitively under Locale.ROOT, while numbers are matched exactly
 * as typed.
 */
package com.cylerix.dearcall.ui.search.adapter

import android.app.Activity
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.appcommonres.view.CommonL3_1
import com.cylerix.android.dearcall.R
import com.cylerix.dearcall.model.SearchItemModel
import app.call.TextHighlighter
import app.telephony.AvatarColorCache
import java.util.Locale

class SearchContactAdapter(private val activity: Activity, private var onClickListener: OnItemClickListener) : RecyclerView.Adapter<SearchContactAdapter.ViewHolder>() {
    private var searchList: List<SearchItemModel>? = null
    private var searchKey = ""

    /**
     * Returns a highlighted span when the lowercased name contains the lowercased key, or null so
     * the caller falls back to plain text. For example, key "AN" on "Ann" highlights using "an".
     * searchKey is read at call time, so the lambda follows later updates.
     */
    private val searchNameKeySpan: (String) -> Spannable? = { text: String ->
        var span: Spannable? = null
        if (text.lowercase(Locale.ROOT).contains(searchKey.lowercase(Locale.ROOT))) {
            span = TextHighlighter.highlight(activity.resources.getColor(com.cylerix.core.R.color.t4), text, searchKey.lowercase(
                Locale.ROOT))
        }
        span
    }

    /**
     * Numbers are compared exactly as typed, with no case or format folding, so "12" matches
     * "0123" but not "01-23".
     */
    private val searchNumberKeySpan: (String) -> Spannable? = { text: String ->
        var span: Spannable? = null
        if (text.contains(searchKey)) {
            span = TextHighlighter.highlight(activity.resources.getColor(com.cylerix.core.R.color.t4), text, searchKey)
        }
        span
    }

    /**
     * List and key are replaced together, so the spans built during binding match the results
     * shown. notifyDataSetChanged rebinds every row.
     */
    fun updateSearchList(searchList: List<SearchItemModel>, searchKey: String) {
        this.searchList = searchList
        this.searchKey = searchKey
        notifyDataSetChanged()
    }

    fun clearSearch() {
        this.searchList = null
        this.searchKey = ""
        notifyDataSetChanged()
    }

    fun getActivity() = activity
    fun getSearchKey() = searchKey

    override fun getItemCount(): Int {
        // A null list, whether never set or cleared, counts as no rows.
        return searchList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_contact, parent, false), onClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        searchList?.let {
            holder.bind(activity, searchNameKeySpan, searchNumberKeySpan, searchKey, it[position])
        }
    }

    class ViewHolder(view: View, private var onClickListener: OnItemClickListener): RecyclerView.ViewHolder(view) {
        private val itemLayout: CommonL3_1? = itemView.findViewById(R.id.l3_1)

        private var model: SearchItemModel? = null

        init {
            // The model is read at click time, so before the first bind it is null and clicks do
            // nothing.
            itemView.setOnClickListener { model?.let { onClickListener.onItemClick(it) } }
        }

        /**
         * searchNumber is the adapter's current search key, used to pick which contact number to
         * show.
         */
        fun bind(activity: Activity, searchNameKeySpan: (String) -> Spannable?, searchNumberKeySpan: (String) -> Spannable?, searchNumber: String, dialpadSearchModel: SearchItemModel) {
            this.model = dialpadSearchModel
            itemLayout?.apply {
                // The search row hides the status, count, time and more widgets of the shared
                // layout.
                ivL3_1Status.visibility = View.GONE
                tvL3_1Count.visibility = View.GONE
                tvL3_1Time.visibility = View.GONE
                ivL3_1More.visibility = View.GONE

                // Contacts get an avatar color keyed by their id, and items without a contact get
                // one keyed by their call number.
                val avatarColor = if (dialpadSearchModel.contact != null) {
                    AvatarColorCache.getInstance().getIdColor(dialpadSearchModel.contact!!.id)
                } else {
                    AvatarColorCache.getInstance().getNumberColor(context, dialpadSearchModel.callLogInfo?.callNumber ?: "")
                }
                // The first character of the display name becomes the avatar text, or empty when
                // there is no name.
                val nm = dialpadSearchModel.contact?.displayName?.firstOrNull()?.toString() ?: ""

                ivL3_1.loadAvatar(activity, dialpadSearchModel.contact?.photoUri, nm, avatarColor)

                // Uses the same order as the activity's onItemClick: the call-log number, then the
                // first contact number containing the key, then the contact's first number.
                val number = dialpadSearchModel.callLogInfo?.callNumber ?: dialpadSearchModel.contact?.phoneNumbers?.find { it.number?.contains(searchNumber) ?: false }?.number ?: dialpadSearchModel.contact?.phoneNumbers?.firstOrNull()?.number

                // A named contact shows the name as the title and the number as the tip. Otherwise
                // the number alone becomes the title and the tip is hidden.
                if (dialpadSearchModel.contact != null && dialpadSearchModel.contact!!.displayName != null) {
                    val name = dialpadSearchModel.contact!!.displayName!!
                    itemLayout.tvL3_1Title.text = searchNameKeySpan.invoke(name) ?: name
                    itemLayout.tvL3_1Tip.text = number?.let { searchNumberKeySpan.invoke(it) ?: it } ?: ""
                    itemLayout.tvL3_1Tip.visibility = View.VISIBLE
                } else {
                    itemLayout.tvL3_1Title.text = number?.let { searchNumberKeySpan.invoke(it) ?: it } ?: ""

                    itemLayout.tvL3_1Tip.visibility = View.GONE
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(searchItemModel: SearchItemModel)
    }
}
