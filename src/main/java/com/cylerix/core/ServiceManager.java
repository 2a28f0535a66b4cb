/*
 * Holds the app Context in a static field, one ModuleManager, and a cache of BaseModuleService
 * instances keyed by class. getService builds a missing service with its no-argument constructor,
 * calls init(this) and then caches it, using the same check-lock-check pattern as
 * ModuleManager.loadModule. If creation fails, the error goes to ACRA and null is returned.
 */
package com.cylerix.core;

import android.content.Context;

import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.BaseModuleService;

import app.common.util.AppsFlyerConfig;

import java.util.concurrent.ConcurrentHashMap;

import org.acra.ACRA;

public class ServiceManager implements IAppServiceManager {
	/**
	 * Static, so a context set through any instance is seen by all; setContext skips null, so a
	 * stored context is never cleared.
	 */
	public static Context context;
	public boolean started = false;

	public final ConcurrentHashMap<Class<? extends BaseModuleService>, BaseModuleService> services = new ConcurrentHashMap<Class<? extends BaseModuleService>, BaseModuleService>();
	public ModuleManager moduleManager = new ModuleManager();

	@Override
	public void setContext(Context context) {
		if (context != null) {
			ServiceManager.context = context;
		}
	}
	
	@Override
	public ModuleManager getModuleManager(){
		return moduleManager;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public void start() {
		ConfigService configService =  ConfigService.getInstance();
		CoreService coreService = CoreService.getInstance();
		// started turns true only after both getInstance calls have returned.
		started = true;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public <T extends BaseModuleService> T getService(final Class<T> iservice) {
		BaseModuleService baseService = services.get(iservice);
		if (baseService == null) {
			synchronized (services) {
				baseService = services.get(iservice);
				if (baseService == null) {
					try {
						baseService = iservice.newInstance();
						baseService.init(this);
						services.put(iservice, baseService);
					} catch (Exception e) {
						ACRA.getErrorReporter().handleException(e, AppsFlyerConfig.debug);
					}
				}
			}
		}
		return (T) baseService;
	}
}
