/*
 * Declares the contact screen's load and remove operations, and the view callback that receives
 * the built list of title and contact models.
 */
package ui.main.contact.contract

import app.ui.mvp.BaseView
import com.cylerix.dearcall.ui.main.contact.model.MainContactModel
import com.github.android.contacts.Contact

/**
 * 联系人
 */
interface ContactContract : BaseView {
    /**
     * 加载联系人
     */
    fun loadContacts()

    /**
     * 删除联系人
     * @param contact Contact
     */
    fun removeContact(contact: Contact)

    interface ContactListView {
        fun showContacts(contacts: ArrayList<MainContactModel>)
    }
}
