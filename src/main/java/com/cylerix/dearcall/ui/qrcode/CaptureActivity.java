/*
 * Full-screen QR scanner built on ZXing decoding. onResume creates the CameraManager, then either
 * starts the camera at once if the preview surface survived, or waits for surfaceCreated.
 * initCamera posts a runnable 80 ms later that opens the camera, creates CaptureActivityHandler to
 * drive preview and decoding, and sizes the preview; any failure shows a dialog that closes the
 * screen. Decoded results come back through onDecodeResult, which stops scanning and finishes with
 * RESULT_OK when the text is non-null. onPause and finish tear down the handler and camera through
 * stopScanning.
 */
package com.cylerix.dearcall.ui.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.cylerix.core.R;
import com.cylerix.core.utils.MLogHelper;
import com.google.zxing.BarcodeFormat;

import app.ui.base.BaseActivity;
import app.ui.base2.BaseRouter;
import app.ui.dialog.DialogUtils;
import app.util2.ToastUtil;
import app.qrcode.InactivityTimer;
import app.qrcode.CaptureResult;
import app.qrcode.camera.CameraManager;
import app.telephony.ActivityNavigator;
import app.ui.statusbar.StatusBarUtil;
import app.ui.drawable.DrawableUtils;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.cylerix.core.utils.DeviceIdUtil;
import com.cylerix.core.utils.Logger;

import java.io.IOException;
import java.util.Collection;

public final class CaptureActivity extends BaseActivity<BaseRouter> implements
    SurfaceHolder.Callback, BaseRouter.Callback {

  /**
   * Request code matched in onActivityResult; a RESULT_OK for it is passed on as this screen's
   * result, and the main screen is opened.
   */
  private static final int SCAN_QR_CODE = 1;
  /**
   * Null until initCamera's runnable creates it, and again after stopScanning quits it;
   * sendDecodeResult relies on that null state.
   */
  public CaptureActivityHandler captureHandler;
  public ViewfinderView viewfinder;
  public View hintView;
  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed; it decides whether onResume inits the
   * camera directly or waits for the callback.
   */
  public boolean hasSurface;
  public Collection<BarcodeFormat> decodeFormats;
  public String characterSet;
  public InactivityTimer inactivityTimer;
  public CameraManager cameraManager;
  /**
   * Holds a result given to sendDecodeResult before the handler exists, so it can be delivered
   * once the handler does.
   */
  public Result lastResult;
  /**
   * Non-null once a code has been decoded; only while it is set does the back key close the screen
   * through onKeyDown's own path.
   */
  public Result decodeResult;
  public SurfaceView previewView;
  public View previewContent;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without a camera the screen shows a toast and closes before any layout or timer is set up;
    // finish then skips stopScanning because cameraManager is still null.
    if (!DeviceIdUtil.hasCamera(this)) {
      ToastUtil.showToastRes(R.string.err_txt_withoutcamera, Toast.LENGTH_SHORT);
      finish();
      return;
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(com.cylerix.android.dearcall.R.layout.capture_activity);
    StatusBarUtil.setDarkFont(getWindow(), false);

    Toolbar toolbar = findViewById(com.cylerix.android.dearcall.R.id.view_toolbar);
    initToolbar(toolbar, true);
    getTitleBar().setNavigationIcon(DrawableUtils.getTintedDrawable(this, R.drawable.svg_titlebar_close_24, -1));

    findViews();

    hasSurface = false;
    inactivityTimer = new InactivityTimer(this);
  }

  public final void findViews() {
    hintView = findViewById(com.cylerix.android.dearcall.R.id.rl_hint);
    previewContent = findViewById(com.cylerix.android.dearcall.R.id.preview_content);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new CameraManager is created on each resume, because onPause always closes the camera.
    cameraManager = new CameraManager(getApplication());
    viewfinder = (ViewfinderView) findViewById(com.cylerix.android.dearcall.R.id.viewfinder_view);
    viewfinder.setCameraManager(cameraManager);
    viewfinder.setHintView(hintView);
    captureHandler = null;
    decodeResult = null;
    // Drops any camera init still queued from an earlier resume before a new one can be scheduled.
    mainHandler.removeCallbacks(initCameraRunnable);
    resetState();
    previewView = findViewById(com.cylerix.android.dearcall.R.id.preview_view);
    SurfaceHolder surfaceHolder = previewView.getHolder();
    if (hasSurface) {
      // The activity was paused but not stopped, so the surface still exists.
      // Therefore surfaceCreated() won't be called, so init the camera here.
      initCamera(surfaceHolder);
    } else {
      // Install the callback and wait for surfaceCreated() to init the camera.
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    inactivityTimer.resume();
    // The delayed init runnable reads these fields after onResume returns, so clearing them here
    // still affects the handler it creates.
    decodeFormats = null;
    characterSet = null;
  }

  public final void resetState() {
    viewfinder.setEnabled(true);
    decodeResult = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    inactivityTimer.pause();
    // Pausing always tears down the preview, so every resume reopens the camera.
    stopScanning();
  }

  public final void stopScanning() {
    viewfinder.stopScanAnimation();
    mainHandler.removeCallbacks(initCameraRunnable);
    if (captureHandler != null) {
      // Blocks for up to half a second on the decode thread before the camera is closed under it.
      captureHandler.quitSynchronously();
      captureHandler = null;
    }

    cameraManager.closeCamera();

    if (!hasSurface) {
      if (previewView == null) {
        previewView = findViewById(com.cylerix.android.dearcall.R.id.preview_view);
      }
      SurfaceHolder surfaceHolder = previewView.getHolder();
      surfaceHolder.removeCallback(this);
      hasSurface = false;
    }
  }


  @Override
  public void finish() {
    super.finish();
    // The camera is only set up once onResume() has run
    if (cameraManager != null) {
      stopScanning();
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Back closes the screen directly only after a decode; before that, the default handling
        // applies.
        if (decodeResult != null) {
          finish();
          return true;
        }
        break;
      case KeyEvent.KEYCODE_FOCUS:
      case KeyEvent.KEYCODE_CAMERA:
        // Handle these events so they don't launch the Camera app
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public final void showCameraForbiddenDialog() {
    // Every camera init failure ends here, and the dialog's only button finishes the activity.
    DialogUtils.showDialog(this, getString(R.string.err_txt_camera_forbidden),
        getString(R.string.app_call_name),
        R.string.common_btn_ok
        , 0, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            CaptureActivity.this.finish();
          }
        }, null).show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (SCAN_QR_CODE == requestCode && resultCode == Activity.RESULT_OK) {
      setResult(Activity.RESULT_OK);
      ActivityNavigator.navigateToMain(this);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Guarded so that a second surfaceCreated, without a destroy in between, does not post another
    // init.
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }

  public Handler mainHandler = new Handler();
  public Runnable initCameraRunnable;

  public final void initCamera(final SurfaceHolder holder) {
    // The runnable is built once and captures the holder from the first call. Later calls post the
    // same instance again, which is also what lets removeCallbacks cancel it.
    if (initCameraRunnable == null) {
      initCameraRunnable = new Runnable() {
        @Override
        public void run() {
          try {
            cameraManager.openCamera(holder);
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (captureHandler == null) {
              captureHandler =
                  new CaptureActivityHandler(CaptureActivity.this, decodeFormats, characterSet,
                      cameraManager);
            }

            // Taking min and max makes the result independent of the orientation the size is
            // reported in. Example: a 1920x1080 preview gives scale 1920/1080 ≈ 1.778; with
            // content 1080x1800, scaledWidth = round(1080*1.778) = 1920, marginH = -(1920-1800)/2
            // = -60, and 60 is passed to setMarginOffset.
            int width = previewContent.getWidth();
            int height = previewContent.getHeight();
            // A width or height of 0 means the content view has not been laid out yet, so no
            // offset is set.
            if (width != 0 && height != 0) {
              Camera.Size size = cameraManager.getPreviewSize();
              int realWidth = Math.min(size.width, size.height);
              int realHeight = Math.max(size.width, size.height);
              if (realWidth != 0 && realHeight != 0) {
                float scale = 1.0f * realHeight / realWidth;
                int scaledWidth = Math.round(width * scale);
                int marginH = -(scaledWidth - height) / 2;
                cameraManager.setMarginOffset(Math.abs(marginH));
                ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) previewView.getLayoutParams();
                previewView.setLayoutParams(lp);
              }
            }

            // With both arguments null, this only delivers a result already waiting in lastResult
            // to the new handler.
            sendDecodeResult(null, null);
          } catch (IOException e) {
            showCameraForbiddenDialog();
            Logger.d("CaptureActivity initCamera IOException " + MLogHelper.getStackTraceString(e));
          } catch (RuntimeException e) {
            showCameraForbiddenDialog();
            Logger.d(
                "CaptureActivity initCamera RuntimeException " + MLogHelper
                    .getStackTraceString(e));
          } catch (Exception e) {
            showCameraForbiddenDialog();
            Logger.d("CaptureActivity initCamera Exception" + MLogHelper.getStackTraceString(e));
          }
          // Runs after both success and failure, since every exception is caught above.
          viewfinder.startScanAnimation();
        }
      };
    }
    // If the screen goes away within the 80 ms delay, removeCallbacks in onResume or stopScanning
    // cancels the init.
    mainHandler.postDelayed(initCameraRunnable, 80L);

  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Makes the next onResume wait for surfaceCreated instead of initializing the camera on a
    // surface that is gone.
    hasSurface = false;
  }

  public final void showResult(Result rawResult, CaptureResult result) {
    handleResultText(result.getDisplayContents().toString());
  }

  public final void handleResultText(String text) {
    // A null text leaves scanning running.
    if (text == null) {
      return;
    }
    stopScanning();
    onScanCompleted(true);
  }

  /**
   * Reports the scan's outcome to the screen that started this one, and closes.
   */
  public void onScanCompleted(boolean success) {
    setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  public BaseRouter createPresenter() {
    return new BaseRouter(this);
  }

  @Override
  public boolean isSwipeBackEnabled() {
    return false;
  }

  /**
   * With no handler, the result is only stored. With one, a new or stored result is sent as
   * decode_succeeded and the slot is cleared; passing null just delivers whatever is stored.
   */
  public final void sendDecodeResult(Bitmap barcode, Result scaleFactor) {
    if (captureHandler == null) {
      lastResult = scaleFactor;
    } else {
      if (scaleFactor != null) {
        lastResult = scaleFactor;
      }
      if (lastResult != null) {
        Message message = Message.obtain(captureHandler,
            com.cylerix.android.dearcall.R.id.decode_succeeded, lastResult);
        captureHandler.sendMessage(message);
      }
      lastResult = null;
    }
  }

  public final void displayDecodeResult(Result rawResult, CaptureResult result) {
    // Hides the hint and freezes the viewfinder before the text is handled, so the scanning UI
    // stops at the decoded frame.
    hintView.setVisibility(View.GONE);
    viewfinder.stopScanAnimation();
    viewfinder.setEnabled(false);
    showResult(rawResult, result);
  }

  public void onDecodeResult(Result rawResult, Bitmap barcode) {
    // Recorded so onKeyDown treats back as closing the finished scan; resetState clears it on the
    // next resume.
    decodeResult = rawResult;

    CaptureResult result = new CaptureResult(this, ResultParser.parseResult(rawResult));

    inactivityTimer.onActivity();
    if (barcode == null) {
      displayDecodeResult(rawResult, result);
    } else {
      displayDecodeResult(rawResult, result);
    }
  }

  public void drawViewfinder() {
    // Called by the handler each time the preview loop restarts.
    viewfinder.resetHint();
  }
}
