/*
 * Drives the capture state machine between CaptureActivity, the camera and a separate
 * DecodeThread. The constructor starts the decode thread and the camera preview. startPreview then
 * asks the camera for one frame for the decode thread, and for auto focus. Each decode_failed
 * requests the next frame at once, while decode_succeeded passes the result to the activity and
 * leaves the loop idle until restart_preview. quitSynchronously ends the cycle, and
 * CaptureActivity.stopScanning calls it before the camera is closed.
 */
package com.cylerix.dearcall.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cylerix.android.dearcall.R;
import com.google.zxing.BarcodeFormat;

import app.qrcode.DecodeThread;
import app.qrcode.camera.CameraManager;
import com.google.zxing.Result;

import java.util.Collection;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureActivityHandler extends Handler {

  public final CaptureActivity activity;
  public final DecodeThread decodeThread;
  public final CameraManager cameraManager;
  /**
   * PREVIEW while frames are being decoded, SUCCESS after a decode until the preview restarts,
   * DONE once quit.
   */
  public State state;

  public CaptureActivityHandler(CaptureActivity activity, final Collection<BarcodeFormat> decodeFormats,
      String characterSet, CameraManager cameraManager) {
    this.activity = activity;
    decodeThread =
        new DecodeThread(cameraManager, this, decodeFormats, characterSet, null);
    decodeThread.start();
    // Starting in SUCCESS is what lets the startPreview call below send the first frame request.
    state = State.SUCCESS;

    // Start ourselves capturing previews and decoding.
    this.cameraManager = cameraManager;
    cameraManager.startPreview();
    startPreview();
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case R.id.restart_preview:
        startPreview();
        break;
      case R.id.decode_succeeded:
        state = State.SUCCESS;
        activity.onDecodeResult((Result) message.obj, (Bitmap) null);
        break;
      case R.id.decode_failed:
        // We're decoding as fast as possible, so when one decode fails, start another.
        state = State.PREVIEW;
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        break;
      case R.id.return_scan_result:
        activity.setResult(Activity.RESULT_OK, (Intent)message.obj);
        activity.finish();
        break;
      case R.id.auto_focus:
        // Auto focus only re-requests itself while previewing, so that loop stops after a success
        // or a quit.
        if (state == State.PREVIEW) {
            cameraManager.requestAutoFocus(this, R.id.auto_focus);
        }
        break;
      case R.id.launch_product_query:
        String url = (String)message.obj;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        activity.startActivity(intent);
        break;
        default:
            break;
    }
  }

  public void quitSynchronously() {
    // Setting DONE first turns later startPreview and auto-focus messages into no-ops.
    state = State.DONE;
    cameraManager.stopPreview();
    Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
    quit.sendToTarget();
    try {
      // Wait at most half a second for the decode thread
      decodeThread.join(500L);
    } catch (InterruptedException e) {
      // continue
    }

    // Be absolutely sure we don't send any queued up messages
    removeMessages(R.id.decode_succeeded);
    removeMessages(R.id.decode_failed);
  }

  public final void startPreview() {
    // Runs only from SUCCESS, so a restart during PREVIEW or after DONE does nothing.
    if (state == State.SUCCESS) {
      state = State.PREVIEW;
      cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
      cameraManager.requestAutoFocus(this, R.id.auto_focus);
      activity.drawViewfinder();
    }
  }

  public enum State {
    PREVIEW,
    SUCCESS,
    DONE
  }
}
