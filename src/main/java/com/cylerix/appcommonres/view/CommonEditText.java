/*
 * Wraps an EditText with two hint labels and an inner MotionLayout whose transition follows focus:
 * gaining focus runs it to its end state, and losing focus runs it back to its start. The hint
 * string is kept in a field so the text watcher can put it back on hintView whenever the field
 * becomes empty, while hintView2 always shows it.
 */
package com.cylerix.appcommonres.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;

public class CommonEditText extends MotionLayout {
    public MotionLayout motionLayout;
    public EditText editText;
    public TextView hintView;
    public TextView hintView2;
    /**
     * Null until setHint runs, so before that an empty field leaves hintView with no text.
     */
    public String hint;

    public CommonEditText(Context context) {
        super(context);
        initView();
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.layout_common_edit, this);
        // The inner MotionLayout from the inflated layout, not this view itself, carries the focus
        // transitions.
        this.motionLayout = findViewById(ResourceIds.viewMotion);
        this.editText = findViewById(ResourceIds.et_view);
        this.hintView = findViewById(ResourceIds.tv_hint);
        this.hintView2 = findViewById(ResourceIds.tv_hint2);
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    motionLayout.transitionToEnd();
                } else {
                    motionLayout.transitionToStart();
                }
            }
        });
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls, so hintView tracks the content
                // without extra calls.
                if(editText.getText().toString().length() > 0) {
                    hintView.setText("");
                } else {
                    hintView.setText(hint);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(int textId) {
        setHint(getResources().getString(textId));
    }

    public void setHint(String hint) {
        this.hint = hint;
        // Applies the watcher's rule at once, for text that is already present.
        hintView.setText(editText.getText().toString().length() > 0 ? "" : hint);
        hintView2.setText(hint);
    }

    /**
     * textId is a string resource id, passed to EditText.setText(int).
     */
    public void setText(int textId) {
        editText.setText(textId);
    }
    public void setText(String text) {
        editText.setText(text);
    }
}
