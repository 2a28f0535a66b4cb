/*
 * Declares a contact predicate that accepts null and can be reset.
 */
package app.main.contact.filter

import com.github.android.contacts.Contact

interface ContactFilter {
    fun matches(contact: Contact?): Boolean

    fun reset()
}
