/*
 * Integer image resource ids for mipmap assets, exposed as static constants that are read by name
 * through the class.
 */
package com.selveno.xsd;

public final class R$mipmap {
  public static final int card_back = 2131689535;

  public static final int card_front = 2131689536;

  public static final int card_fuzzy = 2131689537;

  public static final int card_info = 2131689538;

  public static final int card_light = 2131689539;

  public static final int card_part = 2131689540;

  public static final int card_right = 2131689541;

  public static final int card_upload = 2131689542;

  public static final int card_wrong = 2131689543;

  public static final int message_diandan = 2131689706;

  public static final int message_duiwu = 2131689707;

  public static final int message_renwu = 2131689709;

  public static final int message_shenhe = 2131689712;

  public static final int message_xinyuan = 2131689713;

  public static final int message_xitong = 2131689714;

  public static final int photo_default = 2131689754;

  public static final int photo_default_circle = 2131689755;

  public static final int vol_card_bg = 2131690064;

  /**
   * Private and empty, so the class is never instantiated and its fields are only reached
   * statically.
   */
  private R$mipmap() {}
}
