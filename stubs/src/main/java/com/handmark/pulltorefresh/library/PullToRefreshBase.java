// Stand-in for the pull-to-refresh widget library (PullToRefreshBase): a vertical LinearLayout
// around the refreshable view. A touch drag that starts with the view at its top (mode
// PULL_FROM_START) or bottom (PULL_FROM_END) and moves further than the threshold fires the
// refresh listener once; onRefreshComplete() allows the next one.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has BOTH and MANUAL_REFRESH_ONLY, which this stub lacks.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing;
	private boolean mAtStart, mAtEnd;
	private float mDownY;
	private final float mThreshold;

	/**
	 * The attrs are not read for a mode as the library's ptrMode attribute is, so the mode changes
	 * only through setMode.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = 60 * context.getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows or hides the refresh indicator. */
	protected void onRefreshing(boolean refreshing, boolean fromStart) {
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			onRefreshing(false, true);
		}
	}

	/**
	 * Nothing moves during a drag here: only the distance from down to up is checked, against 60
	 * dp. In the library the view follows the finger and refreshes on release once the header is
	 * pulled fully out.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mAtStart = isReadyForPullStart();
				mAtEnd = isReadyForPullEnd();
				break;
			case MotionEvent.ACTION_UP:
				float dy = ev.getY() - mDownY;
				if (!mRefreshing && mMode == Mode.PULL_FROM_START && mAtStart && dy > mThreshold) {
					refresh(true);
				} else if (!mRefreshing && mMode == Mode.PULL_FROM_END && mAtEnd && -dy > mThreshold) {
					refresh(false);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		onRefreshing(true, fromStart);
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (fromStart) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		}
	}
}
