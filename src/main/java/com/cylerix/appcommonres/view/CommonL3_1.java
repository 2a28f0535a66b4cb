/*
 * Builds a list row from layout_common_l3_1 with an AvatarView, a title, a status icon, a count, a
 * tip, a time and a more icon. All of them are looked up once in initView and exposed both as
 * public fields and through getters that return the same objects. The row centres its content
 * vertically and takes default_item_selector as its background.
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

public class CommonL3_1 extends LinearLayout {
    public AvatarView avatar;
    public TextView titleView;
    public ImageView statusIcon;
    public TextView countView;
    public TextView tipView;
    public TextView timeView;
    public ImageView moreIcon;

    public CommonL3_1(Context context) {
        super(context);
        initView();
    }

    public CommonL3_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonL3_1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CommonL3_1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.layout_common_l3_1, this);
        // Gravity is set in code after the superclass constructor, so it overrides any gravity
        // given in XML.
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.default_item_selector);

        // avatar is an AvatarView, so callers load the image through its loadAvatar or setAvatar
        // methods.
        avatar = findViewById(ResourceIds.iv_l3_1);
        titleView = findViewById(ResourceIds.tv_l3_1_title);
        statusIcon = findViewById(ResourceIds.iv_l3_1_status);
        countView = findViewById(ResourceIds.tv_l3_1_count);
        tipView = findViewById(ResourceIds.tv_l3_1_tip);
        timeView = findViewById(ResourceIds.tv_l3_1_time);
        moreIcon = findViewById(ResourceIds.iv_l3_1_more);
    }

    /**
     * Getters and public fields hold the same views, so either access path works.
     */
    public AvatarView getIvL3_1() {
        return avatar;
    }

    public TextView getTvL3_1Title() {
        return titleView;
    }

    public ImageView getIvL3_1Status() {
        return statusIcon;
    }

    public TextView getTvL3_1Count() {
        return countView;
    }

    public TextView getTvL3_1Tip() {
        return tipView;
    }

    public TextView getTvL3_1Time() {
        return timeView;
    }

    public ImageView getIvL3_1More() {
        return moreIcon;
    }
}
