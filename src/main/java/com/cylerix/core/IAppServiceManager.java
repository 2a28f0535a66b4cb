package com.cylerix.core;

import android.content.Context;

import com.cylerix.core.module.base.BaseModuleService;

/**
 * 功能描述：
 * 1、设置插件的Application的Context
 * 2、获取插件的Application的Context
 * 3、获取插件Service
 */
public interface IAppServiceManager {
    /**
     * 设置工程的Context
     *
     * @param context Context
     */
    void setContext(Context context);

    /**
     * 获取插件的Context
     *
     * @return Context
     */
    Context getContext();

    /**
     * 获取插件的功能接口
     *
     * @param iservice Service
     * @return Service
     */
    <T extends BaseModuleService> T getService(final Class<T> iservice);

    /**
     * 获取Module管理器
     */
	ModuleManager getModuleManager();

    /**
     * Reports whether start has run to its end.
     */
    boolean isStarted();

    /**
     * Marks the manager started.
     */
    void start();
}
