/*
 * Runs a non-cancellable dialog that walks through three stages: a start prompt, a loading stage
 * and a result stage. show() builds the views once and wires the start button. A first click
 * starts the call-log upload through callLogPresenter, updateProgress rewrites the loading text,
 * and showResult sets loaded so the next click takes the confirm branch. The fields dialog,
 * contentView, startButton, loaded and checked are shared by all these methods. showResult does
 * nothing until show() has created the dialog.
 */
package app.calllog.dialpad

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.call.showToast
import app.calllog.mvp.CallLogView
import app.permission.PermissionChecker
import app.ui.dialog.DialogUtils
import app.util.DensityUtils
import app.tracking.agent.Agent
import com.cylerix.android.dearcall.R
import com.cylerix.core.module.ConfigService

class CheckSuspectedDialog(
    val context: Context,
    val callLogPresenter: CallLogView, // Uploads call logs on start and syncs suspected numbers on confirm
    val checkSuspectedListener: CheckSuspectedListener
) {
    /**
     * Built once by show() and kept for the life of this object, so later show() calls only
     * re-display it and keep the earlier loaded and checked state.
     */
    private var dialog: Dialog? = null

    // Set when the start button is clicked while it is selected
    private var checked = false
    private var contentView: View? = null
    private var contentText: TextView? = null
    private var startButton: TextView? = null
    /**
     * Set only by showResult; once true, a click on the unselected start button runs the confirm
     * branch instead of starting another upload.
     */
    private var loaded = false

    fun show() {
        if (dialog != null) {
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }
            return
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_check_suspected, null)

        // Neither the back key nor an outside touch closes the dialog, so the close icon and the
        // start button are the only ways to dismiss it.
        dialog = DialogUtils.showViewDialog(context, contentView!!)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        contentText = contentView!!.findViewById(com.cylerix.core.R.id.tv_content)
        // Closing turns automatic posting of suspected numbers off before notifying the listener.
        contentView!!.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dialog?.dismiss()
            Agent.instance.onEvent("A10000026")
            ConfigService.getInstance().settingModule.setAutoPostSuspectedNumber(false)
            checkSuspectedListener.onClose()
        }

        startButton = contentView!!.findViewById(R.id.tv_start_check)
        startButton?.setOnClickListener {
            // The button has three states. Selected means the loading stage set below is running,
            // so a click dismisses the dialog and marks it checked. Unselected before results
            // starts the upload. Unselected after showResult confirms.
            if (startButton!!.isSelected) {
                checked = true
                dialog?.dismiss()
                checkSuspectedListener.onDismissed()
                Agent.instance.onEvent("A10000027")
            } else if (!loaded) {
                // Switches the button to its loading look and shows progress starting at "0".
                // Later values arrive through updateProgress.
                startButton?.setBackgroundDrawable(null)
                startButton?.isSelected = true
                val color = ContextCompat.getColor(context, com.cylerix.core.R.color.t2)
                startButton?.setTextColor(color)
                startButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(com.cylerix.core.R.dimen.common_txt_size_14))

                startButton?.text = context.getString(com.cylerix.core.R.string.calllog_baohuo_btn_yczhtjc)
                contentText?.text = context.getString(com.cylerix.core.R.string.calllog_baohuo_txt_loading, "0")
                callLogPresenter.uploadHistoryCallLogs()
                Agent.instance.onEvent("A10000025")
            } else {
                Agent.instance.onEvent("A10000038")
                dialog?.dismiss()
                val viewSwitch = contentView?.findViewById<LinearLayout>(R.id.view_switch)
                // view_switch is made visible only by showResult for a nonzero total, so this
                // title matches the button text that showResult chose.
                val title = if (viewSwitch?.visibility == View.VISIBLE) {
                    context.getString(com.cylerix.core.R.string.calllog_baohuo_btn_kqsrlj)
                } else {
                    context.getString(com.cylerix.core.R.string.calllog_baohuo_btn_qyldfh)
                }
                // If any one of the four checks reports something missing, the permission dialog
                // is shown. Only when none is missing does the success toast appear.
                val needsPermission = PermissionChecker.needsDefaultDialer(context) ||
                        PermissionChecker.needsAccessibility(context) ||
                        PermissionChecker.needsNotificationListener(context) ||
                        PermissionChecker.needsAutoLaunch(context)
                if (needsPermission) {
                    PermissionChecker.checkOrShowDialog(
                        context,
                        title = title
                    )
                } else {
                    showToast(com.cylerix.core.R.string.common_msg_openok)
                }

                val switchView = contentView?.findViewById<ImageView>(R.id.iv_switch)
                // The switch's selected state is preselected by showResult for nonzero totals and
                // flipped by SwitchClickListener.
                val isEnabled = switchView?.isSelected!!
                // Only writes true. A switch turned off leaves the stored setting unchanged,
                // though syncSuspectedNumbers still receives false.
                if (isEnabled) {
                    Agent.instance.onEvent("A00000020")
                    ConfigService.getInstance().settingModule.setAutoPostSuspectedNumber(isEnabled)
                }
                callLogPresenter.syncSuspectedNumbers(isEnabled)
                checkSuspectedListener.onConfirm()
            }
        }

        dialog?.window?.let { window ->

            window.attributes.apply {
                // Leaves 32dp on each side. For example, a 1080px-wide screen at density 3 gives
                // 1080 - 192 = 888px.
                width = DensityUtils.getScreenWidth() - DensityUtils.dp2px(64F)
                window.attributes = this
            }
        }

        Agent.instance.onEvent("A10000024")
        dialog?.show()
    }

    /**
     * Returns false while the dialog is unbuilt or still showing. After a dismissal it returns
     * checked, which only the selected-button click sets and no method here clears.
     */
    fun isChecked(): Boolean {
        val isShowing = dialog?.isShowing ?: return false
        return if (isShowing) {
            false
        } else {
            checked
        }
    }

    fun updateProgress(progress: Int) {
        contentText?.text = context.getString(com.cylerix.core.R.string.calllog_baohuo_txt_loading, progress.toString())
    }

    fun showResult(total: Int) {
        if (dialog == null) return

        // Restores the normal unselected button look, so the start button's next click goes to the
        // confirm branch.
        loaded = true
        startButton?.isSelected = false
        val color = ContextCompat.getColor(context, com.cylerix.core.R.color.text_color_simple_selector)
        startButton?.setTextColor(color)
        startButton?.setBackgroundResource(com.cylerix.core.R.drawable.simple_background_selector)
        startButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(com.cylerix.core.R.dimen.common_txt_size_16))

        val imageView = contentView?.findViewById<ImageView>(com.cylerix.core.R.id.iv_icon)
        // Stops any animation on the icon before it is swapped for the result image.
        imageView?.clearAnimation()

        // A total of 0 shows the empty result with no switch. A total of 3, for example, formats
        // "3" into the done text and reveals the switch already selected.
        if (total == 0) {
            contentText?.text = context.getString(com.cylerix.core.R.string.calllog_baohuo_txt_fchanq)
            startButton?.text = context.getString(com.cylerix.core.R.string.calllog_baohuo_btn_qyldfh)
            imageView?.setImageResource(com.cylerix.core.R.drawable.ic_save_popup)
            Agent.instance.onEvent("A10000030")
        } else {
            contentText?.text = context.getString(com.cylerix.core.R.string.calllog_baohuo_txt_done, total.toString())
            startButton?.text = context.getString(com.cylerix.core.R.string.calllog_baohuo_btn_kqsrlj)
            imageView?.setImageResource(com.cylerix.core.R.drawable.ic_shield_popup)

            contentView?.findViewById<LinearLayout>(R.id.view_switch)?.visibility = View.VISIBLE
            contentView?.findViewById<ImageView>(R.id.iv_switch)?.let {
                it.isSelected = true
                it.setOnClickListener(SwitchClickListener(it))
            }
        }
    }

    interface CheckSuspectedListener {
        fun onClose()
        fun onConfirm()
        fun onDismissed()
    }

    /**
     * Flips the switch on each tap and logs an event only when it turns off.
     */
    private class SwitchClickListener(private val imageView: ImageView) : View.OnClickListener {
        override fun onClick(v: View?) {
            imageView.isSelected = !imageView.isSelected
            if (!imageView.isSelected) {
                Agent.instance.onEvent("A10000028")
            }
        }
    }
}
