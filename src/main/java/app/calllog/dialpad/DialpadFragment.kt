/*
 * Hosts a phone dialpad beside a call-log list and a search list, which share one child container.
 * Keypad presses become key events typed into the input field. Each text change decides which list
 * shows: empty input shows the call log, non-empty input shows search results, and a string framed
 * by *#*# on both ends sets the host's title instead. The dialpad panel collapses when a list is
 * dragged and reopens through the call button, with the host, which must implement MainListener,
 * told of each state so its toolbar can follow.
 */
package app.calllog.dialpad

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import bolts.Task
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.font.FontEditText
import com.cylerix.core.R as CoreR
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService
import com.cylerix.dearcall.ui.main.listener.MainListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.ui.mvp.BaseView
import app.ui.base.BaseFragment
import app.call.incoming.IncomingCallController
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent

class DialpadFragment : BaseFragment<BaseView>(), CallLogFragment.Callback, DialpadSearchFragment.SearchScrollListener {
    
    companion object {
        /**
         * Gives the fragment an empty argument Bundle, so arguments is never null after creation.
         */
        @JvmStatic
        fun newInstance(): DialpadFragment {
            return DialpadFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Both child fragments are built with the fragment itself as their callback, before any view
     * exists; initViews later adds them to the container.
     */
    private val callLogFragment: CallLogFragment = CallLogFragment.getNewInstance(this)
    private val searchFragment: DialpadSearchFragment = DialpadSearchFragment.newInstance(this)

    /**
     * Called back by CallLogFragment. The cast throws if the context is non-null and is not a
     * MainListener, so the host activity must implement it.
     */
    override fun onCheckFinished() {
        (context as MainListener?)?.showPermissionSetIcon(true)
    }

    /**
     * With a null number and a live view, this acts as a toggle through processDialInput. With no
     * view, a null or empty number is dropped.
     */
    fun dialNumber(number: String?) {
        val dialpadInput = view?.findViewById<FontEditText>(R.id.dialpadInput)
        dialpadInput ?: run {
            // The view is not created yet: retry shortly on the UI thread
            if (!TextUtils.isEmpty(number)) {
                // Only one retry is made: after 500 ms processDialInput looks the view up again
                // and silently returns if it is still missing.
                Task.delay(500).continueWith({
                    processDialInput(number)
                    null
                }, Task.UI_THREAD_EXECUTOR)
            }
            return
        }
        processDialInput(number)
    }

    fun createKeyEvent(i: Int): KeyEvent {
        // Builds a key-down event (action 0 is KeyEvent.ACTION_DOWN) with zero times and no
        // repeat; no matching key-up is ever sent.
        return KeyEvent(0L, 0L, 0, i, 0)
    }

    fun setDialpadVisibility(i: Int) {
        view?.findViewById<LinearLayout>(R.id.dialpadHolder)?.let {
            // Returning early when the panel already has the requested visibility keeps the show
            // animation from restarting on each call.
            if(it.visibility == i) {
                return
            }
        }
        view?.findViewById<LinearLayout>(R.id.dialpadHolder)?.visibility = i
        if (i == View.VISIBLE) {
            (AnimatorInflater.loadAnimator(getContext(), R.animator.calling_keyboard_show) as AnimatorSet).run {
                setTarget(view?.findViewById<LinearLayout>(R.id.dialpadHolder))
                start()
            }
        }
    }

    fun onCallButtonClick() {
        if (safeActivity != null) {
            Agent.getInstance().onEvent("A10000004")
            requireView().findViewById<FontEditText>(R.id.dialpadInput).apply {
                // Trims the input. With "  555 " the number dialed is "555", and the field is then
                // cleared.
                val trim = String.format("%s", text).trim()
                if (TextUtils.isEmpty(trim)) {
                    // An empty field is filled from the call log's current keyword instead, and
                    // the dialpad opens, rather than placing a call.
                    dialNumber(callLogFragment.getKeyword())
                } else {
                    PhoneCallUtils.dialNumber(safeActivity, trim)
                    clearInput()
                }
            }
        }
    }

    fun clearInput() {
        requireView().findViewById<FontEditText>(R.id.dialpadInput).setText("")
    }

    fun refreshCallLog() {
        callLogFragment.checkPermission()
    }

    fun initViews() {
        // Both children sit in the same container, so exactly one should be shown at a time.
        // handleInput later swaps them as the text changes.
        childFragmentManager.beginTransaction().apply {
            add(R.id.fly_main_call_log, searchFragment)
            add(R.id.fly_main_call_log, callLogFragment)
            hide(searchFragment)
            show(callLogFragment)
            commit()
        }
        // The dialpad starts collapsed; processDialInput opens it.
        requireView().findViewById<LinearLayout>(R.id.dialpadHolder).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.dialpad_0_holder).setOnClickListener { dispatchDigit("0", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_1_holder).setOnClickListener { dispatchDigit("1", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_2_holder).setOnClickListener { dispatchDigit("2", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_3_holder).setOnClickListener { dispatchDigit("3", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_4_holder).setOnClickListener { dispatchDigit("4", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_5_holder).setOnClickListener { dispatchDigit("5", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_6_holder).setOnClickListener { dispatchDigit("6", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_7_holder).setOnClickListener { dispatchDigit("7", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_8_holder).setOnClickListener { dispatchDigit("8", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_9_holder).setOnClickListener { dispatchDigit("9", it) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_1_holder).setOnLongClickListener {
            onLongPressHook(1)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_2_holder).setOnLongClickListener {
            onLongPressHook(2)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_3_holder).setOnLongClickListener {
            onLongPressHook(3)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_4_holder).setOnLongClickListener {
            onLongPressHook(4)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_5_holder).setOnLongClickListener {
            onLongPressHook(5)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_6_holder).setOnLongClickListener {
            onLongPressHook(6)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_7_holder).setOnLongClickListener {
            onLongPressHook(7)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_8_holder).setOnLongClickListener {
            onLongPressHook(8)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_9_holder).setOnLongClickListener {
            onLongPressHook(9)
            true
        }
        // A long press on 0 types "+". The null view means no haptic feedback, unlike a normal
        // digit press.
        requireView().findViewById<LinearLayout>(R.id.dialpad_0_holder).setOnLongClickListener {
            dispatchDigit("+", null)
            true
        }
        requireView().findViewById<LinearLayout>(R.id.dialpad_asterisk_holder).setOnClickListener { view -> dispatchDigit("*", view) }
        requireView().findViewById<LinearLayout>(R.id.dialpad_hashtag_holder).setOnClickListener { view -> dispatchDigit("#", view) }
        requireView().findViewById<AppCompatImageView>(R.id.dialpadAddContact).setOnClickListener {
            val currentActivity = safeActivity ?: return@setOnClickListener
            val editText = view?.findViewById<FontEditText>(R.id.dialpadInput) ?: return@setOnClickListener
            // Adding a contact is skipped for an empty field, so no blank entry is started.
            if (!editText.text.isNullOrEmpty()) {
                Agent.getInstance().onEvent("A10000005")
                PhoneCallUtils.addContact(currentActivity, requireView().findViewById<FontEditText>(R.id.dialpadInput).text.toString())
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.dialpadClearChar).setOnClickListener { view -> deleteLastDigit(view) }
        // A tap deletes one character; a long press empties the field, which through the text
        // watcher brings the call log back.
        requireView().findViewById<AppCompatImageView>(R.id.dialpadClearChar).setOnLongClickListener { clearInput() ; true}

        requireView().findViewById<FontEditText>(R.id.dialpadInput).addTextChangedListener(object : TextWatcher {
            // Every edit, whether from a key, a paste or clearInput, passes through here. The
            // input row is hidden whenever the text is empty or null.
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    requireView().findViewById<LinearLayout>(R.id.dialpadInputContent).visibility = if (editable.isEmpty()) View.GONE else View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.dialpadInputContent).visibility = View.GONE
                }
                handleInput(editable.toString())
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
        // Keep the system keyboard hidden; the dialpad is used for input
        if (safeActivity != null) {
            safeActivity.window.setSoftInputMode(3)
        }

        // setShowSoftInputOnFocus exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) requireView().findViewById<FontEditText>(R.id.dialpadInput).setShowSoftInputOnFocus(false)
        requireView().findViewById<FloatingActionButton>(R.id.fab_call).setOnClickListener { v ->
            dialCurrentInput()
            requireView().findViewById<FloatingActionButton>(R.id.fab_call).hide()
        }
    }
    

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against a container.
        return inflater.inflate(R.layout.fragment_main_call_log, null)
    }
    

    override fun onResume() {

        super.onResume()
        // Each time the screen resumes, missed calls are cleared before the background service is
        // started.
        IncomingCallController.getInstance(context).clearMissedCalls()
        PermanentService.startWithAction(context, 2)
    }


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun isInputVisible(): Boolean {
        // Yields false, not null, when there is no view or no row, because of the == true
        // comparison.
        return view?.findViewById<LinearLayout>(R.id.dialpadInputContent)?.let {
            it.visibility == View.VISIBLE
        } == true
    }

    fun isDialpadVisible(): Boolean {
        return view?.findViewById<LinearLayout>(R.id.dialpadHolder)?.let {
            it.visibility == View.VISIBLE
        } == true
    }

    fun dialCurrentInput() {
        // Passing null makes processDialInput toggle: it collapses a visible dialpad and opens a
        // hidden one.
        dialNumber(null as String?)
    }

    fun processDialInput(keyword: String?) {
        val editText = view?.findViewById<FontEditText>(R.id.dialpadInput) ?: return
        val toggle = (context as MainListener?)
        // The collapse branch is taken only when nothing is to be typed. A non-null keyword always
        // opens the dialpad and types into it.
        if (isDialpadVisible() && keyword == null) {
            view?.findViewById<LinearLayout>(R.id.dialpadHolder)?.visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.fab_call).show()
            toggle?.onSizeChanged(R.drawable.svg_toolbar_keyboard, CoreR.color.c5)
            toggle?.setEnabled(false)
        } else {
            val sb = StringBuilder()
            Agent.getInstance().onEvent("A10000003")
            // Each character goes through keyCodeFor, so an unlisted character such as "-" is
            // typed as "#". For "12-3" the field receives 1, 2, # and 3.
            if (keyword != null && !TextUtils.isEmpty(keyword)) {
                val length = keyword.length
                for (index in 0 until length) {
                    val charAt = keyword[index]
                    val dispatchKeyEvent = editText.dispatchKeyEvent(createKeyEvent(keyCodeFor(charAt.toString())))
                    // Only characters the field reports as consumed are collected.
                    if (dispatchKeyEvent) {
                        sb.append(charAt)
                    }
                }
                sb.toString()
            }
            requireView().findViewById<FloatingActionButton>(R.id.fab_call).hide()
            setDialpadVisibility(View.VISIBLE)
            toggle?.run {
                onSizeChanged(CoreR.drawable.svg_toolbar_keyboard2, CoreR.color.c5)
                // The toolbar state depends on whether the typed keyword made the input row
                // visible.
                if (view?.findViewById<LinearLayout>(R.id.dialpadInputContent)?.visibility == View.VISIBLE) {
                    setEnabled(true)
                    setChecked(false)
                } else {
                    setSelected(true)
                }
            }
        }
    }

    fun onLongPressHook(int: Int) {

    }

    /**
     * Opens the call log's popup menu anchored on the touched view.
     */
    fun onDialpadTouched(view: View) {
        Agent.getInstance().onEvent("A10000015")
        callLogFragment.showPopupMenu(view)
    }

    override fun onListScrolled(recyclerView: RecyclerView, direction: Int) {
        // Only the start of a user drag collapses the dialpad. Idle and settling states leave it
        // as is.
        if (direction == RecyclerView.SCROLL_STATE_DRAGGING) {
            setDialpadVisibility(View.GONE)
            requireView().findViewById<FloatingActionButton>(R.id.fab_call).show()
            (context as MainListener?)?.run {
                onSizeChanged(R.drawable.svg_toolbar_keyboard, CoreR.color.c5)
                setEnabled(false)
            }
        }
    }

    /**
     * Same handling as onListScrolled, for the second list's scroll events.
     */
    override fun onListScrolled2(recyclerView: RecyclerView, direction: Int) {
        if (direction == RecyclerView.SCROLL_STATE_DRAGGING) {
            setDialpadVisibility(View.GONE)
            requireView().findViewById<FloatingActionButton>(R.id.fab_call).show()
            (context as MainListener?)?.run {
                onSizeChanged(R.drawable.svg_toolbar_keyboard, CoreR.color.c5)
                setEnabled(false)
            }
        }
    }

    fun dispatchDigit(text: String, v: View?) {
        // Text goes in as a key event instead of being appended, so the field applies it at the
        // cursor through its own key handling.
        requireView().findViewById<FontEditText>(R.id.dialpadInput).dispatchKeyEvent(createKeyEvent(keyCodeFor(text)))
        v?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    fun deleteLastDigit(view: View) {
        requireView().findViewById<FontEditText>(R.id.dialpadInput).dispatchKeyEvent(createKeyEvent(KeyEvent.KEYCODE_DEL))
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
    
    /**
     * Maps one keypad symbol to its key code. "#" and any other unlisted string fall to the else
     * branch, so they yield KEYCODE_POUND.
     */
    fun keyCodeFor(keyCode: String): Int {
        when (keyCode) {
            "0" -> return KeyEvent.KEYCODE_0
            "1" -> return KeyEvent.KEYCODE_1
            "2" -> return KeyEvent.KEYCODE_2
            "3" -> return KeyEvent.KEYCODE_3
            "4" -> return KeyEvent.KEYCODE_4
            "5" -> return KeyEvent.KEYCODE_5
            "6" -> return KeyEvent.KEYCODE_6
            "7" -> return KeyEvent.KEYCODE_7
            "8" -> return KeyEvent.KEYCODE_8
            "9" -> return KeyEvent.KEYCODE_9
            "*" -> return KeyEvent.KEYCODE_STAR
            "+" -> return KeyEvent.KEYCODE_PLUS
            else -> return KeyEvent.KEYCODE_POUND
        }
    }

    fun handleInput(input: String) {
        val inputLen = input.length
        // Codes typed as *#*#...#*#* are handed to the main screen
        if (inputLen > 8 && input.startsWith("*#*#") && input.endsWith("#*#*")) {
            // Strips the 4-character prefix and suffix. "*#*#123#*#*" (length 11) gives
            // substring(4, 7), which is "123".
            val theme = input.substring(4, input.length - 4)
            context?.let {
                (it as MainListener).setTitle(theme)
            }
        } else if (inputLen > 0) {
            // Any non-empty input swaps the call log for the search list and runs a search on
            // every keystroke.
            childFragmentManager.beginTransaction().hide(callLogFragment).show(searchFragment).commit()
            this.searchFragment.search(input)
            (context as MainListener?)?.setChecked(false)
        } else {
            // An empty field, for example after clearInput, restores the call log and sets the
            // host's checked state to true.
            childFragmentManager.beginTransaction().hide(searchFragment).show(callLogFragment).commit()
            (context as MainListener?)?.setChecked(true)


        }
    }
}
