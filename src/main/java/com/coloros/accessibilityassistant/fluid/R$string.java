/*
 * Holds a table of named int identifiers as static fields of one final class, and fills them in
 * with a single static initializer. Code elsewhere reads a field by name to get its number. The
 * first such read makes the JVM run the static block, so each field holds its assigned value
 * before any caller sees it. The numbers rise in the same order as the names sort, but the
 * sequence has gaps, so a value cannot be worked out from a name's position in the list. Nothing
 * in this class changes a value after initialization, and the class is never instantiated.
 */
package com.coloros.accessibilityassistant.fluid;

/**
 * A holder of static data only: the class is final and its one constructor is private, so it can
 * be neither subclassed nor instantiated from outside. Each member is accessed as R$string.name.
 * The fields are plain static int rather than static final int, so none of them is a compile-time
 * constant. They cannot serve as switch case labels or annotation values, and javac does not
 * inline them into callers: each use is a real field read that returns whatever the static block
 * stored.
 */
public final class R$string {
  /**
   * Like every field below, this starts at the JVM default 0 and gets its real value only when the
   * static block runs during class initialization. A caller that reads abouts first triggers that
   * initialization, so it sees 2131820572 rather than 0.
   */
  public static int abouts;
  
  public static int abouts_smart_voice_151;
  
  /**
   * The declarations follow plain character-code order of the names: abstract_is_incomplete
   * follows abouts_smart_voice_151 because 's' sorts after 'o' at the third letter. The static
   * block assigns values in this same order.
   */
  public static int abstract_is_incomplete;
  
  public static int accessibility;
  
  public static int accessibility_language_ch;
  
  public static int accessibility_language_default;
  
  public static int accessibility_language_en;
  
  public static int accessibility_language_follow_system_desc;
  
  public static int accessibility_language_title;
  
  public static int accessibility_statement_description_os141_desc_v1;
  
  public static int accessibility_statement_description_os141_desc_v2;
  
  public static int accessibility_statement_description_os141_title;
  
  public static int accessibility_trigger_voice_female;
  
  public static int accessibility_trigger_voice_male;
  
  public static int accessibility_voice_name;
  
  public static int action_cancel;
  
  public static int action_open;
  
  /**
   * added_shortcut_to_launcher and ago sit next to each other here, but their values are
   * 2131820590 and 2131820594. Neighbouring fields are therefore not guaranteed to differ by 1.
   */
  public static int added_shortcut_to_launcher;
  
  public static int ago;
  
  public static int agree;
  
  public static int ai_audio_protect_policy_151;
  
  public static int ai_audio_statement_3;
  
  public static int ai_audio_statement_desc;
  
  public static int ai_audio_statement_summary_151;
  
  public static int ai_audio_subtitle_3;
  
  public static int ai_audio_subtitle_4;
  
  public static int ai_audio_subtitle_desc_151;
  
  public static int ai_audio_user_agreement_151;
  
  public static int ai_call_statement_1_151;
  
  public static int ai_call_statement_desc;
  
  public static int ai_call_statement_desc_export;
  
  public static int ai_call_summary;
  
  public static int ai_call_summary_download_desc;
  
  public static int ai_call_summary_download_tips;
  
  public static int ai_call_summary_network_condition_desc;
  
  public static int ai_call_summary_nonsupport_region_tips;
  
  public static int ai_call_summary_record_end_tips;
  
  public static int ai_call_summary_recorded_tips;
  
  public static int ai_call_summary_support_region;
  
  public static int ai_call_summary_support_region_content_new;
  
  public static int ai_call_summary_support_region_general_content;
  
  public static int ai_cloud_download_desc;
  
  public static int ai_cloud_download_title;
  
  public static int ai_cloud_downloading_tips;
  
  public static int ai_cloud_other_downloading_tips;
  
  public static int ai_message_stop_record;
  
  public static int ai_message_stop_record_subtitle;
  
  public static int ai_message_stop_record_summary;
  
  public static int ai_message_stop_record_summary_subtitle;
  
  public static int ai_message_stop_subtitle;
  
  public static int ai_message_stop_summary;
  
  public static int ai_message_stop_summary_subtitle;
  
  public static int ai_normal_basic_start_1;
  
  public static int ai_record_statement_1_151;
  
  public static int ai_record_summary_name;
  
  public static int ai_summary_app_name_v1;
  
  public static int ai_summary_support_region_content;
  
  public static int ai_summary_support_region_title;
  
  public static int ai_voice_open_way;
  
  public static int aigc_dialog_desc;
  
  public static int aigc_dialog_desc_recode_os151;
  
  public static int aigc_dialog_desc_sidebar;
  
  public static int aigc_dialog_desc_voice_v2;
  
  public static int aigc_dialog_title;
  
  public static int aigc_dialog_title_recode;
  
  public static int aigc_dialog_title_voice_v2;
  
  public static int aigc_other_settings_1;
  
  public static int already_added;
  
  public static int app_name;
  
  public static int app_name_os14;
  
  public static int app_platform_value;
  
  public static int app_setting;
  
  public static int app_setting_os14;
  
  public static int audio_permission_dialog_title;
  
  public static int auto_open_subtitle;
  
  public static int auto_start_dialog_desc_format;
  
  public static int auto_start_subtitle_toast_tip;
  
  public static int auto_turn_on_smart_voice_tip_v3_151;
  
  public static int auto_turn_on_smart_voice_tip_v4_151;
  
  /**
   * The upper-case tail of this name still sorts by character code. Only the leading 'au' matters
   * against its neighbours, so it stays between auto_turn_on_smart_voice_tip_v4_151 and
   * bangladesh.
   */
  public static int automatic_update_in_WLAN;
  
  public static int bangladesh;
  
  public static int base_function;
  
  public static int basic_statement_1_agree;
  
  public static int basic_statement_1_start;
  
  public static int basic_statement_2;
  
  public static int basic_statement_3;
  
  /**
   * This is the last field before a long run of unused numbers. It gets 2131820667, and the next
   * field, call_summary_app_name, gets 2131820696, so 28 values in between are held by no field
   * here.
   */
  public static int bg_alpha_des_rollback;
  
  public static int call_summary_app_name;
  
  public static int call_summary_note_not_install_desc;
  
  public static int call_summary_note_not_install_title;
  
  public static int cd_subtitle_screenshot;
  
  public static int cd_subtitle_set;
  
  public static int china_hong_kong;
  
  public static int close;
  
  public static int close_function_record_not_save;
  
  public static int close_function_text_not_save;
  
  public static int close_offline_model_success;
  
  public static int collect_info_account_email;
  
  public static int collect_info_account_phone;
  
  public static int collect_info_ai_summary;
  
  public static int collect_info_ai_summary_improvement_plan;
  
  public static int collect_info_ai_summary_original_mark;
  
  public static int collect_info_ai_summary_original_sources;
  
  public static int collect_info_ai_summary_to_text;
  
  public static int collect_info_audio;
  
  public static int collect_info_call_number;
  
  public static int collect_info_contact_book;
  
  public static int collect_info_contacts;
  
  public static int collect_info_content;
  
  public static int collect_info_device_brand;
  
  public static int collect_info_device_model;
  
  public static int collect_info_devices_data;
  
  public static int collect_info_duid;
  
  public static int collect_info_error_log;
  
  public static int collect_info_explain_summary;
  
  public static int collect_info_feedback_content;
  
  public static int collect_info_feedback_question;
  
  public static int collect_info_file;
  
  public static int collect_info_function_scenarios;
  
  public static int collect_info_help_feedback;
  
  public static int collect_info_instruction;
  
  public static int collect_info_one_month;
  
  public static int collect_info_one_year;
  
  public static int collect_info_os;
  
  public static int collect_info_pic;
  
  public static int collect_info_purpose;
  
  public static int collect_info_seven_day;
  
  public static int collect_info_status;
  
  public static int collect_info_text;
  
  public static int collect_info_three_month;
  
  public static int collect_info_use_data;
  
  public static int collect_info_user;
  
  /**
   * Numeric-looking suffixes sort as text, not as numbers. That is why detail_1 is followed by
   * detail_15, and why detail_28_os14 lands between detail_26 and detail_30. A new entry must be
   * placed by character order to keep declarations and assignments in step.
   */
  public static int collect_person_info_detail_1;
  
  public static int collect_person_info_detail_15;
  
  public static int collect_person_info_detail_16;
  
  public static int collect_person_info_detail_18;
  
  public static int collect_person_info_detail_19;
  
  public static int collect_person_info_detail_20;
  
  public static int collect_person_info_detail_21;
  
  public static int collect_person_info_detail_22;
  
  public static int collect_person_info_detail_23;
  
  public static int collect_person_info_detail_26;
  
  public static int collect_person_info_detail_28_os14;
  
  public static int collect_person_info_detail_30;
  
  public static int collect_person_info_detail_31;
  
  public static int collect_person_info_detail_35;
  
  public static int collect_person_info_detail_36;
  
  public static int collect_person_info_detail_37;
  
  public static int collect_person_info_detail_38;
  
  public static int collect_person_info_detail_39;
  
  public static int collect_person_info_detail_40;
  
  public static int collect_person_info_detail_41_v1;
  
  public static int collect_person_info_detail_42;
  
  public static int collect_person_info_detail_43;
  
  public static int collect_person_info_detail_44;
  
  public static int collect_person_info_detail_45;
  
  public static int collect_person_info_label;
  
  public static int color_accessibility_description_fix;
  
  public static int color_accessibility_privacy_policy_detail;
  
  public static int color_accessibility_privacy_policy_view;
  
  public static int color_accessibility_privacy_policy_view_v2;
  
  public static int color_accessibility_statement_contine;
  
  public static int color_accessibility_statement_quit;
  
  public static int color_panel_click_recognize;
  
  public static int color_panel_more_history;
  
  public static int common_abouts_smart_voice;
  
  public static int common_ai_audio_protect_policy;
  
  public static int common_ai_audio_statement_summary;
  
  public static int common_ai_audio_subtitle_desc;
  
  public static int common_ai_audio_user_agreement;
  
  public static int common_ai_call_statement_1;
  
  public static int common_ai_record_statement_1;
  
  public static int common_aigc_dialog_desc_recode_os15;
  
  public static int common_auto_turn_on_smart_voice_tip_v3;
  
  public static int common_auto_turn_on_smart_voice_tip_v4;
  
  public static int common_dialog_offline_confirm_message1;
  
  public static int common_dialog_stop_message_record;
  
  public static int common_dialog_stop_message_record_subtitle;
  
  public static int common_dialog_stop_message_record_summary;
  
  public static int common_dialog_stop_message_record_summary_subtitle;
  
  public static int common_dialog_stop_message_subtitle;
  
  public static int common_dialog_stop_message_summary;
  
  public static int common_dialog_stop_message_summary_subtitle;
  
  public static int common_dialog_stop_title;
  
  public static int common_fluid_cloud_title;
  
  public static int common_open_subtitle_dialog_title_os15;
  
  public static int common_privacy_info_detail_105_v1;
  
  public static int common_privacy_info_detail_82_15_v1;
  
  public static int common_privacy_info_detail_8_15;
  
  public static int common_privacy_info_detail_path_15;
  
  public static int common_privacy_info_detail_path_15_v1;
  
  public static int common_privacy_info_detail_update_15_1;
  
  public static int common_privacy_info_welcome_oneplus_15;
  
  public static int common_privacy_info_welcome_oppo_15;
  
  public static int common_privacy_info_welcome_realme_15;
  
  public static int common_search_ai_summary_function_key_v3;
  
  public static int common_service_content_os15;
  
  public static int common_setting_title;
  
  public static int common_user_agreement_detail_oneplus_os15;
  
  public static int common_user_agreement_detail_oppo_os15;
  
  public static int common_user_agreement_detail_realme_os15;
  
  public static int content_is_risky;
  
  /**
   * After content_too_short at 2131820833, the next field, coui_support_value, jumps to
   * 2131820878. That is the largest gap among the c-names, and 44 values go unused.
   */
  public static int content_too_short;
  
  public static int coui_support_value;
  
  public static int current_mode_no_jump_to_note;
  
  public static int details_view;
  
  public static int dialog_button_not_save;
  
  public static int dialog_cant_not_generate_message;
  
  public static int dialog_cant_not_generate_title;
  
  public static int dialog_choice_language_title;
  
  public static int dialog_offline_confirm_change;
  
  public static int dialog_offline_confirm_message1_160;
  
  public static int dialog_offline_confirm_title;
  
  public static int dialog_open_ai_summary_with_record_message;
  
  public static int dialog_open_ai_summary_with_record_title;
  
  public static int dialog_overlay_permission_desc_os15;
  
  public static int dialog_overlay_permission_title2;
  
  public static int dialog_save_subtitle_to_note_title;
  
  public static int dialog_select_language_japanese;
  
  public static int dialog_select_language_korean;
  
  public static int dialog_select_language_voice_source;
  
  public static int dialog_select_language_voice_target;
  
  public static int dialog_show_double_language;
  
  /**
   * dialog_stop_message_151 comes before dialog_stop_message_1_151 because '5' has a lower
   * character code than '_'. The static block follows the same order, giving them 2131820914 and
   * 2131820915.
   */
  public static int dialog_stop_message_151;
  
  public static int dialog_stop_message_1_151;
  
  public static int dialog_stop_message_2_151;
  
  public static int dialog_stop_message_3_151;
  
  public static int dialog_stop_message_4_151;
  
  public static int dialog_stop_title_151;
  
  public static int dialog_update_language_message;
  
  public static int dialog_update_language_title;
  
  public static int disable_smart_voice;
  
  public static int domestic_collect_person_info_detail_28_os14;
  
  public static int domestic_collect_person_info_detail_42;
  
  public static int domestic_collect_person_info_label;
  
  public static int domestic_privacy_content_base_function_summary_content_p2;
  
  public static int domestic_privacy_content_base_function_summary_content_p3;
  
  public static int domestic_privacy_content_base_function_summary_content_p3_bold;
  
  public static int domestic_privacy_content_base_function_summary_content_p4;
  
  public static int domestic_privacy_content_storage_dot_item_summary;
  
  public static int domestic_privacy_content_storage_dot_item_summary_cache;
  
  public static int domestic_privacy_download_privacy;
  
  public static int domestic_privacy_info_detail_107_v1;
  
  public static int domestic_privacy_info_title;
  
  public static int domestic_privacy_info_update_info_panel_item_1;
  
  public static int domestic_privacy_policy_text_14_v1;
  
  public static int domestic_privacy_policy_text_15_v1;
  
  public static int domestic_privacy_policy_text_v1;
  
  public static int domestic_privacy_update_tip;
  
  public static int domestic_privacy_updated_time;
  
  public static int domestic_subtitle_name_os14;
  
  public static int domestic_third_share_info_label;
  
  public static int domestic_user_agreement_common_1_1_title;
  
  public static int domestic_user_agreement_common_1_1_title_v1;
  
  public static int domestic_user_agreement_detail_10;
  
  public static int domestic_user_agreement_detail_100_v1;
  
  public static int domestic_user_agreement_detail_101_v1;
  
  public static int domestic_user_agreement_detail_102_v1;
  
  public static int domestic_user_agreement_detail_103_v1;
  
  public static int domestic_user_agreement_detail_104_v1;
  
  public static int domestic_user_agreement_detail_11_1;
  
  public static int domestic_user_agreement_detail_11_1_1;
  
  public static int domestic_user_agreement_detail_11_1_2;
  
  public static int domestic_user_agreement_detail_11_1_4;
  
  public static int domestic_user_agreement_detail_11_1_6;
  
  public static int domestic_user_agreement_detail_15;
  
  public static int domestic_user_agreement_detail_17;
  
  public static int domestic_user_agreement_detail_19;
  
  public static int domestic_user_agreement_detail_19_2_1;
  
  public static int domestic_user_agreement_detail_19_2_2;
  
  public static int domestic_user_agreement_detail_19_2_4;
  
  public static int domestic_user_agreement_detail_19_2_5;
  
  public static int domestic_user_agreement_detail_19_3;
  
  public static int domestic_user_agreement_detail_19_3_1;
  
  public static int domestic_user_agreement_detail_19_3_2;
  
  public static int domestic_user_agreement_detail_19_3_3;
  
  public static int domestic_user_agreement_detail_19_3_4;
  
  public static int domestic_user_agreement_detail_19_4;
  
  public static int domestic_user_agreement_detail_19_5;
  
  public static int domestic_user_agreement_detail_19_7;
  
  public static int domestic_user_agreement_detail_19_8;
  
  /**
   * The entries ending in 1v_2, 1v_3 and 1v_4 follow 19_8 rather than sitting near 1, because 'v'
   * sorts after every digit. In the static block they take 2131820973 to 2131820975, directly
   * after 19_8 at 2131820972.
   */
  public static int domestic_user_agreement_detail_1v_2;
  
  public static int domestic_user_agreement_detail_1v_3;
  
  public static int domestic_user_agreement_detail_1v_4;
  
  public static int domestic_user_agreement_detail_20;
  
  public static int domestic_user_agreement_detail_20_1;
  
  public static int domestic_user_agreement_detail_20_1_1;
  
  public static int domestic_user_agreement_detail_20_1_2;
  
  public static int domestic_user_agreement_detail_20_1_3;
  
  public static int domestic_user_agreement_detail_20_1_4;
  
  public static int domestic_user_agreement_detail_20_1_5;
  
  public static int domestic_user_agreement_detail_20_2;
  
  public static int domestic_user_agreement_detail_20_3;
  
  public static int domestic_user_agreement_detail_20_4;
  
  public static int domestic_user_agreement_detail_21;
  
  public static int domestic_user_agreement_detail_23;
  
  public static int domestic_user_agreement_detail_24;
  
  public static int domestic_user_agreement_detail_25;
  
  /**
   * The entry ending in 2_v3_1_new sorts after the one ending in 25, since '_' sorts after '5'.
   * Its value 2131820990 is accordingly one more than domestic_user_agreement_detail_25.
   */
  public static int domestic_user_agreement_detail_2_v3_1_new;
  
  public static int domestic_user_agreement_detail_2_v3_2;
  
  public static int domestic_user_agreement_detail_2_v3_3;
  
  public static int domestic_user_agreement_detail_3;
  
  public static int domestic_user_agreement_detail_4;
  
  public static int domestic_user_agreement_detail_4v_2_v2;
  
  public static int domestic_user_agreement_detail_4v_3_v2;
  
  public static int domestic_user_agreement_detail_4v_4_v2;
  
  public static int domestic_user_agreement_detail_4v_5_v2;
  
  public static int domestic_user_agreement_detail_4v_6_v2;
  
  public static int domestic_user_agreement_detail_53_v2;
  
  public static int domestic_user_agreement_detail_55_v2;
  
  public static int domestic_user_agreement_detail_5v_2;
  
  public static int domestic_user_agreement_detail_7;
  
  public static int domestic_user_agreement_detail_8;
  
  public static int domestic_user_agreement_detail_9;
  
  public static int domestic_user_agreement_detail_99_v1;
  
  public static int domestic_user_agreement_detail_contact_v2;
  
  public static int domestic_user_agreement_title;
  
  public static int download_failed;
  
  public static int download_privacy;
  
  public static int edit_title_input_limit;
  
  public static int eip_detail2_v1;
  
  public static int eip_view;
  
  public static int eip_view_label;
  
  public static int enable_smart_voice_success;
  
  public static int ensure;
  
  public static int enter_fluid_card;
  
  public static int exp_not_support_language;
  
  public static int exp_protocol_text;
  
  public static int exp_version_dian;
  
  public static int export;
  
  public static int export_download_ai_voice_plugin_message;
  
  public static int export_download_subtitle_plugin_message;
  
  public static int export_language_bengali;
  
  public static int export_language_portuguese;
  
  public static int export_welcome_ai_voice_statement;
  
  public static int export_welcome_ai_voice_statement_normal;
  
  public static int export_welcome_page_record;
  
  public static int export_welcome_page_summary;
  
  public static int export_welcome_record_statement_1;
  
  public static int export_welcome_record_statement_2;
  
  public static int float_button_subtitle;
  
  public static int fluid_card_error_message;
  
  public static int fluid_card_error_message1;
  
  public static int fluid_card_error_message1_no_format;
  
  public static int fluid_card_error_message2;
  
  public static int fluid_card_error_message2_no_format;
  
  public static int fluid_card_error_message3;
  
  public static int fluid_card_error_message3_no_format;
  
  public static int fluid_card_error_message4;
  
  public static int fluid_card_error_message4_no_format;
  
  public static int fluid_card_error_message_no_format;
  
  public static int fluid_card_error_no_network;
  
  public static int fluid_card_error_service_interrupt;
  
  public static int fluid_card_error_title;
  
  public static int fluid_card_save_error_message_not_save_content_to_note;
  
  public static int fluid_card_save_error_message_not_save_to_note;
  
  public static int fluid_card_save_error_message_only_part_content;
  
  public static int fluid_card_saving_to_note;
  
  public static int fluid_clear_background_retry;
  
  public static int fluid_cloud_title_151;
  
  public static int fluid_error_not_support_language;
  
  public static int fluid_error_not_support_language_save;
  
  public static int fluid_recommend_desc;
  
  public static int fluid_record_finished;
  
  public static int fluid_save_record;
  
  public static int fluid_saving;
  
  public static int fluid_show_subtitle2;
  
  public static int fluid_start_ai_summary;
  
  public static int fluid_start_record2;
  
  public static int fluid_stop_ai_summary2;
  
  public static int fluid_stop_btn_description;
  
  public static int fluid_stop_record;
  
  public static int fluid_stop_subtitle;
  
  public static int fluid_subtitle_finished;
  
  public static int fluid_summary_finished;
  
  public static int font_size_default;
  
  public static int font_size_large;
  
  public static int font_size_medium;
  
  public static int font_size_small;
  
  public static int font_size_xlarge;
  
  public static int for_detail_lock_1;
  
  public static int format_call_name_time;
  
  public static int format_third_name_time;
  
  public static int format_update_all_role_tip;
  
  public static int function_not_available_in_current_mode;
  
  public static int global_about;
  
  public static int global_abouts_smart_voice;
  
  public static int global_agreement_message;
  
  public static int global_agreement_summary;
  
  public static int global_agreement_title;
  
  public static int global_ai_call_statement_1;
  
  public static int global_ai_call_statement_2;
  
  public static int global_ai_call_statement_desc;
  
  public static int global_aigc_settings_title;
  
  public static int global_call_summary_note_not_install_desc_v1;
  
  public static int global_cd_subtitle_set;
  
  public static int global_color_accessibility_privacy_policy_more_os14;
  
  public static int global_color_accessibility_statement_contine;
  
  public static int global_color_accessibility_statement_quit;
  
  public static int global_fluid_cloud_title;
  
  public static int global_no_human_voice;
  
  public static int global_no_human_voice_message;
  
  public static int global_no_support_language_message;
  
  public static int global_open_resource_code_license;
  
  public static int global_privacy_policy;
  
  public static int global_privacy_rollback;
  
  public static int global_privacy_rollback_agree;
  
  public static int global_privacy_rollback_detail;
  
  public static int global_privacy_rollback_exit;
  
  public static int global_protocol_text;
  
  public static int global_toast_save_finish;
  
  public static int global_user_agreement;
  
  public static int global_welcome_use;
  
  public static int go_and_open;
  
  public static int high_temp_cannot_summarize;
  
  public static int history;
  
  public static int history_behavior;
  
  public static int history_tips_fix;
  
  public static int in_call_and_try_later;
  
  public static int india;
  
  public static int indonesia;
  
  public static int install;
  
  public static int is_queuing;
  
  public static int join_user_plan_dialog_content_os15;
  
  public static int jump_to_note;
  
  public static int kit_summary_save_to_note;
  
  public static int known_to_user;
  
  /**
   * From here to language_vietnamese_short, most names come in pairs with and without a _short
   * suffix. The longer name sorts first, so in the static block a pair gets consecutive values,
   * e.g. language_arabic 2131821149 and language_arabic_short 2131821150.
   */
  public static int language_arabic;
  
  public static int language_arabic_short;
  
  /**
   * language_auto_short has no unsuffixed partner in this class. language_chinese_short likewise
   * stands apart from the language_chinese_simple and language_chinese_tradition pairs. Code that
   * derives a _short id by pairing with a full-name field cannot assume a partner exists for every
   * entry.
   */
  public static int language_auto_short;
  
  public static int language_bengali;
  
  public static int language_bengali_short;
  
  public static int language_chinese_short;
  
  public static int language_chinese_simple;
  
  public static int language_chinese_simple_short;
  
  public static int language_chinese_tradition;
  
  public static int language_chinese_tradition_short;
  
  public static int language_english;
  
  public static int language_english_short;
  
  public static int language_es_mx;
  
  public static int language_filipino;
  
  public static int language_filipino_short;
  
  public static int language_french;
  
  public static int language_french_short;
  
  public static int language_german;
  
  public static int language_german_short;
  
  public static int language_gujrati;
  
  public static int language_gujrati_short;
  
  public static int language_hi_IN;
  
  public static int language_hi_IN_short;
  
  public static int language_indonesian;
  
  public static int language_indonesian_short;
  
  public static int language_italian;
  
  public static int language_italian_short;
  
  public static int language_japanese;
  
  public static int language_japanese_short;
  
  public static int language_kanada;
  
  public static int language_kanada_short;
  
  public static int language_khmer_new;
  
  public static int language_khmer_short;
  
  public static int language_korean;
  
  public static int language_korean_short;
  
  public static int language_malay;
  
  public static int language_malay_short;
  
  public static int language_malayalam;
  
  public static int language_malayalam_short;
  
  public static int language_marathi;
  
  public static int language_marathi_short;
  
  public static int language_polish;
  
  public static int language_polish_short;
  
  public static int language_portuguese;
  
  public static int language_portuguese_short;
  
  public static int language_punjabi;
  
  public static int language_punjabi_short;
  
  public static int language_russian;
  
  public static int language_russian_short;
  
  public static int language_setting;
  
  public static int language_spanish;
  
  public static int language_spanish_mexico;
  
  public static int language_spanish_mexico_short;
  
  public static int language_spanish_short;
  
  public static int language_spanish_spain;
  
  public static int language_spanish_spain_short;
  
  public static int language_tamil;
  
  public static int language_tamil_short;
  
  public static int language_telugu;
  
  public static int language_telugu_short;
  
  public static int language_thai;
  
  public static int language_thai_short;
  
  public static int language_turkish;
  
  public static int language_turkish_short;
  
  public static int language_urdu;
  
  public static int language_urdu_short;
  
  public static int language_vietnamese;
  
  public static int language_vietnamese_short;
  
  public static int launch_shortcut;
  
  /**
   * malaysia and mark are the only two fields between launch_shortcut and network_connet_timeout.
   * Their values are followed by a jump from 2131821237 to 2131821330, the widest gap in the whole
   * table.
   */
  public static int malaysia;
  
  public static int mark;
  
  public static int network_connet_timeout;
  
  public static int network_error;
  
  public static int no_content;
  
  public static int no_network;
  
  public static int no_note;
  
  public static int no_recognize_voice;
  
  public static int no_reminder;
  
  public static int not_added;
  
  public static int not_agree;
  
  public static int not_audio_permission_tip;
  
  public static int not_audio_permission_tip2;
  
  public static int not_audio_permission_tip3;
  
  public static int not_enough_storage;
  
  public static int not_recognized;
  
  public static int not_support_summary;
  
  public static int note_install_dialog_content_new;
  
  public static int note_install_dialog_title;
  
  public static int note_retry;
  
  public static int note_update_dialog_content_new;
  
  public static int note_update_dialog_title;
  
  public static int notify_recording_start;
  
  public static int oneclick_mark;
  
  public static int oneclick_screenshot;
  
  public static int only_support_chinese_english;
  
  public static int open_access_dialog_title_os14;
  
  public static int open_ai_call_summary_tips;
  
  public static int open_ai_summary_message;
  
  public static int open_ai_summary_title;
  
  public static int open_automatically_summary;
  
  public static int open_automatically_title;
  
  public static int open_resource_code_license;
  
  public static int open_subtitle_dialog_title_os151;
  
  public static int oppo_summary_timeout_error;
  
  public static int os14_toast_switch_app;
  
  public static int osdk_security_value;
  
  public static int page_not_support_split_mode;
  
  public static int pakistan;
  
  public static int picture_preview;
  
  public static int please_close_some_applications;
  
  public static int please_close_some_applications_subtitle;
  
  public static int please_connect_to_internet;
  
  public static int privacy;
  
  public static int privacy_content_domestci_title_3;
  
  public static int privacy_content_domestci_title_3_p1;
  
  public static int privacy_content_domestci_title_3_p2;
  
  public static int privacy_content_domestci_title_3_p3;
  
  public static int privacy_content_domestci_title_4;
  
  public static int privacy_content_domestci_title_5;
  
  public static int privacy_content_domestci_title_6;
  
  public static int privacy_content_domestci_title_6_p4;
  
  public static int privacy_content_domestic_7_title;
  
  public static int privacy_domestic_5_content;
  
  public static int privacy_domestic_end_address_oneplus;
  
  public static int privacy_domestic_end_address_oppo;
  
  public static int privacy_domestic_end_address_realme;
  
  /**
   * Within privacy_info_detail_, entries go _1, _10, _102_v1, and so on up to _19, then the 1v_
   * entries, and only then _2. Text order puts "10" and "102" before "2", and the static block
   * keeps that order with consecutive values starting at 2131821407.
   */
  public static int privacy_info_detail_1;
  
  public static int privacy_info_detail_10;
  
  public static int privacy_info_detail_102_v1;
  
  public static int privacy_info_detail_103;
  
  public static int privacy_info_detail_104;
  
  public static int privacy_info_detail_105_151;
  
  public static int privacy_info_detail_106_v1;
  
  public static int privacy_info_detail_107_v1;
  
  public static int privacy_info_detail_108_v2;
  
  public static int privacy_info_detail_12;
  
  public static int privacy_info_detail_13;
  
  public static int privacy_info_detail_15;
  
  public static int privacy_info_detail_17;
  
  public static int privacy_info_detail_19;
  
  public static int privacy_info_detail_1v_1_5;
  
  public static int privacy_info_detail_1v_1_6;
  
  public static int privacy_info_detail_1v_1_7;
  
  /**
   * The capital V here sorts against a name that ends one position earlier, so this entry simply
   * follows privacy_info_detail_1v_1_7 as its longer extension. The two take 2131821423 and
   * 2131821424.
   */
  public static int privacy_info_detail_1v_1_7_V2;
  
  public static int privacy_info_detail_1v_1_8;
  
  public static int privacy_info_detail_1v_2_2;
  
  public static int privacy_info_detail_2;
  
  public static int privacy_info_detail_26;
  
  public static int privacy_info_detail_27;
  
  public static int privacy_info_detail_28;
  
  public static int privacy_info_detail_29;
  
  public static int privacy_info_detail_3;
  
  public static int privacy_info_detail_30;
  
  public static int privacy_info_detail_33_15;
  
  public static int privacy_info_detail_34;
  
  public static int privacy_info_detail_34_2;
  
  public static int privacy_info_detail_35;
  
  public static int privacy_info_detail_36;
  
  public static int privacy_info_detail_37_15;
  
  public static int privacy_info_detail_38_15;
  
  public static int privacy_info_detail_39_15;
  
  public static int privacy_info_detail_41_15;
  
  public static int privacy_info_detail_42;
  
  public static int privacy_info_detail_43;
  
  public static int privacy_info_detail_44_15;
  
  public static int privacy_info_detail_45_15;
  
  public static int privacy_info_detail_46_V1;
  
  public static int privacy_info_detail_46_V1_str;
  
  public static int privacy_info_detail_47;
  
  public static int privacy_info_detail_56;
  
  public static int privacy_info_detail_57_15;
  
  public static int privacy_info_detail_58;
  
  public static int privacy_info_detail_58_v1;
  
  public static int privacy_info_detail_59;
  
  public static int privacy_info_detail_60_path_v1;
  
  public static int privacy_info_detail_60_path_v1_141;
  
  public static int privacy_info_detail_60_v1;
  
  public static int privacy_info_detail_60_v1_path_1_v1;
  
  public static int privacy_info_detail_61_os14;
  
  public static int privacy_info_detail_63_v2;
  
  public static int privacy_info_detail_66;
  
  public static int privacy_info_detail_67;
  
  public static int privacy_info_detail_68_v2;
  
  public static int privacy_info_detail_69;
  
  public static int privacy_info_detail_75_v2;
  
  public static int privacy_info_detail_78_realme;
  
  public static int privacy_info_detail_82_151_v1;
  
  public static int privacy_info_detail_83_os14_v1;
  
  public static int privacy_info_detail_84_v2;
  
  public static int privacy_info_detail_85_v1;
  
  public static int privacy_info_detail_86_1;
  
  public static int privacy_info_detail_86_15_v1;
  
  public static int privacy_info_detail_86_2;
  
  public static int privacy_info_detail_86_3;
  
  /**
   * privacy_info_detail_8_151 comes after all the _86 entries because '_' sorts after '6'. Its
   * value 2131821475 is one past privacy_info_detail_86_3.
   */
  public static int privacy_info_detail_8_151;
  
  public static int privacy_info_detail_9;
  
  public static int privacy_info_detail_90;
  
  public static int privacy_info_detail_91_1;
  
  public static int privacy_info_detail_91_1_str;
  
  public static int privacy_info_detail_91_v2_1;
  
  public static int privacy_info_detail_91_v2_2;
  
  public static int privacy_info_detail_91_v2_str_1;
  
  public static int privacy_info_detail_91_v3;
  
  public static int privacy_info_detail_92;
  
  public static int privacy_info_detail_94_v1;
  
  /**
   * Each number in the 96 to 98 run has three variants: a base name, a _plus name and a _rm name.
   * Base sorts first because it is a prefix of the other two, and _plus precedes _rm by letter
   * order. Each triple therefore occupies three consecutive values, e.g. 2131821486 to 2131821488
   * for 96.
   */
  public static int privacy_info_detail_96_os14;
  
  public static int privacy_info_detail_96_os14_plus;
  
  public static int privacy_info_detail_96_os14_rm;
  
  public static int privacy_info_detail_97_os14;
  
  public static int privacy_info_detail_97_os14_plus;
  
  public static int privacy_info_detail_97_os14_rm;
  
  public static int privacy_info_detail_98_os14;
  
  public static int privacy_info_detail_98_os14_plus;
  
  public static int privacy_info_detail_98_os14_rm;
  
  public static int privacy_info_detail_email;
  
  public static int privacy_info_detail_feedback_message;
  
  public static int privacy_info_detail_feedback_message_1;
  
  public static int privacy_info_detail_feedback_message_2;
  
  public static int privacy_info_detail_feedback_message_2_15;
  
  public static int privacy_info_detail_feedback_message_3;
  
  public static int privacy_info_detail_feedback_message_4;
  
  public static int privacy_info_detail_feedback_title_15;
  
  public static int privacy_info_detail_path_151;
  
  public static int privacy_info_detail_path_151_v1;
  
  public static int privacy_info_detail_update_151_1;
  
  public static int privacy_info_detail_update_15_0;
  
  public static int privacy_info_detail_update_15_2;
  
  public static int privacy_info_detail_update_15_3;
  
  public static int privacy_info_detail_update_15_4;
  
  public static int privacy_info_domestic_1_2_title;
  
  public static int privacy_info_domestic_1_p1_part1;
  
  public static int privacy_info_update_info_panel_domestic_item_2;
  
  public static int privacy_info_update_info_panel_domestic_item_3;
  
  public static int privacy_info_welcome_oneplus_151;
  
  public static int privacy_info_welcome_oppo_151;
  
  public static int privacy_info_welcome_realme_151_1;
  
  public static int privacy_rollback;
  
  public static int privacy_rollback_agree;
  
  public static int privacy_rollback_agree_new;
  
  public static int privacy_rollback_detail;
  
  public static int privacy_rollback_detail_152;
  
  public static int privacy_rollback_detail_new;
  
  public static int privacy_rollback_exit;
  
  public static int queuing_failed;
  
  public static int reading_aloud;
  
  public static int reading_aloud_hint_2;
  
  public static int reading_stop;
  
  public static int realtime_transcription;
  
  public static int receive;
  
  public static int recode_summary_app_name;
  
  public static int recode_summary_privacy;
  
  public static int recognize_call_hint;
  
  public static int recognize_environment_hint_2;
  
  public static int recognize_media_hint_2;
  
  public static int recognize_media_hint_3;
  
  public static int recognize_microphone_sound;
  
  public static int recognize_system_call_sound;
  
  public static int recognize_system_sound;
  
  public static int recognizing;
  
  public static int record_app_uninstall_tips;
  
  public static int record_content_long2;
  
  public static int record_content_short2;
  
  public static int record_summary_count_zero2;
  
  public static int remove_tips;
  
  public static int runtime_permission_separator;
  
  public static int russia;
  
  public static int safe_permission_value;
  
  public static int save;
  
  public static int save_fail;
  
  public static int save_fail_title;
  
  public static int save_name_call;
  
  public static int save_name_wechat;
  
  public static int saving;
  
  public static int screenshot_authority_error;
  
  public static int search_ai_call_summary_keywords;
  
  public static int search_ai_summary_function_key_160;
  
  public static int second_activity_behavior;
  
  public static int select_language;
  
  public static int select_language_item_4;
  
  public static int select_language_item_5;
  
  public static int select_language_item_6;
  
  public static int select_language_item_7_new;
  
  public static int select_language_item_8;
  
  public static int select_language_item_9;
  
  public static int select_language_item_auto;
  
  public static int select_language_tips;
  
  public static int select_language_title;
  
  public static int select_summary_language;
  
  public static int send;
  
  public static int sensitive_switch_label;
  
  public static int service_content_os151;
  
  public static int setting;
  
  public static int setting_add_phone_info;
  
  public static int setting_ai;
  
  public static int setting_ai_entrance_desc;
  
  public static int setting_auto_record;
  
  public static int setting_auto_record_tip_v1;
  
  public static int setting_title_151;
  
  public static int settings_feedback;
  
  public static int settings_join_plan;
  
  public static int singapore;
  
  public static int smart_voice_disable_tips;
  
  public static int smart_voice_disable_toast;
  
  public static int smart_voice_service;
  
  public static int smart_voice_service_disable_tip;
  
  public static int smart_voice_statement_record;
  
  public static int smart_voice_statement_subtitle;
  
  public static int smart_voice_statement_subtitle_info;
  
  public static int smart_voice_statement_subtitle_info_v2;
  
  public static int smart_voice_support_region_content;
  
  public static int smooth_fun_title;
  
  public static int smooth_label_detail;
  
  public static int smooth_label_name;
  
  public static int speaker_fun_content;
  
  public static int speech_recorder_language_chinese;
  
  public static int start_use;
  
  public static int still_close;
  
  public static int stop_summary_with_experience;
  
  public static int subtitle_check_record_file;
  
  public static int subtitle_check_subtitle_file;
  
  public static int subtitle_check_subtitle_file_v2;
  
  public static int subtitle_check_summary_file;
  
  public static int subtitle_check_summary_file_v2;
  
  public static int subtitle_check_summary_file_word;
  
  public static int subtitle_check_summary_picture;
  
  public static int subtitle_expand_floating_window;
  
  public static int subtitle_file_save_directory;
  
  public static int subtitle_name_os14;
  
  public static int subtitle_recognizing_call;
  
  public static int subtitle_recognizing_meet;
  
  public static int subtitle_recognizing_system;
  
  public static int subtitle_recommend_for_call_summary;
  
  public static int subtitle_record_voice_desc_for_basic;
  
  public static int subtitle_record_voice_desc_for_summary;
  
  public static int subtitle_record_voice_for_basic;
  
  public static int subtitle_record_voice_for_subtitle;
  
  public static int subtitle_record_voice_for_summary;
  
  public static int subtitle_setting;
  
  public static int subtitle_usage_desc;
  
  public static int subtitles_bg_alpha;
  
  public static int subtitles_font_size;
  
  public static int subtitles_no_translation;
  
  public static int subtitles_setting;
  
  public static int subtitles_setting_apply;
  
  public static int subtitles_setting_des;
  
  public static int subtitles_style_eg_new;
  
  public static int summary_ai_article;
  
  public static int summary_ai_voice;
  
  public static int summary_ai_write;
  
  public static int summary_create_dian_new;
  
  public static int summary_create_fail_title;
  
  public static int summary_export_language_not_support_tips;
  
  public static int summary_fun_desc_os15_call_v1;
  
  public static int summary_net_error_storge_no_desc;
  
  public static int summary_net_error_storge_no_title;
  
  public static int summary_net_server_error;
  
  public static int summary_not_support;
  
  public static int summary_privacy;
  
  public static int summary_save_to_note;
  
  public static int summary_save_to_note_only_audio;
  
  public static int summary_save_to_note_part_summary;
  
  public static int summary_save_to_note_record;
  
  public static int summary_save_to_note_record_text;
  
  public static int summary_save_to_note_summary_and_audio;
  
  public static int summary_save_to_note_summary_too_length2;
  
  public static int summary_save_to_note_summary_too_short;
  
  public static int summary_service_not_available;
  
  public static int summary_state_complete;
  
  public static int summary_state_geneate_complete;
  
  public static int summary_state_geneating;
  
  public static int summary_statement_0_161_new;
  
  public static int summary_statement_1_161;
  
  public static int summary_statement_2;
  
  public static int summary_statement_2_161;
  
  public static int summary_statement_3_161;
  
  public static int summary_statement_3_161_path;
  
  public static int summary_statement_4;
  
  public static int summary_statement_5;
  
  public static int summary_statement_5_export;
  
  public static int summary_statement_ai_export;
  
  public static int summary_statement_app_message;
  
  public static int summary_statement_export;
  
  public static int summary_switch_desc;
  
  public static int summary_template_standard;
  
  public static int support_app_name_dingding;
  
  public static int support_app_name_feishu;
  
  public static int support_app_name_meeting;
  
  public static int support_app_name_qq;
  
  public static int support_app_name_wechat;
  
  public static int support_app_name_wework;
  
  public static int support_smart_voice_area;
  
  public static int supported_apps;
  
  public static int supported_region;
  
  public static int system_close_panel_tips;
  
  public static int taipei;
  
  public static int text_summary_support_region_content;
  
  public static int thailand;
  
  public static int third_share_info_closesource_company;
  
  public static int third_share_info_closesource_detail;
  
  public static int third_share_info_closesource_name;
  
  public static int third_share_info_deepseek_name;
  
  public static int third_share_info_detail_10a;
  
  public static int third_share_info_detail_11a;
  
  public static int third_share_info_detail_12_1;
  
  public static int third_share_info_detail_12a;
  
  public static int third_share_info_detail_13a;
  
  public static int third_share_info_detail_14;
  
  public static int third_share_info_detail_14_1;
  
  public static int third_share_info_detail_15_1;
  
  public static int third_share_info_detail_16_1;
  
  public static int third_share_info_detail_17_1;
  
  public static int third_share_info_detail_18_1;
  
  public static int third_share_info_detail_1a;
  
  public static int third_share_info_detail_1a_1;
  
  public static int third_share_info_detail_20_1;
  
  public static int third_share_info_detail_21_1;
  
  public static int third_share_info_detail_22_1;
  
  public static int third_share_info_detail_2a;
  
  public static int third_share_info_detail_2a_1;
  
  public static int third_share_info_detail_3a;
  
  public static int third_share_info_detail_3a_1;
  
  public static int third_share_info_detail_4a;
  
  public static int third_share_info_detail_4a_1;
  
  public static int third_share_info_detail_5a;
  
  public static int third_share_info_detail_5a_1;
  
  public static int third_share_info_detail_6a;
  
  public static int third_share_info_detail_7_1;
  
  public static int third_share_info_detail_7a;
  
  public static int third_share_info_detail_8_1;
  
  public static int third_share_info_detail_8a;
  
  public static int third_share_info_detail_9_1;
  
  public static int third_share_info_detail_9a;
  
  public static int third_share_info_head;
  
  public static int third_share_info_label;
  
  public static int third_share_info_subtitle;
  
  public static int time_format;
  
  public static int tip_function_unavailable_children_mode;
  
  public static int tip_function_unavailable_super_power;
  
  public static int tip_function_unavailable_zen_mode;
  
  public static int tip_zen_mode_not_support_download_plugin;
  
  public static int tips_summary_contain_record;
  
  public static int title_support_smart_voice;
  
  public static int toast_message_saving_failed;
  
  public static int toast_not_support_smart_voice;
  
  public static int toast_open_ai_summary_tips;
  
  public static int toast_open_with_close;
  
  public static int toast_record_system_mic_voice;
  
  public static int toast_save_finish;
  
  public static int toast_summary_when_recording;
  
  public static int toast_switch_app;
  
  public static int turned_on_ai_summary;
  
  public static int turned_on_call_summary_v1;
  
  public static int turned_on_record_summary;
  
  public static int update_role_name_title;
  
  public static int use_base_function;
  
  public static int use_base_function_back;
  
  public static int use_base_function_continue;
  
  public static int use_skills_label;
  
  public static int user_agreement;
  
  /**
   * In the user_agreement_detail_11_1_ run, text order puts _1 then _10 through _19, then _2, then
   * _20, then _3 through _9. The values follow that order, so _11_1_2 gets 2131821849, which is
   * larger than _11_1_19's 2131821848.
   */
  public static int user_agreement_detail_1;
  
  public static int user_agreement_detail_10;
  
  public static int user_agreement_detail_10_1;
  
  public static int user_agreement_detail_10_2;
  
  public static int user_agreement_detail_10_3;
  
  public static int user_agreement_detail_11;
  
  public static int user_agreement_detail_11_1;
  
  public static int user_agreement_detail_11_1_1;
  
  public static int user_agreement_detail_11_1_10;
  
  public static int user_agreement_detail_11_1_11;
  
  public static int user_agreement_detail_11_1_12;
  
  public static int user_agreement_detail_11_1_13;
  
  public static int user_agreement_detail_11_1_14;
  
  public static int user_agreement_detail_11_1_15;
  
  public static int user_agreement_detail_11_1_16;
  
  public static int user_agreement_detail_11_1_17;
  
  public static int user_agreement_detail_11_1_18;
  
  public static int user_agreement_detail_11_1_19;
  
  public static int user_agreement_detail_11_1_2;
  
  public static int user_agreement_detail_11_1_20;
  
  public static int user_agreement_detail_11_1_3;
  
  public static int user_agreement_detail_11_1_4;
  
  public static int user_agreement_detail_11_1_5;
  
  public static int user_agreement_detail_11_1_6;
  
  public static int user_agreement_detail_11_1_7;
  
  public static int user_agreement_detail_11_1_8;
  
  public static int user_agreement_detail_11_1_9;
  
  public static int user_agreement_detail_11_2;
  
  public static int user_agreement_detail_11_3;
  
  public static int user_agreement_detail_11_4;
  
  public static int user_agreement_detail_11_4_1;
  
  public static int user_agreement_detail_11_4_2;
  
  public static int user_agreement_detail_11_4_3;
  
  public static int user_agreement_detail_11_4_4;
  
  public static int user_agreement_detail_11_4_5;
  
  public static int user_agreement_detail_11_4_6;
  
  public static int user_agreement_detail_11_4_7;
  
  public static int user_agreement_detail_11_5;
  
  public static int user_agreement_detail_11_6_v1;
  
  public static int user_agreement_detail_11_7;
  
  public static int user_agreement_detail_12;
  
  public static int user_agreement_detail_12_1;
  
  public static int user_agreement_detail_12_3_15;
  
  public static int user_agreement_detail_12_4;
  
  public static int user_agreement_detail_12_v1;
  
  public static int user_agreement_detail_13;
  
  public static int user_agreement_detail_14;
  
  public static int user_agreement_detail_15;
  
  public static int user_agreement_detail_16;
  
  public static int user_agreement_detail_17;
  
  public static int user_agreement_detail_19;
  
  public static int user_agreement_detail_19_1;
  
  public static int user_agreement_detail_19_2;
  
  public static int user_agreement_detail_19_2_1;
  
  public static int user_agreement_detail_19_2_2;
  
  public static int user_agreement_detail_19_2_3;
  
  public static int user_agreement_detail_19_2_4;
  
  public static int user_agreement_detail_19_2_5;
  
  public static int user_agreement_detail_19_3;
  
  public static int user_agreement_detail_19_3_1;
  
  public static int user_agreement_detail_19_3_2;
  
  public static int user_agreement_detail_19_3_3;
  
  public static int user_agreement_detail_19_3_4;
  
  public static int user_agreement_detail_19_3_5;
  
  public static int user_agreement_detail_19_4;
  
  public static int user_agreement_detail_19_5;
  
  public static int user_agreement_detail_19_6;
  
  public static int user_agreement_detail_19_7;
  
  public static int user_agreement_detail_19_8;
  
  public static int user_agreement_detail_1v_1_7;
  
  public static int user_agreement_detail_20;
  
  public static int user_agreement_detail_20_1;
  
  public static int user_agreement_detail_20_1_1;
  
  public static int user_agreement_detail_20_1_2;
  
  public static int user_agreement_detail_20_1_3;
  
  public static int user_agreement_detail_20_1_4;
  
  public static int user_agreement_detail_20_1_5;
  
  public static int user_agreement_detail_20_2;
  
  public static int user_agreement_detail_20_3;
  
  public static int user_agreement_detail_20_4;
  
  public static int user_agreement_detail_21;
  
  public static int user_agreement_detail_22;
  
  public static int user_agreement_detail_23;
  
  public static int user_agreement_detail_23_1;
  
  public static int user_agreement_detail_23_2;
  
  public static int user_agreement_detail_24;
  
  public static int user_agreement_detail_24_1;
  
  public static int user_agreement_detail_24_2;
  
  public static int user_agreement_detail_24_3;
  
  public static int user_agreement_detail_25;
  
  public static int user_agreement_detail_26;
  
  public static int user_agreement_detail_27;
  
  public static int user_agreement_detail_28_v1;
  
  public static int user_agreement_detail_29_v1;
  
  public static int user_agreement_detail_3;
  
  public static int user_agreement_detail_32;
  
  public static int user_agreement_detail_33;
  
  public static int user_agreement_detail_4;
  
  public static int user_agreement_detail_7;
  
  public static int user_agreement_detail_8;
  
  public static int user_agreement_detail_8_1;
  
  /**
   * user_agreement_detail_8_12 precedes the 8_1_ entries because '2' sorts before '_'. It gets
   * 2131821932, one less than user_agreement_detail_8_1_1_v1 at 2131821933.
   */
  public static int user_agreement_detail_8_12;
  
  public static int user_agreement_detail_8_1_1_v1;
  
  public static int user_agreement_detail_8_1_2;
  
  public static int user_agreement_detail_8_1_3;
  
  public static int user_agreement_detail_8_3;
  
  public static int user_agreement_detail_8_4;
  
  public static int user_agreement_detail_8_5;
  
  public static int user_agreement_detail_8_6;
  
  public static int user_agreement_detail_8_7;
  
  public static int user_agreement_detail_9;
  
  public static int user_agreement_detail_9_1;
  
  public static int user_agreement_detail_9_2;
  
  /**
   * The six entries from here to user_agreement_detail_realme_os16 are not consecutive. Each
   * os151/os16 pair is followed by one skipped value, so 2131821944, 2131821947 and 2131821950 are
   * held by no field in this class.
   */
  public static int user_agreement_detail_oneplus_os151;
  
  public static int user_agreement_detail_oneplus_os16;
  
  public static int user_agreement_detail_oppo_os151;
  
  public static int user_agreement_detail_oppo_os16;
  
  public static int user_agreement_detail_realme_os151;
  
  public static int user_agreement_detail_realme_os16;
  
  public static int user_agreement_domestic_content_1_1_5;
  
  public static int user_agreement_domestic_content_1_1_6;
  
  public static int user_experience_title;
  
  public static int version_number;
  
  public static int vietnam;
  
  public static int voice_channel_occupied;
  
  public static int voice_summary_privacy;
  
  public static int voice_summary_v1;
  
  public static int welcome_guide_page_1_desc2;
  
  public static int welcome_guide_page_2_desc;
  
  public static int welcome_guide_page_3_desc2;
  
  public static int welcome_guide_title_format;
  
  /**
   * Holds 2131821974, the largest value in the table. That is still below Integer.MAX_VALUE,
   * 2147483647, so every value fits in a positive int without overflow.
   */
  public static int welcome_use;
  
  static {
    // Runs once, when the JVM initializes this class. Class initialization is serialized by the
    // JVM, so a thread reading any field after initialization sees all the values assigned here.
    // The assignments use the same order as the declarations, and the values rise from 2131820572
    // to 2131821974. Because of gaps, the table holds fewer fields than the 1403 numbers in that
    // span.
    abouts = 2131820572;
    abouts_smart_voice_151 = 2131820573;
    abstract_is_incomplete = 2131820574;
    accessibility = 2131820575;
    accessibility_language_ch = 2131820576;
    accessibility_language_default = 2131820577;
    accessibility_language_en = 2131820578;
    accessibility_language_follow_system_desc = 2131820579;
    accessibility_language_title = 2131820580;
    accessibility_statement_description_os141_desc_v1 = 2131820581;
    accessibility_statement_description_os141_desc_v2 = 2131820582;
    accessibility_statement_description_os141_title = 2131820583;
    accessibility_trigger_voice_female = 2131820584;
    accessibility_trigger_voice_male = 2131820585;
    accessibility_voice_name = 2131820586;
    // action_cancel gets 2131820587 and action_open gets 2131820589, so 2131820588 is skipped.
    // This is the first gap in the sequence.
    action_cancel = 2131820587;
    action_open = 2131820589;
    added_shortcut_to_launcher = 2131820590;
    // Three values, 2131820591 to 2131820593, lie between added_shortcut_to_launcher and this
    // assignment and belong to no field here.
    ago = 2131820594;
    agree = 2131820595;
    ai_audio_protect_policy_151 = 2131820596;
    ai_audio_statement_3 = 2131820597;
    ai_audio_statement_desc = 2131820598;
    ai_audio_statement_summary_151 = 2131820599;
    ai_audio_subtitle_3 = 2131820600;
    ai_audio_subtitle_4 = 2131820601;
    ai_audio_subtitle_desc_151 = 2131820602;
    ai_audio_user_agreement_151 = 2131820603;
    ai_call_statement_1_151 = 2131820604;
    ai_call_statement_desc = 2131820605;
    ai_call_statement_desc_export = 2131820606;
    ai_call_summary = 2131820607;
    ai_call_summary_download_desc = 2131820608;
    ai_call_summary_download_tips = 2131820609;
    ai_call_summary_network_condition_desc = 2131820610;
    ai_call_summary_nonsupport_region_tips = 2131820611;
    ai_call_summary_record_end_tips = 2131820612;
    ai_call_summary_recorded_tips = 2131820613;
    ai_call_summary_support_region = 2131820614;
    ai_call_summary_support_region_content_new = 2131820615;
    ai_call_summary_support_region_general_content = 2131820616;
    ai_cloud_download_desc = 2131820617;
    ai_cloud_download_title = 2131820618;
    ai_cloud_downloading_tips = 2131820619;
    ai_cloud_other_downloading_tips = 2131820620;
    ai_message_stop_record = 2131820621;
    ai_message_stop_record_subtitle = 2131820622;
    ai_message_stop_record_summary = 2131820623;
    ai_message_stop_record_summary_subtitle = 2131820624;
    ai_message_stop_subtitle = 2131820625;
    ai_message_stop_summary = 2131820626;
    ai_message_stop_summary_subtitle = 2131820627;
    ai_normal_basic_start_1 = 2131820628;
    ai_record_statement_1_151 = 2131820629;
    ai_record_summary_name = 2131820630;
    ai_summary_app_name_v1 = 2131820631;
    ai_summary_support_region_content = 2131820632;
    ai_summary_support_region_title = 2131820633;
    ai_voice_open_way = 2131820634;
    aigc_dialog_desc = 2131820635;
    aigc_dialog_desc_recode_os151 = 2131820636;
    aigc_dialog_desc_sidebar = 2131820637;
    aigc_dialog_desc_voice_v2 = 2131820638;
    aigc_dialog_title = 2131820639;
    aigc_dialog_title_recode = 2131820640;
    aigc_dialog_title_voice_v2 = 2131820641;
    aigc_other_settings_1 = 2131820642;
    already_added = 2131820643;
    // After already_added at 2131820643, this jumps to 2131820646. Alphabetical neighbours may
    // still be more than one apart.
    app_name = 2131820646;
    app_name_os14 = 2131820647;
    app_platform_value = 2131820648;
    app_setting = 2131820649;
    app_setting_os14 = 2131820650;
    audio_permission_dialog_title = 2131820652;
    // Skips 2131820653 and 2131820654 after audio_permission_dialog_title's 2131820652.
    auto_open_subtitle = 2131820655;
    auto_start_dialog_desc_format = 2131820656;
    auto_start_subtitle_toast_tip = 2131820657;
    auto_turn_on_smart_voice_tip_v3_151 = 2131820658;
    auto_turn_on_smart_voice_tip_v4_151 = 2131820659;
    automatic_update_in_WLAN = 2131820660;
    bangladesh = 2131820661;
    base_function = 2131820662;
    basic_statement_1_agree = 2131820663;
    basic_statement_1_start = 2131820664;
    basic_statement_2 = 2131820665;
    basic_statement_3 = 2131820666;
    bg_alpha_des_rollback = 2131820667;
    // Resumes at 2131820696 after bg_alpha_des_rollback's 2131820667, leaving 28 values unassigned
    // in this class.
    call_summary_app_name = 2131820696;
    call_summary_note_not_install_desc = 2131820697;
    call_summary_note_not_install_title = 2131820698;
    cd_subtitle_screenshot = 2131820700;
    cd_subtitle_set = 2131820701;
    // Jumps from 2131820701 to 2131820707, then to 2131820709 on the next line, so 2131820702 to
    // 2131820706 and 2131820708 are skipped.
    china_hong_kong = 2131820707;
    close = 2131820709;
    close_function_record_not_save = 2131820710;
    close_function_text_not_save = 2131820711;
    close_offline_model_success = 2131820712;
    // Four values, 2131820713 to 2131820716, are skipped between close_offline_model_success and
    // this entry.
    collect_info_account_email = 2131820717;
    collect_info_account_phone = 2131820718;
    collect_info_ai_summary = 2131820719;
    collect_info_ai_summary_improvement_plan = 2131820720;
    collect_info_ai_summary_original_mark = 2131820721;
    collect_info_ai_summary_original_sources = 2131820722;
    collect_info_ai_summary_to_text = 2131820723;
    collect_info_audio = 2131820724;
    collect_info_call_number = 2131820725;
    collect_info_contact_book = 2131820726;
    collect_info_contacts = 2131820727;
    collect_info_content = 2131820728;
    collect_info_device_brand = 2131820729;
    collect_info_device_model = 2131820730;
    collect_info_devices_data = 2131820731;
    collect_info_duid = 2131820732;
    collect_info_error_log = 2131820733;
    collect_info_explain_summary = 2131820734;
    collect_info_feedback_content = 2131820735;
    collect_info_feedback_question = 2131820736;
    collect_info_file = 2131820737;
    collect_info_function_scenarios = 2131820738;
    collect_info_help_feedback = 2131820739;
    collect_info_instruction = 2131820740;
    collect_info_one_month = 2131820741;
    collect_info_one_year = 2131820742;
    collect_info_os = 2131820743;
    collect_info_pic = 2131820744;
    collect_info_purpose = 2131820745;
    collect_info_seven_day = 2131820746;
    collect_info_status = 2131820747;
    collect_info_text = 2131820748;
    collect_info_three_month = 2131820749;
    collect_info_use_data = 2131820750;
    collect_info_user = 2131820751;
    collect_person_info_detail_1 = 2131820752;
    collect_person_info_detail_15 = 2131820753;
    collect_person_info_detail_16 = 2131820754;
    collect_person_info_detail_18 = 2131820755;
    collect_person_info_detail_19 = 2131820756;
    collect_person_info_detail_20 = 2131820757;
    collect_person_info_detail_21 = 2131820758;
    collect_person_info_detail_22 = 2131820759;
    collect_person_info_detail_23 = 2131820760;
    collect_person_info_detail_26 = 2131820761;
    collect_person_info_detail_28_os14 = 2131820762;
    collect_person_info_detail_30 = 2131820763;
    collect_person_info_detail_31 = 2131820764;
    collect_person_info_detail_35 = 2131820765;
    collect_person_info_detail_36 = 2131820766;
    collect_person_info_detail_37 = 2131820767;
    collect_person_info_detail_38 = 2131820768;
    collect_person_info_detail_39 = 2131820769;
    collect_person_info_detail_40 = 2131820770;
    collect_person_info_detail_41_v1 = 2131820771;
    collect_person_info_detail_42 = 2131820772;
    collect_person_info_detail_43 = 2131820773;
    collect_person_info_detail_44 = 2131820774;
    collect_person_info_detail_45 = 2131820775;
    collect_person_info_label = 2131820776;
    color_accessibility_description_fix = 2131820777;
    color_accessibility_privacy_policy_detail = 2131820778;
    color_accessibility_privacy_policy_view = 2131820779;
    color_accessibility_privacy_policy_view_v2 = 2131820780;
    color_accessibility_statement_contine = 2131820781;
    color_accessibility_statement_quit = 2131820782;
    color_panel_click_recognize = 2131820783;
    color_panel_more_history = 2131820784;
    // Ten values, 2131820785 to 2131820794, lie between color_panel_more_history and this
    // assignment. From here, the common_ entries run without gaps up to 2131820830.
    common_abouts_smart_voice = 2131820795;
    common_ai_audio_protect_policy = 2131820796;
    common_ai_audio_statement_summary = 2131820797;
    common_ai_audio_subtitle_desc = 2131820798;
    common_ai_audio_user_agreement = 2131820799;
    common_ai_call_statement_1 = 2131820800;
    common_ai_record_statement_1 = 2131820801;
    common_aigc_dialog_desc_recode_os15 = 2131820802;
    common_auto_turn_on_smart_voice_tip_v3 = 2131820803;
    common_auto_turn_on_smart_voice_tip_v4 = 2131820804;
    common_dialog_offline_confirm_message1 = 2131820805;
    common_dialog_stop_message_record = 2131820806;
    common_dialog_stop_message_record_subtitle = 2131820807;
    common_dialog_stop_message_record_summary = 2131820808;
    common_dialog_stop_message_record_summary_subtitle = 2131820809;
    common_dialog_stop_message_subtitle = 2131820810;
    common_dialog_stop_message_summary = 2131820811;
    common_dialog_stop_message_summary_subtitle = 2131820812;
    common_dialog_stop_title = 2131820813;
    common_fluid_cloud_title = 2131820814;
    common_open_subtitle_dialog_title_os15 = 2131820815;
    common_privacy_info_detail_105_v1 = 2131820816;
    common_privacy_info_detail_82_15_v1 = 2131820817;
    common_privacy_info_detail_8_15 = 2131820818;
    common_privacy_info_detail_path_15 = 2131820819;
    common_privacy_info_detail_path_15_v1 = 2131820820;
    common_privacy_info_detail_update_15_1 = 2131820821;
    common_privacy_info_welcome_oneplus_15 = 2131820822;
    common_privacy_info_welcome_oppo_15 = 2131820823;
    common_privacy_info_welcome_realme_15 = 2131820824;
    common_search_ai_summary_function_key_v3 = 2131820825;
    common_service_content_os15 = 2131820826;
    common_setting_title = 2131820827;
    common_user_agreement_detail_oneplus_os15 = 2131820828;
    common_user_agreement_detail_oppo_os15 = 2131820829;
    common_user_agreement_detail_realme_os15 = 2131820830;
    content_is_risky = 2131820832;
    content_too_short = 2131820833;
    // coui_support_value jumps to 2131820878 from content_too_short's 2131820833. The next line
    // then jumps again to 2131820886, skipping seven more.
    coui_support_value = 2131820878;
    current_mode_no_jump_to_note = 2131820886;
    details_view = 2131820889;
    dialog_button_not_save = 2131820890;
    dialog_cant_not_generate_message = 2131820892;
    dialog_cant_not_generate_title = 2131820893;
    dialog_choice_language_title = 2131820894;
    // The dialog_ run has single skipped values here and there: 2131820891, 2131820895 and
    // 2131820899 go unused. A run of four, 2131820904 to 2131820907, is also skipped before
    // dialog_save_subtitle_to_note_title.
    dialog_offline_confirm_change = 2131820896;
    dialog_offline_confirm_message1_160 = 2131820897;
    dialog_offline_confirm_title = 2131820898;
    dialog_open_ai_summary_with_record_message = 2131820900;
    dialog_open_ai_summary_with_record_title = 2131820901;
    dialog_overlay_permission_desc_os15 = 2131820902;
    dialog_overlay_permission_title2 = 2131820903;
    dialog_save_subtitle_to_note_title = 2131820908;
    dialog_select_language_japanese = 2131820909;
    dialog_select_language_korean = 2131820910;
    dialog_select_language_voice_source = 2131820911;
    dialog_select_language_voice_target = 2131820912;
    dialog_show_double_language = 2131820913;
    dialog_stop_message_151 = 2131820914;
    dialog_stop_message_1_151 = 2131820915;
    dialog_stop_message_2_151 = 2131820916;
    dialog_stop_message_3_151 = 2131820917;
    dialog_stop_message_4_151 = 2131820918;
    dialog_stop_title_151 = 2131820919;
    dialog_update_language_message = 2131820920;
    dialog_update_language_title = 2131820921;
    disable_smart_voice = 2131820922;
    // Skips 2131820923 after disable_smart_voice. The domestic_ entries that follow are
    // consecutive from 2131820924 to 2131821008.
    domestic_collect_person_info_detail_28_os14 = 2131820924;
    domestic_collect_person_info_detail_42 = 2131820925;
    domestic_collect_person_info_label = 2131820926;
    domestic_privacy_content_base_function_summary_content_p2 = 2131820927;
    domestic_privacy_content_base_function_summary_content_p3 = 2131820928;
    domestic_privacy_content_base_function_summary_content_p3_bold = 2131820929;
    domestic_privacy_content_base_function_summary_content_p4 = 2131820930;
    domestic_privacy_content_storage_dot_item_summary = 2131820931;
    domestic_privacy_content_storage_dot_item_summary_cache = 2131820932;
    domestic_privacy_download_privacy = 2131820933;
    domestic_privacy_info_detail_107_v1 = 2131820934;
    domestic_privacy_info_title = 2131820935;
    domestic_privacy_info_update_info_panel_item_1 = 2131820936;
    domestic_privacy_policy_text_14_v1 = 2131820937;
    domestic_privacy_policy_text_15_v1 = 2131820938;
    domestic_privacy_policy_text_v1 = 2131820939;
    domestic_privacy_update_tip = 2131820940;
    domestic_privacy_updated_time = 2131820941;
    domestic_subtitle_name_os14 = 2131820942;
    domestic_third_share_info_label = 2131820943;
    domestic_user_agreement_common_1_1_title = 2131820944;
    domestic_user_agreement_common_1_1_title_v1 = 2131820945;
    domestic_user_agreement_detail_10 = 2131820946;
    domestic_user_agreement_detail_100_v1 = 2131820947;
    domestic_user_agreement_detail_101_v1 = 2131820948;
    domestic_user_agreement_detail_102_v1 = 2131820949;
    domestic_user_agreement_detail_103_v1 = 2131820950;
    domestic_user_agreement_detail_104_v1 = 2131820951;
    domestic_user_agreement_detail_11_1 = 2131820952;
    domestic_user_agreement_detail_11_1_1 = 2131820953;
    domestic_user_agreement_detail_11_1_2 = 2131820954;
    domestic_user_agreement_detail_11_1_4 = 2131820955;
    domestic_user_agreement_detail_11_1_6 = 2131820956;
    domestic_user_agreement_detail_15 = 2131820957;
    domestic_user_agreement_detail_17 = 2131820958;
    domestic_user_agreement_detail_19 = 2131820959;
    domestic_user_agreement_detail_19_2_1 = 2131820960;
    domestic_user_agreement_detail_19_2_2 = 2131820961;
    domestic_user_agreement_detail_19_2_4 = 2131820962;
    domestic_user_agreement_detail_19_2_5 = 2131820963;
    domestic_user_agreement_detail_19_3 = 2131820964;
    domestic_user_agreement_detail_19_3_1 = 2131820965;
    domestic_user_agreement_detail_19_3_2 = 2131820966;
    domestic_user_agreement_detail_19_3_3 = 2131820967;
    domestic_user_agreement_detail_19_3_4 = 2131820968;
    domestic_user_agreement_detail_19_4 = 2131820969;
    domestic_user_agreement_detail_19_5 = 2131820970;
    domestic_user_agreement_detail_19_7 = 2131820971;
    domestic_user_agreement_detail_19_8 = 2131820972;
    domestic_user_agreement_detail_1v_2 = 2131820973;
    domestic_user_agreement_detail_1v_3 = 2131820974;
    domestic_user_agreement_detail_1v_4 = 2131820975;
    domestic_user_agreement_detail_20 = 2131820976;
    domestic_user_agreement_detail_20_1 = 2131820977;
    domestic_user_agreement_detail_20_1_1 = 2131820978;
    domestic_user_agreement_detail_20_1_2 = 2131820979;
    domestic_user_agreement_detail_20_1_3 = 2131820980;
    domestic_user_agreement_detail_20_1_4 = 2131820981;
    domestic_user_agreement_detail_20_1_5 = 2131820982;
    domestic_user_agreement_detail_20_2 = 2131820983;
    domestic_user_agreement_detail_20_3 = 2131820984;
    domestic_user_agreement_detail_20_4 = 2131820985;
    domestic_user_agreement_detail_21 = 2131820986;
    domestic_user_agreement_detail_23 = 2131820987;
    domestic_user_agreement_detail_24 = 2131820988;
    domestic_user_agreement_detail_25 = 2131820989;
    domestic_user_agreement_detail_2_v3_1_new = 2131820990;
    domestic_user_agreement_detail_2_v3_2 = 2131820991;
    domestic_user_agreement_detail_2_v3_3 = 2131820992;
    domestic_user_agreement_detail_3 = 2131820993;
    domestic_user_agreement_detail_4 = 2131820994;
    domestic_user_agreement_detail_4v_2_v2 = 2131820995;
    domestic_user_agreement_detail_4v_3_v2 = 2131820996;
    domestic_user_agreement_detail_4v_4_v2 = 2131820997;
    domestic_user_agreement_detail_4v_5_v2 = 2131820998;
    domestic_user_agreement_detail_4v_6_v2 = 2131820999;
    domestic_user_agreement_detail_53_v2 = 2131821000;
    domestic_user_agreement_detail_55_v2 = 2131821001;
    domestic_user_agreement_detail_5v_2 = 2131821002;
    domestic_user_agreement_detail_7 = 2131821003;
    domestic_user_agreement_detail_8 = 2131821004;
    domestic_user_agreement_detail_9 = 2131821005;
    domestic_user_agreement_detail_99_v1 = 2131821006;
    domestic_user_agreement_detail_contact_v2 = 2131821007;
    domestic_user_agreement_title = 2131821008;
    download_failed = 2131821009;
    download_privacy = 2131821010;
    edit_title_input_limit = 2131821011;
    eip_detail2_v1 = 2131821012;
    eip_view = 2131821013;
    eip_view_label = 2131821014;
    // After eip_view_label at 2131821014, three values are skipped to 2131821018. A further three
    // are skipped before exp_not_support_language at 2131821024.
    enable_smart_voice_success = 2131821018;
    ensure = 2131821019;
    enter_fluid_card = 2131821020;
    exp_not_support_language = 2131821024;
    exp_protocol_text = 2131821025;
    exp_version_dian = 2131821026;
    export = 2131821028;
    export_download_ai_voice_plugin_message = 2131821029;
    export_download_subtitle_plugin_message = 2131821030;
    export_language_bengali = 2131821032;
    export_language_portuguese = 2131821033;
    export_welcome_ai_voice_statement = 2131821034;
    export_welcome_ai_voice_statement_normal = 2131821035;
    export_welcome_page_record = 2131821036;
    export_welcome_page_summary = 2131821037;
    export_welcome_record_statement_1 = 2131821038;
    export_welcome_record_statement_2 = 2131821039;
    // Ten values, 2131821040 to 2131821049, are skipped after export_welcome_record_statement_2.
    // The fluid_ and font_ entries then run consecutively to 2131821094.
    float_button_subtitle = 2131821050;
    fluid_card_error_message = 2131821051;
    fluid_card_error_message1 = 2131821052;
    fluid_card_error_message1_no_format = 2131821053;
    fluid_card_error_message2 = 2131821054;
    fluid_card_error_message2_no_format = 2131821055;
    fluid_card_error_message3 = 2131821056;
    fluid_card_error_message3_no_format = 2131821057;
    fluid_card_error_message4 = 2131821058;
    fluid_card_error_message4_no_format = 2131821059;
    fluid_card_error_message_no_format = 2131821060;
    fluid_card_error_no_network = 2131821061;
    fluid_card_error_service_interrupt = 2131821062;
    fluid_card_error_title = 2131821063;
    fluid_card_save_error_message_not_save_content_to_note = 2131821064;
    fluid_card_save_error_message_not_save_to_note = 2131821065;
    fluid_card_save_error_message_only_part_content = 2131821066;
    fluid_card_saving_to_note = 2131821067;
    fluid_clear_background_retry = 2131821068;
    fluid_cloud_title_151 = 2131821069;
    fluid_error_not_support_language = 2131821070;
    fluid_error_not_support_language_save = 2131821071;
    fluid_recommend_desc = 2131821072;
    fluid_record_finished = 2131821073;
    fluid_save_record = 2131821074;
    fluid_saving = 2131821075;
    fluid_show_subtitle2 = 2131821076;
    fluid_start_ai_summary = 2131821077;
    fluid_start_record2 = 2131821078;
    fluid_stop_ai_summary2 = 2131821079;
    fluid_stop_btn_description = 2131821080;
    fluid_stop_record = 2131821081;
    fluid_stop_subtitle = 2131821082;
    fluid_subtitle_finished = 2131821083;
    fluid_summary_finished = 2131821084;
    font_size_default = 2131821085;
    font_size_large = 2131821086;
    font_size_medium = 2131821087;
    font_size_small = 2131821088;
    font_size_xlarge = 2131821089;
    for_detail_lock_1 = 2131821090;
    format_call_name_time = 2131821091;
    format_third_name_time = 2131821092;
    format_update_all_role_tip = 2131821093;
    function_not_available_in_current_mode = 2131821094;
    // The global_ entries start at 2131821098 after a skip of three and stay consecutive through
    // global_welcome_use at 2131821125.
    global_about = 2131821098;
    global_abouts_smart_voice = 2131821099;
    global_agreement_message = 2131821100;
    global_agreement_summary = 2131821101;
    global_agreement_title = 2131821102;
    global_ai_call_statement_1 = 2131821103;
    global_ai_call_statement_2 = 2131821104;
    global_ai_call_statement_desc = 2131821105;
    global_aigc_settings_title = 2131821106;
    global_call_summary_note_not_install_desc_v1 = 2131821107;
    global_cd_subtitle_set = 2131821108;
    global_color_accessibility_privacy_policy_more_os14 = 2131821109;
    global_color_accessibility_statement_contine = 2131821110;
    global_color_accessibility_statement_quit = 2131821111;
    global_fluid_cloud_title = 2131821112;
    global_no_human_voice = 2131821113;
    global_no_human_voice_message = 2131821114;
    global_no_support_language_message = 2131821115;
    global_open_resource_code_license = 2131821116;
    global_privacy_policy = 2131821117;
    global_privacy_rollback = 2131821118;
    global_privacy_rollback_agree = 2131821119;
    global_privacy_rollback_detail = 2131821120;
    global_privacy_rollback_exit = 2131821121;
    global_protocol_text = 2131821122;
    global_toast_save_finish = 2131821123;
    global_user_agreement = 2131821124;
    global_welcome_use = 2131821125;
    go_and_open = 2131821126;
    high_temp_cannot_summarize = 2131821128;
    history = 2131821129;
    history_behavior = 2131821130;
    history_tips_fix = 2131821131;
    in_call_and_try_later = 2131821133;
    india = 2131821134;
    indonesia = 2131821135;
    install = 2131821136;
    is_queuing = 2131821137;
    join_user_plan_dialog_content_os15 = 2131821140;
    jump_to_note = 2131821141;
    // Jumps from jump_to_note at 2131821141 to 2131821147, skipping five values, before the
    // consecutive language_ block begins.
    kit_summary_save_to_note = 2131821147;
    known_to_user = 2131821148;
    language_arabic = 2131821149;
    language_arabic_short = 2131821150;
    language_auto_short = 2131821151;
    language_bengali = 2131821152;
    language_bengali_short = 2131821153;
    language_chinese_short = 2131821154;
    language_chinese_simple = 2131821155;
    language_chinese_simple_short = 2131821156;
    language_chinese_tradition = 2131821157;
    language_chinese_tradition_short = 2131821158;
    language_english = 2131821159;
    language_english_short = 2131821160;
    language_es_mx = 2131821161;
    language_filipino = 2131821162;
    language_filipino_short = 2131821163;
    language_french = 2131821164;
    language_french_short = 2131821165;
    language_german = 2131821166;
    language_german_short = 2131821167;
    language_gujrati = 2131821168;
    language_gujrati_short = 2131821169;
    language_hi_IN = 2131821170;
    language_hi_IN_short = 2131821171;
    language_indonesian = 2131821172;
    language_indonesian_short = 2131821173;
    language_italian = 2131821174;
    language_italian_short = 2131821175;
    language_japanese = 2131821176;
    language_japanese_short = 2131821177;
    language_kanada = 2131821178;
    language_kanada_short = 2131821179;
    language_khmer_new = 2131821180;
    language_khmer_short = 2131821181;
    language_korean = 2131821182;
    language_korean_short = 2131821183;
    language_malay = 2131821184;
    language_malay_short = 2131821185;
    language_malayalam = 2131821186;
    language_malayalam_short = 2131821187;
    language_marathi = 2131821188;
    language_marathi_short = 2131821189;
    language_polish = 2131821190;
    language_polish_short = 2131821191;
    language_portuguese = 2131821192;
    language_portuguese_short = 2131821193;
    language_punjabi = 2131821194;
    language_punjabi_short = 2131821195;
    language_russian = 2131821196;
    language_russian_short = 2131821197;
    language_setting = 2131821198;
    language_spanish = 2131821199;
    language_spanish_mexico = 2131821200;
    language_spanish_mexico_short = 2131821201;
    language_spanish_short = 2131821202;
    language_spanish_spain = 2131821203;
    language_spanish_spain_short = 2131821204;
    language_tamil = 2131821205;
    language_tamil_short = 2131821206;
    language_telugu = 2131821207;
    language_telugu_short = 2131821208;
    language_thai = 2131821209;
    language_thai_short = 2131821210;
    language_turkish = 2131821211;
    language_turkish_short = 2131821212;
    language_urdu = 2131821213;
    language_urdu_short = 2131821214;
    language_vietnamese = 2131821215;
    language_vietnamese_short = 2131821216;
    launch_shortcut = 2131821217;
    // Skips 18 values, 2131821218 to 2131821235, after launch_shortcut.
    malaysia = 2131821236;
    mark = 2131821237;
    // The largest jump in the table: mark holds 2131821237 and this holds 2131821330, leaving 92
    // values unused here.
    network_connet_timeout = 2131821330;
    network_error = 2131821331;
    // Single values are skipped repeatedly in this stretch: 2131821332 and 2131821334, then
    // 2131821336 to 2131821338 before no_note.
    no_content = 2131821333;
    no_network = 2131821335;
    no_note = 2131821339;
    no_recognize_voice = 2131821340;
    no_reminder = 2131821341;
    not_added = 2131821342;
    not_agree = 2131821343;
    not_audio_permission_tip = 2131821344;
    not_audio_permission_tip2 = 2131821345;
    not_audio_permission_tip3 = 2131821346;
    not_enough_storage = 2131821347;
    not_recognized = 2131821348;
    not_support_summary = 2131821350;
    note_install_dialog_content_new = 2131821351;
    note_install_dialog_title = 2131821352;
    note_retry = 2131821354;
    note_update_dialog_content_new = 2131821355;
    note_update_dialog_title = 2131821356;
    notify_recording_start = 2131821358;
    oneclick_mark = 2131821359;
    oneclick_screenshot = 2131821360;
    only_support_chinese_english = 2131821361;
    open_access_dialog_title_os14 = 2131821362;
    open_ai_call_summary_tips = 2131821363;
    open_ai_summary_message = 2131821364;
    open_ai_summary_title = 2131821365;
    open_automatically_summary = 2131821366;
    open_automatically_title = 2131821367;
    open_resource_code_license = 2131821368;
    open_subtitle_dialog_title_os151 = 2131821369;
    oppo_summary_timeout_error = 2131821370;
    os14_toast_switch_app = 2131821371;
    osdk_security_value = 2131821372;
    page_not_support_split_mode = 2131821373;
    pakistan = 2131821374;
    // Eleven values, 2131821375 to 2131821385, are skipped after pakistan.
    picture_preview = 2131821386;
    please_close_some_applications = 2131821387;
    please_close_some_applications_subtitle = 2131821388;
    please_connect_to_internet = 2131821389;
    privacy = 2131821393;
    privacy_content_domestci_title_3 = 2131821394;
    privacy_content_domestci_title_3_p1 = 2131821395;
    privacy_content_domestci_title_3_p2 = 2131821396;
    privacy_content_domestci_title_3_p3 = 2131821397;
    privacy_content_domestci_title_4 = 2131821398;
    privacy_content_domestci_title_5 = 2131821399;
    privacy_content_domestci_title_6 = 2131821400;
    privacy_content_domestci_title_6_p4 = 2131821401;
    privacy_content_domestic_7_title = 2131821402;
    privacy_domestic_5_content = 2131821403;
    privacy_domestic_end_address_oneplus = 2131821404;
    privacy_domestic_end_address_oppo = 2131821405;
    privacy_domestic_end_address_realme = 2131821406;
    // From privacy_info_detail_1 at 2131821407 to privacy_rollback_exit at 2131821523, the
    // assignments are consecutive with no gaps, 117 values in all.
    privacy_info_detail_1 = 2131821407;
    privacy_info_detail_10 = 2131821408;
    privacy_info_detail_102_v1 = 2131821409;
    privacy_info_detail_103 = 2131821410;
    privacy_info_detail_104 = 2131821411;
    privacy_info_detail_105_151 = 2131821412;
    privacy_info_detail_106_v1 = 2131821413;
    privacy_info_detail_107_v1 = 2131821414;
    privacy_info_detail_108_v2 = 2131821415;
    privacy_info_detail_12 = 2131821416;
    privacy_info_detail_13 = 2131821417;
    privacy_info_detail_15 = 2131821418;
    privacy_info_detail_17 = 2131821419;
    privacy_info_detail_19 = 2131821420;
    privacy_info_detail_1v_1_5 = 2131821421;
    privacy_info_detail_1v_1_6 = 2131821422;
    privacy_info_detail_1v_1_7 = 2131821423;
    privacy_info_detail_1v_1_7_V2 = 2131821424;
    privacy_info_detail_1v_1_8 = 2131821425;
    privacy_info_detail_1v_2_2 = 2131821426;
    privacy_info_detail_2 = 2131821427;
    privacy_info_detail_26 = 2131821428;
    privacy_info_detail_27 = 2131821429;
    privacy_info_detail_28 = 2131821430;
    privacy_info_detail_29 = 2131821431;
    privacy_info_detail_3 = 2131821432;
    privacy_info_detail_30 = 2131821433;
    privacy_info_detail_33_15 = 2131821434;
    privacy_info_detail_34 = 2131821435;
    privacy_info_detail_34_2 = 2131821436;
    privacy_info_detail_35 = 2131821437;
    privacy_info_detail_36 = 2131821438;
    privacy_info_detail_37_15 = 2131821439;
    privacy_info_detail_38_15 = 2131821440;
    privacy_info_detail_39_15 = 2131821441;
    privacy_info_detail_41_15 = 2131821442;
    privacy_info_detail_42 = 2131821443;
    privacy_info_detail_43 = 2131821444;
    privacy_info_detail_44_15 = 2131821445;
    privacy_info_detail_45_15 = 2131821446;
    privacy_info_detail_46_V1 = 2131821447;
    privacy_info_detail_46_V1_str = 2131821448;
    privacy_info_detail_47 = 2131821449;
    privacy_info_detail_56 = 2131821450;
    privacy_info_detail_57_15 = 2131821451;
    privacy_info_detail_58 = 2131821452;
    privacy_info_detail_58_v1 = 2131821453;
    privacy_info_detail_59 = 2131821454;
    privacy_info_detail_60_path_v1 = 2131821455;
    privacy_info_detail_60_path_v1_141 = 2131821456;
    privacy_info_detail_60_v1 = 2131821457;
    privacy_info_detail_60_v1_path_1_v1 = 2131821458;
    privacy_info_detail_61_os14 = 2131821459;
    privacy_info_detail_63_v2 = 2131821460;
    privacy_info_detail_66 = 2131821461;
    privacy_info_detail_67 = 2131821462;
    privacy_info_detail_68_v2 = 2131821463;
    privacy_info_detail_69 = 2131821464;
    privacy_info_detail_75_v2 = 2131821465;
    privacy_info_detail_78_realme = 2131821466;
    privacy_info_detail_82_151_v1 = 2131821467;
    privacy_info_detail_83_os14_v1 = 2131821468;
    privacy_info_detail_84_v2 = 2131821469;
    privacy_info_detail_85_v1 = 2131821470;
    privacy_info_detail_86_1 = 2131821471;
    privacy_info_detail_86_15_v1 = 2131821472;
    privacy_info_detail_86_2 = 2131821473;
    privacy_info_detail_86_3 = 2131821474;
    privacy_info_detail_8_151 = 2131821475;
    privacy_info_detail_9 = 2131821476;
    privacy_info_detail_90 = 2131821477;
    privacy_info_detail_91_1 = 2131821478;
    privacy_info_detail_91_1_str = 2131821479;
    privacy_info_detail_91_v2_1 = 2131821480;
    privacy_info_detail_91_v2_2 = 2131821481;
    privacy_info_detail_91_v2_str_1 = 2131821482;
    privacy_info_detail_91_v3 = 2131821483;
    privacy_info_detail_92 = 2131821484;
    privacy_info_detail_94_v1 = 2131821485;
    privacy_info_detail_96_os14 = 2131821486;
    privacy_info_detail_96_os14_plus = 2131821487;
    privacy_info_detail_96_os14_rm = 2131821488;
    privacy_info_detail_97_os14 = 2131821489;
    privacy_info_detail_97_os14_plus = 2131821490;
    privacy_info_detail_97_os14_rm = 2131821491;
    privacy_info_detail_98_os14 = 2131821492;
    privacy_info_detail_98_os14_plus = 2131821493;
    privacy_info_detail_98_os14_rm = 2131821494;
    privacy_info_detail_email = 2131821495;
    privacy_info_detail_feedback_message = 2131821496;
    privacy_info_detail_feedback_message_1 = 2131821497;
    privacy_info_detail_feedback_message_2 = 2131821498;
    privacy_info_detail_feedback_message_2_15 = 2131821499;
    privacy_info_detail_feedback_message_3 = 2131821500;
    privacy_info_detail_feedback_message_4 = 2131821501;
    privacy_info_detail_feedback_title_15 = 2131821502;
    privacy_info_detail_path_151 = 2131821503;
    privacy_info_detail_path_151_v1 = 2131821504;
    privacy_info_detail_update_151_1 = 2131821505;
    privacy_info_detail_update_15_0 = 2131821506;
    privacy_info_detail_update_15_2 = 2131821507;
    privacy_info_detail_update_15_3 = 2131821508;
    privacy_info_detail_update_15_4 = 2131821509;
    privacy_info_domestic_1_2_title = 2131821510;
    privacy_info_domestic_1_p1_part1 = 2131821511;
    privacy_info_update_info_panel_domestic_item_2 = 2131821512;
    privacy_info_update_info_panel_domestic_item_3 = 2131821513;
    privacy_info_welcome_oneplus_151 = 2131821514;
    privacy_info_welcome_oppo_151 = 2131821515;
    privacy_info_welcome_realme_151_1 = 2131821516;
    privacy_rollback = 2131821517;
    privacy_rollback_agree = 2131821518;
    privacy_rollback_agree_new = 2131821519;
    privacy_rollback_detail = 2131821520;
    privacy_rollback_detail_152 = 2131821521;
    privacy_rollback_detail_new = 2131821522;
    privacy_rollback_exit = 2131821523;
    // Resumes at 2131821525, skipping 2131821524 after privacy_rollback_exit.
    queuing_failed = 2131821525;
    reading_aloud = 2131821526;
    reading_aloud_hint_2 = 2131821527;
    reading_stop = 2131821528;
    realtime_transcription = 2131821529;
    receive = 2131821530;
    recode_summary_app_name = 2131821531;
    recode_summary_privacy = 2131821532;
    recognize_call_hint = 2131821533;
    recognize_environment_hint_2 = 2131821534;
    recognize_media_hint_2 = 2131821535;
    recognize_media_hint_3 = 2131821536;
    recognize_microphone_sound = 2131821537;
    recognize_system_call_sound = 2131821538;
    recognize_system_sound = 2131821539;
    recognizing = 2131821540;
    record_app_uninstall_tips = 2131821541;
    record_content_long2 = 2131821542;
    record_content_short2 = 2131821543;
    record_summary_count_zero2 = 2131821544;
    remove_tips = 2131821549;
    runtime_permission_separator = 2131821551;
    russia = 2131821552;
    safe_permission_value = 2131821553;
    // save jumps to 2131821567 from safe_permission_value's 2131821553, skipping 13 values. The
    // next line skips one more, 2131821568.
    save = 2131821567;
    save_fail = 2131821569;
    save_fail_title = 2131821570;
    save_name_call = 2131821571;
    save_name_wechat = 2131821572;
    // saving gets 2131821578 after save_name_wechat's 2131821572. screenshot_authority_error on
    // the next line then jumps again to 2131821582.
    saving = 2131821578;
    screenshot_authority_error = 2131821582;
    search_ai_call_summary_keywords = 2131821583;
    search_ai_summary_function_key_160 = 2131821584;
    second_activity_behavior = 2131821589;
    select_language = 2131821590;
    select_language_item_4 = 2131821591;
    select_language_item_5 = 2131821592;
    select_language_item_6 = 2131821593;
    select_language_item_7_new = 2131821594;
    select_language_item_8 = 2131821595;
    select_language_item_9 = 2131821596;
    select_language_item_auto = 2131821597;
    select_language_tips = 2131821598;
    select_language_title = 2131821599;
    select_summary_language = 2131821600;
    send = 2131821601;
    sensitive_switch_label = 2131821602;
    service_content_os151 = 2131821604;
    setting = 2131821606;
    setting_add_phone_info = 2131821607;
    setting_ai = 2131821608;
    setting_ai_entrance_desc = 2131821609;
    setting_auto_record = 2131821610;
    setting_auto_record_tip_v1 = 2131821611;
    setting_title_151 = 2131821613;
    settings_feedback = 2131821614;
    settings_join_plan = 2131821615;
    // singapore at 2131821624 follows settings_join_plan at 2131821615, leaving eight values
    // unassigned.
    singapore = 2131821624;
    smart_voice_disable_tips = 2131821626;
    smart_voice_disable_toast = 2131821627;
    smart_voice_service = 2131821628;
    smart_voice_service_disable_tip = 2131821629;
    smart_voice_statement_record = 2131821630;
    smart_voice_statement_subtitle = 2131821631;
    smart_voice_statement_subtitle_info = 2131821632;
    smart_voice_statement_subtitle_info_v2 = 2131821633;
    smart_voice_support_region_content = 2131821634;
    smooth_fun_title = 2131821635;
    smooth_label_detail = 2131821636;
    smooth_label_name = 2131821637;
    speaker_fun_content = 2131821639;
    speech_recorder_language_chinese = 2131821640;
    start_use = 2131821641;
    still_close = 2131821643;
    stop_summary_with_experience = 2131821644;
    // Skips 2131821645 to 2131821647 after stop_summary_with_experience. The subtitle_check_
    // entries then run consecutively to 2131821654.
    subtitle_check_record_file = 2131821648;
    subtitle_check_subtitle_file = 2131821649;
    subtitle_check_subtitle_file_v2 = 2131821650;
    subtitle_check_summary_file = 2131821651;
    subtitle_check_summary_file_v2 = 2131821652;
    subtitle_check_summary_file_word = 2131821653;
    subtitle_check_summary_picture = 2131821654;
    // Five values, 2131821655 to 2131821659, are skipped after subtitle_check_summary_picture.
    subtitle_expand_floating_window = 2131821660;
    subtitle_file_save_directory = 2131821661;
    subtitle_name_os14 = 2131821662;
    subtitle_recognizing_call = 2131821663;
    subtitle_recognizing_meet = 2131821664;
    subtitle_recognizing_system = 2131821665;
    subtitle_recommend_for_call_summary = 2131821666;
    subtitle_record_voice_desc_for_basic = 2131821667;
    subtitle_record_voice_desc_for_summary = 2131821668;
    subtitle_record_voice_for_basic = 2131821669;
    subtitle_record_voice_for_subtitle = 2131821670;
    subtitle_record_voice_for_summary = 2131821671;
    subtitle_setting = 2131821672;
    subtitle_usage_desc = 2131821674;
    subtitles_bg_alpha = 2131821675;
    subtitles_font_size = 2131821676;
    subtitles_no_translation = 2131821677;
    subtitles_setting = 2131821678;
    subtitles_setting_apply = 2131821679;
    subtitles_setting_des = 2131821680;
    subtitles_style_eg_new = 2131821681;
    summary_ai_article = 2131821682;
    summary_ai_voice = 2131821683;
    summary_ai_write = 2131821684;
    summary_create_dian_new = 2131821686;
    summary_create_fail_title = 2131821687;
    summary_export_language_not_support_tips = 2131821688;
    summary_fun_desc_os15_call_v1 = 2131821689;
    summary_net_error_storge_no_desc = 2131821691;
    summary_net_error_storge_no_title = 2131821692;
    summary_net_server_error = 2131821693;
    summary_not_support = 2131821694;
    summary_privacy = 2131821695;
    summary_save_to_note = 2131821698;
    summary_save_to_note_only_audio = 2131821699;
    summary_save_to_note_part_summary = 2131821700;
    summary_save_to_note_record = 2131821701;
    summary_save_to_note_record_text = 2131821702;
    summary_save_to_note_summary_and_audio = 2131821703;
    summary_save_to_note_summary_too_length2 = 2131821704;
    summary_save_to_note_summary_too_short = 2131821705;
    summary_service_not_available = 2131821706;
    // Four values, 2131821707 to 2131821710, are skipped after summary_service_not_available.
    summary_state_complete = 2131821711;
    summary_state_geneate_complete = 2131821712;
    summary_state_geneating = 2131821713;
    summary_statement_0_161_new = 2131821714;
    summary_statement_1_161 = 2131821715;
    summary_statement_2 = 2131821716;
    summary_statement_2_161 = 2131821717;
    summary_statement_3_161 = 2131821718;
    summary_statement_3_161_path = 2131821719;
    summary_statement_4 = 2131821720;
    summary_statement_5 = 2131821721;
    summary_statement_5_export = 2131821722;
    summary_statement_ai_export = 2131821723;
    summary_statement_app_message = 2131821724;
    summary_statement_export = 2131821725;
    summary_switch_desc = 2131821726;
    summary_template_standard = 2131821727;
    // Six values, 2131821728 to 2131821733, are skipped after summary_template_standard.
    support_app_name_dingding = 2131821734;
    support_app_name_feishu = 2131821735;
    support_app_name_meeting = 2131821736;
    support_app_name_qq = 2131821737;
    support_app_name_wechat = 2131821738;
    support_app_name_wework = 2131821739;
    support_smart_voice_area = 2131821740;
    supported_apps = 2131821741;
    supported_region = 2131821742;
    system_close_panel_tips = 2131821746;
    taipei = 2131821747;
    // Around taipei, thailand and the third_share_ block, the values step 2131821747, 2131821753,
    // 2131821755, 2131821759, so 2131821748 to 2131821752, 2131821754 and 2131821756 to 2131821758
    // are skipped. From third_share_info_closesource_company on, the block is consecutive to
    // 2131821796.
    text_summary_support_region_content = 2131821753;
    thailand = 2131821755;
    third_share_info_closesource_company = 2131821759;
    third_share_info_closesource_detail = 2131821760;
    third_share_info_closesource_name = 2131821761;
    third_share_info_deepseek_name = 2131821762;
    third_share_info_detail_10a = 2131821763;
    third_share_info_detail_11a = 2131821764;
    third_share_info_detail_12_1 = 2131821765;
    third_share_info_detail_12a = 2131821766;
    third_share_info_detail_13a = 2131821767;
    third_share_info_detail_14 = 2131821768;
    third_share_info_detail_14_1 = 2131821769;
    third_share_info_detail_15_1 = 2131821770;
    third_share_info_detail_16_1 = 2131821771;
    third_share_info_detail_17_1 = 2131821772;
    third_share_info_detail_18_1 = 2131821773;
    third_share_info_detail_1a = 2131821774;
    third_share_info_detail_1a_1 = 2131821775;
    third_share_info_detail_20_1 = 2131821776;
    third_share_info_detail_21_1 = 2131821777;
    third_share_info_detail_22_1 = 2131821778;
    third_share_info_detail_2a = 2131821779;
    third_share_info_detail_2a_1 = 2131821780;
    third_share_info_detail_3a = 2131821781;
    third_share_info_detail_3a_1 = 2131821782;
    third_share_info_detail_4a = 2131821783;
    third_share_info_detail_4a_1 = 2131821784;
    third_share_info_detail_5a = 2131821785;
    third_share_info_detail_5a_1 = 2131821786;
    third_share_info_detail_6a = 2131821787;
    third_share_info_detail_7_1 = 2131821788;
    third_share_info_detail_7a = 2131821789;
    third_share_info_detail_8_1 = 2131821790;
    third_share_info_detail_8a = 2131821791;
    third_share_info_detail_9_1 = 2131821792;
    third_share_info_detail_9a = 2131821793;
    third_share_info_head = 2131821794;
    third_share_info_label = 2131821795;
    third_share_info_subtitle = 2131821796;
    time_format = 2131821797;
    tip_function_unavailable_children_mode = 2131821798;
    tip_function_unavailable_super_power = 2131821799;
    tip_function_unavailable_zen_mode = 2131821800;
    tip_zen_mode_not_support_download_plugin = 2131821803;
    tips_summary_contain_record = 2131821804;
    title_support_smart_voice = 2131821805;
    toast_message_saving_failed = 2131821806;
    toast_not_support_smart_voice = 2131821807;
    toast_open_ai_summary_tips = 2131821808;
    toast_open_with_close = 2131821809;
    toast_record_system_mic_voice = 2131821810;
    toast_save_finish = 2131821811;
    toast_summary_when_recording = 2131821812;
    toast_switch_app = 2131821813;
    // turned_on_ai_summary is at 2131821821 after toast_switch_app's 2131821813, leaving seven
    // values unused.
    turned_on_ai_summary = 2131821821;
    turned_on_call_summary_v1 = 2131821822;
    turned_on_record_summary = 2131821823;
    update_role_name_title = 2131821825;
    use_base_function = 2131821826;
    use_base_function_back = 2131821827;
    use_base_function_continue = 2131821828;
    use_skills_label = 2131821829;
    user_agreement = 2131821830;
    // The user_agreement_detail_ assignments from here to user_agreement_detail_9_2 are
    // consecutive, 2131821831 to 2131821943, in the text order of their names.
    user_agreement_detail_1 = 2131821831;
    user_agreement_detail_10 = 2131821832;
    user_agreement_detail_10_1 = 2131821833;
    user_agreement_detail_10_2 = 2131821834;
    user_agreement_detail_10_3 = 2131821835;
    user_agreement_detail_11 = 2131821836;
    user_agreement_detail_11_1 = 2131821837;
    user_agreement_detail_11_1_1 = 2131821838;
    user_agreement_detail_11_1_10 = 2131821839;
    user_agreement_detail_11_1_11 = 2131821840;
    user_agreement_detail_11_1_12 = 2131821841;
    user_agreement_detail_11_1_13 = 2131821842;
    user_agreement_detail_11_1_14 = 2131821843;
    user_agreement_detail_11_1_15 = 2131821844;
    user_agreement_detail_11_1_16 = 2131821845;
    user_agreement_detail_11_1_17 = 2131821846;
    user_agreement_detail_11_1_18 = 2131821847;
    user_agreement_detail_11_1_19 = 2131821848;
    user_agreement_detail_11_1_2 = 2131821849;
    user_agreement_detail_11_1_20 = 2131821850;
    user_agreement_detail_11_1_3 = 2131821851;
    user_agreement_detail_11_1_4 = 2131821852;
    user_agreement_detail_11_1_5 = 2131821853;
    user_agreement_detail_11_1_6 = 2131821854;
    user_agreement_detail_11_1_7 = 2131821855;
    user_agreement_detail_11_1_8 = 2131821856;
    user_agreement_detail_11_1_9 = 2131821857;
    user_agreement_detail_11_2 = 2131821858;
    user_agreement_detail_11_3 = 2131821859;
    user_agreement_detail_11_4 = 2131821860;
    user_agreement_detail_11_4_1 = 2131821861;
    user_agreement_detail_11_4_2 = 2131821862;
    user_agreement_detail_11_4_3 = 2131821863;
    user_agreement_detail_11_4_4 = 2131821864;
    user_agreement_detail_11_4_5 = 2131821865;
    user_agreement_detail_11_4_6 = 2131821866;
    user_agreement_detail_11_4_7 = 2131821867;
    user_agreement_detail_11_5 = 2131821868;
    user_agreement_detail_11_6_v1 = 2131821869;
    user_agreement_detail_11_7 = 2131821870;
    user_agreement_detail_12 = 2131821871;
    user_agreement_detail_12_1 = 2131821872;
    user_agreement_detail_12_3_15 = 2131821873;
    user_agreement_detail_12_4 = 2131821874;
    user_agreement_detail_12_v1 = 2131821875;
    user_agreement_detail_13 = 2131821876;
    user_agreement_detail_14 = 2131821877;
    user_agreement_detail_15 = 2131821878;
    user_agreement_detail_16 = 2131821879;
    user_agreement_detail_17 = 2131821880;
    user_agreement_detail_19 = 2131821881;
    user_agreement_detail_19_1 = 2131821882;
    user_agreement_detail_19_2 = 2131821883;
    user_agreement_detail_19_2_1 = 2131821884;
    user_agreement_detail_19_2_2 = 2131821885;
    user_agreement_detail_19_2_3 = 2131821886;
    user_agreement_detail_19_2_4 = 2131821887;
    user_agreement_detail_19_2_5 = 2131821888;
    user_agreement_detail_19_3 = 2131821889;
    user_agreement_detail_19_3_1 = 2131821890;
    user_agreement_detail_19_3_2 = 2131821891;
    user_agreement_detail_19_3_3 = 2131821892;
    user_agreement_detail_19_3_4 = 2131821893;
    user_agreement_detail_19_3_5 = 2131821894;
    user_agreement_detail_19_4 = 2131821895;
    user_agreement_detail_19_5 = 2131821896;
    user_agreement_detail_19_6 = 2131821897;
    user_agreement_detail_19_7 = 2131821898;
    user_agreement_detail_19_8 = 2131821899;
    user_agreement_detail_1v_1_7 = 2131821900;
    user_agreement_detail_20 = 2131821901;
    user_agreement_detail_20_1 = 2131821902;
    user_agreement_detail_20_1_1 = 2131821903;
    user_agreement_detail_20_1_2 = 2131821904;
    user_agreement_detail_20_1_3 = 2131821905;
    user_agreement_detail_20_1_4 = 2131821906;
    user_agreement_detail_20_1_5 = 2131821907;
    user_agreement_detail_20_2 = 2131821908;
    user_agreement_detail_20_3 = 2131821909;
    user_agreement_detail_20_4 = 2131821910;
    user_agreement_detail_21 = 2131821911;
    user_agreement_detail_22 = 2131821912;
    user_agreement_detail_23 = 2131821913;
    user_agreement_detail_23_1 = 2131821914;
    user_agreement_detail_23_2 = 2131821915;
    user_agreement_detail_24 = 2131821916;
    user_agreement_detail_24_1 = 2131821917;
    user_agreement_detail_24_2 = 2131821918;
    user_agreement_detail_24_3 = 2131821919;
    user_agreement_detail_25 = 2131821920;
    user_agreement_detail_26 = 2131821921;
    user_agreement_detail_27 = 2131821922;
    user_agreement_detail_28_v1 = 2131821923;
    user_agreement_detail_29_v1 = 2131821924;
    user_agreement_detail_3 = 2131821925;
    user_agreement_detail_32 = 2131821926;
    user_agreement_detail_33 = 2131821927;
    user_agreement_detail_4 = 2131821928;
    user_agreement_detail_7 = 2131821929;
    user_agreement_detail_8 = 2131821930;
    user_agreement_detail_8_1 = 2131821931;
    user_agreement_detail_8_12 = 2131821932;
    user_agreement_detail_8_1_1_v1 = 2131821933;
    user_agreement_detail_8_1_2 = 2131821934;
    user_agreement_detail_8_1_3 = 2131821935;
    user_agreement_detail_8_3 = 2131821936;
    user_agreement_detail_8_4 = 2131821937;
    user_agreement_detail_8_5 = 2131821938;
    user_agreement_detail_8_6 = 2131821939;
    user_agreement_detail_8_7 = 2131821940;
    user_agreement_detail_9 = 2131821941;
    user_agreement_detail_9_1 = 2131821942;
    user_agreement_detail_9_2 = 2131821943;
    // Starting at user_agreement_detail_oneplus_os151, the values are 2131821945 and 2131821946,
    // then 2131821948 and 2131821949, then 2131821951 and 2131821952.
    user_agreement_detail_oneplus_os151 = 2131821945;
    user_agreement_detail_oneplus_os16 = 2131821946;
    user_agreement_detail_oppo_os151 = 2131821948;
    user_agreement_detail_oppo_os16 = 2131821949;
    user_agreement_detail_realme_os151 = 2131821951;
    user_agreement_detail_realme_os16 = 2131821952;
    user_agreement_domestic_content_1_1_5 = 2131821953;
    user_agreement_domestic_content_1_1_6 = 2131821954;
    user_experience_title = 2131821955;
    // version_number jumps to 2131821960 from user_experience_title's 2131821955. vietnam and
    // voice_channel_occupied follow with one skipped value before each.
    version_number = 2131821960;
    vietnam = 2131821962;
    voice_channel_occupied = 2131821964;
    voice_summary_privacy = 2131821965;
    voice_summary_v1 = 2131821966;
    // The last four assignments run consecutively from 2131821970 after a skip of three values,
    // ending the table at welcome_use.
    welcome_guide_page_1_desc2 = 2131821970;
    welcome_guide_page_2_desc = 2131821971;
    welcome_guide_page_3_desc2 = 2131821972;
    welcome_guide_title_format = 2131821973;
    welcome_use = 2131821974;
  }
  
  /**
   * Private and empty, so no instance of this class can be created from outside it. All access
   * goes through the static fields.
   */
  private R$string() {}
}
