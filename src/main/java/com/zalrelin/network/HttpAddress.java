/*
 * Compile-time configuration of the server endpoints. PREFIX picks the environment and feeds TEST
 * and HOST_URL, so every API path built on HOST_URL moves with it. The jump, driver, report and
 * socket hosts are built from HOST_BASE alone and stay the same in every environment, while TEST
 * also chooses the socket key. Since all values are constants, classes using them keep the old
 * strings until they are recompiled.
 */
package com.zalrelin.network;

public interface HttpAddress {
    /* IP */
    String HOST_BASE = "transit.example";
    /**
     * 环境前缀: 开发 "dev.", 测试 "test.", 正式 ""
     */
    String PREFIX = "";
    /**
     * TEST is true only for the "dev." and "test." prefixes; the empty release prefix and any
     * other value give false.
     */
    boolean TEST = PREFIX.equals("dev.") || PREFIX.equals(
            "test.");
    /**
     * With PREFIX "test." the host gains a leading test. label before api.; with "" it starts
     * directly at api.
     */
    String HOST_URL = "http://" + PREFIX + "api." + HOST_BASE;
    String WECHAT_HOST_URL = "http://jump." + HOST_BASE;
    /**
     * This is a format pattern: String.format(JUMP_URL, "about") yields the same string as
     * URL_ABOUT.
     */
    String JUMP_URL = WECHAT_HOST_URL + "/common/load?page=%s";
    String URL_ABOUT = "http://jump." + HOST_BASE
            + "/common/load?page=about";
    String URL_REGISTER_AGREEMENT = "http://jump."
            + HOST_BASE + "/common/load?page=register_agreement";
    /**
     * Unlike HOST_URL, this host ignores PREFIX, so a dev or test build still points to the same
     * driver pages.
     */
    String URL_CAR_RENTAL_DETAIL = "http://driver." + HOST_BASE + "/src/line_detail.html";
    /* PORT */
    int APP_PORT = 80;
    /* URL */
    String URL_MENBER_VERIFY = HOST_URL + "/authentication/auth_verify";
    /**
     * Each endpoint in this block is HOST_URL plus a fixed path, so it follows the environment
     * PREFIX.
     */
    String URL_SEND_VOICE_MSG = HOST_URL + "/authentication/send_voice_auth_msg";
    String URL_AUTH_MSG = HOST_URL + "/authentication/send_auth_msg";
    String URL_LOGOUT = HOST_URL + "/authentication/logout";

    String URL_GET_RECORD_LIST = HOST_URL + "/driver/get_record_list";
    String URL_GET_RONGCLOUD_TOKEN = HOST_URL + "/chat/get_rongcloud_token";
    String URL_GET_LEANCLOUD_TOKEN = HOST_URL + "/chat/signature";
    String URL_INPUT_PROFILE = HOST_URL + "/driver/input_info";//入职信息填写
    String URL_PRE_INPUT_PROFILE = HOST_URL + "/driver/pre_input_profile";//获取已经填写的信息
    String URL_CHECK_BASIC_INFO = HOST_URL + "/driver/check_basic_info";//检查基本信息
    String URL_UPLOAD_CHECKED_TICKETS = HOST_URL + "/driver/upload_ticket_list";//上传已检票列表
    String URL_GET_COMMON_DATA = HOST_URL + "/app/get_common_data";
    String URL_SUBMIT_RECORD = HOST_URL + "/driver/submit_record";
    String URL_GET_CURRENT_LINE_LIST = HOST_URL + "/driver/get_current_line_list";
    String URL_GET_CAR_RENTAL_ORDER_LIST = HOST_URL + "/driver/get_chartered_order_list";
    String URL_CAR_RENTAL_ORDER_DETAIL = HOST_URL + "/driver/get_chartered_order_detail";//包车订单详情
    String URL_PRE_CAR_RENTAL_FINAL = HOST_URL + "/driver/pretreatment_chartered_final";//包车收款项目清单(预处理)
    String URL_SUBMIT_CAR_RENTAL_FINAL = HOST_URL + "/driver/submit_chartered_final";//提交包车收款数据
    String URL_GET_CHARTERED_FINAL_ITEM = HOST_URL + "/driver/get_chartered_final_item";//收款详情
    String URL_END_LINE = HOST_URL + "/driver/end_line";//结单
    String URL_UPLOAD_PAPGERWORK = HOST_URL + "/driver/upload_paperwork";//上传单据
    String URL_GET_CURRENT_TICKET_LIST = HOST_URL + "/driver/get_current_ticket_list";//获取当前线路的乘客列表
    String URL_GET_LINE_TICKET_LIST = HOST_URL + "/driver/get_line_tickets";//获取线路的乘客列表
    String URL_GET_LINE_MEMBERS = HOST_URL + "/driver/get_line_members";//获取当前线路的成员列表
    String URL_REPORT_GPS = HOST_URL + "/driver/report_gps";//上报GPS坐标
    String URL_GET_SHARE = HOST_URL + "/share/get_share_url";
    String URL_UPLOAD_LOGO = HOST_URL + "/driver/upload_logo";
    String URL_GET_TRIP_SCORE = HOST_URL + "/driver/trip_score";//司机单次评分
    String URL_UPLOAD_IMAGE = HOST_URL + "/driver/upload_img";
    String URL_START_LINE = HOST_URL + "/driver/start_line";//出发
    String URL_GET_LINE_PATH = HOST_URL + "/line/get_line_route";
    String URL_UPLOAD_PUBLIC_IMAGE = HOST_URL + "/app/upload_public_image";
    String URL_GET_NOTICE_LIST = HOST_URL + "/driver/get_notice_list";
    String URL_MY_ORDER_LIST = HOST_URL + "/driver/get_driver_scheduling";
    String URL_MY_ORDER_LIST_BY_TAB = HOST_URL + "/driver/get_driver_scheduling_tab";
    String URL_GET_DRIVER_DETAIL = HOST_URL + "/driver/profile";
    String URL_UPDATE_PROFILE = HOST_URL + "/driver/update_info";
    String URL_GET_COUNTS = HOST_URL + "/driver/get_counts";
    String URL_CLEAN_COUNTS = HOST_URL + "/driver/clean_counts";
    String URL_CHECK_NEW_VERSION = HOST_URL
            + "/update/check_update";
    String URL_FEED_BACK = HOST_URL + "/driver/feed_back";//意见反馈
    String URL_GET_DAY_LINE_LIST = HOST_URL + "/driver/get_day_line_list";//获取当日所有线路
    String URL_GET_CHAT_ROOM_INFO = HOST_URL + "/chat/get_rongcloud_group";//获取聊天室信息
    /**
     *  上报数据接口
     */
    String REPORT_URL = "http://report." + HOST_BASE;
    /**
     * URL_REPORT and URL_REPORT_ERROR repeat the host of REPORT_URL instead of reusing it, so a
     * host change must be made in all three.
     */
    String URL_REPORT = "http://report."
            + HOST_BASE + "/report/stat";
    String URL_REPORT_ERROR = "http://report."
            + HOST_BASE + "/report/error";

    /**
     * socket密钥
     */
    String SOCKET_KEY = TEST ? "xxxxxx" : "SOCKET_KEY_PLACEHOLDER";

    /**
     * socket地址与端口
     */
    String SOCKET_IP = "socket." + HOST_BASE;
    /**
     * The socket host ignores PREFIX and the port is fixed, while the key above still switches
     * with TEST.
     */
    int SOCKET_PORT = 8585;


    /* URL */
    String URL_GET_CHECK_PATCH = HOST_URL
            + "/update/check_patch";
}
