/*
 * Holds integer IDs of animation and interpolator resources for subtitle enter and exit
 * transitions, fluid subtitle transitions and dialogs. Other code passes these as static fields to
 * Android resource or transition calls. The fields are not final, so their values are read at run
 * time and are not inlined into callers.
 */
package com.coloros.accessibilityassistant.fluid;

public final class R$anim {
    public static int activity_exit_no_alpha = 2130771980;
    public static int coui_slide_enter_fullscreen = 2130772042;
    public static int coui_slide_exit_fullscreen = 2130772043;
    public static int dialog_enter = 2130772057;
    public static int dialog_exit = 2130772058;
    public static int sub_title_enter = 2130772076;
    public static int sub_title_enter_interpolator = 2130772077;
    public static int sub_title_exit = 2130772078;
    public static int sub_title_exit_interpolator = 2130772079;
    public static int sub_title_fluid_enter = 2130772080;
    public static int sub_title_fluid_enter_interpolator = 2130772081;
    public static int sub_title_fluid_exit = 2130772082;
    public static int sub_title_fluid_exit_alpha_interpolator = 2130772083;
    public static int sub_title_fluid_exit_scale_interpolator = 2130772084;

    private R$anim() {
    }
}
