/*
 * An empty-state panel whose ImageView (held in txt), TextView (held in icon) and container are
 * bound from children already declared in its XML. The view inflates none of them itself. Binding
 * happens in onFinishInflate, so an instance built in code has null fields until bindViews runs.
 * Callers can change the image, text, colour and top margin, or swap the image for a button.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;

public class LayoutEmptyView extends RelativeLayout {


    public static final int EMPTY_ICON_ID = ResourceIds.iv_empty_icon;
    public static final int EMPTY_TEXT_ID = ResourceIds.tv_empty_txt;
    public static final int EMPTY_LAYOUT_ID = ResourceIds.ll_empty_view;


    public ImageView txt;
    public TextView icon;
    public LinearLayout emptyLayout;

    public LayoutEmptyView(Context context) {
        super(context);
    }

    public LayoutEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public LayoutEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Returns the panel with id layout_view_empty in the window, or null when the window has none.
     */
    public static LayoutEmptyView fromWindow(Window window) {
        return window.findViewById(ResourceIds.layout_view_empty);
    }

    public LinearLayout getLayoutEmptyView() {
        return emptyLayout;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Does nothing when the TextView was not found.
     */
    public void setEmptyViewTxtColor(int emptyTxtColor) {
        if(icon != null) {
            icon.setTextColor(emptyTxtColor);
        }
    }

    public void setEmptyViewImage(int resId){
        txt.setImageResource(resId);
    }

    public void setEmptyViewImageShow(boolean show){
        if(show){
            txt.setVisibility(View.VISIBLE);
        } else {
            txt.setVisibility(View.GONE);
        }
    }

    public void bindViews() {
        txt = findViewById(EMPTY_ICON_ID);
        icon = findViewById(EMPTY_TEXT_ID);
        emptyLayout = findViewById(EMPTY_LAYOUT_ID);
    }

    public void setEmptyViewTxt(int res) {
        icon.setText(res);
    }

    /**
     * Null or empty input is ignored and the previous text stays.
     */
    public void setEmptyViewTxt(String txt) {
        if (!TextUtils.isEmpty(txt))
            icon.setText(txt);
    }

    /**
     * The cast requires emptyLayout to be a direct child of a RelativeLayout. Left, right and
     * bottom margins become 0, and requestLayout makes the new top margin take effect.
     */
    public void setEmptyViewLayoutMargin(int top) {
        RelativeLayout.LayoutParams emptyLayoutParams = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
        emptyLayoutParams.setMargins(0, top, 0, 0);
        emptyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, EMPTY_LAYOUT_ID);
        emptyLayout.requestLayout();
    }

    public void setEmptyViewButton(int resTitle, int resBtn, OnClickListener listener) {
        txt.setVisibility(View.GONE);
        if (resTitle != 0) icon.setText(resTitle);
        // Inflating with a root attaches the button to emptyLayout and returns emptyLayout itself,
        // which raises its child count from 2 to 3. Later calls therefore skip this block and keep
        // the first button's text and listener.
        if (emptyLayout.getChildCount() == 2) {
            View buttonView = LayoutInflater.from(txt.getContext()).inflate(R.layout.item_empty_text_view, emptyLayout);
            TextView tvBtn = buttonView.findViewById(ResourceIds.tv_empty_btn);
            if (resBtn != 0) tvBtn.setText(resBtn);
            tvBtn.setOnClickListener(listener);
        }
    }
}
