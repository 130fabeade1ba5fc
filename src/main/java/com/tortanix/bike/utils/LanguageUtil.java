/*
 * Applies a chosen language to a Context, and callers use the returned context instead of the one
 * passed in. On Android N and later it builds a new configuration context; below N it updates the
 * existing Resources in place. SupportLanguageUtil maps the language string to a Locale.
 */
package com.tortanix.bike.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {


    /**
     * @param context  上下文
     * @param language 需要切换的语言 （"en"：英文  "zh"：简体中文）
     * @return Context:当前语言的context
     */
    public static Context attachBaseContext(Context context, String language) {
        // On N and later the input context keeps its configuration and a new context is returned.
        // Below N the input's Resources are changed and the same object is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context, language);
        } else {
            applyLanguage(context, language);
            return context;
        }
    }

    private static void applyLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // An empty language goes straight to getSupportLanguage here, whereas
        // createConfigurationResources substitutes the system preferred language.
        Locale locale = SupportLanguageUtil.getSupportLanguage(language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
            // updateConfiguration changes this Resources object in place rather than producing a
            // copy.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context, String language) {
        Resources resources = context.getResources();
        // The copy keeps setLocale below from altering the Resources' own configuration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        Locale locale = TextUtils.isEmpty(language) ? SupportLanguageUtil.getSystemPreferredLanguage() : SupportLanguageUtil.getSupportLanguage(language);
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

}
