package com.elrevan.coloryz;

public final class R {
  private R() {}

  public static final class array {
    private array() {}
    public static int Points_tabs=2130903040;
    public static int report_arr1=2130903042;
    public static int report_arr2=2130903043;
  }
  public static final class color {
    private color() {}
    public static int black=2131099681;
    public static int email_login_background=2131099712;
    public static int email_login_edit_bg=2131099713;
    public static int email_login_edit_hint_color=2131099714;
    public static int email_login_edit_text_color=2131099715;
    public static int email_login_enabled=2131099716;
    public static int email_login_selected=2131099717;
    public static int email_login_text_color=2131099718;
    public static int purple_200=2131099755;
    public static int purple_500=2131099756;
    public static int purple_700=2131099757;
    public static int teal_200=2131099770;
    public static int teal_700=2131099771;
    public static int white=2131099776;
  }
  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background=2131230924;
    public static int ic_launcher_foreground=2131230925;
  }
  public static final class font {
    private font() {}
    public static int frick=2131296256;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher=2131623940;
    public static int ic_launcher_round=2131623941;
    public static int ic_make_home=2131623942;
    public static int icon=2131623943;
    public static int icon_add_again=2131623944;
    public static int icon_add_white=2131623945;
    public static int icon_back=2131623946;
    public static int icon_clear=2131623947;
    public static int icon_contact=2131623948;
    public static int icon_delete=2131623949;
    public static int icon_email=2131623950;
    public static int icon_history_login=2131623952;
    public static int icon_history_nodata=2131623953;
    public static int icon_home_vip=2131623954;
    public static int icon_image_loading=2131623955;
    public static int icon_imagenum=2131623956;
    public static int icon_jubao=2131623957;
    public static int icon_make_history=2131623958;
    public static int icon_make_home=2131623959;
    public static int icon_mine_point=2131623960;
    public static int icon_more_youjiantou=2131623961;
    public static int icon_pay_bg=2131623962;
    public static int icon_pay_close=2131623963;
    public static int icon_pay_icon1=2131623964;
    public static int icon_pay_icon2=2131623965;
    public static int icon_pay_icon3=2131623966;
    public static int icon_pay_icon4=2131623967;
    public static int icon_point=2131623968;
    public static int icon_point_black=2131623969;
    public static int icon_point_white=2131623970;
    public static int icon_points_pay=2131623971;
    public static int icon_points_pay_waring=2131623972;
    public static int icon_points_tab=2131623973;
    public static int icon_privacy=2131623974;
    public static int icon_sub_manage=2131623975;
    public static int icon_tab_history1=2131623976;
    public static int icon_tab_history2=2131623977;
    public static int icon_tab_home1=2131623978;
    public static int icon_tab_home2=2131623979;
    public static int icon_tab_setting1=2131623980;
    public static int icon_tab_setting2=2131623981;
    public static int icon_task_fail=2131623982;
    public static int icon_terms=2131623983;
    public static int icon_version=2131623984;
    public static int image_guide_image1=2131623985;
    public static int image_guide_image2=2131623986;
    public static int image_guide_tips1=2131623987;
    public static int image_guide_tips2=2131623988;
    public static int image_guide_tips3=2131623989;
    public static int image_mine_bg=2131623990;
    public static int image_point_pay_bg_normal=2131623991;
    public static int image_point_pay_bg_selected=2131623992;
    public static int loading_appname=2131623993;
    public static int loading_bg=2131623994;
    public static int loading_icon=2131623995;
    public static int main_bg=2131623996;
    public static int q = 2131623997;
    public static int icon_back_back = 2131623998;
    public static int play_detail_five = 2131623999;
    public static int play_detail_third = 2131624000;
    public static int icon_points_noData = 2131624001;
  }
  public static final class raw {
    private raw() {}
    public static int banner = 2131755008;
    public static int guide_video=2131755012;
  }
  public static final class string {
    private string() {}
    public static int AI_Coloring_Page = 2131820544;
    public static int AI_Coloring_Page_des = 2131820545;
    public static int Add_Photo = 2131820546;
    public static int Add_Points = 2131820547;
    public static int Back_to_Home = 2131820548;
    public static int Buy_Points = 2131820549;
    public static int Change_Photo = 2131820550;
    public static int Contact_Us = 2131820551;
    public static int Continue = 2131820552;
    public static int Current_Version = 2131820553;
    public static int Generate = 2131820554;
    public static int Generate_text1 = 2131820555;
    public static int Generate_text2 = 2131820556;
    public static int Generation_Issues = 2131820557;
    public static int History = 2131820558;
    public static int History_Login = 2131820559;
    public static int I_accept_the = 2131820560;
    public static int Inappropriate_Content = 2131820561;
    public static int Insufficient_points = 2131820562;
    public static int More = 2131820563;
    public static int More_info = 2131820564;
    public static int My_Points = 2131820565;
    public static int Next_reward_time = 2131820566;
    public static int Others_Optional = 2131820567;
    public static int PRO = 2131820568;
    public static int Points = 2131820569;
    public static int Points_Terms = 2131820570;
    public static int Points_date_str = 2131820571;
    public static int Points_nodata = 2131820572;
    public static int Points_num_str = 2131820573;
    public static int Points_text1 = 2131820574;
    public static int Points_text2 = 2131820575;
    public static int Privacy_Policy = 2131820576;
    public static int Restore = 2131820577;
    public static int Save_to_Phone = 2131820578;
    public static int See_All = 2131820579;
    public static int Select_Style = 2131820580;
    public static int Submit = 2131820581;
    public static int Submitting_message = 2131820582;
    public static int Subscription_Management = 2131820583;
    public static int Subscription_expired = 2131820584;
    public static int Terms_of_Use = 2131820585;
    public static int Try = 2131820586;
    public static int Try_Again = 2131820587;
    public static int Try_Now = 2131820588;
    public static int View_Now = 2131820589;
    public static int Your_Points = 2131820590;
    public static int app_name = 2131820621;
    public static int gcm_defaultSenderId = 2131820711;
    public static int google_api_key = 2131820712;
    public static int google_app_id = 2131820713;
    public static int google_crash_reporting_api_key = 2131820714;
    public static int google_storage_bucket = 2131820715;
    public static int guide_des1 = 2131820716;
    public static int guide_des2 = 2131820717;
    public static int guide_des3 = 2131820718;
    public static int guide_title1 = 2131820719;
    public static int guide_title2 = 2131820720;
    public static int guide_title3 = 2131820721;
    public static int history_nodata = 2131820722;
    public static int history_nodata2 = 2131820723;
    public static int image_num = 2131820724;
    public static int make_error_message = 2131820785;
    public static int make_error_title = 2131820786;
    public static int make_loading_message = 2131820787;
    public static int make_success_message = 2131820788;
    public static int mine_text1 = 2131820789;
    public static int mine_text2 = 2131820790;
    public static int mine_text3 = 2131820791;
    public static int mine_text4 = 2131820792;
    public static int mine_text5 = 2131820793;
    public static int mine_text6 = 2131820794;
    public static int mine_text7 = 2131820795;
    public static int mine_text8 = 2131820796;
    public static int no_orders = 2131820798;
    public static int pay_des_text1 = 2131820800;
    public static int pay_des_text2 = 2131820801;
    public static int pay_des_text3 = 2131820802;
    public static int pay_des_text4 = 2131820803;
    public static int pay_title_text = 2131820804;
    public static int point_num = 2131820805;
    public static int points_dialog_message = 2131820806;
    public static int points_url = 2131820807;
    public static int privacy_policy_url = 2131820809;
    public static int project_id = 2131820810;
    public static int report_edit_hint = 2131820813;
    public static int request_error = 2131820814;
    public static int successfully = 2131820822;
    public static int tab_history=2131820825;
    public static int tab_home=2131820826;
    public static int tab_setting=2131820827;
    public static int terms_of_use_url = 2131820830;
    public static int reward_points = 2131820831;
  }
  public static final class style {
      private style() {}
      public static int Theme_A_Coloryz = 2131886366;
      public static int Theme_transparent = 2131886399;
  }
  public static final class xml {
      private xml() {}
      public static int backup_rules = 2132017154;
      public static int data_extraction_rules = 2132017156;
  }
}
