/*
 * Each parser trims or strips its input first and returns a fallback instead of throwing, so
 * callers never see a NumberFormatException.
 */
package com.cylerix.core.utils;

import android.text.TextUtils;

/**
 * Null-safe number parsing. Unparsable text gives 0, except parseNumber, which gives -1 for text
 * that is not a phone number. toInt(Integer) widens a type id to the Long the DAO models store;
 * toInt(Object) reads a Number or numeric text as an int.
 */
public class PhoneNumberUtil2 {

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int intValue(Long value) {
        return value == null ? 0 : value.intValue();
    }

    public static Long toInt(Integer value) {
        return value == null ? null : value.longValue();
    }

    public static int toInt(Object value) {
        if (value instanceof Number) {
            // Any Number is truncated, so 3.9 gives 3; other objects are parsed from their text.
            return ((Number) value).intValue();
        }
        return value == null ? 0 : parseInt(value.toString());
    }

    public static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // A value outside the int range, such as "3000000000", fails here and gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toJumpPage(String page) {
        return parseInt(page);
    }

    public static long parseTime(String text) {
        return parseLong(text, 0);
    }

    public static int parseCountryCode(String prefix) {
        // Non-digits are dropped first, so "+86" gives 86.
        return (int) parseLong(digitsOf(prefix), 0);
    }

    public static long parseNationalNumber(String number) {
        return parseLong(digitsOf(number), 0);
    }

    public static long parseNumber(String number) {
        if (number == null) {
            return -1;
        }
        // Removes whitespace, parentheses and hyphens, then one leading plus, so "+1 (650)
        // 555-0100" becomes 16505550100. Any other character, such as a letter, leaves text that
        // fails to parse and gives -1.
        String text = number.trim().replaceAll("[\\s()-]", "");
        if (text.startsWith("+")) {
            text = text.substring(1);
        }
        return parseLong(text, -1);
    }

    private static String digitsOf(String text) {
        return text == null ? null : text.replaceAll("\\D", "");
    }

    /**
     * Empty input, non-numeric text and values beyond the long range all return the fallback.
     */
    private static long parseLong(String text, long fallback) {
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
