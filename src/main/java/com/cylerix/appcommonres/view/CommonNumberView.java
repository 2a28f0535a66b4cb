/*
 * Shows a number of up to six digits as six vertical reels, each a RecyclerView over the same
 * twelve-entry list whose entries at positions 2 to 11 are the digits 0 to 9. A digit d is shown
 * by scrolling its reel to d + offset, either jumping with setNumber or animating with
 * setNumberSmoothScroll. The reels are bound in onFinishInflate, which the framework calls when
 * this view is itself inflated from XML, so both setters need that to have happened first.
 * digit5View holds the units and digit0View the hundred-thousands.
 */
package com.cylerix.appcommonres.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;
import app.holder.ListItemHolder;

import java.util.ArrayList;
import java.util.List;

public class CommonNumberView extends RelativeLayout {
    public RecyclerView digit0View;
    public RecyclerView digit1View;
    public RecyclerView digit2View;
    public RecyclerView digit3View;
    public RecyclerView digit4View;
    public RecyclerView digit5View;
    // list position of the digit 0 in digitValues
    public int offset = 2;
    /**
     * Positions 0 and 1 also read "0", ahead of the digit run that starts at 2, so offset and this
     * array must change together.
     */
    public String[] digitValues = new String[] {"0","0","0","1","2","3","4","5","6","7","8","9"};

    public CommonNumberView(Context context) {
        super(context);
        initView();
    }

    public CommonNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // Only inflates; the reels are looked up in onFinishInflate, not here.
        View.inflate(getContext(), R.layout.layout_common_number, this);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onFinishInflate() {
        super.onFinishInflate();

        // The ids resolve to children of layout_common_number added by initView, which ran in the
        // constructor before this callback.
        digit0View = findViewById(ResourceIds.tv_number_0);
        digit1View = findViewById(ResourceIds.tv_number_1);
        digit2View = findViewById(ResourceIds.tv_number_2);
        digit3View = findViewById(ResourceIds.tv_number_3);
        digit4View = findViewById(ResourceIds.tv_number_4);
        digit5View = findViewById(ResourceIds.tv_number_5);

        // One list backs all six adapters, so a change to it shows on every reel.
        List<String> items = new ArrayList<>();
        for (String value : digitValues) {
            items.add(value);
        }

        // Each reel needs its own layout manager instance, since RecyclerView rejects a
        // LayoutManager already attached to another RecyclerView.
        digit0View.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90.0F));
        digit0View.setAdapter(new NumberAdapter(items));
        digit1View.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90.0F));
        digit1View.setAdapter(new NumberAdapter(items));
        digit2View.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90.0F));
        digit2View.setAdapter(new NumberAdapter(items));
        digit3View.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90.0F));
        digit3View.setAdapter(new NumberAdapter(items));
        digit4View.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90.0F));
        digit4View.setAdapter(new NumberAdapter(items));
        digit5View.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90.0F));
        digit5View.setAdapter(new NumberAdapter(items));

        // Starts every reel at position offset, where it reads 0.
        digit0View.scrollToPosition(offset);
        digit1View.scrollToPosition(offset);
        digit2View.scrollToPosition(offset);
        digit3View.scrollToPosition(offset);
        digit4View.scrollToPosition(offset);
        digit5View.scrollToPosition(offset);
    }


    /**
     * Each branch sets only as many reels as the number has digits, except that the three lowest
     * are always set. Example 4072: the fourth branch moves digit5View to 2+2=4, digit4View to
     * 407%10+2=9, digit3View to 40%10+2=2 and digit2View to 4+2=6, reading 4, 0, 7, 2 from high to
     * low.
     */
    public void setNumber(int number) {
        // Negative values take this first branch; values of 1000000 or more match no branch and
        // leave every reel where it was.
        if(number < 10) {
            digit5View.scrollToPosition(number + offset);
            digit4View.scrollToPosition(offset);
            digit3View.scrollToPosition(offset);
        } else if(number < 100) {
            digit5View.scrollToPosition(number%10 + offset);
            digit4View.scrollToPosition(number/10%10 + offset);
            digit3View.scrollToPosition(offset);
        } else if(number < 1000) {
            digit5View.scrollToPosition(number%10 + offset);
            digit4View.scrollToPosition(number/10%10 + offset);
            // number/10/10%10 is the hundreds digit; for 358, 358/100 = 3 and 3%10 = 3.
            digit3View.scrollToPosition(number/10/10%10 + offset);
        } else if(number < 10000) {
            digit5View.scrollToPosition(number%10 + offset);
            digit4View.scrollToPosition(number/10%10 + offset);
            digit3View.scrollToPosition(number/10/10%10 + offset);
            // Higher reels are only ever made VISIBLE here, never hidden, so after a shorter
            // number they keep their earlier visibility and position.
            digit2View.setVisibility(VISIBLE);
            digit2View.scrollToPosition(number/10/10/10%10 + offset);
        } else if(number < 100000) {
            digit5View.scrollToPosition(number%10 + offset);
            digit4View.scrollToPosition(number/10%10 + offset);
            digit3View.scrollToPosition(number/10/10%10 + offset);
            digit2View.setVisibility(VISIBLE);
            digit2View.scrollToPosition(number/10/10/10%10 + offset);
            digit1View.setVisibility(VISIBLE);
            digit1View.scrollToPosition(number/10/10/10/10%10 + offset);
        } else if(number < 1000000) {
            digit5View.scrollToPosition(number%10 + offset);
            digit4View.scrollToPosition(number/10%10 + offset);
            digit3View.scrollToPosition(number/10/10%10 + offset);
            digit2View.setVisibility(VISIBLE);
            digit2View.scrollToPosition(number/10/10/10%10 + offset);
            digit1View.setVisibility(VISIBLE);
            digit1View.scrollToPosition(number/10/10/10/10%10 + offset);
            digit0View.setVisibility(VISIBLE);
            digit0View.scrollToPosition(number/10/10/10/10/10%10 + offset);
        }
    }

    /**
     * Same digit mapping and branches as setNumber but animated, so the two methods must be kept
     * in step whenever either changes.
     */
    public void setNumberSmoothScroll(int number) {
        if(number < 10) {
            digit5View.smoothScrollToPosition(number + offset);
            digit4View.smoothScrollToPosition(offset);
            digit3View.smoothScrollToPosition(offset);
        } else if(number < 100) {
            digit5View.smoothScrollToPosition(number%10 + offset);
            digit4View.smoothScrollToPosition(number/10%10 + offset);
            digit3View.smoothScrollToPosition(offset);
        } else if(number < 1000) {
            digit5View.smoothScrollToPosition(number%10 + offset);
            digit4View.smoothScrollToPosition(number/10%10 + offset);
            digit3View.smoothScrollToPosition(number/10/10%10 + offset);
        } else if(number < 10000) {
            digit5View.smoothScrollToPosition(number%10 + offset);
            digit4View.smoothScrollToPosition(number/10%10 + offset);
            digit3View.smoothScrollToPosition(number/10/10%10 + offset);
            digit2View.setVisibility(VISIBLE);
            digit2View.smoothScrollToPosition(number/10/10/10%10 + offset);
        } else if(number < 100000) {
            digit5View.smoothScrollToPosition(number%10 + offset);
            digit4View.smoothScrollToPosition(number/10%10 + offset);
            digit3View.smoothScrollToPosition(number/10/10%10 + offset);
            digit2View.setVisibility(VISIBLE);
            digit2View.smoothScrollToPosition(number/10/10/10%10 + offset);
            digit1View.setVisibility(VISIBLE);
            digit1View.smoothScrollToPosition(number/10/10/10/10%10 + offset);
        } else if(number < 1000000) {
            digit5View.smoothScrollToPosition(number%10 + offset);
            digit4View.smoothScrollToPosition(number/10%10 + offset);
            digit3View.smoothScrollToPosition(number/10/10%10 + offset);
            digit2View.setVisibility(VISIBLE);
            digit2View.smoothScrollToPosition(number/10/10/10%10 + offset);
            digit1View.setVisibility(VISIBLE);
            digit1View.smoothScrollToPosition(number/10/10/10/10%10 + offset);
            digit0View.setVisibility(VISIBLE);
            digit0View.smoothScrollToPosition(number/10/10/10/10/10%10 + offset);
        }
    }

    /**
     * Inner, non-static adapter for one reel; it only reads the list and shows one string per
     * item.
     */
    public class NumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<String> items;

        public NumberAdapter(List<String> data) {
            items = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself; parent is
            // passed only for layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_number_item, parent, false);
            return new ListItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // tv_number is looked up on every bind rather than cached in the holder.
            TextView numberView = holder.itemView.findViewById(ResourceIds.tv_number);
            numberView.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            // Twelve for the shared list, positions 0 to 11.
            return items.size();
        }
    }

}
