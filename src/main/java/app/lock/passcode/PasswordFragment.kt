/*
 * Runs a four-digit PIN pad in three modes: checking a code against a stored MD5 hash, setting a
 * code by entering it twice, or changing a code by checking the current one and then entering a
 * new one twice. Each tap goes through inputKey, which edits the typed digits, updates four
 * indicator dots and, once four digits are in, passes control to the handler for the current mode.
 * onViewCreated reads the mode and stored hash from the arguments bundle that newInstance builds,
 * so it must run before any key is handled. Successful paths may write a hash to ConfigMng, then
 * report the mode to the PasswordCallback.
 */
package app.lock.passcode

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ui.base.BaseFragment
import app.ui.mvp.BaseView
import app.call.ResourceIds
import app.telephony.ViewAnimUtils
import app.tracking.agent.Agent
import app.util.DensityUtils
import com.cylerix.appcommonres.view.font.FontTextView
import com.cylerix.core.R
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.MD5Utils

/**
 * hostCallback is only a constructor field and is not put in the arguments bundle, so an instance
 * the system recreates loses it and callBack falls back to the activity.
 */
class PasswordFragment(private val hostCallback: PasswordCallback? = null) : BaseFragment<BaseView>() {

    // A fragment the system recreates has no host passed in; its activity is the callback then.
    private val callBack: PasswordCallback get() = hostCallback ?: requireActivity() as PasswordCallback
    
    companion object {
        /**
         * Bundle keys that newInstance writes and onViewCreated reads back.
         */
        const val EXTRA_MODE = "ex_mod"
        const val EXTRA_MD5_PWD = "ex_md5_pwd"

        /**
         * When the bundle has no mode, onViewCreated falls back to MOD_VERIFY_PWD.
         */
        const val MOD_VERIFY_PWD = 1
        const val MOD_SET_PWD = 2
        const val MOD_CHANGE_PWD = 3

        /**
         * In MOD_SET_PWD an empty md5Pwd makes the first four digits typed become the pending
         * hash; a non-empty one is checked directly against the first entry.
         */
        fun newInstance(mode: Int, md5Pwd: String, callBack: PasswordCallback): PasswordFragment {
            val instance = PasswordFragment(callBack)
            val args = Bundle()
            args.putInt(EXTRA_MODE, mode)
            args.putString(EXTRA_MD5_PWD, md5Pwd)
            instance.arguments = args
            return instance
        }
    }

    private var mode = MOD_VERIFY_PWD
    private var savedMd5Pwd: String = ""
    /**
     * Holds at most four digit characters, in plain text, until clearDots empties it.
     */
    private var inputPwd: String = ""
    /**
     * Used only by handleSetupMode and stays within 0 to 2: 0 checks the current code, 1 takes the
     * new code, 2 confirms it.
     */
    private var step = 0
    /**
     * Holds the plain new code from step 1 until step 2 compares against it.
     */
    private var confirmPwd: String = ""

    /**
     * Computed once, when the fragment is constructed. For example, a screen height of 2400 gives
     * 2400 * 12 * 2 / 1920 = 30, and integer division drops any remainder.
     */
    private val topMargin = DensityUtils.getScreenHeight() * 12 * 2 / 1920

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.cylerix.android.dearcall.R.layout.fragment_password, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mode and savedMd5Pwd are read again each time a view is created, but inputPwd, step and
        // confirmPwd are not reset here.
        arguments?.let {
            mode = it.getInt(EXTRA_MODE, MOD_VERIFY_PWD)
            savedMd5Pwd = it.getString(EXTRA_MD5_PWD, "") ?: ""
        }

        // For a mode outside the three constants, the prompt keeps the layout's own text.
        when (mode) {
            MOD_VERIFY_PWD -> requireView().findViewById<TextView>(ResourceIds.tvTopTip)?.setText(R.string.common_txt_entercode)
            MOD_SET_PWD -> requireView().findViewById<TextView>(ResourceIds.tvTopTip)?.setText(R.string.common_txt_setcode)
            MOD_CHANGE_PWD -> requireView().findViewById<TextView>(ResourceIds.tvTopTip)?.setText(R.string.common_txt_nowcode)
        }

        val tvNum1 = view.findViewById<FontTextView>(ResourceIds.tv1)
        val tvNum2 = view.findViewById<FontTextView>(ResourceIds.tv2)
        val tvNum3 = view.findViewById<FontTextView>(ResourceIds.tv3)
        val tvNum4 = view.findViewById<FontTextView>(ResourceIds.tv4)
        val tvNum5 = view.findViewById<FontTextView>(ResourceIds.tv5)
        val tvNum6 = view.findViewById<FontTextView>(ResourceIds.tv6)
        val tvNum7 = view.findViewById<FontTextView>(ResourceIds.tv7)
        val tvNum8 = view.findViewById<FontTextView>(ResourceIds.tv8)
        val tvNum9 = view.findViewById<FontTextView>(ResourceIds.tv9)
        val tvNum0 = view.findViewById<FontTextView>(ResourceIds.tv0)
        val ivDel = view.findViewById<AppCompatImageView>(ResourceIds.ivDel)

        // Digit keys pass their own value, and delete passes -1, which inputKey treats as
        // backspace.
        tvNum1?.setOnClickListener { inputKey(1) }
        tvNum2?.setOnClickListener { inputKey(2) }
        tvNum3?.setOnClickListener { inputKey(3) }
        tvNum4?.setOnClickListener { inputKey(4) }
        tvNum5?.setOnClickListener { inputKey(5) }
        tvNum6?.setOnClickListener { inputKey(6) }
        tvNum7?.setOnClickListener { inputKey(7) }
        tvNum8?.setOnClickListener { inputKey(8) }
        tvNum9?.setOnClickListener { inputKey(9) }
        tvNum0?.setOnClickListener { inputKey(0) }
        ivDel?.setOnClickListener { inputKey(-1) }

        // Only keys from the second row down get the computed top margin.
        applyTopMargin(tvNum4)
        applyTopMargin(tvNum5)
        applyTopMargin(tvNum6)
        applyTopMargin(tvNum7)
        applyTopMargin(tvNum8)
        applyTopMargin(tvNum9)
        applyTopMargin(tvNum0)
        applyTopMargin(ivDel)
    }

    /**
     * The keys must sit directly in a ConstraintLayout, because the cast throws ClassCastException
     * for any other kind of layout params.
     */
    private fun applyTopMargin(view: View?) {
        view?.layoutParams?.let { params ->
            (params as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams).setMargins(0, topMargin, 0, 0)
        }
    }

    private fun inputKey(key: Int) {
        // Any tap, delete included, clears the previous error message.
        view?.findViewById<TextView>(ResourceIds.tvErrorTip)?.setText("")

        // Backspace on empty input does nothing, and a digit typed after the fourth is dropped.
        if (key == -1) {
            if (inputPwd.isNotEmpty()) {
                inputPwd = inputPwd.substring(0, inputPwd.length - 1)
            }
        } else {
            if (inputPwd.length < 4) {
                inputPwd += key.toString()
            }
        }

        // The first n dots are selected for n typed digits, and only the dot just filled pops,
        // never on delete. For example, typing 3 then 7 reaches case 2, animates dot 2 and selects
        // dots 1 and 2.
        when (inputPwd.length) {
            0 -> {
                view?.findViewById<android.widget.ImageView>(ResourceIds.index1)?.isSelected = false
                view?.findViewById<android.widget.ImageView>(ResourceIds.index2)?.isSelected = false
                view?.findViewById<android.widget.ImageView>(ResourceIds.index3)?.isSelected = false
                view?.findViewById<android.widget.ImageView>(ResourceIds.index4)?.isSelected = false
            }

            1 -> {
                if (key != -1) {
                    val iv1 = view?.findViewById<android.widget.ImageView>(ResourceIds.index1)
                    if (iv1 != null) {
                        ViewAnimUtils.animateScale(iv1, 500, 1.0f, 1.6f, 1.0f)
                    }
                }
                view?.findViewById<android.widget.ImageView>(ResourceIds.index1)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index2)?.isSelected = false
                view?.findViewById<android.widget.ImageView>(ResourceIds.index3)?.isSelected = false
                view?.findViewById<android.widget.ImageView>(ResourceIds.index4)?.isSelected = false
            }

            2 -> {
                if (key != -1) {
                    val iv2 = view?.findViewById<android.widget.ImageView>(ResourceIds.index2)
                    if (iv2 != null) {
                        ViewAnimUtils.animateScale(iv2, 500, 1.0f, 1.6f, 1.0f)
                    }
                }
                view?.findViewById<android.widget.ImageView>(ResourceIds.index1)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index2)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index3)?.isSelected = false
                view?.findViewById<android.widget.ImageView>(ResourceIds.index4)?.isSelected = false
            }

            3 -> {
                if (key != -1) {
                    val iv3 = view?.findViewById<android.widget.ImageView>(ResourceIds.index3)
                    if (iv3 != null) {
                        ViewAnimUtils.animateScale(iv3, 500, 1.0f, 1.6f, 1.0f)
                    }
                }
                view?.findViewById<android.widget.ImageView>(ResourceIds.index1)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index2)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index3)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index4)?.isSelected = false
            }

            4 -> {
                if (key != -1) {
                    val iv4 = view?.findViewById<android.widget.ImageView>(ResourceIds.index4)
                    if (iv4 != null) {
                        ViewAnimUtils.animateScale(iv4, 500, 1.0f, 1.6f, 1.0f)
                    }
                }
                view?.findViewById<android.widget.ImageView>(ResourceIds.index1)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index2)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index3)?.isSelected = true
                view?.findViewById<android.widget.ImageView>(ResourceIds.index4)?.isSelected = true
            }
        }

        // Failures and intermediate steps call clearDots, so the next digit starts a fresh entry.
        // On success inputPwd keeps its four digits.
        if (inputPwd.length == 4) {
            when (mode) {
                MOD_VERIFY_PWD -> verifyPwd()
                MOD_SET_PWD -> handleConfirmMode()
                MOD_CHANGE_PWD -> handleSetupMode()
            }
        }
    }

    /**
     * Success leaves the input and dots as they are and only reports the mode. Failure clears the
     * input, shakes the dot row if the fragment still has a context, and shows the wrong-code
     * message.
     */
    private fun verifyPwd() {
        if (MD5Utils.checkMD5(inputPwd, savedMd5Pwd)) {
            callBack.onPasswordResult(mode)
        } else {
            clearDots()
            context?.let { ctx ->
                val shake = AnimationUtils.loadAnimation(ctx, R.anim.pwd_shake)
                view?.findViewById<LinearLayout>(ResourceIds.llIndex)?.startAnimation(shake)
            }
            view?.findViewById<TextView>(ResourceIds.tvErrorTip)?.setText(R.string.common_txt_wrongcode)
        }
    }

    // step 0：校验当前密码；1：输入新密码；2：再次输入新密码确认
    private fun handleSetupMode() {
        when (step) {
            0 -> {
                // A wrong current code keeps step at 0, so the user must enter the current code
                // again.
                if (MD5Utils.checkMD5(inputPwd, savedMd5Pwd)) {
                    clearDots()
                    step++
                    view?.findViewById<TextView>(ResourceIds.tvTopTip)?.setText(R.string.common_txt_newcode)
                } else {
                    clearDots()
                    context?.let { ctx ->
                        val shake = AnimationUtils.loadAnimation(ctx, R.anim.pwd_shake)
                        view?.findViewById<LinearLayout>(ResourceIds.llIndex)?.startAnimation(shake)
                    }
                    view?.findViewById<TextView>(ResourceIds.tvErrorTip)?.setText(R.string.common_txt_wrongcode)
                }
            }

            1 -> {
                // The new code is kept in plain text, and nothing compares it with the current
                // code.
                confirmPwd = inputPwd
                clearDots()
                step++
                view?.findViewById<TextView>(ResourceIds.tvTopTip)?.setText(R.string.common_txt_enteragain)
            }

            2 -> {
                // On a match, the MD5 of the new code is saved and committed before the callback
                // runs. On a mismatch, step returns to 1. For example, entering 1234 and then 1243
                // sends the user back to enter a new code, and the next entry overwrites
                // confirmPwd.
                if (confirmPwd == inputPwd) {
                    val config = ConfigMng.getInstance()
                    config.putString("key_secret_password", MD5Utils.getMD5String(inputPwd))
                    config.commitChanges()
                    Agent.getInstance().onEvent("A20000023")
                    callBack.onPasswordResult(mode)
                } else {
                    clearDots()
                    context?.let { ctx ->
                        val shake = AnimationUtils.loadAnimation(ctx, R.anim.pwd_shake)
                        view?.findViewById<LinearLayout>(ResourceIds.llIndex)?.startAnimation(shake)
                    }
                    view?.findViewById<TextView>(ResourceIds.tvTopTip)?.setText(R.string.common_txt_newcode)
                    view?.findViewById<TextView>(ResourceIds.tvErrorTip)?.setText(R.string.common_txt_tryagain)
                    step--
                }
            }
        }
    }

    private fun handleConfirmMode() {
        // savedMd5Pwd doubles as the pending hash here: when it is empty, this entry is the first
        // one, and its hash is stored for the next entry to match.
        if (TextUtils.isEmpty(savedMd5Pwd)) {
            savedMd5Pwd = MD5Utils.getMD5String(inputPwd)
            clearDots()
            view?.findViewById<TextView>(ResourceIds.tvTopTip)?.setText(R.string.common_txt_enteragain)
        } else {
            if (MD5Utils.checkMD5(inputPwd, savedMd5Pwd)) {
                val config = ConfigMng.getInstance()
                // Persists the same hash that checkMD5 just matched.
                config.putString("key_secret_password", savedMd5Pwd)
                config.commitChanges()
                Agent.getInstance().onEvent("A20000021")
                callBack.onPasswordResult(mode)
            } else {
                clearDots()
                context?.let { ctx ->
                    val shake = AnimationUtils.loadAnimation(ctx, R.anim.pwd_shake)
                    view?.findViewById<LinearLayout>(ResourceIds.llIndex)?.startAnimation(shake)
                }
                // Emptying the pending hash makes the next four digits count as a new first entry.
                savedMd5Pwd = ""
                view?.findViewById<TextView>(ResourceIds.tvTopTip)?.setText(R.string.common_txt_setcode)
                view?.findViewById<TextView>(ResourceIds.tvErrorTip)?.setText(R.string.common_txt_tryagain)
            }
        }
    }

    // 清空所有圆点并重置当前输入
    private fun clearDots() {
        // Resets only the dots and the typed digits. Callers set step, confirmPwd and any messages
        // themselves.
        view?.findViewById<android.widget.ImageView>(ResourceIds.index1)?.isSelected = false
        view?.findViewById<android.widget.ImageView>(ResourceIds.index2)?.isSelected = false
        view?.findViewById<android.widget.ImageView>(ResourceIds.index3)?.isSelected = false
        view?.findViewById<android.widget.ImageView>(ResourceIds.index4)?.isSelected = false
        inputPwd = ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called only on success paths, with the mode that just finished.
     */
    interface PasswordCallback {
        fun onPasswordResult(mode: Int)
    }
}
