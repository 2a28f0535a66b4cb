/*
 * Builds the main contact list on a background thread and delivers it on the main thread to a
 * ContactsLoadCallback. loadContacts reads every contact from the core contact module and drops
 * secret contacts and contacts without phone numbers. It buckets the rest by the first character
 * of the name or number, then joins the buckets in a language-dependent order. In mode 1 a
 * secret-contacts entry is put first. start registers a listener so that secret-status changes
 * trigger a reload. Each load's observer is registered through addDisposable before it subscribes.
 */
package app.main.contact.presenter

import app.call.logDebug
import app.main.contact.view.ContactView
import app.base.BasePresenter2
import app.telephony.ContactSorter
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.contact.listener.ContactSimpleJniListener
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.core.utils.MLogHelper
import com.cylerix.dearcall.ui.main.contact.model.MainContactModel
import com.github.android.contacts.Contact
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.lang.Character.UnicodeBlock
import java.text.Collator
import java.util.Locale

class ContactPresenter(private val view: ContactView.ContactsLoadCallback) : BasePresenter2(), ContactView {

    /**
     * In mode 1 the secret-contacts entry is prepended. Each load reads this value on its
     * background thread.
     */
    private var mode = 1

    override fun setMode(mode: Int) {
        this.mode = mode
    }

    override fun start() {
        super.start()
        registerContactListener(CoreService.getInstance().contactModule, object : ContactSimpleJniListener() {
            override fun onSecretStatusChanged(enable: Boolean) {
                // showSecret is the inverse of enable: enabling the secret feature reloads with
                // showSecret = false.
                if (enable) loadContacts(false) else loadContacts(true)
            }

            override fun onContactSecretChanged(id: Long, oldSecretStatus: Boolean) {
                loadContacts(false)
            }
        }, false)
    }

    override fun loadContacts(showSecret: Boolean) {
        // Results reach view.onContactsLoaded together with the showSecret value of this call.
        // Errors are only logged, so the view gets no callback on failure.
        val disposable = object : DisposableObserver<ArrayList<MainContactModel>>() {
            override fun onNext(t: ArrayList<MainContactModel>) {
                view.onContactsLoaded(t, showSecret)
            }

            override fun onError(e: Throwable) {
                logDebug(MLogHelper.getStackTraceString(e))
            }

            override fun onComplete() {}
        }
        addDisposable(disposable)

        Observable.create<ArrayList<MainContactModel>> {
            val contacts = CoreService.getInstance().contactModule.contacts
            val result = ArrayList<MainContactModel>()

            if (contacts.isNotEmpty()) {
                val numberContacts = ArrayList<Contact>()
                val arabicContacts = ArrayList<Contact>()
                val symbolContacts = ArrayList<Contact>()
                val otherContacts = ArrayList<Contact>()
                // Latin contacts are keyed by their lowercased first letter, so "Alex" and "anna"
                // share the key 'a'.
                val groups = HashMap<Char, ArrayList<Contact>>()

                for (contact in contacts) {
                    // Contacts in the secret repository are left out here, whatever showSecret is.
                    if (CoreService.getInstance().contactModule.getSecretRepository().containsContact(contact.id)) {
                        continue
                    }
                    val numbers = contact.phoneNumbers
                    if (numbers.isNullOrEmpty()) {
                        continue
                    }

                    val name = contact.displayName
                    // The first character of the display name is used, else the first character of
                    // the first number. For example, a contact with no name and number "+123" is
                    // bucketed by '+'. A contact with neither is skipped.
                    val char = when {
                        !name.isNullOrEmpty() -> name[0]
                        !numbers[0].number.isNullOrEmpty() -> numbers[0].number[0]
                        else -> null
                    }
                    if (char == null) {
                        continue
                    }

                    when {
                        // The checks run in order, so the two ContactSorter tests take precedence
                        // over the Unicode block tests below.
                        ContactSorter.isNumber(char) -> {
                            numberContacts.add(contact)
                        }

                        ContactSorter.isLatinLetter(char) -> {
                            groups.getOrPut(char.lowercaseChar()) {
                                ArrayList()
                            }.add(contact)
                        }

                        // A first character in any CJK block listed here puts the contact in
                        // symbolContacts, which is later sorted with ContactNameComparator.
                        Character.UnicodeBlock.of(char) in listOf(
                            UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
                            UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A,
                            UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B,
                            UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
                            UnicodeBlock.CJK_RADICALS_SUPPLEMENT,
                            UnicodeBlock.CJK_COMPATIBILITY,
                            UnicodeBlock.CJK_COMPATIBILITY_FORMS,
                            UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
                            UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT,
                        ) -> {
                            symbolContacts.add(contact)
                        }

                        Character.UnicodeBlock.of(char) == UnicodeBlock.ARABIC -> {
                            arabicContacts.add(contact)
                        }

                        else -> {
                            otherContacts.add(contact)
                        }
                    }
                }

                val sortedLatin = ArrayList<Contact>()
                // Letter groups are joined in ascending key order. Within one letter, contacts
                // keep the order in which the module returned them.
                for (char in groups.keys.sorted()) {
                    groups[char]?.let { sortedLatin.addAll(it) }
                }

                if (symbolContacts.isNotEmpty()) {
                    symbolContacts.sortWith(ContactNameComparator)
                }

                // The number bucket always comes first.
                ContactSorter.appendSorted(numberContacts, result)

                val lang = LanguageUtil.getSavedLanguage()
                // With saved language "ar" the order is Arabic, Latin, CJK. Otherwise it is Latin,
                // CJK, Arabic. The remaining contacts come last in both cases.
                if (lang == "ar") {
                    ContactSorter.appendSorted(arabicContacts, result)
                    ContactSorter.appendSorted(sortedLatin, result)
                    ContactSorter.appendSorted(symbolContacts, result)
                } else {
                    ContactSorter.appendSorted(sortedLatin, result)
                    ContactSorter.appendSorted(symbolContacts, result)
                    ContactSorter.appendSorted(arabicContacts, result)
                }

                ContactSorter.appendSorted(otherContacts, result)
            }

            // Secret contacts entry at the top
            if (mode == 1) {
                // Added even when there are no contacts, so mode 1 always yields at least this
                // item. Its modelType is 1, with an empty title and no contact, which the adapter
                // renders as the secret entry.
                result.add(0, MainContactModel(1, "", null))
            }
            it.onNext(result)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .unsubscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(disposable)
    }

    /**
     * Orders contacts by their ContactSorter sort keys using an English collator, which is fetched
     * anew for each comparison. Both arguments must be non-null.
     */
    private object ContactNameComparator : Comparator<Contact?> {
        override fun compare(c1: Contact?, c2: Contact?): Int {
            val s1 = ContactSorter.toSortKey(c1!!.displayName)
            val s2 = ContactSorter.toSortKey(c2!!.displayName)
            val collator = Collator.getInstance(Locale.ENGLISH)
            return collator.compare(s1, s2)
        }
    }
}
