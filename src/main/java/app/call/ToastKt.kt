package app.call

import app.util2.ToastUtil
import lib.util.Logger

/**
 * Top-level wrappers that pass their argument unchanged to ToastUtil or Logger.
 */
fun showToast(resId: Int) {
    ToastUtil.showToastResShort(resId)
}

fun showToastText(msg: String) {
    ToastUtil.showToastShort(msg)
}

fun logDebug(msg: String) {
    Logger.d(msg)
}
