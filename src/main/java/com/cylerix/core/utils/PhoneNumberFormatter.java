/*
 * Builds lookup variants of a phone number and a compact country-code-plus-national form with
 * libphonenumber. The region comes from CountryDetector. Variants are collected in a HashSet, so
 * duplicates collapse and the returned list has no defined order. Numbers containing "*" or "#"
 * count as service codes and are returned as given.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.module.CoreService;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.xdty.phone.number.model.google.CountryDetector;
import com.cylerix.core.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PhoneNumberFormatter {
    /**
     * Example with country "us" and input "+1 650-555-0100". Stripping gives "+16505550100" and
     * "0016505550100". E164 adds nothing new. The international form stripped is also
     * "+16505550100". The national form "(650) 555-0100" stripped is "(650)5550100". With
     * includeFormatted the spaced international and national forms are added as well.
     */
    public static List<String> getPhoneNumberVariants(Context context, String phoneNumber, boolean includeFormatted) {
        Set<String> numberSet = new HashSet<>();
        // A null context, or a null or empty number, gives an empty list.
        if (context == null || phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
            return new ArrayList<>(numberSet);
        }
        if (isSpecialNumber(phoneNumber)) {
            numberSet.add(phoneNumber);
        } else {
            // Only spaces and hyphens are removed; parentheses and dots stay in the number.
            String originNumber = phoneNumber.replaceAll(" ", "").replaceAll("-", "");
            numberSet.add(originNumber);
            if (originNumber.startsWith("+")) {
                // Adds the form with the leading plus written as the 00 international prefix.
                numberSet.add(originNumber.replace("+", "00"));
            }
            String countryCode = CountryDetector.getInstance(context).getCurrentCountryIso();
            if (countryCode != null && !TextUtils.isEmpty(countryCode)) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    // The detected ISO code is upper-cased because parse takes the region in upper
                    // case; it decides how a number without a plus is read.
                    Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(originNumber, countryCode.toUpperCase(Locale.ENGLISH));
                    String e164 = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                    numberSet.add(e164);
                    String e164Digits = e164.replaceAll(" ", "").replaceAll("-", "");
                    if (includeFormatted) {
                        numberSet.add(e164Digits);
                    }
                    if (e164Digits.startsWith("+")) {
                        numberSet.add(e164Digits.replace("+", "00"));
                    }
                    String international = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    if (includeFormatted) {
                        numberSet.add(international);
                    }
                    numberSet.add(international.replaceAll(" ", "").replaceAll("-", ""));
                    String national = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    if (includeFormatted) {
                        numberSet.add(national);
                    }
                    numberSet.add(national.replaceAll(" ", "").replaceAll("-", ""));
                } catch (NumberParseException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return new ArrayList<>(numberSet);
    }

    /**
     * Same variants without the spaced international and national forms.
     */
    public static List<String> getBasicPhoneVariants(Context context, String phoneNumber) {
        return getPhoneNumberVariants(context, phoneNumber, false);
    }

    /**
     * A null or empty number counts as not special.
     */
    public static boolean isSpecialNumber(String phoneNumber) {
        if ((!TextUtils.isEmpty(phoneNumber) && phoneNumber.contains("*")) || !TextUtils.isEmpty(phoneNumber) && phoneNumber.contains("#")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the country code digits followed by the national number, with no plus or 00 prefix:
     * country 1 and national 6505550100 give "16505550100". Parsing is done by CallModule; the
     * detected country only decides whether parsing is tried. An empty country or any exception
     * returns the input unchanged, and exceptions are logged.
     */
    public static String formatPhoneNumber(Context context, String phoneNumber) {
        if (isSpecialNumber(phoneNumber)) {
            return phoneNumber;
        }
        try {
            String countryCode = CountryDetector.getInstance(context).getCurrentCountryIso();
            if (!TextUtils.isEmpty(countryCode)) {
                Phonenumber.PhoneNumber number = CoreService.getInstance().getCallModule().parsePhoneNumber(phoneNumber);
                return String.valueOf(number.getCountryCode()) + String.valueOf(number.getNationalNumber());
            }
        } catch (Exception e) {
            Logger.log(MLogHelper.getStackTraceString(e));
        }
        return phoneNumber;
    }
}
