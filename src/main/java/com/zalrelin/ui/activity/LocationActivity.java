/*
 * Shows one AddressInfo, passed under KEY_ADDRESS_INFO, on an AMap map. It places a marker there,
 * centers the camera at zoom 17, and lists the main and descriptive address. While resumed it
 * listens to MyLocationManager and moves a second marker to the user's current position. The
 * navigation button passes the address name and coordinates to Utils.gotoOtherNavi.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.AddressInfo;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

/**
 * 定位界面
 */
public class LocationActivity extends SecondaryActivity implements View.OnClickListener,
		MyLocationManager.MyLocationListener {

	/**
	 * Extra key shared by startThisActivity and onCreate.
	 */
	public static final String KEY_ADDRESS_INFO = "addressInfo";

	/**
	 * Value of 1000 ms passed to MyLocationManager.startLocation in onResume.
	 */
	private static final int MY_LOCATION_UPDATE_TIME = 1 * 1000;

	public static void startThisActivity(Context context, AddressInfo addressInfo) {
		Intent intent = new Intent(context, LocationActivity.class);
		intent.putExtra(KEY_ADDRESS_INFO, addressInfo);
		context.startActivity(intent);
	}

	private TextView tvMainLocation, tvDescLocation;
	private Button btNavi;
	private AMap mMap;// 地图对象
	private AddressInfo addressInfo;

	private Marker locationMarker;// 标记所在位置

	private Marker userlocationMarker;// 当前地理位置标示。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		setTitleView("位置", null);
		addressInfo = (AddressInfo) getIntent().getSerializableExtra(KEY_ADDRESS_INFO);
		// A missing address only shows a toast; the screen stays open with no map or views set up,
		// and later location updates are ignored because mMap is still null.
		if (addressInfo == null) {
			ToastUtil.showShort("传入的地址异常");
		} else {
			assignViews();
			initData();
			setLocationMarker(new LatLng(addressInfo.latitude, addressInfo.longitude));
		}
	}

	private void initData() {
		tvMainLocation.setText(addressInfo.mainAddress);
		tvDescLocation.setText(addressInfo.descAddress);
	}

	/**
	 * 初始化地图
	 */
	private void assignViews() {
		// The map is looked up only once; zoom buttons are turned off on it.
		if (mMap == null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mMap = mapFragment.getMap();
			mMap.getUiSettings().setZoomControlsEnabled(false);
		}
		tvMainLocation = (TextView) findViewById(R.id.tvMainLocation);
		tvDescLocation = (TextView) findViewById(R.id.tvDescLocation);
		btNavi = (Button) findViewById(R.id.btNavi);
		btNavi.setOnClickListener(this);
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btNavi:
			Utils.gotoOtherNavi(this, addressInfo.mainAddress, addressInfo.latitude, addressInfo.longitude);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers for updates on every resume; onPause unregisters, so updates only arrive while
		// the screen is in front.
		MyLocationManager.getInstance().startLocation(this, MY_LOCATION_UPDATE_TIME);
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLocationManager.getInstance().stopLocation(this);
	}

	/**
	 * 更新用户位置显示点
	 * 
	 */
	private void updateUserLocationMarker(LatLng latlng) {
		// The user marker is created on the first fix and moved on later fixes. Anchor (0.5, 1)
		// puts the icon's bottom center on the position.
		if (userlocationMarker == null) {
			userlocationMarker = mMap.addMarker(new MarkerOptions()
					.position(latlng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_blue_user))
					.anchor(0.5f, 1));
		} else {
			userlocationMarker.setPosition(latlng);
		}
	}

	/**
	 * 在地图上标记位置
	 */
	private void setLocationMarker(LatLng latlng) {
		// Reuses the address marker if it exists. Each call also moves the camera to the position
		// at zoom level 17.
		if (locationMarker == null) {
			locationMarker = mMap.addMarker(new MarkerOptions()
					.position(latlng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red_mark))
					.anchor(0.5f, 1));
		} else {
			locationMarker.setPosition(latlng);
		}

		// 设置屏幕中心点到标记位置
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Skips null fixes, and updates that arrive before the map exists.
		if (location != null && mMap != null) {
			updateUserLocationMarker(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}

}
