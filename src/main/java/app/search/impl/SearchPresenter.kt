/*
 * Searches contacts and call logs for one key on a new thread and shows the merged list on the
 * main thread. Contacts with at least one phone number come first. Call log entries follow only
 * when their number belongs to no contact and has not been added already.
 */
package app.search.impl

import app.base.BasePresenter2
import app.search.SearchContract
import com.cylerix.core.module.CoreService
import com.cylerix.dearcall.model.SearchItemModel
import com.github.android.contacts.Contact
import io.reactivex.observers.DisposableObserver
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchPresenter(var view: SearchContract.SearchView) : BasePresenter2(), SearchContract {
    override fun search(searchKey: String) {
        val observer = object : DisposableObserver<List<SearchItemModel>>() {
            override fun onComplete() {

            }

            override fun onNext(result: List<SearchItemModel>) {
                view.showSearchResult(searchKey, result)
            }

            override fun onError(e: Throwable) {

            }

        }
        super.addDisposable(observer)
        Observable.create(ObservableOnSubscribe<List<SearchItemModel>> {
            val result: ArrayList<SearchItemModel> = arrayListOf()
            // The same key serves as both the name query and the number query.
            val searchNumber = arrayListOf(searchKey)
            val searchNameList = arrayListOf(searchKey)
            // Numbers already covered; for example, a listed contact holding 555 keeps call log
            // rows for 555 out of the result.
            val numberList = HashSet<CharSequence>()

            CoreService.getInstance().contactModule.searchContacts(searchNameList, searchNumber).forEach { contact ->
                if (!contact.phoneNumbers.isNullOrEmpty()) {
                    result.add(SearchItemModel(null, contact))
                    contact.phoneNumbers?.forEach {
                        if (!it.getNumber().isNullOrEmpty()) {
                            numberList.add(it.getNumber())
                        }
                    }
                }
            }
            CoreService.getInstance().callLogModule.searchCallLogInfo(searchNumber).forEach { numberInfo ->
                if (null == lookupContact(numberInfo.callNumber) && !numberList.contains(numberInfo.callNumber)) {
                    result.add(SearchItemModel(numberInfo, null))
                    numberList.add(numberInfo.callNumber)
                }
            }

            // The whole list is emitted once, so showSearchResult runs once per search.
            it.onNext(result)
            it.onComplete()
        }).subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun lookupContact(number: String?): Contact? {
        return CoreService.getInstance().contactModule.findContactByNumber(number)
    }
}
