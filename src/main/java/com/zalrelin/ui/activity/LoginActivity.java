/*
 * A two-step phone-number login screen. The first view takes a mobile number; the second takes the
 * SMS code and submits it. Each network request carries a token constant, and onSuccess and
 * onFailure switch on that token to clear the busy flag that blocked repeat requests. A successful
 * SMS request starts a 60-second TimeCount that locks the get-code button and, at the 40-second
 * mark, reveals a voice-code link; a voice request starts its own 60-second lock. A successful
 * login stores the driver data and token, notifies listeners, connects chat, binds the push alias
 * and closes the screen with RESULT_OK.
 */
package com.zalrelin.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.event.LoginEvent;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.CommonParser;
import com.zalrelin.network.parser.LoginParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.third.ImageLoaderUtil;
import com.zalrelin.ui.view.EditTextWithDel;
import com.zalrelin.utils.CacheFileUtil;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

public class LoginActivity extends SecondaryActivity implements View.OnClickListener {
    /**
     * Time of the last back press on the number view, used for the press-twice-within-2000-ms exit
     * rule.
     */
    private long exitTime = 0;
    /**
     * Tokens are passed with each request and handed back to onSuccess and onFailure to tell the
     * replies apart, so their values must stay distinct.
     */
    private final int LOGIN_TOKEN = 0;
    private final int MSGCODE_TOKEN = 1;
    /**
     * View codes held in viewCode; changeCurrentShowView only changes the layout for these two
     * values.
     */
    private final int MOBILE_NUMBER_VIEW = 4;
    private final int GET_CODE_VIEW = 5;
    private final int VOICE_MSG_TOKEN = 6;
    private TextView btGetCode;
    private EditTextWithDel etMobileNumber;
    private EditTextWithDel etCode;
    private View sendMsgProgressBar;
    private ImageView ivTop;
    private View llCodeLayout;
    private TextView loginBtn;
    private TextView tvDesc;
    private View rlGetCode;
    /**
     * True from the moment an SMS-code request is sent until either callback for MSGCODE_TOKEN
     * clears it, which blocks a second request while one is pending.
     */
    private boolean isSendingMsg = false;
    /**
     * Set when a login request starts and cleared by both LOGIN_TOKEN callbacks.
     */
    private boolean isRequestLogin = false;
    private UrlHttpManager httpManager;
    private Handler handler = new Handler();
    private int viewCode = MOBILE_NUMBER_VIEW;
    /**
     * Refreshed from the number field on every click, and shown in the code view's description
     * text.
     */
    private String strMobileNumber;
    private TextView tvVoiceCode;
    private boolean isSendVoiceMsg;
    private boolean isVoiceTimeCountStart;
    private ScrollView scrollview;
    /**
     * True while the SMS countdown runs; onFinish resets it, which lets the next-step button
     * request a code again.
     */
    private boolean isTimeCountStart = false;
    private TimeCount timeCount;
    private VoiceTimeCount voiceTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleView("司机登录", null);
        goneBackBtn();
        goneBottomLine();
        // View lookup must come before changeCurrentShowView, which touches those views.
        findView();
        changeCurrentShowView(MOBILE_NUMBER_VIEW);
        httpManager = UrlHttpManager.getInstance();
        initData();
    }

    private void findView() {
        btGetCode = (TextView) findViewById(R.id.btGetCode);
        etMobileNumber = (EditTextWithDel) findViewById(R.id.etMobileNumber);
        etCode = (EditTextWithDel) findViewById(R.id.etCode);
        sendMsgProgressBar = findViewById(R.id.sendMsgProgressBar);
        ivTop = (ImageView) findViewById(R.id.ivTop);
        llCodeLayout = findViewById(R.id.llCodeLayout);
        loginBtn = (TextView) findViewById(R.id.loginBtn);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        rlGetCode = findViewById(R.id.rlGetCode);
        tvVoiceCode = (TextView) findViewById(R.id.tvVoiceCode);
        tvVoiceCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  // 下划线
        tvVoiceCode.getPaint().setAntiAlias(true);//抗锯齿
        tvVoiceCode.setOnClickListener(this);

        scrollview = (ScrollView) findViewById(R.id.scrollView);
        // Asks the scroll view's parents not to intercept its touch events.
        scrollview.requestDisallowInterceptTouchEvent(true);

        //触摸输入框后将页面上推
        etMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // Hands the event to the field's own onTouch first. Returning false below leaves
                // the event unconsumed, so normal EditText handling such as focus still runs.
                etMobileNumber.onTouch(view, motionEvent);
                // The 300 ms delay gives the soft keyboard time to resize the layout before the
                // page scrolls to the bottom. ScrollView clamps the requested offset to its
                // maximum scroll.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.scrollTo(0, scrollview.getHeight());
                    }
                }, 300);
                return false;
            }
        });

        //触摸输入框后将页面上推
        etCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                etCode.onTouch(view, motionEvent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.scrollTo(0, scrollview.getHeight());
                    }
                }, 300);
                return false;
            }
        });

        // The default top image is shown first and replaced only if cached common data exists, so
        // an empty cache leaves the built-in drawable.
        CacheFileUtil.getCache("cache.key.common.data", new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String strJson) {
                String default_top_img = "drawable://" + R.drawable.login_top;
                setTopImageView(default_top_img);
                if (!StringUtil.isEmptyString(strJson)) {
                    CommonParser parser = new CommonParser();
                    parser.parser(strJson);
                    setTopImageView(parser.bannerImg);
                }
            }
        });

        loginBtn.setOnClickListener(this);
        btGetCode.setOnClickListener(this);
    }

    private void initData() {
    }

    private void setTopImageView(String url) {
        ImageLoader.getInstance().displayImage(url, ivTop, ImageLoaderUtil.getImgDisplayImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // Scales the image height to the screen width, keeping its aspect ratio. For
                    // example, a 750x300 image on a 1080-pixel-wide screen gives 1080*300/750 =
                    // 432.
                    int height = (int) ((float) (Global.screenWidth * loadedImage.getHeight()) / loadedImage.getWidth());
                    ivTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }
            }
        });
    }

    /**
     * The parameter shadows the field and is copied into it at the end, so onClick and
     * onBackPressed see the new view.
     */
    private void changeCurrentShowView(int viewCode) {
        if (viewCode == MOBILE_NUMBER_VIEW) {
            tvVoiceCode.setVisibility(View.GONE);
            etMobileNumber.setVisibility(View.VISIBLE);
            llCodeLayout.setVisibility(View.GONE);
            tvDesc.setText("输入您的手机号，获得验证码");
            loginBtn.setText("下一步");
        } else if (viewCode == GET_CODE_VIEW) {
            // The voice link is shown again only if an earlier countdown already passed its
            // 40-second mark.
            checkIsShowVoiceCode();
            etMobileNumber.setVisibility(View.GONE);
            llCodeLayout.setVisibility(View.VISIBLE);
            tvDesc.setText("验证码即将发送至" + strMobileNumber);
            loginBtn.setText("登录");
        }
        this.viewCode = viewCode;
    }

    /**
     * Set once the SMS countdown reaches 40 seconds remaining, and never reset in this class.
     */
    private boolean isShowVoice;

    private void checkIsShowVoiceCode() {
        tvVoiceCode.setVisibility(isShowVoice ? View.VISIBLE : View.GONE);
    }

    private void showSendMsgProgressView() {
        sendMsgProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideSendMsgProgressView() {
        sendMsgProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both fields are re-read on every click, so the number used by any button reflects the
        // latest text.
        strMobileNumber = etMobileNumber.getText().toString().trim();
        final String strMsgCode = etCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btGetCode: {
                // The busy flag stops overlapping requests; during the countdown the button is
                // also made non-clickable by onTick.
                if (!isSendingMsg) {
                    showSendMsgProgressView();
                    isSendingMsg = true;
                    requestMsgCode(strMobileNumber);
                }
            }
            break;
            case R.id.loginBtn: {
                if (viewCode == MOBILE_NUMBER_VIEW) {
                    if (TextUtils.isEmpty(strMobileNumber)) {
                        ToastUtil.show("手机号码不能为空", 0);
                        return;
                    }
                    // Accepts exactly 11 digits starting with 1. For example, 13812345678 passes,
                    // while 2381234567 and 138123456789 fail.
                    if (!strMobileNumber.matches("^1\\d{10}$")) {
                        ToastUtil.show("请输入正确的手机号码", 0);
                        return;
                    }
                    changeCurrentShowView(GET_CODE_VIEW);
                    // Waits 200 ms after the code field becomes visible, then focuses it and opens
                    // the keyboard.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etCode.requestFocus();
                            InputMethodManager inputManager =
                                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(etCode, 0);
                        }
                    }, 200);

                    // A code is sent automatically only if no request is pending and no countdown
                    // is running. Going back and pressing next again within 60 seconds therefore
                    // does not resend.
                    if (!isSendingMsg && !isTimeCountStart) {
                        showSendMsgProgressView();
                        isSendingMsg = true;
                        requestMsgCode(strMobileNumber);
                    }
                } else if (viewCode == GET_CODE_VIEW) {
                    if (TextUtils.isEmpty(strMsgCode)) {
                        ToastUtil.show("验证码不能为空", 0);
                        return;
                    }
                    // The dialog is dismissed by both LOGIN_TOKEN callbacks, whatever the outcome.
                    showProgressDialog("登录中，请稍候...");
                    requestLogin(strMobileNumber, strMsgCode);
                }
            }
            break;
            case R.id.tvVoiceCode: {
                if (TextUtils.isEmpty(strMobileNumber)) {
                    ToastUtil.show("手机号码不能为空", 0);
                    return;
                }
                if (!strMobileNumber.matches("^1\\d{10}$")) {
                    ToastUtil.show("请输入正确的手机号码", 0);
                    return;
                }
                // Skips the request while one is pending or the 60-second voice lock is active.
                if (!isSendVoiceMsg && !isVoiceTimeCountStart) {
                    showLoadingMsgDialog();
                    isSendVoiceMsg = true;
                    requestVoiceMsg(strMobileNumber);
                }
            }
            break;
        }
    }

    private void requestVoiceMsg(String strMobileNumber) {
        // Each request passes this activity as the callback and its token, which routes the reply
        // into onSuccess or onFailure below.
        httpManager.sendVoiceMsg(this, strMobileNumber, VOICE_MSG_TOKEN);
    }

    private void requestLogin(String strMobileNumber, String auth_code) {
        isRequestLogin = true;
        httpManager.login(this, strMobileNumber, auth_code, LOGIN_TOKEN);
    }

    private void requestMsgCode(String strMobileNumber) {
        httpManager.authMsg(this, strMobileNumber, MSGCODE_TOKEN);
    }

    /**
     * Drives the get-code button's countdown. It is created and started only after the server
     * confirms an SMS was sent.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btGetCode.setText("获取验证码");
            btGetCode.setClickable(true);
            isTimeCountStart = false;
            rlGetCode.setBackgroundResource(R.drawable.shape_white_round_rect_hollow_full_line);
            btGetCode.setTextColor(getResources().getColor(R.color.color_333333));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btGetCode.setClickable(false);
            // Shows whole seconds left, truncated. For example, 59999 ms displays as 59.
            btGetCode.setText(millisUntilFinished / 1000 + "秒");
            rlGetCode.setBackgroundResource(R.drawable.shape_gray_round_rect_hollow_full_line);
            btGetCode.setTextColor(getResources().getColor(R.color.color_white));
            if (millisUntilFinished == 0) {
                isTimeCountStart = false;
            } else if (millisUntilFinished / 1000 == 40) {
                isShowVoice = true;
                checkIsShowVoiceCode();
            }
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case MSGCODE_TOKEN: {
                isSendingMsg = false;
                hideSendMsgProgressView();
                if (resultData.code == ResultData.SUCCESS) {
                    // Resets the button look and the flag of any earlier countdown before a new
                    // one is assigned.
                    if (timeCount != null) {
                        timeCount.onFinish();
                    }
                    // A 60-second countdown ticking once per second.
                    timeCount = new TimeCount(60000, 1000);//构造CountDownTimer对象
                    timeCount.start();//开始计时
                    isTimeCountStart = true;
                    etCode.requestFocus();
                } else {
                    // Known server codes get fixed messages. Any other code shows the server
                    // message followed by the code in brackets, for example "msg[1009]".
                    if (resultData.code == 1001) {
                        ToastUtil.show("手机号码格式错误", 0);
                    } else if (resultData.code == 1002) {
                        ToastUtil.show("短信发送太频繁", 0);
                    } else if (resultData.code == 1003) {
                        ToastUtil.show("短信发送失败", 0);
                    } else if (resultData.code == 1004) {
                        ToastUtil.show("当天短信已超限", 0);
                    } else {
                        ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                    }
                }
            }
            break;

            case VOICE_MSG_TOKEN: {
                dissMissLoadingMsgDialog();
                isSendVoiceMsg = false;
                // On success, the link text changes to a notice and a 60-second lock on voice
                // requests begins.
                if (resultData.isSuccess()) {
                    tvVoiceCode.setText("验证码将以400开头的电话通知您，请注意接听");
                    voiceTimeCount = new VoiceTimeCount(60000, 1000);
                    voiceTimeCount.start();
                    isVoiceTimeCountStart = true;
                } else {
                    if (resultData.code == 1001) {
                        ToastUtil.show("手机号码格式错误", 0);
                    } else if (resultData.code == 1002) {
                        ToastUtil.show("验证码发送太频繁", 0);
                    } else if (resultData.code == 1003) {
                        ToastUtil.show("验证码发送失败", 0);
                    } else if (resultData.code == 1004) {
                        ToastUtil.show("您今天发送的请求已达最高次数限制，请明天再试", 0);
                    } else {
                        ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                    }
                }
            }
            break;

            case LOGIN_TOKEN: {
                isRequestLogin = false;
                dismissDialog();
                if (resultData.isSuccess()) {
                    // The successful login result is expected to inflate into a LoginParser
                    // holding the user id, mobile and token.
                    LoginParser loginParser = (LoginParser) resultData.inflater();
                    DriverInfo driverInfo = new DriverInfo();
                    driverInfo.driverId = loginParser.userId;
                    driverInfo.mobile = loginParser.mobile;
                    // Driver data is saved before bindAlias reads the id back through
                    // getDriverInfo, so this order must stay.
                    GApp.instance().saveDriverInfo(driverInfo);
                    GApp.instance().setToken(loginParser.token);
                    // Other parts of the app learn about the login through both the status
                    // listener and the event bus, and chat connects only after the token is
                    // stored.
                    StatusListenerManager.getInstance().notifyListener(Global.STATUS_LOGIN, null);
                    EventBus.getDefault().post(new LoginEvent());
                    ChatManager.getInstance().connect();
                    //绑定推送id到driverId
                    PushManager.getInstance().bindAlias(this, GApp.instance().getDriverInfo().driverId + "");
                    // RESULT_OK tells the calling screen that login completed.
                    setResult(RESULT_OK);
                    finish();
                } else if (resultData.code == 1101) {
                    ToastUtil.show("短信验证码错误", 0);
                } else if (resultData.code == 1102) {
                    ToastUtil.show("短信验证码已失效", 0);
                } else if (resultData.code == 1103) {
                    ToastUtil.show("无效的手机号码", 0);
                } else if (resultData.code == 1104) {
                    ToastUtil.show("无效的设备ID", 0);
                } else {
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                }
            }
            break;
        }
    }

    /**
     * Failures only clear the busy flag and hide the progress UI. No countdown starts, so the user
     * can retry at once.
     */
    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case MSGCODE_TOKEN:
                isSendingMsg = false;
                hideSendMsgProgressView();
                ToastUtil.showShort("网络错误，请重试");
                break;

            case VOICE_MSG_TOKEN: {
                dissMissLoadingMsgDialog();
                ToastUtil.showShort("网络错误，请重试");
                isSendVoiceMsg = false;
            }
            break;

            case LOGIN_TOKEN:
                isRequestLogin = false;
                ToastUtil.showShort("网络错误，请重试");
                dismissDialog();
                break;
        }
    }

    @Override
    public void onRetryClick() {
    }

    @Override
    public void onBackPressed() {
        // In the code view, back returns to the number view without cancelling any countdown.
        if (viewCode == GET_CODE_VIEW) {
            changeCurrentShowView(MOBILE_NUMBER_VIEW);
        } else {
            // On the number view, the first press records the time and shows a hint; a second
            // press within 2000 ms closes the screen. Presses at 0 and 1500 ms close it, while
            // presses at 0 and 2500 ms show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(LoginActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    /**
     * Created lazily on the first voice request and reused afterwards.
     */
    private ProgressDialog pd;

    private void showLoadingMsgDialog() {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("加载中");
        }
        pd.show();
    }

    private void dissMissLoadingMsgDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }


    /**
     * Locks voice-code requests for 60 seconds. Only onFinish acts: it restores the link text and
     * clears isVoiceTimeCountStart.
     */
    class VoiceTimeCount extends CountDownTimer {
        public VoiceTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tvVoiceCode.setText("没收到短信? 点此接收电话验证码");
            isVoiceTimeCountStart = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }


    @Override
    public void onDestroy() {
        // Cancels both countdowns so their callbacks do not touch this screen's views after it is
        // destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        if (voiceTimeCount != null) {
            voiceTimeCount.cancel();
        }
        super.onDestroy();
    }

}
