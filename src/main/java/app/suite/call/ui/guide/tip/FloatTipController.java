package app.suite.call.ui.guide.tip;

import android.app.Dialog;

import app.permission.AccessibilityUtils;

/**
 * Holds a screen's floating-window tip dialog: refresh() closes it once accessibility has been
 * turned on, release() closes it for good.
 */
public class FloatTipController {

    private Dialog tipDialog;

    public FloatTipController(Dialog tipDialog) {
        this.tipDialog = tipDialog;
    }

    public void refresh() {
        if (tipDialog != null && tipDialog.isShowing()
                && AccessibilityUtils.isEnabled(tipDialog.getContext())) {
            tipDialog.dismiss();
        }
    }

    public void release() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }
}
