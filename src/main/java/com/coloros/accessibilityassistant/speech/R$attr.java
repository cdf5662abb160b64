/*
 * Lists IDs of attribute resources declared by this package, for reading styled attributes from
 * themes and layout XML. The class has only static fields and a private constructor.
 */
package com.coloros.accessibilityassistant.speech;

public final class R$attr {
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

  /**
   * The 0x7f high byte marks this as the app's own attribute, so this field is not the platform's
   * android:orientation, whose IDs sit in the 0x01 package. Passing one where the other is
   * expected reads the wrong attribute.
   */
  public static int orientation = 0x7f0406cc;

  public static int preferenceStyle = 0x7f040709;

  public static int stateWhenLock = 0x7f04079b;

  public static int textViewMaxWidth = 0x7f040845;

  public static int unavailableValue = 0x7f0408a7;

  public static int verticalSpacing = 0x7f0408b4;

  private R$attr() {
  }
}
