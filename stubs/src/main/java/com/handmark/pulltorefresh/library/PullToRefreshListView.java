// Stand-in for the pull-to-refresh widget library (PullToRefreshListView): a ListView that always
// holds one header view, the refresh indicator (so item positions start at 1, as callers expect).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private final TextView mHeaderText;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout header = new FrameLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setText("正在刷新…");
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setVisibility(View.GONE);
		header.addView(mHeaderText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mRefreshableView.addHeaderView(header, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		return list;
	}

	/**
	 * Only a refresh from the start shows anything, as plain text. The library also shows pull and
	 * release labels and a footer indicator for pulling from the end.
	 */
	@Override
	protected void onRefreshing(boolean refreshing, boolean fromStart) {
		mHeaderText.setVisibility(refreshing && fromStart ? View.VISIBLE : View.GONE);
	}
}
