/*
 * A ListView adapter over a fixed string array: the count, item and row text all come from the
 * same array, and getView reuses a recycled row when the list offers one, only resetting its text.
 */
package app.ui.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of plain text for the list dialogs of DialogUtils; the row position is the item index.
 */
public class DialogItemAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final String[] items;

    public DialogItemAdapter(Context context, String[] items) {
        this.inflater = LayoutInflater.from(context);
        // A null array becomes empty, so the list shows no rows instead of failing on its length.
        this.items = items != null ? items : new String[0];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The platform's one-line layout supplies the text1 view filled below.
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(items[position]);
        return view;
    }
}
