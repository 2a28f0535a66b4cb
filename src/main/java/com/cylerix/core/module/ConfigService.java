/*
 * Exposes the setting and tools modules through a service that AppCore looks up by class. Each
 * getter fetches its module by class from the base service on every call.
 */
package com.cylerix.core.module;

import com.cylerix.core.AppCore;
import com.cylerix.core.IAppServiceManager;
import com.cylerix.core.module.base.BaseModuleService;
import com.cylerix.core.module.setting.SettingModule;
import com.cylerix.core.module.tools.ToolsModule;

public class ConfigService extends BaseModuleService {

    /**
     * There is no local cache here, unlike CoreService; every call goes through AppCore's service
     * lookup.
     */
    public static ConfigService getInstance() {
        return AppCore.getInstance().getService(ConfigService.class);
    }

    @Override
    public void init(IAppServiceManager serviceManager) {
        super.init(serviceManager);
    }

    public SettingModule getSettingModule() {
        return getModule(SettingModule.class);
    }

    public ToolsModule getToolsModule() {
        return getModule(ToolsModule.class);
    }
}
