/*
 * Reads the language code of the configured locale and turns it into one of the integer constants,
 * returning L_OTHER when none of the six checked codes matches.
 */
package com.zallelin.nologin.utils;

import android.content.Context;

public class LanguageUtils {

    public final static int L_OTHER = 65536;

    public final static int L_CHINESE = 1;
    public final static int L_ENGLISH = 2;
    public final static int L_SPANISH = 3;
    public final static int L_JAPANESE = 4;
    public final static int L_GERMAN = 6;
    public final static int L_ITALIAN = 7;

    private Context mContext;

    public LanguageUtils(Context mContext) {
        this.mContext = mContext;
    }

    public int getLanguage() {

        // Codes are tested in order with endsWith and the first match wins, e.g. "en" gives
        // L_ENGLISH, while an unmatched code such as "fr" falls through to L_OTHER.
        String language = mContext.getResources().getConfiguration().locale.getLanguage();

        if (language.endsWith("zh")) return L_CHINESE;

        if (language.endsWith("en")) return L_ENGLISH;

        if (language.endsWith("es")) return L_SPANISH;

        if (language.endsWith("it")) return L_ITALIAN;

        if (language.endsWith("ja")) return L_JAPANESE;

        if (language.endsWith("de")) return L_GERMAN;

        return L_OTHER;
    }

}
