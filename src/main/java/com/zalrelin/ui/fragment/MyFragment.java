/*
 * Shows the driver's profile and handles the on-duty/off-duty toggle. initData first fills
 * driverInfo from stored preferences and renders it, then asks the server for fresh details, and
 * onSuccess re-renders with the result. initDriverInfo copies the status string into driverStatus,
 * and onClick uses that value to pick which screen a tap on the profile opens. Starting work needs
 * a car plate from a dialog, while stopping work is sent directly. Both results update the stored
 * work status. Registration with StatusListenerManager in initView is paired with removal in
 * onDestroy, and certain status tags re-run initData or swap in a newly picked head picture.
 */
package com.zalrelin.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnero.common.data.PrefManager;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment_v2;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.statistics.BusinessEventHelper;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.DriverDetailParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.tinker.util.ApplicationContext;
import com.zalrelin.ui.activity.DriverAuthBaseInfoActivity;
import com.zalrelin.ui.activity.DriverDetailActivity;
import com.zalrelin.ui.activity.MemberMessageActivity;
import com.zalrelin.ui.activity.MyOrderActivity;
import com.zalrelin.ui.activity.SettingActivity;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.view.CircleImageView;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;


public class MyFragment extends BaseFragment_v2 implements View.OnClickListener, UrlHttpListener<String>, StatusListenerManager.StatusListener {

    /**
     * Tokens that route responses in onSuccess and onFailure; each request method passes its own.
     */
    private static final int REQUEST_GET_DRIVER_DETAIL = 3;
    private static final int REQUEST_STOP_WORK = 4;
    private static final int REQUEST_START_WORK = 5;

    private LinearLayout llMyDriverInfo;
    private LinearLayout llMyWallet;
    private LinearLayout llMyViolation;
    private LinearLayout llMyMessage;
    private LinearLayout llMySetting;
    private LinearLayout llMyAppraise;
    private LinearLayout llMyArrange;
    private LinearLayout llMyRanking;
    private TextView tvMyAppraise;
    private TextView tvMyArrange;
    private TextView tvMyRanking;
    private CircleImageView ivDriverHeadPic;
    private TextView tvDriverName;
    private TextView tvDriverStatus;
    private TextView tvDriverCompany;
    private ImageView ivWorkStatus;
    private TextView tvWorkStatus;

    private DriverInfo driverInfo;
    /**
     * Mirrors the last rendered driverInfo.status, or a value forced in onSuccess; onClick calls
     * equals on it, so it is filled by initData before any tap is handled.
     */
    private String driverStatus;
    /**
     * Marker status assigned only when the server returns no driver info and no self data has been
     * saved; a profile tap with this value opens the authentication form.
     */
    private final String STATUS_NO_VALIDATION = "status_no_validation";

    private Dialog inputCarDialog;
    /**
     * Holds the last stored plate used to prefill the dialog, then the typed plate; it is written
     * back to preferences only after start-work succeeds.
     */
    private String carNumber;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Registered here and removed in onDestroy, so changed() can reach this fragment while its
        // views exist.
        StatusListenerManager.getInstance().addListener(this);
        View view = inflater.inflate(R.layout.fragment_my, null);
        findView(view);
        return view;
    }

    @Override
    protected void initData() {
        // Order matters: stored values are loaded and shown at once, and the network result later
        // overwrites them in onSuccess.
        inflateDriverInfo();
        initDriverInfo(driverInfo);
        requestDriverDetail();
    }

    private void findView(View view) {
        llMyDriverInfo = (LinearLayout) view.findViewById(R.id.llMyDriverInfo);
        llMyWallet = (LinearLayout) view.findViewById(R.id.llMyWallet);
        llMyViolation = (LinearLayout) view.findViewById(R.id.llMyViolation);
        llMyMessage = (LinearLayout) view.findViewById(R.id.llMyMessage);
        llMySetting = (LinearLayout) view.findViewById(R.id.llMySetting);
        llMyAppraise = (LinearLayout) view.findViewById(R.id.llMyAppraise);
        llMyArrange = (LinearLayout) view.findViewById(R.id.llMyArrange);
        llMyRanking = (LinearLayout) view.findViewById(R.id.llMyRanking);
        tvMyAppraise = (TextView) view.findViewById(R.id.tvMyAppraise);
        tvMyArrange = (TextView) view.findViewById(R.id.tvMyArrange);
        tvMyRanking = (TextView) view.findViewById(R.id.tvMyRanking);
        ivDriverHeadPic = (CircleImageView) view.findViewById(R.id.ivDriverHeadPic);
        tvDriverName = (TextView) view.findViewById(R.id.tvDriverName);
        tvDriverStatus = (TextView) view.findViewById(R.id.tvDriverStatus);
        tvDriverCompany = (TextView) view.findViewById(R.id.tvDriverCompany);
        ivWorkStatus = (ImageView) view.findViewById(R.id.ivWorkStatus);
        tvWorkStatus = (TextView) view.findViewById(R.id.tvWorkStatus);

        llMyDriverInfo.setOnClickListener(this);
        llMyWallet.setOnClickListener(this);
        llMyViolation.setOnClickListener(this);
        llMyMessage.setOnClickListener(this);
        llMySetting.setOnClickListener(this);
        llMyAppraise.setOnClickListener(this);
        llMyArrange.setOnClickListener(this);
        llMyRanking.setOnClickListener(this);
        ivWorkStatus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMyDriverInfo:
                // Routing by status: the marker opens the form, "3" shows a wait toast, "4", "1",
                // "2" and "100" open the detail screen and log an event, "0" opens it without
                // logging, and any other value does nothing.
                if (driverStatus.equals(STATUS_NO_VALIDATION)) {
                    startActivity(new Intent(getActivity(),DriverAuthBaseInfoActivity.class));
                    BusinessEventInfo eventInfo = new BusinessEventInfo("qrzdj",BusinessEventInfo.TRIGGER_EVENT);
                    BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                } else if (driverStatus.equals("3")) {
                    ToastUtil.showShort("请耐心等待，资料正在确认中");
                } else if (driverStatus.equals("4") || driverStatus.equals("1") || driverStatus.equals("2") || driverStatus.equals("100") ) {
                    // 查看已认证的或认证失败的资料
                    DriverDetailActivity.startThisActivity(getActivity(), driverInfo);
                    BusinessEventInfo eventInfo = new BusinessEventInfo("ckzldj",BusinessEventInfo.TRIGGER_EVENT);
                    BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                } else if (driverStatus.equals("0")) {
                    DriverDetailActivity.startThisActivity(getActivity(), driverInfo);
                }
                break;
            case R.id.llMyAppraise: // 我的评价
                // Each web entry reads its URL from preferences and skips the tap when the URL is
                // empty or missing; addCommond is applied before opening.
                String urlEvaluate = PrefManager.getPrefString("pref_key_driver_evaluate_url", null);
                if (!TextUtils.isEmpty(urlEvaluate)) {
                    WebViewActivity.startThisActivity(getActivity(), "我的评价", UrlHttpUtils.addCommond(urlEvaluate));
                }
                break;
            case R.id.llMyArrange: // 排班
                Intent myOrderIntent = new Intent(getActivity(), MyOrderActivity.class);
                startActivityForResult(myOrderIntent, 0);
                break;
            case R.id.llMyRanking: // 排行榜
                String chartUrl = PrefManager.getPrefString("pref_key_chart_url", null);
                if (!StringUtil.isEmptyString(chartUrl)) {
                    try {
                        WebViewActivity.startThisActivity(getActivity(), "排行榜", UrlHttpUtils.addCommond(chartUrl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.llMyWallet: // 我的钱包
                String url = PrefManager.getPrefString("pref_key_wallet_url", null);
                if (!StringUtil.isEmptyString(url)) {
                    try {
                        WebViewActivity.startThisActivity(getActivity(), "我的钱包", UrlHttpUtils.addCommond(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.llMyViolation: // 违规记录
                String violationUrl = PrefManager.getPrefString("pref_key_violation_url", null);
                if (!TextUtils.isEmpty(violationUrl)) {
                    WebViewActivity.startThisActivity(getActivity(), "违规记录", UrlHttpUtils.addCommond(violationUrl));
                }
                break;
            case R.id.llMyMessage: // 消息中心
                MemberMessageActivity.startThisActivity(getActivity());
                break;
            case R.id.llMySetting: // 软件设置
                SettingActivity.startThisActivity(getActivity());
                break;
            case R.id.ivWorkStatus:
                // Only "1" counts as on duty and sends stop-work; any other value opens the plate
                // dialog instead.
                if ("1".equals(driverInfo.workStatus)) {
                    // 当前正在上班，点击下班
                    showProgressDialog("请稍候...");
                    requestStopWork();
                } else {
                    showInputCarNumberDialog();
                }
                break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_DRIVER_DETAIL:
                if (resultData.isSuccess()) {
                    DriverDetailParser ddp = (DriverDetailParser) resultData.inflater();
                    // Replaces the cached object outright; a null result falls through to the
                    // fallback branch.
                    driverInfo = ddp.driverInfo;
                    if (driverInfo != null) {
                        initDriverInfo(driverInfo);
                    }else {
                        // 清空头像和状态
                        ivDriverHeadPic.setVisibility(View.GONE);
                        tvDriverStatus.setVisibility(View.GONE);

                        // 账号并为完成资料填写
                        if (!UserPrefManager.getPrefBoolean(Global.PREF_KEY_DRIVER_SAVE_SELF_DATA, false)) {
                            // 资料未完善
                            tvDriverName.setText("您还未完成司机认证，\n认证资料可承接嗒嗒业务");
                            driverStatus = STATUS_NO_VALIDATION;
                            ivWorkStatus.setVisibility(View.GONE);
                            tvWorkStatus.setVisibility(View.GONE);
                        } else {
                            // 有资料
                            inflateDriverInfo();
                            // 等同于已认证但资料未补全
                            driverStatus = "100";
                        }
                    }
                }
                break;
            case REQUEST_STOP_WORK: // 下班请求
                dismissDialog();
                if (resultData.isSuccess()) {
                    // "2" means off duty; refreshWorkStatus stores it, updates driverInfo and
                    // re-renders the toggle.
                    refreshWorkStatus("2");
                }
                break;
            case REQUEST_START_WORK: // 上班请求
                dismissDialog();
                if (resultData.isSuccess()) {
                    // The plate dialog closes only on success, and the plate is kept to prefill
                    // the next dialog.
                    inputCarDialog.dismiss();
                    PrefManager.setPrefString("pref_key_last_car_number", carNumber);
                    refreshWorkStatus("1");
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_STOP_WORK:
            case REQUEST_START_WORK:
                // Either work request failing closes the progress dialog and the plate dialog, so
                // the driver must tap again. A failed detail request is ignored and the stored
                // view stays.
                dismissDialog();
                if (inputCarDialog != null) {
                    inputCarDialog.dismiss();
                }
                ToastUtil.showShort("网络请求失败，请重试");
                break;
        }
    }

    /**
     * 刷新上班信息
     */
    private void refreshWorkStatus(String workStatus) {
        // Persisted so the next inflateDriverInfo, for example after a refresh tag, reads the new
        // value.
        UserPrefManager.setPrefString("pref_key_driver_work_status", workStatus);
        driverInfo.workStatus = workStatus;
        initDriverInfo(driverInfo);
    }

    private void initDriverInfo(DriverInfo driverInfo){
        // Copied before branching so onClick routing always matches what was last rendered.
        driverStatus = driverInfo.status;
        tvMyAppraise.setText(driverInfo.totalAvgScore);// 满意度
        tvMyArrange.setText(driverInfo.monthTripCount);// 本月班次
        tvMyRanking.setText(driverInfo.rank);// 接单排名
        // An empty logo shows the default head drawable as a background instead of loading
        // anything.
        if(!TextUtils.isEmpty(driverInfo.logo)){
            Glide.with(ApplicationContext.context).
                    load(driverInfo.logo)
                    .error(R.drawable.head_ico)
                    .into(ivDriverHeadPic);
        }else{
            ivDriverHeadPic.setBackgroundResource(R.drawable.head_ico);
        }
        tvDriverCompany.setText(driverInfo.companyName);// 公司
        // The default stored status "100" matches none of these branches, so a driver with no
        // saved status sees "未知状态:100" with the head picture and status text hidden.
        if (driverStatus.equals("0")) { // 待认证
            ivDriverHeadPic.setVisibility(View.VISIBLE);
            tvDriverStatus.setVisibility(View.VISIBLE);
            tvDriverName.setText(driverInfo.name);
            tvDriverStatus.setText("认证中");
        } else if (driverStatus.equals("1")) { // 审核失败
            ivDriverHeadPic.setVisibility(View.GONE);
            tvDriverStatus.setVisibility(View.GONE);
            tvDriverName.setText("您的认证失败，失败原因为：\n" + driverInfo.remark);
        } else if (driverStatus.equals("2")) { // 待完善
            ivDriverHeadPic.setVisibility(View.VISIBLE);
            tvDriverStatus.setVisibility(View.VISIBLE);
            tvDriverName.setText(driverInfo.name);
            Glide.with(ApplicationContext.context).load(driverInfo.logo).into(ivDriverHeadPic);
            tvDriverStatus.setText("资料未补全");
        } else if (driverStatus.equals("3")) { // 资料确认中
            ivDriverHeadPic.setVisibility(View.VISIBLE);
            tvDriverStatus.setVisibility(View.VISIBLE);
            tvDriverName.setText(driverInfo.name);
            Glide.with(ApplicationContext.context).load(driverInfo.logo).into(ivDriverHeadPic);
            tvDriverStatus.setText("资料确认中");
        } else if (driverStatus.equals("4")) { // 已认证
            ivDriverHeadPic.setVisibility(View.VISIBLE);
            tvDriverStatus.setVisibility(View.VISIBLE);
            Glide.with(ApplicationContext.context).load(driverInfo.logo).into(ivDriverHeadPic);
            tvDriverName.setText(driverInfo.name);
            tvDriverStatus.setText("已认证");
        } else {
            ivDriverHeadPic.setVisibility(View.GONE);
            tvDriverStatus.setVisibility(View.GONE);
            tvDriverName.setText("未知状态:" + driverInfo.status);
        }
        // The toggle appears only for "1" (off icon, "下班") or "2" (on icon, "上班"); an empty or any
        // other value hides both views.
        String workStatus = driverInfo.workStatus;
        if (!TextUtils.isEmpty(workStatus)) {
            ivWorkStatus.setVisibility(View.VISIBLE);
            tvWorkStatus.setVisibility(View.VISIBLE);
            if (workStatus.equals("1")) { // 当前上班中
                ivWorkStatus.setBackgroundResource(R.drawable.icon_work_off);
                tvWorkStatus.setText("下班");
            } else if (workStatus.equals("2")) { // 当前下班
                ivWorkStatus.setBackgroundResource(R.drawable.icon_work_on);
                tvWorkStatus.setText("上班");
            } else { // 其他状态
                ivWorkStatus.setVisibility(View.GONE);
                tvWorkStatus.setVisibility(View.GONE);
            }
        } else {
            ivWorkStatus.setVisibility(View.GONE);
            tvWorkStatus.setVisibility(View.GONE);
        }
    }

    private void inflateDriverInfo() {
        if (driverInfo == null) {
            driverInfo = new DriverInfo();
        }
        // Missing keys fall back to "100" for status and empty strings elsewhere.
        driverInfo.status = UserPrefManager.getPrefString("pref_key_driver_info_status", "100");
        driverInfo.name = UserPrefManager.getPrefString("pref_key_driver_info_name", "");
        driverInfo.logo = UserPrefManager.getPrefString("pref_key_driver_info_logo", "");
        driverInfo.card = UserPrefManager.getPrefString("pref_key_driver_info_card", "");
        // Permit type is stored as an int and turned into a string, so a missing value becomes
        // "-1".
        driverInfo.permitType = "" + UserPrefManager.getPrefInt("pref_key_driver_info_permittype", -1);
        driverInfo.permit = UserPrefManager.getPrefString("pref_key_driver_info_permit", "");
        driverInfo.permitStartDate = UserPrefManager.getPrefString("pref_key_driver_info_permitstartdate", "");
        driverInfo.permitEndDate = UserPrefManager.getPrefString("pref_key_driver_info_permitenddate", "");
        driverInfo.permitDate = UserPrefManager.getPrefString("pref_key_driver_info_permitdate", "");
        driverInfo.certificate = UserPrefManager.getPrefString("pref_key_driver_info_certificate", "");
        driverInfo.certificateStartDate = UserPrefManager.getPrefString("pref_key_driver_info_certificatestartdate", "");
        driverInfo.certificateEndDate = UserPrefManager.getPrefString("pref_key_driver_info_certificateenddate", "");
        driverInfo.certificateDate = UserPrefManager.getPrefString("pref_key_driver_info_certificatedate", "");
        driverInfo.rank = UserPrefManager.getPrefString("pref_key_driver_info_rank", "");
        driverInfo.totalAvgScore = UserPrefManager.getPrefString("pref_key_driver_info_total_avg_score", "");
        driverInfo.monthTripCount = UserPrefManager.getPrefString("pref_key_driver_info_month_trip_count", "");
        driverInfo.companyName = UserPrefManager.getPrefString("pref_key_driver_info_company", "");
        driverInfo.workStatus = UserPrefManager.getPrefString("pref_key_driver_work_status", "");
    }

    private void requestDriverDetail() {
        UrlHttpManager.getInstance().getDriverDetail(this, REQUEST_GET_DRIVER_DETAIL);
    }

    private void requestStopWork() {
        UrlHttpManager.getInstance().stopWork(this, REQUEST_STOP_WORK);
    }

    private void requestStartWork(String carNum) {
        UrlHttpManager.getInstance().startWork(this, carNum, REQUEST_START_WORK);
    }

    private void showInputCarNumberDialog() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (inputCarDialog == null || !inputCarDialog.isShowing()) {
            View view = View.inflate(getActivity(), R.layout.dialog_input_car_num, null);
            carNumber = PrefManager.getPrefString("pref_key_last_car_number", "");
            final EditText etCarNumber = (EditText) view.findViewById(R.id.etCarNumber);
            etCarNumber.setText(carNumber);
            // Puts the cursor after the prefilled plate so typing continues at the end.
            etCarNumber.setSelection(carNumber.length());
            inputCarDialog = CustomDialog.showCustomNoticeDialog(getActivity(), view, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Trimmed first, so a plate of only spaces counts as empty and shows the
                    // prompt toast instead of sending a request.
                    String carNum = etCarNumber.getText().toString().trim();
                    if (TextUtils.isEmpty(carNum)) {
                        ToastUtil.showShort("请输入今天需要驾驶车辆的车牌号");
                    } else {
                        carNumber = carNum;
                        showProgressDialog("请稍候...");
                        requestStartWork(carNumber);
                    }
                }
            });
            // Back presses cannot close it; this code closes it after start-work succeeds or
            // either work request fails.
            inputCarDialog.setCancelable(false);
        }
    }

    @Override
    public void onDestroy() {
        StatusListenerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void changed(int tag, Object obj) {
        // These tags re-run initData: stored values are reloaded, re-rendered and a new detail
        // request is sent.
        if (tag == Global.STATUS_REFRESH_MENU
                || tag == Global.STATUS_UPLOAD_DRIVER_INFO
                || tag == Global.STATUS_LOGIN
                || tag == Global.STATUS_REFRESH_DATA) {

            initData();
        } else if (tag == Global.STATUS_SELECT_PIC) {
            // For a picture-selection tag the payload is a local file path. The update is posted
            // to the UI thread because it touches views, and the background is cleared first so
            // the default head drawable does not show behind the loaded image.
            final String path = (String) obj;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivDriverHeadPic.setBackgroundResource(0);
                    Glide.with(getActivity())
                            .load("file://" + path)
                            .into(ivDriverHeadPic);
                }
            });

        }
    }
}
