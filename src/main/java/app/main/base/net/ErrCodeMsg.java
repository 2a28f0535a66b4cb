package app.main.base.net;

import app.util2.ErrorMessageUtil;

/**
 * The message shown for a result code of the server API: no network for -65534, an empty text for
 * the token codes (-5, 103, 221, which are handled elsewhere), and the generic error, or no network
 * when offline, for any other code.
 */
public class ErrCodeMsg {

    public static String get(int ret) {
        return ErrorMessageUtil.getErrorMessage(ret);
    }
}
