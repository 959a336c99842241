/*
 * A ViewPager built from a BasePage list. setData installs an adapter that hands each page's root
 * view to the pager, wires a tap on page 0 and jumps to the last page. The canScroll flag is read
 * by both touch overrides and by the tap check, so setCanScroll(false) freezes sliding and
 * confirming together. Page changes and confirm taps both go to the single OnViewListener, which
 * may be set before or after setData.
 */
package com.zalrelin.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrelin.base.BasePage;

import java.util.ArrayList;

/**
 * 滑动确认控件：第0页是确认页，最后一页是默认页。
 * It starts on the default page; the user slides over to the confirm page and taps it to confirm.
 * While scrolling is off, neither sliding nor the confirm tap does anything.
 */
public class SlideAnimView extends ViewPager {

	/**
	 * Null until setData. The getters and setToLastPage check for that, while the adapter reads
	 * this field on every call.
	 */
	private ArrayList<BasePage> pageList;
	private boolean canScroll = true;
	private OnViewListener onViewListener;

	public SlideAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (onViewListener != null) {
					onViewListener.onPageSelected(position);
				}
			}
		});
	}

	public void setData(ArrayList<BasePage> list) {
		pageList = list;
		// The list must not be empty, or get(0) throws. The tap calls confirmClick only while page
		// 0 is the current item.
		list.get(0).getRootView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canScroll && getCurrentItem() == 0 && onViewListener != null) {
					onViewListener.confirmClick();
				}
			}
		});
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each position reuses the page's own root view instead of inflating a new one.
				// The view must be removed in destroyItem before it is added again, since adding a
				// view that already has a parent throws.
				View view = pageList.get(position).getRootView();
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Runs after setAdapter because setCurrentItem does nothing without an adapter. With two
		// pages, the pager opens on index 1.
		setToLastPage(false);
	}

	public void setOnViewListener(OnViewListener onViewListener) {
		this.onViewListener = onViewListener;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	/** 回到默认页 */
	public void setToLastPage(boolean smoothScroll) {
		if (pageList != null) {
			setCurrentItem(pageList.size() - 1, smoothScroll);
		}
	}

	public BasePage getConfirmPage() {
		return pageList == null ? null : pageList.get(0);
	}

	public BasePage getDefaultPage() {
		return pageList == null ? null : pageList.get(pageList.size() - 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while scrolling is off lets touches pass to the page views instead of
		// starting a drag.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}

	public interface OnViewListener {
		void onPageSelected(int index);

		void confirmClick();
	}
}
