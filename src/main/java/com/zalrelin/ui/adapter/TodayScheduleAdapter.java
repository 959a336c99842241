/*
 * Lists the day's trips, one row each with start time, car number, line card, start and end stops,
 * and a status or score line. getView writes the mHolder and info fields for each row it binds, so
 * their values only mean something during that call. Text colors and backgrounds change only for
 * carStatus 1, 2 or 3. A row with any other status keeps whatever colors its recycled view already
 * had.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.R;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.utils.StringUtil;

import java.util.List;

public class TodayScheduleAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyOrderInfo> dataList;
	/**
	 * Shared by all rows and overwritten on each getView call; it holds no per-row state.
	 */
	private Holder mHolder;
	private MyOrderInfo info;


	public TodayScheduleAdapter(Context mContext, List<MyOrderInfo> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;

	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_today_schedule,
					null);
			mHolder.tabLayout = convertView.findViewById(R.id.tabLayout);
			mHolder.tvStartTime = (TextView) convertView
					.findViewById(R.id.tvStartTime);
			mHolder.tvCarNumber = (TextView) convertView
					.findViewById(R.id.tvCarNumber);
			mHolder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
			mHolder.tvLineCard = (TextView) convertView
					.findViewById(R.id.tvLineCard);
			mHolder.tvStartSite = (TextView) convertView
					.findViewById(R.id.tvStartSite);
			mHolder.tvEndSite = (TextView) convertView
					.findViewById(R.id.tvEndSite);

		
			
			mHolder.ivRightArr = (ImageView) convertView
					.findViewById(R.id.ivRightArr);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Only the first row shows the tab header.
		mHolder.tabLayout.setVisibility(position == 0 ? View.VISIBLE
				: View.GONE);
		info = dataList.get(position);

		// Shows only the hour and minute of the start date, on a 24-hour clock.
		mHolder.tvStartTime.setText(TimeUtil.dateFormatToString(
				info.startDate, "HH:mm"));

		// An empty car number hides the view entirely instead of leaving a blank slot.
		if (!StringUtil.isEmptyString(info.carNumber)) {
			mHolder.tvCarNumber.setVisibility(View.VISIBLE);
			mHolder.tvCarNumber.setText(info.carNumber);
		} else {
			mHolder.tvCarNumber.setVisibility(View.GONE);
		}

		// Any exception in this block is only printed. The row
		// keeps what was set before it, including values left from a recycled view.
		try {
			mHolder.tvStartSite.setText(info.startSiteInfo == null ? "" : info.startSiteInfo.siteName);
			mHolder.tvEndSite.setText(info.endSiteInfo == null ? "" : info.endSiteInfo.siteName);
			boolean hasLineCard = !TextUtils.isEmpty(info.lineCard);

			// INVISIBLE rather than GONE, so the line card keeps its space even when it has no
			// text.
			mHolder.tvLineCard.setVisibility(hasLineCard ? View.VISIBLE
					: View.INVISIBLE);
			mHolder.tvLineCard.setText(info.lineCard);
			// Status 1 and 2 show fixed labels instead of a score. Otherwise a score of -1 shows
			// the calculating label, and any other score is printed; for example, 85 gives
			// "本次行程得分：85分".
			if (info.carStatus==1) {
				mHolder.tvScore.setText("待发车");
			}else if (info.carStatus==2) {
				mHolder.tvScore.setText("行程中");
			}else if (info.score == -1) { 
				mHolder.tvScore.setText("计算中..");
			} else {
				mHolder.tvScore.setText("本次行程得分：" + info.score + "分");
			}
			// Status 1 and 2 share one color scheme and status 3 uses another. With a line card,
			// the car number and line card get the left and right halves of a joined background;
			// without one, the car number gets a single whole shape. Bold is only ever switched on
			// here, so a recycled row stays bold.
			if (info.carStatus==1 || info.carStatus==2) {
				mHolder.tvScore.setTextColor(0xffff9600);
				//加粗
				mHolder.tvScore.getPaint().setFakeBoldText(true);
				mHolder.tvLineCard.setTextColor(0xff3898db);
				if (hasLineCard) {
					mHolder.tvCarNumber
							.setBackgroundResource(R.drawable.shape_schedule_car_number_left_blue);
					mHolder.tvLineCard
							.setBackgroundResource(R.drawable.shape_schedule_car_number_right_blue);
				} else {
					mHolder.tvCarNumber
							.setBackgroundResource(R.drawable.shape_schedule_car_number_blue);
				}
			}else if (info.carStatus==3) {
				mHolder.tvScore.setTextColor(0xff666666);
				//加粗
				mHolder.tvScore.getPaint().setFakeBoldText(true);
				mHolder.tvLineCard.setTextColor(0xffbbbbbb);
				if (hasLineCard) {
					mHolder.tvCarNumber
							.setBackgroundResource(R.drawable.shape_schedule_car_number_left_gray);
					mHolder.tvLineCard
							.setBackgroundResource(R.drawable.shape_schedule_car_number_right_gray);
				} else {
					mHolder.tvCarNumber
							.setBackgroundResource(R.drawable.shape_schedule_car_number_gray);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Replaces the list passed to the constructor with the caller's new list and redraws.
	 */
	public void refreshList(List<MyOrderInfo> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public List<MyOrderInfo> getList() {
		return dataList;
	}

	private class Holder {
		View tabLayout;
		TextView tvStartTime;
		TextView tvCarNumber;
		TextView tvScore;
		TextView tvLineCard;
		TextView tvStartSite;
		TextView tvEndSite;

		ImageView ivRightArr;
	}
}
