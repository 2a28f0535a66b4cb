/*
 * Supplies config to the view: a config already held by the tools module is shown at once with
 * code 0; otherwise a fetch starts and its code and entity go to showConfig.
 */
package app.config.impl

import app.base.BasePresenter2
import app.config.ConfigContract
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.ConfigEntities
import com.cylerix.core.module.ConfigService

class ConfigPresenter(val view: ConfigContract.ConfigView) : BasePresenter2(), ConfigContract {

    override fun loadConfig(doNext: (entity: ConfigEntities) -> Unit) {
        // The let block yields Unit, so the fetch after ?: runs only when config is null.
        ConfigService.getInstance().toolsModule.config?.let {
            view.showConfig(0, it, doNext)
        } ?: ConfigService.getInstance().toolsModule.fetchConfig(object : ApiCallback<ConfigEntities>(DefaultApiRecycler()) {
            override fun onResult(code: Int, entity: ConfigEntities?) {
                // The fetch result code is passed on, and entity may be null.
                view.showConfig(code, entity, doNext)
            }
        }, false)
    }
}
