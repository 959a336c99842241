/*
 * Feeds a list of city entries to an Android list view and shows a letter header above the first
 * city of each sort group. It also answers fast-scroll lookups through SectionIndexer. The list is
 * held by reference and replaced through refreshView. getView compares each entry's sort key with
 * the one before it to decide whether to show the header, so entries with equal sort keys must sit
 * next to each other. getPositionForSection scans from the top for the first entry whose
 * uppercased sort key starts with the section character.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.SortCityInfo;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SortCityInfo> list = new ArrayList<SortCityInfo>();

	public CityListAdapter(Context context, ArrayList<SortCityInfo> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list is ignored, so the current entries stay on screen; otherwise the reference is
	 * swapped and notifyDataSetChanged makes the view query getCount and getView again.
	 */
	public void refreshView(ArrayList<SortCityInfo> list) {
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public ArrayList<SortCityInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public SortCityInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// When the entry is null, no row is inflated and the method returns null.
		SortCityInfo info = list.get(position);

		if (null != info) {
			final TempView tempView;

			if (convertView == null) { // 第一次加载，创建各组件对象
				view = convertView = inflater.inflate(R.layout.item_city_list_item, null);
				tempView = new TempView();
				tempView.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
				tempView.lineView = convertView.findViewById(R.id.lineView);
				tempView.cityTextView = (TextView) convertView.findViewById(R.id.cityTextView);

				view.setTag(tempView);
			} else { // 加载过，取出各组件对象，避免重复加载,消耗内存
				view = convertView;
				tempView = (TempView) view.getTag();
			}

			SortCityInfo preCityInfo = null;
			if (position > 0) {
				preCityInfo = list.get(position - 1);
			}
			// The header hides only when the previous entry has the same sort string, e.g. sorts
			// A, A, B show headers at positions 0 and 2. Both branches set visibility because a
			// recycled row keeps the state of the entry it last showed.
			if (null != preCityInfo && info.sort.equals(preCityInfo.sort)) {
				tempView.indexTextView.setVisibility(View.GONE);
				tempView.lineView.setVisibility(View.GONE);
			} else {
				tempView.indexTextView.setVisibility(View.VISIBLE);
				tempView.lineView.setVisibility(View.VISIBLE);
				tempView.indexTextView.setText(info.sort);
			}
			tempView.cityTextView.setText(info.cityNameCn);
		}
		return view;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the sort key's first character without uppercasing, e.g.
		// "B" gives 66; an empty sort key throws.
		return list.get(position).sort.charAt(0);
	}

	/**
	 * 获取字母索引的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from index 0: for sorts "b", "B" and section 66 it returns 0, because "b" is
		// uppercased before the compare. It returns -1 when nothing matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sort;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Caches the row's three views in the row's tag, so a recycled row needs no findViewById.
	 */
	private class TempView {
		private TextView indexTextView;
		private View lineView;
		private TextView cityTextView;
	}
}
