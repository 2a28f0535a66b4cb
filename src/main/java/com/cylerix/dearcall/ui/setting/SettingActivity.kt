/*
 * Runs the settings screen: each row is a CommonList found by its ResourceIds id, and the public
 * methods taking a View open sub-screens or run one action. Two switches, for the permanent
 * notification and for the floating window, store their state in ConfigService's settingModule and
 * start or stop PermanentService. When a permission is missing, a switch listener marks its row as
 * selected, opens a guide screen and starts a Timer that polls every 500 ms until the permission
 * appears, then relaunches this screen. onResume then clears the mark and either saves the setting
 * or unchecks the switch. Update checks go through the presenter, which calls back
 * onUpdateAvailable or onNoUpdate.
 */
package com.cylerix.dearcall.ui.setting

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton

import com.cylerix.common.view.CommonList
import com.cylerix.core.R
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.agent.UsingTimeEvent
import com.cylerix.core.api.ServiceAddress
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService
import com.cylerix.dearcall.ui.loading.LoadingActivity
import com.cylerix.dearcall.ui.loading.guide.FloatPermissionGuideActivity
import com.cylerix.dearcall.ui.loading.guide.PushOpenGuideActivity

import app.ui.dialog.DialogUtils
import ui.popmenu.PopMenu
import ui.popmenu.adapter.RightIconMenuAdapter
import app.ui.base.BaseMvpActivity
import app.ui.base.AppManager
import app.util2.ToastUtil
import app.call.AppController
import app.call.ResourceIds
import app.notify.NotificationHelper
import app.config.UpdateCheckContract
import app.config.impl.UpdateCheckPresenter
import app.telephony.ActivityNavigator
import app.telephony.PhoneCallUtils
import app.util.ClipboardHelper
import app.permission.AccessibilityUtils
import app.permission.rom.DeviceUtil
import app.permission.rom.FloatPermissionState
import com.cylerix.core.utils.AppInfo
import sdk.kit.info.BuildConfig
import com.cylerix.core.utils.Logger
import app.tracking.agent.Agent

import java.util.Timer
import java.util.TimerTask

class SettingActivity : BaseMvpActivity<UpdateCheckContract>(), UpdateCheckContract.UpdateCheckView {
    /**
     * The one polling timer shared by both switch listeners and FloatOnConfirmListener. Each new
     * poll cancels the old one before replacing it. The task that sees the permission granted
     * cancels it, and so does onDestroy.
     */
    private var timer: Timer? = null

    /**
     * language_key and language_value are parallel arrays, so the display name is found by
     * position: if the saved key sits at index 2 of language_key, the title is language_value[2].
     * The saved language must be one of the keys.
     */
    private val languageTitle: String
        get() {
            val lang = LanguageUtil.getSavedLanguage()
            val name = resources.getStringArray(R.array.language_value)
            val nameKeys = resources.getStringArray(com.cylerix.android.dearcall.R.array.language_key)
            return name[nameKeys.indexOf(lang)]
        }

    override fun getTitleRes(): Int {
        return R.string.setting_txt_setting
    }

    /**
     * The switches are given their starting states in refreshItems before the listeners are bound.
     * The listeners also ignore any change made while the button is not pressed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_setting)
        findViewById<CommonList>(ResourceIds.recording)?.visibility = View.GONE
        updateServiceVisibility()
        refreshItems()
        Agent.getInstance().onEvent("A50000003")
        bindSwitchListeners()
    }

    /**
     * The update row shows "v" plus the version name, for example "v3.1.0", and shows the red dot
     * only while presenter.hasNewVersion() is true.
     */
    private fun refreshItems() {
        findViewById<CommonList>(ResourceIds.language)?.setRightTxt(languageTitle)
        findViewById<CommonList>(ResourceIds.update)?.setRightTxt("v" + AppInfo.getVersionName(this))
        findViewById<CommonList>(ResourceIds.update)?.setRedVisibly(if (presenter.hasNewVersion()) View.VISIBLE else View.GONE)

        syncPermanentSwitch()
        syncPermanentWindowSwitch()
    }

    private fun bindSwitchListeners() {
        findViewById<CommonList>(ResourceIds.showPermanent)?.setSwitchListener(PushSwitchListener(this))
        findViewById<CommonList>(ResourceIds.showPermanentWindow)?.setSwitchListener(floatSwitchListener(this))
    }


    /**
     * The switch shows checked only when the stored flag is set and the system also allows
     * notifications. If the flag is set but notifications are blocked, the switch shows unchecked
     * and the stored flag is left unchanged.
     */
    private fun syncPermanentSwitch() {
        if (ConfigService.getInstance().settingModule.isShowPermanentNotice) {
            if (NotificationHelper.areNotificationsEnabled(this)) {
                findViewById<CommonList>(ResourceIds.showPermanent).setChecked(true)
            } else findViewById<CommonList>(ResourceIds.showPermanent).setChecked(false)
        } else {
            findViewById<CommonList>(ResourceIds.showPermanent).setChecked(false)
        }
    }

    /**
     * Same rule as syncPermanentSwitch, but the system condition is that the accessibility service
     * is enabled.
     */
    private fun syncPermanentWindowSwitch() {
        if (ConfigService.getInstance().settingModule.isShowPermanentWindow) {
            if (AccessibilityUtils.isServiceEnabled(this)) {
                findViewById<CommonList>(ResourceIds.showPermanentWindow).setChecked(true)
            } else findViewById<CommonList>(ResourceIds.showPermanentWindow).setChecked(false)
        } else {
            findViewById<CommonList>(ResourceIds.showPermanentWindow).setChecked(false)
        }
    }

    /**
     * Only TEST_SERVER builds show the server-switch row, which displays the current service port,
     * and the traceless row; all other builds hide both rows.
     */
    private fun updateServiceVisibility() {
        if (BuildConfig.TEST_SERVER) {
            findViewById<CommonList>(ResourceIds.switchService)?.visibility = View.VISIBLE
            findViewById<CommonList>(ResourceIds.switchService).setRightTxt(ServiceAddress.getServicePort())
            findViewById<CommonList>(ResourceIds.traceless)?.visibility = View.VISIBLE
        } else {
            findViewById<CommonList>(ResourceIds.switchService)?.visibility = View.GONE
            findViewById<CommonList>(ResourceIds.traceless)?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // The default-dialer row is shown only if the dialer role can be requested and no
        // LoadingActivity is in AppManager's stack. Otherwise the row is hidden.
        if (PhoneCallUtils.canRequestDefaultDialer(this) && !AppManager.getInstance().hasActivityOfClass(LoadingActivity::class.java)) {
            if (PhoneCallUtils.isDefaultDialer(this)) {
                // The analytics event is logged only when the row still reads setting_txt_notset
                // from an earlier pass. It therefore fires on the change from not set to set, not
                // on every resume while the app is already the default dialer.
                if (findViewById<CommonList>(ResourceIds.setDialer).tvRightText.text.toString() == getString(R.string.setting_txt_notset)) {
                    FirebaseAnalyticsHelper.onEvent(this, "default_dial")
                }
                findViewById<CommonList>(ResourceIds.setDialer).setRightTxt(getString(R.string.setting_txt_setok))
            } else {
                findViewById<CommonList>(ResourceIds.setDialer).setRightTxt(getString(R.string.setting_txt_notset))
            }
            findViewById<CommonList>(ResourceIds.setDialer).visibility = View.VISIBLE
        } else {
            findViewById<CommonList>(ResourceIds.setDialer).visibility = View.GONE
        }

        // A selected switch marks a pending enable request that sent the user to a permission screen
        if (findViewById<CommonList>(ResourceIds.showPermanent).isSelected) {
            findViewById<CommonList>(ResourceIds.showPermanent).setSelected(false)
            // The permission was granted while the user was away, so the request is saved now. If
            // it was not granted, the switch is unchecked and the stored flag is left alone.
            if (NotificationHelper.areNotificationsEnabled(this)) {
                ConfigService.getInstance().settingModule.isShowPermanentNotice = true
                PermanentService.refreshNotification(this)
            } else {
                findViewById<CommonList>(ResourceIds.showPermanent).setChecked(false)
            }
        } else {
            // With no pending request, the switch is rebuilt from the stored flag and the live
            // permission, so changes made in system settings show up here.
            syncPermanentSwitch()
        }

        if (findViewById<CommonList>(ResourceIds.showPermanentWindow).isSelected) {
            findViewById<CommonList>(ResourceIds.showPermanentWindow).setSelected(false)
            // Two cases save the window setting. When isMiui() is false, only the accessibility
            // service must be enabled. When isMiui() is true, checkState must also return 1. In
            // any other case the switch goes back to unchecked.
            if (AccessibilityUtils.isServiceEnabled(this) && !DeviceUtil.isMiui()) {
                ConfigService.getInstance().settingModule.isShowPermanentWindow = true
                PermanentService.showWindowDelayed(this)
                // Posting on the row's view runs the notification refresh on the main thread, 400
                // ms after showWindowDelayed is asked to show the window.
                findViewById<CommonList>(ResourceIds.showPermanentWindow).postDelayed({ PermanentService.refreshNotification(this@SettingActivity) }, 400L)
            } else if (DeviceUtil.isMiui() && FloatPermissionState.checkState(this) == 1 && AccessibilityUtils.isServiceEnabled(this)) {
                ConfigService.getInstance().settingModule.isShowPermanentWindow = true
                PermanentService.showWindowDelayed(this)
                findViewById<CommonList>(ResourceIds.showPermanentWindow).postDelayed({ PermanentService.refreshNotification(this@SettingActivity) }, 400L)
            } else {
                findViewById<CommonList>(ResourceIds.showPermanentWindow).setChecked(false)
            }
        } else {
            syncPermanentWindowSwitch()
        }
    }

    fun onBlock(view: View) {
        // Each of these row handlers reports an Agent event where one is given, then opens the
        // matching screen or action.
        Agent.getInstance().onEvent("A50000015")
        SettingInterceptActivity.start(this)
    }

    fun onTraceless(view: View) {
        TracelessActivity.start(this)
    }

    fun onAbout(view: View) {
        Agent.getInstance().onEvent("A50000018")
        SettingAboutActivity.start(this)
    }

    fun onGooglePlay(view: View) {
        Agent.getInstance().onEvent("A50000017")
        ClipboardHelper.openGooglePlay(this)
    }

    /**
     * The message body is the app name, a newline, then "UID:(<userId>)"; for example, user 42
     * gives "UID:(42)". The subject comes from common_txt_feedback.
     */
    fun onFeedback(view: View) {
        val text = StringBuffer().append(getString(R.string.app_call_name)).append("\n")
                .append(String.format("UID:(%s)", CoreService.getInstance().accountModule.userId))
        sendFeedbackEmail(this, getString(R.string.common_txt_feedback), text.toString(), "feedback@support.example")
    }

    fun onAppCheck(view: View) {
        Agent.getInstance().onEvent("A50000016")
        presenter.checkForUpdate()
    }

    fun onSwitchService(view: View) {
        // GOOGLE_PLAY builds ignore this row completely.
        if (BuildConfig.GOOGLE_PLAY) {
            return
        }
        // The three buttons are: out service, dev service and cancel. Choosing either service
        // switches ServiceAddress and restarts the app through LoadingActivity.
        val dialog = DialogUtils.showThreeButtonDialog(
                this,
                getString(R.string.service_select),
                null,
                R.string.service_select_out,
                R.string.service_select_dev,
                R.string.common_btn_cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    ServiceAddress.switchToOutService()
                    LoadingActivity.start(this@SettingActivity)
                },
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    ServiceAddress.switchToDevService()
                    LoadingActivity.start(this@SettingActivity)
                },
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

        // Back and outside touches are blocked, so only one of the three buttons can close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    fun onNetMonitor(view: View) {
        SettingNetMonitorActivity.start(this)
    }

    override fun createPresenter(): UpdateCheckContract {
        // This activity is passed as the view, so results of checkForUpdate come back through
        // onUpdateAvailable or onNoUpdate.
        return UpdateCheckPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any polling task that is still running, so it cannot relaunch the
        // screen after it closes.
        if (timer != null) {
            timer!!.cancel()
        }
    }

    /**
     * Listener for the permanent-notification switch. It acts only on user presses (isPressed), so
     * checked states set from code fire no dialogs or guides.
     */
    internal class PushSwitchListener(private val activity: SettingActivity) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val item = activity
            if (buttonView.isPressed) {
                // Turning on without notification permission marks the row as selected, which
                // tells onResume a request is pending. It then opens the guide and starts a new
                // poll.
                if (isChecked) {
                    if (!NotificationHelper.areNotificationsEnabled(activity)) {
                        activity.findViewById<CommonList>(ResourceIds.showPermanent).setSelected(true)
                        PushOpenGuideActivity.start(activity)
                        if (item.timer != null) {
                            item.timer!!.cancel()
                        }
                        // A poll starts unless isMiui() is true and checkState does not return 1.
                        // In that case only onResume will settle the pending request.
                        if (!DeviceUtil.isMiui() || FloatPermissionState.checkState(activity) == 1) {
                            item.timer = Timer()
                            if (item.timer != null) {
                                // A delay of 0 and a period of 500 ms make the first check run at
                                // once, then twice a second.
                                item.timer!!.schedule(PushPermissionTask(activity, this, buttonView, isChecked), 0, 500)
                            }
                        }
                    } else {
                        // Permission is already granted, so the flag is saved and the service
                        // started at once, with no guide.
                        ConfigService.getInstance().settingModule.isShowPermanentNotice = true
                        PermanentService.startIfEnabled(activity)
                    }
                } else {
                    // Turning off asks for confirmation first. OK makes the change final; Cancel
                    // switches back on.
                    val onClickListener = PushOffConfirmListener(item, this, buttonView, isChecked)
                    val onClickListener1 = PushOffCancelListener(item)

                    val f = DialogUtils.showDialogWithMessageRes(activity,
                            R.string.setting_txt_pushtool_closeconfirm,
                            R.string.common_btn_ok,
                            R.string.common_btn_cancel,
                            onClickListener,
                            onClickListener1)
                    f.setCancelable(false)
                    f.setCanceledOnTouchOutside(false)
                    f.show()
                }
            }
        }

        // Polls until notifications are allowed, then reopens the settings screen
        class PushPermissionTask(private val activity: SettingActivity, private val owner: PushSwitchListener, private val buttonView: CompoundButton, private val isChecked: Boolean) : TimerTask() {

            /**
             * Runs on the Timer's thread each 500 ms. Cancelling the timer stops later runs, and
             * launch brings this screen back so onResume can save the pending setting.
             */
            override fun run() {
                if (NotificationHelper.areNotificationsEnabled(activity)) {
                    Logger.log("onCheckPermissionGetTimer")
                    if (activity.timer != null) {
                        activity.timer!!.cancel()
                    }
                    launch(activity)
                }
            }
        }

        /**
         * Handles OK in the turn-off dialog. The switch is already unchecked by the user's press,
         * so this only clears the flag, hides the notification and logs the event.
         */
        internal class PushOffConfirmListener(private val activity: SettingActivity,
                                              private val owner: PushSwitchListener,
                                              private val buttonView: CompoundButton,
                                              private val isChecked: Boolean) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                ConfigService.getInstance().settingModule.isShowPermanentNotice = false
                PermanentService.hideNotification(activity)
                Agent.getInstance().onEvent("A50000025")
            }
        }

        /**
         * Handles Cancel in the turn-off dialog by checking the switch again; the stored flag was
         * never changed.
         */
        internal class PushOffCancelListener(private val activity: SettingActivity) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                activity.findViewById<CommonList>(ResourceIds.showPermanent).setChecked(true)
            }
        }
    }

    /**
     * Listener for the floating-window switch. It follows the same pattern as PushSwitchListener,
     * but it depends on the accessibility service and, when isMiui() is true, also on checkState.
     */
    internal class floatSwitchListener(private val activity: SettingActivity) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val item = activity
            if (buttonView.isPressed) {
                if (isChecked) {
                    if (!AccessibilityUtils.isServiceEnabled(activity)) {
                        // The row is marked selected so that onResume treats the result of the
                        // accessibility guide as a pending request.
                        activity.findViewById<CommonList>(ResourceIds.showPermanentWindow).setSelected(true)
                        FloatPermissionGuideActivity.startWithFlag(activity, false)
                        if (item.timer != null) {
                            item.timer!!.cancel()
                        }
                        if (!DeviceUtil.isMiui() || FloatPermissionState.checkState(activity) == 1) {
                            item.timer = Timer()
                            if (item.timer != null) {
                                item.timer!!.schedule(FloatPermissionTask(activity, this, buttonView, isChecked), 0, 500)
                            }
                        }
                    } else {
                        // The accessibility service is already on, but isMiui() is true and
                        // checkState does not return 1. The extra permission is explained in a
                        // dialog before anything is saved.
                        if (DeviceUtil.isMiui() && FloatPermissionState.checkState(activity) != 1) {
                            val onClickListener = FloatOnConfirmListener(item, this, buttonView, isChecked)
                            val onClickListener1 = FloatOnCancelListener(item)

                            val f = DialogUtils.showDialogWithMessageRes(activity,
                                    R.string.folat_txt_xiaomifloattsi,
                                    R.string.common_btn_ok,
                                    R.string.common_btn_cancel,
                                    onClickListener,
                                    onClickListener1)
                            f.setCancelable(false)
                            f.setCanceledOnTouchOutside(false)
                            f.show()
                        } else {
                            // Both conditions are met, so the flag is saved and the window shown.
                            // The notification is refreshed 400 ms later by
                            // FloatDelayedStartRunnable.
                            ConfigService.getInstance().settingModule.isShowPermanentWindow = true
                            PermanentService.showWindowDelayed(activity)
                            activity.findViewById<CommonList>(ResourceIds.showPermanentWindow).postDelayed(FloatDelayedStartRunnable(activity), 400L)
                        }
                    }
                } else {
                    // Turning off needs confirmation, in the same way as the notification switch.
                    val onClickListener = FloatOffConfirmListener(item, this, buttonView, isChecked)
                    val onClickListener1 = FloatOffCancelListener(item)

                    val f = DialogUtils.showDialogWithMessageRes(activity,
                            R.string.setting_txt_float_colseconfirm,
                            R.string.common_btn_ok,
                            R.string.common_btn_cancel,
                            onClickListener,
                            onClickListener1)
                    f.setCancelable(false)
                    f.setCanceledOnTouchOutside(false)
                    f.show()
                }
            }
        }

        // Polls until the accessibility service is enabled, then reopens the settings screen
        class FloatPermissionTask(private val activity: SettingActivity, private val owner: floatSwitchListener, private val buttonView: CompoundButton, private val isChecked: Boolean) : TimerTask() {

            /**
             * Runs on the Timer's thread. Once the accessibility service is enabled, it cancels
             * the shared timer and relaunches this screen.
             */
            override fun run() {
                if (AccessibilityUtils.isServiceEnabled(activity)) {
                    Logger.log("onCheckPermissionGetTimer")
                    if (activity.timer != null) {
                        activity.timer!!.cancel()
                    }
                    launch(activity)
                }
            }
        }

        /**
         * Handles OK in the extra-permission dialog. It marks the request as pending, asks for the
         * float permission and replaces any running poll with one that waits until checkState
         * returns 1.
         */
        internal class FloatOnConfirmListener(private val activity: SettingActivity,
                                              private val owner: floatSwitchListener,
                                              private val buttonView: CompoundButton,
                                              private val isChecked: Boolean) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
                activity.findViewById<CommonList>(ResourceIds.showPermanentWindow).setSelected(true)
                FloatPermissionState.requestFloatPermission(activity)
                if (activity.timer != null) {
                    activity.timer!!.cancel()
                }
                activity.timer = Timer()
                if (activity.timer != null) {
                    activity.timer!!.schedule(object : TimerTask() {
                        override fun run() {
                            // Only checkState is polled here. onResume also needs the
                            // accessibility service to be enabled before it saves the window
                            // setting.
                            if (FloatPermissionState.checkState(activity) == 1) {
                                Logger.log("onCheckPermissionGetTimer")
                                if (activity.timer != null) {
                                    activity.timer!!.cancel()
                                }
                                launch(activity)
                            }
                        }
                    }, 0, 500)
                }
            }
        }

        /**
         * Handles Cancel in the extra-permission dialog by unchecking the switch. The stored flag
         * was never set on this path, so it needs no change.
         */
        internal class FloatOnCancelListener(private val activity: SettingActivity) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog?.dismiss()
                activity.findViewById<CommonList>(ResourceIds.showPermanentWindow).setChecked(false)
            }
        }

        /**
         * Handles OK in the turn-off dialog: it clears the window flag, hides the floating window
         * and logs the event.
         */
        class FloatOffConfirmListener(private val activity: SettingActivity,
                                      private val owner: floatSwitchListener,
                                      private val buttonView: CompoundButton,
                                      private val isChecked: Boolean) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                ConfigService.getInstance().settingModule.isShowPermanentWindow = false
                PermanentService.hideFloatWindow(activity)
                Agent.getInstance().onEvent("A50000024")
            }
        }

        /**
         * Handles Cancel in the turn-off dialog by checking the switch again, leaving the flag as
         * it was.
         */
        internal class FloatOffCancelListener(private val activity: SettingActivity) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                activity.findViewById<CommonList>(ResourceIds.showPermanentWindow).setChecked(true)
            }
        }

        /**
         * Posted 400 ms after showWindowDelayed so the notification refresh runs once the window
         * has been requested.
         */
        internal class FloatDelayedStartRunnable constructor(private val activity: SettingActivity) : Runnable {
            override fun run() {
                PermanentService.refreshNotification(activity)
            }
        }
    }

    fun onSetDialer(view: View) {
        // Below API 23 (M), this row does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        if (PhoneCallUtils.isDefaultDialer(this)) {
            Agent.getInstance().onEvent("A50000022")
            // No listener is passed for the first button. Only the second button leads to the
            // system default-apps screen.
            DialogUtils.showDialogWithMessageRes(
                    this,
                    R.string.setting_txt_defaultcancelconfirm,
                    R.string.setting_default_btn_wcsd,
                    R.string.setting_default_btn_qwbg,
                    null,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog?.dismiss()
                        Agent.getInstance().onEvent("A50000023")
                        val intent = Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // If the default-apps screen cannot be resolved, the general settings
                        // screen is tried. If neither resolves, nothing opens.
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivityForResult(intent, 0)
                        } else {
                            // Fall back to the main settings screen
                            val settingsIntent = Intent("android.settings.SETTINGS")
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            if (settingsIntent.resolveActivity(packageManager) != null) {
                                startActivityForResult(settingsIntent, 0)
                            }
                        }
                    }
            ).show()
        } else {
            Agent.getInstance().onEvent("A50000021")
            // Asks for the default-dialer role with request code 0. When the user returns,
            // onResume updates the row's text.
            PhoneCallUtils.requestDefaultDialer(this, 0)
        }
    }

    /**
     * Handles the second button of the optional-update dialog. It stores the offered version under
     * "key_update_version" and commits the change.
     */
    internal class UpdateConfirmListener(private val version: String?) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            ConfigMng.getInstance().putString("key_update_version", version)
            ConfigMng.getInstance().commitChanges()
        }
    }

    override fun onUpdateAvailable(msg: String?, forceToUpgrade: Boolean, latestVersion: String?, mark: String?, downLoadUrl: String?) {
        // The red dot follows presenter.hasNewVersion() again before any dialog is shown.
        findViewById<CommonList>(ResourceIds.update)?.setRedVisibly(if (presenter.hasNewVersion()) View.VISIBLE else View.GONE)

        // A forced update shows a dialog with one button that can't be cancelled, so downloading
        // is the only way to close it. An optional update adds a second button, handled by
        // UpdateConfirmListener.
        if (forceToUpgrade) {
            val dialog = DialogUtils.showTitledDialog(this,
                    msg,
                    getString(R.string.me_txt_update_remind),
                    R.string.me_txt_update_atonce,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        ClipboardHelper.startDownload(this@SettingActivity, 0L, mark, downLoadUrl)

                    }
            )
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        } else {
            val dialog = DialogUtils.showDialogWithTitleRes(this,
                    msg,
                    R.string.me_txt_update_remind,
                    R.string.me_txt_update_atonce,
                    R.string.me_txt_update_notnow,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        ClipboardHelper.startDownload(this@SettingActivity, 0L, mark, downLoadUrl)
                    },
                    UpdateConfirmListener(latestVersion))
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    override fun onNoUpdate() {
        // The red dot is hidden and a toast reports that the installed version is the latest.
        findViewById<CommonList>(ResourceIds.update)?.setRedVisibly(View.GONE)

        ToastUtil.showToastResShort(R.string.me_txt_update_latest)
    }

    fun onLangSet(view: View) {
        Agent.getInstance().onEvent("A50000004")
        val lang = LanguageUtil.getSavedLanguage()
        val selectedDraw = resources.getDrawable(R.drawable.ic_multiple_selection)
        val name = resources.getStringArray(R.array.language_value)
        val nameKeys = resources.getStringArray(com.cylerix.android.dearcall.R.array.language_key)
        // icons runs parallel to nameKeys: only the index whose key matches the saved language
        // gets the check mark. For example, keys [a, b, c] with b saved give [null, mark, null].
        val icons = arrayOfNulls<Drawable>(nameKeys.size)
        for ((i, key) in nameKeys.withIndex()) {
            if (key == lang) {
                icons[i] = selectedDraw
            } else {
                icons[i] = null
            }
        }

        PopMenu.show(view, 6, R.color.c1, RightIconMenuAdapter(this, name, icons), R.color.transparent, 0, 0, object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, index: Int, id: Long) {
                UsingTimeEvent.onEvent()
                UsingTimeEvent.saveStartTime()
                // Picking row i saves nameKeys[i], then restarts the main screen through
                // AppController so the new language takes effect. UsingTimeEvent is called before
                // the change.
                LanguageUtil.setLanguage(this@SettingActivity, nameKeys[index])
                AppController.launchMain(this@SettingActivity)
            }
        }, true)
    }

    fun sendFeedbackEmail(context: Context, subject: String?, text: String?, mailto: String) {
        // ACTION_SENDTO with a mailto URI lets only apps that handle mailto receive the intent.
        // Subject and body go in as extras, and a chooser is shown.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(
                "mailto:" + mailto))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        // A toast is shown both when no app resolves the intent and when starting the chooser
        // throws ActivityNotFoundException.
        if (emailIntent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(Intent.createChooser(emailIntent,
                        "Select email application."))
            } catch (e: ActivityNotFoundException) {
                ToastUtil.showToastResShort(R.string.no_app_found)
            }

        } else {
            ToastUtil.showToastResShort(R.string.no_app_found)
        }
    }

    companion object {

        /**
         * Static entry point that the polling tasks and listeners use to bring this screen back to
         * the front through ActivityNavigator.
         */
        @JvmStatic
        fun launch(activity: Activity) {
            ActivityNavigator.startActivity(activity, Intent(activity, SettingActivity::class.java))
        }
    }

}
