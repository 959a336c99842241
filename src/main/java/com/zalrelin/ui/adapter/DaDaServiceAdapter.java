/*
 * Feeds a list view with one row per DaDaServiceInfo: an icon loaded by Glide from the item's
 * image URL, plus the service name. getView inflates a row once and keeps a ServiceHolder in its
 * tag, so recycled rows skip the view lookups. refreshData swaps the backing list and triggers a
 * redraw.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrelin.R;
import com.zalrelin.entity.DaDaServiceInfo;

import java.util.List;

/**
 * 服务列表适配器
 */
public class DaDaServiceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<DaDaServiceInfo> dateList;

	public DaDaServiceAdapter(Context context, List<DaDaServiceInfo> dateList) {
		this.context = context;
		this.dateList = dateList;
	}

	/**
	 * Replaces the whole list rather than merging, then notifies so that visible rows rebind
	 * against the new items.
	 */
	public void refreshData(List<DaDaServiceInfo> dateList) {
		this.dateList = dateList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dada_service, null);
			holder = new ServiceHolder();
			holder.serviceIcon = (ImageView) convertView.findViewById(R.id.ivServiceIcon);
			holder.serviceName = (TextView) convertView.findViewById(R.id.tvServiceName);
			convertView.setTag(holder);
		} else {
			holder = (ServiceHolder) convertView.getTag();
		}
		DaDaServiceInfo info = dateList.get(position);

		Glide.with(context).load(info.getServiceImageUrl()).into(holder.serviceIcon);
		holder.serviceName.setText(info.getServiceName());
		return convertView;
	}

	public static class ServiceHolder {
		ImageView serviceIcon;
		TextView serviceName;
	}

}
