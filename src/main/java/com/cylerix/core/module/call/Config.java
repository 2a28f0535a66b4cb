/*
 * Static helpers that map mark text to an index in the mark_type_source string array, and turn
 * that index into a phone Type: REPORT for harassment, fraud and advertising, POI otherwise. They
 * also look up source names from two paired resource arrays. The constructor throws, so the class
 * is used only through its static members.
 */
package com.cylerix.core.module.call;

import android.text.TextUtils;
import android.util.Log;

import com.cylerix.core.R;
import com.cylerix.core.module.call.model.db.BaseMarkedRecord;
import com.cylerix.core.utils.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xdty.phone.number.model.Type;

public final class Config {

    /**
     * Built on the first getSourceName call and kept from then on. It is not rebuilt if the
     * resources change later.
     */
    public static Map<Integer, String> sourceMap;

    public Config() {
        throw new AssertionError("Config class is not meant to be instantiated or subclassed.");
    }

    public static Type toPhoneType(String mark) {
        int type = indexOfMarkType(mark);
        Type phoneType;
        // Every mark type other than the three report cases, including an unmatched mark, falls
        // through to the default POI.
        switch (BaseMarkedRecord.MarkType.fromInt(type)) {
            default:
                phoneType = Type.POI;
                break;
            case HARASSMENT:
            case FRAUD:
            case ADVERTISING:
                phoneType = Type.REPORT;
                break;
        }
        return phoneType;
    }

    public static int indexOfMarkType(String mark) {
        if (TextUtils.isEmpty(mark)) {
            return -1;
        }
        ArrayList<String> markTypeArray = new ArrayList<>(Arrays.asList(Resource.getInstance().getResources().getStringArray(R.array.mark_type_source)));
        for (String markStr: markTypeArray) {
            // An entry matches in two ways: the entry contains the mark, or the mark contains one
            // of the entry's pipe-separated parts. The first matching entry in array order wins.
            // Example: entry "a|b" matches the mark "a" directly, and matches the mark "xb"
            // through its part "b".
            if (markStr.contains(mark)) {
                return markTypeArray.indexOf(markStr);
            } else {
                ArrayList<String> rawMarkArray = new ArrayList<>(Arrays.asList(markStr.split("\\|")));
                for (String rawMark: rawMarkArray) {
                    if (mark.contains(rawMark)) {
                        return markTypeArray.indexOf(markStr);
                    }
                }
            }
        }
        Log.e("Config", "typeFromString failed: " + mark);
        return -1;
    }


    public static String getSourceName(int source) {
        // -9999 is checked before the map is used and returns the generic mark string.
        if (source == -9999) {
            return Resource.getInstance().getResources().getString(R.string.mark);
        }

        if (sourceMap == null) {
            sourceMap = new HashMap<>();
            String[] sourceValue = Resource.getInstance().getResources().getStringArray(R.array.source_values);
            int[] sourceKey = Resource.getInstance().getResources().getIntArray(R.array.source_keys);
            // Keys and values pair by position, and the loop runs over the key array, so the value
            // array must be at least as long. A source with no key returns null.
            for (int i = 0; i < sourceKey.length; i++) {
                sourceMap.put(sourceKey[i], sourceValue[i]);
            }
        }
        return sourceMap.get(source);
    }
}
