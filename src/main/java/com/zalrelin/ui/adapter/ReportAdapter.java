/*
 * Renders the stations of a trip report as a vertical route. Each row shows a station name, an
 * HTML description and an arrival status, plus an icon. The icon is chosen for the first station,
 * for the last station, and by type for the stations in between. getView reuses rows through a
 * Holder and resets visibility on each bind. It then picks the status text from status, and the
 * icon and name colour from position and type. The list is held by reference and replaced through
 * refreshList.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.TripScoreInfo;

import java.util.List;

public class ReportAdapter extends BaseAdapter {
    private Context mContext;
    private List<TripScoreInfo.TripScoreSite> dataList;

    public ReportAdapter(Context context, List<TripScoreInfo.TripScoreSite> dataList) {
        this.mContext = context;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_site, null);
            mHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            mHolder.tvSiteName = (TextView) convertView.findViewById(R.id.tvSiteName);

            mHolder.tvBuyCount = (TextView) convertView.findViewById(R.id.tvBuyCount);
            mHolder.tvSiteDesc = (TextView) convertView.findViewById(R.id.tvSiteDesc);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }


        final TripScoreInfo.TripScoreSite siteInfo= dataList.get(position);
        mHolder.tvSiteName.setText(siteInfo.siteName);
        // Reset to VISIBLE on each bind, so a recycled row starts from a known state.
        mHolder.tvSiteDesc.setVisibility(View.VISIBLE);
        // If parsing the HTML throws, the description is blanked instead of the exception escaping
        // getView.
        try {
            mHolder.tvSiteDesc.setText(Html.fromHtml(siteInfo.desc));
        } catch (Exception e) {
            mHolder.tvSiteDesc.setText("");
        }
        mHolder.tvBuyCount.setVisibility(View.VISIBLE);
        // status "0" and any unknown value hide the text, while "1" and "2" show an arrival text.
        // status is compared as a string, so a null status throws.
        if (siteInfo.status.equals("0")) {
            mHolder.tvBuyCount.setVisibility(View.GONE);
        } else if (siteInfo.status.equals("1")) {
            mHolder.tvBuyCount.setText("未到达");
        } else if (siteInfo.status.equals("2")) {
            mHolder.tvBuyCount.setText("到达");
        } else {
            mHolder.tvBuyCount.setVisibility(View.GONE);
        }

        // Position checks run in order, so a one-station list matches position 0 first and gets
        // the first-station icon and black name, not the last-station one.
        if (position == 0) {
            mHolder.imageView.setImageResource(R.drawable.icon_first_on_site);
            mHolder.tvSiteName.setTextColor(mContext.getResources().getColor(R.color.color_text_black));
            mHolder.tvSiteName.setText(siteInfo.siteName);
        } else if (position==getCount()-1) {
            mHolder.imageView.setImageResource(R.drawable.icon_last_off_site);
            mHolder.tvSiteName.setTextColor(mContext.getResources().getColor(R.color.color_text_deep_gray));
            // Clears the arrival text for the last station; the visibility set by the status
            // branch above stays as it was.
            mHolder.tvBuyCount.setText("");
        } else {
            mHolder.tvSiteName.setTextColor(mContext.getResources().getColor(R.color.color_text_deep_gray));
            // Type "0" picks one middle icon, and every other value, e.g. "1", picks the other; a
            // null type throws.
            if (siteInfo.type.equals("0")) {
                mHolder.imageView.setImageResource(R.drawable.icon_on_site);
            } else {
                mHolder.imageView.setImageResource(R.drawable.icon_off_site);
            }
        }

        return convertView;
    }


    public void refreshList(List<TripScoreInfo.TripScoreSite> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged(); //此句必须加入，notifyDataSetChanged()方法才会调用getCount()和其他方法
    }

    public List<TripScoreInfo.TripScoreSite> getList() {
        return dataList;
    }

    /**
     * Views of one row, stored in the tag so recycled rows skip findViewById.
     */
    private class Holder {
        ImageView imageView;
        TextView tvSiteName;
        TextView tvBuyCount;
        TextView tvSiteDesc;
    }

}
