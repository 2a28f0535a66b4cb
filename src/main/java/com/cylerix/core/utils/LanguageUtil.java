/*
 * Maps between the app's own language codes, such as "kr", "jp" and "zh_TW", and Java Locales, and
 * applies a chosen locale to a Context. setLanguage applies a code and saves it under
 * "LanguageConstant_language" in ConfigMng. getSavedLanguage reads it back, or, when none is
 * saved, picks an app code from the system locale through two parallel string-array resources.
 * Applying a locale sets it as the JVM default, updates the context's resources, and returns a
 * context configured for it.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.cylerix.core.R;
import com.cylerix.core.module.CoreService;

import com.cylerix.core.utils.DeviceIdUtil;

import java.util.Locale;

public class LanguageUtil {
    /**
     * With no code, the system locale goes through resolveLocale, so a system locale kk_KZ has
     * country KZ and ends up as Locale("ru").
     */
    public static Context wrapWithLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            Locale currentLocale = getCurrentLocale();
            return applyLocale(context, resolveLocale(currentLocale.getLanguage(), currentLocale.getCountry()));
        }
        return applyLocale(context, toLocale(language));
    }

    public static String getLanguageCode() {
        return toLanguageCode(getCurrentLocale());
    }

    public static Locale getCurrentLocale() {
        return DeviceIdUtil.getSystemLocale();
    }

    /**
     * Returns false only when a saved code exists and its locale matches the system language and
     * country. A saved "zh_TW" with a zh_TW system gives false. A saved "kr" gives Locale("ko")
     * with country "", which differs from the system's "KR", so the result is true.
     */
    public static boolean needsUpdate() {
        String localLanguage = ConfigMng.getInstance().getString("LanguageConstant_language", null);
        if (!TextUtils.isEmpty(localLanguage)) {
            Locale savedLocale = toLocale(localLanguage);
            Locale currentLocale = getCurrentLocale();
            if (savedLocale != null && currentLocale.getLanguage().equals(savedLocale.getLanguage())) {
                String currentCountry = currentLocale.getCountry();
                if (currentCountry == null || currentCountry.equals(savedLocale.getCountry())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Chinese is split by the script suffix in toString(): "zh_TW_#Hant" gives zh_TW and
     * "zh_CN_#Hans" gives zh_CN. Without a suffix the system country decides. Other languages are
     * also paired with the system country rather than the locale's own country.
     */
    public static String toLanguageCode(Locale locale) {
        String code = "";
        if (locale != null) {
            String language = locale.getLanguage();
            if ("zh".equals(language)) {
                String country = DeviceIdUtil.getSystemCountry();
                if (locale.toString().endsWith("_#Hant")) {
                    code = language + "_TW";
                } else if (locale.toString().endsWith("_#Hans")) {
                    code = language + "_CN";
                } else {
                    code = toAppLanguageCode(language, country);
                }
            } else {
                code = toAppLanguageCode(language, DeviceIdUtil.getSystemCountry());
            }
        }
        return code != null ? code : "";
    }

    /**
     * Order matters: the Russian-region test runs first, so ("en", "KZ") gives "ru". Chinese
     * becomes zh_CN only for CN and zh_TW for every other country. Any language without a rule
     * passes through unchanged, so "fr" stays "fr".
     */
    public static String toAppLanguageCode(String language, String country) {
        if (isRussianRegion(language, country)) {
            return "ru";
        }
        if ("zh".equals(language) && "CN".equals(country)) {
            return "zh_CN";
        }
        if ("zh".equals(language)) {
            return "zh_TW";
        }
        if ("ko".equals(language)) {
            return "kr";
        }
        if ("in".equals(language)) {
            return "id";
        }
        if ("ja".equals(language)) {
            return "jp";
        }
        if ("ar".equals(language)) {
            return "arb";
        }
        if ("vi".equals(language)) {
            return "vn";
        }
        if ("ua".equals(language)) {
            return "uk";
        }
        if ("pt".equals(language)) {
            return "pt_br";
        }
        return "es".equals(language) ? "es_la" : language;
    }

    /**
     * Inverse of toAppLanguageCode for the app codes, so "jp" gives Locale("ja"). "pt_br" and
     * "es_la" keep only the language, and any other code is used as the language itself, so "ru"
     * gives Locale("ru").
     */
    public static Locale toLocale(String code) {
        if ("zh_TW".equals(code)) {
            return new Locale("zh", "TW");
        }
        if ("zh_CN".equals(code)) {
            return new Locale("zh", "CN");
        }
        if ("kr".equals(code)) {
            return new Locale("ko");
        }
        if ("id".equals(code)) {
            return new Locale("in");
        }
        if ("jp".equals(code)) {
            return new Locale("ja");
        }
        if ("arb".equals(code)) {
            return new Locale("ar");
        }
        if ("vn".equals(code)) {
            return new Locale("vi");
        }
        if ("uk".equals(code)) {
            return new Locale("ua");
        }
        if ("pt_br".equals(code)) {
            return new Locale("pt");
        }
        if ("es_la".equals(code)) {
            return new Locale("es");
        }
        return new Locale(code);
    }

    /**
     * The returned context is discarded; the lasting effects are Locale.setDefault and the update
     * to the given context's Resources.
     */
    public static void applyLanguage(Context context) {
        wrapWithLanguage(context, getSavedLanguage());
    }

    /**
     * Accepts both system and app codes. A Chinese locale with a country other than CN or TW, such
     * as ("zh", "HK"), falls through to Locale("zh") with no country.
     */
    public static Locale resolveLocale(String language, String country) {
        if (isRussianRegion(language, country)) {
            return new Locale("ru");
        }
        if ("zh".equals(language) && "CN".equals(country)) {
            return new Locale("zh", "CN");
        }
        if ("zh".equals(language) && "TW".equals(country)) {
            return new Locale("zh", "TW");
        }
        if ("kr".equals(language)) {
            return new Locale("ko");
        }
        if ("id".equals(language)) {
            return new Locale("in");
        }
        if ("jp".equals(language)) {
            return new Locale("ja");
        }
        if ("arb".equals(language)) {
            return new Locale("ar");
        }
        if ("vn".equals(language)) {
            return new Locale("vi");
        }
        if ("uk".equals(language)) {
            return new Locale("ua");
        }
        return new Locale(language);
    }

    /**
     * Returns the given context untouched when its configuration already has the same language and
     * country. Otherwise it edits the Configuration from getResources(). On API 17 and up it
     * builds a configuration context to return. It always pushes the change into the original
     * Resources too, and below API 17 the original context is what comes back.
     */
    public static Context updateContextLocale(Context context, Locale locale) {
        String country;
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Context wrapped = context;
        Locale currentLocale = DeviceIdUtil.getConfigurationLocale(configuration);
        if (currentLocale != null && locale.getLanguage().equals(currentLocale.getLanguage()) && ((country = locale.getCountry()) == null || country.equals(currentLocale.getCountry()))) {
            return context;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            configuration.setLayoutDirection(locale);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocales(new LocaleList(new Locale[]{locale}));
            }
            wrapped = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return wrapped;
    }

    /**
     * A null context or locale returns the context as given, without touching the default locale.
     */
    public static Context applyLocale(Context context, Locale locale) {
        if (!(context == null || locale == null)) {
            Locale locale2 = findAvailableLocale(locale);
            Locale.setDefault(locale2);
            context = updateContextLocale(context, locale2);
        }
        return context;
    }

    public static void setLanguage(Context context, String language) {
        applyLocale(context, toLocale(language));
        ConfigUtil configUtil = ConfigMng.getInstance();
        configUtil.putString("LanguageConstant_language", language);
        configUtil.commitChanges();
    }

    /**
     * Returns the first available locale with the same language and country. A language-only
     * locale has country "", so Locale("ko") matches only an entry with no country. With no match,
     * or if the lookup throws, the input locale is returned.
     */
    public static Locale findAvailableLocale(Locale locale) {
        try {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            for (Locale available : Locale.getAvailableLocales()) {
                if (language.equals(available.getLanguage()) && (country == null || country.equals(available.getCountry()))) {
                    return available;
                }
            }
        } catch (Throwable th) {
        }
        return locale;
    }

    /**
     * True for any language in the listed countries, such as ("en", "BY"), and for language "ru"
     * in any letter case.
     */
    public static boolean isRussianRegion(String language, String country) {
        if ("AM".equals(country) || "GE".equals(country) || "UA".equals(country) || "TJ".equals(country) || "KZ".equals(country) || "BY".equals(country) || "AZ".equals(country) || "TM".equals(country) || "KG".equals(country) || "ru".equalsIgnoreCase(language)) {
            return true;
        }
        return false;
    }

    /**
     * language_key and language_key_2 are parallel arrays: language_key_2 is read at each index of
     * language_key, so it needs at least as many entries. The first i whose language_key_2 entry
     * is a prefix of the system code returns language_key[i], so array order decides between
     * overlapping prefixes. With no context or no match the result is "en".
     */
    public static String getSavedLanguage() {
        String savedLanguage = ConfigMng.getInstance().getString("LanguageConstant_language", "");
        if (TextUtils.isEmpty(savedLanguage)) {
            savedLanguage = "en";
            String code = getLanguageCode();
            Context context = CoreService.getInstance().getContext();
            if (context != null) {
                String[] keys = context.getResources().getStringArray(R.array.language_key);
                String[] keys2 = context.getResources().getStringArray(R.array.language_key_2);
                for (int i = 0; i < keys.length; i++) {
                    String key2 = keys2[i];
                    if (!TextUtils.isEmpty(key2) && code.startsWith(key2)) {
                        return keys[i];
                    }
                }
            }
        }
        return savedLanguage;
    }

    /**
     * Finds the saved code's index in language_key and returns the af_language_iggid entry at that
     * index; an unknown code uses index 0.
     */
    public static String getIggLanguageId(Context context) {
        String language = getSavedLanguage();
        String[] languages = context.getResources().getStringArray(R.array.language_key);
        String[] afs = context.getResources().getStringArray(R.array.af_language_iggid);
        int index = 0;
        int i = 0;
        while (true) {
            if (i >= languages.length) {
                break;
            } else if (languages[i].equals(language)) {
                index = i;
                break;
            } else {
                i++;
            }
        }
        return afs[index];
    }
}
