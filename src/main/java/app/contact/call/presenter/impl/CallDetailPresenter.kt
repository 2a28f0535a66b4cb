/*
 * Drives the call detail screen for either a stored contact or a bare number. loadDetail gathers
 * the contact, call name, mark info and per-number caller and block state on an io thread. It
 * hands one ContactDetailModel to the view on the main thread, then starts follow-up lookups for
 * callers and call names that are missing or stale, and each result reaches the view separately.
 * Listeners registered in onCreate rerun loadDetail with the last recorded id and number when
 * secret status, marks or callers change. The other actions forward straight to the traceless,
 * secret and black repositories.
 */
package app.contact.call.presenter.impl

import app.call.logDebug
import app.contact.call.presenter.CallDetailContract
import app.contact.call.presenter.CallDetailContract.DetailView
import app.base.BasePresenter2
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.call.listener.CallSimpleJniListener
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.core.module.contact.listener.ContactSimpleJniListener
import com.cylerix.core.utils.MLogHelper
import com.cylerix.core.utils.PhoneNumberFormatter
import com.cylerix.dearcall.ui.contact.model.ContactDetailModel
import com.github.android.contacts.Contact
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class CallDetailPresenter constructor(val view: DetailView) :
        BasePresenter2(),
        CallDetailContract {
    /**
     * These hold the last target passed to loadDetail. They stay 0 and empty until then, which
     * lets the listeners in onCreate skip reloading.
     */
    private var contactId: Long = 0
    private var phoneNumber: String = ""

    override fun onCreate() {
        super.onCreate()
        // Reload the detail whenever contact or call data changes
        registerListener(CoreService.instance.contactModule, object : ContactSimpleJniListener() {
            override fun onSecretStatusChanged(status: Boolean) {
                // Skipped until loadDetail has run with an id above 0 or a non-empty number; after
                // that it reloads that same target.
                if (contactId > 0 || phoneNumber.isNotEmpty())
                    loadDetail(contactId, phoneNumber)
            }
        }, false)
        registerListener(CoreService.instance.callModule, object : CallSimpleJniListener() {
            override fun onMarkChanged() {
                if (contactId > 0 || phoneNumber.isNotEmpty())
                    loadDetail(contactId, phoneNumber)
            }

            override fun onCallerChanged() {
                if (contactId > 0 || phoneNumber.isNotEmpty())
                    loadDetail(contactId, phoneNumber)
            }

        }, false)
    }

    /**
     * Adds every normalized number of the contact to tracelessRepository; a null phone list does
     * nothing.
     */
    override fun deleteContactCallLogs(contact: Contact) {
        val phones = contact.phoneNumbers
        phones?.forEach {
            CoreService.instance.callLogModule.tracelessRepository.add(it.normalizedNumber)
        }
    }

    /**
     * Removes each normalized number of the contact from tracelessRepository; a null phone list
     * does nothing.
     */
    override fun hideContactCallLogs(contact: Contact) {
        val phones = contact.phoneNumbers
        phones?.forEach {
            CoreService.instance.callLogModule.tracelessRepository.remove(it.normalizedNumber)

        }
    }

    override fun deleteNumberCallLogs(number: String) {
        CoreService.instance.callLogModule.tracelessRepository.add(number)

    }

    override fun hideNumberCallLogs(number: String) {
        CoreService.instance.callLogModule.tracelessRepository.remove(number)
    }

    override fun addToSecret(contact: Contact) {
        CoreService.instance.contactModule.getSecretRepository().addContact(contact.id)
    }

    override fun removeFromSecret(contact: Contact) {
        CoreService.instance.contactModule.getSecretRepository().removeContact(contact.id)
    }

    override fun blockContact(contact: Contact) {
        CoreService.instance.callModule.blackRepository.addContactsToBlackList(contact)
    }

    override fun addNumberToBlacklist(number: String) {
        CoreService.instance.callModule.blackRepository.addBlockedNumber(number)
    }

    override fun unblockContact(contact: Contact) {
        contact.phoneNumbers?.forEach {
            CoreService.instance.callModule.blackRepository.blockNumber(it.normalizedNumber)
        }
    }

    override fun removeNumberFromBlacklist(number: String) {
        CoreService.instance.callModule.blackRepository.blockNumber(number)

    }

    override fun loadDetail(contactId: Long, number: String) {
        // These are recorded before loading so the change listeners can reload the same target
        // later.
        this.contactId = contactId
        this.phoneNumber = number
        val disposable = object : DisposableObserver<ContactDetailModel>() {
            override fun onComplete() {
            }

            // This runs on the main thread because of observeOn. The view gets the full model
            // first, and the lookups below then update parts of it.
            override fun onNext(t: ContactDetailModel) {
                view.onDetailLoaded(t)
                // Fetch callers that are missing or empty in the local data
                t.callerMap?.forEach {
                    // A null or empty caller triggers loadCallers for that number only. For
                    // example, the map {A: caller, B: null} queries B alone.
                    if (it.value == null || it.value!!.isEmpty())
                        loadCallers(it.key)
                }
                // A missing call name, or one flagged isNeedUpdate, is fetched again through
                // loadCallName. The fetch uses the number passed to loadDetail, not the contact's
                // numbers.
                if (t.callNameInfo == null || t.callNameInfo?.isNeedUpdate!!)
                    loadCallName(number)
            }

            override fun onError(e: Throwable) {
                // Errors are only logged, so the view gets no callback and keeps whatever it
                // showed before.
                logDebug(MLogHelper.getStackTraceString(e))
            }
        }
        // Registered with addDisposable so the presenter base tracks this subscription.
        addDisposable(disposable)
        // Runs on an io thread. It looks the contact up by id when the id is above 0, otherwise by
        // the number.
        Observable.create(ObservableOnSubscribe<ContactDetailModel> { emitter ->
            val contact: Contact?
            contact = if (contactId > 0) {
                CoreService.instance.contactModule.getContactById(contactId)
            } else {
                CoreService.instance.contactModule.findContactByNumber(number)
            }
            // queryCallName2 with false and no callback returns its value here, and that value
            // goes into the model. onNext then reads it to decide whether loadCallName runs;
            // markInfo is likewise keyed by the number argument only.
            val cache = CoreService.instance.callModule.markRepository.queryCallName2(number, false, null)
            val markInfo = CoreService.instance.callModule.markRepository.getMarkInfo(number)
            val callerMap = HashMap<String, Caller?>()
            val blackMap = HashMap<String, Boolean>()
            var isSecret = false
            var saved = false
            // Secret status applies only to a found contact; for a bare number it stays false.
            if (contact != null) {
                isSecret = CoreService.instance.contactModule.getSecretRepository().containsContact(contact.id)
            }
            val phones = contact?.phoneNumbers
            // A contact with a phone list gets one caller entry and one block entry per normalized
            // number. A found contact whose list is null falls to the else branch and uses the
            // number argument.
            if (contact != null && phones != null) {
                for (it in phones) {
                    val phoneNumber = it?.normalizedNumber
                    // Entries without a normalized number are skipped, so they get no map entry
                    // and no follow-up caller query.
                    if (phoneNumber != null) {
                        val caller = CoreService.instance.callDatabaseModule.findCallerSync(phoneNumber)
                        callerMap[phoneNumber] = caller
                        val isBloked = CoreService.instance.callModule.blackRepository.isBlocked(phoneNumber)
                        blackMap[phoneNumber] = isBloked
                        // Once saved is true, later numbers are not checked. For numbers A, B and
                        // C where only B is contained, A and B are checked and C is not.
                        if (!saved) {
                            // The check uses the formatted form of the number, not the normalized
                            // form used as the map key.
                            saved = CoreService.instance.callLogModule.tracelessRepository.contains(PhoneNumberFormatter.formatPhoneNumber(getContext(), phoneNumber))
                        }

                    }
                }
            } else {
                // On the bare-number path, both maps are keyed by the number exactly as passed.
                val caller = CoreService.instance.callDatabaseModule.findCallerSync(number)
                callerMap[number] = caller
                val isBloked = CoreService.instance.callModule.blackRepository.isBlocked(number)
                blackMap[number] = isBloked
                saved = CoreService.instance.callLogModule.tracelessRepository.contains(PhoneNumberFormatter.formatPhoneNumber(getContext(), number))
            }
            // Emits exactly one model and then completes; the observer's onComplete does nothing.
            emitter.onNext(
                    ContactDetailModel(
                            contact,
                            callerMap,
                            markInfo,
                            blackMap,
                            saved,
                            isSecret,
                            cache
                    )
            )
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(disposable)
    }

    /** The delete confirmation's call: deletes the contact and tells whether it did. */
    override fun deleteContact(contactId: Long): Boolean {
        return CoreService.instance.contactModule.deleteContact(contactId)
    }

    /**
     * Queries one number's caller on io and passes it to the view on the main thread, together
     * with that number. Errors are only logged.
     */
    fun loadCallers(number: String) {
        val disposable = object : DisposableObserver<Caller>() {
            override fun onComplete() {

            }

            override fun onNext(t: Caller) {
                view.onCallerLoaded(number, t)
            }

            override fun onError(e: Throwable) {
                logDebug(MLogHelper.getStackTraceString(e))
            }
        }
        addDisposable(disposable)
        CoreService.instance.callModule.callerRepository.queryCaller(number).subscribeOn(
                Schedulers.io()
        ).unsubscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe(disposable)
    }

    fun loadCallName(number: String?) {
        // The callback is bound to getOwner(). A null result is ignored; otherwise the call logs
        // are refreshed before the view gets the new name.
        val callBack = object : ApiCallback<CallNameInfo>(getOwner()) {
            override fun onResult(code: Int, result: CallNameInfo?) {
                if (result != null) {
                    CoreService.instance.callLogModule.refreshCallLogs()
                    view.onCallNameLoaded(result)
                }
            }
        }
        // Here the flag is true and the answer arrives through the callback; the return value is
        // ignored.
        CoreService.instance.callModule.markRepository.queryCallName2(number, true, callBack)
    }
}
