package app.ui.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base presenter: holds the host activity from onCreate until onDestroy and passes every lifecycle
 * call on to the modules added to it, in the order they were added.
 */
public class BasePresenter implements BaseView {
    public Activity activity;
    public List<BaseView> modules;

    /**
     * The host activity, or null before onCreate and after onDestroy.
     */
    public Context getContext() {
        return activity;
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
        activity = null;
    }
}
