/*
 * Keeps one instance of each BaseModule class, cached in modules by class. loadModule checks the
 * map, then locks on modules and checks again, so callers racing on one class end up with a single
 * instance. After a new module's onCreate runs it is stored, and notifyListeners calls each
 * IModuleLife registered under the module's runtime class. destroyModule and destroyAll take the
 * same lock, call onDestroy and drop modules from the cache, so a later loadModule builds a fresh
 * one.
 */
package com.cylerix.core;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.cylerix.core.module.base.BaseModule;
import com.cylerix.core.module.base.BaseModuleService;

import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.acra.ACRA;

/**
 * <p>
 * 功能描述：
 * 1、提供原生的插件功能
 * 2、加载插件
 * 3、监听插件创建完毕
 *
 */
public class ModuleManager {
    public final ConcurrentHashMap<Class<? extends BaseModule>, BaseModule> modules = new ConcurrentHashMap<>();
    /**
     * ArrayMap is not thread-safe, so notifyListeners reads it only while holding the map's own
     * monitor.
     */
    public final ArrayMap<Class<? extends BaseModule>, ArrayList<IModuleLife>> moduleListeners = new ArrayMap<>();

    public ModuleManager() {
    }

    /**
     * <p>
     * 功能描述：加载插件
     *
     * @param context       Context
     * @param moduleClass   插件类
     * @param serviceModule 插件依赖的Service
     * @return 插件
     */
    public <T extends BaseModule, CS extends BaseModuleService> T loadModule(final Context context, final Class<T> moduleClass, final CS serviceModule) {
        BaseModule module = modules.get(moduleClass);
        if (module == null) {
            synchronized (modules) {
                module = modules.get(moduleClass);
                if (module == null) {
                    try {
                        // newInstance needs a public no-argument constructor; onCreate runs before
                        // put, so a module becomes visible to lock-free readers only once created.
                        module = moduleClass.newInstance();
                        module.onCreate(serviceModule, context);
                        modules.put(moduleClass, module);
                        notifyListeners(module);
                    } catch (Exception e) {
                        // The map is written only under this lock, so this re-read still finds
                        // nothing: the caller gets null, and a later call tries again.
                        module = modules.get(moduleClass);
                        try {
                            // A failure inside the reporter itself is only logged, so loadModule
                            // does not throw from here.
                            ACRA.getErrorReporter().handleException(e, AppsFlyerConfig.debug);
                        } catch (Throwable t) {
                            Logger.d(t.getMessage());
                        }
                    }
                }
            }
        }
        return (T) module;
    }

    /**
     * <p>
     * 功能描述：销毁所有的Module
     */
    public void destroyAll() {
        synchronized (modules) {
            Collection<BaseModule> collection = modules.values();
            for (BaseModule module : collection) {
                module.onDestroy();
            }
            modules.clear();
        }
    }

    /**
     * <p>
     * 功能描述：销毁
     *
     * @param moduleClass Class
     */
    public void destroyModule(final Class<? extends BaseModule> moduleClass) {
        synchronized (modules) {
            BaseModule remove = modules.remove(moduleClass);
            // A class that was never loaded or is already destroyed is ignored.
            if (remove == null) {
                return;
            }
            remove.onDestroy();
        }
    }

    /**
     * <p>
     * 功能描述：监听特定的Module加载回调
     *
     * @param <T> 模块类型
     */
    public interface IModuleLife<T extends BaseModule> {
        /**
         * 当插件成功加载之后回调
         *
         * @param module 模块
         */
        void onModuleCreated(T module);
    }

    /**
     * <p>
     * 功能描述：通知监听
     *
     * @param <T> 模块类型
     * @param baseModule module
     */
    public final <T extends BaseModule> void notifyListeners(T baseModule){
        if (baseModule==null) {
            return;
        }
        ArrayList<IModuleLife> ms;
        synchronized (moduleListeners) {
            // The lookup uses the runtime class of the module, so only listeners stored under that
            // exact class are called.
            ms = moduleListeners.get(baseModule.getClass());
        }
        if (ms==null) {
            return;
        }

        // Callbacks run outside the listener lock, but when reached from loadModule they are still
        // inside the modules lock.
        for (IModuleLife ml : ms) {
            ml.onModuleCreated(baseModule);
        }
    }
}
