/*
 * Both fetches use the same ToolsModule call and differ only in how the result reaches
 * LoadingView: loadConfig splits on the result code, and updateConfig reports completion either
 * way.
 */
package shared.app.call.ui.loading.contract.impl;

import android.text.TextUtils;

import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.ConfigEntities;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;

import app.ui.mvp.BasePresenter;
import shared.app.call.ui.loading.contract.LoadingPresenter;

/**
 * Loads the server config through ToolsModule. Results arrive on the main thread; once the host
 * is destroyed they are dropped.
 */
public class LoadingPresenterImpl extends BasePresenter implements LoadingPresenter {

    /**
     * The key ToolsModule stores a fetched config under.
     */
    private static final String KEY_CONFIG = "key_config_20200617";

    private final LoadingView view;

    public LoadingPresenterImpl(LoadingView view) {
        this.view = view;
    }

    @Override
    public boolean isConfigLoaded() {
        // Any non-empty stored value counts; a missing key gives the null default and so false.
        return !TextUtils.isEmpty(ConfigMng.getInstance().getString(KEY_CONFIG, null));
    }

    @Override
    public void loadConfig() {
        ConfigService.getInstance().getToolsModule().fetchConfig(new ApiCallback<ConfigEntities>(getOwner()) {
            @Override
            public void onResult(int code, ConfigEntities config) {
                // When activity is null, the result is dropped before the view is touched.
                if (activity == null) {
                    return;
                }
                // Code 0 means success. Every other code goes to onNetworkError unchanged.
                if (code == 0) {
                    view.onInitFinished();
                } else {
                    view.onNetworkError(code);
                }
            }
        }, false);
    }

    @Override
    public void updateConfig() {
        ConfigService.getInstance().getToolsModule().fetchConfig(new ApiCallback<ConfigEntities>(getOwner()) {
            @Override
            public void onResult(int code, ConfigEntities config) {
                if (activity == null) {
                    return;
                }
                // The code and the config are ignored, so success and failure look the same to the
                // view.
                view.onLoadingComplete();
            }
        }, false);
    }
}
