/*
 * Base `RecyclerView` adapter for menu rows: it holds item titles, id tables and styling fields,
 * while subclasses inflate and bind each row. Subclasses tag each row with its position and set
 * this adapter as the row's click listener. `onClick` reads that tag, resolves an id through
 * `getItemId` and forwards it to the listener that `PopMenuDialog` installs.
 */
package ui.popmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.holder.ListItemHolder;
import app.kit.view.ViewTagUtils;

/**
 * Menu适配器基类
 */
public abstract class MenuAdapter extends RecyclerView.Adapter<ListItemHolder>
    implements View.OnClickListener
{
    /**
     * Set by `PopMenuDialog.bindItemClicks`; while it is null, `onClick` does nothing.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    /** Clik item ids 每个条目Id */
    public int[] itemIds;
    /** 备用条目Id, itemIds 未覆盖时使用 */
    public int[] fallbackIds;
    public CharSequence[] items = null;

    public int textColor;
    public int defaultBackground;
    public int firstItemBackground; // 第一个条目的背景资源
    public int lastItemBackground; // 最后一个条目的背景资源
    public int paddingLeft;
    public int paddingRight;
    public Context context;
    public LayoutInflater inflater;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }

    public MenuAdapter(Context context, @Nullable CharSequence[] items
        , @Nullable int[] fallbackIds)
    {
        this.context = context;

        // Since `isCustomInflater` returns false, the inflater is always created from this
        // context.
        initInflater(context);

        this.items = items;

        this.fallbackIds = fallbackIds;
    }

    public final void initInflater(Context context)
    {
        if (!isCustomInflater(context)) {
            inflater = LayoutInflater.from(context);
        }
    }

    /** 是否自定义 LayoutInflater */
    public final boolean isCustomInflater(Context context)
    {
        return false;
    }

    @Override
    public int getItemCount()
    {
        // Null titles mean an empty menu with 0 rows.
        if (items == null) {
            return 0;
        }

        return items.length;
    }

    @Override
    public long getItemId(int position)
    {
        // Lookup order is `itemIds`, then `fallbackIds`, then the position itself. With `itemIds`
        // of length 2 and `fallbackIds` of length 4, position 3 returns `fallbackIds[3]` and
        // position 5 returns 5.
        if (itemIds != null
            && position >= 0
            && position < itemIds.length)
        {
            return itemIds[position];
        }

        if (fallbackIds != null
            && position >= 0
            && position < fallbackIds.length)
        {
            return fallbackIds[position];
        }

        return position;
    }

    @Override
    public void onClick(View view)
    {
        Object obj = ViewTagUtils.get(view);
        // Views without an integer position tag are ignored.
        if (!(obj instanceof Integer)) {
            return;
        }

        int pos = (int) obj;

        if (itemClickListener != null) {
            // `parent` is always null because the click comes from a row view, not from an
            // `AdapterView`.
            itemClickListener.onItemClick(null, view, pos
                , getItemId(pos));
        }
    }
}
