/*
 * Builds a list row from layout_common_l3_2 with an AvatarView, a title and two icon views, found
 * once in initView and exposed as public fields and matching getters. Like CommonL3_1, it centres
 * content vertically and uses default_item_selector as its background, both set after inflation so
 * they override XML values.
 */
package com.cylerix.appcommonres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;
import app.call.ResourceIds;

public class CommonL3_2 extends LinearLayout {
    public AvatarView avatar;
    public TextView titleView;
    public ImageView callIcon;
    public ImageView msgIcon;

    public CommonL3_2(Context context) {
        super(context);
        initView();
    }

    public CommonL3_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonL3_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CommonL3_2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.layout_common_l3_2, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.default_item_selector);

        // The ids must exist in layout_common_l3_2; findViewById returns null for any that do not.
        avatar = findViewById(ResourceIds.iv_l3_2);
        titleView = findViewById(ResourceIds.tv_l3_2_title);
        callIcon = findViewById(ResourceIds.iv_l3_2_call);
        msgIcon = findViewById(ResourceIds.iv_l3_2_msg);
    }

    /**
     * Each getter returns the field set in initView, never a new view.
     */
    public AvatarView getIvL3_2() {
        return avatar;
    }

    public TextView getTvL3_2Title() {
        return titleView;
    }

    public ImageView getIvL3_2Call() {
        return callIcon;
    }

    public ImageView getIvL3_2Msg() {
        return msgIcon;
    }
}
