/*
 * Stores and applies the app's display language as a code of the form language_country in
 * preferences. getLanguageCode reads that code and migrates the older integer "Language"
 * preference on first use. applyLocale turns the code into a Locale and pushes it into the
 * resources configuration. The settings side lists display names and stores a choice by index. The
 * prefix array, getLocaleList and those indices share one order, so a position means the same
 * language in each.
 */
package com.seltavio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.seltavio.beautycamera.settings.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageUtils {
    /**
     * The order must match getLocaleList. Each entry is exactly what setLanguage stores, since
     * these locales carry no country.
     */
    private static final String[] languagePrefixes = new String[]{"en_", "ja_", "th_", "es_", "pt_", "vi_", "ms_", "sv_", "az_", "ko_", "ru_"};

    /**
     * parseLocale("en_") splits to just ["en"] because split drops the trailing empty string,
     * which gives a language-only Locale.
     */
    private static List<Locale> getLocaleList() {
        List<Locale> acceptedLocales = new ArrayList<Locale>();
        acceptedLocales.add(parseLocale("en_"));
        acceptedLocales.add(parseLocale("ja_"));
        acceptedLocales.add(parseLocale("th_"));
        acceptedLocales.add(parseLocale("es_"));
        acceptedLocales.add(parseLocale("pt_"));
        acceptedLocales.add(parseLocale("vi_"));
        acceptedLocales.add(parseLocale("ms_"));
        acceptedLocales.add(parseLocale("sv_"));
        acceptedLocales.add(parseLocale("az_"));
        acceptedLocales.add(parseLocale("ko_"));
        acceptedLocales.add(parseLocale("ru_"));
        return acceptedLocales;
    }

    /**
     * Returns the position of the stored code in languagePrefixes, or -1 when it matches none,
     * such as the empty code that means the system default.
     */
    public static int getLanguageIndex(Context context) {
        String languageCode = getLanguageCode(context);

        int index = -1;
        for (int i = 0; i < languagePrefixes.length; i++) {
            if (languagePrefixes[i].equals(languageCode)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * index must be 0 to 10. The stored code is the language, "_" and an empty country, so index 2
     * stores "th_", which getLanguageIndex maps back to 2.
     */
    public static void setLanguage(Context context, int index) {
        Locale locale = getLocaleList().get(index);
        Preferences.putString(context, "LanguageCode", new StringBuilder(locale.getLanguage()).append(
                "_").append(locale.getCountry()).toString());
    }

    /**
     * Each name is written in its own language, in the same order as the indices.
     */
    public static String[] getLanguageNames() {
        List<Locale> localeList = getLocaleList();
        List<String> names = new ArrayList<String>(localeList.size());
        for (Locale locale : localeList) {
            names.add(locale.getDisplayName(locale));
        }
        Log.d("Language:", names.toString());
        return names.toArray(new String[]{});
    }

    // Maps the legacy numeric language preference to a language code and stores it
    private static String storeLanguageCode(Context context, int code) {
        // Old values 5 and 8, and any unknown value, fall to the default branch and store "",
        // which applyLocale treats as the device locale. Storing the result means this migration
        // runs only once.
        String languageCode = "";
        switch (code) {
            case 0:
                languageCode = "en_";
                break;
            case 1:
                languageCode = "ja_";
                break;
            case 2:
                languageCode = "th_";
                break;
            case 3:
                languageCode = "es_";
                break;
            case 4:
                languageCode = "pt_";
                break;
            case 6:
                languageCode = "vi_";
                break;
            case 7:
                languageCode = "ms_";
                break;
            case 9:
                languageCode = "sv_";
                break;
            case 10:
                languageCode = "az_";
                break;
            case 11:
                languageCode = "ko_";
                break;
            case 12:
                languageCode = "ru_";
                break;
            default:
                break;
        }
        Preferences.putString(context, "LanguageCode", languageCode);
        return languageCode;
    }

    /**
     * An empty code selects the device default. Any failure while updating the configuration is
     * ignored, and the locale is still returned.
     */
    public static Locale applyLocale(Context context) {
        Locale locale;
        String languageCode = getLanguageCode(context);
        if ("".equals(languageCode)) {
            locale = Locale.getDefault();
        } else {
            locale = parseLocale(languageCode);
        }
        try {
            Log.e("Language", locale.getDisplayName(locale));
            Configuration config = context.getResources().getConfiguration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
        } catch (Exception e) {
        }
        return locale;
    }

    /**
     * One part gives a language-only locale and two give language and country. Three or more
     * parts, or none (as from "_"), fall back to the device default.
     */
    private static Locale parseLocale(String locale) {
        String[] split = locale.split("_");
        if (split.length == 1) {
            return new Locale(split[0]);
        } else if (split.length == 2) {
            return new Locale(split[0], split[1]);
        }

        return Locale.getDefault();
    }

    private static String getLanguageCode(Context context) {
        String languageCode = Preferences.getString(context, "LanguageCode", null);
        if (languageCode == null) {
            int language = Preferences.getInt(context, "Language", 0);
            languageCode = storeLanguageCode(context, language);
        }
        // A stored "ku_" is not among the offered languages, so it is reset to "" and saved, which
        // leaves the device default.
        if (languageCode.equals("ku_")) {
            languageCode = "";
            Preferences.putString(context, "LanguageCode", languageCode);
        }
        return languageCode;
    }
}
