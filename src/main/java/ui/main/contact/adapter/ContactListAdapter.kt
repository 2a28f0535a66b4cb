/*
 * Shows a mixed list of section titles and contact rows in a RecyclerView, replacing the whole
 * list through setContacts. Each item's modelType is used directly as its view type. Type 3
 * inflates the contact row and wires the click, long-click, call and message callbacks, and any
 * other type inflates the title layout. The ViewHolder keeps the last bound model, so listeners
 * set once at creation always report the item currently shown.
 */
package ui.main.contact.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.telephony.AvatarColorCache
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.CommonL3_2
import com.cylerix.dearcall.ui.main.contact.model.MainContactModel

class ContactListAdapter(private val activity: Activity, private val onClickListener: OnContactClickListener) :
        RecyclerView.Adapter<ContactListAdapter.ViewHolder>() {

    /**
     * Stays null until setContacts is called, and a null list shows as an empty RecyclerView.
     */
    private var contacts: ArrayList<MainContactModel>? = null

    fun setContacts(contacts: ArrayList<MainContactModel>?) {
        this.contacts = contacts
        // Rebinds every visible row, because no diff is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return contacts?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Falls back to 2, the title type, when the list or entry is null. For example, a model
        // with modelType 3 gets the contact row layout.
        return contacts?.get(position)?.modelType ?: 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only type 3 gets the contact row, so 2 and any unexpected value both get the title
        // layout.
        val view = if (viewType == 3) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_main_contact_list, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_main_contace_title, parent, false)
        }
        val holder = ViewHolder(view, viewType, onClickListener)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(activity, contacts?.get(position))
    }


    class ViewHolder(view: View, private val viewType: Int, private val onClickListener: OnContactClickListener) :
            RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up only for its own type, so titleView is null on contact rows and
         * contactView is null on title rows, and bind reaches them through safe calls.
         */
        private val titleView: TextView? = if (viewType == 3) null else itemView.findViewById(com.cylerix.core.R.id.tvTitle)
        private val contactView: CommonL3_2? = if (viewType == 3) itemView.findViewById(R.id.l3_2) else null

        /**
         * Replaced on every bind, and the click listeners read it when a click happens, so a
         * recycled holder reports its current model.
         */
        private var contact: MainContactModel? = null

        init {
            // 客户点击事件
            if (viewType == 3) {
                // Listeners are attached once per holder, not per bind, and do nothing while no
                // model is bound.
                itemView.setOnClickListener {
                    contact?.let { onClickListener.onItemClick(it) }
                }
                itemView.setOnLongClickListener {
                    contact?.let { onClickListener.onItemLongClick(it) }
                    // Returning true consumes the long press, so the ordinary click does not also
                    // fire.
                    true
                }
                contactView?.getIvL3_2Call()?.setOnClickListener {
                    contact?.let { onClickListener.onCallClick(it) }

                }
                contactView?.getIvL3_2Msg()?.setOnClickListener {
                    contact?.let { onClickListener.onMessageClick(it) }
                }
            }
        }


        fun bind(activity: Activity, model: MainContactModel?) {
            contact = model
            // Branches on the model's own type, so a null model or a type other than 2 or 3 leaves
            // the views as they were last bound.
            when (model?.modelType) {
                2 -> titleView?.text = model.strTitle
                3 -> {

                    contactView?.let { l3_2 ->

                        val contact = model.contact
                        // Passes the photo URI, the first character of the display name (or "" if
                        // there is none) and a color from AvatarColorCache keyed by contact id (0
                        // when contact is null).
                        l3_2.getIvL3_2().loadAvatar(
                            activity, contact?.photoUri,
                            contact?.displayName?.firstOrNull()?.toString() ?: "",
                            if (contact != null) AvatarColorCache.instance.getIdColor(contact.id) else 0
                        )
                        val name = contact?.displayName
                        // A contact without a display name is titled with its first phone number,
                        // so a nameless contact with number "555" shows "555".
                        if (name != null) {
                            l3_2.getTvL3_2Title()?.text = name
                        } else {
                            l3_2.getTvL3_2Title()?.text = contact?.phoneNumbers?.get(0)?.number ?: ""
                        }
                    }
                }
            }
        }
    }

    /**
     * Each callback receives the model bound to the row that was tapped.
     */
    interface OnContactClickListener {
        fun onItemClick(model: MainContactModel)
        fun onCallClick(model: MainContactModel)
        fun onMessageClick(model: MainContactModel)
        fun onItemLongClick(model: MainContactModel)
    }
}
