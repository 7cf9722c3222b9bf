package com.selmelio.android.libhebase;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class string {
        public static final int action_settings = 2131099649;
        public static final int alipay_confirm_install = 2131099655;
        public static final int alipay_confirm_install_hint = 2131099654;
        public static final int alipay_remote_call_failed = 2131099653;
        public static final int animal_app_name = 2131099656;
        public static final int animal_button_disable_confirm = 2131099665;
        public static final int animal_button_goto_airplane_setting = 2131099664;
        public static final int animal_button_ok = 2131099666;
        public static final int animal_company_name = 2131099658;
        public static final int animal_fc_tel = 2131099657;
        public static final int animal_tip_check_sim_state = 2131099663;
        public static final int animal_tip_pay_change_airplane_mode = 2131099662;
        public static final int animal_tip_timeline_not_support = 2131099660;
        public static final int animal_tip_weixin_not_install = 2131099659;
        public static final int animal_title_pay_disable = 2131099661;
        public static final int app_name = 2131099668;
        public static final int app_name_cuccwo = 2131099674;
        public static final int app_name_distinct = 2131099670;
        public static final int app_name_fluency = 2131099669;
        public static final int app_name_jj = 2131099675;
        public static final int app_name_mini = 2131099672;
        public static final int app_name_mitalk = 2131099671;
        public static final int app_name_mobilemm = 2131099673;
        public static final int gsp_android_app_name = 2131099648;
        public static final int hello_world_cn = 2131099650;
        public static final int hello_world_en = 2131099651;
        public static final int pay_callback_toast = 2131099652;
        public static final int photo_select = 2131099676;
        public static final int youku_video_btn_return = 2131099667;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
