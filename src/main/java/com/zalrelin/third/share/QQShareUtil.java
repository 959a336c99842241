/*
 * Shares a link, title and summary to QQ or Qzone through the Tencent SDK. The constructor must
 * run first: it caches a square logo bitmap as a file and creates the Tencent instance that share
 * uses. shareQQ and shareQZone both funnel into share. share falls back to the cached logo path
 * when no image is given and to a do-nothing listener when none is given. It then fills a Bundle
 * with the keys for the chosen platform and calls shareToQQ or shareToQzone, printing any
 * exception instead of passing it on.
 */
package com.zalrelin.third.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.utils.FileUtil;
import com.zalrelin.utils.StringUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class QQShareUtil {

	private static final int PLATFORM_QQ = 2;
	private static final int PLATFORM_QZONE = 3;
	private Activity mActivity;
	private static final String TX_APP_ID = "YOUR_QQ_APP_ID"; // 腾讯APPID
	private final String LOGO_DDB = "dadabus_logo";

	private Tencent mTencent;

	public QQShareUtil(Activity activity) {
		mActivity = activity;
		// The logo is decoded and written to the cache once per instance, so share can fall back
		// to a file path when the caller passes no image.
		Bitmap drawable2Bitmap = BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.logo_square);
		// 首先保存图片，得到bitmap
		FileUtil.saveDrawableToCache(drawable2Bitmap,
				Global.PHOTO_PATH + File.separator + LOGO_DDB);

		// The field is always null inside the constructor, so every QQShareUtil creates its own
		// Tencent instance, bound to the application context rather than the activity.
		if (mTencent == null)
			mTencent = Tencent.createInstance(TX_APP_ID, GApp.instance()
					.getApplicationContext());// 获取一个实例对象
	}

	/**
	 * 分享到qq
	 * 
	 * @param shareType
	 * @param newImagePathPath
	 * @param targetUrl
	 * @param shareTitle
	 * @param shareContent
	 */
	public void shareQQ(int shareType, String newImagePathPath,
			String targetUrl, String shareTitle, String shareContent,
			IUiListener listener) {
		share(PLATFORM_QQ, shareType, newImagePathPath, targetUrl, shareTitle,
				shareContent, listener);

	}

	/**
	 * 分享到空间
	 * 
	 * @param targetUrl
	 * @param shareTitle
	 * @param shareContent
	 */
	public void shareQZone(String newImagePathPath, String targetUrl,
			String shareTitle, String shareContent, IUiListener listener) {
		// Qzone ignores shareType; -1 only fills the parameter, because share writes a fixed
		// req_type of 1 for this platform.
		share(PLATFORM_QZONE, -1, newImagePathPath, targetUrl, shareTitle,
				shareContent, listener);
	}

	/**
	 * 分享实现
	 * 
	 * @param platform
	 * @param shareType
	 * @param newImagePathPath
	 * @param targetUrl
	 * @param shareTitle
	 * @param shareDetail
	 * @param listener
	 */
	private void share(int platform, int shareType, String newImagePathPath,
			String targetUrl, String shareTitle, String shareDetail,
			IUiListener listener) {
		try {
			Bundle params = new Bundle();
			params.clear();
			// An empty or null path is replaced by the path FileUtil.getPhotoPathSrc gives for the
			// logo name the constructor saved under.
			if (StringUtil.isEmptyString(newImagePathPath))
				// 设置缺省icon
				newImagePathPath = FileUtil.getPhotoPathSrc(LOGO_DDB);

			// With this substitute the SDK calls always get a non-null listener; callers that pass
			// null never learn the outcome.
			if (listener == null)
				listener = new IUiListener() {
					@Override
					public void onComplete(Object arg0) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(UiError arg0) {
					}
				};
			// Only the two platform constants reach here from the public methods; any other value
			// builds nothing and sends nothing.
			switch (platform) {
			case PLATFORM_QQ:
				// 打开该类型的好友列表
				params.putInt("req_type", shareType);
				params.putString("title", shareTitle);
				params.putString("summary", shareDetail);
				params.putString("targetUrl", targetUrl);
				params.putString("imageUrl",
						newImagePathPath);
				params.putString("appName", GApp.instance()
						.getResources().getString(R.string.app_name));

				mTencent.shareToQQ(mActivity, params, listener);
				break;
			case PLATFORM_QZONE:
				params.putInt("req_type", 1);
				params.putString("title", shareTitle);
				params.putString("summary", shareDetail);
				params.putString("targetUrl", targetUrl);
				// Qzone takes its image as a list, which here holds exactly one path, already
				// defaulted above.
				final ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(newImagePathPath);
				params.putStringArrayList("imageUrl",
						imageUrls);

				mTencent.shareToQzone(mActivity, params, listener);
				break;
			}

		} catch (Exception e) {
			// Any exception from building or sending is only printed; the listener is not called,
			// so the caller gets no signal of failure.
			e.printStackTrace();
		}
	}
}
