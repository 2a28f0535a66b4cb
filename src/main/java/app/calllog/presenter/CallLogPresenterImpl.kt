/*
 * Loads and deletes call logs for a list of phone numbers with RxJava and reports back to the
 * CallLogView. Each operation builds a DisposableObserver, registers it through addDisposable, and
 * subscribes it to an Observable whose work runs on a new thread. Results are delivered on the
 * Android main thread. Loading first drops any number whose formatted form is in the traceless
 * repository, while deleting passes the list straight to the call log module. Errors are only
 * logged, so the view gets no callback when something fails.
 */
package app.calllog.presenter

import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.MLogHelper
import com.cylerix.core.utils.PhoneNumberFormatter
import com.github.android.calllog.CallLogInfo

import app.call.logDebug
import app.calllog.contract.CallLogPresenter
import app.base.BasePresenter2

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class CallLogPresenterImpl(val view: CallLogPresenter.CallLogView) : BasePresenter2(),
    CallLogPresenter {

    /**
     * The list is changed in place: matching numbers are removed from the caller's ArrayList, so
     * it must be mutable, and the caller sees the shorter list afterwards.
     */
    override fun loadCallLogs(phoneNumberList: ArrayList<String>) {
        val observer: DisposableObserver<List<CallLogInfo>> = object : DisposableObserver<List<CallLogInfo>>() {

            override fun onNext(callLogs: List<CallLogInfo>) {
                view.showCallLogs(callLogs)
            }

            // After a failure the stream ends with nothing but a log entry, and showCallLogs is
            // not called, so the view keeps what it showed before.
            override fun onError(e: Throwable) {
                logDebug(MLogHelper.getStackTraceString(e))
            }

            override fun onComplete() {
            }
        }
        addDisposable(observer)
        val observable: Observable<List<CallLogInfo>> =
            Observable.create(object : ObservableOnSubscribe<List<CallLogInfo>> {
                override fun subscribe(it: ObservableEmitter<List<CallLogInfo>>) {
                    // Blacklisted numbers are removed from the list before querying
                    val blacklistIterator = arrayListOf<String>()
                    // Each number is formatted before the repository lookup, but the raw string is
                    // what gets collected and later removed.
                    phoneNumberList.forEach {
                        if (CoreService.getInstance().callLogModule.getTracelessRepository().contains(
                            PhoneNumberFormatter.formatPhoneNumber(
                                context,
                                it
                            )
                        )
                    ) {
                        blacklistIterator.add(it)
                    }
                }
                if (blacklistIterator.isNotEmpty()) {
                    // removeAll drops every occurrence of each collected number, so repeated
                    // entries of a matched number all go.
                    phoneNumberList.removeAll(blacklistIterator)
                }
                    val callLogs = CoreService.getInstance().callLogModule.queryCallLogs(phoneNumberList)
                    // A null query result becomes an empty list, so the view always receives a
                    // list, even when there is nothing to show.
                    it.onNext(callLogs ?: ArrayList())
                    it.onComplete()
                }
            })
        // The query runs on Schedulers.newThread(). Results arrive on the Android main thread,
        // where the view is updated.
        observable.subscribeOn(Schedulers.newThread())
            .unsubscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    override fun deleteCallLogs(phoneNumberList: List<String>) {
        val observer: DisposableObserver<String> = object : DisposableObserver<String>() {

            override fun onNext(result: String) {
                view.onCallLogsDeleted()
            }

            override fun onError(e: Throwable) {
                logDebug(MLogHelper.getStackTraceString(e))
            }

            override fun onComplete() {
            }
        }
        addDisposable(observer)
        val observable: Observable<String> =
            Observable.create(PhoneNumberDeleteTask(phoneNumberList))
        // The threading is the same as for loading: the delete runs on a new thread, and
        // onCallLogsDeleted runs on the main thread.
        observable.subscribeOn(Schedulers.newThread())
            .unsubscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    internal class PhoneNumberDeleteTask(private val phoneNumberList: List<String>) :
        ObservableOnSubscribe<String> {
        /**
         * The emitted string carries no data, and onNext only uses its arrival to learn that
         * deleteCallLogs has returned.
         */
        override fun subscribe(emitter: ObservableEmitter<String>) {
            CoreService.getInstance().callLogModule.deleteCallLogs(phoneNumberList)
            emitter.onNext("")
            emitter.onComplete()
        }
    }
}
