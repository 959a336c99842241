/*
 * Hosts a DDBWebView that loads a URL taken from the fragment arguments and switches among
 * loading, error and content layouts as the WebViewClient reports a page starting, failing or
 * finishing. Those events also go to an optional OnWebViewEvent listener. Page scripts call back
 * through AndroidJs objects exposed as "android" and "DDBApp", plus a chrome client injected under
 * "DDBApp"; bridge calls that touch views are posted to the web view first. File uploads go
 * through openFileInput, which holds the pending callback until onActivityResult answers it. Share
 * requests from JSON, from bridge arguments or from a ShareEvent network request each dismiss and
 * replace shareDialog.
 */
package com.zalrelin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.lidroid.xutils.http.RequestParams;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.event.LoginEvent;
import com.zalrelin.event.SetTitleLayoutEvent;
import com.zalrelin.event.ShareEvent;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.network.parser.ShareDataParser;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.dialog.ShareDialog;
import com.zalrelin.ui.view.DDBWebView;
import com.zalrelin.utils.DDBJSScope;
import com.zalrelin.utils.ProgressDialogUtil;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView Fragment
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener<String> {

    /**
     * Passed to getShareData in onEvent(ShareEvent) and matched in onSuccess to recognise the
     * share-data response.
     */
    public static final int GET_SHARE_TOKEN = 1;

    /**
     * The last URL given to loadUrl (after formatUrl for http ones) or read from the arguments;
     * performUrlEvent treats links to any other host as external.
     */
    private String url;
    private DDBWebView web;
    private View loadingLayout, errorLayout;
    private AnimationDrawable loadingAnim;
    private TextView tvErrorText;
    private TextView tvError;
    private TextView tvRetry;
    /**
     * May be null; every callback into it checks first.
     */
    private OnWebViewEvent onWebViewEvent;

    /**
     * The URL travels in the arguments bundle under "url" so initView can read it back when the
     * fragment is re-created.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle b = new Bundle();
        b.putString("url", url);
        WebViewFragment frag = new WebViewFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // If the arguments lack "url", the field keeps whatever setUrl stored earlier.
        Bundle b = getArguments();
        if (b != null && b.containsKey("url")) {
            url = b.getString("url");
        }
        // findView also starts the first load, so the page is already loading when the root view
        // is returned.
        View root = inflater.inflate(R.layout.fragment_webview, null);
        findView(root);
        // Matched by the unregister in onDestroy; the onEvent handlers for LoginEvent and
        // ShareEvent only run while registered.
        EventBus.getDefault().register(this);
        return root;
    }

    private void findView(View root) {
        web = (DDBWebView) root.findViewById(R.id.webview);

        loadingLayout = root.findViewById(R.id.loadingLayout);
        ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        // The loading image's drawable must be an AnimationDrawable; showLoadingLayout starts it
        // and the other show methods stop it.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        errorLayout = root.findViewById(R.id.errorLayout);
        tvError = (TextView) errorLayout.findViewById(R.id.errorTextView);
        tvRetry = (TextView) errorLayout.findViewById(R.id.retryBtn);
        tvRetry.setOnClickListener(this);

        // Clients and bridge objects are attached before the first loadUrl, so they are in place
        // for the first page's callbacks and scripts.
        initWebView();

        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * Only stores the value and loads nothing; initView overwrites it when the arguments carry
     * "url".
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void initData() {

    }

    public void loadUrl(String url) {
        if (url.startsWith("http")) {
            this.url = formatUrl(url);
        } else {
            this.url = url;
        }
        web.loadUrl(this.url);
    }

    /**
     * Reads the web view's current URL, which can differ from the url field after redirects or
     * in-page navigation.
     */
    public String getUrl() {
        return web.getUrl();
    }

    /**
     * Error and no-data states share one layout, so this and setNoDataLayoutTextView write the
     * same text view.
     */
    public void setErrorLayoutTextView(String error) {
        tvError.setText(error);
    }

    public void setNoDataLayoutTextView(String noData) {
        tvError.setText(noData);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        web.setWebViewClient(new DDBWebViewClient());
        CustomChromeClient customChromeClient = new CustomChromeClient("DDBApp", DDBJSScope.class);
        web.setWebChromeClient(customChromeClient);
        // Two AndroidJs instances are exposed; AndroidJs has no fields, so both names behave the
        // same.
        web.addJavascriptInterface(new AndroidJs(), "android");
        web.addJavascriptInterface(new AndroidJs(), "DDBApp");
    }

    public boolean performUrlEvent(String url) {
        boolean rtn = false;
        Uri uri = Uri.parse(url);
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rtn = true;
        } else if (MailTo.isMailTo(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rtn = true;
        } else if (uri.getHost() != null && !uri.getHost().equals(Uri.parse(this.url).getHost())) {
            // 外部网站用浏览器打开，不带JS接口
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
            rtn = true;
        }
        return rtn;
    }

    /**
     * Methods called by page script; WebView invokes them off the UI thread, so the ones that
     * touch views post their work to web.
     */
    private class AndroidJs {
        @JavascriptInterface
        public String getCommonParams() {
            // Fills a RequestParams with the same helper the HTTP layer uses and returns it
            // serialised, giving the page the app's common request parameters.
            RequestParams rq = new RequestParams();
            UrlHttpUtils.setFormatParams(rq);
            return UrlHttpUtils.getRequestParamsStr(rq);
        }

        @JavascriptInterface
        public void checkVersionUpdate() {
            if (getActivity() != null) {
                // Auto popup is off so the listener decides: an update dialog for status 0, toasts
                // for 1 and 3, and nothing for other statuses.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                                break;
                            case 1: // has no update
                                ToastUtil.showShort("没有新版本");
                                break;
                            case 3:
                                ToastUtil.showShort("网络异常");
                                break;
                        }
                    }
                });
                UmengUpdateAgent.forceUpdate(getActivity());
            }
        }

        @JavascriptInterface
        public String getEnv() {
            return "dev.".equals("") ? "dev"
                    : ("test.".equals("") ? "test"
                    : ("pre.".equals("") ? "pre" : (StringUtil.isEmptyString("") ? "release" : "unknown")));
        }

        @JavascriptInterface
        public void openUrlOnNewWindow(String title, String url) {
            // getActivity is null while the fragment is detached, so script calls made then are
            // ignored.
            if (getActivity() != null) {
                WebViewActivity.startThisActivity(getActivity(), title, url);
            }
        }

        @JavascriptInterface
        public void loadUrl(final String url) {
            web.post(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl(url);
                }
            });
        }

        /**
         * 清空缓存
         * @param clearType
         * 1同时清除磁盘文件，其他值只清除内存缓存
         */
        @JavascriptInterface
        public void clearCache(final int clearType) {
            web.post(new Runnable() {
                @Override
                public void run() {
                    web.clearCache(clearType == 1);
                }
            });
        }

        @JavascriptInterface
        public void share(final String thumbUrl, final String shareUrl, final String shareTitle, final String shareDetail, final String channels) {
            web.post(new Runnable() {
                @Override
                public void run() {
                    // The showing dialog is dismissed before the field is replaced, so only one
                    // share dialog is referenced at a time.
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }

                    // Channels are comma-separated and empty pieces are dropped: "wx,,qq," gives
                    // [wx, qq]; null or empty channels passes a null list.
                    List<String> channelList = null;
                    if (!TextUtils.isEmpty(channels)) {
                        String[] channelStr = channels.split(",");
                        channelList = new ArrayList<String>();
                        for (String channel : channelStr) {
                            if (!TextUtils.isEmpty(channel)) {
                                channelList.add(channel);
                            }
                        }
                    }

                    shareDialog = new ShareDialog(getActivity(), thumbUrl, shareUrl, shareTitle, shareDetail, channelList,
                            null);
                }
            });
        }

        /**
         * 关闭窗口
         */
        @JavascriptInterface
        public void closeActivity() {
            web.post(new Runnable() {
                @Override
                public void run() {
                    // Null once the fragment is detached, in which case nothing is finished.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }

        /**
         * 隐藏或显示标题栏
         * @param visible true:显示标题栏  false:隐藏标题栏
         */
        @JavascriptInterface
        public void setTitleLayout(boolean visible)
        {
            // Goes out through EventBus, so the subscriber for SetTitleLayoutEvent changes the
            // title bar rather than this fragment.
            EventBus.getDefault().post(new SetTitleLayoutEvent(visible));
        }
    }

    /**
     * Set by the openFileChooser overloads, which take a single Uri; the next field is set by
     * onShowFileChooser, which takes a Uri array.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;

    protected String mUploadableFileTypes = "*/*";

    /**
     * onActivityResult uses this code to tell file-picker results from others.
     */
    protected int mRequestCodeFilePicker = REQUEST_CODE_FILE_PICKER;
    /**
     * 打开系统文件选择器，供网页上传文件
     */
    @SuppressLint("NewApi")
    protected void openFileInput(ValueCallback<Uri> fileUploadCallbackFirst, ValueCallback<Uri[]> fileUploadCallbackSecond) {
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = fileUploadCallbackFirst;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = fileUploadCallbackSecond;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        i.setType(mUploadableFileTypes);

        if (this != null) {
            startActivityForResult(
                    Intent.createChooser(i, "选择"),
                    mRequestCodeFilePicker);
        }
    }

    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it so a failed
     * load keeps the error layout instead of showing content.
     */
    private boolean pageLoadError;

    public class DDBWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // getActivity is checked first because performUrlEvent starts activities.
            if (getActivity() != null && performUrlEvent(url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.show("onPageFinished-URL=" + url);

            // Writes the session's cookies to persistent storage after each finished page.
            CookieSyncManager.getInstance().sync();
            if (!pageLoadError) {
                showContentLayout();
            }
            // Fires a DDBAppReady event on the document after every finished load, so page scripts
            // can wait for it before calling the bridge.
            view.loadUrl("javascript:document.dispatchEvent(new Event('DDBAppReady', {'bubbles':false, 'cancelable':false}))");
            if (onWebViewEvent != null) {
                onWebViewEvent.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoadError = false;

            if (onWebViewEvent != null) {
                onWebViewEvent.onWebLoadingStart(url);
            }

            LogUtil.show("onPageStarted-URL=" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.show("test", "onReceivedError");
            pageLoadError = true;
            showErrorLayout();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load; pageLoadError is not set here.
            handler.cancel();
            LogUtil.show("test", "onReceivedSslError");
        }
    }

    public class CustomChromeClient extends InjectedChromeClient {

        public CustomChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves the alert to the web view's default handling rather than the
            // injected client's.
            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtil.show("onReceivedTitle-URL=" + title);

            if (onWebViewEvent != null) {
                onWebViewEvent.onReceivedTitle(view, title);
            }
        }

        /**
         * The legacy overloads all reach openFileInput with the single-Uri callback; acceptType
         * and capture are ignored.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {

            openFileChooser(uploadMsg, acceptType, null);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {

            WebViewFragment.this.openFileInput(uploadMsg, null);

        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the web view that filePathCallback will be answered, which
            // onActivityResult does.
            WebViewFragment.this.openFileInput(null, filePathCallback);
            return true;
        }

    }

    public interface OnWebViewEvent {
        void onPageFinished(WebView view, String url);

        void onReceivedTitle(WebView view, String title);

        void onWebLoadingStart(String url);
    }

    public void setOnWebViewEventListener(OnWebViewEvent onWebViewEvent) {
        this.onWebViewEvent = onWebViewEvent;
    }

    /**
     * Each show method sets all three regions, so only one of web view, error layout and loading
     * layout is visible afterwards.
     */
    public void showContentLayout() {
        web.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    public void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The start is posted so it runs after the visibility change has been applied.
        loadingLayout.post(new Runnable() {

            @Override
            public void run() {
                loadingAnim.start();
            }
        });

        errorLayout.setVisibility(View.GONE);
        web.setVisibility(View.GONE);
    }

    public void showNoDataLayout(String noData) {
        errorLayout.setVisibility(View.VISIBLE);
        tvRetry.setVisibility(View.GONE);// 不需要重试按钮
        loadingLayout.setVisibility(View.GONE);
        web.setVisibility(View.GONE);
        loadingAnim.stop();

        if (!TextUtils.isEmpty(noData)) {
            tvError.setText(noData);
        }
    }

    /**
     * Despite the name, noData is the error text here; null or empty keeps the current text.
     * Unlike showNoDataLayout, the retry button is shown.
     */
    public void showErrorLayout(String noData) {
        errorLayout.setVisibility(View.VISIBLE);
        tvRetry.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        web.setVisibility(View.GONE);
        loadingAnim.stop();

        if (!TextUtils.isEmpty(noData)) {
            tvError.setText(noData);
        }
    }

    public void showErrorLayout() {
        showErrorLayout(null);
    }

    /**
     * URLs already containing "ADTAG" anywhere are returned as they are, so a parameter is never
     * added twice; dots in the version name become underscores.
     */
    private String formatUrl(String url) {
        if (!url.contains("ADTAG")) {
            String versionName = Utils.getVersionName(getContext()).replace(
                    ".", "_");
            Uri uri = Uri.parse(url);
            url = uri.buildUpon()
                    .appendQueryParameter("ADTAG", "android.driver." + versionName)
                    .toString();
        }

        return url;
    }

    /**
     * The single share dialog reference; every share path dismisses the showing one before
     * replacing it.
     */
    private ShareDialog shareDialog;

    public void shareDialog(String thumbUrl, String shareUrl, String shareTitle, String shareDetail,
                            String channels) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        List<String> channelList = null;
        if (!TextUtils.isEmpty(channels)) {
            String[] channelStr = channels.split(",");
            channelList = new ArrayList<String>();
            for (String channel : channelStr) {
                if (!TextUtils.isEmpty(channel)) {
                    channelList.add(channel);
                }
            }
        }

        shareDialog = new ShareDialog(getActivity(), thumbUrl, shareUrl, shareTitle, shareDetail, channelList, null);
    }

    /**
     * ShareDataParser fills its fields from the JSON; on a parse error or empty input a toast is
     * shown, and the earlier dialog stays dismissed.
     */
    public void shareDialog(String json) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        if (!TextUtils.isEmpty(json)) {
            ShareDataParser shareDataParser = new ShareDataParser();
            try {
                JSONObject jsonObject = new JSONObject(json);
                shareDataParser.parserSharelJson(jsonObject);
                shareDialog = new ShareDialog(getActivity(), shareDataParser.shareUrl, shareDataParser.shareTitle, shareDataParser.shareDetail, shareDataParser.shareChannelList, null);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShort("json解析异常");
            }
        }else {
            ToastUtil.showShort("json数据为空");
        }
    }

    private static final int REQUEST_CODE_FILE_PICKER = 2;

    /**
     * Only GET_SHARE_TOKEN is handled, and only while attached. Its progress dialog is dismissed
     * whether or not the result succeeds; a failed result or null parse creates no dialog.
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        if (getActivity() != null) {
            switch (token) {
                case GET_SHARE_TOKEN:
                    ProgressDialogUtil.dismissDialog();
                    if (resultData.isSuccess()) {
                        ShareDataParser p = (ShareDataParser) resultData.inflater();
                        if (p != null) {
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                            shareDialog = new ShareDialog(getActivity(), p.shareUrl, p.shareTitle, p.shareDetail, p.shareChannelList, null);
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Dismisses the progress dialog and shows a toast for any token, without checking
        // attachment.
        ProgressDialogUtil.dismissDialog();
        ToastUtil.showShort("网络错误");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.show("onResume" + url);
        // WebView.onResume is only called on API 11 and above; resumeTimers applies to all web
        // views in the process, which is why it is paired with pauseTimers in onPause.
        if (Build.VERSION.SDK_INT >= 11) {
            web.onResume();
        }
        try {
            web.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            web.onPause();
        }
        try {
            web.pauseTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before destroying the web view, so a late LoginEvent cannot reload a
        // destroyed view.
        EventBus.getDefault().unregister(this);
        // Stops loading before destroy so no pending load continues into the destroyed view.
        web.stopLoading();
        web.destroy();
    }

    public void onRetryClick() {
        showLoadingLayout();
        // onPageFinished switches back to content when the reload succeeds, and onReceivedError
        // shows the error layout again when it fails.
        web.reload();
    }

    /**
     * Returns true when web history consumed the back press; on false the caller handles it.
     */
    public boolean onBackPressed() {
        if (web.canGoBack()) {
            web.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
                onRetryClick();
                break;
        }
    }

    /**
     * Reloads the current page whenever a LoginEvent is posted.
     */
    public void onEvent(LoginEvent baseEvent) {
        web.reload();
    }

    public void onEvent(ShareEvent shareEvent) {
        // This progress dialog is dismissed by onSuccess for GET_SHARE_TOKEN or by onFailure.
        ProgressDialogUtil.showProgressDialog(getActivity(), "请耐心等待..");
        UrlHttpManager.getInstance().getShareData(this,shareEvent.type, shareEvent.shareTarget, null, GET_SHARE_TOKEN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // Only one pending callback is answered, the single-Uri one first. With RESULT_OK and a
        // null intent, neither is answered; they stay set until the next openFileInput answers
        // them with null. For the array callback, null is delivered if building the array throws.
        if (requestCode == mRequestCodeFilePicker) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    if (mFileUploadCallbackFirst != null) {
                        mFileUploadCallbackFirst
                                .onReceiveValue(intent.getData());
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        Uri[] dataUris = null;

                        try {
                            dataUris = new Uri[] { Uri.parse(intent
                                    .getDataString()) };
                        } catch (Exception e) {
                        }

                        mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        mFileUploadCallbackSecond = null;
                    }
                }

            } else {
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }

        }

    }
}
