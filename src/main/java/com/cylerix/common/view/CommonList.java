/*
 * A settings-style row that inflates layout_common_list into itself. It binds a leading image,
 * title, tips line, red dot, right arrow, switch and right-hand text. CommonList XML attributes
 * decide which parts show and with what content, and the setters change text and visibility later.
 * The public fields give direct access to the children. The text setters hide their view on empty
 * input rather than showing a blank.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.cylerix.android.dearcall.R;
import app.call.ResourceIds;
import app.util.TextViewUtil;

/**
 * 通用内容布局
 */

public class CommonList extends LinearLayout {

    public TextView      title, tips;
    public TextView rightText;
    public ImageView     avatar, rightArrow, redDot;
    public SwitchCompat switchView;

    public CommonList(Context context) {
        super(context);
        init(null);
    }

    public CommonList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommonList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CommonList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Every constructor runs this. With null attrs only binding happens, and each child keeps its
     * layout visibility. Otherwise each optional part is shown or hidden explicitly. Tips, image
     * and right text depend on whether a value is given. The arrow and switch depend on booleans
     * that default to false, which means hidden.
     */
    public final void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_common_list, this);
        avatar = findViewById(ResourceIds.iv_avatar);
        title = findViewById(ResourceIds.tv_text);
        tips = findViewById(ResourceIds.tv_tip);
        redDot = findViewById(ResourceIds.iv_red);
        rightArrow = findViewById(ResourceIds.iv_right_arrow);
        switchView = findViewById(ResourceIds.view_switch);
        rightText = findViewById(ResourceIds.tv_right_text);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonList);
            title.setText(typedArray.getString(R.styleable.CommonList_labelTitle));
            String tipsStr = typedArray.getString(R.styleable.CommonList_labelText);
            if (!TextUtils.isEmpty(tipsStr)) {
                tips.setVisibility(VISIBLE);
                tips.setText(tipsStr);
            } else {
                tips.setVisibility(GONE);
            }
            Drawable drawable = typedArray.getDrawable(R.styleable.CommonList_labelImg);
            if (null != drawable) {
                avatar.setVisibility(VISIBLE);
                avatar.setImageDrawable(drawable);
            } else {
                avatar.setVisibility(GONE);
            }

            Drawable rightIcon = typedArray.getDrawable(R.styleable.CommonList_labelTitleRightIcom);
            if (null != rightIcon) {
                TextViewUtil.setCompoundDrawables(title, null, null, rightIcon, null);
            } else {
                TextViewUtil.setCompoundDrawables(title, null, null, null, null);
            }
            boolean isShowRightArrow = typedArray.getBoolean(R.styleable.CommonList_labelIsShowRightArrow, false);
            rightArrow.setVisibility(isShowRightArrow ? VISIBLE : GONE);
            boolean isShowRightSwitch = typedArray.getBoolean(R.styleable.CommonList_labelIsShowRightSwitch, false);
            switchView.setVisibility(isShowRightSwitch ? VISIBLE : GONE);
            String rightTextString = typedArray.getString(R.styleable.CommonList_labelRightText);
            if (!TextUtils.isEmpty(rightTextString)) {
                rightText.setVisibility(VISIBLE);
                rightText.setText(rightTextString);
            } else {
                rightText.setVisibility(GONE);
            }
            // Falls back to R.color.t1 when no colour is given. The colour is applied even while
            // rightText is hidden.
            int rightColor = typedArray.getColor(R.styleable.CommonList_labelRightTextColor, ContextCompat.getColor(getContext(), R.color.t1));
            rightText.setTextColor(rightColor);
            typedArray.recycle();
        }
    }

    /**
     * Sets text from a string resource but, unlike setTitle, leaves visibility alone, so a title
     * hidden by setTitle("") stays hidden.
     */
    public void setLabelTitle(int labelTitle) {
        title.setText(labelTitle);
    }

    /**
     * Null or empty hides the title and any other text shows it. Example: setTitle("") then
     * setTitle("Ringtone") makes the title visible again with the new text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title.setVisibility(VISIBLE);
            this.title.setText(title);
        } else {
            this.title.setVisibility(GONE);
        }
    }

    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            this.tips.setVisibility(VISIBLE);
            this.tips.setText(tips);
        } else {
            this.tips.setVisibility(GONE);
        }
    }


    /**
     * Exposes the right-hand text view for changes the setters do not cover, such as click
     * listeners or styling.
     */
    public TextView getTvRightText() {
        return rightText;
    }


    /* 根据传入的visibly控制更多箭头的显示和隐藏 */
    public void setRightArrowVisibly(int visibility) {
        rightArrow.setVisibility(visibility);
    }


    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) for the red dot.
     */
    public void setRedVisibly(int visibility) {
        redDot.setVisibility(visibility);
    }


    /* 根据传入的值控制switch的选中和非选中 */
    public void setChecked(boolean isChecked) {
        // The switch notifies a listener registered through setSwitchListener whenever its state
        // changes. Set the initial state before attaching the listener to avoid a spurious
        // callback.
        switchView.setChecked(isChecked);
    }

    /**
     * Same rule as setTips: empty or null text hides the right text and leaves its previous
     * content underneath.
     */
    public void setRightTxt(String rightTxt) {
        if (!TextUtils.isEmpty(rightTxt)) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(rightTxt);
        } else {
            rightText.setVisibility(GONE);
        }
    }


    /**
     * Replaces any earlier listener; passing null stops callbacks.
     */
    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
