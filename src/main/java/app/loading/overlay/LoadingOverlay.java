/*
 * Covers a window's content area with a full-size LoadingView placed below the status bar and,
 * when it is showing, the action bar. The constructor inflates the view, and attach adds it to the
 * window's decor FrameLayout with a computed top margin and starts it. detach removes and hides
 * the view and clears the field, so the next attach inflates a fresh view. Both methods read the
 * same window field, and attach must come before detach for the removal to have an effect.
 */
package app.loading.overlay;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.cylerix.common.view.pageloading.LoadingView;

import com.cylerix.android.dearcall.R;

import app.ui.statusbar.StatusBarUtil;

public class LoadingOverlay {

    public LoadingView loadingView;
    public Window window;

    public LoadingOverlay(Window window) {
        this.window = window;

        loadingView = (LoadingView) LayoutInflater.from(window.getContext()).inflate(R.layout.layout_loading
                , null);
    }

    @SuppressLint({"ResourceAsColor", "ResourceType"})
    public void attach(ActionBar actionBar, int backgroundColor, int offsetTop) {
        if (loadingView == null) {
            loadingView = (LoadingView) LayoutInflater.from(window.getContext()).inflate(R.layout.layout_loading, null);
        }

        if (backgroundColor != 0) {
            loadingView.setBackgroundColor(window.getContext().getResources().getColor(backgroundColor));
        }

        // If the decor view is not a FrameLayout, or addView rejects the view because it already
        // has a parent, the exception is only printed and show still runs.
        try {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout decor = (FrameLayout) window.getDecorView();

            // The action bar height is counted only when a bar is given and currently showing. It
            // is resolved from the theme's actionBarSize attribute and stays 0 if the theme
            // doesn't define it.
            int actionBarHeight = 0;
            if (actionBar != null && actionBar.isShowing()) {
                TypedValue tv = new TypedValue();
                if (window.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {

                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, window.getContext().getResources().getDisplayMetrics());
                }
            }
            // For example, a 72px status bar, an offsetTop of 0 and a 168px action bar give a top
            // margin of 240px.
            params.topMargin = StatusBarUtil.getStatusBarHeight(window.getContext()) + offsetTop + actionBarHeight;
            decor.addView(loadingView, params);
        }catch (Exception e) {
            e.printStackTrace();
        }

        loadingView.show();

    }

    public void detach() {
        if (loadingView == null) return;

        FrameLayout decor = (FrameLayout) window.getDecorView();
        decor.removeView(loadingView);
        loadingView.hide();
        // Clearing the field makes a later detach return early and a later attach inflate a new
        // view.
        loadingView = null;
    }

}
