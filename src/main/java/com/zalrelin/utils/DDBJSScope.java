/*
 * Static helpers that act for a page shown in a WebView, each taking that WebView as its first
 * argument. The share dialogs are built in Runnables posted to the view's thread. Navigation-bar,
 * title and share-menu changes are posted as events on the default EventBus for subscribers to
 * apply. The other helpers start an activity, close the hosting Activity, clear or load the
 * WebView, run an update check, or return strings such as common request parameters or an
 * environment name.
 */
package com.zalrelin.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.pedant.SafeWebViewBridge.JsCallback;

import com.lidroid.xutils.http.RequestParams;
import com.zalrelin.event.SetNaLeftButtonEvent;
import com.zalrelin.event.SetNavRightButton;
import com.zalrelin.event.SetTitleLayoutEvent;
import com.zalrelin.event.ShareEvent;
import com.zalrelin.event.ShowShareMenuEvent;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.ShareDataParser;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.dialog.ShareDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DDBJSScope
 */
public class DDBJSScope {

    /**
     * Builds a fresh parameter set, lets UrlHttpUtils fill in its standard fields and returns them
     * as one string; the WebView is not used.
     */
    public static String getCommonParams(WebView webView) {
        RequestParams rq = new RequestParams();
        UrlHttpUtils.setFormatParams(rq);
        return UrlHttpUtils.getRequestParamsStr(rq);
    }

    /**
     * 检查更新
     */
    public static void checkVersionUpdate(final WebView webView) {
        // Auto popup is off so the listener below decides what the user sees.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Status 0 shows the update dialog, 1 and 3 show a toast, and any other status is
                // ignored.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(webView.getContext(), updateInfo);
                        break;
                    case 1: // has no update
                        ToastUtil.showShort("没有新版本");

                        break;
                    case 3: // time out
                        ToastUtil.showShort("网络异常");

                        break;
                }
            }
        });
        // Runs the check now; its result arrives in the listener set above.
        UmengUpdateAgent.forceUpdate(webView.getContext());

    }

    /**
     * Maps the env value to a name: "dev." gives "dev", "test." gives "test", "pre." gives "pre",
     * a value StringUtil.isEmptyString accepts gives "release", and anything else gives "unknown".
     */
    public static String getEnv(WebView webView) {
        String env = "";
        if ("dev.".equals(env)) {
            return "dev";
        } else if ("test.".equals(env)) {
            return "test";
        } else if ("pre.".equals(env)) {
            return "pre";
        } else if (StringUtil.isEmptyString(env)) {
            return "release";
        } else {
            return "unknown";
        }
    }

    /**
     * 清理webview缓存
     *
     * @param clearType 1同时清除磁盘缓存，其他值只清除内存中的缓存
     */
    public void clearCache(WebView webView,int clearType) {
        webView.clearCache(clearType == 1);
    }


    /**
     * 打开url页面
     *
     * @param title
     * @param url
     */
    public static void openUrlOnNewWindow(WebView webView, String title, String url) {
        // Starts the activity from the view's Context, so the URL opens as a separate screen with
        // the given title.
        WebViewActivity.startThisActivity(webView.getContext(), title, url);
    }


    /**
     * 当前页面加载url
     * @param url
     */
    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * @param type  分享类型
     * @param shareTarget 分享文字
     */
    public static void share(WebView webView, int type, String shareTarget) {
        // Only posts a ShareEvent; showing any share UI is left to subscribers on the default
        // EventBus.
        EventBus.getDefault().post(new ShareEvent(type, shareTarget));
    }

    /**
     * @param thumbUrl    分享图片缩列图
     * @param shareUrl    分享图片
     * @param shareTitle  分享标题
     * @param shareDetail 分享内容
     */
    public static void share(final WebView webView, String thumbUrl, String shareUrl, String shareTitle, String shareDetail) {
        // Delegates with null channels, so the dialog gets no channel list.
        share(webView, thumbUrl, shareUrl, shareTitle, shareDetail, null);
    }


    /**
     * @param thumbUrl    分享图片缩列图
     * @param shareUrl    分享图片
     * @param shareTitle  分享标题
     * @param shareDetail 分享内容
     * @param channels 分享渠道,以逗号隔开
     */
    public static void share(final WebView webView, final String thumbUrl, final String shareUrl, final String shareTitle, final String shareDetail,final  String channels) {
        // The dialog is built inside a Runnable posted to the view, so it is created on the view's
        // UI thread.
        webView.post(new Runnable() {

            @Override
            public void run() {
                List<String> channelList = null;
                if (!TextUtils.isEmpty(channels)) {
                    // For example "a,,b" yields [a, b] because empty pieces are dropped; null or
                    // empty channels leave the list null.
                    String[] channelStr = channels.split(",");
                    channelList = new ArrayList<String>();
                    for (String channel : channelStr) {
                        if (!TextUtils.isEmpty(channel))
                        channelList.add(channel);
                    }
                }
                // The dialog instance is not kept; whatever its constructor does is the whole
                // effect.
                new ShareDialog(webView.getContext(), thumbUrl, shareUrl, shareTitle, shareDetail,channelList,null);
            }
        });

    }

    /**
     * json数据分享
     * @param json
     */
        public static void socialShare(final WebView webView, final String json){
        webView.post(new Runnable() {

            @Override
            public void run() {
                // Empty JSON and JSON that fails to parse each end in a toast instead of a dialog.
                if (!TextUtils.isEmpty(json)) {
                    ShareDataParser shareDataParser = new ShareDataParser();
                    try {
                        shareDataParser.parserSharelJson(new JSONObject(json));
                        // Unlike share, this constructor call passes no thumbnail URL.
                        new ShareDialog(webView.getContext(), shareDataParser.shareUrl, shareDataParser.shareTitle, shareDataParser.shareDetail, shareDataParser.shareChannelList,null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShort("json解析异常");
                    }
                }else{
                    ToastUtil.showShort("json数据为空");
                }
            }
        });
    }


    /**
     * 关闭页面
     */
    public static void closeActivity(WebView webView) {
        ((Activity) webView.getContext()).finish();
    }

    /**
     * @see #setNavLeftButton
     */
    public static void cleanNavLeftButton(WebView webView) {
        // Sends nulls through setNavLeftButton, so the same event type carries the clear request.
        setNavLeftButton(webView, null, null);
    }

    /**
     * 显示导航栏左边按钮
     *
     * @param displayText 按钮可显示的文字
     * @param jsCallback  点击该按钮所要调用的js回调。
     */
    public static void setNavLeftButton(final WebView webView, final String displayText, final JsCallback jsCallback) {
        // The JsCallback travels inside the event so the subscriber can call back into the page
        // when the button is pressed.
        EventBus.getDefault().post(new SetNaLeftButtonEvent(displayText, jsCallback));
    }

    /**
     * 显示导航栏右边按钮
     *
     * @param displayText 按钮上可显示的文字
     * @param iconURL     按钮上可显示的图标
     * @param jsCallback  点击该按钮所要调用的js回调。
     */
    public static void setNavRightButton(WebView webView, final String displayText, final String iconURL, final JsCallback jsCallback) {
        EventBus.getDefault().post(new SetNavRightButton(displayText, iconURL, jsCallback));
    }

    /**
     * @see #setNavRightButton
     */
    public static void cleanNavRightButton(WebView webView) {
        // Sends nulls through setNavRightButton, so the same event type carries the clear request.
        setNavRightButton(webView, null, null, null);
    }

    /**
     * 设置导航栏是否显示
     *
     * @param vis true显示 false隐藏
     */
    public static void setTitleLayout(WebView webView, boolean vis) {
        EventBus.getDefault().post(new SetTitleLayoutEvent(vis));
    }


    /**
     * 显示分享菜单
     * @param json
     */
    public static void showShareMenu(WebView webView,String json){
        // The JSON is passed on unparsed inside the event for the subscriber to interpret.
        EventBus.getDefault().post(new ShowShareMenuEvent(json));
    }

}
