/*
 * Turns a numeric error code into a localized message and, for session-related codes, posts an
 * EventBus notification instead. The default message depends on connectivity: a generic
 * system-error text when the device is connected and the no-network text otherwise, and specific
 * codes then override it. showErrorToast and getErrorMessage use the context stored by
 * setAppContext, so they yield an empty string until that context is set.
 */
package app.util2;

import android.content.Context;

import com.cylerix.common.event.NotifyEvent;

import app.resource.StringResource;

import com.cylerix.core.utils.DeviceIdUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * code 转 ErrorMessage
 */
public class ErrorMessageUtil {

    public static Context appContext;

    public static void setAppContext(Context context) {
        ErrorMessageUtil.appContext = context;
    }

    public static void showErrorToast(int code) {
        String errorMessage = getErrorMessage(code);
        ToastUtil.showToast(errorMessage, 0);
    }

    public static String getErrorMessage(int code) {
        return buildErrorMessage(appContext, code, null);
    }

    /**
     * The message list is not read, and a null context returns an empty string before any event is
     * posted.
     */
    public static String buildErrorMessage(Context context, int code, List<String> message) {
        if(context == null) return "";

        // Codes that no case below lists keep this connectivity-based default.
        String errorMessage = DeviceIdUtil.isNetworkConnected(context) ? context.getString(StringResource.common_msg_sysmistake) : context.getString(StringResource.home_msg_nonetwork);

        switch (code){
            case -65534: // 网络联接失败
                errorMessage = context.getString(StringResource.home_msg_nonetwork);
                break;
            // Codes -5 and 103 post TOKEN_INVALID and 221 posts TOKEN_LOGOUTED. All three return
            // an empty string, which ToastUtil's handler ignores, so no toast appears for them.
            case -5 :
            case 103:
                EventBus.getDefault().post(new NotifyEvent.NotifyMessage(NotifyEvent.NotifyType.TOKEN_INVALID));
                errorMessage = "";
                break;
            case 221:
                EventBus.getDefault().post(new NotifyEvent.NotifyMessage(NotifyEvent.NotifyType.TOKEN_LOGOUTED));
                errorMessage = "";
                break;
        }

        return errorMessage;
    }

}
