/*
 * As with DialogBuilder, setters only store values and create does the work. create expects a
 * layout holding both ids, since neither lookup is checked for null. The click and long-click
 * wrappers both close the dialog before passing the event on, so the caller's listener sees the
 * row after the dialog is gone.
 */
package app.ui.dialog.builder;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;

/**
 * Builds a dialog listing an adapter's rows under a title (dialog_title, dialog_custom_listview).
 * A tap on a row goes to the listener and closes the dialog.
 */
public class ListDialogBuilder {
    private final Context context;
    private int layout;
    private String title;
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    private AdapterView.OnItemLongClickListener longListener;

    public ListDialogBuilder(Context context) {
        this.context = context;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdapter(BaseAdapter adapter, AdapterView.OnItemClickListener listener,
                           AdapterView.OnItemLongClickListener longListener) {
        this.adapter = adapter;
        this.listener = listener;
        this.longListener = longListener;
    }

    public Dialog create() {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        View view = LayoutInflater.from(context).inflate(layout, null);
        TextView titleView = view.findViewById(R.id.dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ListView list = view.findViewById(R.id.dialog_custom_listview);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            dialog.dismiss();
            // The dialog closes even without a listener, so any tap on a row ends it.
            if (listener != null) listener.onItemClick(parent, item, position, id);
        });
        // Without a long listener none is set, so a long press gets the list's default handling
        // and leaves the dialog open.
        if (longListener != null) {
            list.setOnItemLongClickListener((parent, item, position, id) -> {
                dialog.dismiss();
                // The listener's return value tells the list whether the long press was consumed.
                return longListener.onItemLongClick(parent, item, position, id);
            });
        }
        dialog.setContentView(view);
        return dialog;
    }
}
