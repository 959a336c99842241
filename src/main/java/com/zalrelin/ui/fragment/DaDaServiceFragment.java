/*
 * Shows a grid of service entries loaded from the network, and opens each entry's target URL in a
 * web view when it is tapped. The request starts from initData. A successful response replaces the
 * list and refreshes the adapter. A failed one schedules a retry on the handler 5 seconds later,
 * but only while the fragment is added. onDestroy clears every pending handler message so no retry
 * runs after the fragment is gone.
 */
package com.zalrelin.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrelin.R;
import com.zalrelin.base.BaseFragment_v2;
import com.zalrelin.entity.DaDaServiceInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.DaDaServiceParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.adapter.DaDaServiceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 嗒嗒服务 Fragment
 *
 */
public class DaDaServiceFragment extends BaseFragment_v2 implements UrlHttpListener<String>, AdapterView.OnItemClickListener {

    /**
     * Token passed with the module-list request and matched in onSuccess and onFailure to route
     * its response.
     */
    private static final int REQUEST_CODE_SERVICE_MODULE = 1;

    private GridView serviceGridView;
    private DaDaServiceAdapter ddServiceAdapter;
    private List<DaDaServiceInfo> ddServiceList;

    /**
     * Retry delay in milliseconds, so 5000 waits 5 seconds after a failure before asking again.
     */
    private static final int INVITE_TIME = 5000;
    private static final int HANDLER_CODE_REQUEST_SERVICE = 2;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_dada_service, null);

        serviceGridView = (GridView) view.findViewById(R.id.serviceGridView);
        // Starts empty so the adapter has a non-null backing list before the first response
        // arrives.
        ddServiceList = new ArrayList<DaDaServiceInfo>();
        ddServiceAdapter = new DaDaServiceAdapter(getActivity(), ddServiceList);
        serviceGridView.setAdapter(ddServiceAdapter);

        serviceGridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    protected void initData() {
        requestService();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CODE_SERVICE_MODULE:
                if (resultData.isSuccess()) {
                    DaDaServiceParser ddsp = (DaDaServiceParser) resultData.inflater();
                    if (ddsp != null && ddsp.serviceInfoList != null) {
                        // The field is repointed at the parsed list so onItemClick indexes the
                        // same data the adapter shows; a null parser or list keeps the previous
                        // entries.
                        ddServiceList = ddsp.serviceInfoList;
                        ddServiceAdapter.refreshData(ddServiceList);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_CODE_SERVICE_MODULE:
                if (isAdded()) {
                    // Each failure schedules one more retry, with no limit, as long as the
                    // fragment is still attached.
                    handler.sendEmptyMessageDelayed(HANDLER_CODE_REQUEST_SERVICE,INVITE_TIME);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops any queued retry so requestService is not called after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DaDaServiceInfo info = ddServiceList.get(position);
        if (info != null) {
            WebViewActivity.startThisActivity(getActivity(), "", info.getServiceTargetUrl());
        }
    }

    private void requestService() {
        UrlHttpManager.getInstance().getModuleList(this, REQUEST_CODE_SERVICE_MODULE);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CODE_REQUEST_SERVICE:
                    // Removes any other queued retry with the same code so only one request goes
                    // out per tick.
                    handler.removeMessages(HANDLER_CODE_REQUEST_SERVICE);
                    requestService();
                    break;

            }
        }
    };
}
