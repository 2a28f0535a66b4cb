/*
 * Listener-holding module whose service type is narrowed to ConfigService, so getService needs no
 * cast.
 */
package com.cylerix.core.module.base;

import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.module.ConfigService;

/**
 * app 配置服务
 */

public class ConfigServiceModule<T extends BussJNIListener> extends BaseBuss<T, ConfigService> {

	@Override
	public ConfigService getService() {
		return super.getService();
	}
}
