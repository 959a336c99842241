/*
 * Adapts a list of MemberMessageInfo to rows inflated from item_member_message, showing title,
 * time and content. A view holder stored in each row's tag avoids repeated view lookups.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.MemberMessageInfo;

import java.util.ArrayList;

/**
 * 消息中心列表：标题、时间、内容
 */
public class MemberMessageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MemberMessageInfo> list;

	public MemberMessageAdapter(Context context, ArrayList<MemberMessageInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setArrayList(ArrayList<MemberMessageInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/** 位置超出范围时返回null（如点击的是列表头） */
	@Override
	public MemberMessageInfo getItem(int position) {
		// With 3 items, positions -1 and 3 both give null instead of throwing.
		return position >= 0 && position < getCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row gets its three TextViews cached in a Holder stored as the tag; recycled rows
		// read that Holder back.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_member_message, null);
			holder = new Holder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Position comes from the list view and is within getCount, so no range check is needed
		// here.
		MemberMessageInfo info = list.get(position);
		holder.tvTitle.setText(info.getTitle());
		holder.tvTime.setText(info.getMessageTime());
		holder.tvContent.setText(info.getContent());
		return convertView;
	}

	private static class Holder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvContent;
	}
}
