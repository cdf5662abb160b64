/*
 * Integer resource IDs for the privacy policy component's margin and padding dimensions; the
 * fields are static and non-final, so any code can reassign them.
 */
package com.support.privacypolicy;

public final class R$dimen {
  /**
   * The IDs run consecutively from this field through the update info margin, in the same order as
   * the names.
   */
  public static int coui_component_privacy_policy_body_margin_top = 2131165587;

  public static int coui_component_privacy_policy_container_padding_bottom = 2131165588;

  public static int coui_component_privacy_policy_container_padding_horizontal = 2131165589;

  public static int coui_component_privacy_policy_content_margin_side = 2131165590;

  public static int coui_component_privacy_policy_section_margin_top = 2131165591;

  public static int coui_component_privacy_policy_section_margin_top_0 = 2131165592;

  public static int coui_component_privacy_policy_small_title_margin_top = 2131165593;

  public static int coui_component_privacy_policy_table_margin_vertical = 2131165594;

  public static int coui_component_privacy_policy_table_padding = 2131165595;

  public static int coui_component_privacy_policy_title_margin_top = 2131165596;

  public static int coui_component_privacy_policy_title_padding = 2131165597;

  public static int coui_component_privacy_policy_update_info_margin_top = 2131165598;

  /**
   * The private constructor stops the class from being instantiated.
   */
  private R$dimen() {}
}
