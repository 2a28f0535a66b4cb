/*
 * A selectable list row that inflates layout_common_select into itself and binds a title, a check
 * icon, a leading icon and a right-hand tip. It then applies CommonSelect XML attributes. The
 * right side shows either the tip text or the check icon. init picks which one from the rightTip
 * attribute, and setCheck swaps between them while a tip is present.
 */
package com.cylerix.appcommonres.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;

/*
  选择列表项 需要选择的item 使用此控件
 */

public class CommonSelect extends LinearLayout {

    public TextView rightTip;
    public ImageView checkIcon;
    public ImageView icon;
    public TextView  title;

    public CommonSelect(Context context) {
        super(context);
        init(null);
    }

    public CommonSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommonSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CommonSelect(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Every constructor calls this, and it is final so a subclass cannot override it while
     * construction is still running. With null attrs, as from the one-argument constructor, only
     * inflation and binding happen, so each child keeps the visibility its layout declares.
     */
    public final void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.layout_common_select, this);

        setGravity(Gravity.CENTER_VERTICAL);
        title = findViewById(ResourceIds.tv_name);
        checkIcon = findViewById(ResourceIds.iv_select);
        icon = findViewById(ResourceIds.iv_icon);
        rightTip = findViewById(ResourceIds.tv_right_tip);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonSelect);
            title.setText(typedArray.getString(R.styleable.CommonSelect_name));

            String rightTipStr = typedArray.getString(R.styleable.CommonSelect_rightTip);
            // A non-empty tip hides the check icon. Otherwise isSelect, which defaults to false,
            // sets only the icon's selected state and leaves its visibility as laid out.
            if(!TextUtils.isEmpty(rightTipStr)){
                checkIcon.setVisibility(View.GONE);
                rightTip.setVisibility(View.VISIBLE);
                rightTip.setText(rightTipStr);
            }else {
                rightTip.setVisibility(View.GONE);
                checkIcon.setSelected(typedArray.getBoolean(R.styleable.CommonSelect_isSelect, false));
            }
            Drawable drawable = typedArray.getDrawable(R.styleable.CommonSelect_icon);
            if (null != drawable) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(drawable);
            } else {
                icon.setVisibility(View.GONE);
            }
            // Recycled after the last read; the TypedArray must not be touched afterwards.
            typedArray.recycle();
        }
    }

    /**
     * When rightTip holds text, true shows the check icon in place of the tip and false brings the
     * tip back. With empty tip text only the selected state changes. Example: with tip "Edit",
     * setCheck(true) hides "Edit" and shows a selected icon.
     */
    public void setCheck(boolean isSelect){
        if (rightTip.getText().toString().length() > 0){
            if (isSelect){
                checkIcon.setVisibility(View.VISIBLE);
                rightTip.setVisibility(View.GONE);
            }else {
                checkIcon.setVisibility(View.GONE);
                rightTip.setVisibility(View.VISIBLE);
            }
        }
        checkIcon.setSelected(isSelect);
    }

    /**
     * tipResId is a string resource id for the title; visibility is not changed.
     */
    public void setData(int tipResId){
        title.setText(tipResId);
    }

    public void setRightClickListener(OnClickListener listener){
        rightTip.setOnClickListener(listener);
    }



}
