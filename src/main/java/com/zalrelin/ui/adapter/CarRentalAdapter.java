/*
 * List adapter that turns car rental orders into rows showing start and end places, trip type, one
 * or two times and a coloured status label. getView inflates item_car_rental only when no recycled
 * row is given, caches its views in a Holder stored as the row's tag, and then fills the row from
 * the order at that position. refreshList swaps in a new list and asks the list view to redraw;
 * getList hands back the same list object the adapter reads from.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.CarRentalOrderInfo;
import com.zalrelin.utils.TimeUtil;

import java.util.Date;
import java.util.List;

/**
 * @ClassName: CarRentalAdapter
 * @Description: 专车-列表适配器
 */

public class CarRentalAdapter extends BaseAdapter {

    /**
     * Read directly by getCount and getView; a null list counts as empty, but getItem and getView
     * need a position inside it.
     */
    private List<CarRentalOrderInfo> dataList;
    private Context mContext;
    /**
     * Holder of the row being bound; it is reassigned at the start of every getView call, so it
     * only has meaning during that call.
     */
    private Holder mHolder;

    public CarRentalAdapter(Context context, List<CarRentalOrderInfo> list) {
        mContext = context;
        dataList = list;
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
        // The row position doubles as its id, so ids change when refreshList reorders orders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps the views found at first inflation through its tag, so findViewById
        // runs only for new rows.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_car_rental, null);
            mHolder.lineType = (TextView) convertView.findViewById(R.id.lineType);
            mHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            mHolder.tvStartSite = (TextView) convertView.findViewById(R.id.tvStartSite);
            mHolder.tvEndSite = (TextView) convertView.findViewById(R.id.tvEndSite);
            mHolder.tvStartDateTitle = (TextView) convertView.findViewById(R.id.tvStartDateTitle);
            mHolder.tvEndDateTitle = (TextView) convertView.findViewById(R.id.tvEndDateTitle);
            mHolder.ivRightArr = (ImageView) convertView.findViewById(R.id.ivRightArr);
            mHolder.tvStartDateTime = (TextView) convertView.findViewById(R.id.tvStartDateTime);
            mHolder.tvEndDateTime = (TextView) convertView.findViewById(R.id.tvEndDateTime);
            mHolder.llStartTimeLayout = convertView.findViewById(R.id.llStartTimeLayout);
            mHolder.llEndTimeLayout = convertView.findViewById(R.id.llEndTimeLayout);

            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }


        CarRentalOrderInfo orderInfo = dataList.get(position);

        //出发地
        mHolder.tvStartSite.setText(orderInfo.startPlaceDetail);
        //目的地
        mHolder.tvEndSite.setText(orderInfo.endPlaceDetail);

        // Both times are parsed for every row, though endDate is shown only for round trip and
        // whole-day orders.
        Date startDate = TimeUtil.getServerDate(orderInfo.startTime);
        Date endDate = TimeUtil.getServerDate(orderInfo.endTime);
        mHolder.tvStartDateTime.setText(TimeUtil.setSpecialTimeByCarRental(startDate));
        // Visibility is reset on every bind because a recycled row may still be INVISIBLE from the
        // default branch of an earlier order.
        mHolder.lineType.setVisibility(View.VISIBLE);
        // Example: a round trip order titles its two times as outbound and return and shows the
        // end row; single trips and unknown types hide the end row, so its title text is left
        // unchanged.
        switch (orderInfo.tripType) {
            case CarRentalOrderInfo.TRIP_TYPE_SINGLE:
                mHolder.lineType.setText("单程");
                mHolder.tvStartDateTitle.setText("出发时间");
                mHolder.llEndTimeLayout.setVisibility(View.GONE);

                break;
            case CarRentalOrderInfo.TRIP_TYPE_BACK_AND_FORM:
                mHolder.lineType.setText("往返");
                mHolder.tvStartDateTitle.setText("去程时间");
                mHolder.tvEndDateTitle.setText("返程时间");
                mHolder.llEndTimeLayout.setVisibility(View.VISIBLE);
                mHolder.tvEndDateTime.setText(TimeUtil.setSpecialTimeByCarRental(endDate));
                break;
            case CarRentalOrderInfo.TRIP_TYPE_DAY:
                mHolder.lineType.setText("包天");
                mHolder.tvStartDateTitle.setText("出发时间");
                mHolder.tvEndDateTitle.setText("结束时间");
                mHolder.llEndTimeLayout.setVisibility(View.VISIBLE);
                mHolder.tvEndDateTime.setText(TimeUtil.setSpecialTimeByCarRental(endDate));
                break;

            default:
                mHolder.lineType.setVisibility(View.INVISIBLE);
                mHolder.tvStartDateTitle.setText("出发时间");
                mHolder.llEndTimeLayout.setVisibility(View.GONE);
                break;
        }


        mHolder.tvStatus.setVisibility(View.VISIBLE);// 订单状态
        mHolder.tvStatus.setText(orderInfo.statusName);
        // Display statuses 8, 4, 6 and 7 get grey 0xff999999 and any other value, such as 2, gets
        // orange 0xffff9600; both branches set a colour, so a recycled row never keeps the last
        // order's colour.
        if (orderInfo.displayStatus == 8 || orderInfo.displayStatus ==4 || orderInfo.displayStatus == 6 || orderInfo.displayStatus == 7) {
            mHolder.tvStatus.setTextColor(0xff999999);
        } else {
            mHolder.tvStatus.setTextColor(0xffff9600);
        }

        return convertView;
    }

    /**
     * 刷新订单列表
     */
    public void refreshList(List<CarRentalOrderInfo> list) {
        // The passed list is stored as is, not copied, so later changes to it show up on the next
        // redraw.
        this.dataList = list;
        notifyDataSetChanged();
    }

    /**
     * 获取列表
     */
    public List<CarRentalOrderInfo> getList() {
        return this.dataList;
    }


    /**
     * Per-row cache of the looked-up views, attached to each row through setTag so recycled rows
     * skip the lookups.
     */
    private class Holder {
        TextView tvStartSite, tvEndSite, tvStartDateTime, tvEndDateTime;
        ImageView ivRightArr;
        TextView tvStartDateTitle;
        TextView tvEndDateTitle;//结束时间标识符
        View llStartTimeLayout;
        View llEndTimeLayout;
        TextView tvStatus; // 状态
        TextView lineType;
    }

}
