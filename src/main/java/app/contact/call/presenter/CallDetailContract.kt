/*
 * Defines what the call detail screen and its presenter exchange. The outer interface lists the
 * loading and contact or number actions a presenter performs, and DetailView receives the results
 * of those loads.
 */
package app.contact.call.presenter

import app.ui.mvp.BaseView
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.dearcall.ui.contact.model.ContactDetailModel
import com.github.android.contacts.Contact

interface CallDetailContract : BaseView {

    interface DetailView {
        fun onDetailLoaded(model: ContactDetailModel)
        fun onCallNameLoaded(callNameInfo: CallNameInfo?)
        /**
         * Reports one number's caller keyed by that number, so the view can tell which phone row
         * it belongs to. The caller may be null.
         */
        fun onCallerLoaded(number: String, caller: Caller?)
    }

    fun loadDetail(contactId: Long, number: String)
    fun blockContact(contact: Contact)
    fun deleteContactCallLogs(contact: Contact)
    fun deleteNumberCallLogs(number: String)
    fun hideContactCallLogs(contact: Contact)
    fun hideNumberCallLogs(number: String)
    fun addNumberToBlacklist(number: String)
    fun removeNumberFromBlacklist(number: String)
    fun unblockContact(contact: Contact)
    fun deleteContact(contactId: Long): Boolean
    fun addToSecret(contact: Contact)
    fun removeFromSecret(contact: Contact)
}
