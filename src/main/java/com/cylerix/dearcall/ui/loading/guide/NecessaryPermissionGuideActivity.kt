/*
 * Asks for the permission sets held by PermissionHelper and then routes the user to the next setup
 * step. refreshPermissionStatus marks the call log, contacts and phone rows with success or fail
 * icons and sends each grant's analytics event once. onClickSet requests the permissions and, when
 * all of them are held, calls checkAndNavigate. onStatusRefresh and onClickSkip also reach
 * checkAndNavigate, which always finishes this screen. After the first layout pass, onGlobalLayout
 * sizes the middle scroll area to the space left over.
 */
package com.cylerix.dearcall.ui.loading.guide

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import app.call.ResourceIds
import app.permission2.PermissionCallback
import app.permission2.PermissionManager
import app.permission.AccessibilityUtils
import app.permission.rom.DeviceUtil
import app.permission.rom.FloatPermissionState
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import app.ui.base.BaseActivity
import app.ui.mvp.BasePresenter
import app.ui.statusbar.StatusBarUtil
import app.util.TextViewUtil
import com.cylerix.core.R
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.ui.main.MainActivity
import com.cylerix.framework.widget.ImageViewProportion

class NecessaryPermissionGuideActivity : BaseActivity<BasePresenter>(), ViewTreeObserver.OnGlobalLayoutListener {

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_necessary_permission_guide)
        StatusBarUtil.setStatusBarMode(window, false)
        supportActionBar!!.hide()

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.paint.isFakeBoldText = true

        refreshPermissionStatus(false)

        // Registered after setContentView so the callback runs once the views have been laid out;
        // onGlobalLayout unregisters it on its first run.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // The listener removes itself first so the resizing below happens only once. Before Jelly
        // Bean the older removal method is used, because removeOnGlobalLayoutListener was added in
        // that release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            window.decorView.viewTreeObserver.removeGlobalOnLayoutListener(this)
        } else {
            window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }

        val viewCenter = findViewById<NestedScrollView>(ResourceIds.viewCenter)
        val params = viewCenter.layoutParams
        val layout = findViewById<LinearLayout>(app.call.ResourceIds.viewLayout).height
        val handHeight = findViewById<ImageViewProportion>(app.call.ResourceIds.viewHeand).height
        val itemH = findViewById<TextView>(app.call.ResourceIds.tv_ok).height
        // The scroll area gets what the outer layout has left after the header image and the
        // button. For example, 1800 - 500 - 150 leaves 1150 px.
        params.height = layout - handHeight - itemH
        viewCenter.layoutParams = params
    }

    override fun onStatusRefresh(onResume: Boolean) {
        super.onStatusRefresh(onResume)
        // When the permissions are already held at a refresh, the screen moves on without a tap.
        if (PermissionHelper.getInstance().hasPermissions(this)) {
            checkAndNavigate()
        }
    }

    fun onClickSet(view: View?) {
        val viewById = findViewById<View>(R.id.tv_ok)
        // The button stays disabled while the request runs so a second tap cannot start another;
        // onPermissionDenied enables it again.
        viewById.isEnabled = false
        Agent.getInstance().onEvent("A00000005")
        PermissionHelper.getInstance().requestPermissions(this, object : PermissionCallback() {

            override fun onPermissionDenied(permission: String) {
                val viewById = findViewById<View>(R.id.tv_ok)
                viewById.isEnabled = true
                // Passing true makes the missing rows show fail icons now that a request has been
                // answered.
                refreshPermissionStatus(true)
            }

            override fun onPermissionsGranted() {
                ConfigMng.getInstance().putBoolean("key_set_can_permission", true)
                ConfigMng.getInstance().applyChanges()
                refreshPermissionStatus(true)
                // Moving on needs the full set that hasPermissions checks, not only what this
                // callback reports.
                if (PermissionHelper.getInstance().hasPermissions(this@NecessaryPermissionGuideActivity)) {
                    checkAndNavigate()
                }
            }
        })
    }

    fun onClickSkip(view: View) {
        checkAndNavigate()
    }

    /**
     * The checks run in order and the first missing step wins. For example, with accessibility
     * granted, isMiui() true and a lock-screen state of 0, MIUIPermissionGuideActivity opens.
     * MainActivity is restarted only when nothing is missing.
     */
    fun checkAndNavigate() {
        if (!AccessibilityUtils.isPermissionGranted(this)) {
            FloatPermissionGuideActivity.start(this)
        } else if (DeviceUtil.isMiui() && (FloatPermissionState.lockScreenState(this) != 1 || FloatPermissionState.backgroundStartState(this) != 1)) {
            MIUIPermissionGuideActivity.launch(this)
        } else {
            // The A00000019 event is guarded by a flag of the same name, so it is sent at most
            // once.
            if (!ConfigMng.getInstance().getBoolean("A00000019", false)) {
                Agent.getInstance().onEvent("A00000019")
                ConfigMng.getInstance().putBoolean("A00000019", true)
                ConfigMng.getInstance().applyChanges()
            }
            MainActivity.restartMainActivity(this)
        }
        // Runs after every branch, so this screen is finished whichever screen comes next.
        finish()
    }

    fun showSuccessIcon(textView: TextView) {
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_guide_ok)!!
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        TextViewUtil.setCompoundDrawables(textView, icon, null, null, null)
    }

    fun showFailIcon(tv: TextView) {
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_guide_fail)!!
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        TextViewUtil.setCompoundDrawables(tv, icon, null, null, null)
    }

    fun refreshPermissionStatus(addAnalyticsEvent: Boolean) {
        // The default-dialer result decides whether callLogPermissions or callLogPermissionsCopy
        // is checked for the call log row.
        val isDefaultDailer = PhoneCallUtils.isDefaultDialer(this)
        val hasPermissionCallLog = if (isDefaultDailer) {
            PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.callLogPermissions)
        } else {
            PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.callLogPermissionsCopy)
        }
        // With addAnalyticsEvent false, as in onCreate, only success icons are drawn and no events
        // are sent. With true, as after a request, fail icons are drawn as well and each grant
        // event is sent once through its ConfigMng flag.
        if (hasPermissionCallLog) {
            showSuccessIcon(findViewById(app.call.ResourceIds.tvCallLog))
            if (addAnalyticsEvent && !ConfigMng.getInstance().getBoolean("A00000006", false)) {
                Agent.getInstance().onEvent("A00000006")
                ConfigMng.getInstance().putBoolean("A00000006", true)
                ConfigMng.getInstance().applyChanges()
            }
        } else {
            if (addAnalyticsEvent) {
                showFailIcon(findViewById(app.call.ResourceIds.tvCallLog))
            }
        }
        // contact
        if (PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.contactsPermissions)) {
            showSuccessIcon(findViewById(app.call.ResourceIds.tvContact))
            if (addAnalyticsEvent && !ConfigMng.getInstance().getBoolean("A00000007", false)) {
                Agent.getInstance().onEvent("A00000007")
                ConfigMng.getInstance().putBoolean("A00000007", true)
                ConfigMng.getInstance().applyChanges()
            }
        } else {
            if (addAnalyticsEvent) {
                showFailIcon(findViewById(app.call.ResourceIds.tvContact))
            }
        }
        // phone call
        if (PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.phonePermissions)) {
            showSuccessIcon(findViewById(app.call.ResourceIds.tvCallIn))
            if (addAnalyticsEvent && !ConfigMng.getInstance().getBoolean("A00000009", false)) {
                Agent.getInstance().onEvent("A00000009")
                ConfigMng.getInstance().putBoolean("A00000009", true)
                ConfigMng.getInstance().applyChanges()
            }
        } else {
            if (addAnalyticsEvent) {
                showFailIcon(findViewById(app.call.ResourceIds.tvCallIn))
            }
        }
    }

    companion object

}
