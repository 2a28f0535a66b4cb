package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Clipboard, store-page and update-link helpers.
 */
public class ClipboardHelper {

    /**
     * Puts the text on the clipboard as plain text; null or empty text is not copied.
     */
    public static void copyToClipboard(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Opens this app's page in the Play Store app, or on the web when no store app is installed.
     */
    public static void openGooglePlay(Context context) {
        String packageName = context.getPackageName();
        if (!open(context, Uri.parse("market://details?id=" + packageName))) {
            open(context, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    /**
     * Starts the update the server offered: the download link is handed to the system, which
     * downloads it; without one the web page is opened, and without either the store page. The
     * id is not used here.
     */
    public static void startUpdate(Context context, long id, String url, String webUrl) {
        if (!TextUtils.isEmpty(url) && open(context, Uri.parse(url))) {
            return;
        }
        if (!TextUtils.isEmpty(webUrl) && open(context, Uri.parse(webUrl))) {
            return;
        }
        openGooglePlay(context);
    }

    public static void startDownload(Context context, long id, String url, String webUrl) {
        startUpdate(context, id, url, webUrl);
    }

    private static boolean open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
