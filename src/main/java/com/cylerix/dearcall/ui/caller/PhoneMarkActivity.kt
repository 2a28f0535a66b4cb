/*
 * Lets the user choose mark types for a phone number, or for a contact, and submit them through
 * MarkPresenter. The launch helpers pass a number and a title. onCreate fills in the title, sets
 * up a three-column grid of MarkTypeAdapter items and calls initData. onMarksLoaded fills the grid
 * and plays the MotionLayout enter transition. Selection callbacks enable the mark button only
 * while at least one type is selected. Pressing it asks once for consent to sync mark data, then
 * submits through the presenter, whose onFinished or onError callbacks close the screen with the
 * reverse animation.
 */
package com.cylerix.dearcall.ui.caller

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tracking.agent.Agent
import com.cylerix.core.utils.DeviceIdUtil
import com.cylerix.core.utils.Logger
import app.ui.dialog.DialogUtils
import app.main.base.net.ErrCodeMsg
import app.ui.base.BaseActivity
import app.call.ResourceIds
import app.call.showToast
import app.call.showToastText
import app.call.ui.mark.MarkTypeAdapter
import app.call.handler.MarkView
import app.call.presenter.MarkPresenter
import com.cylerix.core.R
import com.cylerix.core.dao.model.MarkType
import com.cylerix.core.utils.ConfigMng
import com.github.android.contacts.Contact
import com.google.gson.Gson

/**
 * 描述 标记电话号码
 *
 */
class PhoneMarkActivity : BaseActivity<MarkView>(), MarkView.MarkViewCallback,
    MarkTypeAdapter.MarkSelectListener {

    companion object {

        /**
         * Opens the marking screen with the number and title as extras. Passing 0, 0 to
         * overridePendingTransition stops the window animation, so the MotionLayout transition is
         * the only one shown.
         */
        fun launch(activity: Activity, number: String, title: String) {
            val intent = Intent(activity, PhoneMarkActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("key_number", number)
            intent.putExtra("key_TITLE", title)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }

        /**
         * The activity is opened only for a non-null number. A null number does nothing, and the
         * default title is an empty string.
         */
        fun launchIfNumberPresent(
            activity: Activity,
            number: String?,
            titleStr: String = ""
        ) {
            if (number != null) {
                launch(activity, number, titleStr)
            }
        }
    }

    private lateinit var markTypeAdapter: MarkTypeAdapter

    private lateinit var number: String

    /**
     * Filled only when a "key_contact" JSON extra is present. Its initialization is checked before
     * the contact is used for the title.
     */
    private lateinit var contact: Contact

    /**
     * The listener is set before transitionToStart. The activity then finishes once the reverse
     * transition completes.
     */
    private fun closeWithAnimation() {
        findViewById<MotionLayout>(ResourceIds.markViewMotion).setTransitionListener(
            object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(layout: MotionLayout?, startId: Int, endId: Int) {
                }

                override fun onTransitionChange(layout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
                }

                override fun onTransitionTrigger(layout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
                }

                override fun onTransitionCompleted(layout: MotionLayout?, currentId: Int) {
                    finish()
                }

            }
        )
        findViewById<MotionLayout>(ResourceIds.markViewMotion).transitionToStart()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Called after marks are submitted successfully. It shows a success toast, then closes with
     * the exit animation.
     */
    override fun onFinished() {
        showToast(R.string.tag_msg_tagsuccess)
        closeWithAnimation()
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun onClickCancel(view: View) {
        closeWithAnimation()
    }

    /**
     * The first time, a non-cancelable dialog asks for consent. Pressing OK saves the consent flag
     * and then submits. Once the flag is true, later clicks skip the dialog and submit directly.
     * Both paths show loading. They submit by number when the number is non-empty, and otherwise
     * by contact.
     */
    fun onClickMark(view: View) {
        if (!ConfigMng.getInstance().getBoolean("key_is_agree_sync_mark_data", false)) {
            val listener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                Agent.getInstance().onEvent("A40000026")
                // The flag is saved before submitting, so it stays set even if the submit then
                // fails.
                ConfigMng.getInstance().putBoolean("key_is_agree_sync_mark_data", true)
                ConfigMng.getInstance().applyChanges()
                showLoading(true)
                if (!TextUtils.isEmpty(number)) {
                    presenter.showMarksForNumber(
                        number,
                        markTypeAdapter.getMarkTypes()
                    )
                } else {
                    presenter.showMarks(
                        contact,
                        markTypeAdapter.getMarkTypes()
                    )
                }
            }
            Agent.getInstance().onEvent("A40000025")
            val dialog = DialogUtils.showSimpleDialog(
                this, getString(R.string.tag_txt_warning), R.string.common_btn_ok1,
                R.string.common_btn_cancel, listener, null
            )
            // The dialog cannot be dismissed by back or by an outside touch, so the user must
            // choose a button.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } else {
            showLoading(true)
            if (!TextUtils.isEmpty(number)) {
                presenter.showMarksForNumber(number, markTypeAdapter.getMarkTypes())
            } else {
                presenter.showMarks(contact, markTypeAdapter.getMarkTypes())
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.layout_mark_view)
        //检查设备号是否变了
        val devId = DeviceIdUtil.getDeviceId(this)
        // The current id is the default, so if nothing is stored no refresh happens. The presenter
        // refreshes only when a stored id differs.
        val oldDevId = ConfigMng.getInstance()
            .getString("key_device_id", devId)
        if (devId != oldDevId) {
            Logger.d("DeviceId not same :$oldDevId -> $devId")
            presenter.refresh()
        }
        markTypeAdapter = MarkTypeAdapter(this)
        findViewById<RecyclerView>(ResourceIds.viewRecycler).run {
            // Mark types are laid out three per row.
            layoutManager = GridLayoutManager(context, 3)
            adapter = markTypeAdapter
        }

        number = intent.getStringExtra("key_number")
        val json = intent.getStringExtra("key_contact")

        if (!TextUtils.isEmpty(json)) {
            contact = Gson().fromJson(json, Contact::class.java)
        }

        // The title is chosen in three ways. A non-empty title extra is shown as given, with the
        // tips visible. With no title and a non-empty number, a fixed string is used. With
        // neither, the contact's display name is used if a contact was parsed, and the tips are
        // shown.
        var title = intent.getStringExtra("key_TITLE")
        if (title.isNullOrEmpty()) {
            if (!TextUtils.isEmpty(number)) {
                title = getString(R.string.tag_txt_qbjldxx)
            } else {
                if (::contact.isInitialized) {
                    title = contact.getDisplayName()
                }
                findViewById<TextView>(ResourceIds.tvTips).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(ResourceIds.tvTips).visibility = View.VISIBLE
            Agent.getInstance().onEvent("A40000010")
        }

        findViewById<TextView>(ResourceIds.tvTitle).text = title
        initData()
        presenter.hide()
        // A tap on the MotionLayout root counts as a dismiss and closes the screen.
        findViewById<MotionLayout>(ResourceIds.markViewMotion).setOnClickListener {
            closeWithAnimation()
        }
    }


    override fun createPresenter(): MarkView {
        return MarkPresenter(this)
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * Hides loading, replaces the adapter's types and plays the enter transition, so the sheet
     * animates in only once marks are available.
     */
    override fun onMarksLoaded(marks: List<MarkType>?) {
        hideLoading()
        markTypeAdapter.setMarkTypes(marks)
        findViewById<MotionLayout>(ResourceIds.markViewMotion).transitionToEnd()
    }

    /**
     * Runs on the UI thread. When hasSelected is false, the adapter is rescanned, so clearing one
     * item keeps the button enabled while another item is still selected. For example, with two
     * selected and one cleared, the button stays enabled; clearing the last one disables it.
     */
    override fun onSelectChanged(hasSelected: Boolean) {
        runOnUiThread {
            markTypeAdapter.notifyDataSetChanged()
            if (hasSelected) {
                findViewById<TextView>(ResourceIds.tv_Mark).isEnabled = true
                findViewById<TextView>(ResourceIds.tv_Mark).requestLayout()
            } else {
                var hasSelectedImpl = false
                markTypeAdapter.getMarkTypes()?.forEach {
                    if (it.isSelect) {
                        hasSelectedImpl = true
                    }
                }
                findViewById<TextView>(ResourceIds.tv_Mark).isEnabled = hasSelectedImpl
                findViewById<TextView>(ResourceIds.tv_Mark).requestLayout()
            }
        }
    }

    /**
     * Maps the error code to a message with ErrCodeMsg, shows it as a toast, then closes the
     * screen just as a success does.
     */
    override fun onError(ret: Int) {
        val msg = ErrCodeMsg.get(ret)
        showToastText(msg)
        closeWithAnimation()
    }
}
