/*
 * Lets the user pick a reason for rejecting an order and submits it. onCreate reads the order id,
 * builds the list with a footer confirm button and requests the reasons; the reply fills the list
 * and preselects the first reason. Tapping a row moves the single selection, and the confirm
 * button sends the selected reason, with typed text when it is the other reason. A successful
 * rejection posts CarRentalRefreshEvent on EventBus and closes the screen.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.RejectReasonInfo;
import com.zalrelin.event.CarRentalRefreshEvent;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.RejectReasonParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.RejectOrderAdapter;
import com.zalrelin.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 拒单原因选择
 */
public class RejectOrderActivity extends SecondaryActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final String EXTRA_ORDER_ID = "order_id";

    /**
     * Tokens that tell the reason-list reply from the rejection reply in onSuccess and onFailure.
     */
    private static final int REQUEST_CODE_REJECT_REASON = 1;

    private static final int REQUEST_CODE_REJECT_ORDER = 2;

    private ListView lvRejectOrder;

    /**
     * Handed to the adapter; every change to it is followed by mAdapter.refreshData().
     */
    private List<RejectReasonInfo> rejectList;

    private RejectOrderAdapter mAdapter;

    private View mFooterView;
    private TextView tvConfirmReject;
    /**
     * The reason currently marked selected; null until a non-empty reason list arrives, and the
     * confirm button does nothing while it is null.
     */
    private RejectReasonInfo selectInfo;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_order);

        setTitleView("原因说明", null);

        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        initView();
        requestRejectList();
    }

    private void initView() {
        mFooterView = View.inflate(this, R.layout.view_reject_order_footer, null);

        lvRejectOrder = (ListView) findViewById(R.id.lvRejectOrder);
        tvConfirmReject = (TextView) mFooterView.findViewById(R.id.tvConfirmReject);

        rejectList = new ArrayList<>();
        lvRejectOrder.addFooterView(mFooterView);
        mAdapter = new RejectOrderAdapter(this, rejectList);
        lvRejectOrder.setAdapter(mAdapter);
        lvRejectOrder.setOnItemClickListener(this);
        tvConfirmReject.setOnClickListener(this);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData response, int taskId, int token) {
        switch (token) {
            case REQUEST_CODE_REJECT_REASON:
                if (response.isSuccess()) {
                    RejectReasonParser parser = (RejectReasonParser) response.inflater();
                    processData(parser);
                }
                break;
            case REQUEST_CODE_REJECT_ORDER:
                dismissDialog();
                if (response.isSuccess()) {
                    ToastUtil.showShort("拒单成功");
                    EventBus.getDefault().post(new CarRentalRefreshEvent());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Only the rejection request closes the progress dialog on failure, since only it opens
        // one in onClick.
        if (token == REQUEST_CODE_REJECT_ORDER) {
            dismissDialog();
        }
    }

    private void processData(RejectReasonParser parser) {
        // A null parser or list leaves the current rows as they are; an empty list clears them and
        // leaves selectInfo unchanged.
        if (parser != null && parser.rejectReasonList != null) {
            rejectList.clear();
            rejectList.addAll(parser.rejectReasonList);
            if (!rejectList.isEmpty()) {
                selectInfo = rejectList.get(0);
                selectInfo.isSelect = true;
            }
            mAdapter.refreshData();
        }
    }

    private void setSelect(int position) {
        // Sets isSelect on the tapped index only and clears it everywhere else, so one row stays
        // selected.
        for (int i = 0; i < rejectList.size(); i++) {
            RejectReasonInfo info = rejectList.get(i);
            info.isSelect = (position == i);
            if (position == i) selectInfo = info;
        }
        mAdapter.refreshData();
    }

    /**
     * 请求拒单原因列表
     */
    private void requestRejectList() {
        UrlHttpManager.getInstance().rejectReasonList(this, REQUEST_CODE_REJECT_REASON);
    }

    /**
     * 请求拒绝接单
     *
     * @param rejectReasonId  原因ID
     */
    private void requestRejectOrder(String rejectReasonId, String reason) {
        UrlHttpManager.getInstance().rejectOrder(this, orderId, rejectReasonId, reason, REQUEST_CODE_REJECT_ORDER);
    }

    public static void startThisActivity(Context context, String orderId) {
        Intent intent = new Intent(context, RejectOrderActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits just after the last reason, so this bound skips taps on it; with 3
        // reasons the footer is position 3 and is ignored.
        if (position < rejectList.size()) {
            RejectReasonInfo info = rejectList.get(position);
            if (info == null) return;
            setSelect(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirmReject:
                if (selectInfo != null) {
                    String reason = "";
                    // The other reason needs typed text from the adapter; when it is empty a toast
                    // is shown and break leaves without sending. Preset reasons send an empty
                    // reason string.
                    if (selectInfo.reasonId == RejectReasonInfo.OTHER_REASON_ID) {
                        reason = mAdapter.getInputReason();
                        if (TextUtils.isEmpty(reason)) {
                            ToastUtil.showLong("请输入不能接单的原因");
                            break;
                        }
                    }
                    showProgressDialog();
                    // The numeric reason id is sent as a string through concatenation.
                    requestRejectOrder(selectInfo.reasonId + "", reason);
                }
                break;
        }
    }
}
