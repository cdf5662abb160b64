/*
 * Resource IDs for the layouts of a privacy policy page: article heading and body, section heading
 * and table column body.
 */
package com.support.privacypolicy;

public final class R$layout {
  public static int coui_component_privacy_policy_article_body = 2131492945;

  public static int coui_component_privacy_policy_article_heading = 2131492946;

  public static int coui_component_privacy_policy_section_heading = 2131492947;

  public static int coui_component_privacy_policy_table_column_body = 2131492948;

  private R$layout() {}
}
