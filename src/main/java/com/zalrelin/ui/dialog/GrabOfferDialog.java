/*
 * Shows an incoming order offer to a driver with the distance to the start, departure timing,
 * route, trip length and the seconds left before reassignment. It also reads the distance and
 * timing aloud through a speech synthesizer. The constructor runs initView, initData, initSpeech
 * and initTimer in that order, because data binding writes into the views and builds the spoken
 * text. A one-second timer counts idle seconds, closing the dialog after 30 untouched seconds, and
 * posts a decrement of the reassignment countdown. Accepting sends a confirm-order request handled
 * by the callbacks here; rejecting or opening details leaves through dismissNotRefresh, while
 * dismiss posts a list refresh event.
 */
package com.zalrelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.R;
import com.zalrelin.base.BaseActivity;
import com.zalrelin.entity.GrabOfferInfo;
import com.zalrelin.event.CarRentalRefreshEvent;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.RejectOrderActivity;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GrabOfferDialog extends Dialog implements View.OnClickListener, UrlHttpListener<String> {
    private Context mContext;

    private TextView tvFirstTitle;
    private TextView tvSecondaryTitle;
    private TextView tvStartSite;
    private TextView tvEndSite;
    private TextView tvToOrderDetail;
    private TextView tvStroke;
    private TextView tvCountTime;
    private TextView negativeButton;
    private TextView positiveButton;

    /**
     * Token sent with the confirm request and matched in onSuccess and onFailure to pick out its
     * response.
     */
    private static final int REQUEST_CAR_RENTAL_CONFIRM_ORDER = 1;

    /*对话框停留时间*/
    private static final int DIALOG_SHOW_TIME = 30;
    /**
     * Seconds since creation or the last touch. It is written from the timer thread and from
     * onTouchEvent, hence the lock on the dialog.
     */
    private int mSecond = 0;
    private Timer mTimer;
    /**
     * Seconds until reassignment, set in initData and decremented on each tick. It stays 0 when
     * the deadline has already passed, so the first tick hides the countdown.
     */
    private int mOrderRemainingTime = 0;

    /**
     * Bound to the looper of the thread that constructs the dialog, so posted refreshes run on
     * that thread.
     */
    private Handler mHandler = new Handler();
    private GrabOfferInfo mGrabOfferInfo;
    private SpeechSynthesizer mTts;
    private String voiceStr;

    /**
     * Three hours in milliseconds, 10,800,000.
     */
    private static final int START_TIME_LIMIT = 3 * 60 * 60 * 1000;
    private static String START_DISTANCE = "出发地距您%s公里";

    public GrabOfferDialog(Context context, GrabOfferInfo grabOfferInfo) {
        super(context, R.style.customDialog);
        this.mContext = context;
        mGrabOfferInfo = grabOfferInfo;
        initView();
        initData();
        initSpeech();
        initTimer();
    }

    private void initTimer() {
        mTimer = new Timer();
        // The first tick comes after one second, then one every second until the timer is
        // cancelled on close.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean expired;
                synchronized (GrabOfferDialog.this) {
                    mSecond++;
                    expired = mSecond >= DIALOG_SHOW_TIME;
                }
                // Reaching 30 idle seconds closes through dismiss, which also cancels this timer
                // and posts the refresh event.
                if (expired) {
                    dismiss();
                }
                // The TextView change is handed to mHandler instead of being made on the timer
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCountTime(--mOrderRemainingTime);
                    }
                });

            }
        }, 1000, 1000);
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.dialog_grab_offer, null);
        setContentView(view);
        tvFirstTitle = (TextView) view.findViewById(R.id.tvFirstTitle);
        tvSecondaryTitle = (TextView) view.findViewById(R.id.tvSecondaryTitle);
        tvStartSite = (TextView) view.findViewById(R.id.tvStartSite);
        tvEndSite = (TextView) view.findViewById(R.id.tvEndSite);
        tvToOrderDetail = (TextView) view.findViewById(R.id.tvToOrderDetail);
        tvStroke = (TextView) view.findViewById(R.id.tvStroke);
        tvCountTime = (TextView) view.findViewById(R.id.tvCountTime);
        negativeButton = (TextView) view.findViewById(R.id.negativeButton);
        positiveButton = (TextView) view.findViewById(R.id.positiveButton);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        tvToOrderDetail.setOnClickListener(this);
    }

    private void initData() {
        StringBuffer sb = new StringBuffer();

        /*距离出发地的距离是否显示*/
        long currTime = TimeUtil.getServerTime();
        long lastGpsTime = PrefManager.getPrefLong("pref.last.know.time", 0L);
        // The distance line only appears when the last stored GPS time is within ten minutes
        // (600,000 ms) of server time. Otherwise it is left out of both the title and the spoken
        // text.
        if ((currTime - lastGpsTime) <= 10 * 60 * 1000) {
            LatLng lastLatLng = MyLocationManager.getInstance().getLastKnowLatLng();
            LatLng startLatLng = new LatLng(Double.valueOf(mGrabOfferInfo.startLat), Double.valueOf(mGrabOfferInfo.startLng));
            float distance = AMapUtils.calculateLineDistance(lastLatLng, startLatLng);
            if (distance > 0) {
                // Converts meters to kilometers, e.g. 2345 m becomes 2.345, which StringUtil then
                // formats to one decimal place.
                String distanceStr = String.valueOf(distance / 1000);
                tvFirstTitle.setText(String.format(START_DISTANCE, StringUtil.getFormatDecimalString(distanceStr, 1)));
                sb.append(tvFirstTitle.getText().toString());
            }
        }
        /*距离出发时间*/
        long startTime = TimeUtil.getServerDate(mGrabOfferInfo.startTime).getTime();
        long limitTime = startTime - currTime;
        // For example, 5,400,000 ms left gives hour 1, minute 30 and "1小时30分钟后出发". A start that
        // has already passed yields non-positive parts and an empty text.
        if (limitTime <= START_TIME_LIMIT) {
            int hour = (int) (limitTime / 3600000);
            int minute = (int) ((limitTime % 3600000) / 60000);
            tvSecondaryTitle.setText((hour > 0 ? hour + "小时" : "") +
                    (minute > 0 ? minute + "分钟" : "") +
                    (hour > 0 || minute > 0 ? "后出发" : ""));
        } else if (TimeUtil.isToday(new Date(startTime))) {
            String time = TimeUtil.dateFormatToString(new Date(startTime), "HH:mm");
            tvSecondaryTitle.setText("今天" + time + "出发");
        } else {
            int day = TimeUtil.howManyDays(new Date(startTime), new Date(currTime));
            if (day > 0) {
                String time = TimeUtil.dateFormatToString(new Date(startTime), "HH:mm");
                tvSecondaryTitle.setText(day + "天后，" + time + "出发");
            }
        }

        // voiceStr joins the optional distance line with the timing line; it is read aloud once
        // the synthesizer reports a successful init.
        sb.append(tvSecondaryTitle.getText());
        voiceStr = sb.toString();
        /*出发地*/
        tvStartSite.setText(mGrabOfferInfo.startPlaceDetail);
        /*目的地*/
        tvEndSite.setText(mGrabOfferInfo.endPlaceDetail);

        /*行程公里数*/
        try {
            // The offer's distance is a string in meters. A non-numeric value is caught and leaves
            // the trip length blank.
            double distance = (Double.valueOf(mGrabOfferInfo.distance)) / 1000;
            if (distance > 0) {
                String distanceStr = String.valueOf(distance);
                tvStroke.setText("行程约" + StringUtil.getFormatDecimalString(distanceStr, 1) + "公里");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        /*系统重新派单前的剩余秒数*/
        long orderEndTime = TimeUtil.getServerDate(mGrabOfferInfo.driverEndTime).getTime();
        // Truncated to whole seconds, e.g. 95,800 ms left gives 95.
        if (orderEndTime - currTime > 0) {
            mOrderRemainingTime = (int) ((orderEndTime - currTime) / 1000);
        }
    }

    private void initSpeech() {
        // Field initializers run before the constructor body, so the listener already exists here.
        // Its onInit reads voiceStr, which initData has built.
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
    }

    private void refreshCountTime(int countTime) {
        // For example, 3725 gives 1 hour, 2 minutes and 5 seconds; zero parts are omitted, and a
        // count of zero or less hides the view.
        if (countTime > 0) {
            int hour = countTime / 3600;
            int minute = countTime % 3600 / 60;
            int second = countTime % 60;
            tvCountTime.setText((hour > 0 ? hour + "小时" : "") +
                    (minute > 0 ? minute + "分" : "") +
                    (second > 0 ? second + "秒" : "") +
                    "后，系统重新派单");
        } else {
            tvCountTime.setVisibility(View.GONE);
        }
    }

    /**
     * Closes, stops speech and cancels the timer, without posting the refresh event. It is
     * used when leaving for the order detail or reject screen.
     */
    private void dismissNotRefresh() {
        super.dismiss();
        if (null != mTts) {
            mTts.stopSpeaking();
            mTts.destroy();
        }
        mTimer.cancel();
    }

    @Override
    public void dismiss() {
        // Speech is stopped and the synthesizer destroyed along with the timer, so nothing keeps
        // talking or ticking after close.
        super.dismiss();
        if (null != mTts) {
            mTts.stopSpeaking();
            mTts.destroy();
        }
        mTimer.cancel();
        //抢单抢过了，不管是否成功，列表都要刷新一下
        EventBus.getDefault().post(new CarRentalRefreshEvent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvToOrderDetail:
                // The line-detail URL comes from preferences with a built-in default and passes
                // through UrlHttpUtils.addCommond; the order id is then appended as a query
                // parameter.
                String url = UrlHttpUtils.addCommond(PrefManager.getPrefString("pref_key_line_detail_url", "http://rental-host.example/src/line_detail.html"));
                url = url + "&order_id=" + mGrabOfferInfo.orderId;
                WebViewActivity.startThisActivity(mContext, "订单详情", url);
                // Closes without the refresh event, because the driver is only viewing the order.
                dismissNotRefresh();
                break;

            case R.id.negativeButton:
                showToRejectDialog();
                break;

            case R.id.positiveButton:
                requestConfirmOrder();
                break;
        }
    }

    private void showToRejectDialog() {
        TextView tv = new TextView(mContext);
        tv.setHeight(Utils.dipToPx(mContext, 80));
        tv.setGravity(Gravity.CENTER);
        tv.setText("请描述拒单原因");
        // Asks for confirmation first; only the confirm button opens the reject screen and closes
        // both dialogs.
        CustomDialog.showCustomNoticeDialog(mContext, tv, "现在就去", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RejectOrderActivity.startThisActivity(mContext, mGrabOfferInfo.orderId);
                dialog.dismiss();
                dismissNotRefresh();
            }
        });
    }

    public void requestConfirmOrder() {
        ((BaseActivity) mContext).showProgressDialog();
        // The last used car number from preferences, or empty when none was stored.
        String carNum = PrefManager.getPrefString("pref_key_last_car_number", "");
        UrlHttpManager.getInstance().confirmOrder(this, mGrabOfferInfo.orderId, carNum, REQUEST_CAR_RENTAL_CONFIRM_ORDER);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CAR_RENTAL_CONFIRM_ORDER:
                ((BaseActivity) mContext).dismissDialog();
                // Closes through dismiss whether or not the server accepted, so the list refreshes
                // either way. The success toast only appears for a successful result.
                dismiss();
                if (resultData.isSuccess()) {
                    ToastUtil.showShort("接单成功");
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_CAR_RENTAL_CONFIRM_ORDER:
                ((BaseActivity) mContext).dismissDialog();
                // A failed request keeps the offer open so the driver can retry.
                ToastUtil.showShort("接单失败，请重试");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        synchronized (this) {
            // Any touch restarts the 30-second idle count, keeping the offer open while the driver
            // interacts with it.
            mSecond = 0;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // On failure only the code is logged, and the offer stays up without voice.
            if (code != ErrorCode.SUCCESS) {
                LogUtil.show("初始化失败,错误码：" + code);
            } else {
                // Nothing is spoken when neither title line was set.
                if (!TextUtils.isEmpty(voiceStr)) {
                    setParam();
                    mTts.startSpeaking(voiceStr, new SynthesizerListener() {
                        @Override
                        public void onSpeakBegin() {

                        }

                        @Override
                        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

                        }

                        @Override
                        public void onSpeakPaused() {

                        }

                        @Override
                        public void onSpeakResumed() {

                        }

                        @Override
                        public void onSpeakProgress(int percent, int beginPos, int endPos) {

                        }

                        @Override
                        public void onCompleted(SpeechError speechError) {

                        }

                        @Override
                        public void onEvent(int i, int i1, int i2, Bundle bundle) {

                        }
                    });
                }
            }
        }
    };

    private void setParam() {
        // Resets earlier parameters before the cloud engine, and the voice, speed, pitch and
        // volume from string resources, are applied.
        mTts.setParameter(SpeechConstant.PARAMS, null);
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mTts.setParameter(SpeechConstant.VOICE_NAME, mContext.getString(R.string.preference_default_tts_role));
        mTts.setParameter(SpeechConstant.SPEED, mContext.getString(R.string.preference_default_tts_speed));
        mTts.setParameter(SpeechConstant.PITCH, mContext.getString(R.string.preference_default_tts_pitch));
        mTts.setParameter(SpeechConstant.VOLUME, mContext.getString(R.string.preference_default_tts_volume));
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
        mTts.setParameter(SpeechConstant.REQUEST_AUDIO_FOCUS, "true");
        mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The synthesized audio is also written as a WAV file under msc on external storage.
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/" + "msc" + "/tts.wav");
    }
}
