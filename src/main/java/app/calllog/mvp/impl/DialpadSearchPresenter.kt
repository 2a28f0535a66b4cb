/*
 * Runs a dialpad search off the main thread and hands one merged result back to the view.
 * setSearchKeyword turns the typed digits into keypad character combinations and queries contacts
 * with them and with the raw keyword. It then adds call log entries whose number belongs to no
 * contact and delivers a DialpadResult on the main thread. Each call registers its observer with
 * addDisposable so the base presenter can dispose it. Nothing here cancels an earlier search, so
 * results from several keywords may arrive in any order, each tagged with its own keyword.
 */
package app.calllog.mvp.impl

import app.calllog.mvp.SearchContract
import android.util.Log
import app.base.BasePresenter2
import com.cylerix.core.module.CoreService
import com.cylerix.dearcall.model.SearchItemModel
import com.github.android.contacts.Contact
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class DialpadSearchPresenter(val view: SearchContract.SearchResultListener) : BasePresenter2(), SearchContract {
    override fun setSearchKeyword(searchKey: String) {
        val calllogSubscriber = object : DisposableObserver<DialpadResult>() {
            override fun onNext(t: DialpadResult) {
                view.onSearchResult(searchKey, t.searchNameList, t.searchNumber, t.result)
            }

            override fun onComplete() {

            }

            override fun onError(e: Throwable) {
                Log.e("DialpadSearchPresenter", "Dialpad search failed", e)
            }
        }
        addDisposable(calllogSubscriber)
        // The emitter sends exactly one result and then completes. needDetailNumber collects every
        // number already shown, so a number appears in at most one row across contacts and call
        // log.
        val subscribe = Observable.create<DialpadResult> {
            val itemModels = ArrayList<SearchItemModel>()
            val keywordList = arrayListOf(searchKey)
            val searchNumberList = buildDigitCombinations(searchKey)
            val needDetailNumber = HashSet<String>()
            CoreService.getInstance().contactModule.searchContacts(searchNumberList, keywordList).forEach {
                // Contacts without any phone number are left out entirely, and their numbers are
                // not reserved.
                if (!it.phoneNumbers.isNullOrEmpty()) {
                    itemModels.add(SearchItemModel(null, it))
                    it.phoneNumbers?.forEach { c ->
                        if (!c.number.isNullOrEmpty()) {
                            needDetailNumber.add(c.number)
                        }
                    }
                }
            }

            CoreService.getInstance().callLogModule.searchCallLogInfo(keywordList).forEach {
                val number = it.callNumber
                // A call log entry is kept only if no contact owns its number and no earlier row
                // used it. Adding the number to the set also collapses repeated calls from the
                // same number into a single row.
                if (lookupContact(number) == null && !needDetailNumber.contains(it.callNumber)) {
                    itemModels.add(SearchItemModel(it, null))
                    needDetailNumber.add(it.callNumber)
                }
            }

            val result = DialpadResult(searchNumberList, searchKey, itemModels)
            it.onNext(result)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .unsubscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
        subscribe.subscribe(calllogSubscriber)
    }


    private fun lookupContact(number: String): Contact? {
        return CoreService.getInstance().contactModule.findContactByNumber(number)
    }

    // Expands one or two dialpad digits into every combination of their keypad characters.
    private fun buildDigitCombinations(digits: String): ArrayList<String> {
        val result = ArrayList<String>()
        val length = digits.length
        // For "23" this yields 4 × 4 = 16 strings, from "23", "2d", "2e", "2f" through "a3" up to
        // "cf". Any other length returns an empty list, so only the keyword itself is searched.
        if (length == 1) {
            val lettersAtI = lettersForDigit(digits[0])
            result.addAll(lettersAtI)
        } else if (length == 2) {
            val first = lettersForDigit(digits[0])
            val second = lettersForDigit(digits[1])
            for (i in 0 until first.size) {
                for (j in 0 until second.size) {
                    result.add(first[i] + second[j])
                }
            }
        }
        return result
    }

    // The digit itself followed by the letters printed on its keypad key.
    private fun lettersForDigit(digit: Char): Array<String> {
        // Characters such as '*' or '#' map to an empty array, which leaves buildDigitCombinations
        // with no combinations for that input.
        return when (digit) {
            '1' -> arrayOf("1")
            '2' -> arrayOf("2", "a", "b", "c")
            '3' -> arrayOf("3", "d", "e", "f")
            '4' -> arrayOf("4", "g", "h", "i")
            '5' -> arrayOf("5", "j", "k", "l")
            '6' -> arrayOf("6", "m", "n", "o")
            '7' -> arrayOf("7", "p", "q", "r", "s")
            '8' -> arrayOf("8", "t", "u", "v")
            '9' -> arrayOf("9", "w", "x", "y", "z")
            '0' -> arrayOf("0")
            else -> emptyArray()
        }
    }

    /**
     * The rows keep their insertion order: contact rows first, then call log rows.
     */
    data class DialpadResult(
        val searchNameList: ArrayList<String>,
        val searchNumber: String,
        val result: List<SearchItemModel>
    )
}
