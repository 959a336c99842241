/*
 * Builds and sends every HTTP request the driver app makes to its backend, one public method per
 * endpoint. Each method fills a fresh xUtils RequestParams, either as query-string parameters for
 * GET calls or as body parameters for POST calls. It then hands the endpoint address, the caller's
 * listener, the params, an optional parser class and the caller's tag to a new UrlHttpUtils, and
 * returns that call's int result unchanged. The only shared state is the lazily created singleton;
 * no request data is kept between calls. Some methods first adjust the per-request UrlHttpUtils
 * (message notices off, longer timeouts) before sending.
 */
package com.zalrelin.network;

import android.os.Build;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.zalrelin.GApp;
import com.zalrelin.entity.ApkPatchParser;
import com.zalrelin.entity.CarRentalPriceItemInfo;
import com.zalrelin.network.parser.AdListParser;
import com.zalrelin.network.parser.DaDaServiceParser;
import com.zalrelin.network.parser.MemberMessageParser;
import com.zalrelin.network.parser.MyLineListParser;
import com.zalrelin.network.parser.RejectReasonParser;
import com.zalrelin.network.parser.AllOrderListParser;
import com.zalrelin.network.parser.CarRentalFinalItemParser;
import com.zalrelin.network.parser.CarRentalOrderDetailParser;
import com.zalrelin.network.parser.CarRentalOrderListParser;
import com.zalrelin.network.parser.ChatRoomInfoParser;
import com.zalrelin.network.parser.CheckNewVersionParser;
import com.zalrelin.network.parser.CommonParser;
import com.zalrelin.network.parser.CountsParser;
import com.zalrelin.network.parser.CurrentTicketListParser;
import com.zalrelin.network.parser.DayLineListParser;
import com.zalrelin.network.parser.DriverDetailParser;
import com.zalrelin.network.parser.EndCarParser;
import com.zalrelin.network.parser.GetChatTokenParser;
import com.zalrelin.network.parser.LineTicketListParser;
import com.zalrelin.network.parser.LoginParser;
import com.zalrelin.network.parser.MyOrderListParser;
import com.zalrelin.network.parser.NotifyRecordParser;
import com.zalrelin.network.parser.OnAndOffSiteListParser;
import com.zalrelin.network.parser.PassengerListParser;
import com.zalrelin.network.parser.PreCarRentalFinalParser;
import com.zalrelin.network.parser.ShareDataParser;
import com.zalrelin.network.parser.StartCarParser;
import com.zalrelin.network.parser.SubmitCarRentalFinalParser;
import com.zalrelin.network.parser.TripScoreParser;
import com.zalrelin.network.parser.UploadAliImageParser;
import com.zalrelin.network.parser.UploadImageParser;
import com.zalrelin.utils.DoubleAgent;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton holder for all endpoint calls; it carries no per-request state, so any method may be
 * called in any order and as often as needed.
 */
public class UrlHttpManager implements HttpAddress {

    /**
     * Created lazily by getInstance on first use and then reused for the life of the process.
     */
    private static UrlHttpManager instance;

    /**
     * Private so callers must go through getInstance and share the single instance.
     */
    private UrlHttpManager() {
    }

    public static UrlHttpManager getInstance() {
        // First call creates the instance; later calls skip this branch and return the same
        // object. The check is not synchronized.
        if (instance == null) {
            instance = new UrlHttpManager();
        }
        return instance;
    }

    /**
     * Query values are built with "" + value, so a null tog_line_id or start_date is sent as the
     * literal text "null" rather than being omitted.
     */
    public int getLineMember(final UrlHttpListener<String> listener, String tog_line_id, String start_date, int nettag) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tog_line_id", "" + tog_line_id);
        params.addQueryStringParameter("start_date", "" + start_date);
        // PassengerListParser.class goes to UrlHttpUtils as the parser argument; the returned int
        // comes from UrlHttpUtils.get and is passed straight back to the caller.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/get_line_members", listener, params, PassengerListParser.class, nettag);
    }

    public int uploadCheckedTickets(final UrlHttpListener<String> listener, String checkedTicketsDataStr, int nettag) {

        RequestParams params = new RequestParams();
        // The tickets string goes out as one query parameter exactly as the caller built it; no
        // parser is supplied, so null is passed in the parser slot.
        params.addQueryStringParameter("ticket_list", checkedTicketsDataStr);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/upload_ticket_list", listener, params, null, nettag);
    }


    /**
     * Sends caller-built params unchanged, with no parser, to the address given in the call below.
     */
    public int urlTestRequest(final UrlHttpListener<String> listener, RequestParams params, int nettag) {
        return new UrlHttpUtils().get("url", listener, params, null, nettag);
    }

    /**
     * 登录
     *
     * @param listener
     * @param mobileStr
     * @param auth_code
     * @param nettag
     * @return
     */
    public int login(final UrlHttpListener<String> listener, String mobileStr, String auth_code, int nettag) {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", mobileStr);
        params.addQueryStringParameter("auth_code", auth_code);
        // Besides the phone number and code, the request reports the device model and Android
        // release string read from android.os.Build at call time.
        params.addQueryStringParameter("device_model", Build.MODEL);
        params.addQueryStringParameter("sys_version", Build.VERSION.RELEASE);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/authentication/auth_verify", listener, params, LoginParser.class, nettag);
    }

    /**
     * 获取验证码
     *
     * @param listener
     * @param mobile
     * @param nettag
     * @return
     */
    public int authMsg(final UrlHttpListener<String> listener, String mobile, int nettag) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", mobile);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/authentication/send_auth_msg", listener, params, null, nettag);
    }

    /**
     * 获取路线
     *
     * @param listener
     * @param tog_line_id
     * @param nettag
     * @return
     */
    public int getLinePath(final UrlHttpListener<String> listener, long tog_line_id, int nettag) {
        RequestParams params = new RequestParams();
        // The long id becomes its decimal text, for example 1024 becomes "1024".
        params.addQueryStringParameter("tog_line_id", "" + tog_line_id);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/line/get_line_route", listener, params, OnAndOffSiteListParser.class, nettag);
    }

    /**
     * 开始行程
     *
     * @param listener
     * @param tog_line_id
     * @param nettag
     * @return
     */
    public int startLine(final UrlHttpListener<String> listener, String tog_line_id, int nettag) {
        // Each request builds its own UrlHttpUtils, so turning notices off here affects only this
        // start-line call and not any other request.
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tog_line_id", "" + tog_line_id);
        // 1: GPS开启, 2: GPS关闭, 3: 无GPS设备
        int gps_status;
        // Hardware presence is checked first, so isOPenGps is consulted only when a GPS device
        // exists; without one the result is 3 regardless of settings.
        if (Utils.hasGPSDevice(GApp.instance())) {
            if (Utils.isOPenGps(GApp.instance())) {
                gps_status = 1;
            } else {
                gps_status = 2;
            }
        } else {
            gps_status = 3;
        }
        // Sent as decimal text, for example a device with GPS hardware switched off sends
        // gps_status=2.
        params.addQueryStringParameter("gps_status", "" + gps_status);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/start_line", listener, params, StartCarParser.class, nettag);

    }

    /**
     * 结束行程
     *
     * @param listener
     * @param trip_id
     * @param nettag
     * @return
     */
    public int endLine(final UrlHttpListener<String> listener, String trip_id, int nettag) {
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        // Notices are switched off on this per-call instance only, just as in startLine.
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("trip_id", trip_id);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/end_line", listener, params, EndCarParser.class, nettag);

    }

    /**
     * 获取包车结算项
     *
     * @param listener
     * @param nettag
     * @return
     */
    public int getCharteredFinalItem(final UrlHttpListener<String> listener, int nettag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        // No query parameters are added; an empty RequestParams is still passed so UrlHttpUtils
        // always receives a non-null params object.
        RequestParams params = new RequestParams();
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_chartered_final_item", listener, params, CarRentalFinalItemParser.class, nettag);

    }


    /**
     * 包车结算预处理
     *
     * @param listener
     * @param distance
     * @param orderId
     * @param inputLableMap
     * @param nettag
     * @return
     */
    public int preCarRentalFinal(final UrlHttpListener<String> listener, String distance, String orderId, HashMap<CarRentalPriceItemInfo, String> inputLableMap, int nettag) {
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("distance", distance);
        params.addQueryStringParameter("order_id", orderId);
        // A null or empty map adds no price parameters, so the request then carries only distance
        // and order_id.
        if (null != inputLableMap && inputLableMap.size() > 0) {
            String value;
            // HashMap keys come out in no fixed order, so the order of the price parameters in the
            // query string can differ between calls with the same map.
            for (Iterator it = inputLableMap.keySet().iterator(); it.hasNext(); ) {
                CarRentalPriceItemInfo carRentalPriceItemInfo = (CarRentalPriceItemInfo) it.next();
                value = inputLableMap.get(carRentalPriceItemInfo);
                // TextUtils.isEmpty treats both null and "" as empty, so blank inputs are skipped
                // rather than sent as zero.
                if (!TextUtils.isEmpty(value)) {
                    // Each item's name field becomes the parameter name and its value is
                    // multiplied by 100 before sending. If DoubleAgent.parseDouble reads "12.5" as
                    // 12.5, the product 1250.0 is appended by string concatenation as "1250.0",
                    // keeping the decimal part.
                    params.addQueryStringParameter(carRentalPriceItemInfo.name, "" + (DoubleAgent.parseDouble(value) * 100));
                }
            }
        }
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/pretreatment_chartered_final", listener, params, PreCarRentalFinalParser.class, nettag);

    }

    /**
     * 提交包车结算
     *
     * @param listener
     * @param distance
     * @param orderId
     * @param inputLableMap
     * @param nettag
     * @return
     */
    public int submitCarRentalFinal(final UrlHttpListener<String> listener, String distance, String orderId, HashMap<CarRentalPriceItemInfo, String> inputLableMap, int nettag) {
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("distance", distance);
        params.addQueryStringParameter("order_id", orderId);
        // Builds the price parameters exactly as preCarRentalFinal does; only the endpoint and
        // parser differ, so a change to one method's encoding must be made in both to keep the
        // submitted values matching the pretreated ones.
        if (null != inputLableMap && inputLableMap.size() > 0) {
            String value;
            for (Iterator it = inputLableMap.keySet().iterator(); it.hasNext(); ) {
                CarRentalPriceItemInfo carRentalPriceItemInfo = (CarRentalPriceItemInfo) it.next();
                value = inputLableMap.get(carRentalPriceItemInfo);
                if (!TextUtils.isEmpty(value)) {
                    // Same scaling as the pretreatment call: an input of "3" becomes "300.0" under
                    // the item's name.
                    params.addQueryStringParameter(carRentalPriceItemInfo.name, "" + (DoubleAgent.parseDouble(value) * 100));
                }
            }
        }
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/submit_chartered_final", listener, params, SubmitCarRentalFinalParser.class, nettag);
    }

    /**
     * 上报位置
     *
     * @param listener
     * @param trip_id
     * @param trip_lng
     * @param trip_lat
     * @param nettag
     * @return
     */
    public int reportGps(final UrlHttpListener<String> listener, String trip_id, String trip_lng, String trip_lat, int nettag) {

        // Longitude and latitude pass through as the caller's strings with no formatting or range
        // checks here.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("trip_id", trip_id);
        params.addQueryStringParameter("trip_lng", trip_lng);
        params.addQueryStringParameter("trip_lat", trip_lat);
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        // Notices are off for this per-call instance, as for the other trip calls.
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/report_gps", listener, params, null, nettag);
    }

    /**
     * 获取当条路线所有票列表
     *
     * @param listener
     * @param tog_line_id
     * @param start_date
     * @param object
     * @param nettag
     * @return
     */
    public int getLineTicketList(final UrlHttpListener<String> listener, String tog_line_id, String start_date, Object object, int nettag) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tog_line_id", "" + tog_line_id);
        params.addQueryStringParameter("start_date", "" + start_date);
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        // Uses the get overload that takes an extra object argument, passing the caller's object
        // between the parser class and the tag.
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_line_tickets", listener, params, LineTicketListParser.class, object, nettag);

    }

    /**
     * 获取车上当前多条路线所有票
     *
     * @param listener
     * @param nettag
     * @return
     */
    public int getCurrentTicketList(final UrlHttpListener<String> listener, int nettag) {

        RequestParams params = new RequestParams();
        // No query parameters; the request relies only on what UrlHttpUtils adds itself.
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_current_ticket_list", listener, params, CurrentTicketListParser.class, nettag);
    }

    /**
     * 意见反馈
     *
     * @param listener
     * @param content
     * @param tog_line_id
     * @param start_date
     * @param feedback_type
     * @param feedback_source
     * @param nettag
     * @return
     */
    public int feedBack(final UrlHttpListener<String> listener, String content, String tog_line_id, String start_date, String feedback_type, String feedback_source, int nettag) {
        // Unlike most methods here, the fields are body parameters and the request goes out with
        // post.
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        // tog_line_id is added twice, once under feedBackSource and once under tog_line_id below;
        // feedback_source receives its own argument separately.
        params.addBodyParameter("feedBackSource", tog_line_id);
        params.addBodyParameter("start_date", start_date);
        params.addBodyParameter("feedback_type", feedback_type);
        params.addBodyParameter("feedback_source", feedback_source);
        params.addBodyParameter("tog_line_id", tog_line_id);
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.post("http://api.shuttle-app.example/driver/feed_back", listener, params, null, nettag);
    }

    /**
     * 登出
     *
     * @param listener
     * @param nettag
     * @return
     */
    public int logout(final UrlHttpListener<String> listener, int nettag) {

        RequestParams params = new RequestParams();
        // Sends an empty parameter set with no parser; the result int comes back from
        // UrlHttpUtils.get.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/authentication/logout", listener, params, null, nettag);
    }

    /**
     * 获取公共数据
     *
     * @param listener
     * @param nettag
     * @return
     */
    public int getCommonData(final UrlHttpListener<String> listener, int nettag) {

        RequestParams params = new RequestParams();
        // The common-data response is given to CommonParser through the parser argument.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/app/get_common_data", listener, params, CommonParser.class, nettag);
    }

    /**
     * 检测新版本
     *
     * @param listener
     * @param nettag
     * @return
     */
    public int checkNewVersion(final UrlHttpListener<String> listener, int nettag) {

        RequestParams params = new RequestParams();
        // The update-check response is given to CheckNewVersionParser through the parser argument.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/update/check_update", listener, params, CheckNewVersionParser.class, nettag);
    }

    /**
     * 上报异常
     *
     * @param listener
     * @param data
     * @param nettag
     * @return
     */
    public int reportErrorData(final UrlHttpListener<String> listener, String data, int nettag) {

        RequestParams params = new RequestParams();
        // The error text is URL-encoded as UTF-8 before being added, so spaces become "+" and
        // other reserved characters become %XX escapes; a null data argument makes
        // URLEncoder.encode throw NullPointerException.
        try {
            params.addBodyParameter("data", URLEncoder.encode(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Error reports go to a separate report host rather than the api host the other methods
        // use.
        return new UrlHttpUtils().post("http://report.shuttle-app.example/report/error", listener, params, null, nettag);
    }

    /**
     * 上报行为
     *
     * @param listener
     * @param trigger_event
     * @param page_event
     * @param nettag
     * @return
     */
    public int reportData(final UrlHttpListener<String> listener, String trigger_event, String page_event, int nettag) {

        RequestParams params = new RequestParams();
        // Both event strings are sent as given, without the URL encoding that reportErrorData
        // applies.
        params.addBodyParameter("trigger_event", trigger_event);
        params.addBodyParameter("page_event", page_event);
        return new UrlHttpUtils().post("http://report.shuttle-app.example/report/stat", listener, params, null, nettag);
    }

    /**
     * 语音验证码
     *
     * @param listener
     * @param mobile
     * @param nettag
     * @return
     */
    public int sendVoiceMsg(final UrlHttpListener<String> listener, String mobile, int nettag) {

        RequestParams params = new RequestParams();
        // Takes the same single mobile parameter as authMsg, but targets the voice-code endpoint.
        params.addQueryStringParameter("mobile", mobile);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/authentication/send_voice_auth_msg", listener, params, null, nettag);
    }

    /**
     * 获取当天执行的行程
     *
     * @param listener
     * @param tag
     * @return
     */
    public int getTodayScheduleList(final UrlHttpListener<String> listener, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // Targets the same address as getCurrentLineList further down, but the response goes to
        // MyOrderListParser instead of MyLineListParser.
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_current_line_list", listener, params, MyOrderListParser.class, tag);
    }

    /**
     * 获取我的行程
     *
     * @param listener
     * @param startdate
     * @param pageIndex
     * @param pageSize
     * @param tag
     * @return
     */
    public int getMyScheduleList(final UrlHttpListener<String> listener, String startdate, int pageIndex, int pageSize, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // start_date is added only when StringUtil.isEmptyString reports it non-empty; otherwise
        // the request carries just the paging fields.
        if (!StringUtil.isEmptyString(startdate)) {
            params.addQueryStringParameter("start_date", startdate);
        }
        // Paging values go out as decimal text, for example pageIndex 0 and pageSize 20 become
        // date_page_index=0 and date_page_size=20.
        params.addQueryStringParameter("date_page_size", "" + pageSize);
        params.addQueryStringParameter("date_page_index", "" + pageIndex);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_driver_scheduling", listener, params, AllOrderListParser.class, tag);
    }

    /**
     * 获取tab数量
     *
     * @param listener
     * @param type
     * @param tag
     * @return
     */
    public int getCounts(final UrlHttpListener<String> listener, int type, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // The type selects which tab counts are fetched; cleanCounts sends the same parameter to
        // clear them.
        params.addQueryStringParameter("type", "" + type);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_counts", listener, params, CountsParser.class, tag);
    }

    /**
     * 清除tab数量
     *
     * @param listener
     * @param type
     * @param tag
     * @return
     */
    public int cleanCounts(final UrlHttpListener<String> listener, int type, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // Same single type parameter as getCounts; no parser is passed, so only the listener sees
        // the result.
        params.addQueryStringParameter("type", "" + type);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/clean_counts", listener, params, null, tag);
    }

    /**
     * 获取我的行程(新)
     *
     * @param listener
     * @param tab
     * @param pageIndex
     * @param pageSize
     * @param tag
     * @return
     */
    public int getMyScheduleListByTab(final UrlHttpListener<String> listener, int tab, int pageIndex, int pageSize, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // Pages by tab number instead of the start date that getMyScheduleList uses, and shares
        // AllOrderListParser with it.
        params.addQueryStringParameter("tab", "" + tab);
        params.addQueryStringParameter("date_page_index", "" + pageIndex);
        params.addQueryStringParameter("date_page_size", "" + pageSize);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_driver_scheduling_tab", listener, params, AllOrderListParser.class, tag);
    }

    /**
     * 跳转链接接口
     *
     * @param page
     * @return
     */
    public static String getJumpUrl(String page) {
        // Static and makes no request. page is placed into the query by String.format without URL
        // encoding, so null becomes the text "null"; the resulting address is then passed through
        // UrlHttpUtils.addCommond and that result is returned.
        return UrlHttpUtils.addCommond(String.format("http://jump.shuttle-app.example/common/load?page=%s", page));
    }

    /**
     * 接送日程
     *
     * @param listener
     * @param start_date
     * @param end_date
     * @param tag
     * @return
     */
    public int getDayLineList(final UrlHttpListener<String> listener, String start_date, String end_date, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        RequestParams params = new RequestParams();
        // Both date bounds are sent exactly as given; any range checking is left to the server.
        params.addQueryStringParameter("start_date", start_date);
        params.addQueryStringParameter("end_date", end_date);
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_day_line_list", listener, params, DayLineListParser.class, tag);
    }

    /**
     * 获取个人资料
     *
     * @param listener
     * @param tag
     * @return
     */
    public int getDriverDetail(final UrlHttpListener<String> listener, int tag) {

        RequestParams params = new RequestParams();
        // No parameters; the profile response is given to DriverDetailParser.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/profile", listener, params, DriverDetailParser.class, tag);
    }

    /**
     * 获取行程分数
     *
     * @param listener
     * @param together_line_id
     * @param start_date
     * @param tag
     * @return
     */
    public int getTripScore(final UrlHttpListener<String> listener, String together_line_id, String start_date, int tag) {

        RequestParams params = new RequestParams();
        // This endpoint uses the parameter name together_line_id, not tog_line_id as startLine and
        // getLinePath do.
        params.addQueryStringParameter("together_line_id", together_line_id);
        params.addQueryStringParameter("start_date", start_date);
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/trip_score", listener, params, TripScoreParser.class, tag);
    }

    /**
     * 资料录入接口
     *
     * @param listener
     * @param name
     * @param card
     * @param permit_type
     * @param permit
     * @param permit_start_date
     * @param permit_end_date
     * @param permit_date
     * @param certificate
     * @param certificate_start_date
     * @param certificate_end_date
     * @param certificate_date
     * @param card_pic_file
     * @param permit_pic_file
     * @param certificate_pic_file
     * @param tag
     */
    public int inputProfile(final UrlHttpListener<String> listener, String name, String card, String permit_type,
                            String permit, String permit_start_date, String permit_end_date, String permit_date,
                            String certificate, String certificate_start_date, String certificate_end_date,
                            String certificate_date, String card_pic_file, String permit_pic_file, String certificate_pic_file,
                            int tag) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        // 身份证号第17位: 奇数为男, 偶数为女
        int sex = Integer.parseInt("" + card.charAt(16));
        if (sex % 2 == 1) {
            params.addBodyParameter("sex", "1");
        } else {
            params.addBodyParameter("sex", "2");
        }
        params.addBodyParameter("card", card);
        params.addBodyParameter("permit_type", permit_type);
        params.addBodyParameter("permit", permit);
        params.addBodyParameter("permit_start_date", permit_start_date);
        params.addBodyParameter("permit_end_date", permit_end_date);
        params.addBodyParameter("permit_date", permit_date);
        params.addBodyParameter("certificate", certificate);
        params.addBodyParameter("certificate_start_date", certificate_start_date);
        params.addBodyParameter("certificate_end_date", certificate_end_date);
        params.addBodyParameter("certificate_date", certificate_date);
        // The three picture fields are sent as plain strings here, not as File parts, so callers
        // pass whatever string form the server expects.
        params.addBodyParameter("card_pic_file", card_pic_file);
        params.addBodyParameter("permit_pic_file", permit_pic_file);
        params.addBodyParameter("certificate_pic_file", certificate_pic_file);
        return new UrlHttpUtils().post("http://api.shuttle-app.example/driver/input_info", listener, params, null, tag);
    }

    /**
     * 获取融云CHATTOKEN
     *
     * @param listener
     * @param tag
     * @return
     */
    public int getRongcloudToken(final UrlHttpListener<String> listener, int tag) {

        RequestParams params = new RequestParams();
        // No parameters; the token response is given to GetChatTokenParser.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/chat/get_rongcloud_token", listener, params, GetChatTokenParser.class, tag);
    }

    /**
     * 包车单接口
     *
     * @param listener
     * @param type
     * @param pageIndex
     * @param pageSize
     * @param tag
     * @return
     */
    public int getCarRentalOrderList(final UrlHttpListener<String> listener, int type, int pageIndex, int pageSize, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        RequestParams params = new RequestParams();
        // This list pages with page_index and page_size, not the date_page_* names the schedule
        // lists use.
        params.addQueryStringParameter("type", "" + type);
        params.addQueryStringParameter("page_index", "" + pageIndex);
        params.addQueryStringParameter("page_size", "" + pageSize);
        urlHttpUtils.setShowMsgNotice(false);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_chartered_order_list", listener, params, CarRentalOrderListParser.class, tag);
    }

    /**
     * 包车单详情接口
     *
     * @param listener
     * @param order_id
     * @param tag
     * @return
     */
    public int getCarRentalOrderDetail(final UrlHttpListener<String> listener, String order_id, int tag) {

        RequestParams params = new RequestParams();
        // order_id goes out as given; the detail response is given to CarRentalOrderDetailParser.
        params.addQueryStringParameter("order_id", order_id);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/get_chartered_order_detail", listener, params, CarRentalOrderDetailParser.class, tag);
    }

    /**
     * 获取融云组信息
     *
     * @param listener
     * @param together_line_id
     * @param tag
     */
    public int getChatRoomInfo(final UrlHttpListener<String> listener, long together_line_id, int tag) {
        RequestParams params = new RequestParams();
        // The long id is converted to decimal text, just as in getLinePath.
        params.addQueryStringParameter("together_line_id", "" + together_line_id);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/chat/get_rongcloud_group", listener, params, ChatRoomInfoParser.class, tag);
    }

    /**
     * 修改logo
     *
     * @param listener
     * @param logo_file
     * @param tag
     * @return
     */
    public int uploadLogo(final UrlHttpListener<String> listener, String logo_file, int tag) {
        RequestParams params = new RequestParams();
        // The path is replaced by whatever Utils.compressFileByPath returns, and that returned
        // path is the file sent below.
        logo_file = Utils.compressFileByPath(logo_file);
        // Adding a java.io.File as a body parameter makes the post a file upload under the field
        // name logo.
        params.addBodyParameter("logo", new File(logo_file));
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        // Both timeouts on this per-call instance are set to 30000; the other uploads set five
        // times longer.
        urlHttpUtils.setTimeout(30000);
        urlHttpUtils.setSoTimeout(30000);
        return urlHttpUtils.post("http://api.shuttle-app.example/driver/upload_logo", listener, params, null, tag);
    }

    /**
     * 资料更新接口
     *
     * @param listener
     * @param name
     * @param card
     * @param permit_type
     * @param permit
     * @param permit_start_date
     * @param permit_end_date
     * @param permit_date
     * @param certificate
     * @param certificate_start_date
     * @param certificate_end_date
     * @param certificate_date
     * @param card_pic_file
     * @param permit_pic_file
     * @param certificate_pic_file
     * @param tag
     * @return
     */
    public int updateProfile(final UrlHttpListener<String> listener, String name, String card, String permit_type,
                             String permit, String permit_start_date, String permit_end_date, String permit_date,
                             String certificate, String certificate_start_date, String certificate_end_date,
                             String certificate_date, String card_pic_file, String permit_pic_file, String certificate_pic_file,
                             int tag) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("card", card);
        // Derives sex from the card exactly as inputProfile does, with the same exceptions for
        // short, null or non-numeric input; here card is added before sex rather than after.
        int sex = Integer.parseInt("" + card.charAt(16));
        if (sex % 2 == 1) {
            params.addBodyParameter("sex", "1");
        } else {
            params.addBodyParameter("sex", "2");
        }

        params.addBodyParameter("permit_type", permit_type);
        params.addBodyParameter("permit", permit);
        params.addBodyParameter("permit_start_date", permit_start_date);
        params.addBodyParameter("permit_end_date", permit_end_date);
        params.addBodyParameter("permit_date", permit_date);

        params.addBodyParameter("certificate", certificate);
        params.addBodyParameter("certificate_start_date", certificate_start_date);
        params.addBodyParameter("certificate_end_date", certificate_end_date);
        params.addBodyParameter("certificate_date", certificate_date);
        // As in inputProfile, picture fields travel as plain strings rather than files.
        params.addBodyParameter("card_pic_file", card_pic_file);
        params.addBodyParameter("permit_pic_file", permit_pic_file);
        params.addBodyParameter("certificate_pic_file", certificate_pic_file);

        return new UrlHttpUtils().post("http://api.shuttle-app.example/driver/update_info", listener, params, null, tag);
    }

    /**
     * 上传凭证
     *
     * @param listener
     * @param paperwork_file
     * @param tag
     * @return
     */
    public int uploadPaperwork(final UrlHttpListener<String> listener, String paperwork_file, int tag) {


        RequestParams params = new RequestParams();
        // Sends the compressed copy's path returned by Utils.compressFileByPath, not the original
        // path.
        paperwork_file = Utils.compressFileByPath(paperwork_file);

        // Sent as a File part under the field name paperwork; unlike uploadLogo and the image
        // uploads, the default timeouts are kept.
        params.addBodyParameter("paperwork", new File(paperwork_file));

        return new UrlHttpUtils().post("http://api.shuttle-app.example/driver/upload_paperwork", listener, params, null, tag);

    }

    /**
     * 预资料录入
     *
     * @param listener
     * @param name
     * @param card
     * @param permit_type
     * @param permit
     * @param permit_start_date
     * @param permit_end_date
     * @param permit_date
     * @param certificate
     * @param certificate_start_date
     * @param certificate_end_date
     * @param certificate_date
     * @param tag
     * @return
     */
    public int preInputProfile(UrlHttpListener<String> listener, String name, String card, String permit_type, String permit, String permit_start_date,
                               String permit_end_date, String permit_date, String certificate, String certificate_start_date, String certificate_end_date,
                               String certificate_date, int tag) {


        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        // Same sex derivation as inputProfile; for example a digit '0' at index 16 gives 0 % 2 ==
        // 0, so sex "2" is sent.
        int sex = Integer.parseInt("" + card.charAt(16));
        if (sex % 2 == 1) {
            params.addBodyParameter("sex", "1");
        } else {
            params.addBodyParameter("sex", "2");
        }

        // Carries the same text fields as inputProfile but no picture fields.
        params.addBodyParameter("card", card);
        params.addBodyParameter("permit_type", permit_type);
        params.addBodyParameter("permit", permit);
        params.addBodyParameter("permit_start_date", permit_start_date);
        params.addBodyParameter("permit_end_date", permit_end_date);
        params.addBodyParameter("permit_date", permit_date);
        params.addBodyParameter("certificate", certificate);
        params.addBodyParameter("certificate_start_date", certificate_start_date);
        params.addBodyParameter("certificate_end_date", certificate_end_date);
        params.addBodyParameter("certificate_date", certificate_date);
        return new UrlHttpUtils().post("http://api.shuttle-app.example/driver/pre_input_profile", listener, params, null, tag);
    }

    /**
     * 上传公共图片
     *
     * @param listener
     * @param imgPath
     * @param tag
     * @return
     */
    public int uploadPublicImage(final UrlHttpListener<String> listener, String imgPath, int tag) {

        RequestParams params = new RequestParams();
        // The fixed folder value driver is sent alongside the image in the same body.
        params.addBodyParameter("folder", "driver");
        imgPath = Utils.compressFileByPath(imgPath);
        params.addBodyParameter("image", new File(imgPath));
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        // 5 * 60000 evaluates to 300000, ten times the 30000 used in uploadLogo.
        urlHttpUtils.setTimeout(5 * 60000);
        urlHttpUtils.setSoTimeout(5 * 60000);
        return urlHttpUtils.post("http://api.shuttle-app.example/app/upload_public_image", listener, params, UploadImageParser.class, tag);
    }

    /**
     * 上传图片
     *
     * @param listener
     * @param img_path
     * @param tag
     * @return
     */
    public int uploadImage(final UrlHttpListener<String> listener, String img_path, int tag) {

        RequestParams params = new RequestParams();
        // The compressed path returned by Utils.compressFileByPath replaces the argument before
        // the File is built.
        img_path = Utils.compressFileByPath(img_path);

        params.addBodyParameter("img_file", new File(img_path));
        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setTimeout(5 * 60000);
        urlHttpUtils.setSoTimeout(5 * 60000);
        // The response is given to UploadAliImageParser, while uploadPublicImage uses
        // UploadImageParser.
        return urlHttpUtils.post("http://api.shuttle-app.example/driver/upload_img", listener, params, UploadAliImageParser.class, tag);
    }

    /**
     * 通知单提交
     *
     * @param listener
     * @param together_line_id
     * @param start_date
     * @param type
     * @param desc
     * @param img_url
     * @param tag
     * @return
     */
    public int submitRecord(final UrlHttpListener<String> listener, String together_line_id, String start_date, String type, String desc, String img_url, int tag) {

        RequestParams params = new RequestParams();
        // All five fields go out as query parameters on a GET, so desc and img_url appear in the
        // request address rather than in a body.
        params.addQueryStringParameter("together_line_id", together_line_id);
        params.addQueryStringParameter("start_date", start_date);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("desc", desc);
        params.addQueryStringParameter("img_url", img_url);

        // The response is given to UploadImageParser, the same parser the public image upload
        // uses.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/submit_record", listener, params, UploadImageParser.class, tag);

    }

    /**
     * 通知单列表
     *
     * @param listener
     * @param together_line_id
     * @param date
     * @param tag
     * @return
     */
    public int getRecordList(final UrlHttpListener<String> listener, String together_line_id, String date, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        RequestParams params = new RequestParams();
        // The date argument is sent under the name start_date.
        params.addQueryStringParameter("together_line_id", together_line_id);
        params.addQueryStringParameter("start_date", date);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_record_list", listener, params, NotifyRecordParser.class, tag);
    }

    /**
     * 获取通知列表
     *
     * @param listener
     * @param together_line_id
     * @param date
     * @param tag
     * @return
     */
    public int getLineNotice(final UrlHttpListener<String> listener, String together_line_id, String date, int tag) {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("together_line_id", together_line_id);
        params.addQueryStringParameter("start_date", date);
        // Same two parameters as getRecordList, but no parser is passed, so only the listener
        // handles the notice list.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/get_notice_list", listener, params, null, tag);

    }

    /**
     * 检测补丁
     *
     * @param listener
     * @param tag
     * @return
     */
    public int getCheckPatch(final UrlHttpListener<String> listener, int tag) {

        RequestParams params = new RequestParams();
        // No parameters; the response is given to ApkPatchParser through the parser argument.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/update/check_patch", listener, params, ApkPatchParser.class, tag);
    }

    /**
     * 检查基本信息
     *
     * @param listener
     * @param name
     * @param card
     * @param tag
     * @return
     */
    public int checkBasicInfo(final UrlHttpListener<String> listener, String name, String card, int tag) {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("name", name);
        params.addQueryStringParameter("card", card);
        // name and card go out as query parameters, and ApkPatchParser is passed in the parser
        // slot.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/check_basic_info", listener, params, ApkPatchParser.class, tag);

    }

    /**
     * 获取分享链接
     *
     * @param listener
     * @param share_type
     * @param share_target
     * @param ex_data
     * @param tag
     */
    public int getShareData(final UrlHttpListener<String> listener, int share_type, String share_target, String ex_data, int tag) {

        RequestParams params = new RequestParams();
        // share_type is sent as decimal text, for example 2 becomes "2".
        params.addQueryStringParameter("share_type", "" + share_type);
        params.addQueryStringParameter("share_target", share_target);
        // ex_data is added only when it is non-null and non-empty, so the server never receives a
        // blank ex_data field.
        if (!TextUtils.isEmpty(ex_data))
            params.addQueryStringParameter("ex_data", ex_data);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/share/get_share_url", listener, params, ShareDataParser.class, tag);
    }

    /**
     * 接单(包车派单)
     *
     * @param listener
     * @param orderId
     * @param carNum
     * @param tag
     * @return
     */
    public int confirmOrder(final UrlHttpListener<String> listener, String orderId, String carNum, int tag) {

        RequestParams params = new RequestParams();
        // The car number goes out with the order id; no parser is passed.
        params.addQueryStringParameter("order_id", orderId);
        params.addQueryStringParameter("car_number", carNum);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/confirm_order", listener, params, null, tag);
    }

    /**
     * 拒绝接单
     *
     * @param listener
     * @param orderId
     * @param reasonId
     * @param reason
     * @param tag
     * @return
     */
    public int rejectOrder(final UrlHttpListener<String> listener, String orderId, String reasonId, String reason, int tag) {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("order_id", orderId);
        // Both the reason id and the free-text reason are sent; empty values are still added
        // rather than skipped.
        params.addQueryStringParameter("reason_id", reasonId);
        params.addQueryStringParameter("reason", reason);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/reject_order", listener, params, null, tag);
    }

    /**
     * 拒绝接单原因列表
     *
     * @param listener
     * @param tag
     * @return
     */
    public int rejectReasonList(final UrlHttpListener<String> listener, int tag) {

        RequestParams params = new RequestParams();
        // No parameters; the reason list response is given to RejectReasonParser.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/reject_reason_list", listener, params, RejectReasonParser.class, tag);
    }

    /**
     * 上班
     *
     * @param listener
     * @param carNum
     * @param tag
     * @return
     */
    public int startWork(final UrlHttpListener<String> listener, String carNum, int tag) {

        RequestParams params = new RequestParams();
        // Going on duty sends the car number; stopWork below sends no parameters.
        params.addQueryStringParameter("car_number", carNum);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/start_work", listener, params, null, tag);
    }

    /**
     * 下班
     *
     * @param listener
     * @param tag
     * @return
     */
    public int stopWork(final UrlHttpListener<String> listener, int tag) {

        RequestParams params = new RequestParams();
        // An empty parameter set is passed with no parser.
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/stop_work", listener, params, null, tag);
    }

    /**
     * 获取广告列表
     *
     * @param listener
     * @param type
     * @param tag
     * @return
     */
    public int getAdList(final UrlHttpListener<String> listener, int type, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // The ad type goes out as decimal text; the response is given to AdListParser.
        params.addQueryStringParameter("type", "" + type);
        return urlHttpUtils.get("http://api.shuttle-app.example/app/get_ad_list", listener, params, AdListParser.class, tag);
    }

    /**
     * 广告展示统计
     *
     * @param listener
     * @param adIds
     * @param tag
     * @return
     */
    public int showAD(final UrlHttpListener<String> listener, String adIds, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // All shown ad ids go out in a single string parameter; how they are joined is up to the
        // caller.
        params.addQueryStringParameter("ad_ids", adIds);
        return urlHttpUtils.get("http://api.shuttle-app.example/app/show_ad", listener, params, null, tag);
    }

    /**
     * 广告点击统计
     *
     * @param listener
     * @param adId
     * @param targetUrl
     * @param tag
     * @return
     */
    public int clickAD(final UrlHttpListener<String> listener, String adId, String targetUrl, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("ad_id", adId);
        // The target address is sent as given; any encoding is left to RequestParams.
        params.addQueryStringParameter("target_url", targetUrl);
        return urlHttpUtils.get("http://api.shuttle-app.example/app/click_ad", listener, params, null, tag);
    }

    /**
     * 获取当前有效行程
     *
     * @param listener
     * @param tag
     * @return
     */
    public int getCurrentLineList(final UrlHttpListener<String> listener, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // Same address as getTodayScheduleList, with MyLineListParser given the response instead.
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_current_line_list", listener, params, MyLineListParser.class, tag);
    }

    /**
     * 消息中心列表
     *
     * @param listener
     * @param lastMsgId 上一页最后一条消息id，第一页为0
     * @param tag
     * @return
     */
    public int getMemberMessageList(final UrlHttpListener<String> listener, int lastMsgId, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // The id is sent as decimal text, for example 0 becomes last_msg_id=0.
        params.addQueryStringParameter("last_msg_id", "" + lastMsgId);
        return urlHttpUtils.get("http://api.shuttle-app.example/driver/get_member_message_list", listener, params, MemberMessageParser.class, tag);
    }

    /**
     * 服务模块列表
     *
     * @param listener
     * @param tag
     * @return
     */
    public int getModuleList(final UrlHttpListener<String> listener, int tag) {

        UrlHttpUtils urlHttpUtils = new UrlHttpUtils();
        urlHttpUtils.setShowMsgNotice(false);
        RequestParams params = new RequestParams();
        // No parameters; the module list response is given to DaDaServiceParser.
        return urlHttpUtils.get("http://api.shuttle-app.example/app/get_module_list", listener, params, DaDaServiceParser.class, tag);
    }

    /**
     * 提交车辆照片
     *
     * @param listener
     * @param lineId
     * @param date
     * @param imgUrls 用"|"分隔
     * @param tag
     * @return
     */
    public int submitBusImage(final UrlHttpListener<String> listener, String lineId, String date, String imgUrls, int tag) {

        RequestParams params = new RequestParams();
        // Uses the parameter names line_id and date, unlike the together_line_id and start_date
        // pair used by submitRecord.
        params.addQueryStringParameter("line_id", lineId);
        params.addQueryStringParameter("date", date);
        params.addQueryStringParameter("img_urls", imgUrls);
        return new UrlHttpUtils().get("http://api.shuttle-app.example/driver/submit_bus_image", listener, params, null, tag);
    }
}
