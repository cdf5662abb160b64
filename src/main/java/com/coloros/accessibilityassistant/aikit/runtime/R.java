package com.coloros.accessibilityassistant.aikit.runtime;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int activity_exit_no_alpha = 0x7f01000c;

        public static int coui_slide_enter_fullscreen = 0x7f01004a;

        public static int coui_slide_exit_fullscreen = 0x7f01004b;

        public static int dialog_enter = 0x7f010059;

        public static int dialog_exit = 0x7f01005a;

        public static int sub_title_enter = 0x7f01006c;

        public static int sub_title_enter_interpolator = 0x7f01006d;

        public static int sub_title_exit = 0x7f01006e;

        public static int sub_title_exit_interpolator = 0x7f01006f;

        public static int sub_title_fluid_enter = 0x7f010070;

        public static int sub_title_fluid_enter_interpolator = 0x7f010071;

        public static int sub_title_fluid_exit = 0x7f010072;

        public static int sub_title_fluid_exit_alpha_interpolator = 0x7f010073;

        public static int sub_title_fluid_exit_scale_interpolator = 0x7f010074;
    }

    public static final class array {
        private array() {}

        public static int subtitle_auto_close_item = 0x7f030026;

        public static int subtitle_close_item = 0x7f030027;

        public static int summary_choose_language = 0x7f030028;

        public static int summary_choose_language_value = 0x7f030029;
    }

    public static final class attr {
        private attr() {}

        public static int activeValue = 0x7f04002b;

        public static int compactWindowConfig = 0x7f040183;

        public static int contentProviderAuthorities = 0x7f04019e;

        public static int contentProviderValueColumnName = 0x7f04019f;

        public static int couiAnimateStyle = 0x7f0401b7;

        public static int couiAnimateTextDelay = 0x7f0401b8;

        public static int couiAnimateTextDuration = 0x7f0401b9;

        public static int couiAnimateTextEndColor = 0x7f0401ba;

        public static int couiAnimateTextOffset = 0x7f0401bb;

        public static int couiAnimateTextStableColor = 0x7f0401bc;

        public static int couiAnimateTextStartColor = 0x7f0401bd;

        public static int couiAnimateTextType = 0x7f0401be;

        public static int horizontalSpacing = 0x7f040528;

        public static int inactiveValue = 0x7f040546;

        public static int layout_horizontalSpacing = 0x7f0405df;

        public static int layout_newLine = 0x7f0405e3;

        public static int layout_verticalSpacing = 0x7f0405e9;

        public static int orientation = 0x7f0406cc;

        public static int preferenceStyle = 0x7f040709;

        public static int stateWhenLock = 0x7f04079b;

        public static int textViewMaxWidth = 0x7f040845;

        public static int unavailableValue = 0x7f0408a7;

        public static int verticalSpacing = 0x7f0408b4;
    }

    public static final class color {
        private color() {}

        public static int assignment_color = 0x7f060098;

        public static int bg_follow_suit_night_color = 0x7f06009d;

        public static int btn_text_disable = 0x7f0600ae;

        public static int color4 = 0x7f0600b7;

        public static int color_FF2AD181 = 0x7f0600b8;

        public static int color_ball_text = 0x7f0600b9;

        public static int color_hint = 0x7f0600ba;

        public static int color_jump = 0x7f0600bb;

        public static int color_panel_text = 0x7f0600bc;

        public static int color_setting_instruction = 0x7f0600bd;

        public static int couiWhite = 0x7f0604c1;

        public static int coui_animate_text_end_color_default = 0x7f060566;

        public static int coui_animate_text_start_color_default = 0x7f060567;

        public static int oplus_toast_text_color = 0x7f060b76;

        public static int pin_flag_text_bg = 0x7f060b83;

        public static int preference_highlight_color = 0x7f060b86;
    }

    public static final class dimen {
        private dimen() {}

        public static int aigc_settings_list_margin_bottom = 0x7f070054;

        public static int animation_image_view_width = 0x7f07006d;

        public static int bottom_layout_height = 0x7f070079;

        public static int bottom_layout_width = 0x7f07007a;

        public static int category_top_padding = 0x7f070080;

        public static int color_accessibility_float_ball_margin_x = 0x7f07008b;

        public static int common_margin = 0x7f07008c;

        public static int coui_appbar_margin_top = 0x7f0700e2;

        public static int coui_list_item_left_padding = 0x7f0702cb;

        public static int coui_list_to_ex_top_padding = 0x7f0702d3;

        public static int dialogue_from_item_max_width = 0x7f070566;

        public static int divider_background_height = 0x7f07056a;

        public static int divider_height = 0x7f07056b;

        public static int dp_0 = 0x7f07056c;

        public static int dp_1 = 0x7f070571;

        public static int dp_10 = 0x7f070572;

        public static int dp_11 = 0x7f07057f;

        public static int dp_110 = 0x7f070580;

        public static int dp_114 = 0x7f070584;

        public static int dp_12 = 0x7f07058a;

        public static int dp_130 = 0x7f070596;

        public static int dp_138 = 0x7f07059f;

        public static int dp_14 = 0x7f0705a1;

        public static int dp_140 = 0x7f0705a2;

        public static int dp_146 = 0x7f0705a9;

        public static int dp_15 = 0x7f0705ae;

        public static int dp_153 = 0x7f0705b2;

        public static int dp_158 = 0x7f0705b7;

        public static int dp_16 = 0x7f0705ba;

        public static int dp_160 = 0x7f0705bb;

        public static int dp_17 = 0x7f0705c5;

        public static int dp_170 = 0x7f0705c6;

        public static int dp_176 = 0x7f0705cc;

        public static int dp_18 = 0x7f0705d2;

        public static int dp_19 = 0x7f0705dd;

        public static int dp_2 = 0x7f0705e9;

        public static int dp_20 = 0x7f0705ea;

        public static int dp_200 = 0x7f0705eb;

        public static int dp_203 = 0x7f0705ee;

        public static int dp_209 = 0x7f0705f5;

        public static int dp_21 = 0x7f0705f6;

        public static int dp_210 = 0x7f0705f7;

        public static int dp_220 = 0x7f070602;

        public static int dp_23 = 0x7f07060c;

        public static int dp_230 = 0x7f07060d;

        public static int dp_24 = 0x7f070617;

        public static int dp_240 = 0x7f070618;

        public static int dp_25 = 0x7f070622;

        public static int dp_26 = 0x7f07062d;

        public static int dp_260 = 0x7f07062e;

        public static int dp_28 = 0x7f070645;

        public static int dp_280 = 0x7f070646;

        public static int dp_295 = 0x7f070656;

        public static int dp_3 = 0x7f07065c;

        public static int dp_30 = 0x7f07065d;

        public static int dp_304 = 0x7f070662;

        public static int dp_320 = 0x7f070675;

        public static int dp_328 = 0x7f07067d;

        public static int dp_33 = 0x7f07067f;

        public static int dp_330 = 0x7f070680;

        public static int dp_36 = 0x7f0706a0;

        public static int dp_360 = 0x7f0706a1;

        public static int dp_38 = 0x7f0706a7;

        public static int dp_394 = 0x7f0706ac;

        public static int dp_4 = 0x7f0706ae;

        public static int dp_40 = 0x7f0706af;

        public static int dp_42 = 0x7f0706b5;

        public static int dp_420 = 0x7f0706b6;

        public static int dp_43 = 0x7f0706b9;

        public static int dp_44 = 0x7f0706bc;

        public static int dp_45 = 0x7f0706bd;

        public static int dp_46 = 0x7f0706bf;

        public static int dp_47 = 0x7f0706c3;

        public static int dp_48 = 0x7f0706c6;

        public static int dp_5 = 0x7f0706cc;

        public static int dp_50 = 0x7f0706cd;

        public static int dp_52 = 0x7f0706d2;

        public static int dp_54 = 0x7f0706d6;

        public static int dp_56 = 0x7f0706d9;

        public static int dp_58 = 0x7f0706dd;

        public static int dp_6 = 0x7f0706e0;

        public static int dp_61 = 0x7f0706e3;

        public static int dp_62 = 0x7f0706e4;

        public static int dp_64 = 0x7f0706e9;

        public static int dp_66 = 0x7f0706ec;

        public static int dp_7 = 0x7f0706f0;

        public static int dp_75 = 0x7f0706f9;

        public static int dp_8 = 0x7f0706ff;

        public static int dp_85 = 0x7f070705;

        public static int dp_86 = 0x7f070706;

        public static int dp_88 = 0x7f070708;

        public static int dp_9 = 0x7f07070a;

        public static int dp_90 = 0x7f07070b;

        public static int dp_92 = 0x7f07070d;

        public static int dp_93 = 0x7f07070e;

        public static int dp_94 = 0x7f07070f;

        public static int dp_95 = 0x7f070710;

        public static int dp_96 = 0x7f070711;

        public static int line_alpha_range_change_offset = 0x7f070748;

        public static int line_width_range_count_height = 0x7f070749;

        public static int navifation_gesture_taskbar_limit = 0x7f0709b2;

        public static int oplus_toast_contain_margin_bottom = 0x7f0709c2;

        public static int oplus_toast_contain_margin_top = 0x7f0709c3;

        public static int oplus_toast_icon_size = 0x7f0709c4;

        public static int oplus_toast_margin = 0x7f0709c5;

        public static int oplus_toast_min_height = 0x7f0709c6;

        public static int oplus_toast_offset_x = 0x7f0709c7;

        public static int oplus_toast_padding_between_icon_text = 0x7f0709c8;

        public static int oplus_toast_text_margin_vertical = 0x7f0709c9;

        public static int oplus_toast_text_min_height2 = 0x7f0709ca;

        public static int oplus_toast_text_single_margin_vertical = 0x7f0709cb;

        public static int oplus_toast_text_size = 0x7f0709cc;

        public static int oplus_toast_text_view_has_icon_max_single_width = 0x7f0709cd;

        public static int oplus_toast_two_line_padding_vertical = 0x7f0709ce;

        public static int panel_user_notice_height = 0x7f0709d8;

        public static int setting_app_icon_w = 0x7f070a0b;

        public static int sp_12 = 0x7f070a14;

        public static int sp_14 = 0x7f070a16;

        public static int sp_15 = 0x7f070a17;

        public static int sp_16 = 0x7f070a18;

        public static int standard_scroll_height = 0x7f070a35;

        public static int text_segment_dp = 0x7f070ab4;

        public static int title_alpha_rang_min_count_height = 0x7f070ab6;

        public static int title_below_toolbar_height = 0x7f070ab7;

        public static int title_margin_top_change_offset = 0x7f070ab8;

        public static int title_text_padding = 0x7f070ab9;

        public static int toolbar_margin_top = 0x7f070ace;

        public static int toolbar_title_start_change_offset = 0x7f070ae2;
    }

    public static final class drawable {
        private drawable() {}

        public static int ai_call_summary_setting = 0x7f08025d;

        public static int ai_call_summary_setting_fold = 0x7f08025e;

        public static int ai_call_summary_setting_table = 0x7f08025f;

        public static int ai_summary_logo = 0x7f080260;

        public static int ai_summary_setting_none = 0x7f080261;

        public static int ai_summary_setting_none_fold = 0x7f080262;

        public static int ai_summary_setting_none_table = 0x7f080263;

        public static int ai_voicescribe_logo = 0x7f080264;

        public static int back_btn = 0x7f080268;

        public static int background_gradient = 0x7f080269;

        public static int change_collect_expander_close_default = 0x7f080276;

        public static int color_statusbar_bg = 0x7f080282;

        public static int color_toolbar_bg = 0x7f080283;

        public static int color_toolbar_largest_title_bg = 0x7f080284;

        public static int emoji_flag = 0x7f08039e;

        public static int exp_app_icon = 0x7f08039f;

        public static int global_logo = 0x7f0803ba;

        public static int guide_bg = 0x7f0803bc;

        public static int guide_bg_land = 0x7f0803bd;

        public static int guide_bg_middle = 0x7f0803be;

        public static int guide_global_audio = 0x7f0803bf;

        public static int guide_record = 0x7f0803c0;

        public static int guide_record_fold = 0x7f0803c1;

        public static int guide_record_table = 0x7f0803c2;

        public static int guide_tips_ai_summary = 0x7f0803c3;

        public static int guide_tips_ai_summary_fold = 0x7f0803c4;

        public static int guide_tips_ai_summary_table = 0x7f0803c5;

        public static int guide_tips_record = 0x7f0803c6;

        public static int guide_tips_record_fold = 0x7f0803c7;

        public static int guide_tips_record_table = 0x7f0803c8;

        public static int guide_tips_subtitle = 0x7f0803c9;

        public static int guide_tips_subtitle_fold = 0x7f0803ca;

        public static int guide_tips_subtitle_table = 0x7f0803cb;

        public static int history = 0x7f0803cc;

        public static int icon_control_center_normal = 0x7f0803f1;

        public static int icon_expend_new_24 = 0x7f0803f2;

        public static int icon_next_new = 0x7f0803f4;

        public static int language_setting = 0x7f0803f7;

        public static int language_setting_dark = 0x7f0803f8;

        public static int note_icon_svg = 0x7f080437;

        public static int pinflag = 0x7f080446;

        public static int retry_ripple_bg = 0x7f08044a;

        public static int setting = 0x7f080455;

        public static int setting_app_icon_background = 0x7f080456;

        public static int setting_app_icon_foreground = 0x7f080457;

        public static int setting_app_icon_layer_drawable = 0x7f080458;

        public static int subtitle_setting_eg = 0x7f080461;

        public static int text_empty_bg = 0x7f080478;

        public static int text_ripple_bg = 0x7f08047a;

        public static int third_icon_dingding = 0x7f080480;

        public static int third_icon_feishu = 0x7f080481;

        public static int third_icon_meeting = 0x7f080482;

        public static int third_icon_qq = 0x7f080483;

        public static int third_icon_wechat = 0x7f080484;

        public static int third_icon_wework = 0x7f080485;

        public static int toast_bg_double_line = 0x7f080487;

        public static int toast_bg_mutl_line = 0x7f080488;

        public static int welcome_item_1 = 0x7f08048d;

        public static int welcome_item_2 = 0x7f08048e;

        public static int welcome_item_3 = 0x7f08048f;
    }

    public static final class id {
        private id() {}

        public static int AVAILABLE = 0x7f090003;

        public static int UNAVAILABLE = 0x7f090017;

        public static int alertTitle = 0x7f09005f;

        public static int alert_title_scroll_view = 0x7f090060;

        public static int anim_container = 0x7f090068;

        public static int app_bar_layout = 0x7f090076;

        public static int appbar_layout = 0x7f090077;

        public static int autoStartRootView = 0x7f090082;

        public static int back = 0x7f090085;

        public static int bottom_sheet_content = 0x7f090097;

        public static int btn_confirm = 0x7f0900a0;

        public static int btn_subtitles_setting_apply = 0x7f0900a6;

        public static int cancel = 0x7f0900b3;

        public static int card_entrance_preference_layout = 0x7f0900b9;

        public static int color_accessibility_content_view = 0x7f0900dd;

        public static int color_preference_header = 0x7f0900de;

        public static int contentPanel = 0x7f0900eb;

        public static int content_container = 0x7f0900ed;

        public static int content_layout = 0x7f0900ee;

        public static int coui_security_alert_dialog_checkbox = 0x7f090110;

        public static int custom = 0x7f09011e;

        public static int customPanel = 0x7f090123;

        public static int cv_pre = 0x7f090129;

        public static int description = 0x7f090138;

        public static int divider_line = 0x7f09014c;

        public static int done = 0x7f09014d;

        public static int ep_open_source_content = 0x7f09016d;

        public static int expand = 0x7f090170;

        public static int flexible_container = 0x7f090187;

        public static int flexible_draggable_bar = 0x7f090188;

        public static int flexible_toolbar = 0x7f090189;

        public static int float_container = 0x7f09018b;

        public static int fragment_container = 0x7f090191;

        public static int guide_bg = 0x7f09019f;

        public static int horizontal = 0x7f0901ac;

        public static int icon = 0x7f0901ae;

        public static int img = 0x7f0901ba;

        public static int indicator = 0x7f0901c0;

        public static int key_glide_url = 0x7f0901db;

        public static int key_language_bg_change = 0x7f0901dc;

        public static int listPanel = 0x7f0901f8;

        public static int listView = 0x7f0901fa;

        public static int message_container = 0x7f09022e;

        public static int my_icon_view = 0x7f090253;

        public static int name = 0x7f090255;

        public static int open_scroll = 0x7f09027b;

        public static int opentoolbar = 0x7f09028a;

        public static int pager = 0x7f090293;

        public static int panel_container = 0x7f090295;

        public static int parentPanel = 0x7f0902a3;

        public static int preference_highlighted = 0x7f0902c7;

        public static int privacy_policy = 0x7f0902c9;

        public static int recently_container = 0x7f0902da;

        public static int recently_menu_tv = 0x7f0902db;

        public static int recently_rotate_view = 0x7f0902dc;

        public static int recycler_view = 0x7f0902e0;

        public static int scrollView = 0x7f090309;

        public static int scroll_button = 0x7f09030a;

        public static int scroll_text = 0x7f09030d;

        public static int section_seek_bar_font_size = 0x7f09031e;

        public static int seek_bar_bg_alpha = 0x7f09031f;

        public static int small_land_btn_confirm = 0x7f090344;

        public static int small_land_btn_exit = 0x7f090345;

        public static int small_land_button_layout = 0x7f090346;

        public static int small_land_content_layout = 0x7f090347;

        public static int small_land_description = 0x7f090348;

        public static int small_land_guide_bg = 0x7f090349;

        public static int statement_protocol = 0x7f090369;

        public static int subtitle_cancel = 0x7f090374;

        public static int subtitle_preview = 0x7f090375;

        public static int subtitle_preview_preference_layout = 0x7f090376;

        public static int subtitle_setting_view = 0x7f090378;

        public static int summary = 0x7f09037e;

        public static int summary_container = 0x7f09037f;

        public static int text = 0x7f09039d;

        public static int title = 0x7f0903bb;

        public static int title_template = 0x7f0903c1;

        public static int toast_bg = 0x7f0903c3;

        public static int toast_container = 0x7f0903c4;

        public static int toolbar = 0x7f0903c7;

        public static int toolbar_title = 0x7f0903c8;

        public static int topPanel = 0x7f0903ca;

        public static int tv_bg_alpha = 0x7f0903e2;

        public static int tv_font_size_des = 0x7f0903e7;

        public static int tv_message = 0x7f0903ef;

        public static int txt_bottom_fixed = 0x7f0903fd;

        public static int txt_exit = 0x7f0903ff;

        public static int txt_statement = 0x7f090401;

        public static int txt_title = 0x7f090403;

        public static int vertical = 0x7f090414;
    }

    public static final class integer {
        private integer() {}

        public static int common_app_name_version = 0x7f0a0005;
    }

    public static final class layout {
        private layout() {}

        public static int activity_placeholder = 0x7f0c001d;

        public static int activity_settings = 0x7f0c001e;

        public static int activity_settings_privacy = 0x7f0c001f;

        public static int aigc_settings_activity = 0x7f0c0022;

        public static int appbar_with_divider_layout = 0x7f0c0023;

        public static int auto_start_panel_layout = 0x7f0c0024;

        public static int basic_statement_protocol = 0x7f0c0026;

        public static int collapsed_toolbar_icon_layout = 0x7f0c0027;

        public static int color_preference_list_fragment = 0x7f0c0029;

        public static int common_app_bar = 0x7f0c002a;

        public static int coui_bottom_assignment_alert_dialog_layout = 0x7f0c0032;

        public static int coui_dialog_limit_height_list = 0x7f0c005e;

        public static int coui_language_alert_dialog_layout = 0x7f0c0066;

        public static int coui_save_subtitle_dialog_layout = 0x7f0c00ae;

        public static int custom_coui_component_card_instruction_description_page = 0x7f0c00c3;

        public static int custom_coui_component_card_instruction_preference = 0x7f0c00c4;

        public static int custom_coui_component_subtitle_preview_preference = 0x7f0c00c5;

        public static int custom_coui_preferce_percent = 0x7f0c00c6;

        public static int custom_full_page_statement = 0x7f0c00c8;

        public static int custom_subtitle_setting_view = 0x7f0c00c9;

        public static int fragment_privacy_policy = 0x7f0c00e9;

        public static int item_eip_detail = 0x7f0c00f0;

        public static int layout_information_header = 0x7f0c00fe;

        public static int layout_toast = 0x7f0c00ff;

        public static int open_source_statement = 0x7f0c0141;

        public static int preference_distance_40 = 0x7f0c0147;

        public static int runtime_container_flexible_bar_layout = 0x7f0c0155;

        public static int runtime_container_flexible_panel_layout = 0x7f0c0156;

        public static int text_description_preference_oplus = 0x7f0c0162;

        public static int text_toast_oplus = 0x7f0c0163;

        public static int view_picture_preview = 0x7f0c0169;
    }

    public static final class menu {
        private menu() {}

        public static int menu_panel_cancel = 0x7f0e0000;

        public static int runtime_container_icon_menu = 0x7f0e0005;
    }

    public static final class plurals {
        private plurals() {}

        public static int unit_items = 0x7f0f0007;

        public static int unit_times = 0x7f0f0008;
    }

    public static final class raw {
        private raw() {}

        public static int screenshot = 0x7f100007;
    }

    public static final class style {
        private style() {}

        public static int ActivityBaseThem = 0x7f120000;

        public static int ActivityThem = 0x7f120001;

        public static int Animation_Toast = 0x7f120030;

        public static int AppBaseTheme = 0x7f120031;

        public static int AppNoTitleTheme = 0x7f120032;

        public static int AppNoTitleTheme_Preference = 0x7f120033;

        public static int AppNoTitleTheme_PreferenceFragment = 0x7f120035;

        public static int AppNoTitleTheme_Preference_FullScreen = 0x7f120034;

        public static int AppNoTitleTheme_TRANSLATE = 0x7f120036;

        public static int AppPrivacyTheme = 0x7f120037;

        public static int AppTheme = 0x7f120038;

        public static int AppThemeDark = 0x7f120039;

        public static int AppTranslucent = 0x7f12003a;

        public static int AppTranslucentDark = 0x7f12003b;

        public static int COUIAlertDialog_LanguageTip = 0x7f12016b;

        public static int COUIAlertDialog_Language_Bottom = 0x7f12016a;

        public static int COUIAlertDialog_LimitHeight_Bottom = 0x7f12016c;

        public static int CallAppBaseTheme = 0x7f120283;

        public static int CallAppTheme = 0x7f120284;

        public static int CallDialogPrivacyTheme = 0x7f120285;

        public static int Dialog_FullScreen = 0x7f12028f;

        public static int PreferenceFragment_Material_FullScreen = 0x7f120301;

        public static int PreferenceThemeOverlay_COUITheme_FullScreen = 0x7f12030d;

        public static int PrivacyBaseTheme = 0x7f120315;

        public static int PrivacyPolicyTeam = 0x7f120316;

        public static int PrivacyTheme = 0x7f120317;

        public static int RecordAppBaseTheme = 0x7f120318;

        public static int RecordAppPrivacyTheme = 0x7f120319;

        public static int RecordAppTheme = 0x7f12031a;

        public static int RecordDialogPrivacyTheme = 0x7f12031b;

        public static int Sau_Dialog = 0x7f12032f;

        public static int SplitActivityTheme = 0x7f12036e;

        public static int StatementDialogStyle = 0x7f12036f;

        public static int SubtitleLanguageDialog = 0x7f120372;

        public static int SubtitleSettingDialog = 0x7f120373;

        public static int ThemeDialogAlert = 0x7f120493;

        public static int ToolbarLargeTitleStyle = 0x7f120507;

        public static int TranslucentBlueTheme = 0x7f120508;

        public static int TranslucentTheme = 0x7f120509;

        public static int couiTextAppearanceButton2 = 0x7f12070d;

        public static int night_alpha5_style = 0x7f120731;
    }
}
