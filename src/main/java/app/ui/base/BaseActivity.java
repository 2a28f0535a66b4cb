package app.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cylerix.common.view.LayoutEmptyView;

import app.loading.WaitDialog;
import app.loading.overlay.LoadingOverlay;
import app.permission2.PermissionManager;
import app.ui.dialog.DialogUtils;
import app.ui.statusbar.StatusBarUtil;
import app.util.BundleUtils;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.BaseView;

/**
 * Base of the app's screens: creates the presenter and passes the lifecycle to it, sets the page
 * title, and offers the title bar, loading and empty-view helpers that the screens call.
 */
public class BaseActivity<P extends BaseView> extends AppCompatActivity {

    private P presenter;
    private TitleBar titleBar;
    private LoadingOverlay loadingOverlay;
    private WaitDialog waitDialog;

    /**
     * The screen's presenter; a plain BasePresenter stands in when this gives null.
     */
    public P createPresenter() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
            if (presenter == null) {
                presenter = (P) new BasePresenter();
            }
        }
        return presenter;
    }

    /**
     * The page title's string id; 0 keeps the label from the manifest.
     */
    public int getTitleResId() {
        return 0;
    }

    public int getTitleRes() {
        return getTitleResId();
    }

    /**
     * Id of a Toolbar in the content view that takes the place of the title bar; 0 for none.
     */
    public int getToolbarResId() {
        return 0;
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isFabEnabled() {
        return true;
    }

    public boolean isNavigationHidden() {
        return false;
    }

    public int getDefaultTabIndex() {
        return 0;
    }

    /**
     * Whether the app's process is in the foreground.
     */
    public boolean isAppReady() {
        return BundleUtils.isAppReady(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getTitleRes() != 0) {
            setTitle(getTitleRes());
        }
        getPresenter().onCreate(this, savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (getToolbarResId() != 0) {
            Toolbar toolbar = findViewById(getToolbarResId());
            if (toolbar != null) {
                initToolbar(toolbar, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
        onStatusRefresh(true);
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
        onVisibilityChanged(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getPresenter().onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getPresenter().onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        hideLoading();
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made through PermissionManager are answered here.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called on every resume, with true, so a screen can re-check what the user may have changed
     * in the system settings meanwhile.
     */
    public void onStatusRefresh(boolean onResume) {
    }

    /**
     * Called with true when the screen comes to the front and with false when it leaves it.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Called by a screen once its views are set up, to fill them with its data; nothing by default.
     */
    public void initData() {
    }

    public void setPageTitle(String title) {
        setTitle(title);
    }

    /**
     * Where a screen sets up its views after setContentView; screens with views to set up
     * override it.
     */
    public void initView() {
    }

    /**
     * Loads the screen's content again; screens with content to load override it.
     */
    public void reload() {
    }

    /**
     * Paints the status bar in the color, with icons that stay readable on it.
     */
    public void setStatusBarColor(int color) {
        StatusBarUtil.setStatusBarColorCompat(this, getWindow(), color);
    }

    /**
     * A dialog with the message and a single button; the button closes it and then runs onOk.
     */
    public void showConfirmDialog(int messageRes, int okRes, Runnable onOk) {
        DialogUtils.showConfirmDialog(this, messageRes, okRes, (dialog, which) -> {
            dialog.dismiss();
            onOk.run();
        }).show();
    }

    /**
     * Puts the toolbar in the title bar's place: it shows the page title and, with showBack, an
     * up arrow that goes back.
     */
    public void initToolbar(Toolbar toolbar, boolean showBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        toolbar.setTitle(getTitle());
        if (showBack) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        getTitleBar().toolbar = toolbar;
    }

    public void setupToolbar(Toolbar toolbar, boolean showBack) {
        initToolbar(toolbar, showBack);
    }

    public TitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this);
        }
        return titleBar;
    }

    /**
     * A page loading view over the content, below the title bar.
     */
    public void showLoading(boolean show) {
        if (!show) {
            hideLoading();
        } else if (loadingOverlay == null) {
            loadingOverlay = new LoadingOverlay(getWindow());
            loadingOverlay.attach(getSupportActionBar(), 0, 0);
        }
    }

    public void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.detach();
            loadingOverlay = null;
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * A waiting dialog with the message while show is true.
     */
    public void setLoadingState(boolean show, String message) {
        if (!show) {
            hideLoading();
            return;
        }
        if (waitDialog == null) {
            waitDialog = new WaitDialog(this);
        }
        waitDialog.showMessage(message);
    }

    public void setEmptyViewVisible(boolean visible) {
        LayoutEmptyView emptyView = LayoutEmptyView.fromWindow(getWindow());
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showEmptyText(int resId) {
        LayoutEmptyView emptyView = LayoutEmptyView.fromWindow(getWindow());
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyViewTxt(resId);
        }
    }

    public void showEmptyView(int resId) {
        showEmptyText(resId);
    }

    public void showEmpty(int resId) {
        showEmptyText(resId);
    }

    public void showEmpty(boolean visible) {
        setEmptyViewVisible(visible);
    }

    /**
     * The title bar: the window's action bar, or the toolbar that initToolbar put in its place.
     */
    public static class TitleBar {
        private final AppCompatActivity activity;
        private Toolbar toolbar;

        TitleBar(AppCompatActivity activity) {
            this.activity = activity;
        }

        public void hide() {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            } else if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().hide();
            }
        }

        public void setNavigationIcon(Drawable icon) {
            if (toolbar != null) {
                toolbar.setNavigationIcon(icon);
            } else if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setHomeAsUpIndicator(icon);
            }
        }
    }
}
