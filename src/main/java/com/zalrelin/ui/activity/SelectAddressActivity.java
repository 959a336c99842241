/*
 * Lets the user pick an address on an AMap map, with a list of nearby places, and returns it to
 * the caller as an AddressInfo extra named "address". A location fix, a search-screen result or a
 * camera move of more than 100 m each start the same chain. A reverse geocode builds the header
 * entry, requestNewListData puts it in row 0, and searchAround runs a paged POI search whose
 * results onPoiSearched merges under that row. currentAddressInfo, currentPage and poiQuery are
 * shared by these steps. The loadDataAfterMoving flag decides whether the next finished camera
 * move reloads the list.
 */
package com.zalrelin.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.AddressInfo;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.SearchAddressAdapter;
import com.zalrelin.ui.adapter.SearchAddressAdapter.OnClickEvent;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectAddressActivity extends SecondaryActivity implements
		OnCameraChangeListener, OnClickListener, OnItemClickListener,
		OnPoiSearchListener, OnMapTouchListener, OnMapClickListener,
		OnGeocodeSearchListener, InfoWindowAdapter, OnMapLoadedListener,
		OnMarkerClickListener {
	// 输入地址的样式
	public static final String KEY_STYLE = "style";
	/**
	 * Styles read from the KEY_STYLE extra: the default lets a tap on the list confirm, while the
	 * right-top style confirms through a "发送" button instead.
	 */
	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_RIGHT_TOP_BUTTON = 1;
	private int currentStyle = STYLE_DEFAULT;
	private View listErrorLayout, contentProgressBar;
	private ImageView locationImageView;
	private static final int RESULT_SEARCH = 0;
	private SearchAddressAdapter adapter;
	/**
	 * centerMarker tracks the point under the pin image, firstPositionMarker marks the header
	 * entry when another row is selected, and lastClickMarker is the marker whose info window a
	 * map click hides.
	 */
	private Marker centerMarker, firstPositionMarker, lastClickMarker;
	/**
	 * Zero-based POI result page; reset to 0 for each new address and incremented by pull-up
	 * loading.
	 */
	private int currentPage = 0;

	private PullToRefreshListView listView;
	private String hint;
	private AMap mMap;
	/**
	 * Most recent POI query; onPoiSearched compares against it to drop responses from superseded
	 * searches.
	 */
	private Query poiQuery;
	private ArrayList<Marker> nearBusMarkerList = new ArrayList<Marker>();
	private LatLng lastValidLatLng = null;
	/**
	 * Map centre at the last camera move that passed the 100 m check, used to ignore small drags.
	 */
	private LatLng lastCenterLatLng = null;
	private TextView addressTextView;
	private GeocodeSearch geocoderSearch;

	private AddressInfo currentAddressInfo;

	private TextView tvSelect;

	private final int DEFAULT_ZOOM_VALUE = 17;

	/**
	 * One-shot switch: when false, the next qualifying camera move only sets it back to true
	 * instead of reverse-geocoding, so a programmatic move does not reload the list.
	 */
	private boolean loadDataAfterMoving = false;

	/**
	 * On each location fix, builds the header entry from the fix, centres the map on it at zoom 17
	 * and reloads the nearby list; the road name, when present, becomes the main address.
	 */
	private com.zalrelin.methods.MyLocationManager.MyLocationListener listener = new com.zalrelin.methods.MyLocationManager.MyLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			AddressInfo addressInfo = new AddressInfo();
			if (!StringUtil.isEmpty(location.getRoad())) {
				addressInfo.mainAddress = "[我的位置]" + location.getRoad();
			} else {
				addressInfo.mainAddress = "[选中位置]";
			}
			addressInfo.descAddress = location.getAddress();
			addressInfo.latitude = location.getLatitude();
			addressInfo.longitude = location.getLongitude();
			addressInfo.cityCode = location.getCityCode();
			LatLng ll = new LatLng(location.getLatitude(), location
					.getLongitude());
			changeCamera(CameraUpdateFactory.newLatLngZoom(ll,
					DEFAULT_ZOOM_VALUE));
			requestNewListData(addressInfo);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		hint = getIntent().getStringExtra("hint");
		currentStyle = getIntent().getIntExtra(KEY_STYLE, STYLE_DEFAULT);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so the listener is not called after the activity is gone.
		MyLocationManager.getInstance().stopLocation(listener);
	}

	private void initData() {
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.showShort("网络不通畅，请检查网络设置");
		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		showContentProgressView();
		if (!TextUtils.isEmpty(hint)) {
			addressTextView.setHint(hint);
		}
		// 获取当前位置
		MyLocationManager.getInstance().startLocation(listener, -1L);
	}

	private void initView() {
		// Map listeners are registered once, when mMap is first obtained from the layout's map
		// fragment.
		goneTitleLayout();
		// 地图控件
		if (mMap == null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mMap = mapFragment.getMap();
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.setOnMapTouchListener(this);
			mMap.setInfoWindowAdapter(this);
			mMap.setOnMarkerClickListener(this);
			mMap.setOnCameraChangeListener(this);
			mMap.setOnMapClickListener(this);
			mMap.setOnMapLoadedListener(this);
		}
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		locationImageView = (ImageView) findViewById(R.id.locationImageView);
		// 地址列表
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pull-from-end is enabled, so the refresh gesture means "load next page", never
		// "reload".
		listView.setMode(Mode.PULL_FROM_END);
		contentProgressBar = findViewById(R.id.contentProgressBar);
		tvSelect = (TextView) findViewById(R.id.tvSelect);
		adapter = new SearchAddressAdapter(this);
		if (currentStyle == STYLE_DEFAULT) {
			adapter.setCanClickStyle(true);
			tvSelect.setVisibility(View.GONE);
		} else if (currentStyle == STYLE_RIGHT_TOP_BUTTON) {
			adapter.setCanClickStyle(false);
			tvSelect.setVisibility(View.VISIBLE);
			tvSelect.setText("发送");
		}
		adapter.setOnClickEvent(new OnClickEvent() {

			@Override
			public void onClick() {
				// Confirmation requires a chosen address with positive latitude and longitude;
				// zero or negative values are treated as not yet located.
				if (null != currentAddressInfo
						&& currentAddressInfo.latitude > 0
						&& currentAddressInfo.longitude > 0)
					returnResult();

			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads the next page around the current address; without one there is nothing to
				// page.
				if (currentAddressInfo != null) {
					currentPage++;
					searchAround(new LatLng(currentAddressInfo.latitude,
							currentAddressInfo.longitude));
				}
			}
		});
		listView.setAdapter(adapter);
		listErrorLayout = findViewById(R.id.listErrorLayout);
		listErrorLayout.findViewById(R.id.retryBtn).setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		findViewById(R.id.tvBack).setOnClickListener(this);
		addressTextView.setOnClickListener(this);
		tvSelect.setOnClickListener(this);
	}

	private void showContentProgressView() {
		contentProgressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		listErrorLayout.setVisibility(View.GONE);
	}

	private void showContentListView() {
		contentProgressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		listErrorLayout.setVisibility(View.GONE);
	}

	private void showContentListErrorView(String str) {
		contentProgressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		listErrorLayout.setVisibility(View.VISIBLE);
		TextView errorTextView = (TextView) listErrorLayout
				.findViewById(R.id.errorTextView);
		errorTextView.setText(str);
	}

	/**
	 * Starts a fresh result set: the given entry becomes the only row and the selected one, paging
	 * restarts at 0, and the nearby search runs around its coordinates.
	 */
	private void requestNewListData(AddressInfo info) {
		setFirstPosition(info);
		currentPage = 0;
		searchAround(new LatLng(info.latitude, info.longitude));
	}

	// 设置第一项的地址
	private void setFirstPosition(AddressInfo info) {
		// The list is replaced by this single entry until POI results arrive; it also becomes
		// currentAddressInfo, which searchAround reads for its city code.
		ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
		list.add(info);
		adapter.setSelectedPosition(0);
		adapter.refreshList(list);
		currentAddressInfo = info;
	}

	private void searchAround(LatLng latLng) {
		// A null point or a zero coordinate counts as no location, so the list just stops showing
		// progress.
		if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
			showContentListView();
			return;
		}
		// Queries 20 POIs per page of the types stored in preferences, within the current
		// address's city and a 1000 m radius of the point; the answer arrives in onPoiSearched.
		poiQuery = new Query("", PrefManager.getPrefString(
				"pref_key_poi_search_types", ""), currentAddressInfo.cityCode);
		poiQuery.setPageSize(20);
		poiQuery.setPageNum(currentPage);
		PoiSearch poiSearch = new PoiSearch(SelectAddressActivity.this,
				poiQuery);
		poiSearch.setBound(new SearchBound(new LatLonPoint(latLng.latitude,
				latLng.longitude), 1000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	// 在地图中添加标准出发点第一个位置的标志
	private void addFirstPositionMarker(AddressInfo info) {
		// A null entry means the header row itself is selected, so the marker is hidden rather
		// than drawn.
		if (info == null) {
			if (firstPositionMarker != null) {
				firstPositionMarker.setVisible(false);
			}
			return;
		}

		if (firstPositionMarker == null) {
			firstPositionMarker = mMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(new LatLng(info.latitude, info.longitude))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_first_position_marker)));
		}
		// A visible marker keeps its position; only a hidden one is moved to the entry and shown
		// again.
		if (!firstPositionMarker.isVisible()) {
			firstPositionMarker.setVisible(true);
			firstPositionMarker
					.setPosition(new LatLng(info.latitude, info.longitude));
		}
	}

	/**
	 * 显示中间的地址定位点
	 */
	private void showCenterPositionMarker() {
		// 选择地图中间的目的地
		Point point = new Point();
		// The pin's tip is the bottom centre of locationImageView; e.g. left 500, width 80, top
		// 300, height 100 gives screen point (540, 400). The marker anchor (0.5, 1.0) puts the
		// icon's bottom centre on that point, so it replaces the image exactly.
		point.x = locationImageView.getLeft() + locationImageView.getWidth()
				/ 2;
		point.y = locationImageView.getTop() + locationImageView.getHeight();
		LatLng centerLocation = mMap.getProjection().fromScreenLocation(point);
		if (centerMarker == null) {
			centerMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
					.position(centerLocation)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_select_location_marker)));
		} else {
			centerMarker.setVisible(true);
			centerMarker.setPosition(centerLocation);
		}
	}

	/**
	 * 隐藏中间的地址定位点
	 */
	private void hideCenterPositionMarker() {
		if (centerMarker != null) {
			centerMarker.setVisible(false);
		}
	}

	private void getAddressDetail(LatLonPoint latLonPoint) {
		// Reverse-geocodes within 200 m using AMap coordinates; the answer arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 移动到某个位置
	 * 
	 * @param loadDataAfterMoving
	 *            移动到某个位置后是否进行搜索周围的位置(既更新列表)
	 */
	public void moveToPosition(LatLng ll, boolean loadDataAfterMoving) {
		if (null != ll) {
			// The flag is stored before the animation so onCameraChangeFinish sees it for this
			// move; the current zoom is kept.
			this.loadDataAfterMoving = loadDataAfterMoving;
			changeCamera(CameraUpdateFactory.newLatLngZoom(ll, mMap
					.getCameraPosition().zoom));
		}
	}

	/**
	 * 移动地图的位置
	 */
	private void changeCamera(CameraUpdate update) {
		mMap.animateCamera(update);
	}

	/**
	 * 判断移动距离是否太远，需要重新请求接口查询数据
	 */
	private boolean isNeedToRequest(LatLng ll1, LatLng ll2) {
		// True when the two points are farther apart than half the screen width in metres; e.g.
		// 1080 px wide at 0.5 m per pixel gives 270 m, so points 300 m apart return true.
		float pixelToM = mMap.getScalePerPixel();
		float showHalfXMet = Global.screenWidth / 2 * pixelToM;
		float distance = AMapUtils.calculateLineDistance(ll1, ll2);
		return showHalfXMet < distance;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's positions are taken as one higher than adapter indices, so position 1 is the
		// header entry at index 0.
		int clickPosition = position - 1;
		if (clickPosition == 0) {
			// Selecting the header row hides the first-position marker; selecting any other row
			// marks the header entry's location so it stays visible.
			addFirstPositionMarker(null);
		} else {
			AddressInfo info = adapter.getItem(0);
			addFirstPositionMarker(info);
		}
		AddressInfo info = adapter.getItem(clickPosition);
		if (info != null) {
			currentAddressInfo = info;
			// Moves with loading suppressed, so choosing a row only recentres the map and does not
			// replace the list.
			moveToPosition(new LatLng(info.latitude, info.longitude), false);
			adapter.setSelectedPosition(clickPosition);
			adapter.notifyDataSetChanged();
		}
	}

	private void returnResult() {
		// Entries whose reverse geocode produced no short name fall back to the full address text.
		if (StringUtil.isEmptyString(currentAddressInfo.mainAddress)) {
			// 没有找到简单地址
			currentAddressInfo.mainAddress = currentAddressInfo.descAddress;
		}
		Intent intent = new Intent();
		intent.putExtra("address", currentAddressInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		dismissDialog();
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token) {

	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:

			break;
		}
	}

	int eventDefault = 0;

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 is handled; other codes leave the list as it is.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null) {
				RegeocodeAddress address = result.getRegeocodeAddress();
				String addressName = address.getFormatAddress();
				AddressInfo info = new AddressInfo();
				info.latitude = result.getRegeocodeQuery().getPoint()
						.getLatitude();
				info.longitude = result.getRegeocodeQuery().getPoint()
						.getLongitude();
				// A short name is derived only when the point differs from the current address,
				// preferring building, then neighbourhood, then the first road; otherwise
				// mainAddress stays empty and returnResult falls back to descAddress.
				if (currentAddressInfo == null
						|| (currentAddressInfo.latitude != info.latitude || currentAddressInfo.longitude != info.longitude)) {
					if (!StringUtil.isEmpty(address.getBuilding())) {
						info.mainAddress = address.getBuilding();
					} else if (!StringUtil.isEmpty(address.getNeighborhood())) {
						info.mainAddress = address.getNeighborhood();
					} else if (address.getRoads() != null
							&& address.getRoads().size() > 0) {
						info.mainAddress = address.getRoads().get(0).getName();
					}
				}
				info.descAddress = addressName;
				info.cityCode = address.getCityCode();
				showContentProgressView();
				requestNewListData(info);
			}
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			// Each search replaces poiQuery, so a late response for an older query fails this
			// check and is ignored.
			if (result.getQuery().equals(poiQuery)) {
				listView.onRefreshComplete();
				showContentListView();
				if (result != null && result.getQuery() != null) {
					List<PoiItem> poiItems = result.getPois();// 取得当前页的poiitem数据，页数从数字0开始
					if (poiItems != null && poiItems.size() > 0) {
						// Orders POIs by type description in descending order before they are
						// shown.
						Collections.sort(poiItems, new Comparator<PoiItem>() {
							@Override
							public int compare(PoiItem lhs, PoiItem rhs) {
								return rhs.getTypeDes().compareTo(
										lhs.getTypeDes());
							}
						});
						ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
						for (PoiItem poiItem : poiItems) {
							AddressInfo info = new AddressInfo();
							info.mainAddress = poiItem.getTitle();
							info.descAddress = poiItem.getSnippet();
							info.latitude = poiItem.getLatLonPoint()
									.getLatitude();
							info.longitude = poiItem.getLatLonPoint()
									.getLongitude();
							info.cityCode = poiItem.getCityCode();
							list.add(info);
						}
						// Later pages are appended to the rows already shown.
						if (currentPage > 0) {
							// 上拉加载更多
							ArrayList<AddressInfo> currentList = adapter
									.getList();
							currentList.addAll(list);
							adapter.refreshList(currentList);
						} else {
							// 刷新
							AddressInfo firstInfo = adapter.getItem(0);
							list.set(0, firstInfo);
							adapter.refreshList(list);
						}
					}
				}
			}
		} else {
			// Any non-zero code replaces the list with the error message.
			showContentListErrorView("暂无法获取地址，请检查网络或重试");
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A place chosen on the search screen is shown in the text field, centred without
		// triggering a reverse geocode, and used directly as the new header entry.
		if (requestCode == RESULT_SEARCH && resultCode == RESULT_OK) {
			AddressInfo info = (AddressInfo) data
					.getSerializableExtra("address");
			if (info != null) {
				eventDefault = 1;
				addressTextView.setText(info.mainAddress);
				moveToPosition(new LatLng(info.latitude, info.longitude), false);
				requestNewListData(info);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			onBackPressed();
			break;
		case R.id.addressTextView:
			// Opens the search screen with the same hint; its choice returns through
			// onActivityResult under RESULT_SEARCH.
			SearchAddressActivity.startThisActivity(this, hint, true,
					RESULT_SEARCH);
			break;
		case R.id.tvSelect:
			if (null != currentAddressInfo && currentAddressInfo.latitude > 0
					&& currentAddressInfo.longitude > 0)
				returnResult();
			break;

		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both adapter methods leaves the info window to the map library's
		// default rendering.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		lastClickMarker = marker;
		// Hides an already open info window after 200 ms; returning false keeps the library's
		// default marker-click handling.
		if (marker.isInfoWindowShown()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lastClickMarker.hideInfoWindow();

				}
			}, 200);
		}
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// During a move the static pin image is shown and the marker hidden, so the pin stays
		// fixed on screen while the map slides.
		locationImageView.setVisibility(View.VISIBLE);
		hideCenterPositionMarker();
		LogUtil.show("onCameraChange");
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LogUtil.show("onCameraChangeFinish");
		// After 500 ms the image is swapped back for a marker at the pin's map position.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showCenterPositionMarker();
				locationImageView.setVisibility(View.GONE);
			}
		}, 500);
		Point point = new Point();
		point.x = locationImageView.getLeft() + locationImageView.getWidth()
				/ 2;
		point.y = locationImageView.getTop() + locationImageView.getHeight();
		LatLng centerLocation = mMap.getProjection().fromScreenLocation(point);
		// Moves shorter than 100 m from the last accepted centre are ignored, which stops small
		// drags from reloading the list.
		if (lastCenterLatLng == null
				|| AMapUtils.calculateLineDistance(centerLocation,
						lastCenterLatLng) > 100) {
			if (loadDataAfterMoving) {
				// Hides the first-position marker and reverse-geocodes the new centre, which leads
				// to a new header entry and a new POI search.
				addFirstPositionMarker(null);
				getAddressDetail(new LatLonPoint(centerLocation.latitude,
						centerLocation.longitude));
			} else {
				// A suppressed move consumes the flag, so the following user drag loads data
				// again.
				loadDataAfterMoving = true;
			}

			if (lastValidLatLng == null) {
				lastValidLatLng = centerLocation;
			} else {
				if (isNeedToRequest(centerLocation, lastValidLatLng)) {
				}
			}
			lastCenterLatLng = centerLocation;
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (lastClickMarker != null && lastClickMarker.isVisible()) {
			lastClickMarker.hideInfoWindow();
		}
	}

	@Override
	public void onMapLoaded() {
		// With a last known non-zero location the map zooms there without loading; otherwise it
		// shows a box spanning three fixed points with 10 px padding until a fix arrives.
		LatLng ll = MyLocationManager.getInstance().getLastKnowLatLng();
		if (ll != null && ll.latitude != 0 && ll.longitude != 0) {
			loadDataAfterMoving = false;
			changeCamera(CameraUpdateFactory.newLatLngZoom(ll,
					DEFAULT_ZOOM_VALUE));
		} else {
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(new LatLng(48.283193, 134.736328))// 黑龙江
					.include(new LatLng(18.20848, 109.577637))// 海南
					.include(new LatLng(39.774769, 74.091797))// 新疆
					.build();
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}

	/**
	 * Starts for a result with the given input style; the hint extra is not set, so the address
	 * field keeps its layout hint.
	 */
	public static void startThisActivity(Activity activity, int request,
			int style) {
		Intent intent = new Intent(activity, SelectAddressActivity.class);
		intent.putExtra(KEY_STYLE, style);
		activity.startActivityForResult(intent, request);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void startFromThisActivity(Fragment fragment, String hint,
			boolean isShowUsuallyAddress, int request) {
		Intent intent = new Intent(fragment.getActivity(),
				SelectAddressActivity.class);
		intent.putExtra("hint", hint);
		intent.putExtra("isShowUsuallyAddress", isShowUsuallyAddress);
		fragment.startActivityForResult(intent, request);
	}
}
