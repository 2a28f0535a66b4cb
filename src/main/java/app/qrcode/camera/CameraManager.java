package app.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the QR scanner, shows its preview in portrait and hands single preview
 * frames and auto-focus results to a Handler.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    public static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    public final Context context;
    public Camera camera;
    public Camera.Size previewSize;
    public Rect framingRect;
    public boolean previewing;
    public int marginOffset;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera once and shows its preview on the holder's surface, turned for portrait.
     */
    public synchronized void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            configure(camera);
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.cancelAutoFocus();
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message what, with the frame width in arg1,
     * its height in arg2 and the data in obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing || handler == null) {
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            Camera.Size size = previewSize;
            if (size != null) {
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /**
     * Focuses once and then sends message what, with the success flag in obj, after
     * AUTO_FOCUS_INTERVAL_MS, so a handler that asks again focuses at that interval.
     */
    public synchronized void requestAutoFocus(final Handler handler, final int what) {
        if (camera == null || !previewing || handler == null) {
            return;
        }
        try {
            camera.autoFocus((success, cam) ->
                    handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS));
        } catch (RuntimeException e) {
            // Cameras without auto focus throw here; scanning goes on without it.
        }
    }

    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * How far the scaled preview reaches past the top of the visible area, in pixels.
     */
    public synchronized void setMarginOffset(int marginOffset) {
        this.marginOffset = marginOffset;
    }

    /**
     * The square scan area, centred on the screen, with sides of five eighths of the screen
     * width.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = metrics.widthPixels * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    private void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        previewSize = camera.getParameters().getPreviewSize();
        camera.setDisplayOrientation(90);
    }

    /**
     * The supported size whose landscape aspect ratio is closest to the screen's, the larger one
     * on a tie.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float diff = Math.abs(ratio - screenRatio);
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
