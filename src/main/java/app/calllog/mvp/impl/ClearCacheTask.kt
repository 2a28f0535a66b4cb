package app.calllog.mvp.impl

import app.contacts.calllog.ContactsManager
import java.util.concurrent.Callable

/**
 * Deletes call logs dated before now. Returns null because the result type is Void.
 */
object ClearCacheTask : Callable<Void> {

    override fun call(): Void? {
        ContactsManager.newCallLogDeleter().deleteCallLogsBeforeNow()
        return null
    }
}
