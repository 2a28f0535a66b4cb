package app.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Finishes the capture screen after five minutes without a decoded code, so the camera is not
 * left running. The countdown starts again on each resume and each decoded code, and stops while
 * the screen is paused.
 */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable;

    public InactivityTimer(Activity activity) {
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        finishRunnable = () -> {
            Activity target = activityRef.get();
            if (target != null) {
                target.finish();
            }
        };
    }

    public void resume() {
        onActivity();
    }

    public void pause() {
        handler.removeCallbacks(finishRunnable);
    }

    public void onActivity() {
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
    }
}
