/*
 * Shows today's schedule list from a single unpaged request and switches between loading, content,
 * empty and error views. initData, the retry button and pull-down refresh from
 * PullDownRefreshLayout all call requestCurrentLine, and onSuccess or onFailure picks the view
 * from the reply. Only initData and retry show the loading view first. The list's own pull modes
 * are off, and its pull-up and item-click callbacks do nothing, so rows cannot be opened from
 * here.
 */
package com.zalrelin.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.MyOrderListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.MyScheduleAdapter;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.StringUtil;

public class TodayScheduleFragment extends BaseFragment implements UrlHttpListener<String>, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AdapterView.OnItemClickListener, PullDownRefreshLayout.OnPullDownListener {


    /**
     * Echoed back in the callbacks to select the single handled branch.
     */
    private static final int REQUEST_CURRENT_LINE_TOKEN = 0x01;


    private PullToRefreshListView listView;

    private MyScheduleAdapter adapter;


    private PullDownRefreshLayout pullDownLayout;


    private View errorLayout;

    private View loadingLayout;

    private View noDataLayout;

    private TextView errorTextView;

    private AnimationDrawable loadingAnim;


    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_schedule, null);
        findView(rootView);
        // Views are bound before initData, because initData immediately hides and shows them and
        // fires the request.
        initData();
        return rootView;
    }

    private void findView(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        // List-level pulling is off; refreshing goes only through the pull-down layout set up
        // below.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);


        // The adapter starts empty; each successful non-empty reply replaces its whole list.
        adapter = new MyScheduleAdapter(getActivity(), null, MyScheduleAdapter.TYPE_MY_SCHEDULE);
        listView.setAdapter(adapter);
        pullDownLayout = (PullDownRefreshLayout) rootView.findViewById(R.id.pullDownLayout);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        noDataLayout = rootView.findViewById(R.id.noDataLayout);

        errorTextView = (TextView) rootView.findViewById(R.id.errorTextView);

        ((ImageView) noDataLayout.findViewById(R.id.noDataImageView)).setBackgroundResource(R.drawable.icon_loading1);

        ImageView loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        // The pull-down target is set once to the list here, and no show method moves it to
        // another view.
        pullDownLayout.setContentLayout(listView);
        pullDownLayout.setOnPullDownListener(this);
        pullDownLayout.setPullDownRefresh(true);


        rootView.findViewById(R.id.retryBtn).setOnClickListener(this);

    }


    @Override
    protected void initData() {
        showLoadingLayout();
        requestCurrentLine();
    }

    /**
     * 请求当前调度列表数据
     */
    private void requestCurrentLine() {


        // No page or size is sent, so each reply replaces the list rather than extending it.
        UrlHttpManager.getInstance().getTodayScheduleList(this,
                REQUEST_CURRENT_LINE_TOKEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.retryBtn:

                showLoadingLayout();
                requestCurrentLine();
                break;
        }
    }

    public void showContentLayout() {
        pullDownLayout.setPullDownRefresh(true);
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    public void showLoadingLayout() {
        // Pull-down is off while the full loader shows; the animation start is posted so it runs
        // after the current layout work.
        pullDownLayout.setPullDownRefresh(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    public void showErrorLayout(String errorStr) {
        pullDownLayout.setPullDownRefresh(true);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // A null or empty message falls back to default_error_str.
        if (StringUtil.isEmptyString(errorStr)) {
            errorStr = getResources().getString(R.string.default_error_str);
        }
        errorTextView.setText(errorStr);
        loadingAnim.stop();
    }

    public void showNoDataLayout() {
        pullDownLayout.setPullDownRefresh(true);
        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }


    @Override
    public void onSuccess(ResultData result, int taskId, int requestToken) {
        // Replies after the fragment is detached are ignored, because the show methods need
        // resources and live views.
        if (getActivity() == null) {
            return;
        }
        switch (requestToken) {
            case REQUEST_CURRENT_LINE_TOKEN:
                if (result.isSuccess()) {
                    showContentLayout();
                    // A null parser keeps the content view without changing the adapter.
                    MyOrderListParser p = (MyOrderListParser) result.inflater();
                    if (p != null) {
                        // Any non-empty list replaces the adapter contents; an empty or null list
                        // shows the empty view instead.
                        if (p.orderList != null && p.orderList.size() > 0) {
                            adapter.refreshList(p.orderList);
                        } else {
                            showNoDataLayout();
                        }

                    }


                } else {
                    // Code 2105 gets the empty view, like an empty list; any other failure code
                    // shows "[code]message", for example "[500]" when the message is empty.
                    if (result.code == 2105) {
                        showNoDataLayout();
                    } else {
                        String errorMsg = result.getMsg();

                        if (StringUtil.isEmptyString(errorMsg)) {
                            errorMsg = "";
                        }

                        showErrorLayout("[" + result.code + "]" + errorMsg);
                    }
                }
                break;
        }


        // Stops the pull-down indicator whatever the outcome.
        pullDownLayout.onStopPullDownRefresh();

    }

    @Override
    public void onFailure(int statusCode, String error, int taskId, int requestToken) {
        if (getActivity() == null) {
            return;
        }

        switch (requestToken) {
            case REQUEST_CURRENT_LINE_TOKEN:
                // Status 0 is shown as a network error; any other status shows its code and the
                // error text on the error view.
                if (statusCode == 0) {
                    showErrorLayout("网络错误\n" + error);
                } else {
                    showErrorLayout("[" + statusCode + "]获取线路时发生错误，请稍候重试\n" + error);
                }

                break;
        }

        pullDownLayout.onStopPullDownRefresh();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void pullDownRefresh() {
        // Reloads without the loading view, so the current rows stay until the reply arrives.
        requestCurrentLine();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Left empty because the list's mode is DISABLED and there is no paging to continue.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
