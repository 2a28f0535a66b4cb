/*
 * Shows a permission-use statement screen with two text blocks that mix grey prose with tappable
 * privacy-policy and terms links, then takes the user through a permission request. onCreate sets
 * up the action bar and title, then fills tvPolice and tvDesc through two span builders. The set
 * button asks PermissionHelper for permissions, records which groups are granted, and moves on
 * only when the full permission check passes. goNext and the skip button share one routing path
 * that chooses the next guide screen by priority and then finishes this one. Analytics events
 * A00000006, A00000007, A00000009 and A00000019 are each guarded by a stored flag of the same
 * name.
 */
package com.cylerix.dearcall.ui.loading.guide

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.R
import com.cylerix.core.module.ConfigService
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.ui.main.MainActivity

import kotlinx.android.synthetic.main.activity_necessary_permission_guide2.*

import app.tracking.agent.Agent
import app.telephony.PhoneCallUtils
import app.permission.AccessibilityUtils
import app.permission.rom.DeviceUtil
import app.permission.rom.FloatPermissionState
import app.permission2.PermissionCallback
import app.permission2.PermissionManager
import app.ui.mvp.BasePresenter
import app.ui.base.BaseActivity

/**
 * 权限使用声明
 */
class PrivacyRightsDescActivity : BaseActivity<BasePresenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_necessary_permission_guide2)
        // The !! calls throw if the activity's theme supplies no action bar; the title is blanked,
        // the shadow removed and the up arrow shown.
        supportActionBar!!.title = ""
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        // The title is bolded by setting isFakeBoldText on the paint this TextView draws with, so
        // no span is needed.
        var mFontBold = tvTitle.paint
        mFontBold.isFakeBoldText = true
        // The two setup calls are independent: each builds its own SpannableStringBuilder and
        // assigns it to a different TextView.
        setupPolicyText()
        setupDescText()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    /**
     * 隐私政策文字
     */
    private fun setupPolicyText() {
        // The text is built from five segments in order: grey intro, policy link, grey joiner,
        // terms link and grey closing. Each segment gets spans over its whole length, from 0 to
        // length, before being appended, and the builder keeps those spans at their shifted
        // offsets.
        val builder = SpannableStringBuilder()
        getString(R.string.new_txt_page3detail1).let {
            SpannableString(it).apply {
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#4e5866")),
                    0,
                    it.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        // The label is padded with one space on each side, so the link spans cover the spaces too;
        // a 4-character label becomes a 6-character tappable run.
        String.format(" %s ", getString(R.string.common_txt_police)).apply {
            SpannableString(this).apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The URL is read from ConfigService inside onClick, so it is looked up at
                        // tap time rather than when the text is built.
                        BrowseWebActivity.start(
                            this@PrivacyRightsDescActivity,
                            ConfigService.getInstance().toolsModule.config.privacyPolicy,
                            getString(R.string.common_txt_police),
                            false
                        )
                    }

                    // Because super is not called, the default link underline and link colour are
                    // not applied; the colour comes from the ForegroundColorSpan set next.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, 0, this@apply.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#057cff")),
                    0,
                    this@apply.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        getString(R.string.new_txt_describe2).let {
            SpannableString(it).apply {
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#4e5866")),
                    0,
                    it.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        String.format(" %s ", getString(R.string.common_txt_term)).apply {
            SpannableString(this).apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        BrowseWebActivity.start(
                            this@PrivacyRightsDescActivity,
                            ConfigService.getInstance().toolsModule.config.termsService,
                            getString(R.string.common_txt_term),
                            false
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, 0, this@apply.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Unlike the policy link's fixed hex colour, the terms link takes its colour from
                // the R.color.t4 resource through ContextCompat.
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this@PrivacyRightsDescActivity, R.color.t4)),
                    0,
                    this@apply.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        getString(R.string.new_txt_page3detail2).let {
            SpannableString(it).apply {
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#4e5866")),
                    0,
                    it.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        tvPolice.text = builder
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links would
        // not respond. A highlightColor of 0 makes the pressed-link background transparent.
        tvPolice.movementMethod = LinkMovementMethod.getInstance()
        tvPolice.highlightColor = 0

    }

    /**
     * 描述文字
     */
    private fun setupDescText() {
        // The structure is the same as setupPolicyText, but the text opens with a different intro
        // string and has no closing segment, so it ends with the terms link.
        val builder = SpannableStringBuilder()
        getString(R.string.new_txt_page3detilal10).let {
            SpannableString(it).apply {
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#4e5866")),
                    0,
                    it.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        String.format(" %s ", getString(R.string.common_txt_police)).apply {
            SpannableString(this).apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        BrowseWebActivity.start(
                            this@PrivacyRightsDescActivity,
                            ConfigService.getInstance().toolsModule.config.privacyPolicy,
                            getString(R.string.common_txt_police),
                            false
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, 0, this@apply.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#057cff")),
                    0,
                    this@apply.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        getString(R.string.new_txt_describe2).let {
            SpannableString(it).apply {
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#4e5866")),
                    0,
                    it.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        String.format(" %s ", getString(R.string.common_txt_term)).apply {
            SpannableString(this).apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        BrowseWebActivity.start(
                            this@PrivacyRightsDescActivity,
                            ConfigService.getInstance().toolsModule.config.termsService,
                            getString(R.string.common_txt_term),
                            false
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, 0, this@apply.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this@PrivacyRightsDescActivity, R.color.t4)),
                    0,
                    this@apply.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append(this)
            }
        }
        tvDesc.text = builder
        tvDesc.movementMethod = LinkMovementMethod.getInstance()
        tvDesc.highlightColor = 0
    }

    /**
     * 跳过
     */
    fun onClickSkip(view: View) {
        // Skipping uses the same routing as a successful grant, but it requests no permissions and
        // reports nothing.
        goNext()
    }

    /**
     * 设置
     */
    fun onClickSet(view: View?) {
        // Disabled to block repeated permission requests while one is pending; it is re-enabled
        // on denial or when the full permission check fails.
        findViewById<View>(com.cylerix.android.dearcall.R.id.tvOk).isEnabled = false
        // This event is sent on every tap, unlike the flag-guarded events.
        Agent.getInstance().onEvent("A00000005")
        PermissionHelper.getInstance().requestPermissions(this, object : PermissionCallback() {
            override fun onPermissionsGranted() {
                // The flag is saved before the full check, so it stays true even when
                // hasPermissions fails and the user remains on this screen.
                ConfigMng.getInstance().putBoolean("key_set_can_permission", true)
                ConfigMng.getInstance().applyChanges()
                reportPermissions(true)
                // A second check through hasPermissions decides whether to leave; when it fails,
                // the button is re-enabled so the user can retry.
                if (PermissionHelper.getInstance().hasPermissions(this@PrivacyRightsDescActivity)) {
                    goNext()
                } else {
                    findViewById<View>(com.cylerix.android.dearcall.R.id.tvOk).isEnabled = true
                }
            }

            // On a denial the granted groups are still reported, so partial grants are recorded.
            override fun onPermissionDenied(permission: String) {
                findViewById<View>(com.cylerix.android.dearcall.R.id.tvOk).isEnabled = true
                reportPermissions(true)
            }
        })
    }

    /**
     * 上报权限开关
     */
    private fun reportPermissions(needReport: Boolean) {
        // The call-log group is checked against one of two lists, depending on whether the app is
        // the default dialer. Each group that is granted sends its event once when needReport is
        // true. Both callers shown pass true.
        var hasCallPermission = if (PhoneCallUtils.isDefaultDialer(this)) {
            PermissionManager.getInstance()
                .arePermissionsGranted(this, PermissionHelper.callLogPermissions)
        } else {
            PermissionManager.getInstance()
                .arePermissionsGranted(this, PermissionHelper.callLogPermissionsCopy)
        }
        val hasContactPermission = PermissionManager.getInstance()
            .arePermissionsGranted(this, PermissionHelper.contactsPermissions)
        val hasPhonePermission =
            PermissionManager.getInstance().arePermissionsGranted(this, PermissionHelper.phonePermissions)
        if (hasCallPermission && needReport) {
            // The stored flag is checked before sending and written right after, so the event
            // fires once until the flag is cleared; the same pattern repeats for contacts and
            // phone.
            if (!ConfigMng.getInstance().getBoolean("A00000006", false)) {
                Agent.getInstance().onEvent("A00000006")
                ConfigMng.getInstance().let {
                    it.putBoolean("A00000006", true)
                    it.applyChanges()
                }
            }
        }
        if (hasContactPermission && needReport) {
            if (!ConfigMng.getInstance().getBoolean("A00000007", false)) {
                Agent.getInstance().onEvent("A00000007")
                ConfigMng.getInstance().let {
                    it.putBoolean("A00000007", true)
                    it.applyChanges()
                }
            }
        }
        if (hasPhonePermission && needReport) {
            if (!ConfigMng.getInstance().getBoolean("A00000009", false)) {
                Agent.getInstance().onEvent("A00000009")
                ConfigMng.getInstance().let {
                    it.putBoolean("A00000009", true)
                    it.applyChanges()
                }
            }
        }
    }

    /**
     * 跳转下一页面
     */
    private fun goNext() {
        // The first unmet condition wins. A MIUI device lacking float permission is sent to the
        // float guide, not the MIUI guide. The MIUI branch opens its guide when either the
        // background-popup or the lock-screen state is not 1.
        if (!AccessibilityUtils.hasFloatPermission(this)) {
            FloatPermissionGuideActivity.start(this)
        } else if (DeviceUtil.isMiui() &&
            (FloatPermissionState.getBackgroundPopupState(this) != 1 ||
                    FloatPermissionState.getLockScreenState(this) != 1)
        ) {
            MIUIPermissionGuideActivity.launch(this)
        } else if (shouldShowAutoCollectTip()) {
            AutoCollectDataGuideActivity.start(this)
        } else {
            // This once-only event is sent just before the main screen is opened, so it is not
            // sent on the guide branches.
            if (!ConfigMng.getInstance().getBoolean("A00000019", false)) {
                Agent.getInstance().onEvent("A00000019")
                ConfigMng.getInstance().let {
                    it.putBoolean("A00000019", true)
                    it.applyChanges()
                }
            }
            MainActivity.restartMainActivity(this)
        }
        // finish runs after every branch, so this screen is closed whichever screen was started.
        finish()
    }

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            // The intent carries no extras or flags; the screen needs no input.
            val intent = Intent(context, PrivacyRightsDescActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * This returns true only when key_set_tip_auto_collect is stored as false. A missing key
     * defaults to true, which yields false, so the auto-collect guide is skipped unless the key
     * was explicitly set to false.
     */
    fun shouldShowAutoCollectTip(): Boolean {
        return !ConfigMng.getInstance()
            .getBoolean("key_set_tip_auto_collect", true)
    }

}
