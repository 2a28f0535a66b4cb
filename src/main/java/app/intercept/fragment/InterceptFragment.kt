/*
 * Runs a screen of interception settings and a manual database refresh. Switches mirror and write
 * flags on ConfigService's settingModule, and a row shows the blocked-number count read from the
 * BlackCountPresenter module. onResume loads state and starts two looping pulse animations, and
 * onPause cancels them. A refresh tap calls showUpdateView, which asks the module to clear, lays
 * an overlay over the activity's decor view and runs a 3-second CountDownTimer. When the timer
 * finishes, the last-update time is stored only if onClearResult has not marked the run failed;
 * animateDismiss then plays a MotionLayout transition before removing the overlay.
 */
package app.intercept.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout

import com.cylerix.android.dearcall.R
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.ui.caller.AddTestNumberActivity
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService
import com.cylerix.dearcall.ui.main.intercept.BlackListActivity
import com.cylerix.dearcall.ui.main.intercept.InterceptSetActivity
import com.cylerix.dearcall.ui.main.intercept.style.InterceptAddCountryActivity
import com.cylerix.dearcall.ui.main.intercept.style.InterceptAddKeywordActivity
import com.cylerix.dearcall.ui.main.intercept.style.InterceptAddNumberActivity
import com.cylerix.dearcall.ui.main.permissionset.PermissionSetGuideListActivity
import com.github.clans.fab.FloatingActionMenu

import app.ui.base.BaseFragment
import app.permission.PermissionChecker
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import blacklist.contract.BlackCountView
import blacklist.presenter.BlackCountPresenter
import app.util2.DateFormats
import app.common.util.AppsFlyerConfig
import com.cylerix.core.utils.Logger

import kotlinx.android.synthetic.main.fragment_intercept.*

import kotlin.math.abs

/**
 * Implements ClearCallback so that the presenter made in createModule, which receives this
 * fragment, can report through onClearResult.
 */
class InterceptFragment : BaseFragment<BlackCountView>(),
    BlackCountView.ClearCallback,
    View.OnClickListener {
    /**
     * Holds the overlay currently attached to the decor view, or null; showUpdateView replaces it
     * and animateDismiss nulls it once the exit transition completes.
     */
    var updateView: View? = null
    /**
     * Only one refresh timer is kept, and showUpdateView cancels the previous one before making a
     * new one.
     */
    private var timer: CountDownTimer? = null
    /**
     * Reset to true at the start of each refresh overlay and set to false by onClearResult; the
     * timer's onFinish reads it to choose the success or error text.
     */
    private var updateSuccess: Boolean = true
    /**
     * Tracks every pulse set that has been started so cancelPulseAnimations can stop them;
     * clearing the list keeps sets from piling up over repeated resumes.
     */
    private val pulseAnimators = mutableListOf<AnimatorSet>()

    fun onReset(){}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intercept, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives null, which is not equal to true, so the space stays GONE
        // unless the flag was passed; createInstance passes true by default.
        top_space.visibility = if (arguments?.getBoolean("ex_is_show_top_space") == true) View.VISIBLE else View.GONE
        bindClickListeners()
    }

    private fun bindClickListeners() {
        viewSetGuide.setOnClickListener(this)
        viewInterceptEnter.setOnClickListener(this)
        btnDialer.setOnClickListener(this)
        fabNumber.setOnClickListener(this)
        fabCountry.setOnClickListener(this)
        fabKeyword.setOnClickListener(this)
        viewBlackList.setOnClickListener(this)
        tvUpdateDB.setOnClickListener(this)
        fabMenu.setClosedOnTouchOutside(true)
        fabMenu.setOnMenuToggleListener(MenuToggleListener())
        // Analytics fire only when buttonView.isPressed, so setChecked calls in onResume log
        // nothing, yet the setting is still written on every change.
        viewBlackNotice.setSwitchListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    Agent.instance.onEvent("A30000012")
                } else {
                    Agent.instance.onEvent("A30000013")
                }
            }
            ConfigService.getInstance().settingModule.isInterceptNoticeSet = isChecked
        })
        switchCommonHarassment.setSwitchListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (!isChecked) Agent.instance.onEvent("A30000022")
            }
            ConfigService.getInstance().settingModule.isOpenCommonHarassment = isChecked
        })
        switchHighlySuspected.setSwitchListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (!isChecked) Agent.instance.onEvent("A30000023")
            }
            ConfigService.getInstance().settingModule.isOpenHighlySuspected = isChecked
        })
        // Unlike the other switches, this setting is saved only for user presses. On enable,
        // A30000025 is also logged when checkOrShowDialog returns false, and A30000024 is logged
        // either way.
        viewAutoInterceptSet.setSwitchListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    if (!PermissionChecker.checkOrShowDialog(
                            context,
                            getString(R.string.block_txt_kqzdlj)
                        )
                    ) {
                        Agent.instance.onEvent("A30000025")
                    }
                    Agent.instance.onEvent("A30000024")
                }
                ConfigService.getInstance().settingModule.isEndCallReportNumber = isChecked
            }
        })
    }

    /**
     * A nested class, not inner, so it holds no reference to the fragment; it logs only when the
     * menu opens.
     */
    class MenuToggleListener : FloatingActionMenu.OnMenuToggleListener {
        override fun onMenuToggle(isOpened: Boolean) {
            if (isOpened) {
                Agent.instance.onEvent("A30000014")
            }
        }
    }

    override fun createModule(): BlackCountView {
        return BlackCountPresenter(this)
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so the count also reflects changes made while other screens were
        // in front.
        viewBlackList.setTitle(getString(R.string.block_txt_myblacklist, getModule().blackCount.toString()))
        val settingModule = ConfigService.getInstance().settingModule
        viewBlackNotice.setChecked(settingModule.isInterceptNoticeSet)
        //[常见骚扰]
        switchCommonHarassment.setChecked(settingModule.isOpenCommonHarassment)
        switchCommonHarassment.setTips(getString(R.string.block_txt_huibaosrhm))
        //[高度可疑]
        switchHighlySuspected.setChecked(settingModule.isOpenHighlySuspected)
        //[自动拦截]
        viewAutoInterceptSet.setChecked(settingModule.isEndCallReportNumber)

        updateLastUpdateTime()
        // The test-number row is shown and made clickable only when this flag is on; otherwise the
        // layout's own visibility stays.
        if (AppsFlyerConfig.enabled) {
            viewInCallingNumber.visibility = View.VISIBLE
            viewInCallingNumber.setOnClickListener(this)
        }
        startTipsAnimation()
    }

    override fun onPause() {
        super.onPause()
        cancelPulseAnimations()
    }

    private fun cancelPulseAnimations() {
        pulseAnimators.forEach { it.cancel() }
        pulseAnimators.clear()
    }

    /**
     * A stored time of 0 or one more than 86,400,000 ms from now counts as stale; abs makes a time
     * over a day in the future stale as well. For example, a time 25 hours ago gives the danger
     * shield.
     */
    private fun updateLastUpdateTime() {
        val lastTime = ConfigMng.instance.getLong("key_last_update_db_time", 0)
        if (lastTime == 0L || abs(System.currentTimeMillis() - lastTime) > (1000 * 60 * 60 * 24)) {
            viewUpdate.setBackgroundResource(R.drawable.shape_intercept_not_update_backround)
            ivUpdateState.setImageResource(R.drawable.ic_danger_sheld)
        } else {
            viewUpdate.setBackgroundResource(R.drawable.shape_intercept_update_ok_backround)
            ivUpdateState.setImageResource(R.drawable.ic_goood_sheld)
        }
        // With no stored time, the label reads "never" unless app_is_update is set, in which case
        // it is left empty.
        if (lastTime == 0L) {
            val isUpdate = ConfigMng.instance.getBoolean("app_is_update", false)
            if (!isUpdate) {
                tvUpdateTime.setText(R.string.block_txt_never)
            } else {
                tvUpdateTime.text = ""
            }
        } else {
            val now = System.currentTimeMillis()
            // Under a minute, the span lastTime to lastTime + 60,000 is formatted instead: an
            // update 20 s ago is shown as a one-minute span.
            val updateTimeStr = if (now - lastTime < 1000 * 60) {
                DateFormats.format(lastTime, lastTime + 1000 * 60)
            } else {
                DateFormats.format(lastTime, now)
            }
            val text = getString(R.string.block_txt_sometimesago, updateTimeStr)
            tvUpdateTime.text = text
        }

    }

    /**
     * Cancels first so repeated calls from onResume do not stack sets. The null check returns
     * early when the synthetic view is not available.
     */
    fun startTipsAnimation() {
        Logger.log("runUpdateTipsAnim")
        cancelPulseAnimations()
        if (ivDnger == null) return
        ivDnger.clearAnimation()
        // The second pulse starts 2000 ms into a 4000 ms cycle, so the two rings run half a cycle
        // apart.
        startPulseAnimation(ivDnger, 0, 4000)
        ivDnger2.clearAnimation()
        startPulseAnimation(ivDnger2, 2000, 4000)
    }

    /**
     * Scales the view from 1 to 2.3 on both axes while alpha drops 1 → 0.6 → 0, all linear and
     * repeating forever; startDelay delays only the first cycle.
     */
    private fun startPulseAnimation(view: View, startDelay: Long, time: Long) {
        val animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 2.3f)
        animator1.duration = time
        animator1.repeatCount = ValueAnimator.INFINITE
        animator1.setInterpolator(LinearInterpolator())
        val animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 2.3f)
        animator2.duration = time
        animator2.repeatCount = ValueAnimator.INFINITE
        animator2.setInterpolator(LinearInterpolator())
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.6f, 0f)
        alphaAnimator.repeatCount = ValueAnimator.INFINITE
        alphaAnimator.duration = time
        alphaAnimator.setInterpolator(LinearInterpolator())
        val set = AnimatorSet()
        set.play(animator1).with(animator2).with(alphaAnimator)
        set.startDelay = startDelay
        pulseAnimators.add(set)
        set.start()
    }

    /**
     * Matches the clicked view against each bound view; the three fab entries close the menu with
     * animation after starting their screen.
     */
    override fun onClick(v: View?) {
        if (v == btnDialer) {
            PhoneCallUtils.requestDefaultDialer(safeActivity)
        } else if (v == fabNumber) {
            Agent.instance.onEvent("A30000015")
            InterceptAddNumberActivity.start(safeActivity)
            fabMenu.close(true)
        } else if (v == fabCountry) {
            Agent.instance.onEvent("A30000016")
            InterceptAddCountryActivity.start(safeActivity)
            fabMenu.close(true)
        } else if (v == fabKeyword) {
            Agent.instance.onEvent("A30000017")
            InterceptAddKeywordActivity.start(safeActivity)
            fabMenu.close(true)
        } else if (v == viewBlackList) {
            Agent.instance.onEvent("A30000011")
            BlackListActivity.launch(safeActivity)
        } else if (v == viewInCallingNumber) {
            AddTestNumberActivity.start(safeActivity)
        } else if (v == tvUpdateDB) {
            Agent.instance.onEvent("A30000002")
            FirebaseAnalyticsHelper.onEvent(context, "refresh_database")
            // A count of 0 leaves the count label empty.
            showUpdateView(0)
        } else if (v == viewInterceptEnter) {
            Agent.instance.onEvent("A30000027")
            InterceptSetActivity.launch(safeActivity)
        } else if (v == viewSetGuide) {
            Agent.instance.onEvent("A30000028")
            PermissionSetGuideListActivity.start(safeActivity)
        }
    }

    /**
     * Zeroes the stored mark count and stamps the time, then starts PermanentService with action 1
     * and shows the overlay with the old count. If any step in the try fails, the old count is
     * written back.
     */
    fun resetUpdateCount() {
        val count = ConfigMng.instance.getInt("key_mark_update_count", 0);
        ConfigMng.instance.putInt("key_mark_update_count", 0)
        ConfigMng.instance.commitChanges()
        try {
            ConfigMng.instance.putLong(
                "key_mark_update_last_time",
                System.currentTimeMillis()
            )
            ConfigMng.instance.commitChanges()
            PermanentService.startWithAction(context, 1)
            showUpdateView(count)
        } catch (e: Exception) {
            ConfigMng.instance.putInt("key_mark_update_count", count)
            ConfigMng.instance.commitChanges()
            Logger.log("resetUpdateCount failed: $e")
        }

    }

    private fun showUpdateView(count: Int) {
        // Returns when the fragment has no activity to host the overlay.
        if (safeActivity == null) return
        // The module is asked to clear before the overlay appears; an onClearResult that arrives
        // before the timer ends marks this run failed.
        getModule().clearAll()
        val decorView = safeActivity.window.decorView as ViewGroup
        // Only one overlay may sit on the decor view, so an earlier one is removed first.
        if (updateView != null) {
            decorView.removeView(updateView)
        }
        updateView = LayoutInflater.from(safeActivity).inflate(R.layout.layout_update_db, null)
        val updateViewContent = updateView?.findViewById<View>(R.id.updateViewContent)
        val tvUpdateCount = updateView?.findViewById<TextView>(R.id.tv_update_count)
        if (count > 0) {
            tvUpdateCount?.text = getString(R.string.block_txt_gxxggxhm, count.toString())
        } else {
            tvUpdateCount?.text = ""
        }
        // Cancelling the earlier timer keeps its onFinish from stamping an update time or writing
        // text during the new run.
        timer?.cancel()
        updateView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                animateDismiss()
            }
        })
        updateSuccess = true
        val ivDelete = updateView?.findViewById<ImageView>(R.id.ivDelete)
        ivDelete?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                animateDismiss()
            }
        })
        decorView.addView(updateView)
        // Puts the overlay into the MotionLayout start state so animateDismiss can later move it
        // to the end state.
        updateView?.findViewById<MotionLayout>(R.id.motionUpdate)?.transitionToStart()
        val viewProgress = updateView?.findViewById<ProgressBar>(R.id.view_progress)
        val viewTitle = updateView?.findViewById<TextView>(R.id.tv_update)
        val iv_state = updateView?.findViewById<ImageView>(R.id.iv_state)
        // Runs 3000 ms with a tick every 100 ms.
        timer = object : CountDownTimer(3000, 100) {
            override fun onFinish() {
                // The timer can outlive the activity, so it returns before touching views or
                // resources.
                if (safeActivity == null || safeActivity.isFinishing || safeActivity.isDestroyed) {
                    return
                }
                try {
                    viewProgress?.visibility = View.INVISIBLE
                    // Only a successful run stores the time, so updateLastUpdateTime then takes
                    // its under-a-minute branch and sets the shield to the up-to-date state.
                    if (isUpdateSuccess()) {
                        ConfigMng.instance.putLong(
                            "key_last_update_db_time",
                            System.currentTimeMillis()
                        )
                        ConfigMng.instance.applyChanges()
                        updateLastUpdateTime()
                        tvUpdateCount?.text = ""
                        viewTitle?.text = getString(R.string.block_txt_updateok)
                        iv_state?.setImageResource(R.drawable.ic_update_complete)
                    } else {
                        tvUpdateCount?.text = ""
                        viewTitle?.text = getString(R.string.common_msg_sysmistake)
                    }
                } catch (e: Exception) {

                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Progress is the elapsed fraction: 1200 ms left gives (1 − 0.4) × 100 = 60.
                val progress = (1 - millisUntilFinished.toFloat() / 3000) * 100
                viewProgress?.progress = progress.toInt()
            }
        }
        // The countdown starts 300 ms after the overlay is attached.
        updateView?.postDelayed({
            timer?.start()
        }, 300)

    }

    /**
     * Removal is deferred to onTransitionCompleted, so the exit motion plays before the overlay
     * leaves the decor view.
     */
    private fun animateDismiss() {
        val motionUpdate = updateView?.findViewById<MotionLayout>(R.id.motionUpdate)
        motionUpdate?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            }

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                (safeActivity.window.decorView as ViewGroup).removeView(updateView)
                updateView = null
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
            }
        })
        motionUpdate?.transitionToEnd()
    }

    // Marks the update as failed and ends a running progress at once.
    override fun onClearResult(result: Int) {
        updateSuccess = false
        // With no overlay there is no run to end; the flag stays false only until the next
        // showUpdateView resets it.
        if (updateView == null) return
        timer?.cancel()
        // Calling onFinish directly shows the error text now instead of waiting out the rest of
        // the 3000 ms.
        timer?.onFinish()
    }

    /**
     * Read by the timer's onFinish to choose between the success and error text.
     */
    fun isUpdateSuccess(): Boolean {
        return updateSuccess
    }


    /**
     * The option is passed through the arguments Bundle, which the fragment keeps when it is
     * recreated; newInstance uses the default of true.
     */
    companion object {
        @JvmStatic
        fun newInstance(): InterceptFragment {
            return createInstance()
        }

        fun createInstance(isShowTopSpace: Boolean = true): InterceptFragment {
            val args = Bundle()
            args.putBoolean("ex_is_show_top_space", isShowTopSpace)
            val fragment = InterceptFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
