package com.galnero.common;

public final class R {
    public static final class attr {
    	public static final int layout_heightPercent=0x7f010057;
		public static final int layout_marginBottomPercent=0x7f01005c;
		public static final int layout_marginEndPercent=0x7f01005e;
		public static final int layout_marginLeftPercent=0x7f010059;
		public static final int layout_marginPercent=0x7f010058;
		public static final int layout_marginRightPercent=0x7f01005b;
		public static final int layout_marginStartPercent=0x7f01005d;
		public static final int layout_marginTopPercent=0x7f01005a;
		public static final int layout_widthPercent=0x7f010056;
    }
    public static final class drawable {
    	public static final int ic_launcher=0x7f0200c4;
    }
    public static final class string {
    	public static final int app_name=0x7f070040;
		public static final int rc_info_forbidden_to_talk=0x7f070059;
		public static final int rc_info_not_in_chatroom=0x7f07005a;
		public static final int rc_info_not_in_discussion=0x7f07005b;
		public static final int rc_info_not_in_group=0x7f07005c;
		public static final int rc_notification_contact=0x7f07005d;
		public static final int rc_notification_msg=0x7f07005e;
		public static final int rc_notification_new_msg=0x7f07005f;
		public static final int rc_notification_new_plural_msg=0x7f070060;
		public static final int rc_notification_send=0x7f070061;
		public static final int rc_notification_ticker_text=0x7f070062;
		public static final int rc_rejected_by_blacklist_prompt=0x7f070063;
		public static final int rc_voice_cancel=0x7f070064;
		public static final int rc_voice_failure=0x7f070065;
		public static final int rc_voice_rec=0x7f070066;
		public static final int rc_voice_short=0x7f070067;
    }
	public static final class style {
		public static final int AppTheme=0x7f090078;
		public static final int AppBaseTheme=0x7f090003;
	}
	public static final class styleable {

		public static final int[] PercentLayout_Layout = new int[] {
				R.attr.layout_widthPercent, R.attr.layout_heightPercent,
				R.attr.layout_marginPercent, R.attr.layout_marginLeftPercent,
				R.attr.layout_marginTopPercent, R.attr.layout_marginRightPercent,
				R.attr.layout_marginBottomPercent, R.attr.layout_marginStartPercent,
				R.attr.layout_marginEndPercent};
		public static final int PercentLayout_Layout_layout_widthPercent = 0;
		public static final int PercentLayout_Layout_layout_heightPercent = 1;
		public static final int PercentLayout_Layout_layout_marginPercent = 2;
		public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
		public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
		public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
		public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
		public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
		public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
	}

}
