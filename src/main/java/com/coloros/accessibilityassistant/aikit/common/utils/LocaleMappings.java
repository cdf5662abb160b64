package com.coloros.accessibilityassistant.aikit.common.utils;

import java.util.Locale;
import java.util.Map;

import kotlin.collections.m0_2;

import z6.s_2;
import z6.y_2;

public final class LocaleMappings {
    public static final LocaleMappings INSTANCE = new LocaleMappings();
    /**
     * Lookups are case-sensitive: language keys are lowercase codes, while country keys are
     * uppercase codes.
     */
    public static final Map<String, Locale> languageLocaleMap = m0_2.n(new s_2[]{y_2.a("zh", LocaleConstants.SIMPLIFIED_CHINESE), y_2.a("en", LocaleConstants.UK_ENGLISH), y_2.a("hi", LocaleConstants.HINDI), y_2.a("es", LocaleConstants.SPANISH_MEXICO), y_2.a("id", LocaleConstants.INDONESIAN), y_2.a("th", LocaleConstants.THAI), y_2.a("ms", LocaleConstants.MALAY), y_2.a("fil", LocaleConstants.FILIPINO), y_2.a("vi", LocaleConstants.VIETNAMESE)});
    /**
     * "TW" appears only here and has no entry in languageLocaleMap.
     */
    public static final Map<String, Locale> countryLocaleMap = m0_2.n(new s_2[]{y_2.a("CN", LocaleConstants.SIMPLIFIED_CHINESE), y_2.a("GB", LocaleConstants.UK_ENGLISH), y_2.a("IN", LocaleConstants.HINDI), y_2.a("MX", LocaleConstants.SPANISH_MEXICO), y_2.a("ID", LocaleConstants.INDONESIAN), y_2.a("TH", LocaleConstants.THAI), y_2.a("MY", LocaleConstants.MALAY), y_2.a("PH", LocaleConstants.FILIPINO), y_2.a("VN", LocaleConstants.VIETNAMESE), y_2.a("TW", LocaleConstants.TRADITIONAL_CHINESE)});
    /**
     * Keys are Chinese display names, and the values match the keys of countryLocaleMap.
     */
    public static final Map<String, String> countryNameToCode = m0_2.n(new s_2[]{y_2.a("中国", "CN"), y_2.a("英国", "GB"), y_2.a("印度", "IN"), y_2.a("墨西哥", "MX"), y_2.a("印度尼西亚", "ID"), y_2.a("泰国", "TH"), y_2.a("马来西亚", "MY"), y_2.a("菲律宾", "PH"), y_2.a("越南", "VN"), y_2.a("中国（台湾）", "TW")});
    /**
     * Maps a language code to a language-region tag. It is independent of languageLocaleMap; "en"
     * gives "en-US" here. "iw" is the legacy Hebrew code that Java's Locale uses.
     */
    public static final Map<String, String> languageToTag = m0_2.n(new s_2[]{y_2.a("zh", "zh-CN"), y_2.a("en", "en-US"), y_2.a("es", "es-ES"), y_2.a("pt", "pt-PT"), y_2.a("de", "de-DE"), y_2.a("hi", "hi-IN"), y_2.a("id", "id-ID"), y_2.a("th", "th-TH"), y_2.a("ms", "ms-MY"), y_2.a("fil", "fil-PH"), y_2.a("vi", "vi-VN"), y_2.a("ru", "ru-RU"), y_2.a("ar", "ar-AR"), y_2.a("ur", "ur-PK"), y_2.a("km", "km-KH"), y_2.a("lo", "lo-LA"), y_2.a("sw", "sw-KE"), y_2.a("ne", "ne-NP"), y_2.a("ja", "ja-JP"), y_2.a("fr", "fr-FR"), y_2.a("it", "it-IT"), y_2.a("nl", "nl-NL"), y_2.a("pl", "pl-PL"), y_2.a("cs", "cs-CZ"), y_2.a("ro", "ro-RO"), y_2.a("nb", "nb-NO"), y_2.a("sv", "sv-SE"), y_2.a("hu", "hu-HU"), y_2.a("el", "el-GR"), y_2.a("my", "my-MM"), y_2.a("ko", "ko-KR"), y_2.a("bo", "bo-CN"), y_2.a("ug", "ug-CN"), y_2.a("bn", "bn-BD"), y_2.a("kk", "kk-KZ"), y_2.a("si", "si-LK"), y_2.a("mr", "mr-IN"), y_2.a("ta", "ta-IN"), y_2.a("gu", "gu-IN"), y_2.a("pa", "pa-IN"), y_2.a("te", "te-IN"), y_2.a("kn", "kn-IN"), y_2.a("ml", "ml-IN"), y_2.a("or", "or-IN"), y_2.a("as", "as-IN"), y_2.a("tr", "tr-TR"), y_2.a("uz", "uz-UZ"), y_2.a("ca", "ca-ES"), y_2.a("eu", "eu-ES"), y_2.a("da", "da-DK"), y_2.a("bg", "bg-BG"), y_2.a("fi", "fi-FI"), y_2.a("sk", "sk-SK"), y_2.a("gl", "gl-ES"), y_2.a("uk", "uk-UA"), y_2.a("iw", "iw-IL"), y_2.a("sr", "sr-RS"), y_2.a("hr", "hr-HR"), y_2.a("sl", "sl-SI"), y_2.a("lt", "lt-LT"), y_2.a("lv", "lv-LV"), y_2.a("et", "et-EE"), y_2.a("fa", "fa-IR"), y_2.a("az", "az-AZ"), y_2.a("ka", "ka-GE"), y_2.a("hy", "hy-AM")});

    private LocaleMappings() {
    }
}
