package com.cylerix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.dearcall.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A BottomNavigationView whose items follow a ViewPager, one item per page in menu order, with
 * switches for the label shifting and animation.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * false gives the selected label the same text size as the others, so selecting an item no
     * longer scales its label.
     */
    public void enableAnimation(boolean enable) {
        if (!enable) {
            setItemTextAppearanceInactive(R.style.BottomNavigationLabel);
            setItemTextAppearanceActive(R.style.BottomNavigationLabel);
        }
    }

    /**
     * false shows every item's label, not just the selected one's.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LABEL_VISIBILITY_AUTO : LABEL_VISIBILITY_LABELED);
    }

    /**
     * false keeps the items in place when the selection changes.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /**
     * Icon size in dp.
     */
    public void setIconSize(float dpSize) {
        setItemIconSize((int) (dpSize * getResources().getDisplayMetrics().density + 0.5f));
    }

    /**
     * Selecting an item shows the page at the item's index; the page side is left to the pager's
     * own listeners, which call setCurrentItem.
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        setOnItemSelectedListener(item -> {
            int index = indexOf(item.getItemId());
            if (index >= 0 && viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index, false);
            }
            return true;
        });
    }

    /**
     * The item view at index, in menu order.
     */
    public View getItemView(int index) {
        return ((ViewGroup) getMenuView()).getChildAt(index);
    }

    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    private int indexOf(int itemId) {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }
}
