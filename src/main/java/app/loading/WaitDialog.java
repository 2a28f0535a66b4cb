/*
 * Wraps a dialog that shows a loading animation with an optional message. The constructor calls
 * ensureDialog once to inflate the layout and build the dialog, so showMessage and dismiss always
 * act on that same dialog. showMessage updates the text, shows the dialog if needed and starts the
 * animation, and dismiss hides the dialog and stops the animation.
 */
package app.loading;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cylerix.appcommonres.view.CommonN1;

import app.call.ResourceIds;
import com.cylerix.android.dearcall.R;

import app.ui.dialog.DialogUtils;

public class WaitDialog {
    public Dialog dialog;
    public CommonN1 loadingView;
    public TextView messageView;
    public Context context;

    public WaitDialog(Context context) {
        this.context = context;
        this.ensureDialog();
    }

    public void showMessage(String text) {
        ensureDialog();
        // A null or empty message hides the text view rather than leaving a blank line.
        messageView.setVisibility(
                TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE
        );
        messageView.setText(text);

        // Repeated showMessage calls only update the text and restart the animation, without
        // showing the dialog a second time.
        if (!dialog.isShowing()) {dialog.show();}

        loadingView.startLoading();

    }

    public final void ensureDialog() {
        // Only the first call builds the views, and later calls keep the existing dialog and its
        // views.
        if (dialog != null) return;

        View view = LayoutInflater.from(context).inflate(R.layout.layout_wait_loading, null);
        loadingView = view.findViewById(ResourceIds.view_n1);
        messageView = view.findViewById(ResourceIds.tv_tip);
        dialog = DialogUtils.showViewDialog(context, view);

    }

    public void dismiss() {
        if (dialog == null) return;

        // The animation is stopped only when the dialog was visible, so a second dismiss does
        // nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
            loadingView.stopLoading();
        }
    }

}
