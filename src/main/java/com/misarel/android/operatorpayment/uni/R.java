package com.misarel.android.operatorpayment.uni;

public final class R {
	public static final class string {
		public final static int gsp_android_app_name= 0x7f060000;
		public final static int action_settings=0x7f060001;

		public final static int hello_world_cn = 0x7f060002;
		public final static int hello_world_en = 0x7f060003;

		public final static int pay_callback_toast = 0x7f060004;
		public final static int alipay_remote_call_failed = 0x7f060005;
		public final static int alipay_confirm_install_hint = 0x7f060006;
		public final static int alipay_confirm_install = 0x7f060007;

		public final static int animal_app_name = 0x7f060008;
		public final static int animal_fc_tel = 0x7f060009;
		public final static int animal_company_name = 0x7f06000a;
		public final static int animal_tip_weixin_not_install = 0x7f06000b;
		public final static int animal_tip_timeline_not_support = 0x7f06000c;
		public final static int animal_title_pay_disable = 0x7f06000d;
		public final static int animal_tip_pay_change_airplane_mode = 0x7f06000e;
		public final static int animal_tip_check_sim_state = 0x7f06000f;
		public final static int animal_button_goto_airplane_setting = 0x7f060010;
		public final static int animal_button_disable_confirm = 0x7f060011;
		public final static int animal_button_ok = 0x7f060012;

		public final static int youku_video_btn_return = 0x7f060013;

		public final static int app_name = 0x7f060014;
		public final static int app_name_fluency = 0x7f060015;
		public final static int app_name_distinct = 0x7f060016;
		public final static int app_name_mitalk = 0x7f060017;
		public final static int app_name_mini = 0x7f060018;
		public final static int app_name_mobilemm = 0x7f060019;
		public final static int app_name_cuccwo = 0x7f06001a;
		public final static int app_name_jj = 0x7f06001b;

		public final static int photo_select = 0x7f06001c;
	}
	
	
	public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;	
		public static final int Theme_billing_dialog=0x7f070002;		
	}
}
