/*
 * Static lookup tables linking language codes, country codes, Chinese-language country names and
 * locales. Each map is built with Kotlin's mapOf, which keeps entries in the order listed. A
 * caller can go from a Chinese country name to a code with countryNameToCode, then to a Locale
 * with countryLocaleMap. A bare language code resolves to a Locale through languageLocaleMap, or
 * to a default tag through languageToTag.
 */
package com.coloros.accessibilityassistant.aikit.common.utils;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;


public final class LocaleMappings {
    public static final LocaleMappings INSTANCE = new LocaleMappings();
    /**
     * Nine language codes mapped to LocaleConstants entries. Codes not listed, such as "pt",
     * return null.
     */
    public static final Map<String, Locale> languageLocaleMap = MapsKt.mapOf(new Pair[]{TuplesKt.to("zh", LocaleConstants.simplifiedChinese), TuplesKt.to("en", LocaleConstants.ukEnglish), TuplesKt.to("hi", LocaleConstants.hindi), TuplesKt.to("es", LocaleConstants.spanishMexico), TuplesKt.to("id", LocaleConstants.indonesian), TuplesKt.to("th", LocaleConstants.thai), TuplesKt.to("ms", LocaleConstants.malay), TuplesKt.to("fil", LocaleConstants.filipino), TuplesKt.to("vi", LocaleConstants.vietnamese)});
    /**
     * Country-code keys for the same nine locales, plus TW for traditionalChinese, which has no
     * language-code key.
     */
    public static final Map<String, Locale> countryLocaleMap = MapsKt.mapOf(new Pair[]{TuplesKt.to("CN", LocaleConstants.simplifiedChinese), TuplesKt.to("GB", LocaleConstants.ukEnglish), TuplesKt.to("IN", LocaleConstants.hindi), TuplesKt.to("MX", LocaleConstants.spanishMexico), TuplesKt.to("ID", LocaleConstants.indonesian), TuplesKt.to("TH", LocaleConstants.thai), TuplesKt.to("MY", LocaleConstants.malay), TuplesKt.to("PH", LocaleConstants.filipino), TuplesKt.to("VN", LocaleConstants.vietnamese), TuplesKt.to("TW", LocaleConstants.traditionalChinese)});
    /**
     * Keys are country names written in Chinese, for example 中国 to CN and 中国（台湾） to TW. Each value
     * is a key of countryLocaleMap.
     */
    public static final Map<String, String> countryNameToCode = MapsKt.mapOf(new Pair[]{TuplesKt.to("中国", "CN"), TuplesKt.to("英国", "GB"), TuplesKt.to("印度", "IN"), TuplesKt.to("墨西哥", "MX"), TuplesKt.to("印度尼西亚", "ID"), TuplesKt.to("泰国", "TH"), TuplesKt.to("马来西亚", "MY"), TuplesKt.to("菲律宾", "PH"), TuplesKt.to("越南", "VN"), TuplesKt.to("中国（台湾）", "TW")});
    /**
     * Default language-region tags for many more languages than the locale maps cover. It does not
     * always match them: "en" gives en-US here but the ukEnglish constant in languageLocaleMap,
     * and "es" gives es-ES but spanishMexico.
     */
    public static final Map<String, String> languageToTag = MapsKt.mapOf(new Pair[]{TuplesKt.to("zh", "zh-CN"), TuplesKt.to("en", "en-US"), TuplesKt.to("es", "es-ES"), TuplesKt.to("pt", "pt-PT"), TuplesKt.to("de", "de-DE"), TuplesKt.to("hi", "hi-IN"), TuplesKt.to("id", "id-ID"), TuplesKt.to("th", "th-TH"), TuplesKt.to("ms", "ms-MY"), TuplesKt.to("fil", "fil-PH"), TuplesKt.to("vi", "vi-VN"), TuplesKt.to("ru", "ru-RU"), TuplesKt.to("ar", "ar-AR"), TuplesKt.to("ur", "ur-PK"), TuplesKt.to("km", "km-KH"), TuplesKt.to("lo", "lo-LA"), TuplesKt.to("sw", "sw-KE"), TuplesKt.to("ne", "ne-NP"), TuplesKt.to("ja", "ja-JP"), TuplesKt.to("fr", "fr-FR"), TuplesKt.to("it", "it-IT"), TuplesKt.to("nl", "nl-NL"), TuplesKt.to("pl", "pl-PL"), TuplesKt.to("cs", "cs-CZ"), TuplesKt.to("ro", "ro-RO"), TuplesKt.to("nb", "nb-NO"), TuplesKt.to("sv", "sv-SE"), TuplesKt.to("hu", "hu-HU"), TuplesKt.to("el", "el-GR"), TuplesKt.to("my", "my-MM"), TuplesKt.to("ko", "ko-KR"), TuplesKt.to("bo", "bo-CN"), TuplesKt.to("ug", "ug-CN"), TuplesKt.to("bn", "bn-BD"), TuplesKt.to("kk", "kk-KZ"), TuplesKt.to("si", "si-LK"), TuplesKt.to("mr", "mr-IN"), TuplesKt.to("ta", "ta-IN"), TuplesKt.to("gu", "gu-IN"), TuplesKt.to("pa", "pa-IN"), TuplesKt.to("te", "te-IN"), TuplesKt.to("kn", "kn-IN"), TuplesKt.to("ml", "ml-IN"), TuplesKt.to("or", "or-IN"), TuplesKt.to("as", "as-IN"), TuplesKt.to("tr", "tr-TR"), TuplesKt.to("uz", "uz-UZ"), TuplesKt.to("ca", "ca-ES"), TuplesKt.to("eu", "eu-ES"), TuplesKt.to("da", "da-DK"), TuplesKt.to("bg", "bg-BG"), TuplesKt.to("fi", "fi-FI"), TuplesKt.to("sk", "sk-SK"), TuplesKt.to("gl", "gl-ES"), TuplesKt.to("uk", "uk-UA"), TuplesKt.to("iw", "iw-IL"), TuplesKt.to("sr", "sr-RS"), TuplesKt.to("hr", "hr-HR"), TuplesKt.to("sl", "sl-SI"), TuplesKt.to("lt", "lt-LT"), TuplesKt.to("lv", "lv-LV"), TuplesKt.to("et", "et-EE"), TuplesKt.to("fa", "fa-IR"), TuplesKt.to("az", "az-AZ"), TuplesKt.to("ka", "ka-GE"), TuplesKt.to("hy", "hy-AM")});

    private LocaleMappings() {
    }
}
