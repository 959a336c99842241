/*
 * Adapts a list of SortCityInfo for a grid, showing each city's Chinese name in a centred TextView
 * built in code. It reports taps by position through an optional listener.
 */
package com.zalrelin.ui.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.SortCityInfo;

import java.util.List;

/**
 * 热门城市网格，点击城市回调其位置
 */
public class LocationHotCityAdapter extends BaseAdapter {

	private List<SortCityInfo> list;
	private OnHotCityClickListener onHotCityClickListener;

	public LocationHotCityAdapter(List<SortCityInfo> list) {
		this.list = list;
	}

	public List<SortCityInfo> getList() {
		return list;
	}

	public void setOnHotCityClickListener(OnHotCityClickListener onHotCityClickListener) {
		this.onHotCityClickListener = onHotCityClickListener;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds or null check here, unlike getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views are always TextViews created below, so the cast holds.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(parent.getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 20, 0, 20);
			tv.setTextColor(0xff333333);
			tv.setBackgroundResource(R.drawable.selector_gray_round_rect_hollow_full_line);
		}
		tv.setText(list.get(position).cityNameCn);
		// The listener is replaced on every bind, so a recycled view reports its current position
		// rather than the position it had before.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onHotCityClickListener != null) {
					onHotCityClickListener.onHotCityClick(position);
				}
			}
		});
		return tv;
	}

	public interface OnHotCityClickListener {
		void onHotCityClick(int position);
	}
}
