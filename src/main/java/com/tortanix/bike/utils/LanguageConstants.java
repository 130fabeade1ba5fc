/*
 * Language tags kept as plain strings; package-private, so only classes in this package can read
 * them.
 */
package com.tortanix.bike.utils;

class LanguageConstants {
    //英文
    static final String ENGLISH = "en";
    //简体中文
    static final String SIMPLIFIED_CHINESE = "zh";
    //繁体中文
    static final String TRADITIONAL_CHINESE = "zh-hant";
    //日语
    static final String JAPAN = "ja";
    //法语
    static final String FRANCE = "fr";
    //德语
    static final String GERMAN = "de";
    //意大利
    static final String ITALIAN = "it";
}
