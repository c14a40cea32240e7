/*
 * Integer layout resource ids held as static constants.
 */
package com.selveno.xsd;

public final class R$layout {
  /**
   * CertActivity's content view, so each id that activity looks up must exist in this layout.
   */
  public static final int activity_cert = 2131558444;

  /**
   * CertedActivity's content view, which holds the name, number, photo and button ids it binds.
   */
  public static final int activity_certed = 2131558445;

  public static final int activity_check = 2131558448;

  public static final int activity_message = 2131558503;

  public static final int activity_message_list = 2131558504;

  public static final int adapter_item_bottom_select = 2131558550;

  public static final int dialog_bottom_select = 2131558637;

  public static final int message_list_item = 2131558891;

  public static final int new_msg_pop = 2131558939;

  private R$layout() {}
}
