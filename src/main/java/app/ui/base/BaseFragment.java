/*
 * Base fragment that forwards its lifecycle to a module object. getModule builds the module lazily
 * from createModule, falling back to a BasePresenter. onCreate, onResume, onPause,
 * onSaveInstanceState, onViewStateRestored and onDestroy call the module first and then each entry
 * still in modules. The host BaseActivity is captured in onAttach, and the root view saved in
 * onViewCreated lets the empty-state helpers find the empty view. Loading requests go up to a
 * BaseActivity host.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.loading.overlay.LoadingStub;
import app.permission2.PermissionManager;
import app.call.ResourceIds;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.BaseView;

import com.cylerix.common.view.LayoutEmptyView;

import java.util.List;

/**
 * T is what getModule casts the module to. The cast is unchecked, so a module of the wrong type
 * fails only where a caller uses it as T.
 */
public abstract class BaseFragment<T extends BaseView> extends Fragment {

    public LoadingStub presenter;

    public LayoutEmptyView emptyView;
    public BaseActivity host; // 宿主Activity
    public BaseView module; // 业务module 控制具体业务逻辑
    /**
     * The first getModule call hands each entry to module.addModule and then sets this to null.
     * Only a list assigned later is driven by the lifecycle loops.
     */
    public List<BaseView> modules; // 如果有多个module的情况
    public View rootView;

    public final void setRootView(View view) {
        rootView = view;
    }

    public T createModule() {
        return null;
    }

    public void setLoading(boolean show) {
        setLoadingState(show, null);
    }

    public void showEmptyText(int resId) {
        ensureEmptyView();

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyViewTxt(resId);
        }
    }

    public BaseActivity getHostActivity() {
        // Returns null while detached or once the host is finishing, unlike getBaseActivity, which
        // returns host as is.
        if (host == null || host.isFinishing()) return null;
        return host;
    }

    /**
     * Creation is double-checked on this fragment's lock. The first call also merges and drops
     * modules, so later calls only return the cached module.
     */
    public final T getModule() {
        if (module == null) {
            synchronized (this) {
                if (module == null) {
                    module = createModule();
                    if (module == null) {
						// 务必保证会被初始化
                        module = new BasePresenter();
                    }
                }

				// 有额外module 则这样添加
                if (modules != null) {
                    for (BaseView m : modules) {
                        module.addModule(m);
                    }
                    modules = null;
                }
            }
        }
        return (T) this.module;
    }

    /**
     * The activity this fragment is attached to, or null while it is detached.
     */
    public FragmentActivity getSafeActivity() {
        return getActivity();
    }

    /**
     * The host BaseActivity from onAttach.
     */
    public BaseActivity getBaseActivity() {
        return host;
    }

    /**
     * The module from getModule(), typed as the fragment's contract.
     */
    public T getSupportPresenter() {
        return getModule();
    }

    public void stopPresenter() {
        if (presenter != null) {
            presenter.start();
            // 此处调用后始终抛出异常
            throw null;
        }
    }

    public final boolean ensureEmptyView() {
        // Returns true only before onViewCreated has stored a root view, and the callers here
        // ignore the result and test emptyView instead. A failed lookup leaves emptyView null and
        // is retried on the next call.
        if (rootView == null) return true;

        if (emptyView == null) {
            emptyView = rootView.findViewById(ResourceIds.layout_view_empty);
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to an activity that is
        // not a BaseActivity.
        host = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // This first getModule call consumes any modules set before onCreate, so the loop below
        // sees only lists assigned since.
        T module = getModule();
        module.onCreate(activity, savedInstanceState);

        if (modules != null) {
            for (BaseView m : modules) {
                m.onCreate(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setLoading(false);
        getModule().onDestroy();

        if (modules != null) {
            for (BaseView m : modules) {
                m.onDestroy();
            }
            modules.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getModule().onPause();

        if (modules != null) {
            for (BaseView m : modules) {
                m.onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to PermissionManager before the default handling.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        getModule().onResume();

        if (modules != null) {
            for (BaseView m : modules) {
                m.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getModule().onSaveInstanceState(outState);

        if (modules != null) {
            for (BaseView m : modules) {
                m.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until this runs, rootView is null and the empty-view helpers do nothing.
        setRootView(view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        getModule().onViewStateRestored(savedInstanceState);

        if (modules != null) {
            for (BaseView m : modules) {
                m.onViewStateRestored(savedInstanceState);
            }
        }
    }

	// 子类可重写此方法来定制自己的loading提示
    public void setLoadingState(boolean stats, String message) {
        FragmentActivity activity = getActivity();

        if (!stats) {
            stopPresenter();
        }

        // Loading is shown only through a BaseActivity host. With no activity, or one of another
        // type, the request is dropped.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setLoadingState(stats, message);
        }
    }

    public void setEmptyViewVisible(boolean visible) {
        ensureEmptyView();

        if (emptyView != null) {
            if (visible) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void showEmptyAction(int messageIds, int imageIds, View.OnClickListener listener) {
        ensureEmptyView();

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyViewButton(messageIds, imageIds, listener);
        }
    }
}
