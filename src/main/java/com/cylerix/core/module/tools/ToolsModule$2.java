package com.cylerix.core.module.tools;

import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.ConfigEntities;

/**
 * Turns a config fetch result into whether switchKey is enabled, passing the fetch code through
 * unchanged.
 */
public class ToolsModule$2 extends ApiCallback<ConfigEntities> {
    public String switchKey;
    public ApiCallback callback;
    public ToolsModule module;

    @Override
    public void onResult(int code, ConfigEntities configEntities) {
        callback.onResult(code, Boolean.valueOf(module.isFunctionEnabled(switchKey)));
    }

    protected ToolsModule$2() {
        super(null);
    }
}
