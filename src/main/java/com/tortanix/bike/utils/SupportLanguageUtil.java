package com.tortanix.bike.utils;

import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's languages by LanguageConstants tag, and the system's preferred one.
 */
public class SupportLanguageUtil {

    private static final Map<String, Locale> SUPPORT_LANGUAGES = new HashMap<>();

    static {
        SUPPORT_LANGUAGES.put(LanguageConstants.ENGLISH, Locale.ENGLISH);
        SUPPORT_LANGUAGES.put(LanguageConstants.SIMPLIFIED_CHINESE, Locale.SIMPLIFIED_CHINESE);
        SUPPORT_LANGUAGES.put(LanguageConstants.TRADITIONAL_CHINESE, Locale.TRADITIONAL_CHINESE);
        SUPPORT_LANGUAGES.put(LanguageConstants.JAPAN, Locale.JAPAN);
        SUPPORT_LANGUAGES.put(LanguageConstants.FRANCE, Locale.FRANCE);
        SUPPORT_LANGUAGES.put(LanguageConstants.GERMAN, Locale.GERMANY);
        SUPPORT_LANGUAGES.put(LanguageConstants.ITALIAN, Locale.ITALY);
    }

    /**
     * The Locale of a supported tag; any other tag gives the system's preferred language.
     */
    public static Locale getSupportLanguage(String language) {
        if (language != null) {
            Locale locale = SUPPORT_LANGUAGES.get(language.toLowerCase(Locale.ROOT));
            if (locale != null) {
                return locale;
            }
        }
        return getSystemPreferredLanguage();
    }

    /**
     * The first language of the system's settings.
     */
    public static Locale getSystemPreferredLanguage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }
}
