/*
 * Stores and checks a contact's chosen number through contactModule's top-contact calls, keyed by
 * contact id. The view passed in is not kept.
 */
package app.contact.call.presenter.impl

import app.contact.call.presenter.ContactContract
import app.contact.call.presenter.ContactContract.View2
import app.ui.mvp.BasePresenter
import com.cylerix.core.module.CoreService
import com.github.android.contacts.Contact

class ContactPresenter constructor(view: View2) :
    BasePresenter(),
    ContactContract {


    override fun isSaved(contact: Contact): Boolean {
        return CoreService.instance.contactModule.getTopContact(contact.id) != null
    }

    override fun saveNumber(contact: Contact, number: String) {
        CoreService.instance.contactModule.addTopContact(contact.id, number)
    }

    override fun saveFirstNumber(contact: Contact) {
        // Uses the raw number of the first phone entry, not the normalized one, so the contact
        // must have at least one phone number.
        CoreService.instance.contactModule.addTopContact(contact.id, contact.phoneNumbers[0].number)
    }

}
