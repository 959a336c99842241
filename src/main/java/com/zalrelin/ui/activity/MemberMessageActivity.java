/*
 * Shows the member's messages in a list that pages from the server by message id. Each non-empty
 * reply is appended and the id cursor advanced, a pull at the list bottom fetches the next page,
 * and a pull-down refresh resets the cursor and rows before fetching again from the start. Replies
 * are matched by TOKEN_MEMBER_MESSAGE, and both reply paths stop any running pull animation. An
 * empty page shows the no-data layout, or turns off bottom loading when rows already exist.
 * Tapping a row that has a URL opens it in WebViewActivity.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.MemberMessageInfo;
import com.zalrelin.methods.MyMessageReadStatusHelper;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.MemberMessageParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.MemberMessageAdapter;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 消息中心
 */
public class MemberMessageActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, PullDownRefreshLayout.OnPullDownListener {

    private PullToRefreshListView listView;

    /**
     * Paging cursor sent with each request: 0 asks for the first page, and after each non-empty
     * reply it takes the parser's lastMsgId.
     */
    private int lastMsgId = 0;
    private ArrayList<MemberMessageInfo> memberMessageList = new ArrayList<>();
    private MemberMessageAdapter memberMessageAdapter;

    /**
     * Token passed with each request and checked in onSuccess and onFailure, so only this screen's
     * message replies are handled.
     */
    private final static int TOKEN_MEMBER_MESSAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_message_list);

        setTitleView("消息中心", null);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Only bottom pulls are enabled on the list; top refresh arrives through pullDownRefresh,
        // registered by setPullDownRefresh below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        memberMessageAdapter = new MemberMessageAdapter(this, memberMessageList);
        listView.setAdapter(memberMessageAdapter);

        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        setPullDownRefresh(true, this);
        setSpecialScrollView(listView);

        showLoadingLayout();
        requestMemberMessage();
    }

    /**
     * 请求获取消息
     *
     */
    public void requestMemberMessage() {
        UrlHttpManager.getInstance().getMemberMessageList(this, lastMsgId, TOKEN_MEMBER_MESSAGE);
    }

    @Override
    public void onRetryClick() {
        showLoadingLayout();
        requestMemberMessage();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        if (token == TOKEN_MEMBER_MESSAGE) {
            // Both refresh indicators are stopped whatever the outcome, so an error or empty page
            // leaves no spinner running.
            onStopPullDownRefresh();
            listView.onRefreshComplete();
            if (resultData.isSuccess()) {
                MemberMessageParser parser = (MemberMessageParser) resultData.mParser;
                if (parser.memberMessageInfoList.size() == 0) {
                    // 加载更多没有更多数据了
                    if (memberMessageList.size() == 0) {
                        showNoDataLayout();
                        setNoDataLayoutTextView("暂无数据");
                    } else {
                        // With rows already shown, an empty page means the end, so bottom loading
                        // stays off until pullDownRefresh sets PULL_FROM_END again; for example,
                        // 20 rows followed by an empty page disables it.
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        ToastUtil.showShort("没有更多数据");
                    }

                } else {
                    // 加载更多数据成功
                    showContentLayout();
                    memberMessageList.addAll(parser.memberMessageInfoList);
                    lastMsgId = parser.lastMsgId;
                    memberMessageAdapter.setArrayList(memberMessageList);
                    memberMessageAdapter.notifyDataSetChanged();

                    // Only the first message of the newly loaded page goes to the read-status
                    // helper, its id made a string by concatenation.
                    MemberMessageInfo messageInfo = parser.memberMessageInfoList.get(0);
                    if (messageInfo != null) {
                        // 设置已读
                        MyMessageReadStatusHelper.readSystemMessage("" + messageInfo.getMessageId());
                    }
                }

            } else {
                setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
                showErrorLayout();
            }
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        if (token == TOKEN_MEMBER_MESSAGE) {
            // 失败处理
            if (responseCode == 0) {
                showErrorLayout();
                setErrorLayoutTextView("网络发生异常");
            } else {
                showErrorLayout();
                setErrorLayoutTextView("网络错误\n" + errorDesc + "[" + responseCode + "]");
            }
            onStopPullDownRefresh();
            listView.onRefreshComplete();
        }

    }

    /**
     * Left empty because the list mode is only ever PULL_FROM_END or DISABLED, never a pull from
     * the start.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void pullDownRefresh() {
        // Resetting the cursor and clearing rows makes the reply count as a first page, so an
        // empty result shows the no-data layout; the mode is restored in case an earlier empty
        // page disabled it.
        lastMsgId = 0;
        memberMessageList.clear();
        memberMessageAdapter.setArrayList(memberMessageList);
        memberMessageAdapter.notifyDataSetChanged();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        requestMemberMessage();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestMemberMessage();
    }

    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, MemberMessageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so they are subtracted to get the adapter index;
        // with one header, a tap at position 3 reads item 2.
        position = position - listView.getRefreshableView().getHeaderViewsCount();
        MemberMessageInfo info = memberMessageAdapter.getItem(position);
        if (info != null && !TextUtils.isEmpty(info.getUrl())) {
            WebViewActivity.startThisActivity(this, "", info.getUrl());
        }
    }
}
