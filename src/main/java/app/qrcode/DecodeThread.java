package app.qrcode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.cylerix.android.dearcall.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.qrcode.camera.CameraManager;

/**
 * The thread that decodes preview frames. Its handler takes R.id.decode messages (the frame in
 * obj, its width and height in arg1 and arg2) and answers the result handler with
 * R.id.decode_succeeded (the Result in obj) or R.id.decode_failed; R.id.quit ends the thread.
 * Without formats it looks for QR codes.
 */
public final class DecodeThread extends Thread {
    private final CameraManager cameraManager;
    private final Handler resultHandler;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CameraManager cameraManager, Handler resultHandler,
                        Collection<BarcodeFormat> decodeFormats, String characterSet,
                        ResultPointCallback resultPointCallback) {
        this.cameraManager = cameraManager;
        this.resultHandler = resultHandler;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (resultPointCallback != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
    }

    /**
     * Waits until the thread has started its looper.
     */
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        handler = new DecodeHandler(reader);
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private final class DecodeHandler extends Handler {
        private final MultiFormatReader reader;
        private boolean running = true;

        DecodeHandler(MultiFormatReader reader) {
            this.reader = reader;
        }

        @Override
        public void handleMessage(Message message) {
            if (!running) {
                return;
            }
            if (message.what == R.id.decode) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == R.id.quit) {
                running = false;
                Looper.myLooper().quit();
            }
        }

        /**
         * The camera gives landscape frames while the screen is portrait, so the luminance plane is
         * turned a quarter clockwise first, and only the scan frame is read.
         */
        private void decode(byte[] data, int width, int height) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int rotatedWidth = height;
            int rotatedHeight = width;
            Rect rect = frameInPreview(rotatedWidth, rotatedHeight);
            Result rawResult = null;
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated,
                        rotatedWidth, rotatedHeight, rect.left, rect.top, rect.width(), rect.height(), false);
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | IllegalArgumentException e) {
                // no code in this frame
            } finally {
                reader.reset();
            }
            if (rawResult != null) {
                Message.obtain(resultHandler, R.id.decode_succeeded, rawResult).sendToTarget();
            } else {
                Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
            }
        }

        /**
         * The on-screen scan frame scaled to the frame's size, or the whole frame when it falls
         * outside.
         */
        private Rect frameInPreview(int previewWidth, int previewHeight) {
            Rect frame = cameraManager.getFramingRect();
            DisplayMetrics metrics = cameraManager.context.getResources().getDisplayMetrics();
            Rect rect = new Rect(
                    frame.left * previewWidth / metrics.widthPixels,
                    frame.top * previewHeight / metrics.heightPixels,
                    frame.right * previewWidth / metrics.widthPixels,
                    frame.bottom * previewHeight / metrics.heightPixels);
            if (rect.isEmpty() || !rect.intersect(0, 0, previewWidth, previewHeight)) {
                rect.set(0, 0, previewWidth, previewHeight);
            }
            return rect;
        }
    }
}
