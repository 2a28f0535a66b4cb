/*
 * A MotionLayout that, in every constructor, fills itself from layout_top_loading and then loads
 * the top_loading_scene motion description.
 */
package com.cylerix.appcommonres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;

public class ImportTopLoading extends MotionLayout {


    public ImportTopLoading(Context context) {
        super(context);
        init();
    }

    public ImportTopLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImportTopLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Children are inflated before the scene is loaded so the scene has those views to act on. It
     * is final because constructors call it.
     */
    public final void init(){
        inflate(getContext(), R.layout.layout_top_loading, this);
        loadLayoutDescription(R.xml.top_loading_scene);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        CommonN2 loadingView = findViewById(ResourceIds.view_loading_n2);
        TextView tips = findViewById(ResourceIds.tv_tips);
    }
}
