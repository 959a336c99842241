/*
 * Lets a user gather photos of the vehicle in a grid, upload each one, and submit the returned
 * URLs for the order's line and date. It then posts the local images to that line's group chat and
 * opens the chat room. Photos come from the launching intent or from the camera, and the camera
 * target path is kept across recreation through the saved state. A send click starts one upload
 * per image, and onSuccess collects the returned URLs until their count equals the number of
 * images, then joins them with '|' and submits them under TOKEN_SUBMIT_RECORD. After a successful
 * submit the conversation is fetched or reused and each image is sent as a chat message. The send
 * callback finishes the activity once the processed count equals the sent count.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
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
import com.zalrelin.utils.TimeUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;
import com.yongchun.library.utils.FileUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 司机上传车辆形象图片
 * 这里是只有图片上传，不需要输入描述
 */

public class DriverBusImageNotifyActivity extends SecondaryActivity implements View.OnClickListener{
    /**
     * The same KEY_CAMERA_PATH key is used for the launch extra and for the saved instance state,
     * so both hand over the same path.
     */
    private static String KEY_MYORDER_INFO = "myorder_info";
    private static String KEY_CAMERA_PATH = "camera_path";
    private MyOrderInfo info;

    //图片列表
    private GridView mGridView;
    private TextView tvSendNotify;

    private DriverAccidentNotifyAdapter mAdapter;

    private final int MAX_NUMBER_COUNT = 150;

    /**
     * onSuccess handles all three upload tokens the same way. The first image gets 1, the second
     * gets 2 and every later image gets 3, so a token does not identify a single image.
     */
    private final int TOKEN_UPLOAD_IMAGE_1 = 1; //上传的第一张图片
    private final int TOKEN_UPLOAD_IMAGE_2 = 2; //上传的第二张图片
    private final int TOKEN_UPLOAD_IMAGE_3 = 3; //上传的第三张及以后的图片

    /**
     * This token is never counted in uploadPendingCount, so onFailure and onSuccess leave that
     * counter alone for it.
     */
    private final int TOKEN_SUBMIT_RECORD = 4; //提交数据到服务器

    private Conversation mConversation;

    //上传中所需动态数据
    private List<String> uploadLocalPathList;
    /**
     * URLs are added in reply order, not grid order. The list is cleared on each send, and its
     * size is compared with uploadPathSize to detect that every upload has succeeded.
     */
    private List<String> uploadImageUrl;
    /**
     * Set on each send to the number of images in that round.
     */
    private int uploadPathSize = 0;
    //尚未返回结果的上传数量
    private int uploadPendingCount = 0;

    //已发送的图片数量
    private int sendImageCount = 0;
    //图片处理数量
    private int processImageCount = 0;

    /**
     * onActivityResult acts only on this code and only with RESULT_OK.
     */
    private final int REQUEST_CODE_CAMERA = 6;

    //相机拍照的目录
    private String cameraPath;

    /**
     * getIntentData sets this to a fixed string before the title view is built.
     */
    private String title = null;

    /**
     * 当前类与聊天消息中心连接通讯时候的代理类
     */
    private MessageAgent messageAgent;

    /**
     * @param activity
     * @param info        订单信息
     * @param requestCode 请求码,不能为负数
     */
    public static void startThisActivityForResult(Activity activity, MyOrderInfo info, String cameraPath, int requestCode) {
        // info travels as a serializable extra. A null or empty cameraPath leaves the grid empty
        // at start.
        Intent intent = new Intent(activity, DriverBusImageNotifyActivity.class);
        intent.putExtra(KEY_MYORDER_INFO, info);
        intent.putExtra(KEY_CAMERA_PATH, cameraPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitleView because title is only assigned in getIntentData.
        getIntentData();
        setTitleView(title, null);
        setContentView(R.layout.activity_bus_image_notify);
        initView();
        // Runs after initView because it sets the adapter on mGridView.
        initData();
        // A restored path replaces the intent's path, so a camera result that arrives after
        // recreation still adds the file that was just taken. The grid itself was already seeded
        // from the intent path.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(KEY_CAMERA_PATH);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        cameraPath = intent.getStringExtra(KEY_CAMERA_PATH);
        info = (MyOrderInfo) intent.getSerializableExtra(KEY_MYORDER_INFO);
        title = "车辆形象";
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.mGridView);
        tvSendNotify = (TextView) findViewById(R.id.tvSendNotify);
        tvSendNotify.setOnClickListener(new OnEventClickListener("fstzdj", this));
    }

    private void initData() {
        List<String> pathList = null;
        pathList = new ArrayList<String>();
        // With no path the grid starts empty, and a send click then shows the capture prompt
        // instead of uploading.
        if (!TextUtils.isEmpty(cameraPath)) {
            pathList.add(cameraPath);
        }
        uploadImageUrl = new ArrayList<String>();

        mAdapter = new DriverAccidentNotifyAdapter(this, pathList);
        // The file is created and its path stored before the camera launches, because the capture
        // app writes to EXTRA_OUTPUT and does not return a path. If no app handles the intent, the
        // click does nothing.
        mAdapter.setOnAddCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    File cameraFile = FileUtils.createCameraFile(DriverBusImageNotifyActivity.this);
                    cameraPath = cameraFile.getAbsolutePath();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                }
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Upload replies and the final submit are told apart only by token.
        switch (token) {
            case TOKEN_UPLOAD_IMAGE_1:
            case TOKEN_UPLOAD_IMAGE_2:
            case TOKEN_UPLOAD_IMAGE_3: {
                // Lowered for every upload reply, success or not, so a new click is accepted once
                // every reply is in.
                uploadPendingCount--;
                if (resultData.isSuccess()) {
                    UploadImageParser p = (UploadImageParser) resultData.inflater();
                    uploadImageUrl.add(p.url);
                    // Example: with 3 images, the third successful URL brings the size to 3 and
                    // starts the submit. A failed upload never adds a URL, so that round never
                    // reaches the submit.
                    if (uploadImageUrl.size() == uploadPathSize) {
                        dismissDialog();
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < uploadImageUrl.size(); i++) {
                            builder.append(uploadImageUrl.get(i) + "|");
                        }
                        // Removes the trailing separator, so URLs a and b give "a|b|" and then
                        // "a|b". The builder is not empty here because uploadPathSize is at least
                        // 1 whenever uploads run.
                        builder.delete(builder.length() - 1, builder.length());
                        showProgressDialog("提交数据中~", false, false, false);
                        // The line id goes as a string and the start date as yyyy-MM-dd.
                        UrlHttpManager.getInstance().submitBusImage(this,
                                info.togLineId + "", TimeUtil.dateFormatToString(info.startDate, "yyyy-MM-dd"), builder.toString(), TOKEN_SUBMIT_RECORD);
                    }
                } else {
                    // The button is re-enabled at once, even though other uploads from the same
                    // round may still reply.
                    dismissDialog();
                    tvSendNotify.setEnabled(true);
                    ToastUtil.showShort("[" + resultData.code + "]" + "图片上传失败,请重试");

                }
                break;
            }
            case TOKEN_SUBMIT_RECORD: {
                if (resultData.isSuccess()) {
                    dismissDialog();
                    tvSendNotify.setEnabled(true);
                    //发送图片到聊天室
                    if (uploadLocalPathList != null && uploadLocalPathList.size() > 0) {
                        openChatRoomAndSendMessage(info.togLineId);
                    }
                } else {
                    tvSendNotify.setEnabled(true);
                    dismissDialog();
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Only upload failures lower the pending count, matching onSuccess, where the submit reply
        // never touches it.
        if (token != TOKEN_SUBMIT_RECORD) {
            uploadPendingCount--;
        }
        dismissDialog();
        tvSendNotify.setEnabled(true);
        ToastUtil.showShort("[" + responseCode + "]请检查您的网络设置后，再重新发送");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled on every resume, including the return from the camera app.
        tvSendNotify.setEnabled(true);
    }

    /**
     * 打开聊天室并且发送消息
     */
    private void openChatRoomAndSendMessage(final long lineId) {
        // A zero line id stops before any chat work, and the activity stays open.
        if (lineId == 0) {
            ToastUtil.showShort("线路信息异常，ID为0");
            return;
        }
        // Without a cached conversation the line's data is fetched first. In both branches the
        // conversation is a GROUP whose target id is the line id as a string.
        if (!ConversationHelper.isHasCache(lineId)) {
            showProgressDialog("获取会话中，请稍候...", false, false, false);
            ConversationHelper.getConversationDataOnLine(lineId, new ConversationHelper.OnConversationListener() {
                @Override
                public void onSuccess(ChatRoomInfoParser p) {
                    //打开聊天室
                    try {
                        dismissDialog();
                        mConversation = Conversation.obtain(Conversation.ConversationType.GROUP, lineId + "", "");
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
            mConversation = Conversation.obtain(Conversation.ConversationType.GROUP, lineId + "", "");
            initChat();
        }
    }

    private void initChat() {
        // A connect is started when not connected, and sending begins right after it.
        if (!ChatManager.getInstance().isConnect()) {
            ChatManager.getInstance().connect();
        }
        messageAgent = new MessageAgent(this);

        if (messageAgent != null) {
            showProgressDialog("消息正在发送到聊天室中", false, false, false);
            sendImageMessages();
        } else {
            ToastUtil.showShort("尚未获取会话对象，请稍后重试");
        }

    }

    /**
     * 发送图片
     */
    private void sendImageMessages() {
        // Each non-empty path is read into a bitmap, passed with a 150 by 150 dp size to
        // extractMiniThumb and saved. The saved thumbnail and the original file URIs together form
        // one image message.
        if (uploadLocalPathList != null) {
            for (int i = 0; i < uploadLocalPathList.size(); i++) {
                String url = uploadLocalPathList.get(i);
                if (!TextUtils.isEmpty(url)) {
                    Uri pathUri = Uri.parse("file://" + url);
                    Bitmap bitmapFromUri = Utils.getBitmapFromUri(this, pathUri);
                    Bitmap thumBitmap = Utils.extractMiniThumb(bitmapFromUri, Utils.dipToPx(this, 150), Utils.dipToPx(this, 150));
                    String thumUrl = Utils.saveDrawableReturnPath(thumBitmap);
                    // A thumbnail that could not be saved skips the image without counting it, so
                    // the completion check compares only against messages actually sent.
                    if (TextUtils.isEmpty(thumUrl)) {
                        ToastUtil.showShort("图片格式异常！\n请重新选择");
                        continue;
                    }

                    Uri thumUri = Uri.parse("file://" + thumUrl);
                    ImageMessage imageMessage = ImageMessage.obtain(thumUri, pathUri);
                    sendImageCount++;
                    messageAgent.sendImageMessage(mConversation.getConversationType(), mConversation.getTargetId(),
                            imageMessage, null, null, sendImageMessageCallback);
                }

            }
        }
        // With nothing sent no callback will arrive, so the dialog is closed here and the activity
        // stays open.
        if (sendImageCount == 0) {
            dismissDialog();
        }
    }

    /**
     * Only onError and onSuccess advance processImageCount, while every callback re-runs the
     * completion check.
     */
    private RongIMClient.SendImageMessageCallback sendImageMessageCallback = new RongIMClient.SendImageMessageCallback() {
        @Override
        public void onAttached(Message message) {
            //消息被存在本地数据库后的回调
            processResult();
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            processImageCount++;
            processResult();
        }

        @Override
        public void onSuccess(Message message) {
            processImageCount++;
            processResult();
        }

        @Override
        public void onProgress(Message message, int i) {
            //图片发送进度回调
            processResult();
        }
    };

    /**
     * 处理发送结果
     */
    private void processResult() {
        // Example: with 2 messages sent, the second success or error makes both counts 2, so the
        // chat room opens and this activity finishes. Errors count as processed, so a failed
        // message still lets the flow end.
        if (processImageCount == sendImageCount) {
            dismissDialog();
            ToastUtil.showShort("发送成功");
            openChatRoom(info.togLineId);
            finish();
        }
    }

    /**
     * 打开聊天室
     */
    private void openChatRoom(final long lineId) {
        if (lineId == 0) {
            ToastUtil.showShort("线路信息异常，ID为0");
            return;
        }
        // A cached conversation opens the room at once. Otherwise the line's data is fetched
        // first, and the room opens in the callback.
        if (ConversationHelper.isHasCache(lineId)) {
            ChatRoomActivity.startThisActivity(this, lineId);
        } else {
            showProgressDialog("获取会话中，请稍候...");
            ConversationHelper.getConversationDataOnLine(lineId, new ConversationHelper.OnConversationListener() {
                @Override
                public void onSuccess(ChatRoomInfoParser p) {
                    //打开聊天室
                    try {
                        ChatRoomActivity.startThisActivity(DriverBusImageNotifyActivity.this, lineId);
                        dismissDialog();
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
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSendNotify: {
                // A click while uploads are still outstanding is refused, so replies from two
                // rounds never mix in uploadImageUrl.
                if (uploadPendingCount > 0) {
                    ToastUtil.showShort("图片上传中，请稍候");
                    break;
                }
                // Cleared so the completion count starts from zero for this round.
                uploadImageUrl.clear();
                //上传图片
                uploadLocalPathList = mAdapter.getList();
                if (uploadLocalPathList != null && uploadLocalPathList.size() > 0) {
                    tvSendNotify.setEnabled(false);
                    showProgressDialog("提交图片中~", false, false, false);
                    uploadPathSize = uploadLocalPathList.size();
                    // Starts at the image count, and each upload reply lowers it by one.
                    uploadPendingCount = uploadPathSize;
                    for (int i = 0; i < uploadPathSize; i++) {
                        // Example: 4 images get tokens 1, 2, 3, 3.
                        int token = 0;
                        if (i == 0) {
                            token = TOKEN_UPLOAD_IMAGE_1;
                        } else if (i == 1) {
                            token = TOKEN_UPLOAD_IMAGE_2;
                        } else {
                            token = TOKEN_UPLOAD_IMAGE_3;
                        }
                        UrlHttpManager.getInstance().uploadPublicImage(this, uploadLocalPathList.get(i), token);
                    }
                } else {
                    // With no images, a one-button dialog offers to take a photo. It records the
                    // camera path the same way the grid's add tile does.
                    OptionDialog.showOneButtonDialog(this, "提示", "拍摄今天的车辆照片\n帮助乘客更快的找到车哦~", "马上拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                                File cameraFile = FileUtils.createCameraFile(DriverBusImageNotifyActivity.this);
                                cameraPath = cameraFile.getAbsolutePath();
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                break;
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the activity can be recreated while the camera app is in front, and
        // onActivityResult needs this path.
        outState.putString(KEY_CAMERA_PATH, cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            // The media scanner broadcast registers the new file with the system. The path is then
            // appended to the adapter's list, and the grid is refreshed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
            List<String> pathList = mAdapter.getList();
            pathList.add(cameraPath);
            mAdapter.refreshList(pathList);
        }
    }

}
