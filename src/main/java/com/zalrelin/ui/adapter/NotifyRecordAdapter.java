/*
 * Lists notification records, each with a description, a creation time and a strip of image
 * thumbnails that open a preview when tapped. getView reuses rows through a Holder but rebuilds
 * the image strip on every bind. It clears the container, inflates one fixed-size image view per
 * URL and loads each through the shared ImageLoader instance. The thumbnail edge length is
 * computed once in the constructor from 60 dp.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.NotifyRecordInfo;
import com.zalrelin.ui.view.photo.imageloader.PrePhotoActivity;
import com.zalrelin.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotifyRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<NotifyRecordInfo> dataList;

    /**
     * Square thumbnail edge in pixels, converted once by Utils.dipToPx from 60 dp and reused for
     * every image.
     */
    private final int imageWidthHeight;
    private final ImageLoader imageLoader;

    public NotifyRecordAdapter(Context context, List<NotifyRecordInfo> dataList) {
        this.mContext = context;
        this.dataList = dataList;

        imageLoader = ImageLoader.getInstance();
        imageWidthHeight = Utils.dipToPx(context, 60.0F);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_notify_record, null);
            mHolder.llImages = (LinearLayout) convertView.findViewById(R.id.llImages);
            mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        final NotifyRecordInfo info = dataList.get(position);

        List<String> imgUrls=info.imgUrls;
        // a recycled row may still hold images of another record
        mHolder.llImages.removeAllViews();
        // A null or empty URL list leaves the strip empty after the clear above, so no stale
        // images remain.
        if(imgUrls!=null && imgUrls.size()>0){
            for(int i=0;i<imgUrls.size();i++){
                View rootView = View.inflate(mContext, R.layout.view_image_view, null);
                ImageView imageView= (ImageView) rootView.findViewById(R.id.mImageView);
                // Fixed square params give every thumbnail the same size, whatever the size of the
                // loaded image.
                RelativeLayout.LayoutParams relativeParams=new RelativeLayout.LayoutParams(imageWidthHeight,imageWidthHeight);
                imageView.setLayoutParams(relativeParams);

                // Copied into a final local on each pass, so each click listener opens its own URL
                // and not the last one of the loop.
                final String url=imgUrls.get(i);

                imageLoader.displayImage(url,imageView);

                // The listener sits on the inflated root, so a tap anywhere in the cell opens the
                // preview.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrePhotoActivity.startThisActivity(mContext,url,false,PrePhotoActivity.TAG_ACCIDENT_NOTIFY);
                    }
                });

                mHolder.llImages.addView(rootView);
            }
        }


        // Both texts are set on every bind, so a recycled row shows the current record.
        mHolder.tvDesc.setText(info.desc);
        mHolder.tvTime.setText(info.createTime);

        return convertView;
    }


    public void refreshList(List<NotifyRecordInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged(); //此句必须加入，notifyDataSetChanged()方法才会调用getCount()和其他方法
    }

    public List<NotifyRecordInfo> getList() {
        return dataList;
    }

    /**
     * Views of one row, stored in the tag; the image container is emptied and refilled on each
     * bind.
     */
    private class Holder {
        LinearLayout llImages;
        TextView tvDesc;
        TextView tvTime;
    }
}
