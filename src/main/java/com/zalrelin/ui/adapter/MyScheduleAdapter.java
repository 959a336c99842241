/*
 * Renders a driver's schedule orders as rows with start time, car number, line card, stations and
 * a status or score line. A date header is inserted above the first order of each calendar day.
 * getView keeps one Holder per recycled row and compares each order with the one before it to
 * decide whether to show that header. Header labels come from TimeUtil for today, tomorrow or
 * yesterday, and otherwise from a formatted date plus a weekday. carStatus and score choose the
 * score text, the colours and the car-number and line-card backgrounds. The list is held by
 * reference and replaced through refreshList.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.TimeUtil;

import java.util.List;

public class MyScheduleAdapter extends BaseAdapter {
	public static final int TYPE_LINE_FEED_BACK=1;
	public static final int TYPE_MY_SCHEDULE=0;

	private Context mContext;
	private List<MyOrderInfo> dataList;
	/**
	 * Holds the entry of the current getView call; like mHolder, this field is overwritten by
	 * every call, so its value is meaningful only within one call.
	 */
	private MyOrderInfo order;
	private int type=TYPE_MY_SCHEDULE;
	
	/**
	 * Weekday names starting with Sunday, passed to TimeUtil.dateToWeek to build the weekday part
	 * of a date header.
	 */
	private String[] weeks={"星期天","星期一","星期二","星期三","星期四","星期五","星期六"};

	public MyScheduleAdapter(Context context,List<MyOrderInfo> dataList,int type){
		this.mContext=context;
		this.dataList = dataList;
		this.type=type;
	}

	@Override
	public int getCount() {
		return dataList==null?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Shared across calls: each getView points it at the Holder of the row being bound before any
	 * field is touched.
	 */
	private Holder mHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list has none to recycle; its views are looked up
		// once and stored in the tag.
		if(convertView==null){
			mHolder=new Holder();
			convertView= View.inflate(mContext, R.layout.item_my_schedule, null);
			mHolder.tabLayout=(LinearLayout) convertView.findViewById(R.id.tabLayout);
			mHolder.tabDate=(TextView) convertView.findViewById(R.id.tabDate);
			mHolder.firstLine=(LinearLayout) convertView.findViewById(R.id.firstLine);
			mHolder.tvCarNumber=(TextView) convertView.findViewById(R.id.tvCarNumber);
			mHolder.tvLineCard=(TextView) convertView.findViewById(R.id.tvLineCard);
			mHolder.tvScore=(TextView) convertView.findViewById(R.id.tvScore);
			mHolder.tvStartTime=(TextView) convertView.findViewById(R.id.tvStartTime);
			mHolder.tvStartSite=(TextView) convertView.findViewById(R.id.tvStartSite);
			mHolder.tvEndSite=(TextView) convertView.findViewById(R.id.tvEndSite);
			mHolder.ivRightArr=(ImageView) convertView.findViewById(R.id.ivRightArr);
			convertView.setTag(mHolder);
		}else{
			mHolder= (Holder) convertView.getTag();
		}

		order=dataList.get(position);
		
		// 标签栏
		try {
							
			// Hides the tab when the previous order has the same year, month and day of month.
			// Orders must be sorted by start date to get one tab per day.
			if (position>0
					&&dataList.get(position-1).startDate.getYear()==order.startDate.getYear()
					&&dataList.get(position-1).startDate.getMonth()==order.startDate.getMonth()
					&&dataList.get(position-1).startDate.getDate()==order.startDate.getDate()) {
				mHolder.tabLayout.setVisibility(View.GONE);
			} else {
				// If a TimeUtil call throws here, setVisibility(VISIBLE) below is skipped, and the
				// header keeps whatever visibility the recycled row had.
				try {
					
					// Today is checked before tomorrow and yesterday. Any other day gets the text
					// from setSpecialTimeByWorkBus with the weekday name appended.
					if (TimeUtil.isToday(order.startDate)) {
						mHolder.tabDate.setText("今日排班");
					} else if (TimeUtil.isTomorrow(order.startDate)) {
						mHolder.tabDate.setText("明日排班");
					} else if (TimeUtil.isYesterday(order.startDate)) {
						mHolder.tabDate.setText("昨日排班");
					} else {
						String secondDateStr=TimeUtil.dateToWeek(order.startDate,weeks);
						String date=TimeUtil.setSpecialTimeByWorkBus(order.startDate);
						mHolder.tabDate.setText(date+secondDateStr);
					}
					mHolder.tabLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		//时间格式 0:45
		mHolder.tvStartTime.setText(TimeUtil.dateFormatToString(order.startDate, "HH:mm"));
				
		//车牌号码
		if(!StringUtil.isEmptyString(order.carNumber)){
			// Visibility is set in both branches because a recycled row may have hidden or shown
			// the car number for another order.
			mHolder.tvCarNumber.setVisibility(View.VISIBLE);
			mHolder.tvCarNumber.setText(order.carNumber);
		}else{
			mHolder.tvCarNumber.setVisibility(View.GONE);
		}
		
		// A failure here skips everything below, including the status
		// colours.
		try {
			// Null station info shows an empty string instead of leaving the previous row's
			// station name.
			mHolder.tvStartSite.setText(order.startSiteInfo == null ? "" : order.startSiteInfo.siteName);
			mHolder.tvEndSite.setText(order.endSiteInfo == null ? "" : order.endSiteInfo.siteName);

			boolean hasLineCard=!TextUtils.isEmpty(order.lineCard);
			// INVISIBLE rather than GONE keeps the line card's space in the layout even when it
			// has no text.
			mHolder.tvLineCard.setVisibility(hasLineCard?View.VISIBLE:View.INVISIBLE);
			mHolder.tvLineCard.setText(order.lineCard);

			// carStatus 1 and 2 take priority over score. Otherwise a score of -1 shows the
			// still-computing text, and any other score is inserted as a number, e.g. 87 yields
			// the score sentence with 87.
			if(order.carStatus==1){
				mHolder.tvScore.setText("待发车");
			}else if(order.carStatus==2){
				mHolder.tvScore.setText("行程中");
			}else if(order.score==-1){
				mHolder.tvScore.setText("计算中..");
			} else {
				mHolder.tvScore.setText("本次行程得分：" + order.score + "分");
			}

			// Statuses other than 1, 2 and 3 change no colours or backgrounds here, so such a row
			// keeps the ones it last had.
			if(order.carStatus==1 || order.carStatus==2){
				mHolder.tvScore.setTextColor(0xFFFF9600);
				mHolder.tvScore.getPaint().setFakeBoldText(true);

				mHolder.tvLineCard.setTextColor(0xFF3898DB);

				// With a line card, the two views take the left and right halves of a joined
				// shape; without one, the car number takes a single whole shape.
				if(hasLineCard){
					mHolder.tvCarNumber.setBackgroundResource(R.drawable.shape_schedule_car_number_left_blue);
					mHolder.tvLineCard.setBackgroundResource(R.drawable.shape_schedule_car_number_right_blue);
				}else {
					mHolder.tvCarNumber.setBackgroundResource(R.drawable.shape_schedule_car_number_blue);
				}

			} else if(order.carStatus==3){
				mHolder.tvScore.setTextColor(0xFF666666);
				mHolder.tvScore.getPaint().setFakeBoldText(true);

				mHolder.tvLineCard.setTextColor(0xFFBBBBBB);

				if(hasLineCard){
					mHolder.tvCarNumber.setBackgroundResource(R.drawable.shape_schedule_car_number_left_gray);
					mHolder.tvLineCard.setBackgroundResource(R.drawable.shape_schedule_car_number_right_gray);
				}else {
					mHolder.tvCarNumber.setBackgroundResource(R.drawable.shape_schedule_car_number_gray);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		
		return convertView;
	}
	
	
	public void refreshList(List<MyOrderInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged(); //此句必须加入，notifyDataSetChanged()方法才会调用getCount()和其他方法
    }
	
	public List<MyOrderInfo> getList(){
		return dataList;
	}
	
	/**
	 * Views of one row, looked up once at inflation and reached later through the row's tag.
	 */
	private class Holder{
		LinearLayout tabLayout;
		TextView tabDate;
		LinearLayout firstLine;
		TextView tvCarNumber;
		TextView tvLineCard;
		TextView tvScore;
		TextView tvStartTime;
		TextView tvStartSite;
		TextView tvEndSite;
		ImageView ivRightArr;
	}

}
