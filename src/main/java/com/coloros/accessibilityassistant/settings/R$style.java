/*
 * Names style and theme resources by id; an activity applies a theme with setTheme before
 * setContentView, and dialogs and views take style ids in their constructors or attributes.
 */
package com.coloros.accessibilityassistant.settings;

public final class R$style {
    public static int ActivityBaseThem = 2131886080;
    public static int ActivityThem = 2131886081;
    public static int Animation_Toast = 2131886128;
    public static int AppBaseTheme = 2131886129;
    public static int AppNoTitleTheme = 2131886130;
    public static int AppNoTitleTheme_Preference = 2131886131;
    public static int AppNoTitleTheme_PreferenceFragment = 2131886133;
    public static int AppNoTitleTheme_Preference_FullScreen = 2131886132;
    public static int AppNoTitleTheme_TRANSLATE = 2131886134;
    public static int AppPrivacyTheme = 2131886135;
    /**
     * Pairs such as AppTheme and AppThemeDark, or AppTranslucent and AppTranslucentDark, are
     * separate ids, so code must pick one explicitly rather than rely on night-qualified
     * resources.
     */
    public static int AppTheme = 2131886136;
    public static int AppThemeDark = 2131886137;
    public static int AppTranslucent = 2131886138;
    public static int AppTranslucentDark = 2131886139;
    /**
     * Ids do not follow field order: COUIAlertDialog_LanguageTip is 2131886443 while the next
     * field, COUIAlertDialog_Language_Bottom, is 2131886442, so code must not assume ids ascend
     * with declaration order.
     */
    public static int COUIAlertDialog_LanguageTip = 2131886443;
    public static int COUIAlertDialog_Language_Bottom = 2131886442;
    public static int COUIAlertDialog_LimitHeight_Bottom = 2131886444;
    public static int CallAppBaseTheme = 2131886723;
    public static int CallAppTheme = 2131886724;
    public static int CallDialogPrivacyTheme = 2131886725;
    /**
     * A style id passed to the Dialog(Context, int) constructor becomes that dialog's theme,
     * overriding the activity theme for its window.
     */
    public static int Dialog_FullScreen = 2131886735;
    public static int PreferenceFragment_Material_FullScreen = 2131886849;
    public static int PreferenceThemeOverlay_COUITheme_FullScreen = 2131886861;
    public static int PrivacyBaseTheme = 2131886869;
    public static int PrivacyPolicyTeam = 2131886870;
    public static int PrivacyTheme = 2131886871;
    public static int RecordAppBaseTheme = 2131886872;
    public static int RecordAppPrivacyTheme = 2131886873;
    public static int RecordAppTheme = 2131886874;
    public static int RecordDialogPrivacyTheme = 2131886875;
    public static int Sau_Dialog = 2131886895;
    public static int SplitActivityTheme = 2131886958;
    public static int StatementDialogStyle = 2131886959;
    public static int SubtitleLanguageDialog = 2131886962;
    public static int SubtitleSettingDialog = 2131886963;
    public static int ThemeDialogAlert = 2131887251;
    public static int ToolbarLargeTitleStyle = 2131887367;
    public static int TranslucentBlueTheme = 2131887368;
    public static int TranslucentTheme = 2131887369;
    public static int couiTextAppearanceButton2 = 2131887885;
    public static int night_alpha5_style = 2131887921;
    
    /**
     * Private constructor keeps the class a static-only holder.
     */
    private R$style() {
    }
}
