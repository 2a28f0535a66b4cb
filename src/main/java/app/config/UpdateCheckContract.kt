package app.config

import app.ui.mvp.BaseView

interface UpdateCheckContract : BaseView {

    /**
     * Same as UpdateView, but with nullable fields to match the listener's nullable results.
     */
    interface UpdateCheckView {

        /**
         * 升级回调
         *
         * @param name       版本号
         * @param force      是否强制升级
         * @param versionId  版本号ID
         * @param url        下载地址
         */
        fun onUpdateAvailable(
            name: String?, force: Boolean, versionId: String?,
            url: String?, webUrl: String?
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

}
