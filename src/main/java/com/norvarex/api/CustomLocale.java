/*
 * Decides the app language once per process and caches it in a static field. The result is "zh"
 * when isCTApp is true. Otherwise it is the device language if that is "zh" or "ja", and "en" for
 * any other language. Each choice is also stored through Preferences.
 */
package com.norvarex.api;

import android.content.Context;

import com.galteren.account.Preferences;

import java.util.Locale;

public class CustomLocale {

    private static String locale = null;

    /**
     * True only when this class's own package name matches the fixed package string.
     */
    public static boolean isCTApp() {
        String pack_app = "com.iosopen.englishapp.api";
        Package pack = CustomLocale.class.getPackage();
        String packName = pack.getName();
        return pack_app.equals(packName);
    }

    public static String getLocale(Context ctx) {
        // Computed only on the first call, so a later change to the device language is not seen
        // until the process restarts.
        if (locale == null) {
            Preferences prefs = new Preferences(ctx);
            String strLocale = isCTApp() ? "zh" : Locale.getDefault().getLanguage();
            if(strLocale.equals("zh") || strLocale.equals("ja")){
                locale = strLocale;
                prefs.setLanguage(strLocale);
            }else{
                locale = "en";
                prefs.setLanguage("en");
            }
        }
        return locale;
    }
}
