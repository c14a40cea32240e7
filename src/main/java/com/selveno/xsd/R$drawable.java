/*
 * Integer drawable resource ids held as static constants, read by name from the activities rather
 * than through an instance.
 */
package com.selveno.xsd;

public final class R$drawable {
  public static final int card_border = 2131230931;

  public static final int card_border_right = 2131230932;

  public static final int card_border_wrong = 2131230933;

  public static final int light_btn_bg = 2131231230;

  public static final int msg_bg_white = 2131231294;

  public static final int new_message_count_bg = 2131231338;

  public static final int new_point = 2131231339;

  public static final int selector_thumb_check = 2131231406;

  public static final int selector_track_check = 2131231407;

  public static final int track_on = 2131231450;

  /**
   * CertActivity sets this as the confirm button's background once both card photos have uploaded,
   * which marks the button as active.
   */
  public static final int btn_bg_blue = 2131230905;

  public static final int square_theme_r3 = 2131231425;

  public static final int square_white_top_r8_border_ge1 = 2131231426;

  private R$drawable() {}
}
