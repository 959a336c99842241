/*
 * Lists address search results, coloring the typed keyword inside each title and marking one
 * selected row. The caller supplies rows with refreshList and sets the keyword and the selected
 * position, and getView reads these fields on every bind. setKeyword and setSelectedPosition do
 * not call notifyDataSetChanged, so the caller must refresh the list before either change shows.
 * The confirm view on the selected row passes taps to the OnClickEvent listener. That callback
 * carries no position, so the receiver has to track the selection itself.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.common.utils.CharacterParser;
import com.zalrelin.R;
import com.zalrelin.entity.AddressInfo;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;

public class SearchAddressAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<AddressInfo> list;
	/**
	 * The starting value -1 matches no row, so nothing is selected until setSelectedPosition is
	 * called.
	 */
	private int selectedPosition = -1;// 选中的位置
	private String keyword;
	/**
	 * When true, the selected row shows the confirm view; when false, it shows the choice icon
	 * instead.
	 */
	private boolean canClickStyle = true;
	
	/**
	 * 确定按钮点击回调
	 */
	private OnClickEvent listener;
	
	public SearchAddressAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public AddressInfo getItem(int position) {
		// Returns null for a null list or for a position at or past the end instead of throwing; a
		// negative position still reaches list.get.
		return list != null && list.size() > position ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewTemp viewTemp = null;
		if (convertView == null) {
			viewTemp = new ViewTemp();
			convertView = layoutInflater.inflate(R.layout.item_search_address,
					null);
			viewTemp.rootLayout = convertView.findViewById(R.id.rootLayout);
			viewTemp.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			viewTemp.descTextView = (TextView) convertView
					.findViewById(R.id.descTextView);
			viewTemp.tvOk = convertView.findViewById(R.id.tvOk);
			viewTemp.ivChoice = convertView.findViewById(R.id.ivChoice);
			convertView.setTag(viewTemp);
		} else {
			viewTemp = (ViewTemp) convertView.getTag();
		}
		// getCount returns 0 while the list is null, so rows are only requested after refreshList
		// supplies one.
		final AddressInfo info = list.get(position);
		// An empty main address shows the fixed placeholder title and skips highlighting.
		if (StringUtil.isEmptyString(info.mainAddress)) {
			viewTemp.titleTextView.setText("[位置]");

		} else {
			viewTemp.titleTextView.setText(info.mainAddress);
			String titleStr = info.mainAddress;
			if (!StringUtil.isEmptyString(keyword)) {
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
						titleStr);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						context.getResources().getColor(R.color.color_c86339));
				String pinyinStr = CharacterParser.getInstance().getSelling(
						titleStr);
				// Case-insensitive search that colors only the first occurrence; for title
				// "Central Park" and keyword "park" the match starts at 8, so end is 12 and
				// characters 8 to 12 are colored.
				if (titleStr.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
					int end = titleStr.toLowerCase().indexOf(
							keyword.toLowerCase())
							+ keyword.length();
					if (end <= titleStr.length()) {
						spannableStringBuilder.setSpan(foregroundColorSpan,
								titleStr.toLowerCase().indexOf(
										keyword.toLowerCase()), end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// A second match against CharacterParser's conversion of the title; it is
				// case-sensitive and colors the first keyword.length() characters of the shown
				// title, and only when the keyword is no longer than the title.
				if (pinyinStr.startsWith(keyword)) {
					int end = keyword.length();
					if (end <= titleStr.length()) {
						spannableStringBuilder.setSpan(foregroundColorSpan, 0,
								keyword.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				viewTemp.titleTextView.setText(spannableStringBuilder);
			} else {
				viewTemp.titleTextView.setText(titleStr);
			}
		}
		viewTemp.descTextView.setText(info.descAddress);
		// Each bind sets the background and both views' visibility, so a recycled row never keeps
		// another row's selection look.
		if (selectedPosition == position) {
			viewTemp.rootLayout.setBackgroundResource(R.color.color_f8f8f8);
			if (canClickStyle) {
				viewTemp.tvOk.setVisibility(View.VISIBLE);
				viewTemp.ivChoice.setVisibility(View.GONE);
			} else {
				viewTemp.ivChoice.setVisibility(View.VISIBLE);
				viewTemp.tvOk.setVisibility(View.GONE);
			}
		} else {
			viewTemp.rootLayout
					.setBackgroundResource(R.drawable.selector_white_gray_item_bg);
			if (canClickStyle) {
				viewTemp.tvOk.setVisibility(View.GONE);
				viewTemp.ivChoice.setVisibility(View.GONE);
			} else {
				viewTemp.ivChoice.setVisibility(View.GONE);
				viewTemp.tvOk.setVisibility(View.GONE);
			}
		}
		// A new listener is attached on every bind; with no listener set, a tap does nothing.
		viewTemp.tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					listener.onClick();
				}
			}
		});
		return convertView;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it show after the next
	 * notifyDataSetChanged.
	 */
	public void refreshList(ArrayList<AddressInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public  ArrayList<AddressInfo> getList(){
		return list;
	}
	
	/**
	 * Redraws at once, because this flag decides which marker the selected row shows.
	 */
	public void setCanClickStyle(boolean canClickStyle) {
		this.canClickStyle = canClickStyle;
		notifyDataSetChanged();
	}
	
	
	public interface OnClickEvent {
        void onClick();
    }
	
	public void setOnClickEvent(OnClickEvent listener){
		this.listener=listener;
	}

	/**
	 * Cached in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	private class ViewTemp {
		private View rootLayout;
		private TextView titleTextView;
		private TextView descTextView;
		private View tvOk;
		private View ivChoice;
	}
	
}
