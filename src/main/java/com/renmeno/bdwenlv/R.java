package com.renmeno.bdwenlv;

public final class R {

    public static final class color {
        public static final int list_color_selector = 2131099815;
        public static final int region_text_selector = 2131100484;

        private color() {
        }
    }

    public static final class drawable {
        public static final int appreciate_btn_selector = 2131230846;
        public static final int asdk_actionsheet_dialog_background = 2131230847;
        public static final int asdk_color_red_btn_bg = 2131230848;
        public static final int asdk_color_unclickable_bg = 2131230849;
        public static final int asdk_ic_add_image = 2131230850;
        public static final int asdk_progress_bg = 2131230854;
        public static final int asdk_shape_red_bg = 2131230856;
        public static final int asdk_text_cursor = 2131230858;
        public static final int bg_gray = 2131230881;
        public static final int bottom_shadow_bg = 2131230897;
        public static final int collect_btn_selector = 2131230949;
        public static final int follow_btn_selector = 2131231080;
        public static final int gradient_list_bg = 2131231102;
        public static final int ic_action_play_small = 2131231176;
        public static final int point_bg_disable = 2131231371;
        public static final int point_bg_enable = 2131231372;
        public static final int region_btn_selector = 2131231384;
        public static final int selector_point = 2131231405;
        public static final int title_shadow_bg = 2131231441;
        public static final int trans_bg_32 = 2131231457;
        public static final int video_appreciate_selector = 2131231510;
        public static final int video_collect_selector = 2131231512;
        public static final int white_bottom_r18 = 2131231519;
        public static final int white_r18 = 2131231524;
        public static final int white_top_r18 = 2131231534;
        public static final int white_top_r8 = 2131231535;
        public static final int wl_btn_bg_blue = 2131231537;
        public static final int wl_remark_edit_bg = 2131231538;
        public static final int wl_rounded_remark = 2131231539;
        public static final int wl_search_box = 2131231540;
        public static final int wl_search_btn = 2131231541;
        public static final int wl_send_circle_bg = 2131231542;
        public static final int wl_title_shadow_bg = 2131231543;
        public static final int asdk_ic_down_black = 2131230851;
        public static final int asdk_ic_up_black = 2131230852;
        public static final int gonglue_selector = 2131231100;
        public static final int shipin_selector = 2131231413;
        public static final int zixun_selector = 2131231546;
        public static final int feiyi_selector = 2131231071;

        private drawable() {
        }
    }

    public static final class id {
        public static final int address = 2131361890;
        public static final int approve = 2131361929;
        public static final int approve_btn = 2131361930;
        public static final int art1 = 2131361943;
        public static final int art2 = 2131361944;
        public static final int art3 = 2131361945;
        public static final int art4 = 2131361946;
        public static final int article_list = 2131361948;
        public static final int article_refresh = 2131361950;
        public static final int back = 2131361984;
        public static final int back_btn = 2131361985;
        public static final int bannerView = 2131361989;
        public static final int bottom = 2131362016;
        public static final int bottom_container = 2131362020;
        public static final int bottom_view = 2131362027;
        public static final int btComment = 2131362036;
        public static final int btDelete = 2131362038;
        public static final int btFocus = 2131362039;
        public static final int btLikeLayout = 2131362040;
        public static final int btShare = 2131362041;
        public static final int btnCancel = 2131362044;
        public static final int btnPickBySelect = 2131362045;
        public static final int btnPickByTake = 2131362046;
        public static final int btnWriteLongWord = 2131362047;
        public static final int bucket = 2131362051;
        public static final int children_list = 2131362128;
        public static final int children_more = 2131362129;
        public static final int circle_back = 2131362131;
        public static final int circle_pub = 2131362136;
        public static final int circle_title = 2131362138;
        public static final int close_btn = 2131362156;
        public static final int com = 2131362165;
        public static final int com_img = 2131362166;
        public static final int com_txt = 2131362167;
        public static final int comment = 2131362176;
        public static final int comment_btn = 2131362178;
        public static final int comment_list = 2131362179;
        public static final int comment_more_btn = 2131362180;
        public static final int comment_title = 2131362183;
        public static final int content = 2131362205;
        public static final int content_cover = 2131362207;
        public static final int content_title = 2131362210;
        public static final int cover = 2131362222;
        public static final int ct_img = 2131362228;
        public static final int ct_t1 = 2131362229;
        public static final int ct_t2 = 2131362230;
        public static final int date = 2131362240;
        public static final int del = 2131362256;
        public static final int del_img = 2131362257;
        public static final int del_txt = 2131362258;
        public static final int dialog_bottomsheet_iv_close = 2131362274;
        public static final int dialog_bottomsheet_rl_title = 2131362275;
        public static final int dialog_bottomsheet_rv_lists = 2131362276;
        public static final int dialog_comment_refresh = 2131362279;
        public static final int fy_cover = 2131362502;
        public static final int fy_desc = 2131362503;
        public static final int fy_title = 2131362504;
        public static final int guanzhu = 2131362527;
        public static final int head_img = 2131362532;
        public static final int header = 2131362533;
        public static final int headpic = 2131362535;
        public static final int image = 2131362578;
        public static final int image1 = 2131362579;
        public static final int image2 = 2131362580;
        public static final int image3 = 2131362581;
        public static final int image4 = 2131362582;
        public static final int imgDelete = 2131362601;
        public static final int imgHead = 2131362602;
        public static final int imgLike = 2131362603;
        public static final int imglist = 2131362608;
        public static final int is_add = 2131362634;
        public static final int is_img = 2131362636;
        public static final int is_video = 2131362638;
        public static final int iv_header = 2131362643;
        public static final int iv_more = 2131362645;
        public static final int like = 2131362669;
        public static final int like_img = 2131362670;
        public static final int like_txt = 2131362671;
        public static final int list = 2131362683;
        public static final int list2 = 2131362685;
        public static final int list_name = 2131362694;
        public static final int list_tab = 2131362698;
        public static final int llAlert = 2131362714;
        public static final int loading = 2131362720;
        public static final int location = 2131362725;
        public static final int more = 2131362876;
        public static final int more_btn = 2131362878;
        public static final int name = 2131362925;
        public static final int name_container = 2131362926;
        public static final int name_line = 2131362928;
        public static final int nickname = 2131362953;
        public static final int no_comment = 2131362959;
        public static final int no_data = 2131362960;
        public static final int no_remark = 2131362971;
        public static final int no_remark_pic = 2131362972;
        public static final int no_remark_text = 2131362973;
        public static final int out = 2131363014;
        public static final int out_scroll = 2131363015;
        public static final int pic_container = 2131363067;
        public static final int play_btn = 2131363074;
        public static final int play_count = 2131363075;
        public static final int play_num = 2131363076;
        public static final int play_num_container = 2131363077;
        public static final int player = 2131363079;
        public static final int points = 2131363093;
        public static final int progress = 2131363145;
        public static final int pub_btn = 2131363150;
        public static final int readnum = 2131363169;
        public static final int recyclerview = 2131363182;
        public static final int refresh = 2131363183;
        public static final int region_list = 2131363202;
        public static final int region_list_container = 2131363203;
        public static final int region_text = 2131363206;
        public static final int remark_text = 2131363216;
        public static final int report_btn = 2131363223;
        public static final int right_view = 2131363239;
        public static final int rl_comment = 2131363240;
        public static final int rl_group = 2131363241;
        public static final int rootLayout = 2131363246;
        public static final int s_edit = 2131363259;
        public static final int s_edit_title = 2131363260;
        public static final int s_line = 2131363261;
        public static final int scroll_view = 2131363289;
        public static final int search_btn = 2131363295;
        public static final int search_selector = 2131363312;
        public static final int search_selector_text = 2131363313;
        public static final int search_text = 2131363315;
        public static final int search_view = 2131363318;
        public static final int select_list = 2131363328;
        public static final int send_grid = 2131363338;
        public static final int send_grid_view = 2131363339;
        public static final int share = 2131363348;
        public static final int share_btn = 2131363349;
        public static final int share_btn_top = 2131363350;
        public static final int source = 2131363402;
        public static final int sub_btn = 2131363442;
        public static final int time = 2131363512;
        public static final int title = 2131363526;
        public static final int title1 = 2131363527;
        public static final int title2 = 2131363528;
        public static final int title3 = 2131363529;
        public static final int title4 = 2131363530;
        public static final int title_arrow = 2131363534;
        public static final int title_back = 2131363535;
        public static final int title_cbody = 2131363537;
        public static final int title_container = 2131363538;
        public static final int title_content = 2131363539;
        public static final int title_pic = 2131363543;
        public static final int title_rtxt = 2131363544;
        public static final int title_view = 2131363547;
        public static final int top_container = 2131363564;
        public static final int top_pic = 2131363567;
        public static final int top_select = 2131363569;
        public static final int top_text = 2131363570;
        public static final int tvAddress = 2131363583;
        public static final int tvAlert = 2131363584;
        public static final int tvCommentNum = 2131363586;
        public static final int tvConfirm = 2131363587;
        public static final int tvContent = 2131363588;
        public static final int tvDate = 2131363589;
        public static final int tvName = 2131363590;
        public static final int tvPraiseNum = 2131363591;
        public static final int tvTitle = 2131363594;
        public static final int tv_content = 2131363597;
        public static final int tv_more = 2131363601;
        public static final int tv_time = 2131363609;
        public static final int tv_user_address = 2131363610;
        public static final int tv_user_name = 2131363611;
        public static final int view_pager = 2131363702;
        public static final int web = 2131363720;
        public static final int wl_cover = 2131363729;
        public static final int wl_headpic = 2131363730;
        public static final int wl_sp_list_icon = 2131363731;
        public static final int wl_title = 2131363732;
        public static final int wl_username = 2131363733;
        public static final int ll_group = 2131362718;
        public static final int image_pager = 2131362585;
        public static final int list_pager = 2131362697;
        public static final int image_view_pager = 2131362599;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_wl_article = 2131558540;
        public static final int activity_wl_article_list = 2131558541;
        public static final int activity_wl_circle_art = 2131558542;
        public static final int activity_wl_circle_video = 2131558543;
        public static final int activity_wl_image_watch = 2131558544;
        public static final int activity_wl_remark = 2131558545;
        public static final int activity_wl_send_layout = 2131558546;
        public static final int activity_wl_short_video_player = 2131558547;
        public static final int activity_wl_video_detail = 2131558548;
        public static final int activity_wl_video_watch = 2131558549;
        public static final int dailog_wl_send_top_select = 2131558617;
        public static final int dialog_wl_circle_comment = 2131558643;
        public static final int element_wl_content_list_item = 2131558691;
        public static final int element_wl_content_list_nopic_item = 2131558692;
        public static final int element_wl_list_commend = 2131558693;
        public static final int element_wl_square_commend = 2131558694;
        public static final int element_wl_square_commend_item = 2131558695;
        public static final int fragment_feiyi_list = 2131558737;
        public static final int fragment_gonglue_list = 2131558744;
        public static final int fragment_shipin_list = 2131558779;
        public static final int fragment_wenlv = 2131558789;
        public static final int fragment_zixun_list = 2131558790;
        public static final int item_scroll_commend_horizontal_wl = 2131558845;
        public static final int item_scroll_commend_vertical_wl = 2131558848;
        public static final int list_tab = 2131558854;
        public static final int view_circle_title_wl = 2131559057;
        public static final int view_scroll_commend_wl = 2131559110;
        public static final int view_search_wl = 2131559116;
        public static final int view_send_grid = 2131559118;
        public static final int wl_article_long_pic = 2131559128;
        public static final int wl_article_no_pic = 2131559129;
        public static final int wl_article_small_pic = 2131559130;
        public static final int wl_article_three_pic = 2131559131;
        public static final int wl_article_video = 2131559132;
        public static final int wl_banner_simple_image = 2131559133;
        public static final int wl_circle_player_view_bottom = 2131559134;
        public static final int wl_circle_video_play_item = 2131559135;
        public static final int wl_comment_item = 2131559136;
        public static final int wl_feiyi_item = 2131559137;
        public static final int wl_gonglue_item = 2131559138;
        public static final int wl_item_circle_top_select = 2131559139;
        public static final int wl_item_comment = 2131559140;
        public static final int wl_item_comment_child = 2131559141;
        public static final int wl_item_comment_more = 2131559142;
        public static final int wl_item_send_select = 2131559143;
        public static final int wl_region_item = 2131559144;
        public static final int wl_send_cricle_dialog = 2131559145;
        public static final int wl_short_video_comment_view = 2131559146;
        public static final int wl_short_video_player = 2131559147;
        public static final int wl_short_video_player_bottom = 2131559148;
        public static final int wl_short_video_player_right = 2131559149;
        public static final int wl_short_video_remark_item = 2131559150;
        public static final int wl_video_item = 2131559151;
        public static final int wl_view_no_comment = 2131559152;
        public static final int wl_view_video_page_scroll = 2131559153;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int appreciate_btn_nor = 2131689481;
        public static final int appreciate_btn_sel = 2131689482;
        public static final int asdk_ic_close_black = 2131689487;
        public static final int asdk_ic_share = 2131689489;
        public static final int camera_btn_bai = 2131689533;
        public static final int camera_btn_hei = 2131689534;
        public static final int collect_icon_nor = 2131689559;
        public static final int collect_icon_sel = 2131689560;
        public static final int comment_btn_1 = 2131689561;
        public static final int comment_btn_2 = 2131689562;
        public static final int comment_more = 2131689563;
        public static final int delete_btn = 2131689578;
        public static final int down_icon_nor = 2131689605;
        public static final int no_data = 2131689742;
        public static final int not_logged_in_icon = 2131689743;
        public static final int share_icon_bai = 2131689840;
        public static final int short_video_back = 2131689852;
        public static final int short_video_bucket = 2131689853;
        public static final int short_video_more = 2131689854;
        public static final int short_video_search = 2131689856;
        public static final int short_video_share = 2131689857;
        public static final int viedio_appreciate_icon_nor = 2131690050;
        public static final int viedio_appreciate_icon_sel = 2131690051;
        public static final int viedio_collect_icon_nor = 2131690053;
        public static final int viedio_collect_icon_sel = 2131690054;
        public static final int viedio_comment_btn_bai = 2131690055;
        public static final int viedio_delete_btn = 2131690056;
        public static final int viedio_icon = 2131690057;
        public static final int wl_art_head_feiyi = 2131690075;
        public static final int wl_art_head_gonglue = 2131690076;
        public static final int wl_art_head_shipin = 2131690077;
        public static final int wl_art_head_zixun = 2131690078;
        public static final int wl_circle_pub = 2131690079;
        public static final int wl_content_btn_appreciate_nor = 2131690080;
        public static final int wl_content_btn_appreciate_sel = 2131690081;
        public static final int wl_content_btn_comment = 2131690082;
        public static final int wl_content_btn_forward = 2131690083;
        public static final int wl_content_icon_comment = 2131690084;
        public static final int wl_gl_view_icon = 2131690085;
        public static final int wl_pause_btn = 2131690086;
        public static final int wl_remark_bg = 2131690087;
        public static final int wl_search_icon = 2131690088;
        public static final int wl_search_sel_arrow = 2131690089;
        public static final int wl_sp_list_icon = 2131690090;

        private mipmap() {
        }
    }

    public static final class style {
        public static final int WLBottomShowAnimation = 2131952437;
        public static final int WLBottomSheetDialogStyle = 2131952436;
        public static final int WLCommentReplyAnimDialog = 2131952438;

        private style() {
        }
    }
}
