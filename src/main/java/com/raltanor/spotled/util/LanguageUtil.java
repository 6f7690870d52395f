/*
 * Picks the app language and builds a Context whose resources use it. A language saved through
 * Utils.getLanAtr() always wins. Otherwise the default Locale string is matched against the
 * LanguageType codes, first in full and then by the part before the first underscore, with US
 * English as the fallback. An input matches a code when the code contains it, checked in list and
 * if-chain order, so a partial input like "zh" resolves to the first code that contains it.
 * attachBaseContext passes the chosen code through getLanguage(String) into a reset Configuration
 * on API 24 and above.
 */
package com.raltanor.spotled.util;

import static com.raltanor.spotled.util.LanguageType.ENGLISH;
import static com.raltanor.spotled.util.LanguageType.FRANCE;
import static com.raltanor.spotled.util.LanguageType.GERMANY;
import static com.raltanor.spotled.util.LanguageType.ITALY;
import static com.raltanor.spotled.util.LanguageType.JAPAN;
import static com.raltanor.spotled.util.LanguageType.KOREA;
import static com.raltanor.spotled.util.LanguageType.PORTUGAL;
import static com.raltanor.spotled.util.LanguageType.RUSSIA;
import static com.raltanor.spotled.util.LanguageType.SIMPLIFIED_CHINESE;
import static com.raltanor.spotled.util.LanguageType.SPAIN;
import static com.raltanor.spotled.util.LanguageType.THAILAND;
import static com.raltanor.spotled.util.LanguageType.TRADITIONAL_CHINESE;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";
    /**
     * Kept in enum order; getLanguageByLanguage returns the first code that contains the input, so
     * this order decides which code wins for an input such as "zh".
     */
    private static List<LanguageType> languageTypeList = new ArrayList<>();

    static {

        languageTypeList.add(SIMPLIFIED_CHINESE);
        languageTypeList.add(TRADITIONAL_CHINESE);
        languageTypeList.add(ENGLISH);
        languageTypeList.add(KOREA);
        languageTypeList.add(GERMANY);
        languageTypeList.add(SPAIN);
        languageTypeList.add(PORTUGAL);
        languageTypeList.add(JAPAN);
        languageTypeList.add(RUSSIA);
        languageTypeList.add(FRANCE);
        languageTypeList.add(ITALY);
        languageTypeList.add(THAILAND);
    }

    /**
     * Returns the saved code unchanged, or else the matched Locale's toString. With no saved code
     * on a de_AT device, no code contains "de_AT", so the language part "de" gives Locale.GERMANY
     * and the result "de_DE".
     */
    public static String getLanguage() {
        String lanAtr = Utils.getLanAtr();
        return Utils.isEmptyString(lanAtr) ? getLanguage(Locale.getDefault().toString()).toString() : lanAtr;
    }

    /**
     * "ja" matches "ja_JP", but "ja_XX" matches nothing, and any input containing "Hant" means
     * Traditional Chinese. Spanish, Portuguese, Russian and Thai have no Locale constant, so
     * newLocale builds them. Unmatched input gives Locale.US, so the result is never null.
     */
    public static Locale getLocaleByLanguage(String language) {
        Locale locale = null;
        if (SIMPLIFIED_CHINESE.getLanguage().contains(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (TRADITIONAL_CHINESE.getLanguage().contains(language) || language.contains("Hant")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (ENGLISH.getLanguage().contains(language)) {
            locale = Locale.US;
        } else if (KOREA.getLanguage().contains(language)) {
            locale = Locale.KOREA;
        } else if (GERMANY.getLanguage().contains(language)) {
            locale = Locale.GERMANY;
        } else if (SPAIN.getLanguage().contains(language)) {
            locale = newLocale(SPAIN.getLanguage());
        } else if (PORTUGAL.getLanguage().contains(language)) {
            locale = newLocale(PORTUGAL.getLanguage());
        } else if (JAPAN.getLanguage().contains(language)) {
            locale = Locale.JAPAN;
        } else if (RUSSIA.getLanguage().contains(language)) {
            locale = newLocale(RUSSIA.getLanguage());
        } else if (FRANCE.getLanguage().contains(language)) {
            locale = Locale.FRANCE;
        } else if (ITALY.getLanguage().contains(language)) {
            locale = Locale.ITALY;
        } else if (THAILAND.getLanguage().contains(language)) {
            locale = newLocale(THAILAND.getLanguage());
        }
        if (locale == null) {
            locale = Locale.US;
        }
        return locale;
    }


    /**
     * 按指定语言生成Context
     */
    public static Context attachBaseContext(Context context, String lan) {
        Log.d(TAG, "attachBaseContext: " + Build.VERSION.SDK_INT);
        // Below API 24 the context is returned unchanged, so the chosen language is not applied
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = updateResources(context, lan);
        }
        return context;
    }

    /**
     * 获取APP语言 优先使用已设置的语言，否则按系统语言匹配
     */
    public static String getAPPLanguage() {

        // Unlike getLanguage(), this returns an enum code string. For example, "fr_CA" fails in
        // full and then "fr" gives "fr_FR", while "zh_HK_#Hant" gives "zh_TW" through the Hant
        // rule.
        String lan0 = Utils.getLanAtr();
        if (!Utils.isEmptyString(lan0)) {
            return lan0;
        }
        String language = Locale.getDefault().toString();
        String language2 = getLanguageByLanguage(language);
        if (!Utils.isEmptyString(language2)) {
            return language2;
        }
        language2 = getLanguageByLanguage(language.split("_")[0]);

        return language2 == null ? ENGLISH.getLanguage() : language2;
    }

    public static Locale getLanguage(String language) {
        Locale localeByLanguage = getLocaleByLanguage(language);
        // A non-null code means the full string matched, so the first lookup is right; otherwise
        // that lookup fell back to US and the language part is tried instead. "zh_CN_#Hans" fails
        // in full and resolves through "zh" to Simplified Chinese.
        if (getLanguageByLanguage(language) != null) {
            return localeByLanguage;
        }
        String[] split = language.split("_");
        if (split.length == 0) {
            return Locale.US;
        } else {
            Locale localeByLanguage1 = getLocaleByLanguage(split[0]);
            if (localeByLanguage1 == null) {
                localeByLanguage1 = Locale.US;
            }
            return localeByLanguage1;
        }

    }

    public static Configuration setToDefaults(Resources resources) {
        final Configuration config = resources.getConfiguration();
        // setToDefaults resets every field, including font scale and density; density is set again
        // from DisplayUtil.getDefaultDisplayDensity() so it is not left undefined.
        config.setToDefaults();
        // Reset to the default density
        config.densityDpi = DisplayUtil.getDefaultDisplayDensity();
        return config;
    }

    /**
     * 按语言更新Context的资源配置
     */
    private static Context updateResources(Context context, String lan) {

        Resources res = context.getResources();
        final Configuration config = setToDefaults(res);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale localeByLanguage1 = getLanguage(lan);
            config.setLocales(new LocaleList(localeByLanguage1));
        }

        // createConfigurationContext returns a new Context, so callers must use the returned one
        // for the locale to apply.
        return context.createConfigurationContext(config);
    }

    private static Locale newLocale(String language) {
        String[] split = language.split("_");
        // Expects a code with an underscore such as "es_ES", split into language "es" and country
        // "ES"; a code without one throws ArrayIndexOutOfBoundsException.
        return new Locale(split[0], split[1]);
    }

    private static Locale getLocale(String language) {
        // Uses only the part before the underscore as a language tag, so "pt_PT" gives a locale
        // with language "pt" and no country.
        return Locale.forLanguageTag(language.split("_")[0]);
    }

    private static String getLanguageByLanguage(String language) {
        // Checked before the loop because a script-tagged string like "zh_HK_#Hant" is contained
        // in no code; returns null when nothing matches.
        if (language.contains("Hant")) {
            return TRADITIONAL_CHINESE.getLanguage();
        }
        for (LanguageType languageType : languageTypeList) {
            if (languageType.getLanguage().contains(language)) {
                return languageType.getLanguage();
            }
        }
        return null;
    }

}
