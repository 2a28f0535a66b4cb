/*
 * A linear layout that shows or hides itself together with a child progress view: show and hide
 * toggle visibility and start or stop that child's loading. The child is looked up only after
 * inflation finishes, so calls made before then change visibility alone.
 */
package com.cylerix.common.view.pageloading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cylerix.appcommonres.view.CommonN2;

import app.call.ResourceIds;

public class LoadingView extends LinearLayout {
    public CommonN2 progressBar;

    public LoadingView(Context paramContext) {
        super(paramContext);
    }

    public void hide() {
        setVisibility(GONE);
        if (progressBar != null) {
            progressBar.stopLoading();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if (progressBar == null) {
            return;
        }
        progressBar.startLoading();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the lookup is skipped, so progressBar stays null and show
        // and hide only toggle visibility.
        if (isInEditMode()) {
            return;
        }
        progressBar = findViewById(ResourceIds.loading_processBar);
    }


    public LoadingView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public LoadingView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

}
