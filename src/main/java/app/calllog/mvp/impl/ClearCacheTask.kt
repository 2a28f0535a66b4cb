/*
 * Calls deleteCallLogsBeforeNow on a new call log deleter; clearCache runs it in the background.
 */
package app.calllog.mvp.impl

import com.cylerix.core.module.contact.ContactManager
import java.util.concurrent.Callable

object ClearCacheTask : Callable<Void> {

    override fun call(): Void? {
        ContactManager.newCallLogDeleter().deleteCallLogsBeforeNow()
        return null
    }
}
