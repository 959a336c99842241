/*
 * Shows a ViewPager of ImageViews and advances it automatically through a Handler, moving on one
 * page every loopPlayDelayTime milliseconds and wrapping from the last page to the first. The two
 * ad entry points turn ad lists into image URLs and report the shown ad ids to the server. Both
 * then call initData, which rebuilds the pages, the indicator dots and the adapter. A separate
 * selected dot slides in onPageScrolled by the measured distance between two dots. Touches pause
 * auto-play until the finger lifts, and a tap on a page opens the ad at the current pager index in
 * WebViewActivity and reports the click.
 */
package com.zalrelin.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.R;
import com.zalrelin.entity.AdvertiseInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环播放广告控件
 */
public class LoopPlayView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, UrlHttpListener<String> {

    private List<String> urls;
    /**
     * onClick indexes this list by pager position, so its order and length must match the pages in
     * imageViews.
     */
    private List<AdvertiseInfo> adverttiseList;
    private ViewPager mViewPager;
    private LinearLayout llPointGroup;
    private Context mContext;
    private View rlPointLayout;
    private View guideSelectedPoint;
    private View rootView;

    /**
     * The only message code the handler uses. Every schedule and removal in this class goes
     * through it or clears all messages.
     */
    private final int HANDLER_LOOP_PLAY = 0;

    private final int TOKEN_SHOW_AD = 99;//广告显示

    private final int TOKEN_CLICK_AD = 98;//广告点击

    /**
     * The adapter reads this list directly, so it is the single source of the pages. initData
     * clears and refills it.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Pixel distance between two neighbouring dots, measured after layout. It stays 0 until then,
     * and while it is 0 the selected dot does not move.
     */
    private int basicWidth;
    /**
     * Milliseconds between automatic page changes. It is also the wait before auto-play resumes
     * after a touch ends.
     */
    private long loopPlayDelayTime = 5000;

    /**
     * Each message moves on one page and schedules the next, so a single message chain keeps the
     * loop running. Callers clear pending messages first so that two chains never run at once.
     * With 3 pages, index 2 wraps to 0 and index 1 goes to 2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = mViewPager.getCurrentItem();
            if (index == imageViews.size() - 1) {
                mViewPager.setCurrentItem(0);//到了尾页，跳转到第一页
            } else {
                mViewPager.setCurrentItem(++index);//当前页+1
            }
            mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY, loopPlayDelayTime);
        }
    };

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public LoopPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The layout is inflated without a parent and then added as this FrameLayout's only child.
        rootView = View.inflate(mContext, R.layout.view_loop_play, null);
        mViewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        llPointGroup = (LinearLayout) rootView.findViewById(R.id.llPointGroup);
        rlPointLayout = rootView.findViewById(R.id.rlPointLayout);
        guideSelectedPoint = rootView.findViewById(R.id.guideSelectedPoint);
        addView(rootView);
    }

    public LoopPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoopPlayView(Context context) {
        super(context);
        initView(context);
    }

    public void setLoopPlayDelayTime(long loopPlayDelayTime) {
        this.loopPlayDelayTime = loopPlayDelayTime;
    }

    /**
     * Only starts when there is more than one page. Pending messages are cleared first, so
     * repeated calls do not speed up the rotation.
     */
    public void startLoopPlay() {
        if (imageViews != null && imageViews.size() > 1) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY, loopPlayDelayTime);
        }
    }

    public void stopLoopPlay() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void initDataWithAdvertiseInfo(List<AdvertiseInfo> adverttiseList) {
        this.adverttiseList = adverttiseList;
        // The default image becomes the background here. initDataWithMainAd clears it instead.
        rootView.setBackgroundResource(R.drawable.login_top);
        List<String> adverUrls = new ArrayList<>();
        // A non-empty list is reported as shown before its URLs are collected. A null or empty
        // list falls through to initData's single default page.
        if (adverttiseList != null && adverttiseList.size() != 0) {
            uploadAd(adverttiseList);
            for (int i = 0; i < adverttiseList.size(); i++) {
                AdvertiseInfo info = adverttiseList.get(i);
                adverUrls.add(info.getImageUrl());
            }
        } else {
            adverUrls = null;//设置默认广告
        }
        initData(adverUrls);
    }

    /**
     * Keeps only ads whose start and end times bracket the current server time, then shows those
     * or hides the whole view.
     */
    public void initDataWithMainAd(List<AdvertiseInfo> adverttiseList) {
        this.adverttiseList = adverttiseList;
        rootView.setBackgroundResource(0);
        List<String> adverUrls = new ArrayList<>();
        List<AdvertiseInfo> tempList = new ArrayList<>();
        if (adverttiseList != null) {
            for (AdvertiseInfo info : adverttiseList) {
                String startTime = info.getStartTime();
                String endTime = info.getEndTime();
                // An ad is dropped if either of its times fails to parse.
                if (TimeUtil.getServerDate(startTime) != null && TimeUtil.getServerDate(endTime) != null) {
                    // Both bounds are inclusive, so an ad whose end time equals the current server
                    // time is still kept.
                    if ((TimeUtil.getServerDate(startTime).getTime() <= TimeUtil.getServerTime())
                            && (TimeUtil.getServerTime() <= TimeUtil.getServerDate(endTime).getTime()))
                    {
                        tempList.add(info);
                    }
                }
            }
        }
        // With no ad in its time window, the view is hidden and the existing pages are left as
        // they were.
        if (tempList.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // The display report covers the filtered list. Clicks look up the filtered list so that
            // page index i maps to the ad shown on page i.
            uploadAd(tempList);
            //点击时按显示的页面取广告
            this.adverttiseList = tempList;
            for (int i = 0; i < tempList.size(); i++) {
                AdvertiseInfo info = tempList.get(i);
                adverUrls.add(info.getImageUrl());
            }
            initData(adverUrls);
        }
    }

    /**
     * Builds a "|"-separated id list and sends it as one display report. Ids 3 and 7 give "3|7".
     */
    private void uploadAd(List<AdvertiseInfo> adverttiseList) {
        StringBuilder sb = new StringBuilder();
        for (AdvertiseInfo info : adverttiseList) {
            sb.append(info.getId() + "|");
        }
        // Callers pass only non-empty lists, so there is always a trailing separator to remove.
        sb.deleteCharAt(sb.length() - 1);
        UrlHttpManager.getInstance().showAD(this, sb.toString(), TOKEN_SHOW_AD);
    }

    public void initData(List<String> urls) {
        imageViews.clear();
        // A null or empty list yields one default page with no click listener and no auto-play.
        if (urls == null || urls.size() == 0) {
            guideSelectedPoint.setVisibility(GONE);
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.login_top);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(iv);
        } else {
            guideSelectedPoint.setVisibility(VISIBLE);
            this.urls = urls;
            for (int i = 0; i < urls.size(); i++) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide loads each URL into its page, with the default image as both placeholder
                // and error image.
                Glide.with(mContext).load(urls.get(i)).placeholder(R.drawable.login_top).error(R.drawable.login_top).into(iv);
                iv.setOnClickListener(this);
                imageViews.add(iv);
            }
            // Auto-play runs only with more than one page, and the earlier chain is cleared before
            // the new one starts.
            if (imageViews.size() > 1) {//循环播放
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY, loopPlayDelayTime);
            }
        }
        // Dots appear only when there is more than one page.
        rlPointLayout.setVisibility(imageViews.size() > 1 ? View.VISIBLE : View.GONE);
        //添加点在layout下面
        if (imageViews.size() > 1) {
            llPointGroup.removeAllViews();
            for (int i = 0; i < imageViews.size(); i++) {
                View view = new View(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dipToPx(mContext, 4), Utils.dipToPx(mContext, 4));
                // Every dot after the first gets a 5dp gap, so dots are 4dp wide with 5dp between
                // them.
                if (i != 0) {
                    layoutParams.leftMargin = Utils.dipToPx(mContext, 5);
                }
                view.setBackgroundResource(R.drawable.shape_circle_loop_play_point_normal);
                view.setLayoutParams(layoutParams);
                llPointGroup.addView(view);
            }
            // The listener removes itself on its first call, so basicWidth is measured only once
            // per initData. It is the left edge of the second dot minus that of the first, which
            // is 9dp in pixels.
            llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        llPointGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    //获取移动的坐标
                    basicWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
                }
            });
        }
        // A new adapter on each call makes the pager rebuild its pages from the refilled
        // imageViews.
        LoopPlayAdapter mAdapter = new LoopPlayAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOnTouchListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //父布局为帧布局，设置左边距即可移动
        int leftMargin = (int) ((position + positionOffset) * basicWidth);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dipToPx(mContext, 4), Utils.dipToPx(mContext, 4));
        layoutParams.leftMargin = leftMargin;
        guideSelectedPoint.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (adverttiseList != null && adverttiseList.size() > 0) {
            // The current pager item is used as the list index, which relies on pages and ads
            // sharing the same order.
            AdvertiseInfo info = adverttiseList.get(mViewPager.getCurrentItem());
            // Only http or https target URLs open; any other ad tap does nothing and sends no
            // click report.
            if (!TextUtils.isEmpty(info.getTargetUrl()) && URLUtil.isNetworkUrl(info.getTargetUrl())) {
                WebViewActivity.startThisActivity(mContext, "", info.getTargetUrl());
                //上传点击广告数据
                uploadClickAD(info.getId(), info.getTargetUrl());
            }
        }
    }

    private void uploadClickAD(int id, String targetUrl) {
        // The click report sends the id as a string together with the target URL, under token
        // TOKEN_CLICK_AD.
        UrlHttpManager.getInstance().clickAD(this, id + "", targetUrl, TOKEN_CLICK_AD);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With one page there is no rotation, so touches are ignored.
        if (imageViews.size() > 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://展现和点击的时候，停止轮播
                    mHandler.removeCallbacksAndMessages(null);//停止轮播
                    break;
                case MotionEvent.ACTION_MOVE:
                    mHandler.removeCallbacksAndMessages(null);//停止轮播
                    break;
                case MotionEvent.ACTION_UP:
                    // Down and move clear pending messages, so lifting the finger restarts a
                    // single chain.
                    mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY, loopPlayDelayTime);//开始轮播
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY, loopPlayDelayTime);//开始轮播
                    break;
            }
        }

        // Returning false leaves the touch to the ViewPager, so swiping and page clicks still
        // work.
        return false;
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }

    /**
     * The pages are the prebuilt ImageViews from imageViews. They are added to and removed from
     * the container, never created here.
     */
    private class LoopPlayAdapter extends PagerAdapter {

        /**
         * Number of pages that must still answer POSITION_NONE after the last
         * notifyDataSetChanged.
         */
        private int mChildCount = 0;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = imageViews.get(position);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * After notifyDataSetChanged, the next mChildCount calls return POSITION_NONE, so the
         * pager destroys and re-creates those pages. Once the count reaches zero, the default
         * answer applies.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;//强制重新创建页面以刷新数据
            }
            return super.getItemPosition(object);
        }
    }
}
