/*
 * Adapts the BaseHttp interface to xUtils HttpUtils. The constructors build one client with a
 * timeout (15000 by default) and an optional user agent, and set cache expiry and retry count to
 * zero; configRequestRetryCount can raise the retries later. send turns the method and parameters
 * into xUtils RequestParams, lets the subclass add its own through setFormatParams, logs the
 * request when LogUtil.LOGON is set, and reports the result text or the failure to a
 * ResultListener. download writes to a "_cache" file next to the target and renames it into place
 * when the transfer succeeds.
 */
package com.galnero.common.network;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galnero.common.utils.LogUtil;

import java.io.File;

import org.apache.http.NameValuePair;

/**
 * T is the xUtils response type; on success only its toString text reaches the listener.
 */
public abstract class BaseUrlHttpUtils<T> implements BaseHttp{
	private boolean isShowMsgNotice = true;
	private HttpUtils httpUtils;
	public abstract void setFormatParams(com.lidroid.xutils.http.RequestParams params);
	
	public BaseUrlHttpUtils(int connTimeout) {
		this(connTimeout,null);
	}
	public BaseUrlHttpUtils() {
		this(15000,null);
	}
	public BaseUrlHttpUtils(String userAgent) {
		this(15000, userAgent);
	}
	public void configRequestRetryCount(int count) {
		httpUtils.configRequestRetryCount(count);
	}
	
	public BaseUrlHttpUtils(int connTimeout, String userAgent) {
		httpUtils=new HttpUtils(connTimeout,userAgent);
		// Cache expiry is zero for both the current and the default setting, and retries are zero,
		// until configRequestRetryCount is called.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
	}
	/**
	 * Each query pair adds "&name=value" without encoding, so a=1,b=2 gives "&a=1&b=2" and the
	 * logged GET reads "url?&a=1&b=2". In send it only feeds the log line.
	 */
	public static String getRequestParamsStr(com.lidroid.xutils.http.RequestParams requestParams){
		StringBuffer sb=new StringBuffer();
		for (NameValuePair value:requestParams.getQueryStringParams()) {
			sb.append("&").append(value.getName()).append("=").append(value.getValue());
		}
		return sb.toString();
	}
	@Override
	public void send(HttpMethod method, final String url, RequestParams params,
			final ResultListener listener) {
		// A method other than GET or POST leaves httpMethod null and copies no parameters.
		HttpRequest.HttpMethod httpMethod=null;
		final com.lidroid.xutils.http.RequestParams requestParams =new com.lidroid.xutils.http.RequestParams();
		if(method==HttpMethod.GET){
			httpMethod=HttpRequest.HttpMethod.GET;
		}else if(method==HttpMethod.POST){
			httpMethod=HttpRequest.HttpMethod.POST;
		}
		// Parameters go to the query string for GET and to the body for POST; a null or empty list
		// adds nothing.
		if(params.getParams()!=null && params.getParams().size()>0){
			if(method==HttpMethod.GET){
				for(NameValuePair value:params.getParams()){
					requestParams.addQueryStringParameter(value.getName(), value.getValue());
				}
			}else if(method==HttpMethod.POST){
				for(NameValuePair value:params.getParams()){
					requestParams.addBodyParameter(value.getName(), value.getValue());
				}
			}
		}
		// The subclass hook runs after the caller's parameters are copied, so anything it adds is
		// both logged and sent.
		setFormatParams(requestParams);
		if(LogUtil.LOGON){
            if(method==HttpMethod.GET){
                StringBuffer sb=new StringBuffer(url);
                sb.append("?");
                sb.append(getRequestParamsStr(requestParams));
                LogUtil.show("URL REQUEST get url="+sb.toString());
            }else if(method==HttpMethod.POST){
                StringBuffer sb=new StringBuffer(url);
                sb.append("?");
                sb.append(getRequestParamsStr(requestParams));
                // The POST log line shows the query part, an arrow, and then the body pairs.
                sb.append("------>");
                if(requestParams.getBodyParams()!=null){
                    for(NameValuePair value:requestParams.getBodyParams()){
                        sb.append("&").append(value.getName()).append("=").append(value.getValue());
                    }
                }
                LogUtil.show("URL REQUEST post url="+sb.toString());
            }
		}
		httpUtils.send(httpMethod, url, requestParams,new RequestCallBack<T>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The message is cut at its first colon when that colon is not at index 0,
						// so "Timeout: read" becomes "Timeout"; with no colon, or a leading one,
						// it stays whole.
						if(!TextUtils.isEmpty(msg)){
							int index=msg.indexOf(":");
							if(index>0){
								msg = msg.substring(0, index);
							}
						}
						LogUtil.show("URL RESPONSE FAIL url="+url+"------> error:"+error.toString()+"------>msg:"+msg);
						// The listener receives the HttpException's code together with the trimmed
						// message.
						listener.onFailure(error.getExceptionCode(), msg);
					}

					@Override
					public void onSuccess(ResponseInfo<T> responseInfo) {
						// A null result reaches the listener as a null string.
						String resultStr=responseInfo.result!=null?responseInfo.result.toString():null;
						LogUtil.show("URL RESPONSE onSuccess url="+url+"------>"+resultStr);
						listener.onSuccess(resultStr);
					}
        });
	}
	
	
	@Override
	public void download(String url,String target,boolean autoResume,final DownlaodListener downlaodListener){
		// The download goes to a sibling file, so "/sdcard/a.apk" is written to
		// "/sdcard/a.apk_cache"; autoResume is passed to xUtils unchanged.
		final String tempTraget=target+"_cache";
		httpUtils.download(url,tempTraget,autoResume,new RequestCallBack<File>() {
	        @Override
	        public void onSuccess(ResponseInfo<File> responseInfo) {
	            LogUtil.show("url="+url+" ----> download onSuccess");
	            File oleFile=new File(tempTraget);
	            File newFile=new File(target);
	            // Success is reported only if renameTo returns true; otherwise the listener gets
	            // "rename to target failed".
	            boolean renamed=oleFile.renameTo(newFile);
	            // The listener may be null; every callback checks for that before calling it.
	            if(downlaodListener!=null){
	                if(renamed){
	                    downlaodListener.onSuccess(newFile);
	                }else{
	                    downlaodListener.onFailure("rename to target failed");
	                }
	            }
	        }
	        @Override
	        public void onFailure(HttpException error, String msg) {
	            LogUtil.show("url="+url+" ----> download onFailure");
				if(downlaodListener!=null){
					downlaodListener.onFailure(msg);
				}
	        }
			@Override
			public void onStart() {
				LogUtil.show("url="+url+" ----> download onStart");
				if(downlaodListener!=null) {
					downlaodListener.onStart();
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if(downlaodListener!=null) {
					downlaodListener.onLoading(total, current, isUploading);
				}
			}
	    });
	}
	
	
	
}
