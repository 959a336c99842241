/*
 * Opens an activity of this app for a URI and parses URL query strings. startActivityByUrl asks
 * the package manager which activities handle an ACTION_VIEW intent for the URI. It takes the
 * first whose package starts with this app's, checking the URI fragment against filter data paths
 * when there is one. It then copies the query parameters in as string extras and launches it.
 */
package com.zalrelin.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PatternMatcher;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemeUtil {

    /**
     * Returns true only when an activity was started; no match, or an exception from the launch,
     * gives false.
     */
    public static boolean startActivityByUrl(Activity activity, Uri uri) {
        // ACTION_VIEW
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        PackageManager manager = activity.getPackageManager();


		/* 1.找出匹配action、scheme、host、path与intent-filter相符的activity */
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        String className = null;
        if (infos != null && infos.size() > 0) {
            for (ResolveInfo info : infos) {
                if (info.activityInfo.packageName.startsWith(activity.getPackageName())) {
                    boolean isMatch = true;
                    // Without a fragment the first activity from this app's package is taken.
                    String urlPattern = uri.getFragment();
                    if (!TextUtils.isEmpty(urlPattern)) {
                        isMatch = false;
                        urlPattern = urlPattern.replace("&", "");//去除通配符中有&符号干扰
                        IntentFilter filter = info.filter;
                        for (int i = 0, countDataPaths = filter.countDataPaths(); i < countDataPaths; i++) {
                            PatternMatcher matcher = filter.getDataPath(i);
                            if (matcher.getType() == PatternMatcher.PATTERN_SIMPLE_GLOB) {
                                String matcherPath = matcher.getPath().trim();
                                // Only simple-glob paths beginning with # count; for example,
                                // fragment detail matches path #detail and also #orderdetail.
                                if (matcherPath.startsWith("#") && matcherPath.endsWith(urlPattern)) {
                                    isMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isMatch) {
                        className = info.activityInfo.name;
                        break;
                    }
                }
            }
        }
		/* 2.启动一个Activity */
        if (!TextUtils.isEmpty(className)) {
            try {
                // Naming the class makes the intent explicit, so only the chosen activity receives
                // it.
                intent.setClassName(activity, className);
                // Keys and values arrive lower-cased because the whole URL is lower-cased before
                // parsing; values are then decoded.
                Map<String, String> params = URLRequest(uri.toString());
                if (!params.isEmpty()) {
                    for (String key : params.keySet()) {
                        intent.putExtra(key, params.get(key));
                    }
                }
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                // Launch failures are printed and fall through to return false.
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 获取url中?后面的参数部分(转为小写)
     *
     * @param strURL
     * @return
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        strURL = strURL.trim().toLowerCase();
        // Only the text between the first and second ? is kept; for example, a?x=1?y=2 yields x=1,
        // and a URL with no ? yields null.
        String[] arrSplit = strURL.split("[?]");
        if (strURL.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
            strAllParam = arrSplit[1];
        }
        return strAllParam;
    }

    /**
     * 解析出url参数中的键值对 如 "index.jsp?Action=del&id=123"，解析出Action:del,id:123存入map中
     *
     * @param URL
     * @return url请求参数部分
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }

        //每个键值为一组
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            // A pair like k=a=b keeps only a, while k= has no value part and maps to an empty
            // string below.
            String[] arrSplitEqual = strSplit.split("[=]");//解析出键值

            //正确解析
            if (arrSplitEqual.length > 1) {
                //当value的值中有#时,只取出#前面的值
                String value = arrSplitEqual[1];
                if(value.contains("#")){
                    // A value of just # splits to an empty array, hence the length check; id=5#top
                    // yields 5.
                    String[] values = value.split("#");
                    value = values.length > 0 ? values[0] : "";
                }
                // Only the value is decoded, and a repeated key keeps its last value.
                mapRequest.put(arrSplitEqual[0], Uri.decode(value));
            } else {
                // Empty segments, as from a doubled &, are skipped.
                if (!"".equals(arrSplitEqual[0])) {//只有参数没有值，值为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * 移除参数
     * @param url
     * @param params
     * @return
     */
    public static String removeParams(String url, String[] params) {
        for (int i = 0; i < params.length; i++) {
            // The lookbehind needs the name at the start or after ? or &, so removing id leaves
            // xid=1 alone. A following & goes too, so a?id=1&b=2 becomes a?b=2, but removing a
            // last pair leaves the & before it.
            String regExp = "(?<![^?&])" + params[i] + "=([^&]*)(&|$)";
            url = url.replaceAll(regExp, "");
        }
        return url;
    }
}
