/*
 * Forwards each content change as an empty message carrying what to the handler it observes on.
 */
package app.call.observer

import android.database.ContentObserver
import android.os.Handler

class ContactsObserver constructor(private val handler: Handler, private val what: Int) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        handler.sendEmptyMessage(what)
    }
}
