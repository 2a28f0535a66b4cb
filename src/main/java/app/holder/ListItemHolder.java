/*
 * Bare RecyclerView view holder that only wraps the item view passed to it.
 */
package app.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListItemHolder extends RecyclerView.ViewHolder {

    public ListItemHolder(View view) {
        super(view);
    }
}
