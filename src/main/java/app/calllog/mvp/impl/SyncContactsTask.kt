/*
 * Calls updateContacts(true) on the contact module; every call log load starts it in the
 * background.
 */
package app.calllog.mvp.impl

import com.cylerix.core.module.CoreService
import java.util.concurrent.Callable

object SyncContactsTask : Callable<Void> {

    override fun call(): Void? {
        CoreService.getInstance().contactModule.updateContacts(true)
        return null
    }
}
