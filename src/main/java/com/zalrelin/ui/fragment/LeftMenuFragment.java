package com.zalrelin.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnero.common.data.PrefManager;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.CountsParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.LineFeedBackActivity;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.ui.activity.MyOrderActivity;
import com.zalrelin.ui.activity.SettingActivity;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.utils.StringUtil;


/**
 * Side menu showing the login state and optional wallet and entertainment entries with unread
 * dots. The entries appear only when their URL is stored in preferences.
 */
public class LeftMenuFragment extends BaseFragment implements View.OnClickListener,
        UrlHttpListener<String> {

    private static final int RESULT_LOGIN = 1;

    /**
     * Count requests share one token. Replies are told apart by the type in the parsed result (1
     * wallet, 2 entertainment), not by the token.
     */
    private static final int REQUEST_GET_COUNT = 1;
    private static final int REQUEST_CLEAN_COUNT = REQUEST_GET_COUNT + 1;

    private TextView tvNumber;

    private View rlLogin;

    private View tvWalletUnRead;
    private View tvNewsUnRead;

    private View llItemMyWallet;
    private View llItemNews;

    private View rootView;

    protected View initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_left_menu, null);
        tvNumber = (TextView) rootView.findViewById(R.id.tvNumber);
        rlLogin = rootView.findViewById(R.id.rlLogin);
        llItemMyWallet = rootView.findViewById(R.id.llItemMyWallet);
        llItemNews = rootView.findViewById(R.id.llItemNews);
        tvWalletUnRead = rootView.findViewById(R.id.tvWalletUnRead);
        tvNewsUnRead = rootView.findViewById(R.id.tvNewsUnRead);

        rlLogin.setOnClickListener(this);
        rootView.findViewById(R.id.tvItemSchedule).setOnClickListener(this);
        llItemMyWallet.setOnClickListener(this);
        llItemNews.setOnClickListener(this);
        rootView.findViewById(R.id.tvItemGuide).setOnClickListener(this);
        rootView.findViewById(R.id.tvItemFeedback).setOnClickListener(this);
        rootView.findViewById(R.id.tvItemSettings).setOnClickListener(this);
        initData();
        return rootView;
    }

    /**
     * Runs on every resume, so visibility and unread counts are refreshed each time the menu is
     * shown.
     */
    public void setLeftMenuName() {
        if (GApp.instance().getDriverInfo() != null) {
            DriverInfo driverInfo = GApp.instance().getDriverInfo();
            tvNumber.setText(driverInfo.mobile);
        } else {
            tvNumber.setText("未登录");
        }
        String walletUrl = PrefManager.getPrefString("pref_key_wallet_url", null);
        // 当需要显示钱包按钮的时候需要请求1接口 返回红点显示
        if (!StringUtil.isEmptyString(walletUrl) && walletUrl.startsWith("http")) {
            llItemMyWallet.setVisibility(View.VISIBLE);
            // 请求接口显示是否显示红点
            UrlHttpManager.getInstance().getCounts(this, 1, REQUEST_GET_COUNT);
        } else {
            llItemMyWallet.setVisibility(View.GONE);
        }

        String entUrl = PrefManager.getPrefString("pref_key_ent_url", null);
        // 当需要显示休闲娱乐按钮的时候需要请求2接口 返回红点显示
        if (!StringUtil.isEmptyString(entUrl) && entUrl.startsWith("http")) {
            llItemNews.setVisibility(View.VISIBLE);
            // 请求接口显示是否显示红点
            UrlHttpManager.getInstance().getCounts(this, 2, REQUEST_GET_COUNT);
        } else {
            llItemNews.setVisibility(View.GONE);
        }

    }

    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        setLeftMenuName();
    }

    /**
     * Updates only the phone label, whatever request returned, because login may have changed
     * while the other screen was open.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DriverInfo driverInfo = GApp.instance().getDriverInfo();
        if (driverInfo != null) {
            tvNumber.setText(driverInfo.mobile);
        } else {
            tvNumber.setText("未登录");
        }
    }

    @Override
    public void onClick(View v) {
        // The click is ignored once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rlLogin:
                // Already logged in means the row does nothing.
                if (GApp.instance().getDriverInfo() == null) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class), RESULT_LOGIN);
                }
                break;
            case R.id.tvItemSchedule:
                Intent myOrderIntent = new Intent(getActivity(), MyOrderActivity.class);
                startActivityForResult(myOrderIntent, 0);
                break;
            case R.id.llItemMyWallet:// 我的钱包
                String url = PrefManager.getPrefString("pref_key_wallet_url", null);

                if (!StringUtil.isEmptyString(url)) {
                    try {
                        WebViewActivity.startThisActivity(getActivity(), "司机钱包", UrlHttpUtils.addCommond(url));
                        // The dot is cleared locally without waiting. REQUEST_CLEAN_COUNT replies
                        // fall to the default branch in onSuccess and are ignored.
                        UrlHttpManager.getInstance().cleanCounts(this, 1, REQUEST_CLEAN_COUNT);
                        tvWalletUnRead.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.llItemNews: // 休闲娱乐
                String entUrl = PrefManager.getPrefString("pref_key_ent_url", null);
                if (!StringUtil.isEmptyString(entUrl)) {
                    try {
                        WebViewActivity.startThisActivity(getActivity(), "休闲娱乐", UrlHttpUtils.addCommond(entUrl));
                        UrlHttpManager.getInstance().cleanCounts(this, 2, REQUEST_CLEAN_COUNT);
                        tvNewsUnRead.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tvItemFeedback:
                Intent feedBackIntent = new Intent(getActivity(), LineFeedBackActivity.class);
                startActivityForResult(feedBackIntent, 0);
                break;
            case R.id.tvItemGuide:
                String guideUrl = UrlHttpManager.getJumpUrl("driver_guide");
                WebViewActivity.startThisActivity(getActivity(), "嗒嗒指南", guideUrl);
                break;
            case R.id.tvItemSettings:
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 0);
                break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_COUNT:
                if (resultData.isSuccess()) {
                    CountsParser p = (CountsParser) resultData.inflater();
                    if (p.type == 1) {
                        // A count of zero or below hides the dot.
                        tvWalletUnRead.setVisibility(p.count <= 0 ? View.GONE : View.VISIBLE);
                    } else if (p.type == 2) {
                        tvNewsUnRead.setVisibility(p.count <= 0 ? View.GONE : View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String responseString, int taskId, int token) {

    }
}
