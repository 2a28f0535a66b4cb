package com.cylerix.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import org.xdty.phone.number.model.google.CountryDetector;

/**
 * Dial codes and number parsing on libphonenumber, with the device's current country as the
 * default region.
 */
public class DialCodeHelper {

    /**
     * The dial code of an ISO region ("GB" gives 44), or 0 for an unknown or empty region.
     */
    public static int getDialCode(String iso) {
        if (TextUtils.isEmpty(iso)) {
            return 0;
        }
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Mainland China, Hong Kong, Macau and Taiwan.
     */
    public static boolean isChineseRegionCode(int dialCode) {
        return dialCode == 86 || dialCode == 852 || dialCode == 853 || dialCode == 886;
    }

    /**
     * Parses a number against the current country. A number that cannot be parsed gives an empty
     * PhoneNumber (country code and national number 0).
     */
    public static Phonenumber.PhoneNumber parse(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return new Phonenumber.PhoneNumber();
        }
        String region = CountryDetector.getInstance(context).getCurrentCountryIso();
        try {
            return PhoneNumberUtil.getInstance().parse(number,
                    TextUtils.isEmpty(region) ? null : region.toUpperCase(Locale.ENGLISH));
        } catch (NumberParseException e) {
            return new Phonenumber.PhoneNumber();
        }
    }
}
