/*
 * Shows blocked entries in a RecyclerView, one row per BlackNumber, choosing the row's avatar,
 * title and number text from the entry's integer type. setNumbers swaps in a whole list and
 * redraws every row, and each ViewHolder is bound to one entry at a time through bind. The holder
 * remembers its last bound entry, so the delete button, wired once when the holder is created,
 * always reports the entry currently shown. A null entry in the list becomes an invisible row, and
 * clicks go to the optional Listener, doing nothing when it is null.
 */
package blacklist.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.telephony.AvatarColorCache
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.AvatarView
import com.cylerix.core.dao.model.BlackNumber

/**
 * The listener may be null; every callback goes through a safe call, so rows still render and
 * clicks are simply ignored without one.
 */
internal class BlackListAdapter(private val listener: Listener?) :
    RecyclerView.Adapter<BlackListAdapter.ViewHolder>() {
    /**
     * Holds the caller's list itself, since setNumbers only assigns it, so later outside changes
     * show up only after the next notify.
     */
    private var numbers: ArrayList<BlackNumber>? = null

    interface Listener {
        fun onDeleteClick(number: BlackNumber)
        fun onItemClick(number: BlackNumber)
    }

    /**
     * Rebinds every visible row through notifyDataSetChanged; passing null empties the list,
     * because getItemCount then returns 0.
     */
    fun setNumbers(numbers: ArrayList<BlackNumber>?) {
        this.numbers = numbers
        notifyDataSetChanged()
    }

    /**
     * Returns the same list instance the adapter draws from, so changes to it are not reflected on
     * screen until the adapter is notified.
     */
    fun getNumbers(): ArrayList<BlackNumber>? {
        return numbers
    }

    /**
     * Zero rows when no list has been set.
     */
    override fun getItemCount(): Int {
        return if (numbers != null) numbers!!.size else 0
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_black_list, parent, false)
        return ViewHolder(itemView, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // numbers is non-null whenever a position exists, since the count is 0 otherwise, but the
        // element itself may be null and is then shown as an invisible row.
        holder.bind(numbers?.get(position))
    }

    /**
     * Looks up the row's views once per inflated row, then is reused for different positions
     * through bind.
     */
    internal class ViewHolder(view: View, private val listener: Listener?) :
        RecyclerView.ViewHolder(view) {
        private val nameView: TextView = itemView.findViewById(R.id.tvName)
        private val numberView: TextView = itemView.findViewById(R.id.tvNumber)
        private val avatar: AvatarView = itemView.findViewById(R.id.ivAvatar)
        /**
         * Nullable because findViewById returns null when the layout has no such id; the delete
         * click is wired only if the view exists.
         */
        private val deleteButton: ImageView? = itemView.findViewById(R.id.ivDelete)
        /**
         * Read when the delete button is clicked rather than when it is wired, so a recycled
         * holder reports the entry bound most recently.
         */
        private var number: BlackNumber? = null

        init {
            if (deleteButton != null) {
                deleteButton.setOnClickListener {
                    if (number != null) {
                        listener?.onDeleteClick(number!!)
                    }
                }
            }
        }

        /**
         * A null entry returns early, leaving the old texts in place but hidden; only types 1 to 5
         * set the avatar and texts.
         */
        fun bind(blackNumber: BlackNumber?) {
            if (blackNumber == null) {
                itemView.visibility = View.INVISIBLE
                return
            } else {
                itemView.visibility = View.VISIBLE
                number = blackNumber
                // Each bind first installs the no-op listener so a holder recycled from a type-4
                // row loses that row's item click; only type 4 replaces it with a real one.
                itemView.setOnClickListener(NoOpClickListener)
            }
            when (blackNumber.type) {
                // single number
                4 -> {
                    itemView.setOnClickListener {
                        listener?.onItemClick(blackNumber)
                    }
                    // With no stored number string the text is built from dial code and keyword,
                    // e.g. dialCode 44 and keyword 7700900123 give +447700900123; with dialCode 0
                    // only the keyword is shown.
                    if (TextUtils.isEmpty(blackNumber.strNumber)) {
                        numberView.text = if (blackNumber.dialCode != 0) {
                            String.format(
                                "+%s%s",
                                blackNumber.dialCode,
                                blackNumber.interceptKeyword
                            )
                        } else {
                            blackNumber.interceptKeyword
                        }
                    } else {
                        numberView.text = blackNumber.strNumber
                    }

                    // Without a name the title repeats the number text, so the title line is never
                    // left from a previous binding.
                    if (TextUtils.isEmpty(blackNumber.name)) {
                        nameView.text = numberView.text
                    } else {
                        nameView.text = blackNumber.name
                    }

                    // contact and headUri are filled by the list loader only when the number
                    // matched a contact.
                    if (blackNumber.contact != null) {
                        val uri = blackNumber.headUri
                        // The avatar initial is the name's first character, or empty when name is
                        // null or empty.
                        val initChar = if (!blackNumber.name.isNullOrEmpty()) {
                            blackNumber.name[0].toString()
                        } else {
                            ""
                        }
                        // The avatar color is looked up by the contact's id.
                        val color = AvatarColorCache.instance.getIdColor(
                            blackNumber.contact.id
                        )
                        avatar.setAvatar(itemView.context, uri, initChar, color)
                    } else {
                        // Entries with no matched contact get the shield drawable and no initial.
                        avatar.setAvatar(
                            itemView.context, null, null,
                            com.cylerix.core.R.drawable.ic_head_shield
                        )
                    }
                }
                // keyword contained in the number
                2 -> {
                    // The three keyword types share the input icon; the title is a fixed label
                    // string and the number line shows the raw keyword.
                    avatar.setAvatar(
                        itemView.context, null, null,
                        com.cylerix.core.R.drawable.ic_black_head_input
                    )
                    nameView.text =
                        itemView.context.resources.getString(com.cylerix.core.R.string.addblock_txt_include)
                    numberView.text = blackNumber.interceptKeyword
                }
                // number starts with the keyword
                1 -> {
                    avatar.setAvatar(
                        itemView.context, null, null,
                        com.cylerix.core.R.drawable.ic_black_head_input
                    )
                    nameView.text =
                        itemView.context.resources.getString(com.cylerix.core.R.string.addblock_txt_startas)
                    numberView.text = blackNumber.interceptKeyword
                }
                // number ends with the keyword
                3 -> {
                    avatar.setAvatar(
                        itemView.context, null, null,
                        com.cylerix.core.R.drawable.ic_black_head_input
                    )
                    nameView.text =
                        itemView.context.resources.getString(com.cylerix.core.R.string.addblock_txt_endas)
                    numberView.text = blackNumber.interceptKeyword
                }
                // whole country
                5 -> {
                    avatar.setAvatar(
                        itemView.context, null, null,
                        com.cylerix.core.R.drawable.ic_black_head_country
                    )
                    nameView.text =
                        itemView.context.resources.getString(com.cylerix.core.R.string.block_txt_country)
                    // Shows country name then dial code, e.g. countryName France and dialCode 33
                    // give France(+33).
                    numberView.text =
                        String.format(
                            "%s(+%s)",
                            blackNumber.countryName,
                            blackNumber.dialCode
                        )
                }
            }
        }

        /**
         * One shared instance for every holder; it takes the click and does nothing.
         */
        private object NoOpClickListener : View.OnClickListener {
            override fun onClick(view: View?) {}
        }
    }
}
