/*
 * Service base that takes its module manager and context from an IAppServiceManager in init, then
 * creates, loads and tears down modules through that manager. init must be called first, because
 * destroy, resetModule and getModule use the fields it sets.
 */
package com.cylerix.core.module.base;

import android.content.Context;

import com.cylerix.core.AppCore;
import com.cylerix.core.IAppServiceManager;
import com.cylerix.core.ModuleManager;
import com.cylerix.core.model.CatchedException;

import com.cylerix.core.utils.Logger;
import app.common.util.AppsFlyerConfig;

import org.acra.ACRA;

public class BaseModuleService {
	public ModuleManager moduleManager;
	public IAppServiceManager appServiceManager;

	public Context context;

	public static <T extends BaseModuleService> T getInstance(Class<T> c) {
		return AppCore.getInstance().getService(c);
	}

	public void init(IAppServiceManager param) {
		appServiceManager = param;
		moduleManager = param.getModuleManager();
		context = param.getContext();
	}

	public void destroy() {
		moduleManager.destroyAll();
	}

	public void resetModule(Class<? extends BaseModule> c) {
		moduleManager.destroyModule(c);
	}

	public <T extends BaseModule> T createModule(Class<T> moduleClass) {
		try {
			// newInstance needs an accessible no-argument constructor. Any failure is reported
			// through ACRA and the method returns null, so callers must check the result.
			T baseModule = moduleClass.newInstance();
			baseModule.onCreate(this, context);
			return baseModule;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ACRA.getErrorReporter().handleException(new CatchedException(e), AppsFlyerConfig.endApplication);
			} catch (Throwable t) {
				Logger.d(t.getMessage());
			}
		}
		return null;
	}

	public final Context getContext() {
		return context;
	}

	public <T extends BaseModule> T getModule(Class<T> cls) {
		return moduleManager.loadModule(appServiceManager.getContext(), cls, this);
	}
}
