/*
 * Shows the driver's schedule on two swipeable pages, a ScheduleFragment built with argument 2 and
 * a MainRightCarRentalFragment, with two top tabs kept in step with the visible page. With no
 * driver info in GApp, the screen starts LoginActivity, shows a toast and finishes before building
 * any views. Tab clicks move the ViewPager, and page changes update currentPosition and then
 * refreshTopTabState. Status events can ask the adapter to refresh, and fragments can call
 * setCarRentalOrderNumber to drive a count badge.
 */
package com.zalrelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.fragment.MainRightCarRentalFragment;
import com.zalrelin.ui.fragment.ScheduleFragment;
import com.zalrelin.utils.ToastUtil;

import java.util.ArrayList;

public class MyOrderActivity extends SecondaryActivity implements View.OnClickListener, StatusListenerManager.StatusListener{

    private TextView tvTodaySchedule;
    private TextView tvCarRentalOrderNumber;
    private TextView tvAllSchedule;
    private ViewPager viewPager;
    /**
     * Filled once in initView, and the adapter serves pages straight from it, so index 0 belongs
     * to the left tab and index 1 to the right.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * 0 marks the left tab as selected; any other value selects the right one.
     */
    private int currentPosition = 0;
    private ScheduleFragmentPagerAdapter mAdapter;

    private View flLeftTab;
    private View flRightTab;
    private static final int RESULT_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        setTitleView("我的排班", null);
        StatusListenerManager.getInstance().addListener(this);
        // The screen finishes right after starting login, so it never uses the login result and
        // initView never runs on this path.
        if (GApp.instance().getDriverInfo() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, RESULT_LOGIN);
            ToastUtil.showShort("未登录,请重新登录");
            finish();
        } else {
            initView();
            initData();
        }
    }

    @Override
    public void onRetryClick() {

    }

    private void initView() {
        tvTodaySchedule = (TextView) findViewById(R.id.tvTodaySchedule);
        tvAllSchedule = (TextView) findViewById(R.id.tvAllSchedule);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragmentList.add(ScheduleFragment.newInstance(2));
        fragmentList.add(MainRightCarRentalFragment.newInstance());
        viewPager.setOffscreenPageLimit(0);
        mAdapter = new ScheduleFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Both swipes and tab clicks end up here, because setCurrentItem also fires onPageSelected
        // when the page actually changes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                refreshTopTabState();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        flLeftTab = findViewById(R.id.flLeftTab);
        flRightTab = findViewById(R.id.flRightTab);
        tvCarRentalOrderNumber = (TextView) findViewById(R.id.tvCarRentalOrderNumber);
        findViewById(R.id.backBtn).setOnClickListener(this);
        flLeftTab.setOnClickListener(this);
        flRightTab.setOnClickListener(this);
    }

    private void initData() {
        // Sets the tab state for the starting position 0, since no page-change callback runs for
        // the first page.
        refreshTopTabState();
    }

    private void refreshTopTabState() {
        // The left frame and tvTodaySchedule are selected together, as are the right frame and
        // tvAllSchedule, and each pair is always the opposite of the other.
        if (currentPosition == 0) {
            flLeftTab.setSelected(true);
            tvTodaySchedule.setSelected(true);
            tvAllSchedule.setSelected(false);
            flRightTab.setSelected(false);
        } else {
            flLeftTab.setSelected(false);
            tvTodaySchedule.setSelected(false);
            tvAllSchedule.setSelected(true);
            flRightTab.setSelected(true);
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int requestCode) {
    }

    @Override
    public void onFailure(int errorNo, String strMsg, int taskId, int requestCode) {
    }

    @Override
    public void changed(int tag, Object obj) {
        switch (tag) {
            case Global.STATUS_REFRESH_MENU:
                // Asks the ViewPager to recheck its pages; fragmentList itself stays unchanged.
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        StatusListenerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void setCarRentalOrderNumber(int count) {
        // A count of zero or less hides the badge, but the text is set in every case.
        tvCarRentalOrderNumber.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        tvCarRentalOrderNumber.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flLeftTab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.flRightTab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.backBtn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Serves the prebuilt fragments by position, so the page count always equals the size of
     * fragmentList.
     */
    private class ScheduleFragmentPagerAdapter extends FragmentPagerAdapter {

        public ScheduleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

}
