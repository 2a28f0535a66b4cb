/*
 * Tracks one call at a time. saveNumber or onCallStart sets trackedNumber, ringTime and
 * connectTime; removeNumber stamps the connect time; onCallEnd reads all three and clears them.
 * Lookups go through lookUp, which reports the state change at once, loads caller and mark data on
 * an IO thread and answers on the main thread. Numbers that setMarked finds blocked while ringing
 * stay in blockedNumbers until a later non-ringing setMarked removes them. Each pending lookup is
 * added to the inherited disposables, so onDestroy cancels it.
 */
package app.call.presenter

import app.base.BasePresenter2
import app.call.handler.CallHandler
import app.call.incoming.PhoneCallManager
import com.cylerix.core.dao.model.MarkInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.dearcall.ui.caller.service.PhoneCallService
import com.github.android.contacts.Contact
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.xdty.phone.number.model.INumber

/**
 * The CallHandler of the call controller and the in-call screen. setMarked(number, true) checks a
 * ringing number against the block rules and keeps it when blocked; setMarked(number, false) drops
 * it and tells whether it was blocked. saveNumber (ringing) and onCallStart (outgoing) look the
 * number up and answer with onNumberInfo or onCallResult; removeNumber marks it off hook; onCallEnd
 * reports the ring time and talk time. isMarked/isContact: the mark (1) or block (2) guide was shown.
 */
class CallPresenter(val listener: CallHandler.Listener) : BasePresenter2(), CallHandler {
    /**
     * The call the timestamps belong to; lookups and onCallEnd compare against it to tell the
     * current call from a stale one.
     */
    private var trackedNumber: String? = null
    /**
     * Wall-clock milliseconds when an incoming number began ringing; 0 for outgoing calls and
     * after onCallEnd.
     */
    private var ringTime = 0L
    /**
     * Wall-clock milliseconds of the first removeNumber for the tracked call; 0 means it has not
     * connected yet.
     */
    private var connectTime = 0L
    private val blockedNumbers = mutableSetOf<String>()

    override fun getCurrentNumber(): String? {
        return trackedNumber
    }

    override fun isMarked(number: String?): Boolean {
        if (number.isNullOrEmpty()) {
            return false
        }
        return CoreService.getInstance().callModule.getMarkRepository().hasGuideNumber(number, 1)
    }

    override fun isContact(number: String?): Boolean {
        if (number.isNullOrEmpty()) {
            return false
        }
        return CoreService.getInstance().callModule.getMarkRepository().hasGuideNumber(number, 2)
    }

    override fun saveNumber(number: String?) {
        val type = PhoneCallService.CallType.CALL_IN
        // A repeated saveNumber for the same ringing number keeps its first ring time, so only a
        // new number restarts the timers.
        if (number != trackedNumber) {
            trackedNumber = number
            ringTime = System.currentTimeMillis()
            connectTime = 0L
        }
        // An empty number cannot be looked up, so the listener hears a failed result at once.
        if (number.isNullOrEmpty()) {
            listener.onCallResult(false, number ?: "", type)
            return
        }
        lookUp(number, type)
    }

    override fun getContact(number: String?): Contact? {
        return CoreService.getInstance().contactModule.findContactByNumber(number)
    }

    override fun getMarkInfo(number: String?): MarkInfo {
        if (number.isNullOrEmpty()) {
            return MarkInfo()
        }
        return CoreService.getInstance().callModule.getMarkRepository().getMarkInfo(number) ?: MarkInfo()
    }

    override fun setMarked(number: String?, ringing: Boolean): Boolean {
        if (!ringing) {
            // True only if the number was kept as blocked while ringing; removing also forgets it,
            // so a second call returns false.
            return number != null && blockedNumbers.remove(number)
        }
        val blocked = CoreService.getInstance().callModule.getBlackRepository().matchesIgnoreRules(number, true)
        if (blocked && number != null) {
            blockedNumbers.add(number)
        }
        return blocked
    }

    override fun onCallStart(number: String?) {
        trackedNumber = number
        ringTime = 0L
        connectTime = 0L
        if (!number.isNullOrEmpty()) {
            lookUp(number, PhoneCallService.CallType.CALL_OUT)
        }
    }

    override fun removeNumber(number: String?) {
        // While a call is tracked, a different non-empty number is ignored, and an empty number
        // counts as the tracked call.
        if (!number.isNullOrEmpty() && trackedNumber != null && number != trackedNumber) {
            return
        }
        if (trackedNumber == null) {
            trackedNumber = number
        }
        // Only the first off-hook stamp counts, so repeated calls keep the original connect time.
        if (connectTime == 0L) {
            connectTime = System.currentTimeMillis()
        }
    }

    override fun clearAll() {
        // Only asks the tools module for its config; the tracked call and blockedNumbers are left
        // as they are.
        ConfigService.getInstance().getToolsModule().requestConfig()
    }

    override fun onCallEnd(number: String?) {
        // For example, ringing at 10000, off hook at 15000 and ended at 75000 gives callTime
        // 10000, the ring timestamp rather than a length, and a duration of 60000.
        val ended = if (number.isNullOrEmpty()) trackedNumber else number
        if (ended.isNullOrEmpty()) {
            return
        }
        val tracked = ended == trackedNumber
        val callTime = if (tracked) ringTime else 0L
        var duration = if (tracked && connectTime > 0L) System.currentTimeMillis() - connectTime else 0L
        if (duration == 0L) {
            // Hanging up on the call screen resets its timer; Telecom's call still holds its connect time.
            val connected = PhoneCallManager.getInstance().callMap[ended]?.call?.details?.connectTimeMillis ?: 0L
            // The fallback value is multiplied by 1000 to match the milliseconds of the other
            // branches, so a 0 from it leaves the duration at 0.
            duration = if (connected > 0L) System.currentTimeMillis() - connected
                    else PhoneCallManager.getInstance().getConnectTime(ended) * 1000L
        }
        // Cleared whichever number ended, so a later saveNumber for the same number starts fresh
        // timers.
        trackedNumber = null
        ringTime = 0L
        connectTime = 0L
        listener.onCallDuration(ended, callTime, duration)
    }

    private fun lookUp(number: String, type: PhoneCallService.CallType) {
        listener.onCallStateChanged(number, type)
        val observer = object : DisposableObserver<NumberInfo>() {
            override fun onNext(info: NumberInfo) {
                // The answer arrives later on the main thread; if another call is tracked by then,
                // it is dropped.
                if (number != trackedNumber) {
                    return
                }
                if (info.found) {
                    listener.onNumberInfo(number, info, info.markInfo, type)
                } else {
                    listener.onCallResult(true, number, type)
                }
            }

            override fun onError(e: Throwable) {
                // Removes the finished observer from disposables so that finished lookups do not
                // pile up until onDestroy.
                disposables.delete(this)
                if (number == trackedNumber) {
                    listener.onCallResult(false, number, type)
                }
            }

            override fun onComplete() {
                disposables.delete(this)
            }
        }
        // Registered before subscribing, so onDestroy can cancel a lookup that is still running.
        addDisposable(observer)
        Observable.fromCallable {
            NumberInfo(number, CoreService.getInstance().callModule.getCallerRepository().loadCaller(number), getMarkInfo(number))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    private class NumberInfo(val phoneNumber: String, val caller: Caller, val markInfo: MarkInfo) : INumber {
        /**
         * A lookup counts as found when the caller record is not empty or the mark has text to
         * show; otherwise onNext reports onCallResult(true).
         */
        val found = !caller.isEmpty() || !markInfo.getMarkShowContent().isNullOrEmpty()

        override fun getNumber(): String {
            return phoneNumber
        }

        override fun getName(): String? {
            return caller.getName()
        }

        override fun getProvince(): String {
            return caller.getGeo() ?: ""
        }

        override fun getCity(): String {
            return ""
        }

        override fun getProvider(): String {
            return ""
        }

        override fun getCount(): Int {
            return caller.getCount()
        }
    }
}
