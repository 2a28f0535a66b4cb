/*
 * Guides the user through two device-specific states read from FloatPermissionState, where a state
 * of 1 counts as granted. onStatusRefresh rechecks both whenever the base class reports a refresh.
 * It sends each grant's analytics event once, using a ConfigMng flag named after the event, and
 * moves on to AutoCollectDataGuideActivity or MainActivity once both states are granted.
 * onClickSet opens the system settings and sets waitingSettings, so the next refresh that still
 * finds a missing state marks it with a fail icon. onClickSkip moves on without checking either
 * state.
 */
package com.cylerix.dearcall.ui.loading.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.permission.rom.FloatPermissionState
import app.tracking.agent.Agent
import app.ui.base.BaseActivity
import app.ui.mvp.BasePresenter
import app.ui.statusbar.StatusBarUtil
import app.util.TextViewUtil
import com.cylerix.core.R
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.ui.main.MainActivity

class MIUIPermissionGuideActivity : BaseActivity<BasePresenter>() {

    /**
     * True between onClickSet and the next refresh that finds a state still missing. Only then are
     * fail icons drawn, and the flag is cleared, so this happens once per trip to settings.
     */
    var waitingSettings = false

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_miui_permission_guide)
        StatusBarUtil.setStatusBarMode(window, false)
        supportActionBar!!.hide()

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.paint.isFakeBoldText = true

        // Passing false draws only success icons, so on first show an ungranted row keeps the icon
        // from its layout rather than a fail mark.
        refreshIcons(false)
    }


    override fun onStatusRefresh(onResume: Boolean) {
        super.onStatusRefresh(onResume)
        // a state of 1 means the permission is granted
        val hasOverlay = FloatPermissionState.lockScreenState(this) == 1
        // The flag is stored under the event name and applied at once, so the event is sent at
        // most once across launches, however often the granted state is seen.
        if (hasOverlay && !ConfigMng.getInstance().getBoolean("A00000016", false)) {
            Agent.getInstance().onEvent("A00000016")
            ConfigMng.getInstance().putBoolean("A00000016", true)
            ConfigMng.getInstance().applyChanges()
        }
        val hasStart = FloatPermissionState.backgroundStartState(this) == 1
        if (hasStart && !ConfigMng.getInstance().getBoolean("A00000015", false)) {
            Agent.getInstance().onEvent("A00000015")
            ConfigMng.getInstance().putBoolean("A00000015", true)
            ConfigMng.getInstance().applyChanges()
        }

        // Both states must be granted to move on. With only one granted the screen stays, and it
        // redraws icons only if the user is coming back from settings.
        if (hasOverlay && hasStart) {
            if (needAutoCollectGuide()) {
                AutoCollectDataGuideActivity.start(this)
            } else {
                Agent.getInstance().onEvent("A00000019")
                MainActivity.restartMainActivity(this)
            }
        } else {
            if (waitingSettings) {
                refreshIcons(true)
                waitingSettings = false
            }
        }
    }

    fun onClickSet(view: View?) {
        waitingSettings = true
        // onClickSet and onClickSkip both store this flag before leaving the screen or opening
        // settings.
        ConfigMng.getInstance().putBoolean("key_set_xiaomi_permission", true)
        ConfigMng.getInstance().applyChanges()
        FloatPermissionState.openPermissionSettings(this)
        Agent.getInstance().onEvent("A00000013")
    }

    fun onClickSkip(view: View?) {
        ConfigMng.getInstance().putBoolean("key_set_xiaomi_permission", true)
        ConfigMng.getInstance().applyChanges()
        if (needAutoCollectGuide()) {
            AutoCollectDataGuideActivity.start(this)
        } else {
            Agent.getInstance().onEvent("A00000019")
            MainActivity.restartMainActivity(this)
        }
        Agent.getInstance().onEvent("A00000014")
    }

    /**
     * A state of 1 always gets a success icon. A missing state gets a fail icon only when
     * showFailIcon is true; otherwise the view keeps whatever icon it already has.
     */
    fun refreshIcons(showFailIcon: Boolean) {
        if (FloatPermissionState.lockScreenState(this) == 1) {
            showSuccessIcon(findViewById(app.call.ResourceIds.tvLock))
        } else {
            if (showFailIcon) {
                showFailIcon(findViewById(app.call.ResourceIds.tvLock))
            }
        }

        if (FloatPermissionState.backgroundStartState(this) == 1) {
            showSuccessIcon(findViewById(app.call.ResourceIds.tvBackground))
        } else {
            if (showFailIcon) {
                showFailIcon(findViewById(app.call.ResourceIds.tvBackground))
            }
        }
    }

    fun showFailIcon(tv: TextView) {
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_guide_fail)!!
        // The icon is given its intrinsic width and height as bounds before TextViewUtil attaches
        // it to the view.
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        TextViewUtil.setCompoundDrawables(tv, icon, null, null, null)
    }

    fun showSuccessIcon(textView: TextView) {
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_guide_ok)!!
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        TextViewUtil.setCompoundDrawables(textView, icon, null, null, null)
    }

    fun needAutoCollectGuide(): Boolean {
        // The stored default is true, so with nothing saved this returns false; the guide is
        // needed only when key_set_tip_auto_collect was explicitly saved as false.
        return !ConfigMng.getInstance().getBoolean("key_set_tip_auto_collect", true)
    }

    companion object Launcher {
        @JvmStatic
        fun launch(context: Context) {
            context.startActivity(Intent(context, MIUIPermissionGuideActivity::class.java))
        }
    }
}
