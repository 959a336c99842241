/*
 * Shows a trip's score and a per-site table for one line and start date, with links to the scoring
 * rules and the emergency notice list. onCreate adds a "刷新" title button and reads the order, line
 * id and date extras. initView fills siteList from the order's sites, and the score request then
 * goes out with TOKEN_TRIP_SCORE. A successful response replaces siteList with the server's sites
 * and shows either the score or "计算中", rebuilding the table each time. A score of 30 or lower
 * opens a self-check dialog once per line and date, remembered in user preferences.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.SiteInfo;
import com.zalrelin.entity.TripScoreInfo;
import com.zalrelin.methods.statistics.BusinessEventHelper;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.network.parser.TripScoreParser;
import com.zalrelin.ui.adapter.ReportAdapter;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.utils.DoubleAgent;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailActivity extends SecondaryActivity implements View.OnClickListener {
    private static final int TOKEN_TRIP_SCORE = 0;
    private MyOrderInfo myOrderInfo;
    private TextView tvTotalScore;
    private TextView tvTotalScoreDesc;
    private View llTotalScore;
    private ListView listView;
    private View flRule;
    private View flNotifyRecord;
    //右上角刷新按钮
    private TextView topRihghtView;
    private ReportAdapter reportAdapter;
    private TripScoreInfo tripScoreInfo;
    private List<TripScoreInfo.TripScoreSite> siteList;
    private String togtherLineId;
    private String startDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        topRihghtView = new TextView(this);
        topRihghtView.setText("刷新");
        topRihghtView.setTextColor(0xFFFF9600);
        setTitleView("得分详情", topRihghtView);
        topRihghtView.setOnClickListener(this);
        // MyOrderInfo arrives as a Serializable extra; when it is null, initView leaves siteList
        // unset.
        myOrderInfo = (MyOrderInfo) getIntent().getSerializableExtra("myOrderInfo");
        togtherLineId = getIntent().getStringExtra("togtherLineId");
        startDate = getIntent().getStringExtra("startDate");

        findView();
        initView();
        initData();
    }

    private void findView() {
        llTotalScore = findViewById(R.id.llTotalScore);
        tvTotalScore = (TextView) findViewById(R.id.tvTotalScore);
        tvTotalScoreDesc = (TextView) findViewById(R.id.tvTotalScoreDesc);
        listView = (ListView) findViewById(R.id.listView);
        flRule = findViewById(R.id.flRule);
        flNotifyRecord = findViewById(R.id.flNotifyRecord);
        flRule.setOnClickListener(this);
        flNotifyRecord.setOnClickListener(this);
    }

    /**
     * 根据订单站点初始化列表数据
     */
    private void initView() {
        //初始化表格站点行和类型
        if (myOrderInfo != null && myOrderInfo.siteList != null) {
            List<SiteInfo> myOrderSiteList = myOrderInfo.siteList;

            siteList = new ArrayList<>();

            for (int i = 0; i < myOrderSiteList.size(); i++) {
                // TripScoreSite is an inner class, so each row is created through a new
                // TripScoreInfo instance.
                TripScoreInfo.TripScoreSite tripScoreSite = new TripScoreInfo().new TripScoreSite();
                SiteInfo siteInfo = myOrderSiteList.get(i);
                // Numbers become strings by concatenation with "", e.g. siteId 12 gives "12".
                // Every row starts with status "0".
                tripScoreSite.siteId = "" + siteInfo.siteId;
                tripScoreSite.siteName = siteInfo.siteName;
                tripScoreSite.type = "" + siteInfo.siteType;
                tripScoreSite.status = "0";

                siteList.add(tripScoreSite);
            }

        }
    }

    private void initData() {
        showLoadingLayout();
        requestTripScore();
    }

    //请求行程得分
    private void requestTripScore() {
        UrlHttpManager.getInstance().getTripScore(this, togtherLineId, startDate, TOKEN_TRIP_SCORE);
    }

    @Override
    public void onRetryClick() {
        initData();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case TOKEN_TRIP_SCORE:
                // The content layout is shown before isSuccess is checked; a failed result then
                // replaces it with the error layout.
                showContentLayout();
                if (resultData.isSuccess()) {
                    TripScoreParser tsp = (TripScoreParser) resultData.inflater();
                    tripScoreInfo = tsp.info;
                    // siteList now holds the server's sites, which initListView hands to the
                    // adapter.
                    siteList = tripScoreInfo.siteList;
                    if (tripScoreInfo.status.equals("1")) {  //已经计算过分数了
                        showScoreLayout(tripScoreInfo.score);
                        // The raw score string is displayed, while DoubleAgent.parseInt turns it
                        // into the int used for the threshold check.
                        checkScore(DoubleAgent.parseInt(tripScoreInfo.score));
                    } else {  //计算中
                        showCaclLayout("计算中");
                    }

                } else {
                    showErrorLayout();
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case TOKEN_TRIP_SCORE:
                showErrorLayout();
                break;
        }
    }

    public void showCaclLayout(String str) {
        tvTotalScore.setText(str);
        tvTotalScoreDesc.setVisibility(View.GONE);
        //刷新站点列表
        initListView();
    }

    public void showScoreLayout(String totalScore) {
        tvTotalScore.setText(totalScore + "分");
        tvTotalScoreDesc.setText("本班次的行程得分");
        tvTotalScoreDesc.setVisibility(View.VISIBLE);
        //刷新站点列表
        initListView();
    }

    /**
     * 对得分结果的处理
     */
    private void checkScore(int score) {
        // Example: a score of 30 triggers the dialog and 31 does not. The flag is saved before the
        // dialog appears, so it never reappears for the same line and date, whichever button is
        // pressed.
        if (score <= 30) { //30分及以下
            if (!checkShowCheckSelfDialog()) {
                UserPrefManager.setPrefBoolean(getCheckSelfDialogKey(), true);
                CustomDialog.showDialog(ReportDetailActivity.this, "得分检测", "您当前得分太低，是否需要检测导致低分的原因？", "进行检测", "稍后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  //进行检测
                        //busevent 帮助诊断点击
                        BusinessEventInfo eventInfo = new BusinessEventInfo("dfjcdj", BusinessEventInfo.TRIGGER_EVENT);
                        // Records a click event with the code "dfjcdj" before opening the
                        // self-check screen.
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);

                        CheckSelfActivity.startThisActivity(ReportDetailActivity.this);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { //稍后再说
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    private boolean checkShowCheckSelfDialog() {
        return UserPrefManager.getPrefBoolean(getCheckSelfDialogKey(), false);
    }

    @NonNull
    private String getCheckSelfDialogKey() {
        // The key joins the constant, the line id and the date with "|", e.g. line "A" and date
        // "B" give the constant followed by "|A|B". This keeps the dialog flag per trip.
        return Global.PREF_KEY_CHECK_SELF_DIALOG + "|" + togtherLineId + "|" + startDate;
    }

    private void initListView() {
        // A new adapter is built on every display of the score instead of updating the old one.
        reportAdapter = new ReportAdapter(this, siteList);
        listView.setAdapter(reportAdapter);
    }

    /**
     * The extra keys must match those read in onCreate.
     */
    public static void startThisActivity(Activity activity, MyOrderInfo info, String togtherLineId, String startDate) {
        Intent intent = new Intent(activity, ReportDetailActivity.class);
        intent.putExtra("myOrderInfo", info);
        intent.putExtra("togtherLineId", togtherLineId);
        intent.putExtra("startDate", startDate);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == topRihghtView) {  //刷新按钮事件
            // Refresh shows the loading layout and requests the score again. The low-score dialog
            // stays suppressed once its flag is saved.
            initData();
        } else if (v == flRule) {
            WebViewActivity.startThisActivity(ReportDetailActivity.this, "得分规则", UrlHttpManager.getJumpUrl("driver_score_rules"));
        } else if (v == flNotifyRecord) {
            NotifyRecordListActivity.startThisActivity(this, togtherLineId, startDate);
        }
    }

}
