/*
 * Integer view ids held as static constants. The activities pass them to findViewById and compare
 * them against View.getId() in their click handlers to choose an action.
 */
package com.selveno.xsd;

public final class R$id {
  /**
   * A tap on this view in CertActivity requests card side 1, the back of the card.
   */
  public static final int back_upload = 2131361988;

  public static final int cancel = 2131362072;

  public static final int card_info_text = 2131362084;

  public static final int card_num = 2131362085;

  public static final int close = 2131362154;

  /**
   * Both activities use this id the same way: a click on it only finishes the screen.
   */
  public static final int close_btn = 2131362156;

  public static final int content = 2131362205;

  public static final int diandan = 2131362281;

  public static final int diandan_msg = 2131362282;

  public static final int diandan_new = 2131362283;

  public static final int diandan_text = 2131362284;

  public static final int diandan_time = 2131362285;

  public static final int duiwu = 2131362326;

  public static final int duiwu_msg = 2131362327;

  public static final int duiwu_new = 2131362328;

  public static final int duiwu_time = 2131362329;

  /**
   * A tap on this view in CertActivity requests card side 0. That front-side scan is also the only
   * one that fills in the name, number and sex.
   */
  public static final int front_upload = 2131362482;

  /**
   * CertedActivity opens its supplement web page when this id is clicked.
   */
  public static final int info_btn = 2131362614;

  public static final int list = 2131362683;

  public static final int loading = 2131362720;

  public static final int msg_list = 2131362887;

  public static final int name = 2131362925;

  public static final int new_point = 2131362950;

  public static final int no_msg_text = 2131362963;

  public static final int photo = 2131363056;

  public static final int renwu = 2131363218;

  public static final int renwu_msg = 2131363219;

  public static final int renwu_new = 2131363220;

  public static final int renwu_time = 2131363221;

  public static final int sex = 2131363344;

  public static final int shenhe = 2131363353;

  public static final int shenhe_msg = 2131363354;

  public static final int shenhe_new = 2131363355;

  public static final int shenhe_time = 2131363356;

  public static final int submit_btn = 2131363446;

  public static final int swipe_refresh_layout = 2131363454;

  public static final int text = 2131363488;

  public static final int time = 2131363512;

  public static final int title = 2131363526;

  /**
   * CertActivity attaches a click listener to this view only after both photo URLs are set, so
   * tapping it before then does nothing.
   */
  public static final int upload_confirm = 2131363639;

  public static final int xinyuan = 2131363746;

  public static final int xinyuan_msg = 2131363747;

  public static final int xinyuan_new = 2131363748;

  public static final int xinyuan_text = 2131363749;

  public static final int xinyuan_time = 2131363750;

  public static final int xitong = 2131363751;

  public static final int xitong_msg = 2131363752;

  public static final int xitong_new = 2131363753;

  public static final int xitong_time = 2131363754;

  /**
   * In CertedActivity a click on this container opens the application-detail page.
   */
  public static final int card_container = 2131362082;

  public static final int msg = 2131362884;

  public static final int name_container = 2131362926;

  public static final int photo_container = 2131363057;

  public static final int sex_container = 2131363345;

  public static final int top_container = 2131363564;

  private R$id() {}
}
