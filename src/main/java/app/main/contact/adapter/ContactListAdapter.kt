/*
 * Shows a list of MainContactModel items in a RecyclerView, picking one of three layouts from each
 * item's modelType. onCreateViewHolder inflates the layout and passes the listener and the
 * adapter's current mode into a ViewHolder. The holder's init wires click handlers once. bind then
 * fills the views for each position and stores the contact those handlers read at click time.
 * Because mode is copied when a holder is created, changing it affects only holders created
 * afterwards. setContacts swaps the whole list and redraws every row.
 */
package app.main.contact.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.telephony.AvatarColorCache
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.CommonL3_2
import com.cylerix.dearcall.ui.main.contact.model.MainContactModel
import com.cylerix.core.R as CoreR

// View types: 1 = secret contacts entry, 2 = section title, 3 = contact row
class ContactListAdapter(
    private val fragment: Fragment,
    private val listener: ContactClickListener
) : RecyclerView.Adapter<ContactListAdapter.ViewHolder>() {

    /**
     * Stays null until setContacts is called, and a null list makes getItemCount return zero.
     */
    private var contacts: ArrayList<MainContactModel>? = null
    /**
     * Read only in onCreateViewHolder. On contact rows, any value other than 1 hides the call and
     * message buttons.
     */
    var mode: Int = 1

    /**
     * Keeps the given list reference and refreshes every row, so later changes to that list show
     * only after another notify.
     */
    fun setContacts(contacts: ArrayList<MainContactModel>?) {
        this.contacts = contacts
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = contacts?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // A null item falls back to type 2, which uses the title layout.
        return contacts?.get(position)?.modelType ?: 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any type other than 1 or 3, including the fallback 2, inflates the title layout.
        val layout = when (viewType) {
            1 -> R.layout.item_main_contact_top
            3 -> R.layout.item_main_contact_list
            else -> R.layout.item_main_contace_title
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolder(view, viewType, listener, mode)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(fragment, contacts?.get(position))
    }

    class ViewHolder(
        view: View,
        val viewType: Int,
        private val listener: ContactClickListener,
        private val mode: Int
    ) : RecyclerView.ViewHolder(view) {
        var contact: MainContactModel? = null
        /**
         * Only types 1 and 2 look up the title view; contact rows skip it.
         */
        private val titleView = if (viewType == 3) null else view.findViewById<TextView>(CoreR.id.tvTitle)
        /**
         * Title rows (type 2) keep this null, so bind's contact-view steps do nothing for them.
         */
        private val contactView = if (viewType == 1 || viewType == 3)
            view.findViewById<CommonL3_2>(R.id.l3_2) else null

        /**
         * The handlers are set once per holder and read contact only when clicked. A recycled
         * holder therefore reports the contact from its latest bind, and a null contact ignores
         * the click.
         */
        init {
            when (viewType) {
                1 -> {
                    view.setOnClickListener { listener.onTopClick() }
                }
                3 -> {
                    view.setOnClickListener { contact?.let { listener.onContactClick(it) } }
                    contactView?.ivL3_2Call?.setOnClickListener { contact?.let { listener.onCallClick(it) } }
                    contactView?.ivL3_2Msg?.setOnClickListener { contact?.let { listener.onMessageClick(it) } }
                }
            }
        }

        /**
         * Branches on the model's own modelType, not the holder's viewType. The two match because
         * getItemViewType returns modelType. A null model stores null and changes no views.
         */
        fun bind(fragment: Fragment, contact: MainContactModel?) {
            this.contact = contact
            when (contact?.modelType) {
                1 -> {
                    contactView?.let {
                        // The secret entry reuses the contact-row widget: the call button is
                        // hidden and the message button shows a "more" icon with a transparent
                        // background.
                        it.ivL3_2.setBackgroundResource(CoreR.drawable.ic_contacts_private)
                        it.tvL3_2Title?.setText(CoreR.string.contact_txt_secretcontact)
                        it.ivL3_2Call?.visibility = View.GONE
                        it.ivL3_2Msg?.setImageResource(CoreR.drawable.ic_contacts_private_more)
                        it.ivL3_2Msg?.setBackgroundColor(0)
                    }
                }

                2 -> {
                    titleView?.text = contact?.strTitle
                }

                3 -> {
                    contactView?.let {
                        // When mode is not 1, both action buttons are hidden on this row.
                        if (mode != 1) {
                            it.ivL3_2Call?.visibility = View.GONE
                            it.ivL3_2Msg?.visibility = View.GONE
                        }
                        val contactInfo = contact?.contact
                        // The avatar colour is looked up by contact id, and is 0 when the model
                        // has no contact.
                        val colorId = if (contactInfo != null) AvatarColorCache.instance.getIdColor(contactInfo.id) else 0
                        val name = contactInfo?.displayName
                        // For example, "Anna" gives "A", while a null or empty name gives "".
                        val nameInitial = name?.firstOrNull()?.toString() ?: ""
                        it.ivL3_2.loadAvatar(fragment, contactInfo?.photoUri, nameInitial, colorId)
                        // Only a null name falls back to the first phone number, then to empty
                        // text. A non-null empty name is still used as the title.
                        if (name != null) {
                            it.tvL3_2Title?.text = name
                        } else {
                            it.tvL3_2Title?.text = contactInfo?.phoneNumbers?.firstOrNull()?.number ?: ""
                        }
                    }
                }
            }
        }
    }

    /**
     * onTopClick fires for the type-1 entry. The other three fire for contact rows, each receiving
     * that row's bound model.
     */
    interface ContactClickListener {
        fun onTopClick()
        fun onContactClick(contact: MainContactModel)
        fun onCallClick(contact: MainContactModel)
        fun onMessageClick(contact: MainContactModel)
    }
}
