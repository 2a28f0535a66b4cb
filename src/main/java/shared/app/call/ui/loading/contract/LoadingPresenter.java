package shared.app.call.ui.loading.contract;

import app.ui.mvp.BaseView;

/**
 * Launch screen: the server config that must be loaded before the screen routes on.
 */
public interface LoadingPresenter extends BaseView {

    /**
     * Whether a config from the server has been stored before, so the screen need not wait for
     * one.
     */
    boolean isConfigLoaded();

    /**
     * Fetches the config; the view hears onInitFinished on success, onNetworkError otherwise.
     */
    void loadConfig();

    /**
     * Fetches the config again in the background; the view hears onLoadingComplete when it is
     * done, whatever the result.
     */
    void updateConfig();

    interface LoadingView {

        void onInitFinished();

        void onLoadingComplete();

        void onNetworkError(int errCode);
    }
}
