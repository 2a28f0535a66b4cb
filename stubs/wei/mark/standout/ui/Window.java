// Stand-in for the StandOut floating-window library, written from its callers.
package wei.mark.standout.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

/**
 * One floating window: the frame a {@link StandOutWindow} fills in createAndAttachView and adds
 * to the WindowManager. Touches go to the service's onTouchBody; a touch inside focuses the
 * window, one outside unfocuses it, and with FLAG_BODY_MOVE_ENABLE dragging moves it.
 */
public class Window extends FrameLayout {
    private final StandOutWindow service;
    private final int id;
    private float lastX;
    private float lastY;

    public Window(StandOutWindow service, int id) {
        super(service);
        this.service = service;
        this.id = id;
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getLayoutParams() {
        return (StandOutWindow.StandOutLayoutParams) super.getLayoutParams();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        StandOutWindow.StandOutLayoutParams params = getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                service.focus(id);
                break;
            case MotionEvent.ACTION_MOVE:
                int flags = service.getFlags(id);
                if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
                    params.x += Math.round(event.getRawX() - lastX);
                    params.y += Math.round(event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if ((flags & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        params.x = Math.max(0, Math.min(params.x, metrics.widthPixels - getWidth()));
                        params.y = Math.max(0, Math.min(params.y, metrics.heightPixels - getHeight()));
                    }
                    updateLayout(params);
                    service.onMove(id, this, this, event);
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                if ((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    updateLayout(params);
                    service.onFocusChange(id, this, false);
                }
                break;
            default:
                break;
        }
        boolean consumed = service.onTouchBody(id, this, this, event);
        return super.dispatchTouchEvent(event) || consumed;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return service.onKeyEvent(id, this, event) || super.dispatchKeyEvent(event);
    }

    private void updateLayout(StandOutWindow.StandOutLayoutParams params) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.updateViewLayout(this, params);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
