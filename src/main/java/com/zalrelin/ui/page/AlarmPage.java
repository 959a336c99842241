/*
 * A swipe-to-send delay alarm page whose single view has four looks: default, confirm, sending and
 * sent. The state is chosen by an integer flag. The constructor stores the flag and passes it to
 * setViewStatus, which rewrites the title, description, arrow visibility and background for that
 * state. setViewStatus uses the views created in initView, so initView must have run before any
 * state is applied.
 */
package com.zalrelin.ui.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.base.BasePage;

/**
 * 包含四个状态：默认状态，点击状态，正在发送状态，发送成功状态
 */
public class AlarmPage extends BasePage {

    private TextView tvTitle;
    private TextView tvDesc;
    private ProgressDialog pd;

    /**
     * The four states handled by setViewStatus; any other value is still stored in flag but leaves
     * the view as it was.
     */
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_CONFIRM = 1;
    public static final int FLAG_SENDING = 2;
    public static final int FLAG_DELAY_SUCCESS = 3;
    private ImageView ivArr;

    private AlphaAnimation confirmTextAnim;
    private View rootView;
    private int flag;

    public AlarmPage(Context mContext, int flag) {
        super(mContext);
        this.flag = flag;
        setViewStatus(flag);
    }

    @Override
    public View initView() {
        rootView = View.inflate(mContext, R.layout.page_start_car, null);
        ivArr = (ImageView) rootView.findViewById(R.id.ivArr);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);

        pd = new ProgressDialog(mContext);
        pd.setMessage("发送中..");

        initAnimation();
        return rootView;
    }

    /**
     * Builds the two-second fade-in, from fully transparent to opaque, that plays on the title
     * when the confirm state is entered.
     */
    public void initAnimation() {
        confirmTextAnim = new AlphaAnimation(0, 1);
        confirmTextAnim.setDuration(2000);
    }

    @Override
    public void setViewStatus(final int flag) {
        this.flag = flag;
        switch (flag) {
            case FLAG_DEFAULT://普通状态
                rootView.setBackgroundResource(R.color.color_alarm_pressed);
                ivArr.setVisibility(View.VISIBLE);
                tvTitle.setText("延误");
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText("滑动发送延误警报");
                break;
            case FLAG_CONFIRM://点击后，滑向最后的状态
                ivArr.setVisibility(View.GONE);
                tvTitle.setText("确认");
                tvDesc.setVisibility(View.GONE);
                tvTitle.startAnimation(confirmTextAnim);
                // The background resource must be an animation list, because getBackground is cast
                // to AnimationDrawable on the next line.
                rootView.setBackgroundResource(R.anim.anim_alarm);
                final AnimationDrawable focusAnim = (AnimationDrawable) rootView.getBackground();
                // Starting is posted to the view's message queue rather than done inline, so that
                // the frame animation begins after the current setup pass.
                rootView.post(new Runnable() {

                    @Override
                    public void run() {
                        focusAnim.start();
                    }
                });
                break;
            case FLAG_SENDING:
                ivArr.setVisibility(View.GONE);
                tvTitle.setText("发送中");
                tvDesc.setVisibility(View.GONE);
                rootView.setBackgroundResource(R.anim.anim_alarm_loading);
                final AnimationDrawable sendingAnim = (AnimationDrawable) rootView.getBackground();
                rootView.post(new Runnable() {

                    @Override
                    public void run() {
                        sendingAnim.start();
                    }
                });
                break;
            case FLAG_DELAY_SUCCESS:
                ivArr.setVisibility(View.GONE);
                tvDesc.setVisibility(View.VISIBLE);
                tvTitle.setText("发送成功 ");
                tvDesc.setText("已通知本班次乘客延误");
                // A flat gray background replaces the animated drawable of the earlier states.
                rootView.setBackgroundColor(Color.rgb(169, 169, 169));
                break;
        }
    }


    /**
     * Returns the state last passed to setViewStatus.
     */
    public int getFlag() {
        return flag;
    }

}
