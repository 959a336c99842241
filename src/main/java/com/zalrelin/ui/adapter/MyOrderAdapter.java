/*
 * Binds order entries to list rows, one row per order. Each row shows start time, date, boarding
 * and alighting stops, plate and buyer count. Rows reuse their inflated views through a Holder
 * kept in the view tag. The list must never be null, both at construction and on every refreshList
 * call.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.MyOrderInfo.Order;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter{

	private List<Order> dataList;
	private Context mContext;
	private Holder mHolder;
	/**
	 * Holds the order bound most recently; it is used only within one getView call.
	 */
	private Order order;
	
	public MyOrderAdapter(Context mContext,List<Order> dataList){
		this.mContext = mContext;
		this.dataList = dataList;
	}
	
	
	@Override
	public int getCount() {
		// There is no null check, so a null list throws here.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_my_order, null);
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			mHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
			mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
			mHolder.tvCarNumber = (TextView) convertView.findViewById(R.id.tvCarNumber);
			mHolder.tvBuyTicketCount = (TextView) convertView.findViewById(R.id.tvBuyTicketCount);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		order = dataList.get(position);
		
		// startTime needs at least five characters ("HH:mm:ss" becomes "HH:mm"), and both site
		// objects must be non-null.
		mHolder.tvTime.setText(order.startTime.substring(0,5));
		mHolder.tvDate.setText(order.date);
		mHolder.tvOnSite.setText(order.startSiteInfo.siteName);
		mHolder.tvOffSite.setText(order.endSiteInfo.siteName);
		// The placeholder is stored back into the order, not only shown.
		if(TextUtils.isEmpty(order.lineCard)){
			order.lineCard = "暂无";
		}
		mHolder.tvCarNumber.setText(order.lineCard);
		mHolder.tvBuyTicketCount.setText(order.buyNumber + "人购买");
		
		return convertView;
	}
	
	
	
	
	/**
	 * 刷新数据
	 * @param list
	 * void
	 */
	public void refreshList(List<Order> list){
		dataList = list;
		notifyDataSetChanged();
	}

	
	private class Holder{
		TextView tvTime,tvDate,tvOnSite,tvOffSite,tvCarNumber,tvBuyTicketCount;
	}

	public List<Order> getList() {
		return dataList;
	}
}
