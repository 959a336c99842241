/*
 * Builds and immediately shows a bottom-anchored share sheet with WeChat friend, WeChat timeline,
 * QQ and QZone buttons, and on a click logs a statistics event and hands the page link to the
 * matching share helper. The first constructor takes plain channel id strings plus one shared
 * thumbnail, title and description, wraps each id in a ShareInfo and sets isOldMethod. The second
 * takes ShareInfo objects that can carry a per-channel icon, title and detail. Both end in init(),
 * which shows only the listed channels' buttons and then calls show(). The context is cast to
 * Activity on every click, so it must be an Activity.
 */
package com.zalrelin.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrelin.R;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.entity.ShareInfo;
import com.zalrelin.methods.statistics.BusinessEventHelper;
import com.zalrelin.third.share.QQShareUtil;
import com.zalrelin.third.share.WXShareUtil;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog implements View.OnClickListener {

    /**
     * Channel ids are matched by string equality against ShareInfo.shareChannelId; an id other
     * than these four shows no button.
     */
    public static final String CHANNEL_WX = "1";// 微信
    public static final String CHANNEL_WX_TIME_LINE = "2";// 朋友圈
    public static final String CHANNEL_QQ = "3";// qq
    public static final String CHANNEL_QZONE = "4";// qq空间

    private CustomDialog dialog;
    private Context context;
    /**
     * A null list means every channel button is shown, while an empty non-null list hides all of
     * them.
     */
    public List<ShareInfo> shareChannelList;
    /**
     * Only the first constructor sets thumbUrl; in the second mode it keeps its default null, and
     * the QQ and QZone fallbacks pass that on.
     */
    String thumbUrl;
    String webUrl;
    String title;
    String desc;
    OnShareCallback callback;
    /**
     * Selects which onClick branch runs: true reads thumbUrl, title and desc directly, false looks
     * up per-channel ShareInfo entries.
     */
    public boolean isOldMethod = false;

    /**
     * Example: ids ["1","3"] become two ShareInfo objects holding only their ids, so only the
     * WeChat friend and QQ buttons appear. An empty or null id list leaves shareChannelList null,
     * which shows all four buttons.
     */
    public ShareDialog(Context context, String thumbUrl, String webUrl,
            String title, String desc, List<String> shareChannelList,
            OnShareCallback callback) {
        this.context = context;
        this.thumbUrl = thumbUrl;
        this.webUrl = webUrl;
        this.title = title;
        this.desc = desc;
        this.callback = callback;
        if (shareChannelList != null && shareChannelList.size() > 0) {
            ArrayList<ShareInfo> tempSharList = new ArrayList<ShareInfo>();
            ShareInfo shareInfo = null;
            for (String id : shareChannelList) {
                shareInfo = new ShareInfo();
                shareInfo.shareChannelId = id;
                tempSharList.add(shareInfo);
            }
            this.shareChannelList = tempSharList;
        }
        isOldMethod = true;
        init();
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller are seen by clicks.
     * An empty list here hides every button, unlike the first constructor.
     */
    public ShareDialog(Context context, String webUrl,
            String title, String desc, List<ShareInfo> shareChannelList,
            OnShareCallback callback) {
        this.context = context;
        this.webUrl = webUrl;
        this.title = title;
        this.desc = desc;
        this.callback = callback;
        this.shareChannelList = shareChannelList;
        isOldMethod = false;
        init();
    }

    /**
     * Inflates the bottom layout, sets button visibility from shareChannelList, wires clicks to
     * this object and configures the dialog window before showing it.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new CustomDialog(context, R.style.customDialog);
        View layout = inflater.inflate(R.layout.view_custom_bottom_dialog, null);
        View btnWxFriends = layout.findViewById(R.id.btnWxFriends);
        View btnWxTimeline = layout.findViewById(R.id.btnWxTimeline);
        View btnQQ = layout.findViewById(R.id.btnQQ);
        View btnQZone = layout.findViewById(R.id.btnQZone);
        // Hiding every button first means only channels found in the list become visible;
        // duplicate ids just set the same button visible again.
        btnWxFriends.setVisibility(View.GONE);
        btnWxTimeline.setVisibility(View.GONE);
        btnQQ.setVisibility(View.GONE);
        btnQZone.setVisibility(View.GONE);

        if (shareChannelList != null) {
            for (ShareInfo shareInfo : shareChannelList) {
                // Each entry needs a non-null shareChannelId, since equals is called on it.
                if (shareInfo.shareChannelId.equals(CHANNEL_WX)) {
                    btnWxFriends.setVisibility(View.VISIBLE);
                } else if (shareInfo.shareChannelId.equals(CHANNEL_WX_TIME_LINE)) {
                    btnWxTimeline.setVisibility(View.VISIBLE);
                } else if (shareInfo.shareChannelId.equals(CHANNEL_QQ)) {
                    btnQQ.setVisibility(View.VISIBLE);
                } else if (shareInfo.shareChannelId.equals(CHANNEL_QZONE)) {
                    btnQZone.setVisibility(View.VISIBLE);
                }
            }

        } else {
            btnWxFriends.setVisibility(View.VISIBLE);
            btnWxTimeline.setVisibility(View.VISIBLE);
            btnQQ.setVisibility(View.VISIBLE);
            btnQZone.setVisibility(View.VISIBLE);
        }

        // Listeners are attached to hidden buttons too; a GONE view is not drawn and cannot be
        // clicked, so this is harmless.
        btnWxFriends.setOnClickListener(this);
        btnWxTimeline.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnQZone.setOnClickListener(this);

        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // The window is sized to full width and wrapped height and pinned to the bottom after the
        // content view is set, giving a sheet across the screen's bottom edge.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Constructing either variant shows the dialog, so callers do not need to call show()
        // themselves.
        show();
    }

    @Override
    public void onClick(View v) {
        // The event is logged before any share attempt, whatever its outcome.
        addEvent(v);
        QQShareUtil util = new QQShareUtil((Activity) context);
        int imageW = Utils.dipToPx(context, 50);
        switch (v.getId()) {
        case R.id.btnWxFriends:
            // The trailing int passed to shareWeb is 1 in this friend branch and 0 in the timeline
            // branch below; that value is all that separates the two WeChat targets.
            if (isOldMethod) {
                if (!StringUtil.isEmptyString(thumbUrl)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder().build();
                    ImageView logo = new ImageView(context);
                    // The ImageView is never attached to a layout and only gives ImageLoader a
                    // target. The share runs later from onLoadingComplete.
                    // SimpleImageLoadingListener's other callbacks do nothing, so if loading fails
                    // or is cancelled, no share is sent from here.
                    ImageLoader.getInstance().displayImage(thumbUrl, logo, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            WXShareUtil util = new WXShareUtil();
                            util.shareWeb(context, loadedImage, webUrl, title, desc, 1);
                        }
                    });
                } else {
                    WXShareUtil wxShareUtil = new WXShareUtil();
                    wxShareUtil.shareWeb(context, null, webUrl, title, desc, 1);
                }
            } else {
                // When the channel is not in shareChannelList, the title and description given to
                // the constructor are used instead.
                ShareInfo shareInfoByWx = getShareInfoOrDefault(CHANNEL_WX);
                // With no per-channel icon, sharing goes out at once with a null bitmap instead of
                // waiting on a load.
                if (!TextUtils.isEmpty(shareInfoByWx.shareIcon)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder().build();
                    ImageView logo = new ImageView(context);
                    ImageLoader.getInstance().displayImage(shareInfoByWx.shareIcon, logo, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            WXShareUtil util = new WXShareUtil();
                            // The listener reads shareInfoByWx when the load completes, which
                            // works because it is captured as an effectively final local.
                            util.shareWeb(context, loadedImage, webUrl, shareInfoByWx.shareTitle, shareInfoByWx.shareDetail, 1);
                        }
                    });
                } else {
                    WXShareUtil wxShareUtil = new WXShareUtil();
                    wxShareUtil.shareWeb(context, null, webUrl, shareInfoByWx.shareTitle, shareInfoByWx.shareDetail, 1);
                }
            }

            break;
        case R.id.btnWxTimeline:
            if (isOldMethod) {
                if (!StringUtil.isEmptyString(thumbUrl)) {
                    ImageLoader.getInstance().loadImageSync(thumbUrl, new ImageSize(imageW, imageW));
                    DisplayImageOptions options = new DisplayImageOptions.Builder().build();
                    ImageView logo = new ImageView(context);
                    ImageLoader.getInstance().displayImage(thumbUrl, logo, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            WXShareUtil util = new WXShareUtil();
                            util.shareWeb(context, loadedImage, webUrl, title, desc, 0);
                        }
                    });
                } else {
                    WXShareUtil wxShareUtil = new WXShareUtil();
                    wxShareUtil.shareWeb(context, null, webUrl, title, desc, 0);
                }
            } else {
                // Same flow as the friend branch, using the timeline channel's entry and 0 as the
                // target value.
                ShareInfo shareInfoByWxTimeLine = getShareInfoOrDefault(CHANNEL_WX_TIME_LINE);
                if (!TextUtils.isEmpty(shareInfoByWxTimeLine.shareIcon)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder().build();
                    ImageView logo = new ImageView(context);
                    ImageLoader.getInstance().displayImage(shareInfoByWxTimeLine.shareIcon, logo, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            WXShareUtil util = new WXShareUtil();
                            util.shareWeb(context, loadedImage, webUrl, shareInfoByWxTimeLine.shareTitle, shareInfoByWxTimeLine.shareDetail, 0);
                        }
                    });
                } else {
                    WXShareUtil wxShareUtil = new WXShareUtil();
                    wxShareUtil.shareWeb(context, null, webUrl, shareInfoByWxTimeLine.shareTitle, shareInfoByWxTimeLine.shareDetail, 0);
                }
            }
            break;
        case R.id.btnQQ:
            if (isOldMethod) {
                // QQ sharing takes the image as a URL string, so no bitmap is loaded here, unlike
                // the WeChat branches.
                util.shareQQ(1, thumbUrl, webUrl, title, desc, null);
            } else {
                ShareInfo shareInfoByQQ = getShareInfoOrDefault(CHANNEL_QQ);
                if (!TextUtils.isEmpty(shareInfoByQQ.shareIcon)) {
                    // A per-channel icon wins. Otherwise the constructor thumbUrl is used, which
                    // is null in this mode.
                    util.shareQQ(1, shareInfoByQQ.shareIcon, webUrl, shareInfoByQQ.shareTitle, shareInfoByQQ.shareDetail, null);
                } else {
                    util.shareQQ(1, thumbUrl, webUrl, shareInfoByQQ.shareTitle, shareInfoByQQ.shareDetail, null);
                }
            }
            break;
        case R.id.btnQZone:
            if (isOldMethod) {
                util.shareQZone(thumbUrl, webUrl, title, desc, null);
            } else {
                ShareInfo shareInfoByQzone = getShareInfoOrDefault(CHANNEL_QZONE);
                if (!TextUtils.isEmpty(shareInfoByQzone.shareIcon)) {
                    // Same icon precedence as the QQ branch, using the QZone helper, which takes
                    // no leading int.
                    util.shareQZone(shareInfoByQzone.shareIcon, webUrl, shareInfoByQzone.shareTitle, shareInfoByQzone.shareDetail, null);
                } else {
                    util.shareQZone(thumbUrl, webUrl, shareInfoByQzone.shareTitle, shareInfoByQzone.shareDetail, null);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * The event name is a channel prefix joined to the hosting context's simple class name. For
     * example, a QQ click from MainActivity saves "qq_MainActivity". Views other than the four
     * buttons save nothing.
     */
    private void addEvent(View v) {
        String activityName = context.getClass().getSimpleName();
        BusinessEventInfo eventInfo = null;
        if (v.getId() == R.id.btnWxFriends) {
            eventInfo = new BusinessEventInfo("wx_"
                    + activityName, BusinessEventInfo.TRIGGER_EVENT);
            BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
        } else if (v.getId() == R.id.btnWxTimeline) {
            eventInfo = new BusinessEventInfo("pyc_"
                    + activityName, BusinessEventInfo.TRIGGER_EVENT);
            BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
        } else if (v.getId() == R.id.btnQQ) {
            eventInfo = new BusinessEventInfo("qq_"
                    + activityName, BusinessEventInfo.TRIGGER_EVENT);
            BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
        } else if (v.getId() == R.id.btnQZone) {
            eventInfo = new BusinessEventInfo("qqkj_"
                    + activityName, BusinessEventInfo.TRIGGER_EVENT);
            BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
        }
    }

    public interface OnShareCallback {
        public void onShare(int platform, int stCode, String errorMsg);
    }

    /**
     * Returns the first entry whose id matches, or null when the list is null or has no match;
     * later duplicates are never reached.
     */
    public ShareInfo getShareInfoByChannel(String id) {
        ShareInfo shareInfo = null;
        if (shareChannelList != null) {
            for (ShareInfo temp : shareChannelList) {
                if (temp.shareChannelId.equals(id)) {
                    shareInfo = temp;
                    break;
                }
            }
        }
        return shareInfo;
    }

    /**
     * The fallback object is not added to shareChannelList, so each click on an unlisted channel
     * builds a fresh one from the current title and desc.
     */
    private ShareInfo getShareInfoOrDefault(String id) {
        ShareInfo shareInfo = getShareInfoByChannel(id);
        if (shareInfo == null) {
            shareInfo = new ShareInfo();
            shareInfo.shareChannelId = id;
            shareInfo.shareTitle = title;
            shareInfo.shareDetail = desc;
        }
        return shareInfo;
    }

    public void show() {
        dialog.show();
    }

    /**
     * The isShowing check makes repeat calls after the dialog has closed do nothing.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Both constructors create the dialog through init(), so the null check only matters if init()
     * failed partway.
     */
    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }
}
