/*
 * A screen that loads a URL into a ProgressBarWebView and shows the given title. start packs the
 * url, the title and a flag into intent extras and launches the screen. onCreate reads them back
 * and closes at once when the URL is empty.
 */
package com.cylerix.common.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;
import app.ui.base.BaseMvpActivity;
import com.tamic.jswebview.view.ProgressBarWebView;

/*
 * 基于JSWebView封装的浏览器
 */
public class BrowseWebActivity extends BaseMvpActivity {

    public ProgressBarWebView webView;
    public String url;
    public String title;

    @Override
    public int getToolbarResId() {
        return 0;
    }

    /**
     * A throwaway ProgressBarWebView is built first. If building it throws, the method returns
     * quietly and no screen opens.
     */
    public static void start(Context context, String url, String title, boolean changeTitle) {
        try {
            new ProgressBarWebView(context);
        } catch (Exception e) {
            return;
        }
        Intent intent = new Intent(context, BrowseWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_change_title", changeTitle);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("key_url");
        title = getIntent().getStringExtra("key_title");
        getIntent().getBooleanExtra("key_change_title", true);

        // The layout is set before the empty-URL check, so finish() runs on an inflated screen. In
        // that case webView stays null, which onDestroy checks for.
        setContentView(R.layout.activity_web);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            setPageTitle(title);
        } else
            setPageTitle("");
        webView = findViewById(ResourceIds.login_progress_webview);
        webView.loadUrl(url);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null && webView.getWebView() != null) webView.getWebView().destroy();
    }
}
