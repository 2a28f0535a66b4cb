package org.xdty.phone.number.model.google;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stand-in for the xdty phone-number library's country detector, written from the app's calls:
 * the current country is the network's, else the SIM's, else the locale's (upper-case ISO code).
 */
public class CountryDetector {
    private static CountryDetector instance;

    private final Context context;

    private CountryDetector(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized CountryDetector getInstance(Context context) {
        if (instance == null) {
            instance = new CountryDetector(context);
        }
        return instance;
    }

    public String getCurrentCountryIso() {
        String iso = null;
        if (context != null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                iso = manager.getNetworkCountryIso();
                if (TextUtils.isEmpty(iso)) {
                    iso = manager.getSimCountryIso();
                }
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.ENGLISH);
    }
}
