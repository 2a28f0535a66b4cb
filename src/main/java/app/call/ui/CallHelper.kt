/*
 * Maps call-log entry types to icons and runs a dial, SMS or number-pick action for a contact.
 * With one number the action runs at once. With several, a list dialog built on PhoneNumberAdapter
 * asks the user to choose first. Type codes 1, 2 and 3 mean dial, SMS and callback selection on
 * both paths. Each adapter row shows a number and, when a stored caller has one, its geo text.
 */
package app.call.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.telephony.PhoneCallUtils
import app.ui.dialog.DialogUtils
import com.cylerix.android.dearcall.R
import com.cylerix.core.R as CoreR
import com.cylerix.core.module.CoreService
import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.Contact
import com.github.android.contacts.PhoneNumber

class CallHelper {

    companion object {
        /**
         * Outgoing gets the out icon, and incoming and answered-externally share the access icon.
         * Every other type falls to the unanswered icon.
         */
        fun getCallLogIcon(callLogInfo: CallLogInfo): Int {
            return when (callLogInfo.type) {
                CallLogInfo.Type.OUTGOING -> CoreR.drawable.ic_record_out
                CallLogInfo.Type.INCOMING, CallLogInfo.Type.ANSWERED_EXTERNALLY -> CoreR.drawable.ic_record_access
                else -> CoreR.drawable.ic_record_unanswered
            }
        }

        /**
         * No selection callback is passed, so a type-3 request selects nothing. With several
         * numbers a dialog still appears, but a tap does nothing.
         */
        fun startCall(context: Context, contact: Contact, type: Int) {
            startCallWithChooser(context, contact, type, null)
        }

        fun startCallWithChooser(context: Context, contact: Contact, type: Int, onPhoneNumberSelected: OnPhoneNumberSelected?) {
            // A null or empty phoneNumbers list returns without any action or dialog.
            if (contact.phoneNumbers.isNullOrEmpty()) {
                return
            }
            // A single number skips the dialog. For example, type 2 with one number sends an SMS
            // to its normalized form straight away. Codes other than 1 to 3 do nothing here.
            if (contact.phoneNumbers?.size == 1) {
                when (type) {
                    1 -> PhoneCallUtils.dialNumber(context, contact.phoneNumbers?.firstOrNull()?.normalizedNumber)
                    2 -> PhoneCallUtils.sendSms(context, contact.phoneNumbers?.firstOrNull()?.normalizedNumber)
                    3 -> onPhoneNumberSelected?.onSelected(contact, contact.phoneNumbers[0])
                }
            } else {
                // Dial and SMS titles name the contact. An unknown type gets an empty title, yet
                // the dialog is still shown and taps on it do nothing.
                val text = when (type) {
                    1 -> context.getString(CoreR.string.call_txt_callsomeone, contact.displayName)
                    2 -> context.getString(CoreR.string.call_txt_txtsomeone, contact.displayName)
                    3 -> context.getString(CoreR.string.float_txt_choosenumber)
                    else -> ""
                }
                // The tapped row position indexes phoneNumbers directly, which is sound because
                // the adapter is built over that same list.
                DialogUtils.showListDialog(context, text, PhoneNumberAdapter(contact.phoneNumbers)) { _, _, position, _ ->
                    when (type) {
                        1 -> PhoneCallUtils.dialNumber(context, contact.phoneNumbers[position]?.normalizedNumber)
                        2 -> PhoneCallUtils.sendSms(context, contact.phoneNumbers[position]?.normalizedNumber)
                        3 -> onPhoneNumberSelected?.onSelected(contact, contact.phoneNumbers[position])
                    }
                }.show()
            }
        }
    }

    interface OnPhoneNumberSelected {
        fun onSelected(contact: Contact, phoneNumber: PhoneNumber)
    }

    /**
     * Rows, the count and items follow the given list by position, and item ids are simply the
     * positions.
     */
    class PhoneNumberAdapter(list: List<PhoneNumber>) : BaseAdapter() {
        val phoneNumbers: List<PhoneNumber> = list

        override fun getCount(): Int {
            return phoneNumbers.size
        }

        override fun getItem(position: Int): PhoneNumber {
            return phoneNumbers[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView when one is offered and inflates item_call_helper otherwise. The
         * lookups and binding below run on every call, for reused rows too.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val v = convertView
                    ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_call_helper, parent, false)
            val tvPhoneNumber = v.findViewById<TextView>(R.id.tvPhoneNumber)
            val tvAddress = v.findViewById<TextView>(R.id.tvAddress)
            val vLine = v.findViewById<View>(R.id.vLine)
            tvPhoneNumber?.text = phoneNumbers[position].number
            // A stored caller is looked up by normalized number on every bind. The address line is
            // hidden when there is no caller or its geo is empty, so a reused row never keeps
            // another number's geo visible.
            val caller = CoreService.getInstance().getCallModule().getCallerRepository()
                .findCaller(phoneNumbers[position].normalizedNumber)
            if (caller == null) {
                tvAddress?.visibility = View.GONE
            } else {
                if (caller.getGeo().isNullOrEmpty()) {
                    tvAddress?.visibility = View.GONE
                } else {
                    tvAddress?.visibility = View.VISIBLE
                    tvAddress?.text = caller.getGeo()
                }
            }
            return v
        }
    }
}
