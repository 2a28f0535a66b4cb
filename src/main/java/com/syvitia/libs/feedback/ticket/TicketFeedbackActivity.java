/*
 * Shows a support ticket page in a WebView. onCreate reads the user, game, version, language and
 * question ids from the launching intent, sets up the WebView, loads a feedback URL carrying an
 * encrypted auth token and those ids, then styles the status bar. File inputs on the page reach
 * FileChooserChromeClient, which stores the WebView's callback and, for an image accept type,
 * starts the system picker with request code 1. onActivityResult then passes the chosen Uri
 * through onFileChosen or answers with null through cancelFileChooser. The status bar helpers
 * choose a path by API level.
 */
package com.syvitia.libs.feedback.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.web.AesEncryptor;
import app.web.ExternalLinkClient;
import com.cylerix.android.dearcall.R;
import app.call.ResourceIds;

import bolts.Task;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class TicketFeedbackActivity extends AppCompatActivity {

    /**
     * Lets repeated styling find and reuse the fake status bar view instead of adding another.
     */
    public static final int    STATUS_BAR_VIEW_ID = ResourceIds.statusbarutil_fake_status_bar_view;
    /**
     * Filled from intent extras; a missing extra leaves null, which StringBuilder appends as the
     * text null in the token and URL.
     */
    public              String userId;
    public              String gameId;
    public              String gameVersion;
    public              String language;
    public              String questionId;

    public WebView                  webView;
    public ProgressBar              progressBar;
    /**
     * Single-Uri callback that onFileChosen answers below API 21 and cancelFileChooser answers
     * with null.
     */
    public ValueCallback<Uri>       uploadMessage;
    /**
     * Multi-Uri callback stored by FileChooserChromeClient; set to null once answered so it never
     * receives two values.
     */
    public ValueCallback<Uri[]>     uploadMessageLollipop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the WebView and loading bar that initWebView looks up.
        setContentView(R.layout.activity_ticket_feedback);
        final Intent extras = getIntent();
        userId = extras.getStringExtra("extras_str_user_id");
        gameId = extras.getStringExtra("extras_str_game_id");
        gameVersion = extras.getStringExtra("extras_str_game_ver");
        language = extras.getStringExtra("extras_str_language");
        questionId = extras.getStringExtra("extras_str_question_id");

        // The WebView must be found and configured before loadFeedbackUrl calls loadUrl, or
        // webView is still null.
        initWebView();
        loadFeedbackUrl();

        // White bar with alpha 0, so the color is used unchanged; the light-status-bar flag asks
        // for dark icons.
        applyStatusBarStyle(this, getWindow(), ContextCompat.getColor(this, android.R.color.white), 0,
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chosen image file
        if (Activity.RESULT_OK == resultCode && requestCode == 1 && data != null) {
            onFileChosen(data.getData());
        } else if (requestCode == 1) {
            // Picker cancelled or returned nothing: release the pending chooser callback
            cancelFileChooser();
        }
    }

    /**
     * Sends null to whichever callback is pending, which ends the page's pick with no file, then
     * clears it.
     */
    public final void cancelFileChooser() {
        if (uploadMessageLollipop != null) {
            uploadMessageLollipop.onReceiveValue(null);
            uploadMessageLollipop = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    /**
     * Builds a JSON object with user id, game id and the current time in milliseconds as a quoted
     * string, encrypts it with AesEncryptor and URL-encodes the result. Returns null if encoding
     * throws.
     */
    public final String buildAuthToken() {
        StringBuilder token = new StringBuilder("{")
                .append("\"user_id\":\"").append(userId).append('\"')
                .append(',')
                .append("\"game_id\":\"").append(gameId).append('\"')
                .append(',')
                .append("\"time\":\"").append(System.currentTimeMillis()).append('\"')
                .append('}');

        String authToken = null;
        try {
            authToken = AesEncryptor.encrypt("AES_KEY_PLACEHOLDER", token.toString());
            // Only non-empty cipher text is URL-encoded, so reserved characters in it stay intact
            // as a query value.
            if (!TextUtils.isEmpty(authToken)) {
                authToken = URLEncoder.encode(authToken, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            authToken = null;
        }
        return authToken;
    }

    /**
     * Game id goes in the path, then auth_token, mobile=1, dev_ver, the optional game_ver and l,
     * login=1 and user_id, and finally method=detail with question_id when a question id was
     * passed. Optional parts are added only when non-empty.
     */
    public final void loadFeedbackUrl() {
        String deviceModel = Build.MODEL;
        // The model can contain spaces; if encoding throws, the raw model is used.
        try {
            if (!TextUtils.isEmpty(deviceModel)) {
                deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
            }
        } catch (Exception ignore) {
        }

        StringBuilder feedbackUrl = new StringBuilder("https://goto.feedback.example/game/service/").append(gameId)
                .append('?')
                .append("auth_token=").append(buildAuthToken())
                .append('&')
                .append("mobile=1")
                .append('&')
                .append("dev_ver=").append(deviceModel);
        if (!TextUtils.isEmpty(gameVersion)) {
            feedbackUrl.append('&').append("game_ver=").append(gameVersion);
        }
        if (!TextUtils.isEmpty(language)) {
            feedbackUrl.append('&').append("l=").append(language);
        }
        feedbackUrl.append('&').append("login=1").append('&')
                .append("user_id=").append(userId);
        if (!TextUtils.isEmpty(questionId)) {
            feedbackUrl.append('&').append("method=detail").append('&')
                    .append("question_id=").append(questionId);
        }
        webView.loadUrl(feedbackUrl.toString());
    }

    /**
     * Finds the views and configures the WebView; an exception while applying settings is only
     * logged, and the clients are still attached.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        webView = (WebView) findViewById(ResourceIds.webView);
        progressBar = (ProgressBar) findViewById(ResourceIds.browser_loadingBar);
        try {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            settings.setBlockNetworkImage(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setAppCacheEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDisplayZoomControls(false);
            settings.setAppCacheEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ExternalLinkClient gets the application context; the override only forwards to it.
        webView.setWebViewClient(new ExternalLinkClient(getApplicationContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Handles load progress and file inputs.
        webView.setWebChromeClient(new FileChooserChromeClient());
    }

    /**
     * Static forwarder through which the inner chrome client reaches instance members.
     */
    public static void dispatchAcceptTypeOf(final TicketFeedbackActivity context, final String acceptType, final boolean canCapture) {
        context.dispatchAcceptType(acceptType, canCapture);
    }

    public final void dispatchAcceptType(final String acceptType, final boolean canCapture) {
        // Runs on the UI thread through Bolts' UI executor, so the activity start and the callback
        // happen there even if called from elsewhere.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if ("image/*".equals(acceptType)) {
                    launchImagePicker(TicketFeedbackActivity.this);
                } else {
                    cancelFileChooser();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void launchImagePicker(TicketFeedbackActivity context) {
        context.startImagePicker();
    }

    public final void startImagePicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);// 设置Action
        intent.setType("image/*");// 设置类型
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1); // 设置请求码
    }

    /**
     * A null Uri cancels. On API 21 and later the Uri is wrapped in a one-element array for the
     * array callback; older devices use the single-Uri callback. An exception from a callback
     * falls back to cancelling whatever is still pending.
     */
    public final void onFileChosen(final Uri fileUri) {
        if (fileUri == null) {
            cancelFileChooser();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMessageLollipop != null) {
                    uploadMessageLollipop.onReceiveValue(new Uri[]{fileUri});
                    uploadMessageLollipop = null;
                }
            } else {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(fileUri);
                    uploadMessage = null;
                }
            }
        } catch (Exception e) {
            cancelFileChooser();
            e.printStackTrace();
        }
    }

    /**
     * Blends an opaque color toward black: each channel is multiplied by 1 - alpha/255 and
     * rounded, and the result is fully opaque. Alpha 0 returns the color unchanged, with its own
     * alpha. E.g. white with alpha 51 gives factor 0.8 and 255*0.8+0.5 = 204.5, truncated to 204,
     * so 0xFFCCCCCC.
     */
    public final int applyAlpha(final int baseColor, final int alpha) {
        if (alpha == 0) {
            return baseColor;
        }
        final float compositeAlpha = 1 - alpha / 255.0f;
        final int r = (int) ((baseColor >> 16 & 0xFF) * compositeAlpha + 0.5);
        final int g = (int) ((baseColor >> 8 & 0xFF) * compositeAlpha + 0.5);
        final int b = (int) ((baseColor & 0xFF) * compositeAlpha + 0.5);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Every step runs inside a catch-all that only logs. Below 21 it acts only when the level is
     * above 19: the bar becomes translucent, a fake bar view with STATUS_BAR_VIEW_ID is shown and
     * recolored or added, and content is made to fit system windows. From 21 the window draws the
     * bar itself with the blended color and systemUiFlags are applied.
     */
    public final void applyStatusBarStyle(final Context context, final Window window, final int statusBarColor, final int statusBarAlpha,
                                     final int systemUiFlags) {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                if (Build.VERSION.SDK_INT > 19) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    ViewGroup rootView = (ViewGroup) window.getDecorView();
                    View fakeStatusBarView = rootView.findViewById(STATUS_BAR_VIEW_ID);
                    if (fakeStatusBarView != null) {
                        // A reused fake bar may have been hidden, so it is shown again before
                        // recoloring.
                        if (fakeStatusBarView.getVisibility() == View.GONE) {
                            fakeStatusBarView.setVisibility(View.VISIBLE);
                        }
                        fakeStatusBarView.setBackgroundColor(applyAlpha(statusBarColor, statusBarAlpha));
                    } else {
                        // Added only once; later calls find it by STATUS_BAR_VIEW_ID.
                        rootView.addView(createStatusBarView(context, statusBarColor, statusBarAlpha));
                    }
                    fitContentToStatusBar(window);
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(applyAlpha(statusBarColor, statusBarAlpha));
                String manufacturer = Build.MANUFACTURER;
                if (!TextUtils.isEmpty(manufacturer)) {
                    manufacturer = manufacturer.trim();
                } else {
                    manufacturer = "";
                }
                // For one specific manufacturer name, the vendor dark-mode flag is also set. It is
                // turned on only when the flags are exactly LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR,
                // as onCreate passes.
                if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                    boolean shouldUseDarkMode = systemUiFlags == (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    // Callers must pass an Activity; a failed cast is caught by the outer catch.
                    setMiuiStatusBarDarkMode((Activity) context, shouldUseDarkMode);
                }
                window.getDecorView().setSystemUiVisibility(systemUiFlags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the name is not found, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Full-width view as tall as the status bar, with the id set so later styling finds it.
     */
    public final View createStatusBarView(Context context, int color, int statusBarAlpha) {
        View statusBarView = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(applyAlpha(color, statusBarAlpha));
        statusBarView.setId(STATUS_BAR_VIEW_ID);
        return statusBarView;
    }

    /**
     * Each ViewGroup child of the content frame is set to fit system windows so it pads itself
     * below the translucent bar, and clip-to-padding keeps children out of that padding. A missing
     * or empty content frame is left alone.
     */
    public static void fitContentToStatusBar(Window window) {
        ViewGroup contentRoot = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        if (contentRoot == null || contentRoot.getChildCount() <= 0) {
            return;
        }
        for (int i = 0, size = contentRoot.getChildCount(); i < size; i++) {
            View rootView = contentRoot.getChildAt(i);
            if (rootView instanceof ViewGroup) {
                rootView.setFitsSystemWindows(true);
                ((ViewGroup) rootView).setClipToPadding(true);
            }
        }
    }

    /**
     * Reflectively reads a vendor window flag constant and calls setExtraFlags(value, mask):
     * passing the flag as both arguments sets it, and 0 with the flag as the mask clears it. Where
     * that class is absent, the lookup throws and the exception is only logged.
     */
    public final void setMiuiStatusBarDarkMode(Activity activity, boolean darkMode) {
        Window window = activity.getWindow();
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkMode) {
                    method.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drives the loading bar from page progress and routes file inputs into the picker flow.
     */
    public class FileChooserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Skips updates while the activity is finishing so its views are not touched during
            // teardown.
            if (isFinishing()) {
                return;
            }
            // Below 100 the bar is updated and shown; at 100 it is hidden, and the next load below
            // 100 shows it again.
            if (newProgress < 100) {
                getProgressBar(TicketFeedbackActivity.this).setProgress(newProgress);
                getProgressBar(TicketFeedbackActivity.this).setVisibility(View.VISIBLE);
            } else {
                getProgressBar(TicketFeedbackActivity.this).setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setUploadMessageLollipop(TicketFeedbackActivity.this, filePathCallback);
                final String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    dispatchAcceptTypeOf(TicketFeedbackActivity.this, acceptTypes[0], fileChooserParams.isCaptureEnabled());
                } else {
                    cancelFileChooserOf(TicketFeedbackActivity.this);
                }
            }
            return true;
        }
    }

    /**
     * Static accessors through which the inner client reaches activity state.
     */
    public static ProgressBar getProgressBar(TicketFeedbackActivity context) {
        return context.progressBar;
    }

    /**
     * Stores the array callback and returns it unchanged.
     */
    public static ValueCallback setUploadMessageLollipop(TicketFeedbackActivity context, ValueCallback filePathCallback) {
        context.uploadMessageLollipop = filePathCallback;
        return filePathCallback;
    }

    public static void cancelFileChooserOf(TicketFeedbackActivity context) {
        context.cancelFileChooser();
    }
}
