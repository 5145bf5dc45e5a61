package com.elrevan.googleplay;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int scale = 2131951641;

        private anim() {
        }
    }

    public static final class attr {
        public static int isConvertDaysToHours = 2130968770;
        public static int isHideTimeBackground = 2130968772;
        public static int isShowDay = 2130968774;
        public static int isShowHour = 2130968775;
        public static int isShowMillisecond = 2130968776;
        public static int isShowMinute = 2130968777;
        public static int isShowSecond = 2130968778;
        public static int isShowTimeBgBorder = 2130968779;
        public static int isShowTimeBgDivisionLine = 2130968780;
        public static int isSuffixTextBold = 2130968781;
        public static int isTimeTextBold = 2130968782;
        public static int suffix = 2130968928;
        public static int suffixDay = 2130968929;
        public static int suffixDayLeftMargin = 2130968930;
        public static int suffixDayRightMargin = 2130968931;
        public static int suffixGravity = 2130968932;
        public static int suffixHour = 2130968933;
        public static int suffixHourLeftMargin = 2130968934;
        public static int suffixHourRightMargin = 2130968935;
        public static int suffixLRMargin = 2130968936;
        public static int suffixMillisecond = 2130968937;
        public static int suffixMillisecondLeftMargin = 2130968938;
        public static int suffixMinute = 2130968939;
        public static int suffixMinuteLeftMargin = 2130968940;
        public static int suffixMinuteRightMargin = 2130968941;
        public static int suffixSecond = 2130968942;
        public static int suffixSecondLeftMargin = 2130968943;
        public static int suffixSecondRightMargin = 2130968944;
        public static int suffixTextColor = 2130968945;
        public static int suffixTextSize = 2130968946;
        public static int timeBgBorderColor = 2130968974;
        public static int timeBgBorderRadius = 2130968975;
        public static int timeBgBorderSize = 2130968976;
        public static int timeBgColor = 2130968977;
        public static int timeBgDivisionLineColor = 2130968978;
        public static int timeBgDivisionLineSize = 2130968979;
        public static int timeBgRadius = 2130968980;
        public static int timeBgSize = 2130968981;
        public static int timeTextColor = 2130968982;
        public static int timeTextSize = 2130968983;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int black6 = 2131099682;
        public static int black9 = 2131099683;
        public static int detain_btn_end_color = 2131099705;
        public static int detain_btn_start_color = 2131099706;
        public static int detain_des_color = 2131099707;
        public static int email_login_background = 2131099712;
        public static int email_login_edit_bg = 2131099713;
        public static int email_login_edit_hint_color = 2131099714;
        public static int email_login_edit_text_color = 2131099715;
        public static int email_login_enabled = 2131099716;
        public static int email_login_selected = 2131099717;
        public static int email_login_text_color = 2131099718;
        public static int purple_200 = 2131099755;
        public static int purple_500 = 2131099756;
        public static int purple_700 = 2131099757;
        public static int teal_200 = 2131099770;
        public static int teal_700 = 2131099771;
        public static int white = 2131099776;

        private color() {
        }
    }

    public static final class drawable {
        public static int dialog_loading_bg = 2131230827;
        public static int email_login_btn_enabled = 2131230828;
        public static int email_login_btn_selected = 2131230829;
        public static int email_login_edit_enabled_sty = 2131230830;
        public static int email_login_edit_selected_sty = 2131230831;
        public static int email_login_send_enabled = 2131230832;
        public static int email_login_send_selected = 2131230833;
        public static int gg_detain_btn_sty = 2131230915;
        public static int ic_launcher_background = 2131230924;
        public static int ic_launcher_foreground = 2131230925;
        public static int pg = 2131230939;

        private drawable() {
        }
    }

    public static final class id {
        public static int backBtn = 2131361866;
        public static int back_btn = 2131361867;
        public static int bg = 2131361869;
        public static int bottom = 2131361871;
        public static int bottomLayout = 2131361872;
        public static int btn = 2131361874;
        public static int center = 2131361877;
        public static int closeBtn = 2131361882;
        public static int codeEditText = 2131361883;
        public static int continueBtn = 2131361891;
        public static int countDown = 2131361892;
        public static int dialog_login_email = 2131361899;
        public static int emailEditText = 2131361904;
        public static int email_activity_bottom_policy = 2131361905;
        public static int email_login_delete_img = 2131361906;
        public static int loadingLayout = 2131361993;
        public static int loginButton = 2131361995;
        public static int logo = 2131361996;
        public static int lottieView = 2131361997;
        public static int message = 2131362002;
        public static int name = 2131362005;
        public static int payInfo = 2131362017;
        public static int ppBtn = 2131362019;
        public static int progressBar1 = 2131362020;
        public static int ratio = 2131362024;
        public static int restoreBtn = 2131362027;
        public static int root_layout = 2131362031;
        public static int saveLayout = 2131362033;
        public static int sendCodeButton = 2131362051;
        public static int tc_view = 2131362086;
        public static int title = 2131362093;
        public static int title_bar = 2131362095;
        public static int top = 2131362097;
        public static int topLayout = 2131362098;
        public static int useBtn = 2131362112;
        public static int webView = 2131362122;
        public static int yj = 2131362128;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int gg_activity_detain_dialog = 2131558440;
        public static int gg_activity_email_login = 2131558441;
        public static int gg_activity_privacy = 2131558442;
        public static int gg_dialog_loading = 2131558443;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int gg_detain_dialog_bg = 2131623936;
        public static int gg_detain_dialog_close = 2131623937;
        public static int gg_detain_dialog_des_bg = 2131623938;
        public static int gg_detain_dialog_save_bg = 2131623939;
        public static int ic_launcher = 2131623940;
        public static int ic_launcher_round = 2131623941;
        public static int icon_back = 2131623946;
        public static int icon_email = 2131623950;
        public static int icon_grey_delete = 2131623951;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820621;
        public static int detain_des = 2131820651;
        public static int detain_limited_time_offer = 2131820652;
        public static int detain_privacy_policy = 2131820653;
        public static int detain_restore = 2131820654;
        public static int detain_save = 2131820655;
        public static int detain_terms_of_use = 2131820656;
        public static int email_login_privacy_policy = 2131820658;
        public static int email_login_code_sent = 2131820659;
        public static int loading = 2131820727;
        public static int no_orders = 2131820798;
        public static int privacy_policy = 2131820808;
        public static int privacy_policy_url = 2131820809;
        public static int terms_of_use = 2131820829;
        public static int terms_of_use_url = 2131820830;

        private string() {
        }
    }

    public static final class style {
        public static int MyDialog = 2131886277;
        public static int mystyle = 2131886475;

        private style() {
        }
    }

    public static final class styleable {
        public static int CountdownView_isConvertDaysToHours = 0;
        public static int CountdownView_isHideTimeBackground = 1;
        public static int CountdownView_isShowDay = 2;
        public static int CountdownView_isShowHour = 3;
        public static int CountdownView_isShowMillisecond = 4;
        public static int CountdownView_isShowMinute = 5;
        public static int CountdownView_isShowSecond = 6;
        public static int CountdownView_isShowTimeBgBorder = 7;
        public static int CountdownView_isShowTimeBgDivisionLine = 8;
        public static int CountdownView_isSuffixTextBold = 9;
        public static int CountdownView_isTimeTextBold = 10;
        public static int CountdownView_suffix = 11;
        public static int CountdownView_suffixDay = 12;
        public static int CountdownView_suffixDayLeftMargin = 13;
        public static int CountdownView_suffixDayRightMargin = 14;
        public static int CountdownView_suffixGravity = 15;
        public static int CountdownView_suffixHour = 16;
        public static int CountdownView_suffixHourLeftMargin = 17;
        public static int CountdownView_suffixHourRightMargin = 18;
        public static int CountdownView_suffixLRMargin = 19;
        public static int CountdownView_suffixMillisecond = 20;
        public static int CountdownView_suffixMillisecondLeftMargin = 21;
        public static int CountdownView_suffixMinute = 22;
        public static int CountdownView_suffixMinuteLeftMargin = 23;
        public static int CountdownView_suffixMinuteRightMargin = 24;
        public static int CountdownView_suffixSecond = 25;
        public static int CountdownView_suffixSecondLeftMargin = 26;
        public static int CountdownView_suffixSecondRightMargin = 27;
        public static int CountdownView_suffixTextColor = 28;
        public static int CountdownView_suffixTextSize = 29;
        public static int CountdownView_timeBgBorderColor = 30;
        public static int CountdownView_timeBgBorderRadius = 31;
        public static int CountdownView_timeBgBorderSize = 32;
        public static int CountdownView_timeBgColor = 33;
        public static int CountdownView_timeBgDivisionLineColor = 34;
        public static int CountdownView_timeBgDivisionLineSize = 35;
        public static int CountdownView_timeBgRadius = 36;
        public static int CountdownView_timeBgSize = 37;
        public static int CountdownView_timeTextColor = 38;
        public static int CountdownView_timeTextSize = 39;
        public static int[] CountdownView = new int[]{2130968770, 2130968772, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983};

        private styleable() {
        }
    }
}
