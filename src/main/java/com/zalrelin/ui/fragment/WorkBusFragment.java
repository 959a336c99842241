/*
 * Hosts two child fragments in one container and switches between them with a two-tab header: one
 * transaction shows one child and hides the other, and currentPosition (0 left, 1 right) drives
 * the tab selection state. It also runs an ad strip. initData first renders any cached ad list and
 * then requests a fresh one, whose successful result is cached and rendered through the same
 * showAd path. Closing the ad stores a flag keyed by ad id and server date, so showAd keeps that
 * ad hidden for the rest of the day. The fragment registers as a status listener in findView,
 * removes itself in onDestroy, and reloads both children when a login status change arrives.
 */
package com.zalrelin.ui.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelin.utils.CacheFileUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment_v2;
import com.zalrelin.entity.AdvertiseInfo;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.UserInfoManager;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.AdListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.view.LoopPlayView;
import com.zalrelin.utils.AdvertiseUtil;

import java.util.Date;

public class WorkBusFragment extends BaseFragment_v2 implements View.OnClickListener, StatusListenerManager.StatusListener, UrlHttpListener<String> {
    /**
     * Tags let findView find child fragments the FragmentManager already holds, so it does not add
     * second copies.
     */
    private static final String TAG_RIGHT_CAR_RENTAL = "MainRightCarRentalFragment";
    private static final String TAG_LEFT_WORK_BUS = "MainLeftWorkBusFragment";
    private FragmentManager fragmentManager;
    /**
     * 0 means the left tab is active and any other value the right. refreshTopTabState reads it
     * and getCurrentPosition exposes it.
     */
    private int currentPosition;//当前fragment position
    private MainLeftWorkBusFragment mainLeftWorkBusFragment;//安排工作fragment
    private MainRightCarRentalFragment mainRightCarRentalFragment;//订车fragment
    private RelativeLayout rlLeftTab,rlRightTab;
    private TextView tvArrangeWorkBusNumber,tvCarRentalOrderNumber;
    private TextView tvLeftTab,tvRightTab;
    private FrameLayout fragmentContainer;
    private RelativeLayout rlAdLayout;//广告条
    private ImageView ivCloseAd;//关闭广告

    /**
     * Token passed with the ad request so onSuccess can tell which response it is handling.
     */
    private static final int REQUEST_AD_WORK_BUS = 1;//广告

    /**
     * Set only in showAd, and only when the chosen ad has not been closed today. onClick uses its
     * id to record the close.
     */
    private AdvertiseInfo advertiseInfo;//服务器下载的广告
    private LoopPlayView mLoopPlayView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_work_bus, null);
        findView(rootView);
        return rootView;
    }

    private void findView(View rootView) {
        rlLeftTab = (RelativeLayout) rootView.findViewById(R.id.rlLeftTab);
        tvLeftTab = (TextView) rootView.findViewById(R.id.tvLeftTab);
        rlRightTab = (RelativeLayout) rootView.findViewById(R.id.rlRightTab);
        tvRightTab = (TextView) rootView.findViewById(R.id.tvRightTab);
        fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragmentContainer);
        tvCarRentalOrderNumber = (TextView) rootView.findViewById(R.id.tvCarRentalOrderNumber);
        tvArrangeWorkBusNumber = (TextView) rootView.findViewById(R.id.tvArrangeWorkBusNumber);
        rlAdLayout = (RelativeLayout) rootView.findViewById(R.id.rlAdLayout);
        mLoopPlayView = (LoopPlayView) rootView.findViewById(R.id.mLoopPlayView);
        ivCloseAd = (ImageView) rootView.findViewById(R.id.ivCloseAd);
        ivCloseAd.setOnClickListener(this);
        rlLeftTab.setOnClickListener(this);
        rlRightTab.setOnClickListener(this);
        // Existing children are looked up by tag before any are created, so restored instances are
        // reused rather than added again to the container.
        fragmentManager = getActivity().getSupportFragmentManager();
        if (mainLeftWorkBusFragment == null) {
            mainLeftWorkBusFragment = (MainLeftWorkBusFragment) fragmentManager.findFragmentByTag(TAG_LEFT_WORK_BUS);
        }
        if (mainRightCarRentalFragment == null) {
            mainRightCarRentalFragment = (MainRightCarRentalFragment) fragmentManager.findFragmentByTag(TAG_RIGHT_CAR_RENTAL);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The cast requires the host activity to be MainActivity. The left child is built with its
        // push flag and push line id.
        if (mainLeftWorkBusFragment == null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainLeftWorkBusFragment = MainLeftWorkBusFragment.newInstance(mainActivity.isPush(), mainActivity.getPushLineId());//通过静态方法创建Fragment实例
            ft.add(R.id.fragmentContainer, mainLeftWorkBusFragment, TAG_LEFT_WORK_BUS);//向ViewGroup容器载入该Fragment
        }
        if (mainRightCarRentalFragment == null) {
            mainRightCarRentalFragment = MainRightCarRentalFragment.newInstance();
            mainRightCarRentalFragment.setBottomLayoutEnable(false);
            ft.add(R.id.fragmentContainer, mainRightCarRentalFragment, TAG_RIGHT_CAR_RENTAL);
        }
        // Every call resets the view to the left tab, whichever child was visible before.
        ft.hide(mainRightCarRentalFragment).show(mainLeftWorkBusFragment);
        currentPosition = 0;
        refreshTopTabState();
        // commitAllowingStateLoss does not throw if the activity state is already saved, but in
        // that case the transaction can be lost.
        ft.commitAllowingStateLoss();
        // Paired with removeListener in onDestroy. Without that, the manager would keep calling a
        // destroyed fragment.
        StatusListenerManager.getInstance().addListener(this);
    }

    @Override
    protected void initData() {
        // Ads load only when driver info is present. The cached list is rendered before the
        // network request, so an old ad can appear while the fresh one loads.
        if (UserInfoManager.getInstance().getDriverInfo() != null) {
            CacheFileUtil.getCache("cache_key_work_bus_ad_list", new CacheFileUtil.CacheListener() {
                @Override
                public void onGetCache(String cache) {
                    if (!TextUtils.isEmpty(cache)) {
                        AdListParser adListParser = new AdListParser();
                        adListParser.parser(cache);
                        showAd(adListParser);
                    }
                }
            });
            requestAdWorkBus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlLeftTab://未安排
                showFragmentByTag(TAG_LEFT_WORK_BUS);
                currentPosition = 0;
                refreshTopTabState();
                break;
            case R.id.rlRightTab://订车
                showFragmentByTag(TAG_RIGHT_CAR_RENTAL);
                currentPosition = 1;
                refreshTopTabState();
                break;
            case R.id.ivCloseAd: //关闭广告
                rlAdLayout.setVisibility(View.GONE);
                // The key holds today's server date, so the ad returns once the date in the key
                // changes.
                PrefManager.setPrefBoolean(getAdKey(advertiseInfo.getId()), true);
                break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_AD_WORK_BUS:
                // Only successful responses are cached, so a failed request never overwrites the
                // last good list.
                if (resultData.isSuccess()) {
                    AdListParser adListParser = (AdListParser) resultData.inflater();
                    // The raw data string is stored, which is the same form initData feeds back
                    // into AdListParser.
                    CacheFileUtil.saveCache("cache_key_work_bus_ad_list", resultData.getDataStr());
                    showAd(adListParser);
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }

    /**
     * 刷新左侧列表和右侧的订车列表数据，平级Fragment间的通信
     */
    private void refreshFragmentData() {
        if (mainLeftWorkBusFragment != null) {
            mainLeftWorkBusFragment.refreshData();
        }
        if (mainRightCarRentalFragment != null) {
            mainRightCarRentalFragment.refreshData();
        }
    }

    /**
     * The badge is hidden for zero or negative counts, but its text is still updated.
     */
    public void setCarRentalOrderNumber(int carRentalOrderNumber) {
        tvCarRentalOrderNumber.setVisibility(carRentalOrderNumber > 0 ? View.VISIBLE : View.GONE);
        tvCarRentalOrderNumber.setText(String.valueOf(carRentalOrderNumber));
    }

    /**
     * Same rule as the rental badge: it shows only for counts above zero.
     */
    public void setArrangeWorkBusNumber(int arrangeWorkBusNumber) {
        tvArrangeWorkBusNumber.setVisibility(arrangeWorkBusNumber > 0 ? View.VISIBLE : View.GONE);
        tvArrangeWorkBusNumber.setText(String.valueOf(arrangeWorkBusNumber));
    }

    /**
     * 切换Fragment
     */
    private void showFragmentByTag(String tag) {
        // A tag matching neither constant commits an empty transaction and changes nothing.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (TAG_LEFT_WORK_BUS.equals(tag)) {
            ft.hide(mainRightCarRentalFragment).show(mainLeftWorkBusFragment);
        } else if (TAG_RIGHT_CAR_RENTAL.equals(tag)) {
            ft.hide(mainLeftWorkBusFragment).show(mainRightCarRentalFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 刷新顶部tab的状态
     */
    private void refreshTopTabState() {
        // Selection is set on each tab container, label and badge, so any selector drawables on
        // them follow the active tab.
        if (currentPosition == 0) {//未安排
            rlLeftTab.setSelected(true);
            tvLeftTab.setSelected(true);
            rlRightTab.setSelected(false);
            tvRightTab.setSelected(false);
            tvArrangeWorkBusNumber.setSelected(true);
            tvCarRentalOrderNumber.setSelected(false);
        } else {//未接
            rlLeftTab.setSelected(false);
            tvLeftTab.setSelected(false);
            rlRightTab.setSelected(true);
            tvRightTab.setSelected(true);
            tvArrangeWorkBusNumber.setSelected(false);
            tvCarRentalOrderNumber.setSelected(true);
        }
    }

    @Override
    public void changed(int tag, Object obj) {
        switch (tag) {
            case Global.STATUS_LOGIN:
                refreshFragmentData();
                break;
        }
    }

    public MainLeftWorkBusFragment getMainLeftFragment() {
        return mainLeftWorkBusFragment;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onDestroy() {
        StatusListenerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    //显示广告
    private void showAd(AdListParser adListParser) {
        // The ad picked by AdvertiseUtil decides whether the strip may show, and its id is what
        // the closed flag is keyed on.
        AdvertiseInfo adverInfo = AdvertiseUtil.getADURL(adListParser);

        if (adverInfo != null && !PrefManager.getPrefBoolean(getAdKey(adverInfo.getId()), false)) {
            advertiseInfo = adverInfo;
            // The carousel receives the parser's whole imgList, not only the chosen ad.
            if (adListParser.imgList != null && adListParser.imgList.size() > 0) {
                rlAdLayout.setVisibility(View.VISIBLE);
                mLoopPlayView.initDataWithAdvertiseInfo(adListParser.imgList);
            } else {//服务器无广告
                // Passing null makes the carousel build its single default page, but the strip
                // stays hidden.
                mLoopPlayView.initDataWithAdvertiseInfo(null);//默认兜底广告
                rlAdLayout.setVisibility(View.GONE);
            }
        } else {
            rlAdLayout.setVisibility(View.GONE);
        }
    }

    //广告关闭状态的key，按天区分
    private String getAdKey(int id) {
        // The key is the prefix, then the id, then the server date as yyyy-MM-dd. For ad 12 the
        // key ends in "12" plus today's date. The next day produces a new key whose default of
        // false lets the ad show again. Using server time keeps the key independent of the device
        // clock.
        return "pref_key_ad_closed" + id + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "yyyy-MM-dd");
    }

    private void requestAdWorkBus() {
        // The response comes back through onSuccess or onFailure with token REQUEST_AD_WORK_BUS.
        UrlHttpManager.getInstance().getAdList(this, Global.ADVERTISE_TYPE_WORK_BUS, REQUEST_AD_WORK_BUS);
    }
}
