/*
 * Wraps an xUtils HttpUtils client so that every GET or POST carries a fixed set of device, user
 * and location query parameters, and every JSON reply is checked and turned into a ResultData for
 * a UrlHttpListener. send adds the common parameters, logs the URL, hands the request to xUtils
 * and returns a task ID at once. The callback later checks the body, handles codes 8001 and 8002
 * by clearing the driver and opening the login screen, runs the caller's JsonParser on bodies that
 * have a "data" field, and reports network status to StatusListenerManager. Task IDs come from one
 * static counter shared by all instances. The static helpers reuse the same parameter set to build
 * query strings for other URLs.
 */
package com.zalrelin.network;

import android.content.Intent;
import android.os.Build;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.parser.JsonParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.utils.FileUtil;
import com.zalrelin.utils.NetworkUtil;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

/**
 * T is the type xUtils hands back as the response result; onSuccess only calls toString on it, so
 * the body is always handled as text.
 */
public class UrlHttpUtils<T> {

    /**
     * Configured once in the constructor. Timeouts set later through setTimeout and setSoTimeout
     * apply to every request this instance sends afterwards.
     */
    private HttpUtils httpUtils;
    /**
     * A body lacking "ret" or "msg" is treated as a parse error, while "data" and "server_time"
     * are optional.
     */
    private static final String KEY_CODE = "ret";
    private static final String KEY_MESSAGE = "msg";
    private static final String KEY_RESULT = "data";
    private static final String KEY_SERVER_TIME = "server_time";
    /**
     * Static, so IDs increase across every instance in the process; the first request gets 0.
     */
    private static int mIndex = 0;
    /**
     * When true, a reply whose code is not ResultData.SUCCESS and whose "msg" is non-empty is also
     * shown as a toast.
     */
    private boolean isShowMsgNotice = true;

    public UrlHttpUtils() {
        httpUtils = new HttpUtils(GApp.UserAgent);
        // An expiry of 0 for both the current and the default cache keeps xUtils from answering a
        // request with a stored reply.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        try {
            // Loading with a null stream and password gives an empty keystore of the default type,
            // which is passed to DDBSSLSocketFactory; hostnames go through the browser-compatible
            // verifier.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            DDBSSLSocketFactory sf = new DDBSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            httpUtils.configSSLSocketFactory(sf);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback reads this field when the reply arrives, so a change also affects requests
     * still in flight.
     */
    public void setShowMsgNotice(boolean isShowMsgNotice) {
        this.isShowMsgNotice = isShowMsgNotice;
    }

    public void setTimeout(int timeout) {
        httpUtils.configTimeout(timeout);
    }

    public void setSoTimeout(int timeout) {
        httpUtils.configSoTimeout(timeout);
    }

    /**
     * The GET and POST overloads differ only in the method and in extraObj, which is null unless
     * given. extraObj is attached to the ResultData on success, and token is passed back untouched
     * on every listener call so the caller can tell requests apart.
     */
    public int get(String url, UrlHttpListener<T> listener, RequestParams params,
            Class<? extends JsonParser> parser, int token) {
        return send(HttpRequest.HttpMethod.GET, listener, url, params, parser, null, token);
    }

    public int get(String url, UrlHttpListener<T> listener, RequestParams params,
            Class<? extends JsonParser> parser, Object extraObj, int token) {
        return send(HttpRequest.HttpMethod.GET, listener, url, params, parser, extraObj, token);
    }

    public int post(String url, UrlHttpListener<T> listener, RequestParams params,
            Class<? extends JsonParser> parser, int token) {
        return send(HttpRequest.HttpMethod.POST, listener, url, params, parser, null, token);
    }

    public int post(String url, UrlHttpListener<T> listener, RequestParams params,
            Class<? extends JsonParser> parser, Object extraObj, int token) {
        return send(HttpRequest.HttpMethod.POST, listener, url, params, parser, extraObj, token);
    }

    /**
     * Returns the task ID before the reply arrives; the same ID is later given to the listener's
     * onSuccess or onFailure. params must not be null, since the common parameters are added to it
     * in place.
     */
    private int send(HttpRequest.HttpMethod method, final UrlHttpListener<T> listener, final String url,
            RequestParams params, final Class<? extends JsonParser> mParserClass,
            final Object extraObj, final int token) {
        // Runs before the log loop and the send so both see the common parameters, including
        // ddb_token.
        setFormatParams(params);
        // Builds a log-only copy of the URL; the request itself goes out with the plain url and
        // params. With a=1 the log reads "url?&a=1".
        StringBuffer sb = new StringBuffer(url);
        sb.append("?");
        for (NameValuePair value : params.getQueryStringParams()) {
            // the session token is masked so it does not end up in the log
            String paramValue = "ddb_token".equals(value.getName()) ? "***" : value.getValue();
            sb.append("&").append(value.getName()).append("=").append(paramValue);
        }
        if (LogUtil.LOGON && params.getQueryStringParams() != null
                && params.getQueryStringParams().size() > 0) {
            LogUtil.show("URL REQUEST:" + sb.toString());
        }
        // Taken before sending so the value returned to the caller matches the one the callbacks
        // report.
        final int taskId = getTaskId();
        httpUtils.send(method, url, params, new RequestCallBack<T>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Keeps only the text before the first colon. For example,
                // "java.net.SocketTimeoutException: timed out" becomes
                // "java.net.SocketTimeoutException"; a colon at position 0 leaves the message
                // whole.
                if(!StringUtil.isEmptyString(msg)){
                    int index = msg.indexOf(":");
                    if(index > 0){
                        msg = msg.substring(0,index);
                    }
                }
                listener.onFailure(error.getExceptionCode(), msg, taskId, token);
                //通知网络
                StatusListenerManager.getInstance().notifyListener(Global.STATUS_NET_STATUS_CHANGED, false);
            }

            @Override
            public void onSuccess(ResponseInfo<T> responseInfo) {
                // A null result is handled like an empty body.
                String resultStr = null;
                if (null != responseInfo.result) {
                    resultStr = responseInfo.result.toString();
                }
                // An empty body counts as a failure with ResultData.UNKNOWN_ERROR and an empty
                // message, and the network status is reported with false.
                if (StringUtil.isEmptyString(resultStr)) {
                    listener.onFailure(ResultData.UNKNOWN_ERROR, "", taskId, token);
                    //通知网络
                    StatusListenerManager.getInstance().notifyListener(Global.STATUS_NET_STATUS_CHANGED, false);
                } else {
                    LogUtil.show("URL RECEIVER:" + resultStr);
                    JSONObject json = null;
                    // A body that is not JSON leaves json null and falls into the check below
                    // instead of throwing.
                    try {
                        json = new JSONObject(resultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without both "ret" and "msg", the reply becomes a parse failure carrying a
                    // fixed prefix and the raw body; this path sends no network status notice.
                    if (json == null || !json.has(KEY_CODE) || !json.has(KEY_MESSAGE)) {
                        if (resultStr == null) {
                            resultStr = "";
                        }
                        listener.onFailure(ResultData.NET_DATA_PARSE_ERROR, "后台接口返回数据异常\n" + resultStr, taskId, token);
                        return;
                    }

                    int code = json.optInt(KEY_CODE);
                    String msg = json.optString(KEY_MESSAGE);
                    // For these two codes, the stored driver is unbound from push, cleared and its
                    // ID reset to 0, and the login screen is started. The listener still gets
                    // onSuccess, with no parsed data, so callers must check the code; no parser,
                    // toast or status notice runs.
                    if (code == 8001 || code == 8002) {
                        try {
                            // Unbinding needs the driver ID, so it runs before
                            // saveDriverInfo(null); a failure here is printed and the logout goes
                            // on.
                            if (GApp.instance().getDriverInfo() != null) {
                                PushManager.getInstance()
                                        .unBindAlias(GApp.instance(), GApp.instance().getDriverInfo().driverId + "", true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        GApp.instance().saveDriverInfo(null);
                        PrefManager.setPrefLong("pref_key_driverId", 0);
                        UserPrefManager.getSharedPreferences();
                        Intent intent = new Intent(GApp.instance(), LoginActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GApp.instance().startActivity(intent);
                        ResultData resultData = new ResultData(code, null, resultStr);
                        resultData.setExtraObj(extraObj);
                        listener.onSuccess(resultData, taskId, token);
                        return;
                    }

                    JsonParser p = null;
                    // The parser only runs when "data" exists and is not JSON null; otherwise p
                    // stays null and the reply is still delivered as a success with its code.
                    if (json != null && json.has(KEY_RESULT) && !json.isNull(KEY_RESULT)) {
                        // When present, server_time updates the clock kept by TimeUtil before the
                        // parser runs.
                        String serverTime = json.optString(KEY_SERVER_TIME);
                        if (!StringUtil.isEmptyString(serverTime)) {
                            TimeUtil.setServerTime(TimeUtil.getServerDate(serverTime).getTime());
                        }
                        try {
                            if (mParserClass != null) {
                                // newInstance needs a public no-argument constructor on the parser
                                // class. Any exception from creating or running the parser turns
                                // the reply into NET_DATA_PARSE_ERROR.
                                p = mParserClass.newInstance();
                                p.parser(json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onFailure(ResultData.NET_DATA_PARSE_ERROR, "后台接口返回数据异常\n" + resultStr, taskId, token);
                            return;
                        }
                    }
                    // A non-success code c with msg "busy" shows "[c]busy"; an empty msg, or
                    // isShowMsgNotice set to false, shows nothing.
                    if (isShowMsgNotice && code != ResultData.SUCCESS && !StringUtil.isEmptyString(msg)) {
                        ToastUtil.showShort("[" + code + "]" + msg);
                    }
                    ResultData resultData = new ResultData(code, p, resultStr);
                    resultData.setExtraObj(extraObj);
                    if (!StringUtil.isEmptyString(msg)) {
                        resultData.setMsg(msg);
                    }
                    // Non-success codes also arrive here, so the listener must look at the code.
                    // The network status is reported with true after the listener returns.
                    listener.onSuccess(resultData, taskId, token);
                    //通知网络
                    StatusListenerManager.getInstance().notifyListener(Global.STATUS_NET_STATUS_CHANGED, true);
                }

            }
        });
        return taskId;
    }

    /**
     * Downloads to filePath with the xUtils resume flag set. Unlike get and post, it adds no
     * common parameters and returns no task ID.
     */
    public void downloadFile(String url, String filePath,
            RequestCallBack<File> callback) {
        httpUtils.download(url, filePath, true, callback);
    }

    /**
     * Post-increment returns the current value, then moves the shared counter on.
     */
    private int getTaskId() {
        return mIndex++;
    }

    /**
     * Appends the shared parameters to params in place. user_id and mobile are only added when a
     * driver is stored, and city_code falls back to the fixed "0755" when no city is known.
     */
    public static void setFormatParams(RequestParams params) {
        params.addQueryStringParameter("version", Utils.getBaseAppVersionName(GApp.instance()));
        if(GApp.instance().getDriverInfo() != null){
            params.addQueryStringParameter("user_id", GApp.instance().getDriverInfo().driverId+"");
            params.addQueryStringParameter("mobile", GApp.instance().getDriverInfo().mobile);
        }
        params.addQueryStringParameter("network",NetworkUtil.getNetworkType(GApp.instance())+"");
        params.addQueryStringParameter("device_id",Utils.getDeviceId());
        params.addQueryStringParameter("device_uuid",FileUtil.getLocalDeviceIdUUID());
        params.addQueryStringParameter("login_type",2+"");
        params.addQueryStringParameter("device_type",1+"");
        params.addQueryStringParameter("source",1+"");
        // getLastKnowLatLng must return non-null here, since both coordinates are read from it.
        params.addQueryStringParameter("lat",String.valueOf(MyLocationManager.getInstance().getLastKnowLatLng().latitude));
        params.addQueryStringParameter("lng",String.valueOf(MyLocationManager.getInstance().getLastKnowLatLng().longitude));
        params.addQueryStringParameter("device_model", Build.MODEL);
        params.addQueryStringParameter("sys_version", Build.VERSION.RELEASE);
        // Holds the current time in milliseconds, so requests made at different milliseconds carry
        // different query strings.
        params.addQueryStringParameter("cache_time",System.currentTimeMillis()+"");
        // Time of the last GPS fix from preferences, or 0 when none was stored.
        params.addQueryStringParameter("gps_sampling_time",PrefManager.getPrefLong("pref.last.know.time",0L)+"");
        params.addQueryStringParameter("ddb_token",GApp.instance().getToken());
        String cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        if(!StringUtil.isEmptyString(cityCode)){
            params.addQueryStringParameter("city_code",cityCode);
        }else{
            params.addQueryStringParameter("city_code","0755");
        }
    }

    /**
     * Joins the query parameters as they are, without encoding or masking. a=1 and b=2 give
     * "&a=1&b=2", and an empty list gives "".
     */
    public static String getRequestParamsStr(RequestParams requestParams){
        StringBuffer sb = new StringBuffer();
        for (NameValuePair value : requestParams.getQueryStringParams()) {
            sb.append("&").append(value.getName()).append("=").append(value.getValue());
        }
        return sb.toString();
    }

    /**
     * Appends the common request parameters, URL-encoded, to a page URL. Example: "u" with a=1
     * and b=2 gives "u?&a=1&b=2", and "u?p=x" gives "u?p=x&a=1&b=2".
     */
    public static String addCommond(String url){
        RequestParams params = new RequestParams();
        setFormatParams(params);
        StringBuffer sb = new StringBuffer(url);
        sb.append(url.indexOf('?') < 0 ? "?" : "");
        for (NameValuePair value : params.getQueryStringParams()) {
            sb.append("&").append(value.getName()).append("=").append(encodeParam(value.getValue()));
        }
        return sb.toString();
    }

    /**
     * String.valueOf turns a null value into the text "null", and spaces encode as "+". Java
     * requires UTF-8 support, so the fallback to the raw value is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

}
