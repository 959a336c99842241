/*
 * Wraps a scrolling child with a pull-down header and drives the header from raw touch events. The
 * child's scroll listener keeps isScrollTop current, and dispatchTouchEvent uses it to decide
 * whether a drag may pull the header down. A drag moves through PULL_DOWN and then RELRESH_REFRESH
 * as the header's top padding grows. Releasing in RELRESH_REFRESH enters REFRESHING and calls
 * OnPullDownListener. The owner must then call onStopPullDownRefresh, which shrinks the icon and
 * returns to READY.
 */
package com.zalrelin.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.utils.Utils;
import com.nineoldandroids.view.ViewHelper;

public class PullDownRefreshLayout extends FrameLayout {

	/**
	 * Gesture states kept in currentState; dispatchTouchEvent moves between them and
	 * refreshCurrentState reacts to them.
	 */
	private final int READY = 0;
	private final int PULL_DOWN = 1;
	private final int RELRESH_REFRESH = 2;
	private final int REFRESHING = 3;
	private int currentState = READY;

	private View refreshView;
	private LinearLayout mPullDownView;
	/**
	 * Natural header height in pixels, measured once; a top padding of minus this value hides the
	 * header completely.
	 */
	private int mPullDownViewHeight;
	private View rlPullDownIcon;
	
	private boolean openPullDownRefresh = false;
	
	private View scrollChildView;;
	private boolean isScrollTop = true;
	
	private RotateAnimation ra;
	private ScaleAnimation sc;
	
	private OnPullDownListener onPullDownListener;
	
	/**
	 * Pixel distance a finger must drag down before the header reacts, 50dp converted in initView.
	 */
	private int actionDistance = 0;

	public PullDownRefreshLayout(Context context) {
		super(context);
		initView();
	}

	public PullDownRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PullDownRefreshLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * Measuring with 0,0 (UNSPECIFIED specs) gives the header's natural height, which is then used
	 * as negative padding to tuck it out of view. Skipped in the layout editor.
	 */
	public void initView(){
		refreshView = LayoutInflater.from(getContext()).inflate(R.layout.view_pull_down_refresh,
				null);
		if(!isInEditMode()){
			mPullDownView = (LinearLayout) refreshView.findViewById(R.id.mPullDownView);
			rlPullDownIcon = mPullDownView.findViewById(R.id.rlPullDownIcon);
			
			mPullDownView.measure(0, 0);
			mPullDownViewHeight = mPullDownView.getMeasuredHeight();
			mPullDownView.setPadding(0, -mPullDownViewHeight, 0, 0);
			
			initAnimation();
			addView(refreshView, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
			actionDistance = Utils.dipToPx(getContext(), 50);
		}
	}
	
	/**
	 * 设置是否打开下拉刷新
	 * @param openPullDownRefresh
	 */
	public void setPullDownRefresh(boolean openPullDownRefresh){
		this.openPullDownRefresh = openPullDownRefresh;
	}
	
	/**
	 * 设置下拉刷新包裹的内容
	 * <br/><br/>如果设置的包裹内容已经添加了OnScrollListener监听事件，实行下拉刷新后会覆盖此前设置好的监听事件，需要重新调用setOnScrollListener<br/>
	 * @param contentView
	 */
	public void setContentLayout(View contentView){
		// Keeps the view that will receive forwarded touches and hooks its scroll listener,
		// replacing any listener it had.
		this.scrollChildView = contentView;
		
		setSpecialScrollView(scrollChildView);
	}
	
	public void setOnPullDownListener(OnPullDownListener onPullDownListener){
		this.onPullDownListener = onPullDownListener;
	}
	
	/**
	 * 设置一些特殊的滚动View,如ListView, ScrollView, 需要在这里监听滚动状态
	 * @param childView
	 */
	public void setSpecialScrollView(View childView){
		// Only list views, pull-to-refresh list wrappers and ObservableScrollView report their
		// scroll position; any other child leaves isScrollTop at its last value, initially true.
		if(childView != null){
			if(childView instanceof AbsListView){
				((AbsListView)childView).setOnScrollListener(getAbsListViewToTopListener());
			}else if(childView instanceof PullToRefreshAdapterViewBase<?>){
				((PullToRefreshAdapterViewBase<?>)childView).setOnScrollListener(getAbsListViewToTopListener());
			}else if(childView instanceof ObservableScrollView){
				((ObservableScrollView)childView).setOnScrollViewListener(getScrollToTopListener());
			}
		}
	}
	
	public void setIsScrollToTop(boolean isTop){
		this.isScrollTop = isTop;
		LogUtil.show("setIsScrollToTop "+isScrollTop);
	}
	
	public AbsListView.OnScrollListener getAbsListViewToTopListener() {
		return new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Counts as top whenever the first row is visible, even if that row is partly
				// scrolled off.
				if(firstVisibleItem == 0){
					setIsScrollToTop(true);
				}else{
					setIsScrollToTop(false);
				}
			}
		};
	}
	
	public ObservableScrollView.OnScrollViewListener getScrollToTopListener(){
		return new ObservableScrollView.OnScrollViewListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			        int oldx, int oldy) {
				if(y == 0){
					setIsScrollToTop(true);
				}else{
					setIsScrollToTop(false);
				}
			}
		};
	}

	private void initAnimation() {
		// Endless spin about the icon's centre, one turn per second, played while REFRESHING.
		ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setFillAfter(true);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);

		// Shrinks the header to a point over 500 ms; fillAfter false lets it return to full size
		// once the animation ends.
		sc = new ScaleAnimation(1, 0, 1, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sc.setDuration(500);
		sc.setFillAfter(false);
		sc.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The header is hidden again and the spin stopped only after the shrink finishes,
				// unless a new pull has begun in the meantime.
				if (currentState != REFRESHING) {
					rlPullDownIcon.clearAnimation();
				}
				if (currentState == READY) {
					mPullDownView.setPadding(0, -mPullDownViewHeight, 0, 0);
				}
			}
		});
	}
	
	/**
	 * Y of the gesture start, or -1 when no start has been recorded.
	 */
	private int downY = -1;

	/**
	 * 封装的下拉刷新控制，打开下拉刷新时触摸事件直接转发给包裹的内容，不再走super
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When pulling is enabled the method always reports the event as handled, and other
		// children never see it.
		boolean isFlnish = true;
		if(openPullDownRefresh){
			// The child only gets touches in READY, so it stops scrolling once the header starts
			// moving.
			if(scrollChildView != null && scrollChildView.isShown() && currentState == READY){
				scrollChildView.dispatchTouchEvent(ev);
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(isScrollTop){
					downY = (int) ev.getY();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				
				if(isScrollTop){
					// A drag that began below the top starts measuring from the first move seen
					// after the list reaches the top.
					if(downY == -1){
						downY = (int) ev.getY();
					}
					if(currentState != REFRESHING){
						int moveY = (int) ev.getY();
						int diffY = moveY - downY;
						if (diffY > actionDistance) {
							refreshView.bringToFront();
							// Padding grows one-for-one with the drag past the hidden position and
							// is capped at a ninth of the screen height. With a header 180 px
							// tall, a diffY of 200 gives 20. On an 1800 px screen the cap is 200.
							int paddingTop = -mPullDownViewHeight + diffY;
							paddingTop = paddingTop > Global.screenHeight/9 ? Global.screenHeight/9 : paddingTop;
							if (paddingTop <= 0 && currentState != PULL_DOWN) {
								currentState = PULL_DOWN;
								refreshCurrentState();
							} else if (paddingTop >= (Global.screenHeight/9)
									&& currentState != RELRESH_REFRESH) {
								currentState = RELRESH_REFRESH;
								refreshCurrentState();
							}
							mPullDownView.setPadding(0, paddingTop, 0, 0);
							// Integer division makes the fade step in tenths. With a header 180 px
							// tall, diffY 150 gives 180/30 = 6, so alpha is 0.6. Any diffY of at
							// least the header height gives full opacity.
							float alpha = diffY >= mPullDownViewHeight ? 1 : (mPullDownViewHeight - Math
									.abs(diffY)) == 0 ? 1: (mPullDownViewHeight / (mPullDownViewHeight - Math
									.abs(diffY))) / 10f;
							float rotation = diffY == 0 ? 0:Math.abs(diffY);
							ViewHelper.setAlpha(rlPullDownIcon, alpha);
							ViewHelper.setRotation(rlPullDownIcon, rotation);
						}
					}
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
				// Releasing short of the cap collapses the header. Releasing at the cap holds the
				// header open, starts the spin and notifies the listener.
				downY = -1;
				if (currentState == PULL_DOWN) {
					mPullDownView.setPadding(0, -mPullDownViewHeight, 0, 0);
					currentState = READY;
				} else if (currentState == RELRESH_REFRESH) {
					mPullDownView.setPadding(0, Global.screenHeight/9, 0, 0);
					currentState = REFRESHING;
					refreshCurrentState();
					if(onPullDownListener != null){
						onPullDownListener.pullDownRefresh();
					}
				} else if(currentState == READY){
					mPullDownView.setPadding(0, -mPullDownViewHeight, 0, 0);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				// A cancelled gesture collapses the header unless a refresh is already running.
				if (currentState != REFRESHING) {
					mPullDownView.setPadding(0, -mPullDownViewHeight, 0, 0);
					currentState = READY;
				}
				break;
			default:
				break;
			}
		}else{
			isFlnish = super.dispatchTouchEvent(ev);
		}
		return isFlnish;
	}
	
	/**
	 * Only REFRESHING has a visual effect here; the other states are tracked without changing the
	 * icon.
	 */
	private void refreshCurrentState(){
		switch (currentState) {
		case REFRESHING:
			rlPullDownIcon.startAnimation(ra);
			break;
		}
	}
	
	/**
	 * State becomes READY at once, while the header stays visible until the shrink's end callback
	 * hides it and stops the spin.
	 */
	public void onStopPullDownRefresh() {
		if (currentState == REFRESHING) {
			mPullDownView.startAnimation(sc);
		}
		currentState = READY;
	}
	
	public interface OnPullDownListener{
		public void pullDownRefresh();
	}

}
