/*
 * Lets the user pick an address by typing a keyword that is searched as points of interest within
 * a chosen city, and returns the picked entry to the caller. Two header halves swap by a stretch
 * animation: the city half shows CityFragment's filtered list, and the address half shows a
 * pull-up paged list fed by asynchronous PoiSearch calls. Typing in the address box is debounced
 * through the handler, which resets to page 0 and queries; pulling up advances currentPage and
 * queries again; onPoiSearched replaces or appends rows. currentCityCn scopes every query, and
 * only a reply whose query equals poiQuery is shown.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.AddressInfo;
import com.zalrelin.entity.SortCityInfo;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.SearchAddressAdapter;
import com.zalrelin.ui.fragment.CityFragment;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.ui.view.StretchAnimation;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends SecondaryActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {
	
	/**
	 * Created lazily by the first startAnimation, using tvCity's width at that moment, so it stays
	 * null until the user first switches halves.
	 */
	private StretchAnimation stretchanimation;
	
	private TextView tvCity;	// 选择城市
	private EditText etCity;	// 选择城市
	private TextView tvAddress; // 搜索地址
	private EditText etAddress; // 搜索地址

	private View cityContentFragment;
	private View addressContentFragment;
	private CityFragment cityFragment;
	private PullToRefreshListView listView;
	private View contentProgressBar;
	
	private SearchAddressAdapter adapter;
	/**
	 * When non-empty, these rows are shown in place of search results once the address box is
	 * cleared.
	 */
	private ArrayList<AddressInfo> aroundCacheList;
	
	/**
	 * Latest query sent. onPoiSearched ignores replies for any other query, so a slow reply to an
	 * older keyword cannot overwrite newer rows.
	 */
	private PoiSearch.Query poiQuery;
	/**
	 * Zero-based page of 15 items: reset to 0 for a new keyword, raised by each pull-up, and
	 * lowered again when a page fails.
	 */
	private int currentPage = 0;			// 请求第几页
	
	private String currentCityCn;	// 当前城市名
	private String hint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address);
		
		// The caller's hint becomes the placeholder of both address views in initData.
		hint = getIntent().getStringExtra("hint");
		
		initView();
		initData();
	}
	
	private void initView() {
		goneTitleLayout();
		
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		etCity = (EditText) findViewById(R.id.etCity);
		etAddress = (EditText) findViewById(R.id.etAddress);
        
        cityContentFragment = findViewById(R.id.cityContentFragment);
        addressContentFragment = findViewById(R.id.addressContentFragment);
        // The fragment is found by tag, so the layout must supply a fragment tagged "cityFragment"
        // before the listener can be set on it.
        cityFragment = (CityFragment) getSupportFragmentManager().findFragmentByTag("cityFragment");
        cityFragment.setOnGetResultListener(new CityFragment.OnGetResultListener() {
			
			@Override
			public void result(SortCityInfo info) {
				// tvCity is remeasured only when the name length changes, since its width follows
				// the text. For example, going from a two-character to a three-character name
				// remeasures and updates the collapsed width; measure(0, 0) uses unspecified
				// specs, giving the text's natural width.
				if (currentCityCn == null || currentCityCn.length() != info.cityNameCn.length()) {
					tvCity.setText(info.cityNameCn);
					tvCity.measure(0, 0);
					
					stretchanimation.setMinSize(tvCity.getMeasuredWidth());
				}
				
				currentCityCn = info.cityNameCn;
				// A city is chosen while the city half is showing, so the animation swaps back to
				// the address half.
				startAnimation();
			}
		});
        
        listView = (PullToRefreshListView) addressContentFragment.findViewById(R.id.listView);
        // Only pulling up at the end of the list loads the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        contentProgressBar = findViewById(R.id.contentProgressBar);
        
        etCity.addTextChangedListener(cityEditTextWatcher);
        etAddress.addTextChangedListener(addressEditTextWatcher);
        adapter = new SearchAddressAdapter(this);
        
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With an empty keyword no page is requested and currentPage is left unchanged.
				String address = etAddress.getText().toString();
				if (!StringUtil.isEmptyString(address)) {
					// 下一页
					currentPage++;
					
					searchByKeyword(address);
				}
			}
		});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        tvCity.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        
        findViewById(R.id.tvCancel).setOnClickListener(this);
	}
	
	private TextWatcher cityEditTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// City filtering runs on every keystroke with no delay, unlike the address search.
			cityFragment.refreshListViewByKeyword(s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher addressEditTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 延时0.5s搜索
			handler.removeMessages(0);
			// Each change cancels the pending search message, so only text left unchanged for 500
			// ms is searched. Typing "abc" quickly sends a single search for "abc".
			if (!StringUtil.isEmpty(s.toString())) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = s.toString();
				handler.sendMessageDelayed(msg, 500);
			} else {
				// 关键字为空，显示搜索缓存
				if (aroundCacheList != null && aroundCacheList.size() > 0) {
					// Clearing poiQuery makes any reply still in flight mismatch and be dropped.
					// Disabling pull-up keeps the cached rows from being paged.
					poiQuery = null;
					adapter.refreshList(aroundCacheList);
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					adapter.refreshList(null);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Message 0 starts a first-page search for the keyword in obj, after the debounce delay.
	 * Message 1 shows the keyboard for etAddress and is sent from onResume.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String address = (String) msg.obj;
				
				// The list stays hidden behind the progress view until onPoiSearched calls
				// showContentListView.
				showContentProgressView();
				
				// 首页
				currentPage = 0;
				
				// Pull-up is enabled again, since an empty result or the cached rows may have
				// disabled it.
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				
				searchByKeyword(address);
				
				break;
				
			case 1:
				Utils.showSoftInputMethod(etAddress);
				break;
			}
		};
	};
	
	private void initData() {
		// The city falls back from the current city to the GPS city. If both are empty, a
		// placeholder is shown and any search opens the choose-city dialog instead.
		currentCityCn = MyLocationManager.getInstance().getCurrentCityCn();
		
		if (TextUtils.isEmpty(currentCityCn)) {
			currentCityCn = MyLocationManager.getInstance().getGpsCityCn();
		}
		
		if (TextUtils.isEmpty(currentCityCn)) {
			tvCity.setText("选择城市");
		} else {
			tvCity.setText(currentCityCn);
		}
		
		if (!TextUtils.isEmpty(hint)) {
			etAddress.setHint(hint);
			tvAddress.setHint(hint);
		}
	}
	
	private void initAnimation() {
		// Expanded width is 40% of the screen, e.g. 1080 px gives 432. Collapsed width is tvCity's
		// laid-out width when this runs.
		stretchanimation = new StretchAnimation((int) (Global.screenWidth * 0.4f), tvCity.getWidth(), StretchAnimation.TYPE.HORIZONTAL, 200);
		stretchanimation.setOnAnimationListener(new StretchAnimation.AnimationListener() {
			
			@Override
			public void animationStart(View v) {
				
				// Which half the user is leaving is read from tvCity: if it is visible, the
				// address half is active, so the city half opens; otherwise the address half
				// returns. The views swap at the start of the animation, not at its end.
				if (tvCity.getVisibility() == View.VISIBLE) {
					// 选择城市
					tvCity.setVisibility(View.INVISIBLE);
					etCity.setVisibility(View.VISIBLE);
					
					tvAddress.setVisibility(View.VISIBLE);
					etAddress.setVisibility(View.INVISIBLE);
					
					etCity.requestFocus();
					
					switchCityViewMode();
				} else {
					// 搜索地址
					tvCity.setVisibility(View.VISIBLE);
					etCity.setVisibility(View.GONE);
					
					tvAddress.setVisibility(View.GONE);
					etAddress.setVisibility(View.VISIBLE);
					
					etAddress.requestFocus();
					
					switchAddressViewMode();
				}
			}
			
			@Override
			public void animationEnd(View v) {
				
			}
		});
	}
	
	private void startAnimation() {
		if (stretchanimation == null && tvCity != null) {
			initAnimation();
		}
		
		// Each call plays the stretch on the header layout; the listener above decides which
		// direction the swap goes.
		stretchanimation.startAnimation(findViewById(R.id.topLayout1));
	}
	
	private void switchCityViewMode() {
		// The collapsed address label keeps the typed keyword. Clearing etCity fires its watcher,
		// so the city list is refiltered with an empty keyword.
		tvAddress.setText(etAddress.getText().toString());
		
		etCity.setText("");
		cityContentFragment.setVisibility(View.VISIBLE);
		addressContentFragment.setVisibility(View.GONE);
	}
	
	private void switchAddressViewMode() {
		if (!TextUtils.isEmpty(currentCityCn)) {
			tvCity.setText(currentCityCn);
		} else {
			tvCity.setText("选择城市");
		}
		
		// Clearing etAddress fires the address watcher with empty text, which cancels any pending
		// search and shows the cached rows or an empty list.
		etAddress.setText("");
		cityContentFragment.setVisibility(View.GONE);
		addressContentFragment.setVisibility(View.VISIBLE);
	}
	
	private void showContentProgressView() {
		contentProgressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
	}
	
	private void showContentListView() {
		contentProgressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void searchByKeyword(String address) {
		// Without a city no query is sent. The dialog's button restores the list view and opens
		// the city half so a city can be chosen.
		if (TextUtils.isEmpty(currentCityCn)) {
			CustomDialog.showDialog(this, "提示", "未获取到您的定位，请先选择城市", "去选择城市", null, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					showContentListView();
					
					startAnimation();
				}
			}, null);
		} else {
			// The query is stored in poiQuery before sending so onPoiSearched can match the reply.
			// The category is null, so only the keyword and city narrow the search.
			poiQuery = new PoiSearch.Query(address, null, currentCityCn);
			poiQuery.setPageSize(15);
			poiQuery.setPageNum(currentPage);
			PoiSearch poiSearch = new PoiSearch(SearchAddressActivity.this, poiQuery);
			poiSearch.setOnPoiSearchListener(SearchAddressActivity.this);
			poiSearch.searchPOIAsyn();
		}
	}
	
	private void returnResult(AddressInfo addressInfo) {
		Intent intent = new Intent();
        // returnResult is the only path that sets RESULT_OK; the caller reads the chosen
        // AddressInfo from the "address" extra.
        intent.putExtra("address", addressInfo);
        setResult(RESULT_OK, intent);
        finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			finish();
			break;
			
		 case R.id.tvCity:
			 startAnimation();
			 break;
			
		 case R.id.tvAddress:
			 startAnimation();
			 break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is taken as one more than the adapter index, to allow for the row
		// the pull-to-refresh list places before the adapter's items.
		AddressInfo ai = adapter.getItem(position - 1);
		if (ai != null) {
			returnResult(ai);
		}
	}

	@Override
	public void onSuccess(ResultData rd, int taskId, int optionsFlag) {
		dismissDialog();
	}

	@Override
	public void onFailure(int code, String msg, int taskId, int optionsFlag) {
		
	}

	@Override
	public void onRetryClick() {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int resultCode) {
		// A zero code takes the success path; any other code goes to the error branch below.
		if (resultCode == 0) {
			listView.onRefreshComplete();
			showContentListView();
			// Replies for a query other than the latest are dropped, after the progress view has
			// already been hidden.
			if (result.getQuery().equals(poiQuery)) {
				if (result != null && result.getQuery() != null) {
					List<PoiItem> poiItems = result.getPois();
					if (poiItems != null && poiItems.size() > 0) {
						ArrayList<AddressInfo> addressList = new ArrayList<AddressInfo>();
						for(PoiItem poiItem : poiItems){
							AddressInfo ai = new AddressInfo();
							ai.mainAddress = poiItem.getTitle();
							ai.descAddress = poiItem.getSnippet();
							ai.latitude = poiItem.getLatLonPoint().getLatitude();
							ai.longitude = poiItem.getLatLonPoint().getLongitude();
							ai.cityCode = poiItem.getCityCode();
							
							LogUtil.show("poiItem:" + poiItem.getTypeDes());
							
							addressList.add(ai);
						}
						
						adapter.setKeyword(poiQuery.getQueryString());
						
						// Later pages are appended to the adapter's list, while page 0 replaces
						// it. For example, two full pages of 15 give 30 rows.
						if (currentPage > 0) {
							ArrayList<AddressInfo> currentList = adapter.getList();
							currentList.addAll(addressList);
							adapter.refreshList(currentList);
						} else {
							adapter.refreshList(addressList);
						}
					} else {
						// An empty page disables pull-up, so no further pages are requested for
						// this keyword.
						ToastUtil.show("无相应结果", Toast.LENGTH_SHORT);
						
						// An empty later page keeps the results of the earlier pages.
						ArrayList<AddressInfo> currentList = adapter.getList();
						if (currentPage == 0 && currentList != null && currentList.size() > 0) {
							currentList.clear();
							adapter.refreshList(currentList);
						}
						
						// 禁用上拉加载
						listView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				} else {
					// This branch also empties the list, whichever page was asked for.
					ArrayList<AddressInfo> currentList = adapter.getList();
					if (currentList != null && currentList.size() > 0) {
						currentList.clear();
						adapter.refreshList(currentList);
					}
					
					ToastUtil.show("无相应结果", Toast.LENGTH_SHORT);
				}
			}
		} else {
			// The pull indicator is reset on failure as well, so the user can pull again.
			listView.onRefreshComplete();
			// The failed page is asked for again by the next pull.
			if (currentPage > 0) {
				currentPage--;
			}
			showContentListView();
			ToastUtil.show("搜索错误，错误码[" + resultCode + "]，请重试", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}
	
	/**
	 * Puts the hint and showCache flag in the extras and starts the activity for a result under
	 * the caller's requestCode.
	 */
	public static void startThisActivity(Activity activity, String hint, boolean showCache, int requestCode) {
		Intent intent = new Intent(activity, SearchAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hint", hint);
		bundle.putBoolean("showCache", showCache);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The keyboard is opened through the handler, so it runs after onResume has returned
		// rather than during it.
		handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the activity pauses, including when a result is
		// returned.
		Utils.hideSoftInputMethod(etAddress);
	}
}
