/*
 * Runs update checks through the tools module and reports to UpdateView. checkForUpdate passes the
 * installed version code with false as the second argument. The listener added in onCreate maps
 * the module's start event to onNoUpdate and maps results to onUpdateAvailable unless skip is set.
 * refreshCallModule only refreshes the intercepted cache of blackRepository.
 */
package app.update.impl

import android.text.TextUtils
import app.base.BasePresenter2
import com.cylerix.core.utils.AppInfo
import app.update.UpdateContract
import com.cylerix.core.utils.PhoneNumberUtil2
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.tools.listener.ToolsJNISimpleListener
import com.cylerix.core.utils.ConfigMng

class UpdatePresenter(var mView: UpdateContract.UpdateView) : BasePresenter2(), UpdateContract {
    override fun checkForUpdate() {
        ConfigService.getInstance().toolsModule.checkVersion2(
            AppInfo.getVersionCode(getContext()), false
        )
    }

    override fun hasNewVersion(): Boolean {
        val profile = ConfigMng.getInstance().getString("key_update_version_profile", null)
        // Counts as newer only when the stored profile parses above the installed code; for
        // example, a stored 14 over an installed 13 returns true.
        return !TextUtils.isEmpty(profile)
                && AppInfo.getVersionCode(
            getContext()
        ) < PhoneNumberUtil2.parseInt(profile)
    }

    override fun refreshCallModule() {
        CoreService.getInstance().callModule.blackRepository.refreshInterceptedCache()
    }

    override fun onCreate() {
        super.onCreate()
        addListener(ConfigService.getInstance().toolsModule, object : ToolsJNISimpleListener() {
            override fun onToolsStart() {
                super.onToolsStart()
                mView.onNoUpdate()
            }

            override fun onToolsResult(
                name: String, force: Boolean, versionId: String,
                url: String, webUrl: String, skip: Boolean
            ) {
                // A skipped result reaches the view with no call at all.
                if (skip) {
                    return
                }
                mView.onUpdateAvailable(name, force, versionId, url, webUrl)
            }
        }, false)
    }

}
