// Stand-in for the StandOut floating-window library, written from its callers.
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * A service that keeps floating windows by id. The static helpers start it with an intent action
 * (show, hide, close all, send data); for each window it asks the subclass for the view
 * (createAndAttachView), the layout (getParams) and the flags (getFlags), and adds the
 * {@link Window} to the WindowManager. Started in the foreground, it posts
 * getPersistentNotification under the id {@code getClass().hashCode() - 1}.
 */
public abstract class StandOutWindow extends Service {
    private static final String ACTION_SHOW = "SHOW";
    private static final String ACTION_HIDE = "HIDE";
    private static final String ACTION_CLOSE = "CLOSE";
    private static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    private static final String ACTION_SEND_DATA = "SEND_DATA";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_SHOW = "show";
    private static final String EXTRA_FOREGROUND = "foreground";
    private static final String EXTRA_REQUEST_CODE = "requestCode";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_FROM_CLASS = "fromClass";
    private static final String EXTRA_FROM_ID = "fromId";
    private static final String CHANNEL_ID = "standout";

    public NotificationManager notificationManager;
    private WindowManager windowManager;
    private final SparseArray<Window> windows = new SparseArray<>();

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        show(context, false, cls, id);
    }

    public static void show(Context context, boolean foreground, Class<? extends StandOutWindow> cls, int id) {
        start(context, getShowIntent(context, cls, id), foreground);
    }

    public static void hide(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_HIDE).putExtra(EXTRA_ID, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    public static void sendData(boolean show, boolean foreground, Context context,
                                Class<? extends StandOutWindow> toCls, int toId, int requestCode, Bundle data,
                                Class<? extends StandOutWindow> fromCls, int fromId) {
        Intent intent = new Intent(context, toCls).setAction(ACTION_SEND_DATA)
                .putExtra(EXTRA_ID, toId)
                .putExtra(EXTRA_SHOW, show)
                .putExtra(EXTRA_REQUEST_CODE, requestCode)
                .putExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_FROM_CLASS, fromCls)
                .putExtra(EXTRA_FROM_ID, fromId);
        start(context, intent, foreground);
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
    }

    private static void start(Context context, Intent intent, boolean foreground) {
        intent.putExtra(EXTRA_FOREGROUND, foreground);
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public int getWindowVisibility() {
        return View.VISIBLE;
    }

    public String getTitle(int id) {
        return getAppName();
    }

    public String getPersistentNotificationTitle(int id) {
        return getTitle(id);
    }

    public String getPersistentNotificationMessage(int id) {
        return null;
    }

    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    public Notification getPersistentNotification(int id, Bundle data) {
        return buildNotification(id);
    }

    public Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    public Animation getHideAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    public boolean onShow(int id, Window window) {
        return false;
    }

    public boolean onHide(int id, Window window) {
        return false;
    }

    public boolean onClose(int id, Window window) {
        return false;
    }

    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        return false;
    }

    public void onMove(int id, Window window, View view, MotionEvent event) {
    }

    public boolean onFocusChange(int id, Window window, boolean focus) {
        return false;
    }

    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        return false;
    }

    public boolean onBackPressed(KeyEvent event) {
        return false;
    }

    public void onReceiveData(int id, int requestCode, Bundle data,
                              Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    public boolean u(int id) {
        return false;
    }

    public boolean w(int id) {
        return false;
    }

    public boolean j() {
        return false;
    }

    public boolean l() {
        return false;
    }

    public final Window getWindow(int id) {
        return windows.get(id);
    }

    /**
     * Hiding drops the window from the map and removes its view, so a later show builds it anew
     * through createAndAttachView and getParams. The StandOut library instead keeps a hidden
     * window for show to restore, and closes it unless its flags include FLAG_WINDOW_HIDE_ENABLE.
     */
    public final void hide(int id) {
        Window window = windows.get(id);
        if (window == null || onHide(id, window)) {
            return;
        }
        windows.remove(id);
        removeWindow(window, getHideAnimation(id));
    }

    public final void bringToFront(int id) {
        Window window = windows.get(id);
        if (window == null) {
            return;
        }
        try {
            windowManager.removeViewImmediate(window);
            windowManager.addView(window, window.getLayoutParams());
        } catch (IllegalArgumentException ignored) {
        }
    }

    public final boolean focus(int id) {
        Window window = windows.get(id);
        if (window == null || (getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
            return false;
        }
        StandOutLayoutParams params = window.getLayoutParams();
        if ((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            try {
                windowManager.updateViewLayout(window, params);
            } catch (IllegalArgumentException ignored) {
            }
            onFocusChange(id, window, true);
        }
        return true;
    }

    public final void updateNotification(int id, Bundle data) {
        Notification notification = getPersistentNotification(id, data);
        if (notification != null) {
            notificationManager.notify(getClass().hashCode() - 1, notification);
        }
    }

    public final void dismissService() {
        closeAll();
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        int id = intent.getIntExtra(EXTRA_ID, 0);
        Bundle data = intent.getBundleExtra(EXTRA_DATA);
        if (intent.getBooleanExtra(EXTRA_FOREGROUND, false)) {
            startInForeground(id, data);
        }
        String action = intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            showWindow(id);
        } else if (ACTION_HIDE.equals(action)) {
            hide(id);
        } else if (ACTION_CLOSE.equals(action)) {
            close(id);
        } else if (ACTION_CLOSE_ALL.equals(action)) {
            closeAll();
        } else if (ACTION_SEND_DATA.equals(action)) {
            if (intent.getBooleanExtra(EXTRA_SHOW, false)) {
                showWindow(id);
            }
            onReceiveData(id, intent.getIntExtra(EXTRA_REQUEST_CODE, 0), data,
                    (Class<? extends StandOutWindow>) intent.getSerializableExtra(EXTRA_FROM_CLASS),
                    intent.getIntExtra(EXTRA_FROM_ID, 0));
        }
        return START_NOT_STICKY;
    }

    /**
     * Windows still open here are removed without onClose being asked. The StandOut library's
     * onDestroy closes them through closeAll, which calls onClose for each window.
     */
    @Override
    public void onDestroy() {
        for (int i = 0; i < windows.size(); i++) {
            removeView(windows.valueAt(i));
        }
        windows.clear();
        super.onDestroy();
    }

    private void startInForeground(int id, Bundle data) {
        Notification notification = getPersistentNotification(id, data);
        if (notification == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = buildNotification(id);
        }
        if (notification != null) {
            startForeground(getClass().hashCode() - 1, notification);
        }
    }

    private Notification buildNotification(int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getAppIcon())
                .setContentTitle(getPersistentNotificationTitle(id))
                .setContentText(getPersistentNotificationMessage(id))
                .setOngoing(true);
        Intent intent = getPersistentNotificationIntent(id);
        if (intent != null) {
            PendingIntent pendingIntent;
            if (getPackageManager().resolveService(intent, 0) != null) {
                pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }

    private void showWindow(int id) {
        if (windows.get(id) != null) {
            return;
        }
        Window window = new Window(this, id);
        createAndAttachView(id, window);
        if (onShow(id, window)) {
            return;
        }
        StandOutLayoutParams params = getParams(id, window);
        window.setVisibility(getWindowVisibility());
        windowManager.addView(window, params);
        windows.put(id, window);
        Animation animation = getShowAnimation(id);
        if (animation != null && window.getChildCount() > 0) {
            window.getChildAt(0).startAnimation(animation);
        }
    }

    private void close(int id) {
        Window window = windows.get(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        windows.remove(id);
        removeWindow(window, null);
    }

    private void closeAll() {
        int[] ids = new int[windows.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = windows.keyAt(i);
        }
        for (int id : ids) {
            close(id);
        }
    }

    private void removeWindow(Window window, Animation animation) {
        if (animation == null || window.getChildCount() == 0) {
            removeView(window);
            return;
        }
        window.getChildAt(0).startAnimation(animation);
        window.postDelayed(() -> removeView(window), animation.getDuration());
    }

    private void removeView(Window window) {
        try {
            windowManager.removeView(window);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Window layout at the top left of the screen, non-focusable and watching outside touches. An
     * x or y of Integer.MIN_VALUE centres the window on that axis and Integer.MAX_VALUE puts it at
     * the far edge; a width or height below 0 (MATCH_PARENT) starts at 0.
     */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public int minWidth;
        public int minHeight;
        public int maxWidth;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            x = position(xpos, w, metrics.widthPixels);
            y = position(ypos, h, metrics.heightPixels);
        }

        private int position(int pos, int size, int screen) {
            if (size < 0) {
                return 0;
            }
            if (pos == Integer.MIN_VALUE) {
                return (screen - size) / 2;
            }
            if (pos == Integer.MAX_VALUE) {
                return screen - size;
            }
            return pos;
        }
    }
}
