/*
 * Declares the presenter calls for saving a contact's number and checking whether one is saved;
 * View2 declares no callbacks.
 */
package app.contact.call.presenter

import app.ui.mvp.BaseView
import com.github.android.contacts.Contact

interface ContactContract : BaseView {

    interface View2 {
    }

    fun saveNumber(contact: Contact, number: String)

    fun isSaved(contact: Contact): Boolean

    fun saveFirstNumber(contact: Contact)
}
