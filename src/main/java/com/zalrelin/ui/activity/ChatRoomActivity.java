/*
 * Runs a group chat screen for one line id: it loads the cached room info, connects the IM client,
 * resolves the conversation and then fills a pull-to-refresh list with the latest messages,
 * loading older pages on pull-down. The bottom bar switches between voice recording and text
 * entry, and a 'more' panel sends pictures, camera shots or a location, each chosen in another
 * activity and handled in onActivityResult. Incoming messages and connection changes arrive
 * through the two listener managers, which initData registers and onDestroy removes.
 * mConversation, messageAgent and the adapter are shared by all of these paths, so sends are
 * refused until messageAgent exists.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.AddressInfo;
import com.zalrelin.methods.MsgListenerManager;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.methods.chat.ConversationHelper;
import com.zalrelin.methods.chat.MessageAgent;
import com.zalrelin.network.parser.ChatRoomInfoParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.ChatMessageAdapter;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.ui.view.RecordButton;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;
import com.yongchun.library.utils.FileUtils;
import com.yongchun.library.view.ImageSelectorActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description 聊天室<br>
 */

public class ChatRoomActivity extends SecondaryActivity implements View.OnClickListener, StatusListenerManager.StatusListener, MsgListenerManager.MsgListener {

    /**
     * what codes handled by mHandler; the timeout case closes the screen only if nothing usable
     * has loaded.
     */
    private static final int HANDLER_GET_CONVERSATION_TIME_OUT = 0;
    private static final int HANDLER_INIT_MESSAGES = 1;

    /**
     * Number of older messages asked for per pull-down; a page shorter than this is taken to mean
     * history is exhausted.
     */
    private static int PAGE_SIZE = 20;

    private static final int INPUT_MODE_TEXT = 0;
    private static final int INPUT_MODE_AUDIO = 1;
    /**
     * Chat line id from the intent or the saved state; it also becomes the group conversation's
     * target id and the cache key for room info.
     */
    private long lineId;
    /**
     * Starts in voice mode, so the record button shows first and the text field is hidden until
     * the user switches.
     */
    private int currentInputMode = INPUT_MODE_AUDIO;

    private PullToRefreshListView listView;
    private ChatMessageAdapter adapter;

    private ImageView ivLeftSwitch;
    private ImageView ivRight;
    private TextView tvSend;
    private EditText editText;
    private RecordButton recordBtn;

    private View ivMore;
    private View llMoreLayout;
    private View tvPicture;
    private View tvCamera;
    private View tvLocation;
    private View llPictureLayout;
    private View llCameraLayout;
    private View llLocationLayout;
    /**
     * Feature switches read from preferences by moreLayoutConfig; each hides its own entry in the
     * more panel.
     */
    private boolean enableCamera;
    private boolean enablePicture;
    private boolean enablePosition;
    /**
     * False when all three entries are disabled; the send and more button visibility helpers then
     * use GONE instead of INVISIBLE.
     */
    private boolean enableMoreLayout;
    private boolean isFirstUseChatMore;

    /**
     * Starts as a locally built GROUP conversation and is replaced by the client's own object if
     * getConversation gets one back.
     */
    private Conversation mConversation;
    /**
     * Created in initData; the send paths check it for null and, if it is missing, call
     * getConversation again instead of sending.
     */
    private MessageAgent messageAgent;
    /**
     * 最多选择图片的个数
     **/
    private int maxSelectNum = 9;
    /**
     * 图片选择模式
     **/
    private int mode = 1;
    /**
     * 是否显示相机
     **/
    private boolean isShow = true;
    /**
     * 是否预览图片
     **/
    private boolean isPreview = true;
    /**
     * 是否裁剪
     **/
    private boolean isCrop = false;

    /**
     * Request codes for startActivityForResult; the image picker's code comes from
     * ImageSelectorActivity.REQUEST_IMAGE instead.
     */
    private static final int REQUEST_CODE_LOCATION = 2;
    private static final int REQUEST_CODE_CAMERA = 3;

    private ChatRoomInfoParser chatRoomInfoParser;
    /**
     * True means notifications are on for this room, i.e. its conversation id is absent from the
     * mute list in user preferences.
     */
    private boolean isNotice;

    //发送消息
    private RongIMClient.SendMessageCallback sendMessageCallback = new RongIMClient.SendMessageCallback() {
        // Shared callback for text and location sends; both outcomes are ignored here, and any
        // list update comes through receiveMsg.
        @Override
        public void onSuccess(Integer integer) {

        }

        @Override
        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
        }
    };

    /**
     * 会话获取超时检测及初始化消息列表的 Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that built the activity, so the adapter and views touched here
            // are safe to update directly.
            switch (msg.what) {
                case HANDLER_INIT_MESSAGES:
                    // Fetches up to 20 of the newest local messages; the result replaces the
                    // adapter list rather than adding to it.
                    ChatManager.getInstance().getIMClient().getLatestMessages(mConversation.getConversationType(), mConversation.getTargetId(), 20, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {

                        @Override
                        public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                            showContentLayout();
                            if (messages != null && messages.size() > 0) {
                                // Reversal puts them in ascending time order, so the newest sits
                                // at the bottom and index 0 is the anchor loadOldMsgFromDB pages
                                // back from.
                                Collections.reverse(messages);
                                adapter.refreshList(messages);
                                scrollToLast();
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            showContentLayout();
                            ToastUtil.showShort("获取消息失败");
                        }
                    });
                    break;
                case HANDLER_GET_CONVERSATION_TIME_OUT:
                    // Guard against acting on a finished activity; the screen closes only when no
                    // agent exists and the list is still empty.
                    if (!isDestroyed()) {
                        if (messageAgent == null && adapter.getCount() == 0) {
                            try {
                                dismissDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ToastUtil.showShort("无法获取会话对象，请稍候重试");
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);

        // Defaults to 0 when the extra is missing, which the check below treats as invalid.
        lineId = getIntent().getLongExtra("lineId", 0);

        // A saved state wins over the intent; lineId is stored as a string and parsed back, and
        // cameraPath survives so a photo taken while the process was recreated can still be found.
        if (savedInstanceState != null) {
            lineId = Long.valueOf(savedInstanceState.getString("lineId"));
            cameraPath = savedInstanceState.getString("cameraPath");
        }

        // Finishes before any views or listeners are set up, so onDestroy may run without initData
        // having registered anything.
        if (lineId <= 0) {
            finish();
            ToastUtil.showShort("无效会话ID");
            return;
        }

        // initView must run before initData, since initData reads views such as ivMore, recordBtn
        // and the adapter that initView creates.
        goneTimeLayout();
        initView();
        initData();
    }

    private void initView() {
        // The title bar's right-hand icon toggles notifications; it has no id, so onClick
        // recognizes it by reference in the default branch.
        ivRight = new ImageView(this);
        int marginPx = Utils.dipToPx(this, 10);
        ivRight.setPadding(marginPx, marginPx, marginPx, marginPx);
        setTitleView("聊天室", ivRight);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        ivLeftSwitch = (ImageView) findViewById(R.id.ivLeftSwitch);
        tvSend = (TextView) findViewById(R.id.tvSend);
        editText = (EditText) findViewById(R.id.editText);
        recordBtn = (RecordButton) findViewById(R.id.recordBtn);


        ivMore = findViewById(R.id.ivMore);
        llMoreLayout = findViewById(R.id.llMoreLayout);
        tvPicture = findViewById(R.id.tvPicture);
        tvCamera = findViewById(R.id.tvCamera);
        tvLocation = findViewById(R.id.tvLocation);

        llPictureLayout = findViewById(R.id.llPictureLayout);
        llCameraLayout = findViewById(R.id.llCameraLayout);
        llLocationLayout = findViewById(R.id.llLocationLayout);

        // Only pull-down from the top is enabled; it loads older history and is switched to
        // DISABLED once a short or empty page arrives.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The adapter's fail-button hook lets the user resend a failed message after a
        // confirmation dialog.
        adapter = new ChatMessageAdapter(this, new ChatMessageAdapter.ClickListener() {
            @Override
            public void onFailButtonClick(final io.rong.imlib.model.Message data, final View v) {
                CustomDialog.showDialog(ChatRoomActivity.this, "提示", "是否重发?", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The view's tag serves as a resend-in-progress flag: null or true allows
                        // a resend, false blocks it until a send callback sets it back to true.
                        boolean isSendComplete = true;
                        Object obj = v.getTag();
                        if (obj != null) {
                            isSendComplete = (boolean) obj;
                        } else {
                            v.setTag(false);
                        }

                        // A second tap while a resend is pending sees false and does nothing, so
                        // the same message is not sent twice.
                        if (isSendComplete) {
                            v.setTag(false);
                            MessageContent content = data.getContent();
                            // A fresh Message with the same target, type and content is built
                            // first, because the original is deleted from the store and the
                            // adapter next.
                            io.rong.imlib.model.Message reSendMessage = io.rong.imlib.model.Message.obtain(data.getTargetId(), data.getConversationType(), content);
                            // Deletion and the resend run in parallel; the adapter row is removed
                            // only if deletion succeeds, and the new send shows up through
                            // receiveMsg.
                            messageAgent.deleteMessages(new int[]{data.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    adapter.removeMessage(data.getMessageId());
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                }
                            });

                            // Image content is rebuilt from its local uri, used for both the
                            // thumbnail and the image, so the upload starts from the local file
                            // again.
                            if (content instanceof ImageMessage) {
                                ImageMessage msg = (ImageMessage) content;
                                content = ImageMessage.obtain(msg.getLocalUri(), msg.getLocalUri());
                                reSendMessage.setContent(content);
                                messageAgent.sendImageMessage(reSendMessage, null, null, new RongIMClient.SendImageMessageCallback() {
                                    @Override
                                    public void onAttached(io.rong.imlib.model.Message message) {
                                    }

                                    @Override
                                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode code) {
                                        v.setTag(true);
                                    }

                                    @Override
                                    public void onSuccess(io.rong.imlib.model.Message message) {
                                        v.setTag(true);
                                    }

                                    @Override
                                    public void onProgress(io.rong.imlib.model.Message message, int progress) {
                                    }
                                });

                            } else {
                                // Other content types go through the plain send; both outcomes
                                // just release the tag so the button can be used again.
                                messageAgent.sendMessage(reSendMessage, null, new RongIMClient.SendMessageCallback() {

                                    @Override
                                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                        v.setTag(true);
                                    }

                                    @Override
                                    public void onSuccess(Integer integer) {
                                        v.setTag(true);
                                    }
                                });
                            }
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });

        listView.setAdapter(adapter);
        // Pull-down loads an earlier page; pull-up is never enabled, so its handler is empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOldMsgFromDB();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Any touch on the message list closes the keyboard and the more panel; returning false
        // lets the list still scroll and take clicks.
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoardAndLayout();
                return false;
            }
        });


        // Only afterTextChanged acts: isEditEmptyStr decides whether the send button or the more
        // button shows, so exactly one of them is offered.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing 'a' makes isEditEmptyStr false, so send shows and more is
                // hidden; clearing the field reverses both.
                isEditEmptyStr = StringUtil.isEmptyString(s.toString());
                setSendBtnEnable(!isEditEmptyStr);
                setMoreBtnEnable(isEditEmptyStr);
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            // Counts every touch event this field receives for the life of the listener; only when
            // the count hits exactly 2 is the panel closed, and later touches rely on the click
            // handler.
            int touchFlag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchFlag++;
                if (touchFlag == 2) {
                    setMoreLayoutEnable(false);
                }
                return false;
            }
        });

        ivLeftSwitch.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        tvPicture.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        editText.setOnClickListener(this);

        // enableMoreLayout is still false at this point, because moreLayoutConfig runs later in
        // initData, so the send button starts GONE rather than INVISIBLE.
        setSendBtnEnable(false);
        setMoreBtnEnable(true);
        setBottomInputMode(currentInputMode);
    }


    private void hideKeyBoardAndLayout() {
        // Used by the list's touch listener; the panel is hidden only if it is open now.
        Utils.hideSoftInputMethod(this.editText);
        if (getMoreLayoutIsEnable()) {
            setMoreLayoutEnable(false);
        }
    }

    private void initData() {
        // Runs first so enableMoreLayout is set before any later visibility change reads it.
        moreLayoutConfig();

        // The room info must already be in ConversationHelper's cache; a missing entry or a zero
        // lineId removes the entry and closes the screen.
        chatRoomInfoParser = ConversationHelper.getCacheConversationData(lineId);
        if (chatRoomInfoParser == null || chatRoomInfoParser.lineId == 0) {
            ConversationHelper.removeCacheConversationData(lineId);
            ToastUtil.showShort("聊天室信息异常,请重试");
            finish();
            return;
        }

        // Reads the mute list by the room's conversation id, which differs from the lineId used as
        // the IM target.
        isNotice = ChatRoomActivity.isNotice(chatRoomInfoParser.conversationId);
        setRightViewMode(isNotice);

        // Group conversation keyed by the line id as text, e.g. lineId 42 gives target '42'; the
        // title stays empty until the client's own object replaces it.
        mConversation = Conversation.obtain(Conversation.ConversationType.GROUP, lineId + "", "");

        // connect and getConversation are asynchronous; messageAgent is created right after, so a
        // send can only find it null if initData stopped early.
        ChatManager.getInstance().connect();
        getConversation();
        recordBtn.setConversation(mConversation);

        // Message ids from the list are passed to the agent for deletion during resend.
        messageAgent = new MessageAgent(this);

        setTitleConversationInfo(chatRoomInfoParser);
        adapter.setChatRoomInfo(chatRoomInfoParser);
        // Marks the room read on entry; receiveMsg repeats this for each new incoming message
        // while the screen is open.
        ChatManager.getInstance().getIMClient().clearMessagesUnreadStatus(mConversation.getConversationType(), mConversation.getTargetId(), null);

        // Registered only after initData succeeds; onDestroy removes both whether or not this
        // point was reached.
        StatusListenerManager.getInstance().addListener(this);
        MsgListenerManager.getInstance().addListener(this);
    }

    private void moreLayoutConfig() {
        // On first use the more button gets a distinct background; onClick switches it to the
        // normal selector and clears the preference.
        isFirstUseChatMore = PrefManager.getPrefBoolean(Global.PREF_KEY_FIRST_USE_CHAT_MORE, true);
        ivMore.setBackgroundResource(isFirstUseChatMore ? R.drawable.btn_h_more : R.drawable.selector_chat_more);

        enableCamera = PrefManager.getPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_CAMERA, true);
        enablePicture = PrefManager.getPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_PICTURE, true);
        enablePosition = PrefManager.getPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_POSITION, true);

        // Each flag defaults to true, so the more button is hidden only when all three preferences
        // are explicitly false.
        if (!enableCamera && !enablePicture && !enablePosition) {//camera picture, position 都隐藏
            enableMoreLayout = false;
            ivMore.setVisibility(View.GONE);
        } else {
            enableMoreLayout = true;
            ivMore.setVisibility(View.VISIBLE);

            llCameraLayout.setVisibility(enableCamera ? View.VISIBLE : View.GONE);
            llPictureLayout.setVisibility(enablePicture ? View.VISIBLE : View.GONE);
            llLocationLayout.setVisibility(enablePosition ? View.VISIBLE : View.GONE);
        }
    }

    private void setTitleConversationInfo(ChatRoomInfoParser chatRoomInfoParser) {
        // Keeps the given info as the current room info and shows its line name, which is how a
        // CONNECTED status restores the title.
        if (chatRoomInfoParser != null) {
            this.chatRoomInfoParser = chatRoomInfoParser;
            setTitleView(chatRoomInfoParser.lineName, ivRight);
        }
    }

    /**
     * The preference holds muted conversation ids, each preceded by '|', e.g. '|b|a'; splitting it
     * gives an empty first element, then 'b' and 'a'. Returns false if the id is listed and true
     * otherwise, including for a null id.
     */
    public static boolean isNotice(String conversationId) {
        if (conversationId != null) {
            String conversasionStr = UserPrefManager.getPrefString("pref.key.chat.no.notice.list", null);
            if (!StringUtil.isEmptyString(conversasionStr)) {
                String[] ids = conversasionStr.split("\\|");
                for (String str : ids) {
                    if (conversationId.equals(str)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Picks the title icon for the current notification state.
     */
    private void setRightViewMode(boolean isNotice) {
        ivRight.setImageResource(isNotice ? R.drawable.icon_chat_right_top_notice : R.drawable.icon_chat_right_top_no_notice);
    }

    /**
     * 获取当前的会话对象
     */
    private void getConversation() {
        try {
            // Whether the client returns a conversation or fails, HANDLER_INIT_MESSAGES is sent,
            // so the list always gets its first load; only an exception thrown by the call itself
            // skips it.
            ChatManager.getInstance().getIMClient().getConversation(mConversation.getConversationType(), mConversation.getTargetId(), new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    // A local title, if set, is copied onto the client's conversation before it
                    // replaces mConversation.
                    if (conversation != null) {
                        if (!TextUtils.isEmpty(mConversation.getConversationTitle())) {
                            conversation.setConversationTitle(mConversation.getConversationTitle());
                        }
                        mConversation = conversation;
                    }

                    // The first message load is triggered here whether or not a conversation came
                    // back. onError starts it too, with the locally built conversation.
                    mHandler.sendEmptyMessage(HANDLER_INIT_MESSAGES);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    mHandler.sendEmptyMessage(HANDLER_INIT_MESSAGES);
                }
            });

        } catch (Exception e) {
            ToastUtil.showShort("获取会话对象失败\n" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Colours and background follow the enabled state; when hidden the button stays INVISIBLE if
     * the more panel exists, keeping its layout space, or GONE if it does not.
     */
    private void setSendBtnEnable(boolean enable) {
        tvSend.setTextColor(getResources().getColor(enable ? R.color.color_white : R.color.color_black));
        tvSend.setBackgroundResource(enable ? R.drawable.search_address_result_button : R.drawable.selector_gray_round_rect_hollow_full_line);
        if (enableMoreLayout) {
            tvSend.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        } else {
            tvSend.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Branches on currentInputMode: voice mode hides the text field and keyboard and shows more,
     * while text mode decides the buttons from isEditEmptyStr.
     */
    private void setBottomInputMode(int mode) {
        if (currentInputMode == INPUT_MODE_AUDIO) {
            ivLeftSwitch.setImageResource(R.drawable.selector_chat_keyboard);
            editText.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
            Utils.hideSoftInputMethod(editText);
            setSendBtnEnable(false);
            setMoreBtnEnable(true);
        } else {
            ivLeftSwitch.setImageResource(R.drawable.selector_chat_voice);
            editText.setVisibility(View.VISIBLE);
            recordBtn.setVisibility(View.GONE);
            setSendBtnEnable(!isEditEmptyStr);
            setMoreBtnEnable(isEditEmptyStr);
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }

    @Override
    public void onRetryClick() {

    }


    /**
     * Whether the text field is blank after the last edit; starts true to match the empty field.
     */
    private boolean isEditEmptyStr = true;

    /**
     * Posted so the scroll runs after the list has taken in the adapter change that preceded it,
     * targeting position adapter.getCount().
     */
    public void scrollToLast() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                ListView mListView = listView.getRefreshableView();
                if (mListView != null) {
                    mListView.smoothScrollToPosition(adapter.getCount());
                }
            }
        });
    }

    private void loadOldMsgFromDB() {
        // With no messages there is no anchor id, so this falls back to the first-load path and
        // ends the refresh at once.
        if (adapter.getList() == null || adapter.getList().size() == 0) {
            mHandler.sendEmptyMessage(HANDLER_INIT_MESSAGES);
            listView.onRefreshComplete();
        } else {
            // The page request starts 500 ms after the pull, on a new Handler bound to the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The oldest shown message, at index 0 after reversal, is the anchor; up to
                    // PAGE_SIZE messages before its id are requested.
                    final io.rong.imlib.model.Message msgInfo = adapter.getList().get(0);

                    ChatManager.getInstance().getIMClient().getHistoryMessages(mConversation.getConversationType(), mConversation.getTargetId(), msgInfo.getMessageId(), PAGE_SIZE, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {

                        @Override
                        public void onSuccess(final List<io.rong.imlib.model.Message> messages) {

                            if (messages != null && messages.size() > 0) {
                                // Newest first like the first batch, so reversed too: index 0 stays the oldest.
                                Collections.reverse(messages);
                                adapter.addListOnStart(messages);
                                // Example: asking for 20 and getting 13 means history is
                                // exhausted, so a toast shows and pull-down is turned off.
                                if (messages.size() < PAGE_SIZE) {
                                    ToastUtil.showShort("加载完毕");
                                    //已经拉取了全部的消息
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                                final ListView mListView = listView.getRefreshableView();

                                // If the user was at the top, selecting position messages.size()
                                // brings back the row that was first before the insert, e.g. after
                                // 20 rows are prepended the old top row is at position 20.
                                int index = mListView.getFirstVisiblePosition();
                                if (index == 0) {
                                    mListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mListView != null) {
                                                mListView.setSelection(messages.size());
                                            }
                                        }
                                    });
                                }
                            } else {
                                // An empty or null page also ends paging; either way
                                // onRefreshComplete below stops the spinner.
                                ToastUtil.showShort("无更多消息");
                                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }

                            listView.onRefreshComplete();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; ivRight has none, so it falls to the default branch.
        switch (v.getId()) {
            case R.id.ivLeftSwitch:
                switchBottomInputMode();
                setMoreLayoutEnable(false);
                break;
            case R.id.editText:
                setMoreLayoutEnable(false);
                break;
            case R.id.ivMore:
                // The first-use background is cleared once and the preference set to false, so
                // later opens skip this.
                if (PrefManager.getPrefBoolean(Global.PREF_KEY_FIRST_USE_CHAT_MORE, true)) {
                    PrefManager.setPrefBoolean(Global.PREF_KEY_FIRST_USE_CHAT_MORE, false);
                    ivMore.setBackgroundResource(R.drawable.selector_chat_more);
                }
                Utils.hideSoftInputMethod(editText);
                setMoreLayoutEnable(!getMoreLayoutIsEnable());
                break;
            case R.id.tvSend:
                if (messageAgent != null) {
                    // The trimmed text only decides whether anything is sent; the message itself
                    // carries the field's untrimmed text.
                    String content = editText.getText().toString().trim();
                    if (!StringUtil.isEmptyString(content)) {
                        TextMessage textMessage = TextMessage.obtain(editText.getText().toString());
                        messageAgent.sendMessage(mConversation.getConversationType(), mConversation.getTargetId(), textMessage, null, sendMessageCallback, null);
                        editText.setText(null);
                    } else {
                        ToastUtil.showShort("请输入文字内容");
                    }
                } else {
                    ToastUtil.showShort("尚未获取会话对象，请稍后重试");
                    // Without an agent, the conversation is requested again and the typed text
                    // stays in the field.
                    getConversation();
                }
                break;
            case R.id.tvPicture:
                // Opens the picker with up to maxSelectNum images, camera shown, preview on and
                // crop off; the paths come back in onActivityResult.
                ImageSelectorActivity.start(this, maxSelectNum, mode, isShow, isPreview, isCrop);
                break;
            case R.id.tvCamera:
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Nothing happens when no app can take a picture; otherwise the output file is
                // created first and its path kept for onActivityResult.
                if (intentFromCapture.resolveActivity(getPackageManager()) != null) {
                    File cameraFile = FileUtils.createCameraFile(this);
                    // Stored in a field and in the saved state, since the camera result carries no
                    // path and the activity may be recreated meanwhile.
                    cameraPath = cameraFile.getAbsolutePath();
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    this.startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.tvLocation:
                SelectAddressActivity.startThisActivity(this, REQUEST_CODE_LOCATION, SelectAddressActivity.STYLE_RIGHT_TOP_BUTTON);
                break;
            default:
                // Toggles notifications: the field, the icon and the stored mute list are all
                // updated from the new value.
                if (v == ivRight) {
                    isNotice = !isNotice;
                    setRightViewMode(isNotice);
                    setNotice(isNotice);
                }
                break;
        }
    }

    /**
     * Same visibility rule as the send button: INVISIBLE when the panel exists, otherwise GONE.
     */
    private void setMoreBtnEnable(boolean enable) {
        if (enableMoreLayout) {
            ivMore.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        } else {
            if (ivMore.getVisibility() != View.GONE) {
                ivMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The panel counts as open only when it is VISIBLE.
     */
    public boolean getMoreLayoutIsEnable() {
        return llMoreLayout.getVisibility() == View.VISIBLE;
    }

    private void setMoreLayoutEnable(boolean enable) {
        llMoreLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }


    /**
     * Flips between the two modes and reapplies the bottom bar.
     */
    private void switchBottomInputMode() {
        if (currentInputMode == INPUT_MODE_AUDIO) {
            currentInputMode = INPUT_MODE_TEXT;
        } else {
            currentInputMode = INPUT_MODE_AUDIO;
        }
        setBottomInputMode(currentInputMode);
    }

    /**
     * Works on the same '|'-separated mute list that isNotice reads.
     */
    private void setNotice(boolean isNotice) {
        String conversationStr = UserPrefManager.getPrefString("pref.key.chat.no.notice.list", "");
        if (!isNotice) {
            // Muting prepends the id, e.g. '' becomes '|a' and then muting 'b' gives '|b|a'.
            conversationStr = "|" + chatRoomInfoParser.conversationId + conversationStr;
            UserPrefManager.setPrefString("pref.key.chat.no.notice.list", conversationStr);
        } else {
            if (!StringUtil.isEmptyString(conversationStr)) {
                // Only the first occurrence of the id is cleared by setting its slot to null;
                // later duplicates stay.
                String[] ids = conversationStr.split("\\|");
                int i;
                String str;
                for (i = 0; i < ids.length; i++) {
                    str = ids[i];
                    if (chatRoomInfoParser.conversationId.equals(str)) {
                        ids[i] = null;
                        break;
                    }
                }

                String newStr = "";
                // At most the first 20 split elements are kept; the leading empty element counts
                // toward this, so at most 19 ids survive.
                int index = ids.length;
                if (ids.length > 20) {
                    index = 20;
                }
                for (i = 0; i < index; i++) {
                    str = ids[i];
                    if (!StringUtil.isEmptyString(str)) {
                        // Prepending reverses the order: unmuting 'a' in '|c|b|a' yields elements
                        // '', 'c', 'b', null and rebuilds '|b|c'.
                        newStr = "|" + str + newStr;
                    }
                }

                UserPrefManager.setPrefString("pref.key.chat.no.notice.list", newStr);
            }
        }
    }

    @Override
    public void changed(final int type, Object obj) {
        // Status updates may arrive off the main thread, so each title change is posted with
        // runOnUiThread; statuses not matched here leave the title as it is.
        if (type == Global.STATUS_CHAT_CONNECTION_CHANGED) {
            RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = (RongIMClient.ConnectionStatusListener.ConnectionStatus) obj;
            // CONNECTED brings back the line name, and the other matched cases show a connection
            // state in the title.
            switch (connectionStatus) {
                case CONNECTED://连接成功。
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTitleConversationInfo(chatRoomInfoParser);
                        }
                    });
                    break;
                case CONNECTING://连接中。
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTitleView("连接中...", ivRight);
                        }
                    });
                    break;
                case DISCONNECTED://断开连接。
                case NETWORK_UNAVAILABLE://网络不可用。
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTitleView("未连接", ivRight);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void receiveMsg(final io.rong.imlib.model.Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only messages for this conversation's target and type are handled; others are
                // ignored here.
                if (mConversation != null && mConversation.getTargetId().equals(message.getTargetId()) && mConversation.getConversationType() == message.getConversationType()) {
                    // A known id means a status update for a shown message, such as a send result;
                    // only its sent status and extra are copied before the list is redrawn.
                    final io.rong.imlib.model.Message originMessage = adapter.findMessage(message.getMessageId());
                    if (originMessage == null) {
                        LogUtil.show("onEventBackgroundThread", "REFRESH_LIST : ");
                        addMessageAndScroll(message);
                        ChatManager.getInstance().getIMClient().clearMessagesUnreadStatus(mConversation.getConversationType(), mConversation.getTargetId(), null);
                    } else {
                        LogUtil.show("onEventBackgroundThread", "REFRESH_ITEM : status=" + message.getSentStatus());
                        originMessage.setSentStatus(message.getSentStatus());
                        originMessage.setExtra(message.getExtra());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Rechecks the id so the same message is never appended twice; a new one is appended and the
     * list scrolls to the bottom.
     */
    private void addMessageAndScroll(io.rong.imlib.model.Message message) {
        io.rong.imlib.model.Message originMessage = adapter.findMessage(message.getMessageId());
        if (originMessage == null) {
            adapter.addListOnEnd(message);
            scrollToLast();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point; a missing or non-positive lineId makes onCreate close the screen.
     */
    public static void startThisActivity(Context context, long lineId) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra("lineId", lineId);
        context.startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback from the adapter stops when the screen leaves the foreground.
        if (adapter.getPlayingButton() != null && adapter.getPlayingButton().isPlaying()) {
            adapter.getPlayingButton().stopAudio();
        }
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed before super.onDestroy so no callback reaches a destroyed
        // activity.
        MsgListenerManager.getInstance().removeListener(this);
        StatusListenerManager.getInstance().removeListener(this);

        super.onDestroy();
    }

    /**
     * Path of the file the camera writes to; set in onClick and read back in onActivityResult.
     */
    private String cameraPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results return before the more panel is closed.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CAMERA) {// 调用相机拍照
            // 通知图片库更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));

            // The single photo goes through the same send path as picked images.
            List<String> images = new ArrayList<>();
            images.add(cameraPath);

            sendImageMessage(images);
        } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            if (data != null) {
                // The picker returns its paths under 'outputList'; a null intent sends nothing.
                List<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                sendImageMessage(images);
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            if (data != null) {
                // The address activity returns an AddressInfo under 'address', which carries the
                // coordinates and text sent.
                AddressInfo addressInfo = (AddressInfo) data.getSerializableExtra("address");
                sendLocationMessage(addressInfo);
            }
        }

        // Closes the more panel after any successful result.
        setMoreLayoutEnable(false);
    }

    private void sendLocationMessage(AddressInfo addressInfo) {
        if (messageAgent != null) {
            // The main address is the location name and no thumbnail is given; the descriptive
            // address rides in the message's extra field.
            LocationMessage locationMessage = LocationMessage.obtain(addressInfo.latitude, addressInfo.longitude, addressInfo.mainAddress, null);
            locationMessage.setExtra(addressInfo.descAddress);

            messageAgent.sendMessage(mConversation.getConversationType(), mConversation.getTargetId(), locationMessage, null, sendMessageCallback, null);
        } else {
            ToastUtil.showShort("尚未获取会话对象，请稍后重试");
            getConversation();
        }
    }

    private void sendImageMessage(List<String> selectUrls) {
        // Each path is sent as its own message, in list order; an empty or null list sends
        // nothing.
        if (selectUrls != null && selectUrls.size() > 0) {

            /**创建图片消息内容。
             * @param localUri 原始图片的本地路径。
             * @param thumUri 缩略图的本地路径。
             * @return 图片消息内容。
             */
            for (int i = 0; i < selectUrls.size(); i++) {
                String url = selectUrls.get(i);
                if (messageAgent != null) {
                    if (!TextUtils.isEmpty(url)) {
                        // A file uri is built from the raw path, decoded and shrunk to fit a 150
                        // dp box before being saved as the thumbnail.
                        Uri pathUri = Uri.parse("file://" + url);
                        Bitmap bitmapFromUri = Utils.getBitmapFromUri(this, pathUri);
                        Bitmap thumBitmap = Utils.extractMiniThumb(bitmapFromUri, Utils.dipToPx(this, 150), Utils.dipToPx(this, 150));
                        String thumUrl = Utils.saveDrawableReturnPath(thumBitmap);
                        if (!TextUtils.isEmpty(thumUrl)) {
                            Uri thumUri = Uri.parse("file://" + thumUrl);
                            ImageMessage imageMessage = ImageMessage.obtain(thumUri, pathUri);
                            // The thumbnail uri comes first and the original second, and the
                            // shared callback ignores every outcome.
                            messageAgent.sendImageMessage(mConversation.getConversationType(), mConversation.getTargetId(), imageMessage, null, null, sendImageMessageCallback);
                        } else {
                            ToastUtil.showShort("图片格式异常！\n请重新选择");
                        }
                    } else {
                        ToastUtil.showShort("图片为空");
                    }
                } else {
                    // Checked per path, so with no agent each image shows the toast and calls
                    // getConversation again.
                    ToastUtil.showShort("尚未获取会话对象，请稍后重试");
                    getConversation();
                }
            }
        }
    }

    //发送消息
    private RongIMClient.SendImageMessageCallback sendImageMessageCallback = new RongIMClient.SendImageMessageCallback() {
        // Shared by all image sends from the picker and the camera; every stage is left empty.
        @Override
        public void onAttached(io.rong.imlib.model.Message message) {// 保存数据库成功
        }

        @Override
        public void onSuccess(io.rong.imlib.model.Message message) {//发送消息成功
        }

        @Override
        public void onProgress(io.rong.imlib.model.Message message, int progress) { //发送进度更新
        }

        @Override
        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {//发送消息失败
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.show("tester onSaveInstanceState");
        // lineId is saved as text and parsed back in onCreate; cameraPath may be null if no photo
        // was started.
        outState.putString("lineId", lineId + "");
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.show("tester onRestoreInstanceState");
        // With an empty adapter this falls back to the first load; otherwise it fetches one older
        // page.
        loadOldMsgFromDB();
    }

    /**
     * Only defers to the superclass; nothing is released on stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
