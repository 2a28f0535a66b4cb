/*
 * Checks for app updates through the tools module and reports to the view. checkForUpdate starts a
 * version check with the installed version code. The listener registered in onCreate turns the
 * module's start event into onNoUpdate and each result into onUpdateAvailable, without looking at
 * the skip flag. That listener only exists after onCreate has run.
 */
package app.config.impl

import android.text.TextUtils
import app.base.BasePresenter2
import app.config.UpdateCheckContract
import com.cylerix.core.utils.AppInfo
import com.cylerix.core.utils.PhoneNumberUtil2
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.tools.listener.ToolsJNISimpleListener
import com.cylerix.core.utils.ConfigMng

class UpdateCheckPresenter(val view: UpdateCheckContract.UpdateCheckView) : BasePresenter2(), UpdateCheckContract {
    override fun checkForUpdate() {
        ConfigService.getInstance().toolsModule.checkVersion2(AppInfo.getVersionCode(getContext()), true)
    }

    override fun hasNewVersion(): Boolean {
        val profile = ConfigMng.getInstance().getString("key_update_version_profile", null)
        // Any stored profile that differs from the installed code counts as new; for example, a
        // stored 12 against an installed 13 still returns true.
        return !TextUtils.isEmpty(profile)
                && AppInfo.getVersionCode(getContext()) != PhoneNumberUtil2.parseInt(profile)
    }

    override fun onCreate() {
        super.onCreate()
        addListener(ConfigService.getInstance().toolsModule, object : ToolsJNISimpleListener() {
            override fun onToolsStart() {
                super.onToolsStart()
                view.onNoUpdate()
            }

            override fun onToolsResult(name: String?, force: Boolean, versionId: String?, url: String?, webUrl: String?, skip: Boolean) {
                super.onToolsResult(name, force, versionId, url, webUrl, skip)
                view.onUpdateAvailable(name, force, versionId, url, webUrl)
            }
        })
    }
}
