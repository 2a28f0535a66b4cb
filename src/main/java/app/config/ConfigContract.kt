/*
 * loadConfig obtains config entities and hands them, with a result code and the callback, to
 * ConfigView.showConfig.
 */
package app.config

import app.ui.mvp.BaseView
import com.cylerix.core.api.entities.ConfigEntities

interface ConfigContract : BaseView {

    interface ConfigView {
        fun showConfig(code: Int, entity: ConfigEntities?, next: (entity: ConfigEntities) -> Unit)
    }

    fun loadConfig(next: (entity: ConfigEntities) -> Unit)
}
