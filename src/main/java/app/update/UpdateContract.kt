package app.update

import app.ui.mvp.BaseView

/**
 * Presenter side of the update check; results arrive on UpdateView.
 */
interface UpdateContract : BaseView {

    /**
     * Receives update-check results, including the download and web addresses.
     */
    interface UpdateView {

        /**
         * 升级回调
         *
         * @param name       版本号
         * @param force      是否强制升级
         * @param versionId  版本号ID
         * @param url        下载地址
         */
        fun onUpdateAvailable(
            name: String, force: Boolean, versionId: String,
            url: String, webUrl: String
        )

        /**
         * 已是最新版本
         */
        fun onNoUpdate()
    }

    /**
     * 检查更新
     */
    fun checkForUpdate()

    /**
     * 是否有新版本
     *
     * @return Boolean
     */
    fun hasNewVersion(): Boolean

    /**
     * 刷新CallModule模块
     */
    fun refreshCallModule()
}
