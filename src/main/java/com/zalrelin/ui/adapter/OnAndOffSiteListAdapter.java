/*
 * Lists a route's boarding stops followed by its alighting stops, numbering each group from 1.
 * refresh finds the index of the first alighting stop, and getView subtracts it to number those
 * rows. It assumes every boarding entry precedes every alighting one. Only the first row shows a
 * time. The row at selectPosition gets a solid highlight, while the others keep the normal
 * selector background.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.OnAndOffSiteInfo;

import java.util.ArrayList;

public class OnAndOffSiteListAdapter extends BaseAdapter {
	private ArrayList<OnAndOffSiteInfo> dataList;
	private Context mContext;
	/**
	 * Index of the first TYPE_OFF_SITE entry, set by refresh and used to restart numbering for
	 * alighting rows.
	 */
	private int firstOffSizeIndex = 0;
	private int selectPosition = -1;

	public OnAndOffSiteListAdapter(Context mContext, ArrayList<OnAndOffSiteInfo> dataList) {
		this.mContext = mContext;
		refresh(dataList);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public OnAndOffSiteInfo getItem(int position) {
		// Returns null for a null list; an out-of-range position throws.
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_on_and_off_site_list, null);
			holder.tvTitle =  (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvNumber =  (TextView) convertView.findViewById(R.id.tvNumber);
			holder.tvTime =  (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvAddress =  (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvTime =  (TextView) convertView.findViewById(R.id.tvTime);
			holder.rootView  = convertView.findViewById(R.id.rootView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OnAndOffSiteInfo info = dataList.get(position);
		if (info.type == OnAndOffSiteInfo.TYPE_ON_SITE) { // 0 上车点
			holder.tvTitle.setText("上车点");
			// Boarding rows are numbered from position, so the first row shows 1 and gets the
			// first-site icon.
			holder.tvNumber.setText(position + 1 + "");
			if (position == 0) {
				holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_on_first_site, 0, 0, 0);
			} else {
				holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_on_pass_site, 0, 0, 0);
			}
		} else {
			holder.tvTitle.setText("下车点");
			
			// With types [on, on, off, off], firstOffSizeIndex is 2, so position 3 shows 3 - 2 + 1
			// = 2.
			holder.tvNumber.setText((position - firstOffSizeIndex + 1) + "");
			
			// Only the last row of the whole list gets the end-stop icon.
			if (position == getCount() - 1) {
				holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_off_end_site, 0, 0, 0);
			} else {
				holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_off_pass_site, 0, 0, 0);
			}
		}
		holder.tvAddress.setText(info.name);
		
		// Non-first rows are cleared explicitly because a recycled view may still hold the first
		// row's time.
		if(position == 0){
			holder.tvTime.setText(info.timeStr);
		}else{
			holder.tvTime.setText("");
		}
		
		// The selector is set again on unselected rows so a recycled view loses an earlier
		// highlight.
		if(selectPosition == position){
			holder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_636363));
		}else{
			holder.rootView.setBackgroundResource(R.drawable.selector_on_and_off_site_item);
		}
		
		return convertView;
	}

	/**
	 * This does not redraw; the caller must call notifyDataSetChanged for the highlight to move.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public void refresh(ArrayList<OnAndOffSiteInfo> list) {
		selectPosition = -1;
		this.dataList = list;
		if (dataList != null) {
			for (int i = 0; i < list.size(); i++) {
				// The index is updated before the test, so the loop stops at the first alighting
				// entry; with none it ends at size - 1, and an empty list keeps the previous
				// value.
				firstOffSizeIndex = i;
				if (dataList.get(i).type == OnAndOffSiteInfo.TYPE_OFF_SITE) {
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView tvTitle,tvNumber,tvAddress,tvTime;
		View rootView;
	}
}
