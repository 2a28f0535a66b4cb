/*
 * Loads the blocked list off the main thread, attaches matching contact details to single-number
 * entries, and hands the list to the LoadCallback on the main thread. loadNumbers subscribes
 * NumberLoader on the io scheduler and observes on the main thread; the loader emits one list and
 * completes. deleteNumber calls the repository directly on the caller's thread and does not
 * reload, so the caller must refresh the list itself.
 */
package blacklist.presenter

import android.text.TextUtils
import app.ui.mvp.BasePresenter
import blacklist.contract.BlackListView
import com.cylerix.core.dao.model.BlackNumber
import com.cylerix.core.module.CoreService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.cylerix.core.utils.Logger

class BlackListPresenter(val view: BlackListView.LoadCallback) : BasePresenter(),
    BlackListView {
    override fun loadNumbers() {
        Observable
            .create(NumberLoader)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.observers.DisposableObserver<ArrayList<BlackNumber>>() {
                // Called once per load, since the loader emits a single list.
                override fun onNext(numbers: ArrayList<BlackNumber>) {
                    Logger.log("getCallLogModelList start")
                    view.onNumbersLoaded(numbers)
                }

                // A loader error ends the load without calling the callback.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    override fun deleteNumber(blackNumber: BlackNumber) {
        // Runs on the calling thread.
        CoreService.getInstance().callModule.blackRepository.removeBlackNumber(blackNumber)
    }

    /**
     * Keeps no state, so one shared instance serves every load.
     */
    private object NumberLoader : ObservableOnSubscribe<ArrayList<BlackNumber>> {
        override fun subscribe(e: ObservableEmitter<ArrayList<BlackNumber>>) {
            // Entries are changed in place: contact, name and headUri are set on the list's own
            // objects.
            val list = CoreService.getInstance().callModule.blackRepository.blackNumberList
            for (number in list) {
                // only single-number entries are matched against contacts
                if (number.type == 4) {
                    var numberStr: String? = number.strNumber
                    // Same rule the adapter uses for display, e.g. dialCode 1 and keyword 5550100
                    // give +15550100 as the lookup key.
                    if (TextUtils.isEmpty(numberStr)) {
                        numberStr = if (number.dialCode != 0) {
                            String.format(
                                "+%s%s",
                                number.dialCode, number.interceptKeyword
                            )
                        } else {
                            number.interceptKeyword
                        }
                    }
                    val contact = CoreService.getInstance().contactModule.findContactByNumber(numberStr)
                    if (contact != null) {
                        number.contact = contact
                        // A stored name is kept; the contact's display name only fills an empty
                        // one.
                        if (TextUtils.isEmpty(number.name)) {
                            number.name = contact.displayName
                        }
                        number.headUri = contact.photoUri
                    }
                }
            }
            // trailing null entry is shown as an invisible row by the adapter
            if (!list.isEmpty()) {
                list.add(null)
            }
            e.onNext(list)
            e.onComplete()
        }
    }
}
