/*
 * Shows an ordered list of stops and picks each row's icon from its place in the list and its site
 * type, with a buyer count beside some rows. Data arrives through refreshList, and getView reads
 * it by position, using the list size to find the last row.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.SiteInfo;

import java.util.List;

public class SiteAdapter extends BaseAdapter {
	private Context mContext;
	private List<SiteInfo> dataList;

	public SiteAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for a null list.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_site, null);
			mHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			mHolder.tvSiteName = (TextView) convertView
					.findViewById(R.id.tvSiteName);
			mHolder.tvBuyCount = (TextView) convertView
					.findViewById(R.id.tvBuyCount);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		SiteInfo siteInfo = dataList.get(position);
		mHolder.tvSiteName.setText(siteInfo.siteName);
		
		// A negative buyNumber hides the count view; otherwise the view is shown, even though the
		// branches below may set its text to blank.
		if (siteInfo.buyNumber < 0) {
			mHolder.tvBuyCount.setVisibility(View.GONE);
		} else {
			mHolder.tvBuyCount.setVisibility(View.VISIBLE);
		}
		
		// The first row always gets the start icon and the count, and the last row gets the end
		// icon and a blank count, whatever their siteType. Rows in between use the start style
		// only for siteType 0. With three sites, row 0 is first, row 2 is last, and only row 1
		// checks siteType; with a single site, row 0 takes this branch and the end icon never
		// shows.
		if (position == 0) {
			mHolder.imageView.setImageResource(R.drawable.icon_first_on_site);
			mHolder.tvSiteName.setText(siteInfo.siteName);
			mHolder.tvBuyCount.setText(siteInfo.buyNumber + "人");
		} else if (position == (getCount() - 1)) {
			mHolder.imageView.setImageResource(R.drawable.icon_last_off_site);
			mHolder.tvBuyCount.setText("");
		} else {
			if (siteInfo.siteType == 0) {
				mHolder.imageView.setImageResource(R.drawable.icon_on_site);
				mHolder.tvBuyCount.setText(siteInfo.buyNumber + "人");
			} else {
				mHolder.imageView.setImageResource(R.drawable.icon_off_site);
				mHolder.tvBuyCount.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Stores the caller's list itself rather than a copy.
	 */
	public void refreshList(List<SiteInfo> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public List<SiteInfo> getList() {
		return dataList;
	}

	private class Holder {
		ImageView imageView;
		TextView tvSiteName;
		TextView tvBuyCount;
	}

}
