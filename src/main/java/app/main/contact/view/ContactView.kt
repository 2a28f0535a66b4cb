/*
 * Contract for the contact presenter: it takes a mode and load requests, and returns the loaded
 * list through the nested callback.
 */
package app.main.contact.view

import app.ui.mvp.BaseView
import com.cylerix.dearcall.ui.main.contact.model.MainContactModel

interface ContactView : BaseView {
    fun setMode(mode: Int)

    fun loadContacts(showSecret: Boolean)

    interface ContactsLoadCallback {
        fun onContactsLoaded(contacts: ArrayList<MainContactModel>, showSecret: Boolean)
    }
}
