/*
 * Static factories for the app's standard dialogs. Each method fills a DialogBuilder or
 * ListDialogBuilder with a layout, title, message and button labels with their listeners, and
 * returns the Dialog from the builder's create. The resource-id variants resolve strings and
 * delegate down a chain ending in showDialog. createViewDialog instead wraps any view in a plain
 * Dialog, either full screen or placed at a given gravity. Centered dialogs share createBuilder's
 * layout, the three-button one uses the bottom builder, and list dialogs have their own layout.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.util.DensityUtils;
import com.cylerix.android.dearcall.R;
import app.ui.dialog.builder.DialogBuilder;
import app.ui.dialog.builder.ListDialogBuilder;

public class DialogUtils {

    /**
     * 带title的窗口
     */
    public static Dialog showDialog(Context mContext,
                                    String message, String title, int messageid, int cancelid,
                                    DialogInterface.OnClickListener onOkListener,
                                    DialogInterface.OnClickListener onCancelListener) {
        // 以默认的format生成一个dialog，根据参数自动加上okBtn，cancelted.
        DialogBuilder mBuilder = createBuilder(mContext);
        // title may be null, which is what showDialogWithTitleRes passes when it gets no title
        // resource.
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(messageid, onOkListener);
        mBuilder.setNegativeButton(cancelid, onCancelListener);
        return mBuilder.create();
    }

    /**
     * title ,normal dialog
     */
    public static Dialog showDialogWithTitleRes(Context mContext,
                                                String message, int titleid, int messageid, int cancelid,
                                                DialogInterface.OnClickListener onOkListener,
                                                DialogInterface.OnClickListener onCancelListener) {
        String title = null;
        // Only positive ids are resolved. For example, titleid 0, as showDialogWithMessageRes
        // passes, leaves title null while the message and buttons are set as usual.
        if (titleid > 0) title = mContext.getString(titleid);
        return showDialog(mContext, message, title, messageid, cancelid, onOkListener, onCancelListener);
    }

    /**
     * 以资源id作为内容的窗口
     */
    public static Dialog showDialogWithMessageRes(Context context, int msgID, int okText, int cancelText, DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener) {
        // getString throws Resources.NotFoundException for an unknown msgID. Title id 0 means the
        // dialog has no title.
        String message = context.getString(msgID);
        return showDialogWithTitleRes(context, message, 0, okText, cancelText, onOkListener, onCancelListener);
    }

    public static Dialog showSimpleDialog(Context mContext, String message, int okid, int cancelid,
                                          DialogInterface.OnClickListener onOkListener,
                                          DialogInterface.OnClickListener onCancelListener) {
        // This is showDialog without setTitle, so the builder keeps its own default title.
        DialogBuilder mBuilder = createBuilder(mContext);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(okid, onOkListener);
        mBuilder.setNegativeButton(cancelid, onCancelListener);
        return mBuilder.create();
    }

    public static DialogBuilder createBuilder(Context mContext) {
        // 以默认的format生成一个dialog，根据参数自动加上okBtn，cancelted.
        DialogBuilder mBuilder = new DialogBuilder(mContext);
        // Every centered dialog built here starts from this layout, so changing it changes all of
        // them except the bottom and list variants.
        mBuilder.setLayout(R.layout.dialog_custom_normal);
        return mBuilder;
    }

    public static DialogBuilder createBottomBuilder(Context mContext) {
        // 以默认的format生成一个dialog，根据参数自动加上okBtn，cancelted.
        DialogBuilder mBuilder = new DialogBuilder(mContext);
        // The vertical layout, full width and BOTTOM | FILL_HORIZONTAL gravity dock the dialog to
        // the bottom edge across the screen. showThreeButtonDialog uses this builder.
        mBuilder.setLayout(R.layout.dialog_custom_normal_vertical);
        mBuilder.setFullWidth(true);
        mBuilder.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        return mBuilder;
    }

    /**
     * 仅一个确定按钮的窗口
     */
    public static Dialog showConfirmDialog(Context mContext, int message, int okid,
                                           DialogInterface.OnClickListener onOkListener) {
        DialogBuilder mBuilder = createBuilder(mContext);
        // message is a string resource id here, while showMessageDialog takes the text itself.
        mBuilder.setMessageRes(message);
        mBuilder.setPositiveButton(okid, onOkListener);
        return mBuilder.create();
    }

    /**
     * 仅一个确定按钮的窗口
     */
    public static Dialog showMessageDialog(Context mContext, String message, int okid,
                                           DialogInterface.OnClickListener onOkListener) {
        DialogBuilder mBuilder = createBuilder(mContext);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(okid, onOkListener);
        return mBuilder.create();
    }
    /**
     * 仅一个确定按钮的窗口,但是没有取消按钮
     */
    public static Dialog showTitledDialog(Context mContext, String message, String title, int okid,
                                          DialogInterface.OnClickListener onOkListener) {
        // Like showDialog without a negative button, so only the positive button is set.
        DialogBuilder mBuilder = createBuilder(mContext);
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(okid, onOkListener);
        return mBuilder.create();
    }

    /**
     * 自定义带title的三个button窗口
     */
    public static Dialog showThreeButtonDialog(Context mContext, String message, String title,
                                               int oknameid, int ltnamid, int cancelnameid,
                                               DialogInterface.OnClickListener onOkListener,
                                               DialogInterface.OnClickListener onltListener,
                                               DialogInterface.OnClickListener onCancelListener) {
        // 以默认的format生成一个dialog，根据参数自动加上okBtn，cancelted.
        DialogBuilder mBuilder = createBottomBuilder(mContext);
        mBuilder.setMessage(message);
        mBuilder.setTitle(title);
        // The ids map ok to positive, cancel to negative and ltnamid to neutral.
        mBuilder.setPositiveButton(oknameid, onOkListener);
        mBuilder.setNegativeButton(cancelnameid, onCancelListener);
        mBuilder.setNeutralButton(ltnamid, onltListener);
        return mBuilder.create();
    }

    /**
     * view dialog
     */
    public static Dialog showViewDialog(Context mContext, View customView) {
        // Centered and not full screen.
        return createViewDialog(mContext, customView, false, Gravity.CENTER);
    }

    public static Dialog createViewDialog(Context mContext, View customView, boolean isFullScreen, int gravity) {
        Dialog dialog;
        // Full screen sizes the content to DensityUtils' screen width and height and ignores
        // gravity. Otherwise the view keeps its own layout params and gravity is applied to the
        // window.
        if (isFullScreen) {
            dialog = new Dialog(mContext, R.style.Dialog_FullScreen);

            Window window = dialog.getWindow();
            if (window != null) {
                // FLAG_FULLSCREEN hides the status bar while this dialog's window is shown.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            dialog.setContentView(customView, new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight()));
        } else {
            dialog = new Dialog(mContext, R.style.Dialog);

            dialog.setContentView(customView);
            dialog.getWindow().getAttributes().gravity = gravity;
        }
        return dialog;
    }

    /**
     * 弹出一个简单的list窗口
     */
    public static Dialog showListDialog(Context context, String title,
                                        BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        // A null long-click listener means only normal item clicks are handled.
        return showListDialogWithLongClick(context, title, adapter, listener, null);
    }

    public static Dialog showListDialogWithLongClick(Context context, String title,
                                                     BaseAdapter adapter, AdapterView.OnItemClickListener listener,
                                                     AdapterView.OnItemLongClickListener longListener) {
        ListDialogBuilder builder = new ListDialogBuilder(context);
        // List dialogs use their own builder and layout instead of createBuilder.
        builder.setLayout(R.layout.dialog_custom_list);

        builder.setAdapter(adapter, listener, longListener);
        builder.setTitle(title);

        return builder.create();
    }

}
