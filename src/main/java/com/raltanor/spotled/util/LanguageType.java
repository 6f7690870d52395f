/*
 * Lists the supported languages, each holding a language_COUNTRY code that LanguageUtil matches
 * against locale strings; getLanguage returns that code, or an empty string if it is null.
 */
package com.raltanor.spotled.util;

public enum LanguageType {
    SIMPLIFIED_CHINESE("zh_CN"),
    TRADITIONAL_CHINESE("zh_TW"),
    ENGLISH("en_US"),
    KOREA("ko_KR"),
    GERMANY("de_DE"),
    SPAIN("es_ES"),
    PORTUGAL("pt_PT"),
    JAPAN("ja_JP"),
    RUSSIA("ru_RU"),
    FRANCE("fr_FR"),
    ITALY("it_IT"),
    THAILAND("th_TH"),
    ;

    private String language;

    LanguageType(String key) {
        this.language = key;
    }

    public String getLanguage() {
        return language == null ? "" : language;
    }
}
