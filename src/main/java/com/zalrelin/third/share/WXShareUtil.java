/*
 * Shares a web page to WeChat through its SDK. shareWeb first checks that WeChat is installed and
 * shows a toast if it is not. Otherwise it wraps the URL, title, description and thumbnail bytes
 * in a message request and sends it with a freshly created API object. isWXInstall is the static
 * install check it relies on.
 */
package com.zalrelin.third.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrelin.R;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXShareUtil {

	// 微信APPID
	public static final String KEY_ID = "YOUR_WX_APP_ID";

	/**
	 * 分享网页
	 * 
	 * @param mActivity
	 * @param thumbnail
	 *            缩略图
	 * @param mUrl
	 * @param shareTitle
	 * @param shareDetail
	 * @param shareType
	 *            微信分享类型（分享到和分享到朋友圈）
	 */
	public void shareWeb(Context mActivity, Bitmap thumbnail, String mUrl,
			String shareTitle, String shareDetail, int shareType) {
		boolean isInstallWX = isWXInstall(mActivity);
		if (!isInstallWX) {
			ToastUtil.showShort("请先安装微信，再进行分享");
		} else {
			// Without a caller thumbnail the launcher icon is used, so thumbData is always filled.
			if (thumbnail == null)
				thumbnail = BitmapFactory.decodeResource(
						mActivity.getResources(), R.drawable.ic_launcher);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareDetail;
			msg.thumbData = Utils.bmpToByteArray(thumbnail, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id that tells this
			// request apart.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// shareType 0 selects the timeline scene; every other value, such as 1, selects a chat
			// session.
			req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			// The API object is created without a separate register call and used only for this
			// one send.
			IWXAPI api = WXAPIFactory.createWXAPI(mActivity, KEY_ID, false);
			api.sendReq(req);
		}
	}

	/**
	 * 用于判断微信是否安装
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWXInstall(Context context) {
		// A fresh API object is created per check; only isWXAppInstalled is asked of it.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, KEY_ID, false);
		return msgApi.isWXAppInstalled();// 判断是否安装了微信客户端
	}
}
