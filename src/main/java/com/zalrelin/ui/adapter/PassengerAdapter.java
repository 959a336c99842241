/*
 * Lists passengers grouped by boarding site. A site header with the waiting count sits above the
 * first passenger of each site. Each passenger has a checkbox that writes straight back into its
 * PassengerInfo. The adapter holds no data until refreshList supplies a list. getView compares
 * each entry's siteId with the previous entry's, so passengers of one site must be adjacent to
 * share one header. Check state lives in the data objects, so getList returns the entries along
 * with the user's choices.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.PassengerInfo;

import java.util.List;

public class PassengerAdapter extends BaseAdapter {
    private Context mContext;
    private List<PassengerInfo> dataList;

    /**
     * No list is set yet, so getCount returns 0 until refreshList is called.
     */
    public PassengerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public PassengerInfo getItem(int position) {
        // A null list or a negative or out-of-range position returns null instead of throwing,
        // e.g. position 5 on a five-entry list gives null.
        return dataList == null || position < 0 || dataList.size() <= position ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_passenger, null);
            mHolder.tabLayout = convertView.findViewById(R.id.tabLayout);
            mHolder.contentLayout = convertView.findViewById(R.id.contentLayout);
            mHolder.tvSite = (TextView) convertView.findViewById(R.id.tvSite);
            mHolder.tvBuyNumber = (TextView) convertView.findViewById(R.id.tvBuyNumber);
            mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            mHolder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
            mHolder.tvSiteBuyNumber = (TextView) convertView.findViewById(R.id.tvSiteBuyNumber);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        final PassengerInfo info = dataList.get(position);

        // 标签栏
        try {

            // For example, siteIds 7, 7, 9 show headers at positions 0 and 2 only.
            if (position > 0
                    && dataList.get(position - 1).siteId == info.siteId) {
                mHolder.tabLayout.setVisibility(View.GONE);
            } else {
                try {
                    mHolder.tvSite.setText(info.siteName);
                    mHolder.tvSiteBuyNumber.setText(info.siteBuyNumber+"人候车");
                    mHolder.tabLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Entries with no tickets keep their space (INVISIBLE) but show nothing in the content
        // area. The site header still appears if the entry is the first of its site.
        if(info.buyNumber>0){
            mHolder.contentLayout.setVisibility(View.VISIBLE);
            mHolder.tvMobile.setText(info.mobile);
            // Removing the old listener before setChecked matters: otherwise, setting the state of
            // a recycled row would fire the listener bound to the entry it showed before and
            // overwrite that entry's isChecked.
            mHolder.checkBox.setOnCheckedChangeListener(null);
            mHolder.checkBox.setChecked(info.isChecked);
            // The new listener captures this entry, so a tap updates only its isChecked.
            mHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    info.isChecked = isChecked;
                }
            });
            mHolder.tvBuyNumber.setText(info.buyNumber+"张");
        }else {
            mHolder.contentLayout.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    public void refreshList(List<PassengerInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged(); //此句必须加入，notifyDataSetChanged()方法才会调用getCount()和其他方法
    }

    public List<PassengerInfo> getList() {
        return dataList;
    }

    /**
     * Views of one row, looked up once at inflation and reused through the row's tag.
     */
    private class Holder {
        View tabLayout;
        View contentLayout;

        TextView tvSite;
        TextView tvSiteBuyNumber;

        TextView tvBuyNumber;
        TextView tvMobile;
        CheckBox checkBox;
    }
}
