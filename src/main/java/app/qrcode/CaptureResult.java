package app.qrcode;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * What the capture screen shows for a decoded code: the parsed result's display text.
 */
public final class CaptureResult {
    private final ParsedResult result;

    public CaptureResult(Activity activity, ParsedResult result) {
        this.result = result;
    }

    /**
     * The display text with carriage returns removed, so line breaks show once.
     */
    public CharSequence getDisplayContents() {
        return result.getDisplayResult().replace("\r", "");
    }
}
