/*
 * Shows local image paths as a grid of thumbnails with a trailing camera tile for adding more.
 * Tapping a thumbnail opens a preview, and its close icon deletes the path. getCount decides
 * whether the camera tile exists by setting isShowAddCamera, which getView then reads, so getCount
 * must run first for the flag to match the current list. A deletion removes the path from the
 * shared list in place and then passes that same list to refreshList.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrelin.R;
import com.zalrelin.ui.view.photo.imageloader.PrePhotoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DriverAccidentNotifyAdapter extends BaseAdapter {
	private List<String> dataList;
	private Context context;

	/**
	 * Set as a side effect of getCount, and false only when the list holds exactly three paths.
	 */
	private boolean isShowAddCamera = true;

	private View.OnClickListener onAddCameraClickListener;
	private final ImageLoader imageLoader;

	public void setOnAddCameraClickListener(View.OnClickListener onAddCameraClickListener) {
		this.onAddCameraClickListener = onAddCameraClickListener;
	}

	public DriverAccidentNotifyAdapter(Context context, List<String> dataList) {
		this.context = context;
		this.dataList = dataList;

		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		// For example, two paths give 3 cells (two images and the camera tile), three paths give 3
		// cells with no tile, and a null list gives 0.
		int size = 0;
		if (dataList != null) {
			if (dataList.size() == 3) {
				isShowAddCamera = false;
				size = dataList.size();
			} else {
				isShowAddCamera = true;
				size = dataList.size() + 1;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return dataList == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so images and
		// listeners from another position are never carried over.
		View view = View.inflate(context, R.layout.item_accident_notify_image, null);
		ImageView ivImage = ((ImageView) view.findViewById(R.id.ivImage));
		ImageView ivClose = ((ImageView) view.findViewById(R.id.ivClose));
		// The camera tile sits at index dataList.size(), one past the last path.
		if (isShowAddCamera && position == dataList.size()) {
			ivClose.setVisibility(View.GONE);
			ivImage.setImageResource(R.drawable.icon_camera);
			ivImage.setOnClickListener(onAddCameraClickListener);
		} else {
			ivClose.setVisibility(View.VISIBLE);
			final String url = dataList.get(position);
			if (!TextUtils.isEmpty(url)) {
				imageLoader.displayImage("file://" + url, ivImage);
				
				ivImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PrePhotoActivity.startThisActivity(context,url,false,PrePhotoActivity.TAG_ACCIDENT_NOTIFY);
					}
				});
				
				ivClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position was captured when this cell was built; removing an entry shifts
						// later paths down, and notifyDataSetChanged makes getView rebind cells
						// with fresh positions.
						dataList.remove(position);
						refreshList(dataList);
					}
				});
			}
		}
		return view;
	}

	public void refreshList(List<String> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged(); // 此句必须加入，notifyDataSetChanged()方法才会调用getCount()和其他方法
	}

	public List<String> getList() {
		return dataList;
	}
}
