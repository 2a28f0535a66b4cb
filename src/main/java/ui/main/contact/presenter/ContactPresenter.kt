/*
 * Builds the grouped contact list on a background thread and hands it to the view on the main
 * thread. The list is built by ContactListLoader, which reads the secret repository's contacts and
 * drops those without numbers. It buckets the rest by the first character of their name or number,
 * then joins the buckets in an order that depends on the saved language. onAttach registers a
 * contact-module listener, so secret-status changes trigger a full reload through loadContacts.
 */
package ui.main.contact.presenter

import app.call.logDebug
import app.telephony.ContactSorter
import ui.main.contact.contract.ContactContract
import app.base.BasePresenter2
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.contact.listener.ContactSimpleJniListener
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.core.utils.MLogHelper
import com.cylerix.dearcall.ui.main.contact.model.MainContactModel
import com.github.android.contacts.Contact
import io.reactivex.observers.DisposableObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.text.Collator
import java.util.Locale

/**
 * 联系人 Presenter
 */
class ContactPresenter(val view: ContactContract.ContactListView) : BasePresenter2(), ContactContract {

    override fun loadContacts() {
        // Errors are only logged, so the view keeps whatever list it already showed, and
        // onComplete needs no action.
        val subscribe = object : DisposableObserver<ArrayList<MainContactModel>>() {
            override fun onNext(result: ArrayList<MainContactModel>) {
                view.showContacts(result)
            }

            override fun onError(e: Throwable) {
                logDebug(MLogHelper.getStackTraceString(e))
            }

            override fun onComplete() {
            }

        }
        // Each call creates a new observer and passes it to addDisposable before subscribing.
        addDisposable(subscribe)

        // The loader runs on a new thread for each subscription, and results are delivered on the
        // Android main thread, so showContacts may touch views directly.
        Observable.create<ArrayList<MainContactModel>>(ContactListLoader)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscribe)
    }

    override fun removeContact(contact: Contact) {
        // Only asks the repository to remove the contact by id, and the list is not rebuilt here.
        CoreService.getInstance().contactModule.getSecretRepository().removeContact(contact.id)
    }


    override fun onAttach() {
        super.onAttach()
        CoreService.getInstance().contactModule.let {

            // Both callbacks ignore their arguments and rebuild the whole list.
            addListener(it, object : ContactSimpleJniListener() {
                override fun onSecretStatusChanged(secret: Boolean) {
                    loadContacts()
                }

                override fun onContactSecretChanged(contactId: Long, secret: Boolean) {
                    loadContacts()
                }
            }, false)
        }
    }

    /**
     * Keeps no fields and all state is local to subscribe, so the single object can serve
     * overlapping loads.
     */
    object ContactListLoader : ObservableOnSubscribe<ArrayList<MainContactModel>> {
        override fun subscribe(emitter: ObservableEmitter<ArrayList<MainContactModel>>) {
            CoreService.getInstance()
                .contactModule
                .getSecretRepository()
                .contacts.let { contactList ->
                    val result = ArrayList<MainContactModel>()
                    // An empty repository still emits an empty list and completes.
                    if (contactList.isNotEmpty()) {
                        val otherContacts: ArrayList<Contact> = ArrayList()
                        val numberContacts: ArrayList<Contact> = ArrayList()
                        val arabicContacts: ArrayList<Contact> = ArrayList()
                        val cjkContacts: ArrayList<Contact> = ArrayList()

                        // Letter contacts are keyed by the lowercased first character, so "Bob"
                        // and "bob" share the 'b' bucket.
                        val letterContactsMap = HashMap<Char, ArrayList<Contact>>()
                        for (contact in contactList) {
                            // Stays null when the name is empty and the first number is empty too,
                            // and such a contact lands in no bucket and is dropped.
                            var s: Char? = null
                            if (contact.phoneNumbers.isNullOrEmpty()) {
                                // 没号码的 不显示
                                continue
                            }
                            val name = contact.displayName
                            if (!name.isNullOrEmpty()) {
                                // The number's first character is used only when the display name
                                // is null or empty.
                                s = name[0]
                            } else {
                                val number = contact.phoneNumbers[0].number
                                if (!number.isNullOrEmpty()) {
                                    s = number[0]
                                }
                            }
                            if (s != null) {
                                // The first matching branch wins, so the numeric and letter tests
                                // take priority over the Unicode-block tests.
                                when {
                                    ContactSorter.isNumeric(s) -> {
                                        // 数字
                                        numberContacts.add(contact)
                                    }
                                    ContactSorter.isLetter(s) -> {
                                        // 英文
                                        letterContactsMap.getOrPut(Character.toLowerCase(s)) {
                                            arrayListOf()
                                        }.add(contact)
                                    }
                                    // Also counts CJK punctuation, radicals and compatibility
                                    // blocks as CJK, so a name starting with '「' joins the CJK
                                    // group unless an earlier test matched.
                                    Character.UnicodeBlock.of(s).let {
                                        it == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                                                || it == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                                                || it == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                                                || it == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                                                || it == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                                                || it == Character.UnicodeBlock.CJK_COMPATIBILITY
                                                || it == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                                                || it == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                                                || it == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                                    } -> {
                                        // 中文
                                        cjkContacts.add(contact)
                                    }
                                    Character.UnicodeBlock.of(s) == Character.UnicodeBlock.ARABIC -> {
                                        // 阿拉伯文字
                                        arabicContacts.add(contact)
                                    }
                                    else -> {
                                        // 其他
                                        otherContacts.add(contact)
                                    }
                                }
                            }
                        }
                        // Buckets are joined in key order, so keys {'z','a','m'} produce a, m,
                        // then z.
                        val letterContacts: ArrayList<Contact> = ArrayList()
                        // Buckets are joined in the order of their letters; within a bucket,
                        // contacts keep repository order.
                        letterContactsMap.keys.toList().sorted().forEach {
                            letterContactsMap[it]?.let { letter ->
                                letterContacts.addAll(letter)
                            }
                        }
                        // 中文按照名称排序
                        if (cjkContacts.isNotEmpty()) {
                            // The CJK group is the only one this method sorts, and the number,
                            // Arabic and other groups keep repository order here.
                            cjkContacts.sortWith(ContactNameComparator())
                        }
                        // Numbers come first whatever the language.
                        ContactSorter.appendContacts(numberContacts, result)

                        // The language only moves the Arabic group: it comes first for "ar" and
                        // after letters and CJK otherwise. The zh_CN and zh_TW branch gives the
                        // same order as the default.
                        when (LanguageUtil.getSavedLanguage()) {
                            "zh_CN", "zh_TW" -> {
                                ContactSorter.appendContacts(letterContacts, result)
                                ContactSorter.appendContacts(cjkContacts, result)
                                ContactSorter.appendContacts(arabicContacts, result)
                            }
                            "ar" -> {
                                ContactSorter.appendContacts(arabicContacts, result)
                                ContactSorter.appendContacts(letterContacts, result)
                                ContactSorter.appendContacts(cjkContacts, result)
                            }
                            else -> {
                                ContactSorter.appendContacts(letterContacts, result)
                                ContactSorter.appendContacts(cjkContacts, result)
                                ContactSorter.appendContacts(arabicContacts, result)
                            }
                        }

                        // Contacts in no recognized group always come last.
                        ContactSorter.appendContacts(otherContacts, result)
                    }

                    // Emits exactly one list per subscription, then completes.
                    emitter.onNext(result)
                    emitter.onComplete()
                }
        }

        /**
         * Compares the ContactSorter.sortKey of each display name using an English-locale
         * Collator.
         */
        class ContactNameComparator : Comparator<Contact> {
            override fun compare(o1: Contact, o2: Contact): Int {
                val sortKey1 = ContactSorter.sortKey(o1.displayName)
                val sortKey2 = ContactSorter.sortKey(o2.displayName)
                return Collator.getInstance(Locale.ENGLISH).compare(sortKey1, sortKey2)
            }

        }
    }
}
