/*
 * Animates one dimension of a view between two sizes by rewriting its layout params on each frame
 * of a ValueAnimator. startAnimation reads the current size, picks the end size and notifies the
 * optional listener at start and at end. The sizes and the type are fixed per instance, except
 * minSize, which setMinSize changes for later starts.
 */
package com.zalrelin.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 伸缩动画：把View的宽(HORIZONTAL)或高(VERTICAL)在minSize和maxSize之间来回伸缩。
 * Each start goes the other way: a view nearer the minimum grows to the maximum, otherwise it
 * shrinks to the minimum.
 */
public class StretchAnimation {

	public enum TYPE {
		HORIZONTAL, VERTICAL
	}

	private int maxSize;
	private int minSize;
	private TYPE type;
	private int duration;
	private AnimationListener animationListener;

	public StretchAnimation(int maxSize, int minSize, TYPE type, int duration) {
		this.maxSize = maxSize;
		this.minSize = minSize;
		this.type = type;
		this.duration = duration;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public void setOnAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	public void startAnimation(final View view) {
		int current = type == TYPE.HORIZONTAL ? view.getWidth() : view.getHeight();
		// The midpoint uses integer division. With min 100 and max 400 it is 250, so a 120-pixel
		// view grows to 400, while one at 250 or wider shrinks to 100.
		int target = current < (minSize + maxSize) / 2 ? maxSize : minSize;
		ValueAnimator animator = ValueAnimator.ofInt(current, target);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The view must already have layout params, or lp is null here. They are
				// reassigned each frame so the new size triggers a layout.
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				if (type == TYPE.HORIZONTAL) {
					lp.width = (Integer) animation.getAnimatedValue();
				} else {
					lp.height = (Integer) animation.getAnimatedValue();
				}
				view.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The listener field is read when the callback runs, so a listener set after start
				// still gets the end call.
				if (animationListener != null) {
					animationListener.animationStart(view);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animationListener != null) {
					animationListener.animationEnd(view);
				}
			}
		});
		animator.start();
	}

	public interface AnimationListener {
		void animationStart(View v);

		void animationEnd(View v);
	}
}
