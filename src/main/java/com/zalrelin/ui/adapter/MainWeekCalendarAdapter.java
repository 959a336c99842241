/*
 * Binds line trips to list rows and styles each row by where the current time falls relative to
 * departure. Each row shows departure time, distance, duration, plate, stops and buyer count. The
 * waiting window is the hour before departure and shows a wait icon. The in-progress window runs
 * from departure to departure plus takeTime minutes and spins a car image. After that window the
 * row turns gray. One shared RotateAnimation serves every in-progress row, and refreshList swaps
 * in a new list.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.MyLineInfo;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.TimeUtil;

import java.util.Date;
import java.util.List;

public class MainWeekCalendarAdapter extends BaseAdapter{

	private List<MyLineInfo> dataList;
	private Context mContext;
	private ViewHolder mHolder;
	/**
	 * One animation object shared by all rows: a full turn about the view centre every 2000 ms,
	 * linear, repeating Integer.MAX_VALUE times.
	 */
	private RotateAnimation ra;
	private Date date;
	
	/**
	 * dataList may be null; getCount then reports 0 rows.
	 */
	public MainWeekCalendarAdapter(Context mContext,List dataList){
		this.mContext = mContext;
		this.dataList = dataList;
		initAnimation();
	}
	
	private void initAnimation() {
		ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(2000);
		ra.setRepeatCount(Integer.MAX_VALUE);
		ra.setInterpolator(new LinearInterpolator());
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public MyLineInfo getItem(int position) {
		// Returns null for a null list or a position past the end; a negative position still
		// reaches get and throws.
		return dataList ==null || position >= dataList.size() ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = new ViewHolder();
		// Taken once per row, so all three time checks below compare against the same instant.
		date = new Date();
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_main_week_calendar, null);
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			mHolder.tvKm = (TextView) convertView.findViewById(R.id.tvKm);
			mHolder.tvMin = (TextView) convertView.findViewById(R.id.tvMin);
			// The layout's own text colours are saved at inflate time so the reset below can
			// restore them on a recycled row that was grayed.
			mHolder.kmColors = mHolder.tvKm.getTextColors();
			mHolder.minColors = mHolder.tvMin.getTextColors();
			mHolder.tvCarNumber = (TextView) convertView.findViewById(R.id.tvCarNumber);
			mHolder.tvUpLocation = (TextView) convertView.findViewById(R.id.tvUpLocation);
			mHolder.tvDownLocation = (TextView) convertView.findViewById(R.id.tvDownLocation);
			mHolder.tvBuyCount = (TextView) convertView.findViewById(R.id.tvBuyCount);
			
			mHolder.rlLoadingCar = (RelativeLayout) convertView.findViewById(R.id.rlLoadingCar);
			mHolder.ivWaitIcon = (ImageView) convertView.findViewById(R.id.ivWaitIcon);
			mHolder.ivWatiCarPb = (ImageView) convertView.findViewById(R.id.ivWatiCarPb);
			
			mHolder.ivStartAndOver = (ImageView) convertView.findViewById(R.id.ivStartAndOver);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		MyLineInfo info = dataList.get(position);
		
		mHolder.tvTime.setText(TimeUtil.dateFormatToString(info.startTimeDate, "HH:mm"));
		mHolder.tvKm.setText(StringUtil.getFormatDecimalString(info.distance + "", 0) + "公里");
		mHolder.tvMin.setText("约" + StringUtil.getFormatDecimalString(info.takeTime + "", 0) + "分钟");
		
		// The placeholder is written into the model object, so later reads of carNumber see it
		// too.
		if(TextUtils.isEmpty(info.carNumber)){
			info.carNumber = "暂无";
		}
		
		mHolder.tvCarNumber.setText(info.carNumber);
		mHolder.tvUpLocation.setText(info.startSiteInfo == null ? "" : info.startSiteInfo.siteName);
		mHolder.tvDownLocation.setText(info.endSiteInfo == null ? "" : info.endSiteInfo.siteName);
		mHolder.tvBuyCount.setText(info.buyNumber + "人购票");
		mHolder.ivStartAndOver.setBackgroundResource(R.drawable.start_and_over_icon);
		
		// Every row is reset to the default look before the status checks; otherwise a recycled
		// view would keep the gray or loading state of an earlier row.
		mHolder.rlLoadingCar.setVisibility(View.GONE);
		mHolder.ivWaitIcon.setVisibility(View.GONE);
		mHolder.tvKm.setTextColor(mHolder.kmColors);
		mHolder.tvMin.setTextColor(mHolder.minColors);
		mHolder.tvUpLocation.setTextColor(Color.BLACK);
		mHolder.tvDownLocation.setTextColor(Color.BLACK);
		mHolder.tvCarNumber.setTextColor(Color.BLACK);
		mHolder.tvTime.setTextColor(Color.rgb(0xff, 0x9c, 0));
		
		// Waiting window: departure is in the future and less than 3,600,000 ms away, e.g. 30
		// minutes ahead gives 1,800,000 and shows the wait icon.
		if(info.startTimeDate.getTime() - date.getTime() < 1*60*60*1000
				&&  info.startTimeDate.getTime() - date.getTime() > 0){ //等车状态  待开区间 1个小时
			mHolder.rlLoadingCar.setVisibility(View.GONE);
			mHolder.ivWaitIcon.setVisibility(View.VISIBLE);
		}if(date.getTime() >= info.startTimeDate.getTime()&& date.getTime() <= info.startTimeDate.getTime()+(long)(info.takeTime * 60 * 1000)){ //发车区间
			mHolder.rlLoadingCar.setVisibility(View.VISIBLE);
			mHolder.ivWatiCarPb.startAnimation(ra);
			mHolder.ivWaitIcon.setVisibility(View.GONE);
		}if(date.getTime() - (info.startTimeDate.getTime()+(long)(info.takeTime * 60 * 1000))> 0){ //超过发车结束区间
			mHolder.ivStartAndOver.setBackgroundResource(R.drawable.start_and_over_gary_icon);
			mHolder.tvTime.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvKm.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvMin.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvTime.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvCarNumber.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvUpLocation.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvDownLocation.setTextColor(Color.rgb(180, 180, 180));
			
			mHolder.rlLoadingCar.setVisibility(View.GONE);
			mHolder.ivWaitIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * 刷新列表
	 * @param list
	 * void
	 */
	public void refreshList(List<MyLineInfo> list){
		// Stores the caller's list reference directly and redraws; later changes to that list show
		// on the next redraw.
		dataList = list;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView tvTime;
		TextView tvKm;
		TextView tvMin;
		ColorStateList kmColors;
		ColorStateList minColors;
		TextView tvCarNumber;
		TextView tvUpLocation;
		TextView tvDownLocation;
		TextView tvBuyCount;
		RelativeLayout rlBuy;
		RelativeLayout rlLoadingCar;
		ImageView ivWaitIcon;
		ImageView ivWatiCarPb;
		View bottomLine;
		ImageView ivStartAndOver;
	}


	/**
	 * Returns the live list held by the adapter, which may be null.
	 */
	public List<MyLineInfo> getList() {
		return dataList;
	}
}
