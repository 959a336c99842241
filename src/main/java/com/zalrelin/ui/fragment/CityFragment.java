package com.zalrelin.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.CharacterParser;
import com.galnero.common.widget.InnerGridView;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.entity.HotCityInfo;
import com.zalrelin.entity.SortCityInfo;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.methods.pinyin.PinyinHelper;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.HotCityListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.CityListAdapter;
import com.zalrelin.ui.adapter.LocationHotCityAdapter;
import com.zalrelin.ui.view.indexlistview.SideBar;
import com.zalrelin.utils.ProgressDialogUtil;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * City picker with a header (GPS city plus hot-city grid) above a sorted city list that can be
 * filtered by keyword. The chosen city goes to OnGetResultListener; with no listener set, a tap
 * does nothing.
 */
public class CityFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener {

    private static final int TOKEN_HOT_CITY = 1;

    private InnerGridView gvHotCity;
    private TextView tvCityName;
    private TextView tvHotTitle;

    private View llGpsLocation;
    private SortCityInfo gpsInfo;

    private UrlHttpManager httpManager;

    // ===== 热门城市数据 =====
    private List<SortCityInfo> hotCityList = new ArrayList<SortCityInfo>();
    private LocationHotCityAdapter locationHotCityAdapter;

    // ===== 热门城市隐藏 显示 =====
    private View mHeadView;
    private boolean mHotCityViewIsShow = true;

    private TextView indexListViewDialog;
    private SideBar indexListViewSidebar;

    private View searchNoDataLayout;
    private ListView listView;

    private ArrayList<SortCityInfo> cityList = new ArrayList<SortCityInfo>();

    private boolean isNeedLoadHotCity = true;

    private OnGetResultListener listener;

    private static final int HANDLER_DELAY_FILTER_LIST = 2;

    private HashMap<String, String> pinyinMap = new HashMap<String, String>();

    private CharacterParser characterParser;

    public interface OnGetResultListener {
        public void result(SortCityInfo result);
    }

    /**
     * Filtering runs here rather than in the caller, so that refreshListViewByKeyword can drop a
     * pending keyword and only the newest is filtered. keyStr must be non-null because length() is
     * called on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DELAY_FILTER_LIST:
                    String keyStr = (String) msg.obj;
                    // The header is toggled only when hot cities are in use. mHotCityViewIsShow
                    // makes each toggle fire once per change between empty and non-empty text, not
                    // on every keystroke.
                    if (isNeedLoadHotCity) {
                        // 搜索内容为空时显示热门城市区域
                        if (keyStr.length() == 0 && !mHotCityViewIsShow) {
                            mHeadView.setPadding(0, mHeadView.getHeight(), 0, 0);
                            mHotCityViewIsShow = true;
                        } else if (keyStr.length() != 0 && mHotCityViewIsShow) { // 搜索内容不为空的时候隐藏区域
                            // A negative top padding equal to the header's height pushes it out of
                            // view without removing it from the ListView.
                            mHeadView.setPadding(0, -mHeadView.getHeight(), 0, 0);
                            mHotCityViewIsShow = false;
                        }
                    }
                    filterDataByKeyStr(keyStr);

                    break;
                default:
                    break;
            }
        }
    };

    /** 城市列表点击事件 **/
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The header added in initView occupies ListView position 0, so the adapter index is
            // one less.
            if (position < listView.getHeaderViewsCount()) {
                return;
            }
            SortCityInfo info = adapter.getList().get(position - 1);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("chengshi", info.cityNameCn);
            setResultInfo(info);
        }
    };

    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_city, null);
        httpManager = UrlHttpManager.getInstance();

        indexListViewDialog = (TextView) rootView.findViewById(R.id.indexListViewDialog);
        indexListViewSidebar = (SideBar) rootView.findViewById(R.id.indexListViewSidebar);
        searchNoDataLayout = rootView.findViewById(R.id.searchNoDataLayout);
        ((TextView) searchNoDataLayout.findViewById(R.id.noDataTextView))
                .setText("暂无搜索结果，请输入其他城市区域");

        characterParser = CharacterParser.getInstance();

        listView = (ListView) rootView.findViewById(R.id.listView);
        initHeadView();
        // On older Android, addHeaderView must be called before setAdapter or it throws, so keep
        // this order.
        listView.addHeaderView(mHeadView);
        adapter = new CityListAdapter(getActivity(), null);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(adapter);

        indexListViewSidebar.setTextView(indexListViewDialog);
        indexListViewSidebar
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // The adapter returns -1 when no city starts with this letter. The
                        // hot-city and location entries live in the header, so those index letters
                        // scroll to the very top instead.
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.setSelection(position + 1);
                        } else if (s.charAt(0) == '热' || s.charAt(0) == '定') {
                            listView.setSelection(0);
                        }
                    }
                });
        initData();
        return rootView;
    }

    private void initHeadView() {
        mHeadView = View.inflate(getActivity(), R.layout.city_head_view, null);
        tvHotTitle = (TextView) mHeadView.findViewById(R.id.tvHotTitle);
        tvCityName = (TextView) mHeadView.findViewById(R.id.tvCityName);
        gvHotCity = (InnerGridView) mHeadView.findViewById(R.id.gvHotCity);
        llGpsLocation = mHeadView.findViewById(R.id.llGpsLocation);

        // ===== 显示热门城市列表 =====
        locationHotCityAdapter = new LocationHotCityAdapter(hotCityList);
        gvHotCity.setAdapter(locationHotCityAdapter);

        // A transparent selector suppresses the grid's default press highlight.
        gvHotCity.setSelector(new ColorDrawable(0));
        locationHotCityAdapter
                .setOnHotCityClickListener(new LocationHotCityAdapter.OnHotCityClickListener() {
                    @Override
                    public void onHotCityClick(int position) {
                        SortCityInfo info = locationHotCityAdapter.getList().get(position);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("chengshi", info.cityNameCn);
                        setResultInfo(info);
                    }
                });
        llGpsLocation.setOnClickListener(this);
    }

    /** 在外部设置是否显示热门城市 **/
    public void setShowHotData(boolean isShow) {
        isNeedLoadHotCity = isShow;
        if (mHeadView != null) {
            if (!isNeedLoadHotCity) {
                hotCityList.clear();
                locationHotCityAdapter.notifyDataSetChanged();
                tvHotTitle.setVisibility(View.GONE);
            } else {
                setHotCityData(null);
                tvHotTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData() {
        // setHotCityData(null) fills the grid at once from the cache or the built-in list. A later
        // server reply replaces it in onSuccess.
        if (isNeedLoadHotCity) {
            requestHotCityList();
            setHotCityData(null);
        }

        // 启动定位
        getGpsLocation();
        refreshDate();
    }

    /**
     * The zero delay still posts through the handler queue. Filtering therefore runs after the
     * current callback returns, and a newer keyword cancels an older one that is still queued.
     */
    public void refreshListViewByKeyword(String keyword) {
        mHandler.removeMessages(HANDLER_DELAY_FILTER_LIST);
        Message msg = new Message();
        msg.what = HANDLER_DELAY_FILTER_LIST;
        msg.obj = keyword;
        mHandler.sendMessageDelayed(msg, 0);
    }

    /** 设置热门城市数据 serverHotCityList 为空时使用缓存或默认数据 **/
    private void setHotCityData(List<HotCityInfo> serverHotCityList) {
        if (isNeedLoadHotCity) {
            List<SortCityInfo> list;
            String cacheJson = PrefManager.getPrefString("pref.key.hot.city.list", "");
            // 从本地获取
            if ((serverHotCityList == null || serverHotCityList.size() == 0)
                    && !TextUtils.isEmpty(cacheJson)) {
                HotCityListParser p = new HotCityListParser();
                p.parser(cacheJson);
                serverHotCityList = p.hotCityList;
            }
            if (serverHotCityList != null) {
                list = new ArrayList<SortCityInfo>();
                int size = serverHotCityList.size();
                for (int i = 0; i < size; i++) {
                    HotCityInfo hotCityInfo = serverHotCityList.get(i);
                    SortCityInfo info = new SortCityInfo();
                    info.cityNameCn = hotCityInfo.name;
                    info.cityCode = hotCityInfo.code;
                    info.sort = "热门城市";
                    list.add(info);
                }
            } else {
                list = getHotCityList();
            }
            hotCityList.clear();
            if (list != null) {
                hotCityList.addAll(list);
            }
            locationHotCityAdapter.notifyDataSetChanged();
        }
    }

    // CityListAdapter
    private CityListAdapter adapter;

    /** 初始化list数据 **/
    protected void refreshDate() {
        ArrayList<SortCityInfo> cacheCityList = new ArrayList<SortCityInfo>();
        HashMap<String, SortCityInfo> cityMap = MyLocationManager.getInstance().getCityMap();
        for (Map.Entry<String, SortCityInfo> obj : cityMap.entrySet()) {
            cacheCityList.add(obj.getValue());
        }
        // 排序（实现了Comparator接口的排序方法）
        Collections.sort(cacheCityList, new Comparator<SortCityInfo>() {
            @Override
            public int compare(SortCityInfo arg0, SortCityInfo arg1) {
                return arg0.sort.compareTo(arg1.sort);
            }
        });
        cityList.addAll(cacheCityList);
        adapter.refreshView(cityList);
        ProgressDialogUtil.dismissDialog();
    }

    private void requestHotCityList() {
    }

    /** 调用筛选 **/
    private void filterDataByKeyStr(String str) {
        searchNoDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(str)) {
            // 没有数据显示原来数据
            adapter.refreshView(cityList);
        } else {
            str = str.toLowerCase();
            ArrayList<SortCityInfo> newList = new ArrayList<SortCityInfo>();
            for (SortCityInfo city : cityList) {
                String cityAreaStr = city.cityNameCn;

                // The joined string is built once per city name and reused by later searches.
                if (!pinyinMap.containsKey(cityAreaStr)) {
                    pinyinMap.put(cityAreaStr, cityAreaStr
                            + PinyinHelper.getFullPinYin(cityAreaStr)
                            + PinyinHelper.getFirstPinYin(cityAreaStr));
                }

                // The contains check stops the same city from being added twice when cityList
                // holds duplicates.
                if (pinyinMap.get(cityAreaStr).contains(str) && !newList.contains(city)) {
                    newList.add(city);
                }
            }

            // 没有获得数据 显示暂无结果页面
            if (newList.size() > 0) {
                adapter.refreshView(newList);
            } else {
                searchNoDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llGpsLocation:
                // gpsInfo stays null until a city code is known, so a tap before that is ignored.
                if (null != gpsInfo) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("chengshi", gpsInfo.cityNameCn);
                    adapter.notifyDataSetChanged();
                    setResultInfo(gpsInfo);
                }
                break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        ProgressDialogUtil.dismissDialog();
        switch (token) {
            case TOKEN_HOT_CITY:
                if (resultData.isSuccess()) {
                    // The raw data string is cached under the key setHotCityData reads, so the
                    // next start shows this list before any request finishes.
                    HotCityListParser hotCityP = (HotCityListParser) resultData.inflater();
                    PrefManager
                            .setPrefString("pref.key.hot.city.list",
                                    resultData.getDataStr());
                    setHotCityData(hotCityP.hotCityList);
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String responseString, int taskId, int token) {
        ProgressDialogUtil.dismissDialog();
        switch (token) {
            case TOKEN_HOT_CITY:
                // On failure, the cache or default list is used instead.
                setHotCityData(null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /** 获取当前位置城市编码 **/
    private void getGpsLocation() {
        String gpsCityCode = MyLocationManager.getInstance().getGpsCityCode();
        if (!StringUtil.isEmptyString(gpsCityCode)) {
            SortCityInfo currentGpsInfo = MyLocationManager.getInstance().getCityInfoByCode(
                    gpsCityCode);
            // A clone is kept, so gpsInfo is not the instance held in the location manager's map.
            gpsInfo = currentGpsInfo.clone();
            tvCityName.setText(gpsInfo.cityNameCn);
        }

        MyLocationManager.getInstance().startLocation(
                new MyLocationManager.MyLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        if (!TextUtils.isEmpty(location.getCityCode())
                                && (gpsInfo == null || !location.getCityCode().equals(gpsInfo.cityCode))) {
                            SortCityInfo currentGpsInfo = MyLocationManager.getInstance()
                                    .getCityInfoByCode(location.getCityCode());
                            MyLocationManager.getInstance().setCurrentCityCode(location.getCityCode());
                            gpsInfo = currentGpsInfo.clone();
                            tvCityName.setText(gpsInfo.cityNameCn);
                        }
                        // The listener removes itself after the first callback, so only one fix is
                        // used.
                        MyLocationManager.getInstance().stopLocation(this);
                    }
                }, -1);

    }

    /** 设置返回数据 **/
    private void setResultInfo(SortCityInfo info) {
        if (listener != null) {
            listener.result(info);
        }
    }

    /** 默认热门城市列表 **/
    private List<SortCityInfo> getHotCityList() {
        ArrayList<SortCityInfo> list = new ArrayList<SortCityInfo>();
        SortCityInfo info = new SortCityInfo();
        info.cityNameCn = "北京";
        info.cityCode = "010";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "上海";
        info.cityCode = "021";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "广州";
        info.cityCode = "020";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "深圳";
        info.cityCode = "0755";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "重庆";
        info.cityCode = "023";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "成都";
        info.cityCode = "028";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "杭州";
        info.cityCode = "0571";
        info.sort = "热门城市";
        list.add(info);
        return list;
    }

    /*****************************************************************
     * 跳转等操作
     *****************************************************************/
    public void setOnGetResultListener(OnGetResultListener listener) {
        this.listener = listener;
    }

    public static void startThisActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CityFragment.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startThisActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(GApp.instance().getApplicationContext(), CityFragment.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
