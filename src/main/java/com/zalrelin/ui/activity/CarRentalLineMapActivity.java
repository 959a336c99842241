/*
 * Shows a route map for a list of stations handed over by startThisActivity as a Serializable
 * extra. onCreate reads the list, then findView sets the layout and locates OnAndOffSiteFragment.
 * initData gives the list to the fragment and creates a screen-dim wake lock. The lock is acquired
 * in onResume and released in onPause, so the screen stays on only while the map is in the
 * foreground. The network and retry callbacks required by the base class do nothing here.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.OnAndOffSiteInfo;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.fragment.OnAndOffSiteFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarRentalLineMapActivity extends SecondaryActivity {

	private OnAndOffSiteFragment onAndOffSiteFragment;
	private ArrayList<OnAndOffSiteInfo> onAndOffSiteList;
	private PowerManager.WakeLock wakeLock = null;

	public CarRentalLineMapActivity() {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is cast to ArrayList; a caller that put a different Serializable list type
		// would make this cast fail.
		this.onAndOffSiteList = (ArrayList<OnAndOffSiteInfo>) getIntent()
				.getSerializableExtra("onAndOffSiteList");
		findView();
		initData();
	}

	private void findView() {
		setTitleView("线路图", null);
		// The fragment lookup below depends on this layout being set first.
		setContentView(R.layout.activity_full_screen_line_map);
		onAndOffSiteFragment = (OnAndOffSiteFragment) getSupportFragmentManager()
				.findFragmentById(R.id.onAndOffSiteFragment);
		// Turns off the fragment's buy-count display for this route view.
		onAndOffSiteFragment.setShowBuyNumber(false);
	}

	private void initData() {
		// The same list is passed for both parameters.
		onAndOffSiteFragment.setPathData(this.onAndOffSiteList,
				onAndOffSiteList);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created in onCreate, so onResume always finds a non-null lock to acquire.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this
				.getClass().getCanonicalName());
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token) {

	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The isHeld check keeps release from running on a lock that is not currently held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static void startThisActivity(Activity activity,
			List<OnAndOffSiteInfo> onAndOffSiteList) {
		Intent intent = new Intent(activity, CarRentalLineMapActivity.class);
		// The list is cast to Serializable, so callers must pass a serializable list such as
		// ArrayList; the extra key must match the one read in onCreate.
		intent.putExtra("onAndOffSiteList", (Serializable) onAndOffSiteList);
		activity.startActivity(intent);
	}
}
