package com.misarel.android.operatorpayment.iap;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}

	public static final class string {
		public static final int action_settings = 0x7f060001;
		public static final int app_name = 0x7f060014;
		public static final int app_name_cuccwo = 0x7f06001a;
		public static final int app_name_distinct = 0x7f060016;
		public static final int app_name_fluency = 0x7f060015;
		public static final int app_name_jj = 0x7f06001b;
		public static final int app_name_mini = 0x7f060018;
		public static final int app_name_mitalk = 0x7f060017;
		public static final int app_name_mobilemm = 0x7f060019;

		public static final int photo_select = 0x7f06001c;
		public static final int pay_callback_toast = 0x7f060004;
		public static final int alipay_confirm_install = 0x7f060007;
		public static final int alipay_confirm_install_hint = 0x7f060006;
		public static final int alipay_remote_call_failed = 0x7f060005;
		public static final int animal_app_name = 0x7f060008;
		public static final int animal_company_name = 0x7f06000a;
		public static final int animal_fc_tel = 0x7f060009;
		public static final int animal_tip_timeline_not_support = 0x7f06000c;
		public static final int animal_tip_weixin_not_install = 0x7f06000b;
		public static final int animal_title_pay_disable = 0x7f06000d;
		public static final int animal_tip_pay_change_airplane_mode = 0x7f06000e;
		public static final int animal_tip_check_sim_state = 0x7f06000f;
		public static final int animal_button_goto_airplane_setting = 0x7f060010;
		public static final int animal_button_disable_confirm = 0x7f060011;

		public static final int animal_button_ok = 0x7f060012;

		public static final int animal_tip_pay_fail_try_other_ways = 0x7f06001d;
		
		public static final int animal_tip_pay_in_process = 0x7f06001e;

		public static final int youku_video_btn_return = 0x7f060013;
		public static final int gsp_android_app_name = 0x7f060000;
		public static final int hello_world_cn = 0x7f060002;
		public static final int hello_world_en = 0x7f060003;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;

		public static final int AppTheme = 0x7f070001;

	}
}
