/*
 * Builds the call log list shown on screen and scans recent calls for suspected numbers.
 * loadCallLogsByType reads logs on an io thread, groups them into day headers and per-number rows,
 * fills lastCallLog with calls from the last 180 days, and marks call logs ready. Once contacts
 * and call logs are both ready, uploadHistoryCallLogs turns rarely called unknown numbers into
 * suspectedResult entries. syncSuspectedNumbers saves those entries as local marks and may upload
 * them. Module listeners trigger reloads or redraws, and background results reach the list view on
 * the main thread.
 */
package app.calllog.mvp.impl

import app.calllog.mvp.CallLogView
import com.cylerix.core.module.contact.ContactManager
import com.cylerix.core.utils.PhoneNumberUtil2
import app.base.BasePresenter2
import app.util2.DateUtil
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.entities.request.SuspectedPhoneRequest
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.call.listener.CallSimpleJniListener
import com.cylerix.core.module.calllog.listener.CallLogJniListener
import com.cylerix.core.module.contact.listener.ContactJniListener
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.MLogHelper
import com.cylerix.core.utils.PhoneNumberFormatter
import com.cylerix.dearcall.ui.main.calllog.model.CallLogModel
import com.cylerix.dearcall.ui.main.calllog.model.CallLogModelType
import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.Contact
import com.google.gson.JsonObject
import com.google.i18n.phonenumbers.Phonenumber
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import com.cylerix.core.utils.Logger
import bolts.Task
import bolts.Continuation
import java.util.Collections

class CallLogPresenter : BasePresenter2, CallLogView {
    /**
     * Receives every list update and notice; results of background work are delivered to it on the
     * main thread.
     */
    var view: CallLogView.CallLogListView
    /**
     * Set only by onContactsChanged; together with callLogsReady it gates uploadHistoryCallLogs,
     * so scanning waits for at least one contacts-changed event.
     */
    private var contactsReady = false
    /**
     * Set at the end of each background load, even when the call log is empty.
     */
    private var callLogsReady = false
    private var callLogObserver: DisposableObserver<List<CallLogModel>>? = null
    /**
     * 180 days in milliseconds: 6 × 30 × 24 × 3600 × 1000 = 15,552,000,000, which exceeds Int's
     * maximum of about 2.1 billion, so each factor is made Long before multiplying.
     */
    private val historyWindow = 6.toLong() * 30.toLong() * 24.toLong() * 3600.toLong() * 1000.toLong()
    /**
     * Holds the calls of any type from the last load that were not skipped and fall inside
     * historyWindow, in the list's order; cleared at the start of each load and read by the scan
     * and lastCallNumber.
     */
    private val lastCallLog = Collections.synchronizedList<CallLogInfo>(ArrayList())
    /**
     * Suspected numbers keyed by country code digits followed by national digits, so two raw forms
     * of one number collapse into one entry; entries persist across scans.
     */
    private var suspectedResult: MutableMap<String, SuspectedPhoneRequest?>? = Collections.synchronizedMap(HashMap())

    /**
     * Type of the most recent load; loadCallLogs and refreshCallLogs reset it to ALL.
     */
    override var bigType = CallLogInfo.BigType.ALL


    constructor(view: CallLogView.CallLogListView) {
        this.view = view
    }

    /**
     * Runs ClearCacheTask on a background thread, then notifies the view on the UI thread; Bolts
     * runs a continueWith continuation whether the task succeeded or failed, so onCacheCleared
     * fires either way.
     */
    override fun clearCache() {
        Task.callInBackground(ClearCacheTask).continueWith(object : Continuation<Void, Void> {
            override fun then(task: Task<Void>?): Void? {
                view.onCacheCleared()
                return null
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Needs auto-posting enabled, the history-upload flag unset, and both readiness flags true;
     * otherwise it returns without notifying the view.
     */
    override fun uploadHistoryCallLogs() {
        if (ConfigService.getInstance().settingModule.isAutoPostSuspectedNumber) {
            val hasUpload = ConfigMng.getInstance().getBoolean("key_has_upload_history_call_log", false)
            if (hasUpload) return
        } else {
            return
        }
        if (!contactsReady || !callLogsReady) {
            return
        }
        // The scan runs on an io thread and emits a running count of contactless calls as
        // progress; on completion it reports the size of suspectedResult.
        if (lastCallLog.isNotEmpty()) {
            addDisposable(Observable.create(ObservableOnSubscribe<Int> { emitter ->
                val numberTime = HashMap<String, CallLogInfo>()
                val numberOnlyMore = HashMap<String, CallLogInfo>()
                var i = 0
                // Iterates a copy taken under the list's lock, since a concurrent load may clear
                // and refill lastCallLog; the pacing check below still reads the live size.
                for (callLogInfo in synchronized(lastCallLog) { ArrayList(lastCallLog) }) {
                    if (CoreService.getInstance().contactModule.getContactByNumber(callLogInfo.callNumber) == null) {
                        // Only calls whose number has no contact are counted, so the last progress
                        // value can be lower than the list size.
                        emitter.onNext(++i)
                        // pace progress updates by the size of the list
                        if (lastCallLog.size > 500) {
                            Thread.sleep(20)
                        } else if (lastCallLog.size < 100) {
                            Thread.sleep(70)
                        } else {
                            Thread.sleep(40)
                        }
                        // Maps are keyed by raw number, so a later entry for the same number
                        // replaces an earlier one in the same map; a count below 3 makes it a
                        // candidate.
                        if (callLogInfo.count < 3) {
                            numberOnlyMore[callLogInfo.callNumber] = callLogInfo
                        } else {
                            numberTime[callLogInfo.callNumber] = callLogInfo
                        }
                    }
                }
                // a number that also has an entry with 3 or more calls is not suspected
                for (key in numberTime.entries) {
                    // Example: number A with one entry of count 1 and another of count 4 lands in
                    // both maps, and this removal drops it, so only numbers whose scanned entries
                    // all have counts below 3 remain.
                    numberOnlyMore.remove(key.key)
                }
                for ((key) in numberOnlyMore.entries) {
                    // The raw number is parsed into country code and national number, both stored
                    // as decimal strings for syncSuspectedNumbers to rebuild.
                    val phoneNumber = CoreService.getInstance().callModule.parsePhoneNumber(key)
                    val model = SuspectedPhoneRequest()
                    model.phonePrefix = phoneNumber.countryCode.toString()
                    model.phoneNumber = phoneNumber.nationalNumber.toString()
                    suspectedResult!![model.phonePrefix + model.phoneNumber] = model
                }
                emitter.onComplete()
            }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                object : DisposableObserver<Int>() {
                    override fun onNext(integer: Int) {
                        view.onUploadProgress(integer)
                    }

                    override fun onError(e: Throwable) {
                        Logger.error(MLogHelper.getStackTraceString(e))
                    }

                    override fun onComplete() {
                        // Reports the whole map's size, which includes entries kept from earlier
                        // scans.
                        view.onUploadComplete(suspectedResult!!.size)
                    }
                }))
        }
    }

    /**
     * Queries non-secret call logs synchronously on the calling thread.
     */
    override fun hasCallLogs(): Boolean {
        return CoreService.getInstance().callLogModule.getCallLogs(false).isNotEmpty()
    }

    /**
     * First entry of lastCallLog from the last load, or null when no kept call fell inside
     * historyWindow.
     */
    override val lastCallNumber: String?
        get() = if (lastCallLog.isNotEmpty()) {
            lastCallLog[0].callNumber
        } else {
            null
        }

    /**
     * Call log changes and an undeleted secret status trigger a reload with intermediate
     * emissions, a call log secrecy change reloads without them, and other contact and call events
     * only ask the view to redraw.
     */
    override fun registerListeners() {
        super.registerListeners()
        registerListener(CoreService.getInstance().contactModule, object : ContactJniListener {
            override fun onSecretStatusChanged(undeleted: Boolean) {
                if (undeleted) {
                    refreshCallLogs(true)
                } else {
                    view.onDataChanged()
                }
            }

            override fun onContactsChanged() {
                view.onDataChanged()
                contactsReady = true
            }

            override fun onContactSecretChanged(contactId: Long, isInSecret: Boolean) {
                view.onDataChanged()
            }
        }, false)
        registerListener(CoreService.getInstance().callLogModule, object : CallLogJniListener {
            override fun onCallLogsChanged() {
                refreshCallLogs(true)
            }

            override fun onCallLogSecretChanged(isInSecret: Boolean) {
                refreshCallLogs(false)
            }
        }, false)
        registerListener(CoreService.getInstance().callModule, object : CallSimpleJniListener() {
            override fun onBlackListChanged() {
                view.onDataChanged()
            }

            override fun onCallerChanged() {
                view.onDataChanged()
            }

            override fun onMarkChanged() {
                view.onDataChanged()
            }
        }, false)
    }

    /**
     * Reloads non-secret logs of every type; refresh only enables intermediate list emissions.
     */
    override fun refreshCallLogs(refresh: Boolean) {
        loadCallLogs(refresh, false)
    }

    override fun loadCallLogs(refresh: Boolean, isSecret: Boolean) {
        loadCallLogsByType(refresh, isSecret, CallLogInfo.BigType.ALL)
    }

    /**
     * Proceeds only when suspected numbers exist and the upload flag is unset; the flag is
     * committed before any work, so repeat calls do nothing while this one runs.
     */
    override fun syncSuspectedNumbers(upload: Boolean) {
        val hasUpload = ConfigMng.getInstance().getBoolean("key_has_upload_history_call_log", false)
        if (suspectedResult != null && suspectedResult!!.isNotEmpty() && !hasUpload) {
            ConfigMng.getInstance().putBoolean("key_has_upload_history_call_log", true)
            ConfigMng.getInstance().commitChanges()
            // On an io thread each suspected entry is rebuilt as a PhoneNumber and saved as a mark
            // item, then the list is reloaded on the main thread.
            Observable.create(ObservableOnSubscribe<Int> {
                for (item in suspectedResult!!.values) {
                    val phoneNumber = Phonenumber.PhoneNumber()
                    phoneNumber.setCountryCode(PhoneNumberUtil2.parseCountryCode(item!!.phonePrefix))
                    phoneNumber.setNationalNumber(PhoneNumberUtil2.parseNationalNumber(item.phoneNumber))
                    CoreService.getInstance().callModule.getMarkRepository().saveMarkItems(phoneNumber, null, true)
                }
                it.onComplete()
            }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : DisposableObserver<Int>() {
                    override fun onError(e: Throwable) {
                        Logger.error(MLogHelper.getStackTraceString(e))
                    }

                    override fun onNext(integer: Int) {}
                    override fun onComplete() {
                        refreshCallLogs(false)
                    }
                })
            // Local marks are saved whatever the upload result; a nonzero result code clears the
            // flag so a later call can retry, which also repeats the local save.
            if (upload) {
                CoreService.getInstance().callModule.getMarkRepository().tagSuspectedPhones(ArrayList(suspectedResult!!.values), object : ApiCallback<JsonObject>(recycler) {
                    override fun onResult(code: Int, result: JsonObject) {
                        if (code != 0) {
                            ConfigMng.getInstance().putBoolean("key_has_upload_history_call_log", false)
                            ConfigMng.getInstance().commitChanges()
                        }
                    }
                })
            }
        }
    }

    /**
     * Disposes the previous load's observer so its late results never reach the view, then
     * rebuilds the list on an io thread and delivers it on the main thread.
     */
    override fun loadCallLogsByType(refresh: Boolean, isSecret: Boolean, type: CallLogInfo.BigType) {
        bigType = type
        Logger.info("getCallLogModelList start")
        callLogObserver?.dispose()
        callLogObserver = object : DisposableObserver<List<CallLogModel>>() {
            override fun onComplete() {}
            override fun onError(e: Throwable) {
                Logger.error(MLogHelper.getStackTraceString(e))
            }
            override fun onNext(result: List<CallLogModel>) {
                Logger.info("getCallLogModelList start")
                view.showCallLogs(result)
            }
        }
        addDisposable(callLogObserver)
        Observable.create(ObservableOnSubscribe<List<CallLogModel>> { emitter ->
            val callLogList = CoreService.getInstance().callLogModule.getCallLogs(isSecret)
            val mode = ArrayList<CallLogModel>()
            // Cleared before filling, so lastCallLog holds only this load's calls; entries are
            // added whether or not they match type.
            lastCallLog.clear()
            if (callLogList.isNotEmpty()) {
                // Maps each formatted number to its row for the current day; it is cleared at each
                // day change, so one number's calls on one day merge into one row even when other
                // numbers come between.
                val lastDate = HashMap<String, CallLogModel>()
                // Time of the last intermediate emission; starting at 0 lets the first qualifying
                // day change emit at once.
                var defaultRegionLastDate: Long = 0
                // Saves the number of the list's final entry with the caller repository.
                CoreService.getInstance().callModule.callerRepository.saveLastNumber(callLogList[callLogList.size - 1].callNumber)
                val now = System.currentTimeMillis()
                // Previous entry that matched type; day changes are judged against it, not against
                // skipped or non-matching entries.
                var lastDefaultRegionCallLogInfo: CallLogInfo? = null
                for (callLogInfo in callLogList) {
                    if (CoreService.getInstance().callModule.callerRepository.hasPending()) {
                        CoreService.getInstance().callModule.callerRepository.removePending(callLogInfo.callNumber)
                    }
                    // The formatted number drives skipping and grouping, so raw forms that format
                    // alike share one row.
                    val countryCodeNationalNumber = PhoneNumberFormatter.formatPhoneNumber(context, callLogInfo.callNumber)
                    // Special numbers and numbers in the traceless repository are left out of both
                    // the list and lastCallLog.
                    if (PhoneNumberFormatter.isSpecialNumber(countryCodeNationalNumber) || CoreService.getInstance().callLogModule.getTracelessRepository().contains(countryCodeNationalNumber)) {
                        continue
                    }
                    // The first matching entry opens the list with a date header.
                    if (lastDefaultRegionCallLogInfo == null) {
                        if (matchesType(type, callLogInfo)) {
                            mode.add(CallLogModel(CallLogModelType.DATE, callLogInfo.date))
                            mode.add(CallLogModel(CallLogModelType.NOR, callLogInfo.date, 1, callLogInfo, findContactByNumber(callLogInfo.callNumber, countryCodeNationalNumber)))
                            lastDate[countryCodeNationalNumber] = mode[mode.size - 1]
                        }
                    } else if (matchesType(type, callLogInfo)) {
                        // Example: A and A on day 1, then B on day 1, then A on day 2 gives
                        // header, A with count 2, B with count 1, header, A with count 1; a day
                        // that reappears after another day gets a new header.
                        val isSameDay = DateUtil.isSameDay(lastDefaultRegionCallLogInfo!!.date, callLogInfo.date)
                        if (lastDate.containsKey(countryCodeNationalNumber) && isSameDay) {
                            lastDate[countryCodeNationalNumber]?.let { it.count++ }
                        } else {
                            if (!isSameDay) {
                                // With refresh set, an intermediate snapshot goes out at a day
                                // change once more than 50 models exist and at least 2000 ms have
                                // passed since the previous one; a copy is sent because mode keeps
                                // growing on this thread.
                                if (refresh && System.currentTimeMillis() - defaultRegionLastDate > 2000 && mode.size > 50) {
                                    emitter.onNext(ArrayList(mode))
                                    defaultRegionLastDate = System.currentTimeMillis()
                                }
                                lastDate.clear()
                                mode.add(CallLogModel(CallLogModelType.DATE, callLogInfo.date))
                            }
                            mode.add(CallLogModel(CallLogModelType.NOR, callLogInfo.date, 1, callLogInfo, findContactByNumber(callLogInfo.callNumber, countryCodeNationalNumber)))
                            lastDate[countryCodeNationalNumber] = mode[mode.size - 1]
                        }
                    }
                    if (now - callLogInfo.date < historyWindow) {
                        lastCallLog.add(callLogInfo)
                    }
                    if (matchesType(type, callLogInfo)) {
                        lastDefaultRegionCallLogInfo = callLogInfo
                    }
                }
            }
            callLogsReady = true
            // The full list is emitted after any intermediate snapshots; an empty list is emitted
            // when nothing is kept.
            emitter.onNext(mode)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callLogObserver!!)
        // Contact sync starts in the background on every load and is not awaited.
        Task.callInBackground(SyncContactsTask)
    }

    /**
     * ALL accepts every entry, INCOMING and OUTGOING accept only their own type, and MISSED
     * accepts any type that is neither incoming nor outgoing.
     */
    private fun matchesType(type: CallLogInfo.BigType, callLogInfo: CallLogInfo): Boolean {
        return if (type == CallLogInfo.BigType.ALL) {
            true
        } else if (type == CallLogInfo.BigType.INCOMING && callLogInfo.type == CallLogInfo.Type.INCOMING) {
            true
        } else if (type == CallLogInfo.BigType.OUTGOING && callLogInfo.type == CallLogInfo.Type.OUTGOING) {
            true
        } else {
            type == CallLogInfo.BigType.MISSED && callLogInfo.type != CallLogInfo.Type.OUTGOING && callLogInfo.type != CallLogInfo.Type.INCOMING
        }
    }

    /**
     * Tries the raw number first and falls back to the formatted one; returns null when neither
     * finds a contact.
     */
    private fun findContactByNumber(raw: String, formatted: String): Contact? {
        var c = CoreService.getInstance().contactModule.getContactByNumber(raw)
        if (c == null) c = CoreService.getInstance().contactModule.getContactByNumber(formatted)
        return c
    }

    /**
     * Models without call log info return early; otherwise the row's number and date are passed to
     * deleteNumberOnDay.
     */
    override fun onCallLogItemClick(callLogModel: CallLogModel) {
        if (callLogModel.callLogInfo == null) return
        ContactManager.newCallLogDeleter().deleteNumberOnDay(callLogModel.callLogInfo!!.callNumber, callLogModel.callLogInfo!!.date)
    }
}
