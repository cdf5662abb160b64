/*
 * Holds string resource IDs as public static int fields, one per entry. Fields are listed in name
 * order and their values rise with that order. The values have gaps, so no ID can be worked out
 * from a neighbour by adding an offset. No field is final, so the Java compiler does not inline
 * the values into callers. Each read fetches the current field value, and any code can reassign
 * it.
 */
package com.coloros.accessibilityassistant.summary;

/**
 * Has only static fields and a private constructor, so the class acts as a namespace and cannot be
 * instantiated from outside itself.
 */
public final class R$string {
    /**
     * First of an unbroken run: the 85 fields from here through domestic_user_agreement_title take
     * every value from 2131820924 to 2131821008, since 2131821008 - 2131820924 + 1 = 85.
     */
    public static int domestic_collect_person_info_detail_28_os14 = 2131820924;
    public static int domestic_collect_person_info_detail_42 = 2131820925;
    public static int domestic_collect_person_info_label = 2131820926;
    public static int domestic_privacy_content_base_function_summary_content_p2 = 2131820927;
    public static int domestic_privacy_content_base_function_summary_content_p3 = 2131820928;
    public static int domestic_privacy_content_base_function_summary_content_p3_bold = 2131820929;
    public static int domestic_privacy_content_base_function_summary_content_p4 = 2131820930;
    public static int domestic_privacy_content_storage_dot_item_summary = 2131820931;
    public static int domestic_privacy_content_storage_dot_item_summary_cache = 2131820932;
    public static int domestic_privacy_download_privacy = 2131820933;
    public static int domestic_privacy_info_detail_107_v1 = 2131820934;
    public static int domestic_privacy_info_title = 2131820935;
    public static int domestic_privacy_info_update_info_panel_item_1 = 2131820936;
    public static int domestic_privacy_policy_text_14_v1 = 2131820937;
    public static int domestic_privacy_policy_text_15_v1 = 2131820938;
    public static int domestic_privacy_policy_text_v1 = 2131820939;
    public static int domestic_privacy_update_tip = 2131820940;
    public static int domestic_privacy_updated_time = 2131820941;
    public static int domestic_subtitle_name_os14 = 2131820942;
    public static int domestic_third_share_info_label = 2131820943;
    public static int domestic_user_agreement_common_1_1_title = 2131820944;
    public static int domestic_user_agreement_common_1_1_title_v1 = 2131820945;
    public static int domestic_user_agreement_detail_10 = 2131820946;
    /**
     * Name order places _10 before _100_v1 because the shorter prefix sorts first, which is why
     * 2131820946 comes just before 2131820947.
     */
    public static int domestic_user_agreement_detail_100_v1 = 2131820947;
    public static int domestic_user_agreement_detail_101_v1 = 2131820948;
    public static int domestic_user_agreement_detail_102_v1 = 2131820949;
    public static int domestic_user_agreement_detail_103_v1 = 2131820950;
    public static int domestic_user_agreement_detail_104_v1 = 2131820951;
    public static int domestic_user_agreement_detail_11_1 = 2131820952;
    public static int domestic_user_agreement_detail_11_1_1 = 2131820953;
    public static int domestic_user_agreement_detail_11_1_2 = 2131820954;
    public static int domestic_user_agreement_detail_11_1_4 = 2131820955;
    public static int domestic_user_agreement_detail_11_1_6 = 2131820956;
    public static int domestic_user_agreement_detail_15 = 2131820957;
    public static int domestic_user_agreement_detail_17 = 2131820958;
    public static int domestic_user_agreement_detail_19 = 2131820959;
    public static int domestic_user_agreement_detail_19_2_1 = 2131820960;
    public static int domestic_user_agreement_detail_19_2_2 = 2131820961;
    public static int domestic_user_agreement_detail_19_2_4 = 2131820962;
    public static int domestic_user_agreement_detail_19_2_5 = 2131820963;
    public static int domestic_user_agreement_detail_19_3 = 2131820964;
    public static int domestic_user_agreement_detail_19_3_1 = 2131820965;
    public static int domestic_user_agreement_detail_19_3_2 = 2131820966;
    public static int domestic_user_agreement_detail_19_3_3 = 2131820967;
    public static int domestic_user_agreement_detail_19_3_4 = 2131820968;
    public static int domestic_user_agreement_detail_19_4 = 2131820969;
    public static int domestic_user_agreement_detail_19_5 = 2131820970;
    public static int domestic_user_agreement_detail_19_7 = 2131820971;
    public static int domestic_user_agreement_detail_19_8 = 2131820972;
    /**
     * _1v_2 sorts after _19_8 because 'v' comes after '9' in character order, matching its higher
     * value 2131820973.
     */
    public static int domestic_user_agreement_detail_1v_2 = 2131820973;
    public static int domestic_user_agreement_detail_1v_3 = 2131820974;
    public static int domestic_user_agreement_detail_1v_4 = 2131820975;
    public static int domestic_user_agreement_detail_20 = 2131820976;
    public static int domestic_user_agreement_detail_20_1 = 2131820977;
    public static int domestic_user_agreement_detail_20_1_1 = 2131820978;
    public static int domestic_user_agreement_detail_20_1_2 = 2131820979;
    public static int domestic_user_agreement_detail_20_1_3 = 2131820980;
    public static int domestic_user_agreement_detail_20_1_4 = 2131820981;
    public static int domestic_user_agreement_detail_20_1_5 = 2131820982;
    public static int domestic_user_agreement_detail_20_2 = 2131820983;
    public static int domestic_user_agreement_detail_20_3 = 2131820984;
    public static int domestic_user_agreement_detail_20_4 = 2131820985;
    public static int domestic_user_agreement_detail_21 = 2131820986;
    public static int domestic_user_agreement_detail_23 = 2131820987;
    public static int domestic_user_agreement_detail_24 = 2131820988;
    public static int domestic_user_agreement_detail_25 = 2131820989;
    /**
     * _2_v3_1_new follows _25 because '_' sorts after '5', so its value 2131820990 is one above
     * 2131820989.
     */
    public static int domestic_user_agreement_detail_2_v3_1_new = 2131820990;
    public static int domestic_user_agreement_detail_2_v3_2 = 2131820991;
    public static int domestic_user_agreement_detail_2_v3_3 = 2131820992;
    public static int domestic_user_agreement_detail_3 = 2131820993;
    public static int domestic_user_agreement_detail_4 = 2131820994;
    public static int domestic_user_agreement_detail_4v_2_v2 = 2131820995;
    public static int domestic_user_agreement_detail_4v_3_v2 = 2131820996;
    public static int domestic_user_agreement_detail_4v_4_v2 = 2131820997;
    public static int domestic_user_agreement_detail_4v_5_v2 = 2131820998;
    public static int domestic_user_agreement_detail_4v_6_v2 = 2131820999;
    public static int domestic_user_agreement_detail_53_v2 = 2131821000;
    public static int domestic_user_agreement_detail_55_v2 = 2131821001;
    public static int domestic_user_agreement_detail_5v_2 = 2131821002;
    public static int domestic_user_agreement_detail_7 = 2131821003;
    public static int domestic_user_agreement_detail_8 = 2131821004;
    public static int domestic_user_agreement_detail_9 = 2131821005;
    public static int domestic_user_agreement_detail_99_v1 = 2131821006;
    public static int domestic_user_agreement_detail_contact_v2 = 2131821007;
    public static int domestic_user_agreement_title = 2131821008;
    /**
     * Starts a second unbroken run, 2131821394 through 2131821406, which covers 13 fields. It sits
     * 386 above domestic_user_agreement_title, so the 385 values in between are not fields of this
     * class.
     */
    public static int privacy_content_domestci_title_3 = 2131821394;
    public static int privacy_content_domestci_title_3_p1 = 2131821395;
    public static int privacy_content_domestci_title_3_p2 = 2131821396;
    public static int privacy_content_domestci_title_3_p3 = 2131821397;
    public static int privacy_content_domestci_title_4 = 2131821398;
    public static int privacy_content_domestci_title_5 = 2131821399;
    public static int privacy_content_domestci_title_6 = 2131821400;
    public static int privacy_content_domestci_title_6_p4 = 2131821401;
    public static int privacy_content_domestic_7_title = 2131821402;
    public static int privacy_domestic_5_content = 2131821403;
    /**
     * The three privacy_domestic_end_address_ fields hold the consecutive values 2131821404 to
     * 2131821406 and differ only in their name suffix.
     */
    public static int privacy_domestic_end_address_oneplus = 2131821404;
    public static int privacy_domestic_end_address_oppo = 2131821405;
    public static int privacy_domestic_end_address_realme = 2131821406;
    /**
     * Values from here on are sparse: 2131821410 follows 2131821406, leaving 2131821407 to
     * 2131821409 without a field in this class.
     */
    public static int privacy_info_detail_103 = 2131821410;
    public static int privacy_info_detail_104 = 2131821411;
    /**
     * 2131821412 is skipped between _104 and _106_v1.
     */
    public static int privacy_info_detail_106_v1 = 2131821413;
    public static int privacy_info_detail_107_v1 = 2131821414;
    public static int privacy_info_detail_108_v2 = 2131821415;
    /**
     * A gap of five values, 2131821416 to 2131821420, comes before this one.
     */
    public static int privacy_info_detail_1v_1_5 = 2131821421;
    public static int privacy_info_detail_1v_1_6 = 2131821422;
    public static int privacy_info_detail_1v_1_7 = 2131821423;
    /**
     * Differs from the previous field only by the _V2 suffix. Java names are case-sensitive, so
     * the capital V must be matched exactly wherever this field is referenced.
     */
    public static int privacy_info_detail_1v_1_7_V2 = 2131821424;
    public static int privacy_info_detail_1v_1_8 = 2131821425;
    public static int privacy_info_detail_1v_2_2 = 2131821426;
    /**
     * Jumps from 2131821426 to 2131821434. The _15 fields that follow are also not consecutive,
     * for example 2131821442 followed by 2131821445.
     */
    public static int privacy_info_detail_33_15 = 2131821434;
    public static int privacy_info_detail_37_15 = 2131821439;
    public static int privacy_info_detail_38_15 = 2131821440;
    public static int privacy_info_detail_39_15 = 2131821441;
    public static int privacy_info_detail_41_15 = 2131821442;
    public static int privacy_info_detail_44_15 = 2131821445;
    public static int privacy_info_detail_45_15 = 2131821446;
    public static int privacy_info_detail_57_15 = 2131821451;
    /**
     * 2131821472 sits 21 above the previous value, 2131821451.
     */
    public static int privacy_info_detail_86_15_v1 = 2131821472;
    public static int privacy_info_detail_feedback_message_2_15 = 2131821499;
    public static int privacy_info_detail_feedback_title_15 = 2131821502;
    /**
     * Starts an unbroken run of eight fields, 2131821506 through 2131821513, which ends at
     * privacy_info_update_info_panel_domestic_item_3.
     */
    public static int privacy_info_detail_update_15_0 = 2131821506;
    public static int privacy_info_detail_update_15_2 = 2131821507;
    public static int privacy_info_detail_update_15_3 = 2131821508;
    public static int privacy_info_detail_update_15_4 = 2131821509;
    public static int privacy_info_domestic_1_2_title = 2131821510;
    public static int privacy_info_domestic_1_p1_part1 = 2131821511;
    public static int privacy_info_update_info_panel_domestic_item_2 = 2131821512;
    public static int privacy_info_update_info_panel_domestic_item_3 = 2131821513;
    /**
     * Stands alone: it is 95 above the previous value and 265 below the next.
     */
    public static int setting_ai = 2131821608;
    /**
     * The final six values are spread out; only the pairs 2131821939/2131821940 and
     * 2131821953/2131821954 are adjacent.
     */
    public static int user_agreement_detail_12_3_15 = 2131821873;
    public static int user_agreement_detail_1v_1_7 = 2131821900;
    public static int user_agreement_detail_8_6 = 2131821939;
    public static int user_agreement_detail_8_7 = 2131821940;
    public static int user_agreement_domestic_content_1_1_5 = 2131821953;
    public static int user_agreement_domestic_content_1_1_6 = 2131821954;

    /**
     * Private, so no instance can be created outside the class; every member is static.
     */
    private R$string() {
    }
}
