package app.telephony;

import android.text.TextUtils;

import com.cylerix.dearcall.ui.main.contact.model.MainContactModel;
import com.github.android.contacts.Contact;
import com.github.android.contacts.PhoneNumber;

import java.util.List;
import java.util.Locale;

/**
 * Turns the contact groups the contact presenters build (numbers, Latin letters, CJK, Arabic,
 * others) into list rows. Each group is appended in the order given: a title row whenever the
 * section changes, then one row per contact. Each pair of names below is the same check under the
 * name one presenter or the other uses.
 */
public class ContactSorter {

    /**
     * Section of the contacts whose first character is a digit, or neither a digit nor a letter.
     */
    private static final String OTHER_SECTION = "#";

    public static void appendContacts(List<Contact> contacts, List<MainContactModel> result) {
        // A group that goes on with the section the previous group ended in gets no second title.
        String lastSection = result.isEmpty() ? null : result.get(result.size() - 1).getStrTitle();
        for (Contact contact : contacts) {
            String section = sectionOf(contact);
            if (!section.equals(lastSection)) {
                result.add(new MainContactModel(MainContactModel.MODEL_TYPE_TITLE, section, null));
                lastSection = section;
            }
            result.add(new MainContactModel(MainContactModel.MODEL_TYPE_NOR, section, contact));
        }
    }

    public static void appendSorted(List<Contact> contacts, List<MainContactModel> result) {
        appendContacts(contacts, result);
    }

    /**
     * Only A-Z and a-z; other scripts have groups of their own.
     */
    public static boolean isLatinLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isLetter(char c) {
        return isLatinLetter(c);
    }

    /**
     * Only the ASCII digits 0-9.
     */
    public static boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isNumeric(char c) {
        return isNumber(c);
    }

    /**
     * The key names are ordered by: the name without surrounding spaces, in lower case; a null
     * name gives "".
     */
    public static String toSortKey(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    public static String sortKey(String name) {
        return toSortKey(name);
    }

    /**
     * The section is taken from the same character the presenters group by: the first character
     * of the name, or of the first number when there is no name. Latin letters give their upper
     * case, other letters themselves, and digits and everything else "#".
     */
    private static String sectionOf(Contact contact) {
        String text = contact.getDisplayName();
        if (TextUtils.isEmpty(text)) {
            List<PhoneNumber> numbers = contact.getPhoneNumbers();
            text = numbers == null || numbers.isEmpty() ? null : numbers.get(0).getNumber();
        }
        if (TextUtils.isEmpty(text)) {
            return OTHER_SECTION;
        }
        char c = text.charAt(0);
        if (isLatinLetter(c)) {
            return String.valueOf(Character.toUpperCase(c));
        }
        if (Character.isLetter(c)) {
            return String.valueOf(c);
        }
        return OTHER_SECTION;
    }
}
