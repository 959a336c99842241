/*
 * Shows the emergency notification records for one trip, identified by a line id and a start date
 * passed through the launching intent. onCreate reads the extras and wires the list to the
 * enclosing pull-down refresh. It then shows the loading layout and sends one request tagged with
 * TOKEN_NOTIFY_RECORD_LIST. The network callbacks fill the adapter or switch to the no-data or
 * error layout, and both end the pull-down refresh. Retry and pull-down both go through
 * reloadData, which requests the whole list again.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.NotifyRecordInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.NotifyRecordParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.NotifyRecordAdapter;
import com.zalrelin.ui.view.PullDownRefreshLayout;

import java.util.List;

//紧急通知列表
public class NotifyRecordListActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener,PullDownRefreshLayout.OnPullDownListener{
    private static final String KEY_TOGTHER_LINE_ID = "togther_line_id";
    private static final String KEY_START_DATE = "start_date";
    /**
     * Token passed with the request and echoed back to onSuccess. A response with any other token
     * skips the list update but still stops the refresh.
     */
    private final int TOKEN_NOTIFY_RECORD_LIST = 1;
    private PullToRefreshListView mListView;
    private NotifyRecordAdapter mAdapter;
    private String togtherLineId;
    private String startDate;

    /**
     * Both extras are read back by getIntentData and sent unchanged as the request parameters.
     */
    public static void startThisActivity(Context context,String togtherLineId,String startDate){
        Intent intent = new Intent(context,NotifyRecordListActivity.class);
        intent.putExtra(KEY_TOGTHER_LINE_ID,togtherLineId);
        intent.putExtra(KEY_START_DATE,startDate);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("紧急通知记录",null);
        setContentView(R.layout.activity_notify_record_list);
        setNoDataLayoutResource(R.drawable.icon_notify_record_no_data);
        setNoDataLayoutTextView("该行程暂无紧急通知");
        // Order matters: the extras must be read before initData sends the request, and initView
        // must find mListView before initData sets its adapter.
        getIntentData();
        initView();
        initData();

    }

    private void getIntentData(){
        Intent intent = getIntent();
        togtherLineId = intent.getStringExtra(KEY_TOGTHER_LINE_ID);
        startDate = intent.getStringExtra(KEY_START_DATE);
    }

    private void initView(){

        mListView = (PullToRefreshListView)findViewById(R.id.mListView);
        // The list widget's own pull gestures are disabled. Pull-down refresh comes instead from
        // setPullDownRefresh, with this activity as its listener, and the list is passed to the
        // base class through setSpecialScrollView.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        setPullDownRefresh(true, this);
        setSpecialScrollView(mListView);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void initData(){
        // The adapter starts with no data; rows arrive only through refreshList in onSuccess.
        mAdapter = new NotifyRecordAdapter(this,null);
        mListView.setAdapter(mAdapter);
        showLoadingLayout();
        requestNotifyRecordList();
    }
    private void requestNotifyRecordList(){
        UrlHttpManager.getInstance().getRecordList(this,togtherLineId,startDate,TOKEN_NOTIFY_RECORD_LIST);
    }
    @Override
    public void onRetryClick() {
        reloadData();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token){
            case TOKEN_NOTIFY_RECORD_LIST:
                if(resultData.isSuccess()){
                    NotifyRecordParser parser = (NotifyRecordParser)resultData.inflater();
                    List<NotifyRecordInfo> list = parser.notifyRecordList;
                    // A null or empty list shows the no-data layout set up in onCreate, and the
                    // adapter keeps whatever it held before.
                    if(list != null && list.size() > 0){
                        showContentLayout();
                        mAdapter.refreshList(list);
                    }else{
                        showNoDataLayout();
                    }

                }else{
                    // The error text is the server code in brackets followed by its message, e.g.
                    // code 2 with message "x" gives "[2]x".
                    showErrorLayout("["+ resultData.code + "]"+ resultData.getMsg());
                }
                break;

            default:
                break;
        }
        // Reached for every token, so the refresh indicator stops after each response.
        onStopPullDownRefresh();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        showErrorLayout("["+ responseCode + "]"+ errorDesc);
        onStopPullDownRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void pullDownRefresh() {
        reloadData();
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        reloadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests again without switching to the loading layout, unlike reloadData.
        requestNotifyRecordList();
    }
    /**
     * Shared by retry and both pull-down paths: switch to the loading layout, then send the same
     * request as initData.
     */
    private void reloadData(){
        showLoadingLayout();
        requestNotifyRecordList();
    }
}
