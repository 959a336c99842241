/*
 * Shows one panel that moves through a slide prompt, a confirm prompt and a sending state for two
 * flows, starting and ending, chosen by the integer flags below. The constructor stores the flag
 * and calls setViewStatus. That method repaints the background, swaps the title and hint, and
 * starts the matching animation. startSlideAnim plays a frame animation on the arrow,
 * startConfirmAnim runs the pulse set built by initAnimation, and the sending state hides the
 * arrow and spins a loading image. setViewStatus dereferences the views and confirmAnim that
 * initView assigns, so initView must have run before it.
 */
package com.zalrelin.ui.page;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.base.BasePage;

public class StartCarPage extends BasePage {
	
	/**
	 * Start-flow states. setViewStatus compares the flag against these and the end-flow values
	 * below, and the sending value of either flow shares one branch.
	 */
	public static final int FLAG_START_CAR_DEFAULT=0;
	public static final int FLAG_START_CAR_CONFIRM=1;
	public static final int FLAG_START_CAR_SENDING=2;

	public static final int FLAG_END_CAR_DEFAULT=3;
	public static final int FLAG_END_CAR_CONFIRM=4;
	public static final int FLAG_END_CAR_SENDING=5;
	

	public StartCarPage(Context mContext, int flag) {
		super(mContext);
		this.flag = flag;
		setViewStatus(flag);
	}

	private View rootView;
	private ImageView ivArr;
	private TextView tvTitle;
	private TextView tvDesc;
	private ImageView ivSending;
	private int flag;

	@Override
	public View initView() {
		rootView = View.inflate(mContext, R.layout.page_start_car, null);
		ivArr = (ImageView) rootView.findViewById(R.id.ivArr);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
		ivSending = (ImageView) rootView.findViewById(R.id.ivSending);
		initAnimation();
		return rootView;
	}

	/**
	 * A flag outside the six constants only updates the stored flag and leaves the views as they
	 * were. Each prompt branch clears ivSending's rotation before starting its own arrow
	 * animation, so going from sending back to a prompt stops the spinner.
	 */
	@Override
	public void setViewStatus(int flag) {
		this.flag = flag;
		if (flag == FLAG_START_CAR_DEFAULT) {
			rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_ff9600));
			ivSending.setVisibility(View.GONE);
			ivSending.clearAnimation();
			tvDesc.setVisibility(View.VISIBLE);
			tvTitle.setText("发车");
			tvDesc.setText("滑动后点击发车");
			startSlideAnim();
		} else if (flag == FLAG_START_CAR_CONFIRM) {
			rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f07c00));
			ivSending.setVisibility(View.GONE);
			ivSending.clearAnimation();
			tvDesc.setVisibility(View.GONE);
			tvTitle.setText("确认");
			startConfirmAnim();
		} else if (flag == FLAG_END_CAR_DEFAULT) {
			rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f14242));
			ivSending.setVisibility(View.GONE);
			ivSending.clearAnimation();
			tvDesc.setVisibility(View.VISIBLE);
			tvTitle.setText("收车");
			tvDesc.setText("滑动后点击收车");
			startSlideAnim();
		} else if (flag == FLAG_END_CAR_CONFIRM) {
			rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f07c00));
			ivSending.setVisibility(View.GONE);
			ivSending.clearAnimation();
			tvDesc.setVisibility(View.GONE);
			tvTitle.setText("确认");
			startConfirmAnim();
		} else if (flag == FLAG_END_CAR_SENDING || flag == FLAG_START_CAR_SENDING) {
			rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_f07c00));
			ivSending.setVisibility(View.VISIBLE);
			ivSending.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_loading));
			ivArr.setVisibility(View.GONE);
			confirmAnim.cancel();
			ivArr.clearAnimation();
			tvTitle.setText("发送中");
			tvDesc.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels the pulse first so that switching from confirm to default does not leave it running
	 * under the frame animation. slide_anim must resolve to an AnimationDrawable, or the cast
	 * below throws.
	 */
	private void startSlideAnim() {
		ivArr.setVisibility(View.VISIBLE);
		confirmAnim.cancel();
		ivArr.clearAnimation();
		ivArr.setImageResource(R.drawable.slide_anim);
		final AnimationDrawable anim = (AnimationDrawable) ivArr.getDrawable();

		// Starting is posted to the view's queue instead of being done here, so it runs after the
		// current call chain returns.
		ivArr.post(new Runnable() {

			@Override
			public void run() {
				anim.start();
			}
		});

	}

	private void startConfirmAnim() {
		ivArr.setVisibility(View.VISIBLE);
		// Clears any background resource before showing the focus icon, which the pulse then
		// scales and fades.
		ivArr.setBackgroundResource(0);
		ivArr.setImageResource(R.drawable.icon_focus_anim);
		ivArr.setAnimation(confirmAnim);
		confirmAnim.start();
	}

	private AnimationSet confirmAnim;

	/**
	 * Builds the pulse once. After a 500 ms offset, each 1000 ms cycle grows the icon from nothing
	 * to 8 times its size around its centre while fading it from opaque to transparent, and it
	 * repeats without end.
	 */
	private void initAnimation() {
		confirmAnim = new AnimationSet(true);
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 8f, 0f, 8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		alphaAnim.setStartOffset(500);
		scaleAnim.setStartOffset(500);
		alphaAnim.setDuration(1000);
		scaleAnim.setDuration(1000);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		scaleAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setInterpolator(new LinearInterpolator());
		scaleAnim.setInterpolator(new LinearInterpolator());
		confirmAnim.addAnimation(alphaAnim);
		confirmAnim.addAnimation(scaleAnim);
	}

}
