package com.coloros.accessibilityassistant.aikit.framework.render;

/**
 * Integer resource ID of the file_path XML resource; the class cannot be instantiated.
 */
public final class R$xml
{
  public static int file_path = 2132017158;
  
  private R$xml() {}
}
