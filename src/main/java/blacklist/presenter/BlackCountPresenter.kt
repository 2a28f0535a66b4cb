/*
 * Presenter giving the repository's blocked-entry count and a clear action, reached through the
 * core service.
 */
package blacklist.presenter

import app.ui.mvp.BasePresenter
import blacklist.contract.BlackCountView
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.CoreService

class BlackCountPresenter(val view: BlackCountView.ClearCallback) : BasePresenter(),
    BlackCountView {
    /**
     * Read from the repository on every access, not stored.
     */
    override val blackCount: Long
        get() = CoreService.getInstance().callModule.blackRepository.blackNumberCount

    /**
     * The callback hears only nonzero result codes; a zero result reports nothing.
     */
    override fun clearAll() {
        CoreService.getInstance().callModule.markRepository.refreshMarksAndSync(true, object :
            ApiCallback<Void?>(getOwner()) {
            override fun onResult(code: Int, v: Void?) {
                if (code != 0) {
                    view.onClearResult(code)
                }
            }
        }, true)
    }

}
