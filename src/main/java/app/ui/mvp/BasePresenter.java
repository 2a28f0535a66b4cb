package app.ui.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.api.core.module.recycler.IApiRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base presenter: holds the host activity from onCreate until onDestroy and passes every lifecycle
 * call on to the modules added to it, in the order they were added. Api callbacks built with its
 * recycler are dropped in onDestroy.
 */
public class BasePresenter implements BaseView {
    public Activity activity;
    public List<BaseView> modules;
    public final DefaultApiRecycler recycler = new DefaultApiRecycler();

    /**
     * The host activity, or null before onCreate and after onDestroy.
     */
    public Context getContext() {
        return activity;
    }

    public IApiRecycler getOwner() {
        return recycler;
    }

    public IApiRecycler getCallbackTag() {
        return recycler;
    }

    @Override
    public void addModule(BaseView module) {
        if (module == null) {
            return;
        }
        if (modules == null) {
            modules = new ArrayList<>();
        }
        modules.add(module);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        if (modules != null) {
            for (BaseView m : modules) {
                m.onCreate(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onResume() {
        if (modules != null) {
            for (BaseView m : modules) {
                m.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        if (modules != null) {
            for (BaseView m : modules) {
                m.onPause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (modules != null) {
            for (BaseView m : modules) {
                m.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (modules != null) {
            for (BaseView m : modules) {
                m.onViewStateRestored(savedInstanceState);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (modules != null) {
            for (BaseView m : modules) {
                m.onDestroy();
            }
            modules.clear();
        }
        recycler.releaseAll();
        activity = null;
    }
}
