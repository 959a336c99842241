/*
 * Preloads ad images into Glide's disk cache and chooses the ad to show now. getADURL keeps the
 * parsed ads whose start and end times bracket the server time. It sorts them with
 * AdvertiseCompator into ascending priority and returns the last one, so the highest priority wins
 * and ties fall to a random order. The download helpers start no request for an empty URL.
 */
package com.zalrelin.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.entity.AdvertiseInfo;
import com.zalrelin.network.parser.AdListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

public class AdvertiseUtil {

    /**
     * 广告图片下载完成后的回调
     */
    public interface ImageDownloadListener{
        /**
         * 下载成功
         */
        void downloadSuccess();

        /**
         * 下载失败
         */
        void downloadFailure();
    }

    /**
     * 下载图片
     * @param mContext
     * @param url
     */
    public static void downloadImage(Context mContext, String url){

        if (!TextUtils.isEmpty(url)){
            // Caching the source data with no target warms the disk cache, so a later load of the
            // same URL can skip the network.
            Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).preload();
        }
    }

    /**
     * 加载图片
     * @param mContext
     * @param url
     * @param listener
     */
    public static void downloadImage(Context mContext, String url, ImageDownloadListener listener){

        // With an empty URL the listener is never called, so callers must not wait on it.
        if (!TextUtils.isEmpty(url)){
            Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    listener.downloadSuccess();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // The listener hears of the failure before the base target handles it.
                    listener.downloadFailure();
                    super.onLoadFailed(e, errorDrawable);
                }
            });
        }

    }

    /**
     * 获取当前时段下需要显示的广告;
     * 根据优先级排序;
     * 当优先级相同时随机出1个
     * @param parser
     * @return
     */
    public static AdvertiseInfo getADURL(AdListParser parser) {
        AdvertiseInfo info = null;


        // A null parser, a null list or an empty list leaves info null.
        if (parser == null || parser.imgList == null || parser.imgList.size() == 0) {
        } else {
            ArrayList<AdvertiseInfo> tempList = new ArrayList<>();
            // 判断当前的时间处于显示广告后的时间
            for (int i = 0; i < parser.imgList.size(); i++) {
                Date date = TimeUtil.getServerDate(parser.imgList.get(i).getStartTime());
                Date endDate = TimeUtil.getServerDate(parser.imgList.get(i).getEndTime());
                // Ads whose start or end time cannot be parsed are skipped.
                if (date == null || endDate == null) {
                    continue;
                }
                long serverTime = TimeUtil.getServerTime();
                // Start is inclusive and end exclusive, so an ad ending exactly at the server time
                // is left out.
                if (date.getTime() <= serverTime && endDate.getTime() > serverTime) {
                    tempList.add(parser.imgList.get(i));
                }
            }
            if (tempList.size() > 0) {
                if (tempList.size() > 1)
                    Collections.sort(tempList, new AdvertiseCompator());

                // After the ascending sort the last entry has the highest priority; for example,
                // priorities 1, 3, 2 sort to 1, 2, 3 and the ad with 3 is returned.
                info = tempList.get(tempList.size() - 1);

            }
        }
        return info;

    }


    /**
     * 广告优先级比较器
     */
    public static class AdvertiseCompator implements Comparator<AdvertiseInfo> {
        @Override
        public int compare(AdvertiseInfo lhs, AdvertiseInfo rhs) {
            int sort = 1;
            // Returns -1 when lhs has the lower priority and 1 when it has the higher. For equal
            // priorities a 1 to 100 draw gives -1 or 1 with even odds, never 0.
            if (lhs.getPriority() <= rhs.getPriority()) {
                // 优先级相同时随机排序
                if (lhs.getPriority() != rhs.getPriority() || new Random().nextInt(100) + 1 <= 50) {
                    sort = -1;
                }
            }

            return sort;
        }
    }
}
