/*
 * Lets a driver send an accident or traffic-jam notice for an order. Each photo in the grid is
 * uploaded as its own request, and the returned URLs are joined and submitted as a record together
 * with the typed text. After that, the local photos and the text are posted as messages to the
 * group chat for the order's line. Network results come back through onSuccess and onFailure,
 * keyed by token, and shared counters for pending uploads and for queued and processed chat
 * messages decide when each stage is done. processResult is the only place that sets RESULT_OK and
 * finishes.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.methods.chat.ConversationHelper;
import com.zalrelin.methods.chat.MessageAgent;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ChatRoomInfoParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.network.parser.UploadImageParser;
import com.zalrelin.ui.adapter.DriverAccidentNotifyAdapter;
import com.zalrelin.ui.view.OptionDialog;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.TimeUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;
import com.yongchun.library.utils.FileUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 事故通知/堵车通知页面
 */
public class DriverAccidentNotifyActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * 堵车通知
     */
    public static final int NOTIFY_CAR_BUSY = 1;

    /**
     * 事故通知
     */
    public static int NOTIFY_ACCIDENT_NOTIFY = 2;

    private GridView mGridView;
    private EditText mEditText;
    private TextView tvNumberCount;
    /**
     * Used both by the input length filter and by the remaining-character counter, so the two
     * always agree.
     */
    private final int MAX_NUMBER_COUNT = 150;
    private TextView tvSendNotify;

    /**
     * Request code checked in onActivityResult to recognise a returning camera capture.
     */
    private static final int REQUEST_CODE_CAMERA = 0x06;
    /**
     * Intent extra keys; KEY_CAMERA_PATH is also the key under which the pending capture path is
     * saved in the instance state.
     */
    private static String KEY_MYORDER_INFO = "myorder_info";
    private static String KEY_CAMERA_PATH = "camera_path";
    private static String KEY_CONTENT = "content";
    private static String KEY_NOTIFY_TYPE = "notify_type";

    /**
     * Target file path of the most recent capture. It is set before the camera is launched so
     * onActivityResult knows which file to add to the grid.
     */
    private String cameraPath;
    /**
     * Server URLs gathered as uploads succeed; it is cleared at every send, and its size is
     * compared with uploadPathSize to detect when all uploads are in.
     */
    private List<String> uploadImageUrl;
    private MyOrderInfo info;
    private String content;
    private DriverAccidentNotifyAdapter mAdapter;
    private Conversation mConversation;

    /**
     * Photo index 0 uses token 1 and index 1 uses token 2; every later index shares token 3.
     * onSuccess handles all three the same way.
     */
    private final int TOKEN_UPLOAD_IMAGE_1 = 0x01;
    private final int TOKEN_UPLOAD_IMAGE_2 = 0x02;
    private final int TOKEN_UPLOAD_IMAGE_3 = 0x03;
    private final int TOKEN_SUBMIT_RECORD = 0x04;

    //事故通知/堵车通知
    private int notifyType = 0;
    /**
     * Kept as the title when notifyType matches neither constant, for example the default 0.
     */
    private String title = "事故通知";

    /**
     * 启动这个Activity的Intent
     */
    public static void startThisActivityForResult(Activity activity, MyOrderInfo info, String path, String content, int notifyType, int requestCode) {
        // The caller receives RESULT_OK under requestCode only after the chat messages have been
        // processed.
        Intent intent = new Intent(activity, DriverAccidentNotifyActivity.class);
        intent.putExtra(KEY_MYORDER_INFO, info);
        intent.putExtra(KEY_CAMERA_PATH, path);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_NOTIFY_TYPE, notifyType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setTitleView because the title depends on notifyType.
        getIntentData();

        setTitleView(title, null);

        setContentView(R.layout.activity_accident_notify);

        // initData uses the grid and edit text, so the views must be bound first.
        initView();

        initData();

        // Runs after initData has seeded the grid from the intent, so a restored path only affects
        // a camera result that is still pending.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA_PATH)) {
            cameraPath = savedInstanceState.getString(KEY_CAMERA_PATH);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture path so that a camera result arriving after the activity is recreated
        // can still locate its file.
        outState.putString(KEY_CAMERA_PATH, cameraPath);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        cameraPath = intent.getStringExtra(KEY_CAMERA_PATH);
        content = intent.getStringExtra(KEY_CONTENT);
        info = (MyOrderInfo) intent.getSerializableExtra(KEY_MYORDER_INFO);
        notifyType = intent.getIntExtra(KEY_NOTIFY_TYPE, 0);
        if (notifyType == NOTIFY_CAR_BUSY) {
            title = "堵车通知";
        } else if (notifyType == NOTIFY_ACCIDENT_NOTIFY) {
            title = "事故通知";
        }
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.mGridView);
        mEditText = (EditText) findViewById(R.id.mEditText);
        tvNumberCount = (TextView) findViewById(R.id.tvNumberCount);
        tvSendNotify = (TextView) findViewById(R.id.tvSendNotify);

        //最大输入字数限制
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NUMBER_COUNT)});

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text of length 40 shows 150 - 40 = 110 remaining characters.
                int residueCount = MAX_NUMBER_COUNT - s.length();
                tvNumberCount.setText("还可以输入" + residueCount + "字");
            }
        });

        // The button's clicks are routed through OnEventClickListener with an event tag, with this
        // activity passed as the click handler.
        tvSendNotify.setOnClickListener(new OnEventClickListener("fstzdj", this));
    }

    private void initData() {
        ArrayList<String> pathList = new ArrayList<>();
        // Only a non-empty path from the intent seeds the grid. The adapter's list is the source
        // of photos when sending.
        if (!TextUtils.isEmpty(cameraPath)) {
            pathList.add(cameraPath);
        }
        uploadImageUrl = new ArrayList<>();
        mAdapter = new DriverAccidentNotifyAdapter(this, pathList);
        mAdapter.setOnAddCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera opens only if an app can handle the capture intent; otherwise the tap
                // does nothing.
                if (camera.resolveActivity(getPackageManager()) != null) {
                    File imageFile = FileUtils.createCameraFile(DriverAccidentNotifyActivity.this);
                    cameraPath = imageFile.getAbsolutePath();
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    startActivityForResult(camera, REQUEST_CODE_CAMERA);
                }
            }
        });
        mGridView.setAdapter(mAdapter);

        mEditText.setText(content);

    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // The three upload tokens share one branch; submitting the record has its own.
        switch (token) {
            case TOKEN_UPLOAD_IMAGE_1:
            case TOKEN_UPLOAD_IMAGE_2:
            case TOKEN_UPLOAD_IMAGE_3:
                // Decremented on every upload response, success or not, so onClick accepts a new
                // send once all responses are back.
                uploadPendingCount--;
                if (resultData.isSuccess()) {
                    UploadImageParser parser = (UploadImageParser) resultData.inflater();
                    uploadImageUrl.add(parser.url);
                    // Submits only when every photo has a URL. Two URLs "a" and "b" become "a|b|"
                    // in the loop and "a|b" after the delete.
                    if (uploadImageUrl.size() == uploadPathSize) {
                        dismissDialog();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < uploadImageUrl.size(); i++) {
                            sb.append(uploadImageUrl.get(i) + "|");
                        }
                        // Removes the trailing separator; the list holds at least one URL here
                        // because uploadPathSize came from a non-empty list.
                        sb.delete(sb.length() - 1, sb.length());
                        showProgressDialog("提交数据中~", false, false, false);
                        // The record carries the line id, the start date as yyyy-MM-dd, the notify
                        // type, the trimmed text and the joined URLs.
                        UrlHttpManager.getInstance().submitRecord(this, "" + info.togLineId, TimeUtil.dateFormatToString(info.startDate, "yyyy-MM-dd"), "" + notifyType, mEditText.getText().toString().trim(), sb.toString(), TOKEN_SUBMIT_RECORD);
                    }
                } else {
                    // A failed upload closes the dialog. URLs from uploads that succeeded stay in
                    // the list until the next send clears it.
                    dismissDialog();
                    ToastUtil.showShort("[" + resultData.code + "]图片上传失败,请重试");
                }
                break;
            case TOKEN_SUBMIT_RECORD: {
                if (resultData.isSuccess()) {
                    dismissDialog();
                    //将图片和文字发送到聊天室
                    if (uploadLocalPathList != null && uploadLocalPathList.size() > 0) {
                        openChatRoomAndSendMessage(info.togLineId);
                    }

                } else {
                    dismissDialog();
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Only upload requests are counted as pending, so a failed record submission leaves the
        // counter alone.
        if (token != TOKEN_SUBMIT_RECORD) {
            uploadPendingCount--;
        }
        dismissDialog();
        ToastUtil.showShort("[" + responseCode + "]请检查您的网络设置后，再重新发送");
    }

    private void openChatRoomAndSendMessage(long lineId) {
        // A line id of 0 is rejected before any chat work starts.
        if (lineId == 0) {
            ToastUtil.showShort("线路信息异常，ID为0");
        } else {
            //若有缓存,则直接用缓存
            if (!ConversationHelper.isHasCache(lineId)) {
                // When no cached conversation data exists, it is fetched first. Both paths build a
                // GROUP conversation whose target id is the line id as a string.
                showProgressDialog("获取会话中，请稍候...", false, false, false);
                ConversationHelper.getConversationDataOnLine(lineId, new ConversationHelper.OnConversationListener() {
                    @Override
                    public void onSuccess(ChatRoomInfoParser parser) {
                        try {
                            dismissDialog();
                            mConversation = Conversation.obtain(Conversation.ConversationType.GROUP, "" + lineId, "");
                            initChat();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String errorDesc) {
                        dismissDialog();
                        ToastUtil.showShort(errorDesc + "，错误码[" + responseCode + "]");
                    }
                });
            } else {
                mConversation = Conversation.obtain(Conversation.ConversationType.GROUP, "" + lineId, "");
                initChat();
            }
        }
    }

    private void initChat() {
        // Starts a connection when none exists, without waiting for it to complete before sending.
        if (!ChatManager.getInstance().isConnect()) {
            ChatManager.getInstance().connect();
        }
        messageAgent = new MessageAgent(this);
        if (messageAgent != null) {
            showProgressDialog("消息正在发送到聊天室中", false, false, false);
            sendImageAndTextMessage();
        } else {
            ToastUtil.showShort("尚未获取会话对象，请稍后重试");
        }
    }

    private MessageAgent messageAgent;

    /**
     * Decodes each non-empty local path, scales it to a 150dp thumbnail, saves it, and sends an
     * ImageMessage holding both the thumbnail URI and the original URI. Non-blank text is then
     * sent as a TextMessage. sendImageCount and sendContentCount count what was queued; if nothing
     * was queued, only the dialog is closed and the activity stays open.
     */
    private void sendImageAndTextMessage() {
        if (uploadLocalPathList != null) {
            for (int i = 0; i < uploadLocalPathList.size(); i++) {
                String url = uploadLocalPathList.get(i);
                if (!TextUtils.isEmpty(url)) {
                    Uri imageUri = Uri.parse("file://" + url);
                    Bitmap bp = Utils.getBitmapFromUri(this, imageUri);
                    Bitmap thumbnail = Utils.extractMiniThumb(bp, Utils.dipToPx(this, 150), Utils.dipToPx(this, 150));
                    String path = Utils.saveDrawableReturnPath(thumbnail);
                    // When the thumbnail cannot be saved, that image is skipped and not counted,
                    // so it does not hold up processResult.
                    if (TextUtils.isEmpty(path)) {
                        ToastUtil.showShort("图片格式异常！\n请重新选择");
                    } else {
                        Uri thumUri = Uri.parse("file://" + path);
                        ImageMessage imageMessage = ImageMessage.obtain(thumUri, imageUri);
                        sendImageCount++;
                        messageAgent.sendImageMessage(mConversation.getConversationType(), mConversation.getTargetId(), imageMessage, null, null, sendImageMessageCallback);
                    }
                }
            }
        }
        if (!StringUtil.isEmptyString(mEditText.getText().toString().trim())) {
            // The blank check uses trimmed text, but the message carries the text as typed.
            TextMessage textMessage = TextMessage.obtain(mEditText.getText().toString());
            sendContentCount++;
            messageAgent.sendMessage(mConversation.getConversationType(), mConversation.getTargetId(), textMessage, null, sendMessageCallback, null);
        }
        if (sendImageCount == 0 && sendContentCount == 0) {
            dismissDialog();
        }
    }

    /**
     * Each send counter pairs with a process counter that callbacks advance. processResult
     * compares each pair.
     */
    private int sendImageCount = 0;
    private int processImageCount = 0;

    /**
     * Success and error both count as processed, so a single failed text does not keep the
     * activity open.
     */
    private RongIMClient.SendMessageCallback sendMessageCallback = new RongIMClient.SendMessageCallback() {
        @Override
        public void onSuccess(Integer integer) {
            processContentCount += 1;
            processResult();
        }

        @Override
        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
            processContentCount += 1;
            processResult();
        }
    };

    /**
     * Only onSuccess and onError advance processImageCount. onAttached and onProgress just
     * re-check the counts without changing them.
     */
    private RongIMClient.SendImageMessageCallback sendImageMessageCallback = new RongIMClient.SendImageMessageCallback() {
        @Override
        public void onAttached(Message message) {
            processResult();
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            processImageCount += 1;
            processResult();
        }

        @Override
        public void onSuccess(Message message) {
            processImageCount += 1;
            processResult();
        }

        @Override
        public void onProgress(Message message, int i) {
            processResult();
        }
    };

    private int sendContentCount = 0;
    private int processContentCount = 0;

    /**
     * With two images and one text queued, this finishes after two image callbacks and one text
     * callback, because 2 == 2 and 1 == 1.
     */
    private void processResult() {
        if (processImageCount == sendImageCount && processContentCount == sendContentCount) {
            dismissDialog();
            ToastUtil.showShort("发送成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Number of photos at send time; the upload stage is complete when uploadImageUrl reaches this
     * size.
     */
    private int uploadPathSize = 0;
    //尚未返回结果的上传数量
    private int uploadPendingCount = 0;
    /**
     * The adapter's list taken at send time; it drives both the uploads and the later chat
     * messages.
     */
    private List<String> uploadLocalPathList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //发送通知
            case R.id.tvSendNotify: {
                // Refuses a new send while any upload response is still outstanding, which avoids
                // mixing URLs from two rounds.
                if (uploadPendingCount > 0) {
                    ToastUtil.showShort("图片上传中，请稍候");
                    break;
                }
                uploadImageUrl.clear();
                uploadLocalPathList = mAdapter.getList();
                // With no photos, a dialog asks the driver to take one. Its button opens the
                // camera the same way as the grid's add tile, then closes the dialog.
                if (uploadLocalPathList == null || uploadLocalPathList.size() <= 0) {
                    OptionDialog.showOneButtonDialog(this, "提示", "请通过拍现场照片\n向乘客通知您的车辆状况", "马上拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (camera.resolveActivity(getPackageManager()) != null) {
                                File imageFile = FileUtils.createCameraFile(DriverAccidentNotifyActivity.this);
                                cameraPath = imageFile.getAbsolutePath();
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                startActivityForResult(camera, REQUEST_CODE_CAMERA);
                            }
                            dialogInterface.dismiss();
                        }
                    });
                } else {
                    //先上传图片
                    showProgressDialog("提交图片中~", false, false, false);
                    // uploadPendingCount starts equal to the photo count, and each response
                    // decrements it.
                    uploadPathSize = uploadLocalPathList.size();
                    uploadPendingCount = uploadPathSize;
                    for (int i = 0; i < uploadPathSize; i++) {
                        int token;
                        if (i == 0) {
                            token = TOKEN_UPLOAD_IMAGE_1;
                        } else if (i == 1) {
                            token = TOKEN_UPLOAD_IMAGE_2;
                        } else {
                            token = TOKEN_UPLOAD_IMAGE_3;
                        }
                        UrlHttpManager.getInstance().uploadPublicImage(this, uploadLocalPathList.get(i), token);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful captures are handled. A media-scan broadcast makes the new file visible
        // to other apps, and the path is appended to the adapter's list, which is then refreshed.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
            List<String> pathList = mAdapter.getList();

            pathList.add(cameraPath);
            mAdapter.refreshList(pathList);

        }
    }
}
