/*
 * Lists a contact's phone numbers, showing each number with either a tag notice or the caller's
 * geo text below it. The adapter changes the items in the caller-supplied phoneItems list in
 * place. updateCaller attaches a lookup result to one number, markAllBlack and unmarkAllBlack set
 * the flag on every item, and each change is followed by a full redraw. A click passes the item
 * last bound to that row to the OnPhoneClickListener.
 */
package app.contact.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.dearcall.R
import com.cylerix.core.module.call.model.db.BaseCaller
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.dearcall.ui.contact.model.DetailPhoneItem

/**
 * phoneItems is used directly, not copied, so the items changed here are the same objects the
 * caller holds.
 */
class DetailPhoneAdapter(
    private val listener: OnPhoneClickListener,
    val phoneItems: ArrayList<DetailPhoneItem>
) : RecyclerView.Adapter<DetailPhoneAdapter.DetailPhoneViewHolder>() {

    fun updateCaller(honeNumber: String, caller: Caller?) {
        // A null or empty caller leaves both the items and the display as they were, so an empty
        // lookup never replaces an earlier result.
        if (caller == null || caller.isEmpty()) {
            return
        }
        // Only the first item whose number equals honeNumber is updated, and any later item with
        // the same number keeps its old caller.
        for (phoneItem in phoneItems) {
            if (phoneItem.phoneNumber == honeNumber) {
                phoneItem.caller = caller
                notifyDataSetChanged()
                break
            }
        }
    }

    fun markAllBlack() {
        for (phoneItem in phoneItems) {
            phoneItem.isBlack = true
        }
        notifyDataSetChanged()
    }

    fun unmarkAllBlack() {
        for (phoneItem in phoneItems) {
            phoneItem.isBlack = false
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return phoneItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailPhoneViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_contact_detail_phone, parent, false)
        return DetailPhoneViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: DetailPhoneViewHolder, position: Int) {
        holder.bind(phoneItems[position])
    }

    class DetailPhoneViewHolder(view: View, private val listener: OnPhoneClickListener) :
        RecyclerView.ViewHolder(view) {
        private val phoneNumberView: TextView = itemView.findViewById(R.id.tvPhoneNumber)
        private val addressView: TextView = itemView.findViewById(R.id.tvAddress)
        /**
         * bind sets this value and the click listener from init reads it, so a click reports the
         * item the recycled row is showing now; it is null only before the first bind.
         */
        var phoneItem: DetailPhoneItem? = null

        init {
            itemView.setOnClickListener {
                listener.onPhoneClick(phoneItem)
            }
        }

        fun bind(detailPhoneItem: DetailPhoneItem) {
            phoneItem = detailPhoneItem
            phoneNumberView.text = detailPhoneItem.phoneNumber
            // The isBlack flag takes priority over caller data: a flagged item always shows the
            // tag text, even when it has a geo value.
            if (detailPhoneItem.isBlack) {
                addressView.visibility = View.VISIBLE
                addressView.setText(com.cylerix.core.R.string.calllog_txt_youtagit)
            } else {
                val caller: BaseCaller? = detailPhoneItem.caller
                val addr: String? = caller?.geo
                // A missing caller, a null geo and an empty geo all hide the address line.
                if (addr.isNullOrEmpty()) {
                    addressView.visibility = View.GONE
                } else {
                    addressView.visibility = View.VISIBLE
                    addressView.text = detailPhoneItem.caller?.geo
                }
            }
        }
    }

    interface OnPhoneClickListener {
        fun onPhoneClick(detailPhoneItem: DetailPhoneItem?)
    }
}
