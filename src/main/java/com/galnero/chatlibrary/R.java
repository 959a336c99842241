package com.galnero.chatlibrary;

public final class R {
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
}
