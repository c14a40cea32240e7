/*
 * Integer color resource ids held as static constants; the private constructor means the class is
 * never instantiated.
 */
package com.selveno.xsd;

public final class R$color {
  public static final int buttonBlue = 2131099694;

  public static final int cardColor = 2131099699;

  public static final int newMsgCountColor = 2131100456;

  public static final int themeColor_x = 2131100513;

  public static final int themeDark_x = 2131100515;

  private R$color() {}
}
