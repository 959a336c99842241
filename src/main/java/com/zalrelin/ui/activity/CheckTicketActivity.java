/*
 * Checks passenger ticket codes for one line and start date, passed as intent extras, against a
 * locally cached ticket list. On entry it downloads the line's members into TicketInfoDB. Each
 * code submitted from CheckTicketView is looked up there and in CheckedTicketDB: a code with no
 * earlier checks is accepted, and otherwise the earlier check times are listed. A code missing
 * from the cache triggers one new download, at most once per five seconds, after which onSuccess
 * checks the same code again. Results appear in a notice dialog with a success or failure sound,
 * and dismissing the dialog clears the input.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.CheckedTicketDB;
import com.zalrelin.data.TicketInfoDB;
import com.zalrelin.entity.TicketWithCodeInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.PassengerListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.CheckTicketView;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 验票器
 */
public class CheckTicketActivity extends SecondaryActivity implements View.OnClickListener {
    /**
     * This token is sent with every ticket-list request; onSuccess and onFailure act only on it.
     */
    private static final int REQUEST_GET_TICKET_LIST = 1;

    private long lineId;
    private String startDate;
    private TextView tvRightTop;
    private CheckTicketView checkTicketView;

    private long lastOnLineUpdateTime = 0;//上一次联网获取数据的时间
    /**
     * 5 * 1000 = 5000 ms is the minimum gap, counted from lastOnLineUpdateTime, before a missing
     * code may trigger another download.
     */
    private long UPDATE_TIME_MIN_SPACE = 5 * 1000;
    /**
     * This flag is true from getOnLineTicket until the response is handled. onSuccess uses it to
     * re-check onLineCheckCode, and onFailure uses it to decide whether to show the network error.
     */
    private boolean isCheckTicketOnLine = false;//本条验票码是否走联网验证逻辑(验证成功、验证失败都算，没有验证通过则是false)
    private String onLineCheckCode;//走联网验证逻辑的验票码
    private Handler mHandler = new Handler();
    //语音服务
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    /**
     * Maps the sound keys passed to playSound (5 for success, 6 for failure) to SoundPool sample
     * ids.
     */
    private HashMap<Integer, Integer> soundMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ticket);
        showContentLayout();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing lineId extra gives -1, and any non-positive id closes the screen; the
            // return skips sound and view setup for an activity that is finishing.
            lineId = intent.getLongExtra("lineId", -1);
            startDate = intent.getStringExtra("startDate");

            if (lineId <= 0) {
                finish();
                return;
            }
        }

        initSoundPool();
        initView();
        // The first download runs with isCheckTicketOnLine false, so on success it only fills the
        // cache and stamps lastOnLineUpdateTime.
        initData();
    }

    private void initView() {
        tvRightTop = new TextView(this);
        tvRightTop.setText("乘客列表");
        tvRightTop.setTextColor(0xffff9600);
        tvRightTop.setOnClickListener(this);

        setTitleView("验票器", tvRightTop);

        checkTicketView = (CheckTicketView) findViewById(R.id.checkTicketView);
        checkTicketView.setOnCheckTicketClickListener(new CheckTicketView.OnCheckTicketClickListener() {
            @Override
            public void onClick(String inputText, boolean isSelectMax) {
                // Codes are checked only when the view reports isSelectMax true; other clicks do
                // nothing.
                if (isSelectMax) {
                    checkTicket(inputText);
                }
            }
        });
    }

    private void initData() {

        requestTicketData();
    }

    /**
     * 验票逻辑
     *
     * @param inputCode
     */
    private void checkTicket(String inputCode) {

        // A hit in the cached list for this line and date is decided locally; a miss may go online
        // in the else branch below.
        TicketWithCodeInfo ticketInfo = TicketInfoDB.getTicketInfo(inputCode, lineId, startDate);
        if (ticketInfo != null) {
            // Entries are read as millisecond times of earlier checks; a null or empty list means
            // this code has not been checked before, so it is accepted.
            ArrayList<Long> checkedList = CheckedTicketDB.getCheckTicketInfo(lineId, startDate, ticketInfo.ticketCode);
            if (checkedList == null || checkedList.size() == 0) {//验证成功
                playSound(5,1);
                showNoticeDialog(R.drawable.icon_notice_dialog_right, "验票成功！", ticketInfo.userMobile, "下一位", new DialogClickEvent(DialogClickEvent.TYPE_CLOSE));
                CheckedTicketDB.saveTicket(lineId, startDate, ticketInfo.ticketCode);
            } else {//验证失败
                playSound(6,1);
                int checkCount = checkedList.size();
                StringBuffer descSB = new StringBuffer();
                descSB.append(ticketInfo.userMobile + "乘客验证码\n");
                if (checkCount <= 5) {//验证次数不超过5次
                    for (int i = (checkCount - 1); i >= 0; i--) {
                        String chuZuCheDateStr = TimeUtil.dateFormatToString(new Date(checkedList.get(i)), TimeUtil.SERVER_TIME_FORMAT);
                        int xuhao = checkCount - i;
                        if (i == 0) {
                            descSB.append(xuhao + "、已于" + chuZuCheDateStr + "验证成功");
                        } else {
                            descSB.append(xuhao + "、已于" + chuZuCheDateStr + "验证失败\n");
                        }
                    }
                } else {//验证多于5次
                    //先显示最近2次验证记录，再显示...，最后显示第一次成功的验证
                    for (int i = (checkCount - 1); i >= 0; i--) {
                        String chuZuCheDateStr = TimeUtil.dateFormatToString(new Date(checkedList.get(i)), TimeUtil.SERVER_TIME_FORMAT);
                        int xuhao = checkCount - i;
                        if (i == 0) {
                            descSB.append(xuhao + "、已于" + chuZuCheDateStr + "验证成功");
                        } else if (i == 2) {
                            descSB.append("...\n");
                        } else if (i > (checkCount - 3)) {
                            descSB.append(xuhao + "、已于" + chuZuCheDateStr + "验证失败\n");
                        }
                    }
                }
                showNoticeDialog(R.drawable.icon_notice_dialog_wrong, "验票失败！", descSB.toString(), "确定", new DialogClickEvent(DialogClickEvent.TYPE_CLOSE));
                // The failed attempt is saved as well, so later lookups of this code list it too.
                CheckedTicketDB.saveTicket(lineId, startDate, ticketInfo.ticketCode);
            }
        } else {//没有这个验证码，需要走联网验证逻辑
            // Example: if the last download finished at t and a missing code arrives at t+3000 ms,
            // only 3000 of the required 5000 ms have passed, so it fails without going online.
            if (!isCheckTicketOnLine && (System.currentTimeMillis() - lastOnLineUpdateTime >= UPDATE_TIME_MIN_SPACE)) {//一条验票码只能联网验证一次,并且离上次获取数据的时间超过5秒
                onLineCheckCode = inputCode;
                getOnLineTicket();
            } else {
                // This branch is also reached by the re-check from onSuccess: the flag is still
                // true then, so a code still missing after its own download fails here instead of
                // requesting again.
                playSound(6,1);
                showNoticeDialog(R.drawable.icon_notice_dialog_wrong, "验票失败！", "没有该验票码", "确定", new DialogClickEvent(DialogClickEvent.TYPE_CLOSE));
            }
        }
    }

    /**
     * 联网验票
     */
    private void getOnLineTicket() {
        // The progress dialog is closed by dismissDialog in both onSuccess and onFailure.
        showProgressDialog("联网检票中...请稍候");
        // The flag is set before the request, so the success callback knows to re-check the code
        // that was sent for online checking.
        isCheckTicketOnLine = true;
        requestTicketData();
    }


    /**
     * 显示弹窗
     */
    private void showNoticeDialog(int imageRes, String text, String desc,
                                  String btnStr,
                                  DialogInterface.OnClickListener btnClickEvent) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_notice_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        imageView.setImageResource(imageRes);
        textView1.setText(text);
        textView2.setText(desc);
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setContentView(view)
                .setNoticeButton(btnStr, btnClickEvent)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The input is cleared on any dismissal, whether by the button or the back key, so the
        // next code starts empty.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkTicketView.clearText();
            }
        });
        dialog.show();
    }

    private void requestTicketData() {
        // The initial load, online checks and refreshes all use the same token, so they share one
        // path through onSuccess and onFailure.
        UrlHttpManager.getInstance().getLineMember(this, lineId + "", startDate, REQUEST_GET_TICKET_LIST);
    }


    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_TICKET_LIST: {
                // dismissDialog also runs for the initial load, which opened no progress dialog.
                dismissDialog();
                if (resultData.isSuccess()) {
                    PassengerListParser parser = (PassengerListParser) resultData.inflater();
                    // The list is stored before the re-check below, so
                    // checkTicket(onLineCheckCode) can find a newly issued code locally.
                    TicketInfoDB.saveSameLineTicketList(parser.ticketList);
                    lastOnLineUpdateTime = System.currentTimeMillis();
                    if (isCheckTicketOnLine) {
                        checkTicket(onLineCheckCode);
                    }
                } else {
                    // These two codes close the screen; any other failure code shows a dialog
                    // whose refresh button goes online again.
                    if (resultData.code == 8001 || resultData.code == 8002) {//没有乘客或者没有排班
                        checkTicketView.clearText();
                        finish();
                    } else {
                        showNoticeDialog(R.drawable.icon_notice_dialog_warn, "错误码:" + resultData.code, "" + resultData.getMsg(), "刷新", new DialogClickEvent(DialogClickEvent.TYPE_REFRESH_TICKET));
                    }
                }
                // The flag is cleared after every response, including after the re-check above has
                // run with it still true.
                isCheckTicketOnLine = false;
            }
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_TICKET_LIST: {
                dismissDialog();
                // A failure of the initial load is silent; only an online check or a refresh shows
                // the network error with a refresh button.
                if (isCheckTicketOnLine) {
                    showNoticeDialog(R.drawable.icon_notice_dialog_warn, "网络错误！", "", "刷新", new DialogClickEvent(DialogClickEvent.TYPE_REFRESH_TICKET));
                    isCheckTicketOnLine = false;
                }
            }
        }
    }


    /**
     * Button action for notice dialogs, chosen by type: close the dialog, or close it and download
     * again.
     */
    private class DialogClickEvent implements DialogInterface.OnClickListener {
        private static final int TYPE_CLOSE = 0;//关闭弹窗

        private static final int TYPE_REFRESH_TICKET = 1;//刷新验票码列表

        private int type = -1;

        public DialogClickEvent(int type) {
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (type) {
                case TYPE_CLOSE:
                    dialog.dismiss();
                    checkTicketView.clearText();
                    break;
                case TYPE_REFRESH_TICKET:
                    dialog.dismiss();
                    // Refresh goes through getOnLineTicket, so after the download the code sent
                    // for online checking is checked again.
                    getOnLineTicket();
                    break;
            }
        }
    }

    /**
     * 初始化声音服务
     */
    private void initSoundPool() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // maxStreams of 1 lets the pool play one sound at a time.
        mSoundPool = new SoundPool(1,
                AudioManager.STREAM_MUSIC, 0);

        soundMap = new HashMap<>();
        // The keys 5 and 6 are the values callers pass to playSound.
        try {
            //成功声语音
            soundMap.put(5, mSoundPool.load(this, R.raw.check_ticket_success, 1));
            //验证失败
            soundMap.put(6, mSoundPool.load(this, R.raw.check_ticket_failed, 1));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 以最大音量播放指定声音
     */
    public void playSound(int sound, int number) {
        //获取最大音量
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //设置系统音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        float audioCurrentVolume = maxVolume;
        float volumnRatio = audioCurrentVolume;

        // number is SoundPool's loop count, so 1 plays the clip twice; the music stream stays at
        // its maximum volume afterwards.
        mSoundPool.play(soundMap.get(sound), volumnRatio, volumnRatio,
                1, number, 1f);
    }

    @Override
    protected void onDestroy() {
        // mSoundPool is null only when onCreate finished the activity before initSoundPool ran.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        super.onDestroy();
    }

    /**
     * These extras are read in onCreate; lineId must be positive, or the screen closes at once.
     */
    public static void startThisActivity(Activity activity, long lineId, String startDate) {
        Intent startIntent = new Intent(activity, CheckTicketActivity.class);
        startIntent.putExtra("lineId", lineId);
        startIntent.putExtra("startDate", startDate);
        activity.startActivity(startIntent);
    }

    @Override
    public void onClick(View v) {
        // The title's right-side text opens the passenger list for the same line and date.
        if (v == tvRightTop) {//乘客列表
            PassengerListActivity.startThisActivity(this, lineId + "", startDate);
        }
    }
}
