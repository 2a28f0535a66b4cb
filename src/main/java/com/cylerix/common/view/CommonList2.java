/*
 * A text-only row that inflates layout_common_list2 into itself and binds a title, a tips line and
 * right-hand text, filled from CommonList2 attributes. The tips and right text show only for
 * non-empty values, both at creation and through the setters. The XML title text is always
 * applied, even when it is empty.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;

public class CommonList2 extends LinearLayout {

    public TextView title, tips ,rightText;

    public CommonList2(Context context) {
        super(context);
        init(null);
    }

    public CommonList2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommonList2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Every constructor calls this. Null attrs, as from the one-argument constructor, skip
     * attribute reading and leave each child as laid out.
     */
    public final void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_common_list2, this);
        title = findViewById(ResourceIds.tv_text);
        tips = findViewById(ResourceIds.tv_tip);
        rightText = findViewById(ResourceIds.tv_right_text);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonList2);
            title.setText(typedArray.getString(R.styleable.CommonList2_labelTitle2));
            String tipsStr = typedArray.getString(R.styleable.CommonList2_labelText2);
            if(!TextUtils.isEmpty(tipsStr)){
                tips.setVisibility(VISIBLE);
                tips.setText(tipsStr);
            }else {
                tips.setVisibility(GONE);
            }

            String rightTextString = typedArray.getString(R.styleable.CommonList2_labelRightText2);
            if (!TextUtils.isEmpty(rightTextString)) {
                rightText.setVisibility(VISIBLE);
                rightText.setText(rightTextString);
            } else {
                rightText.setVisibility(GONE);
            }

            typedArray.recycle();
        }


    }

    /**
     * Uses a string resource id and does not change visibility, so it will not re-show a title
     * that setTitle hid.
     */
    public void setLabelTitle(int labelTitle) {
        title.setText(labelTitle);
    }

    /**
     * Null or empty hides the title rather than blanking it, and non-empty text shows it again.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title.setVisibility(VISIBLE);
            this.title.setText(title);
        } else {
            this.title.setVisibility(GONE);
        }
    }

    /**
     * Same rule for the tips line: empty input hides the view without touching its text.
     */
    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            this.tips.setVisibility(VISIBLE);
            this.tips.setText(tips);
        } else {
            this.tips.setVisibility(GONE);
        }
    }


    /**
     * Example: setRightTxt("3") shows "3". setRightTxt(null) then hides the view and keeps "3" as
     * its unseen text.
     */
    public void setRightTxt(String rightTxt) {
        if (!TextUtils.isEmpty(rightTxt)) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(rightTxt);
        } else {
            rightText.setVisibility(GONE);
        }
    }



}
