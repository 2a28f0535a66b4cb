/*
 * Obtains the system's standard notification content layout and measures its left padding.
 * createPlaceholderView builds, but never posts, a notification with filler texts to get its
 * content RemoteViews; measurePaddingLeft inflates any RemoteViews and walks it for a positive
 * left padding, returning 0 when none is found.
 */
package app.notify;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import java.util.LinkedList;
import java.util.Queue;

public class NotificationViews {

    public static RemoteViews createPlaceholderView(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle("titlefake").
                setContentText("txtfake").setTicker("fackTicker");

        RemoteViews contentView;
        // createContentView exists from API 24; older versions read contentView from the
        // notification built by getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentView = builder.createContentView();
        } else {
            contentView = builder.getNotification().contentView;
        }
        return contentView;
    }

    public static int measurePaddingLeft(Context context, RemoteViews view) {
        if (view != null) {
            try {
                // A new FrameLayout serves as the parent for inflation; any error while applying
                // or walking the views is printed and yields 0.
                View localView = view.apply(context, new FrameLayout(context));
                Queue<View> queue = new LinkedList<>();
                queue.add(localView);

                // breadth-first search for the first view with a left padding
                while (!queue.isEmpty()) {
                    // A shallower view wins: root 0, first child 0 with a child of 8, second child
                    // 16 gives 16, since both children are checked before any grandchild.
                    View view1 = queue.poll();
                    if (view1.getPaddingLeft() > 0) {
                        return view1.getPaddingLeft();
                    }
                    if (view1 instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) view1;
                        int count = viewGroup.getChildCount();
                        for (int i = 0; i < count; i++) {
                            queue.add(viewGroup.getChildAt(i));
                        }
                    }
                }
                queue.clear();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
