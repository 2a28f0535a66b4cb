/*
 * Setters only record values; nothing is inflated until create, which needs a layout set first.
 * create inflates the layout, fills or hides the title and message, wires each button slot the
 * layout holds, then sets gravity and width on the dialog window. The two button arrays are
 * indexed 0 positive, 1 negative, 2 neutral, matching the ids and which arrays inside create.
 */
package app.ui.dialog.builder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;

/**
 * Builds a dialog from a layout holding a title, a message and up to three buttons
 * (dialog_title, dialog_msg, dialog_btn_ok, dialog_btn_cancel, dialog_btn_neutral). A button
 * without a text is hidden; a button without a listener just closes the dialog.
 */
public class DialogBuilder {
    private final Context context;
    private int layout;
    private boolean fullWidth;
    private int gravity = Gravity.CENTER;
    private CharSequence title;
    private CharSequence message;
    /**
     * String ids for the button texts; 0 means the slot is unset and its button is hidden.
     */
    private final int[] buttonTexts = new int[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessageRes(int message) {
        this.message = context.getString(message);
    }

    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        setButton(0, text, listener);
    }

    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        setButton(1, text, listener);
    }

    public void setNeutralButton(int text, DialogInterface.OnClickListener listener) {
        setButton(2, text, listener);
    }

    private void setButton(int index, int text, DialogInterface.OnClickListener listener) {
        // Setting the same slot again replaces both its text and its listener.
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
    }

    public Dialog create() {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        View view = LayoutInflater.from(context).inflate(layout, null);
        bindText(view.findViewById(R.id.dialog_title), title);
        bindText(view.findViewById(R.id.dialog_msg), message);
        int[] ids = {R.id.dialog_btn_ok, R.id.dialog_btn_cancel, R.id.dialog_btn_neutral};
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int i = 0; i < ids.length; i++) {
            TextView button = view.findViewById(ids[i]);
            // Slots whose id is absent from the layout are skipped, so a layout may carry fewer
            // buttons.
            if (button == null) continue;
            if (buttonTexts[i] == 0) {
                button.setVisibility(View.GONE);
                continue;
            }
            button.setText(buttonTexts[i]);
            // Copied to effectively final locals, as the click lambda cannot capture the changing
            // loop index.
            DialogInterface.OnClickListener listener = buttonListeners[i];
            int buttonWhich = which[i];
            button.setOnClickListener(v -> {
                // A given listener must dismiss the dialog itself; only the default path closes
                // it.
                if (listener != null) {
                    listener.onClick(dialog, buttonWhich);
                } else {
                    dialog.dismiss();
                }
            });
        }
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
            // Without fullWidth the window keeps the size the dialog style gives it.
            if (fullWidth) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return dialog;
    }

    private static void bindText(TextView view, CharSequence text) {
        if (view == null) return;
        // Null or empty text hides the view, so an unset title or message takes no space.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}
