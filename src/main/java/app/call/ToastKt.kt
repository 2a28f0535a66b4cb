/*
 * Top-level shortcuts that pass short toasts, by string resource or text, to ToastUtil, and debug
 * messages to Logger.
 */
package app.call

import app.util2.ToastUtil
import com.cylerix.core.utils.Logger

fun showToast(resId: Int) {
    ToastUtil.showToastResShort(resId)
}

fun showToastText(msg: String) {
    ToastUtil.showToastShort(msg)
}

fun logDebug(msg: String) {
    Logger.d(msg)
}

@JvmName("logDebugReceiver")
fun String.logDebug() {
    Logger.d(this)
}
