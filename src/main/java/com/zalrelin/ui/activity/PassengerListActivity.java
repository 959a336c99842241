/*
 * Lists the passengers who bought tickets for a line on a given start date. It adds a header with
 * the buyer count, a mobile-number filter and tap-to-dial. onCreate reads lineId and startDate,
 * builds the list with its header view, then requests the line members with REQUEST_LINE_MEMBER.
 * On success, passengers whose siteId matches a checked ticket's onSiteId are flagged, the count
 * goes into the header, and the result is kept in list as the unfiltered source. The text watcher
 * filters that stored list and pushes matches into the adapter; each new server result replaces
 * list.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.PassengerInfo;
import com.zalrelin.entity.TicketWithCodeInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.PassengerListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.PassengerAdapter;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;

public class PassengerListActivity extends SecondaryActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private String lineId;
    private String startDate;
    private ListView listView;
    private TextView tvHeader;
    private EditText editText;
    private PassengerAdapter adapter;
    /**
     * Token given to getLineMember and matched in onSuccess to recognise the member response.
     */
    private static final int REQUEST_LINE_MEMBER = 0;

    /**
     * Unfiltered passengers from the last successful response. It starts empty, so typing before
     * data arrives shows an empty list.
     */
    private ArrayList<PassengerInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_list);
        setTitleView("乘客列表", null);
        //获取线路id和时间戳
        Intent intent = getIntent();
        lineId = intent.getStringExtra("lineId");
        startDate = intent.getStringExtra("startDate");

        findView();

        initDate();
    }

    /**
     * 查找id，并绑定事件
     */
    private void findView(){
        editText = (EditText) findViewById(R.id.editText);
        listView = (ListView) findViewById(R.id.listView);
        // The header row sits at position 0 of the ListView, so adapter positions are one less
        // than click positions; onItemClick subtracts 1.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_passenger_header, null);
        tvHeader = (TextView) headerView.findViewById(R.id.textView);
        listView.addHeaderView(headerView);

        adapter = new PassengerAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (list != null) {
                    //把所有符合的数据重新赋值
                    if (!StringUtil.isEmptyString(s.toString())) {
                        // A non-empty query keeps passengers whose mobile contains the typed text
                        // anywhere, e.g. "138" matches "13812345678" and "01380". Passengers with
                        // no mobile are dropped, and the stored list itself is never changed.
                        ArrayList<PassengerInfo> returnList = new ArrayList<PassengerInfo>();
                        for (PassengerInfo info : list) {
                            if (info.mobile != null) {
                                if (info.mobile.contains(s.toString())) {
                                    returnList.add(info);
                                }
                            }
                        }
                        adapter.refreshList(returnList);
                    } else {
                        // An empty query restores the full stored list.
                        adapter.refreshList(list);
                    }

                }
            }
        });
    }

    /**
     * 请求乘客列表
     */
    private void initDate(){
        showLoadingLayout();
        requestLineMember(lineId, startDate);
    }

    /**
     * 获取成员信息
     *
     * @param lineId
     * @param startDate
     */
    private void requestLineMember(String lineId, String startDate) {
        UrlHttpManager.getInstance().getLineMember(this, lineId, startDate, REQUEST_LINE_MEMBER);
    }

    private void setPassengerCount(int count){
        // Builds the header text, e.g. count 3 gives "共3人购票".
        tvHeader.setText("共" + count + "人购票");
    }
    //处理接口返回数据
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_LINE_MEMBER:
                if (resultData.isSuccess()) {
                    showContentLayout();
                    PassengerListParser parser = (PassengerListParser) resultData.inflater();
                    // buyNumber, not the list size, decides between content and the no-data
                    // layout, and it also becomes the header count.
                    if (parser.buyNumber > 0) {
                        // Check flags are applied before the adapter receives the list, so rows
                        // render with them. list then refers to the same flagged objects for later
                        // filtering.
                        processPassengerIsCheck(parser.passengerList, parser.ticketList);
                        setPassengerCount(parser.buyNumber);
                        adapter.refreshList(parser.passengerList);
                        list = parser.passengerList;
                    } else {
                        showNoDataLayout();
                    }

                } else {

                    showErrorLayout();

                    // When StringUtil.isEmptyString reports the message empty, an empty string is
                    // appended instead, giving text like "[错误码:5]".
                    String errorMsg = resultData.getMsg();
                    if(StringUtil.isEmptyString(errorMsg)){
                        errorMsg = "";
                    }
                    setErrorLayoutTextView("[错误码:" + resultData.code + "]" +errorMsg);
                }
                break;
        }
    }

    /**
     * 标记上车站点已检票的乘客
     * @param passengerList
     * @param ticketList
     */
    private void processPassengerIsCheck(ArrayList<PassengerInfo> passengerList,ArrayList<TicketWithCodeInfo> ticketList){

        // Nothing to mark when either list is null or empty.
        if(passengerList == null || passengerList.size() <=0 || ticketList == null || ticketList.size() <=0){
            return;
        }

        // For each ticket with isCheck set, every passenger whose siteId equals that ticket's
        // onSiteId is flagged. Flags are only ever set to true here, never cleared.
        for(int i = 0;i < ticketList.size();i++){
            TicketWithCodeInfo ticketWithCodeInfo = ticketList.get(i);
            //当选中检票报道的时候再去筛选

            if(ticketWithCodeInfo.isCheck){
                for(int j =0;j<passengerList.size();j++){
                    PassengerInfo passengerInfo = passengerList.get(j);
                    if(passengerInfo.siteId == (ticketWithCodeInfo.onSiteId)){
                        passengerList.get(j).isChecked = true;
                    }
                }
            }

        }
    }
    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // responseCode 0 shows a network-error text. Any other code shows the code plus a generic
        // retry message. Both append errorDesc on a new line.
        if(responseCode == 0){
            showErrorLayout();
            setErrorLayoutTextView("网络错误\n"+errorDesc);
        }else {
            showErrorLayout();
            setErrorLayoutTextView("[错误码:"+responseCode+"]获取线路时发生错误，请稍候重试\n"+errorDesc);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRetryClick() {
        showLoadingLayout();
        requestLineMember(lineId, startDate);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //拨打电话
        PassengerInfo info = adapter.getItem(position - 1);
        // Only a passenger with a non-empty mobile opens the dialer. ACTION_DIAL pre-fills "tel:"
        // plus the number without placing the call.
        if(info != null && !StringUtil.isEmptyString(info.mobile)){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.mobile));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The extra keys "lineId" and "startDate" must match the ones read in onCreate.
     */
    public static void startThisActivity(Context context,String lineId,String startDate) {
        Intent intent = new Intent(context, PassengerListActivity.class);
        intent.putExtra("lineId",lineId);
        intent.putExtra("startDate",startDate);
        context.startActivity(intent);
    }
}
