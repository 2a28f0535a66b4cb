/*
 * Binds list rows that show a title and an optional icon on the right. When a default background
 * is set, the first and last rows get their own backgrounds. Each row is tagged with its position
 * and uses the base class's `onClick`, so a tap resolves its id through `itemIds`, or falls back
 * to the position because `fallbackIds` is null here.
 */
package ui.popmenu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.holder.ListItemHolder;
import app.util.TextViewUtil;
import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;
import app.kit.view.ViewTagUtils;

/**
 * 右侧带小图标的 PopMenu 适配器
 */

public class RightIconMenuAdapter extends MenuAdapter
{
    public Drawable[] icons;

    public RightIconMenuAdapter(Context context, CharSequence[] items, Drawable[] icons)
    {
        // Passes null for `fallbackIds`, so item ids come from `itemIds` or the position.
        super(context, items, null);
        this.icons = icons;
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position)
    {
        TextView menuTitle = (TextView) holder.itemView.findViewById(ResourceIds.tv_menu);
        AppCompatImageView rightIcon = (AppCompatImageView) holder.itemView.findViewById(ResourceIds.iv_right);

        if (textColor != 0) {
            menuTitle.setTextColor(textColor);
        }

        if (defaultBackground != 0) {
            // With a single item, position 0 matches the first branch and takes the first-row
            // background.
            if (position == 0) {
                holder.itemView.setBackgroundResource(firstItemBackground);
            }
            else if (position == getItemCount() - 1) {
                holder.itemView.setBackgroundResource(lastItemBackground);
            }
            else {
                holder.itemView.setBackgroundResource(defaultBackground);
            }
        }

        // The position tag is what `MenuAdapter.onClick` reads to find which item was tapped.
        ViewTagUtils.set(holder.itemView, position);
        holder.itemView.setOnClickListener(this);

        // The padding is reset on every bind so that a recycled row does not keep padding from a
        // previous bind; it is set again below only when both side paddings are positive.
        TextViewUtil.setPadding(menuTitle, 0, 0, 0, 0);
        menuTitle.setText(items[position]);

        Drawable icon = null;
        // If `icons` is shorter than `items`, later rows get a null drawable but the icon view
        // stays visible and empty.
        if (icons != null && position < icons.length) {
            icon = icons[position];
        }

        // The icon view is hidden only when there is no icon array at all.
        if (icons == null) {
            rightIcon.setVisibility(View.GONE);
        }
        else {
            // Icons
            rightIcon.setImageDrawable(icon);
            rightIcon.setVisibility(View.VISIBLE);
        }

        // Both side paddings must be positive; if either is 0, the title keeps the zero padding
        // set above.
        if (paddingLeft > 0 && paddingRight > 0) {
            menuTitle.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with `attachToRoot` false uses the parent only for layout params;
        // `RecyclerView` attaches the row itself.
        View v = inflater.inflate(R.layout.item_pop_right_icon_menu, parent, false);

        return new ListItemHolder(v);
    }
}
