/*
 * Binds chat messages to ListView rows, one of fourteen row layouts per message, chosen by
 * direction, by sender and by content class. The sender is the current user, the room's driver id,
 * the system id or anyone else. getView inflates a layout only for a new row, caches its child
 * views in a ViewHolder tag and then fills them for the current message. Member names, avatars and
 * the driver and system ids come from setChatRoomInfo, and senders can be told apart only after it
 * has run. A sender missing from the member map starts a throttled online reload of that room
 * data. The list is replaced or changed through refreshList and the add and remove methods, and
 * each of them redraws with notifyDataSetChanged.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.entity.AddressInfo;
import com.zalrelin.entity.ChatMember;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.methods.chat.ConversationHelper;
import com.zalrelin.network.parser.ChatRoomInfoParser;
import com.zalrelin.third.ImageLoaderUtil;
import com.zalrelin.ui.activity.LocationActivity;
import com.zalrelin.ui.activity.PhotoActivity;
import com.zalrelin.ui.view.PlayButton;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Held by reference: refreshList and addListOnStart may adopt the caller's own list, and
     * getList hands out this same object, so changes on either side show in the rows after the
     * next notifyDataSetChanged.
     */
    private List<Message> dataList; //消息实体的列表

    private final int TYPE_LEFT_TEXT = 1;       //乘客消息;文本
    private final int TYPE_LEFT_AUDIO = 2;      //乘客消息;语音
    private final int TYPE_LEFT_IMAGE = 3;      //乘客消息;图片
    private final int TYPE_LEFT_LOCATION = 4;   //乘客消息;位置

    private final int TYPE_LEFT_DRIVER_TEXT = 5;       //司机消息;文本
    private final int TYPE_LEFT_DRIVER_AUDIO = 6;      //司机消息;语音
    private final int TYPE_LEFT_DRIVER_IMAGE = 7;      //司机消息;图片
    private final int TYPE_LEFT_DRIVER_LOCATION = 8;   //司机消息;位置

    private final int TYPE_RIGHT_TEXT = 9;      //自己的消息;文本
    private final int TYPE_RIGHT_AUDIO = 10;     //自己的消息;语音
    private final int TYPE_RIGHT_IMAGE = 11;    //自己的消息;图片
    private final int TYPE_RIGHT_LOCATION = 12;   //自己的消息;位置

    private final int TYPE_SYSTEM_MSG = 0;		//系统消息;文本

    private final int TYPE_UNKNOWN_MSG = 13;	//未知消息

    /**
     * The type ids run from 0 to 13 with no gaps. ListView needs every getItemViewType result to
     * be below getViewTypeCount, which is this array's length of 14.
     */
    private final int[] viewTypes = {TYPE_SYSTEM_MSG, TYPE_LEFT_TEXT, TYPE_LEFT_AUDIO, TYPE_LEFT_IMAGE, TYPE_LEFT_LOCATION,
            TYPE_LEFT_DRIVER_TEXT, TYPE_LEFT_DRIVER_AUDIO, TYPE_LEFT_DRIVER_IMAGE, TYPE_LEFT_DRIVER_LOCATION,
            TYPE_RIGHT_TEXT, TYPE_RIGHT_AUDIO, TYPE_RIGHT_IMAGE, TYPE_RIGHT_LOCATION,TYPE_UNKNOWN_MSG};

    private Context mContext;

    /**
     * Holder of the row being bound. getView assigns it before calling setLocationMessage and
     * setImageMessage, which read it instead of taking it as a parameter, so those helpers work
     * only when called from getView after that assignment.
     */
    private ViewHolder viewHolder = null;
    /**
     * May be null. The send-failed icon checks it on each click, so a listener set later through
     * setAdapterClickListener also applies to rows that are already bound.
     */
    private ClickListener clickListener;

    public ChatMessageAdapter(Context context, ClickListener clickListener) {
        mContext = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // With no list yet the adapter reports zero rows, so ListView never asks for an item while
        // dataList is null.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as unknown, so a driver or passenger message whose content is not voice, text,
        // image or location keeps this type.
        int type = TYPE_UNKNOWN_MSG;
        Message msgInfo = getItem(position);
        // Direction is checked first, so a message the current user sent is drawn on the right
        // even if its sender id matches the driver or system id. The driver id is checked before
        // the system id, and system messages are typed by sender alone, whatever their content
        // class.
        if (msgInfo.getMessageDirection() == Message.MessageDirection.SEND) {
            // 自己发送的消息
            if (msgInfo.getContent() instanceof VoiceMessage) {
                type = TYPE_RIGHT_AUDIO;
            }else if (msgInfo.getContent() instanceof TextMessage) {
                type = TYPE_RIGHT_TEXT;
            }else if (msgInfo.getContent() instanceof ImageMessage) {
                type = TYPE_RIGHT_IMAGE;
            }else if (msgInfo.getContent() instanceof LocationMessage) {
                type = TYPE_RIGHT_LOCATION;
            }else {
                type = TYPE_UNKNOWN_MSG;
            }
        }else if (msgInfo.getSenderUserId().equals(driverId)) {
            // 司机消息
            if (msgInfo.getContent() instanceof VoiceMessage) {
                type = TYPE_LEFT_DRIVER_AUDIO;
            }else if (msgInfo.getContent() instanceof TextMessage) {
                type = TYPE_LEFT_DRIVER_TEXT;
            }else if (msgInfo.getContent() instanceof ImageMessage) {
                type = TYPE_LEFT_DRIVER_IMAGE;
            }else if (msgInfo.getContent() instanceof LocationMessage) {
                type = TYPE_LEFT_DRIVER_LOCATION;
            }
        }else if (msgInfo.getSenderUserId().equals(systemId)) {
            // 系统消息
            type = TYPE_SYSTEM_MSG;
        }else {
            // 乘客消息
            if (msgInfo.getContent() instanceof VoiceMessage) {
                type = TYPE_LEFT_AUDIO;
            }else if (msgInfo.getContent() instanceof TextMessage) {
                type = TYPE_LEFT_TEXT;
            }else if (msgInfo.getContent() instanceof ImageMessage) {
                type = TYPE_LEFT_IMAGE;
            }else if (msgInfo.getContent() instanceof LocationMessage) {
                type = TYPE_LEFT_LOCATION;
            }
        }
        return type;
    }

    @Override
    public Message getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever messages are inserted at the start
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Layouts are inflated only for a new row. ListView hands back a recycled row only for the
        // same view type, so the holder in the tag always matches this position's layout.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (getItemViewType(position)) {
                case TYPE_LEFT_TEXT:
                    convertView = View.inflate(mContext, R.layout.item_msg_text_left, null);
                    break;
                case TYPE_LEFT_AUDIO:
                    convertView = View.inflate(mContext, R.layout.item_msg_audio_left, null);
                    break;
                case TYPE_LEFT_IMAGE:
                    convertView = View.inflate(mContext, R.layout.item_msg_image_left, null);
                    break;
                case TYPE_LEFT_LOCATION:
                    convertView = View.inflate(mContext, R.layout.item_msg_location_left, null);
                    break;
                case TYPE_RIGHT_TEXT:
                    convertView = View.inflate(mContext, R.layout.item_msg_text_right, null);
                    break;
                case TYPE_RIGHT_AUDIO:
                    convertView = View.inflate(mContext, R.layout.item_msg_audio_right, null);
                    break;
                case TYPE_RIGHT_IMAGE:
                    convertView = View.inflate(mContext, R.layout.item_msg_image_right, null);
                    break;
                case TYPE_RIGHT_LOCATION:
                    convertView = View.inflate(mContext, R.layout.item_msg_location_right, null);
                    break;
                case TYPE_SYSTEM_MSG:
                    convertView = View.inflate(mContext, R.layout.item_msg_system, null);
                    break;
                case TYPE_LEFT_DRIVER_TEXT:
                    convertView = View.inflate(mContext, R.layout.item_msg_text_left_driver, null);
                    break;
                case TYPE_LEFT_DRIVER_AUDIO:
                    convertView = View.inflate(mContext, R.layout.item_msg_audio_left_driver, null);
                    break;
                case TYPE_LEFT_DRIVER_IMAGE:
                    convertView = View.inflate(mContext, R.layout.item_msg_image_left_driver, null);
                    break;
                case TYPE_LEFT_DRIVER_LOCATION:
                    convertView = View.inflate(mContext, R.layout.item_msg_location_left_driver, null);
                    break;
                // Unsupported content reuses the incoming text layout, so that tvContent exists
                // for the upgrade notice set below.
                case TYPE_UNKNOWN_MSG:
                    convertView = View.inflate(mContext, R.layout.item_msg_text_left, null);
                    break;
                default:
                    break;
            }
            // findViewById returns null for ids that are not in the inflated layout, so some
            // holder fields stay null for a given type. The fill switch below touches only the
            // views of its own type, and setMemberInfo checks its own views for null.
            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
            viewHolder.tvNameLeftFlag = (TextView) convertView.findViewById(R.id.tvNameLeftFlag);
            viewHolder.playButton = (PlayButton) convertView.findViewById(R.id.playButton);
            viewHolder.ivSendFailed = (ImageView) convertView.findViewById(R.id.ivSendFailed);
            viewHolder.pbSending = (ProgressBar) convertView.findViewById(R.id.pbSending);
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
            viewHolder.rlContentLayout = convertView.findViewById(R.id.rlContentLayout);
            viewHolder.rlLocationBottom = (RelativeLayout) convertView.findViewById(R.id.rlLocationBottom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Message msgInfo = dataList.get(position);

        // The type is computed again because a recycled row only fixes the layout; every shown
        // value is rewritten here for the current message.
        switch (getItemViewType(position)) {
            case TYPE_LEFT_TEXT:
            case TYPE_LEFT_DRIVER_TEXT:
            case TYPE_SYSTEM_MSG:
            case TYPE_RIGHT_TEXT:
                // System rows share this path too, so their content is read as a TextMessage.
                TextMessage textMessage = (TextMessage) msgInfo.getContent();
                viewHolder.tvContent.setText(textMessage.getContent());
                break;
            case TYPE_UNKNOWN_MSG:
                viewHolder.tvContent.setText("当前版本暂不支持查看此消息，请升级至最新版本。");
                break;
            case TYPE_LEFT_AUDIO:
            case TYPE_LEFT_DRIVER_AUDIO:
            case TYPE_RIGHT_AUDIO: {
                //语音占位view
                final VoiceMessage voiceMessage = (VoiceMessage) msgInfo.getContent();
                viewHolder.playButton.setAudioLength(voiceMessage.getDuration());
                viewHolder.playButton.setMsgInfo(msgInfo);
                // Own messages always show as read; a received message shows as read once its
                // received status reports it as listened.
                viewHolder.playButton.setReadStatus(msgInfo.getMessageDirection() == Message.MessageDirection.SEND || msgInfo.getReceivedStatus().isListened());

                final PlayButton pbtn = viewHolder.playButton;
                // Records the button that most recently started playback, which getPlayingButton
                // then exposes to callers.
                viewHolder.playButton.setOnStateChangedListener(new PlayButton.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int state) {
                        switch (state) {
                            case PlayButton.OnStateChangedListener.AUDIO_START_PLAY:
                                // 开始播放
                                playingButton = pbtn;
                                LogUtil.show("AUDIO_START_PLAY");
                                break;
                        }
                    }
                });
                break;
            }
            case TYPE_LEFT_LOCATION:
            case TYPE_LEFT_DRIVER_LOCATION: {
                // Incoming location bubbles get a 5dp left margin on the address strip and
                // outgoing ones a 5dp right margin, converted to pixels for this screen.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.rlLocationBottom.getLayoutParams();
                params.setMargins(Utils.dipToPx(mContext, 5), 0, 0, 0);
                viewHolder.rlLocationBottom.setLayoutParams(params);
                setLocationMessage(msgInfo, R.drawable.msg_ohter_bg);
                break;
            }
            case TYPE_RIGHT_LOCATION: {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.rlLocationBottom.getLayoutParams();
                params.setMargins(0, 0, Utils.dipToPx(mContext, 5), 0);
                viewHolder.rlLocationBottom.setLayoutParams(params);
                setLocationMessage(msgInfo, R.drawable.msg_mine_speci_bg);
                break;
            }
            case TYPE_LEFT_IMAGE:
            case TYPE_LEFT_DRIVER_IMAGE:
                setImageMessage(msgInfo,R.drawable.msg_ohter_bg);
                break;
            case TYPE_RIGHT_IMAGE:
                setImageMessage(msgInfo,R.drawable.msg_mine_speci_bg);
                break;
        }

        // Only sent messages have a sending state. FAILED shows the retry icon and wires it to the
        // click listener, SENDING shows the spinner, and any other status hides both.
        if (msgInfo.getMessageDirection() == Message.MessageDirection.SEND) {
            // 发送消息:发送中；发送失败
            try {
                switch (msgInfo.getSentStatus()) {
                    case FAILED:
                        viewHolder.ivSendFailed.setVisibility(View.VISIBLE);
                        viewHolder.pbSending.setVisibility(View.GONE);
                        setSendFailedBtnListener(viewHolder.ivSendFailed, msgInfo);
                        break;
                    case SENDING:
                        viewHolder.ivSendFailed.setVisibility(View.GONE);
                        viewHolder.pbSending.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.ivSendFailed.setVisibility(View.GONE);
                        viewHolder.pbSending.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Errors from the member lookup or from name formatting are caught and printed, so the
            // row is still returned with its content and time.
            setMemberInfo(viewHolder,msgInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //时间刻
        if (position == 0
                || (position > 0 && haveTimeGap(dataList.get(position - 1).getSentTime(), msgInfo.getSentTime()))) {
            // The first row always shows its time. A later row shows it only when it was sent more
            // than a minute after the row above: a previous time of 1000000 ms and a current one
            // of 1090000 ms differ by 90000 ms, so the label appears.
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(millisecsToDateString(msgInfo.getSentTime()));
        } else {
            viewHolder.tvTime.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Requests a static map picture centred on the message's point. Width and height are the
     * locationImage dimensions in pixels, truncated to int.
     */
    private void setLocationMessage(final Message msgInfo, final int resId) {
        final LocationMessage locationMessage = (LocationMessage) msgInfo.getContent();
        int width = (int) mContext.getResources().getDimension(R.dimen.locationImageWidth);
        int height = (int) mContext.getResources().getDimension(R.dimen.locationImageHeight);
        // buildUpon encodes each query value. Both the location and the marker put longitude
        // before latitude, and the size is written as width*height, e.g. 300*200.
        Uri uri = Uri.parse(URL_RESTAPI_AMAP).buildUpon().appendQueryParameter("key", "YOUR_AMAP_KEY").
                appendQueryParameter("location", locationMessage.getLng() + "," + locationMessage.getLat()).
                appendQueryParameter("zoom", "16").
                appendQueryParameter("size", width + "*" + height).
                appendQueryParameter("markers", "mid,0x0000FF,A:" + locationMessage.getLng() + "," + locationMessage.getLat()).build();
        final ImageView ivImg = viewHolder.ivImg;
        // loadImage is not tied to a view, so the callbacks below write into the ImageView
        // captured when the request was made.
        ImageLoader.getInstance().loadImage(uri.toString(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (ivImg != null) {
                    ivImg.setImageResource(R.drawable.location_default);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Decodes the bubble background for this direction, and the two Utils helpers
                // shape the map picture with it at the location image size.
                Bitmap bitmapBg = BitmapFactory.decodeResource(mContext.getResources(), resId);
                Bitmap bp = Utils.getRoundCornerImage(bitmapBg, loadedImage, width, height);
                Bitmap bp2 = Utils.getShardImage(bitmapBg, bp, width, height);
                if(ivImg != null) {
                    ivImg.setImageBitmap(bp2);
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
        viewHolder.tvLocation.setText(locationMessage.getPoi());
        // A tap opens LocationActivity with an AddressInfo copied from the message: the point of
        // interest becomes the main address and the extra text the description.
        viewHolder.rlContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressInfo addressInfo = new AddressInfo();
                addressInfo.latitude = locationMessage.getLat();
                addressInfo.longitude = locationMessage.getLng();
                addressInfo.mainAddress = locationMessage.getPoi();
                addressInfo.descAddress = locationMessage.getExtra();
                LocationActivity.startThisActivity(mContext, addressInfo);
            }
        });
    }

    /**
     * Loads a thumbnail only when the message carries a thumbnail URI; the tap handler opens the
     * full image from the remote URI.
     */
    private void setImageMessage(final Message msgInfo,final int resId) {
        final ImageMessage imageMessage = (ImageMessage) msgInfo.getContent();
        if (imageMessage.getThumUri() != null) {
            final ImageView ivImg = viewHolder.ivImg;
            ImageLoader.getInstance().loadImage(imageMessage.getThumUri().toString(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    Bitmap bitmapBg = BitmapFactory.decodeResource(mContext.getResources(), resId);
                    Bitmap bp = Utils.getRoundCornerImage(bitmapBg,loadedImage);
                    Bitmap bp2 = Utils.getShardImage(bitmapBg, bp);
                    if (ivImg != null) {
                        ivImg.setImageBitmap(bp2);
                    }
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }
        // The remote URI is checked at click time; when it is missing a toast is shown instead of
        // opening the photo screen.
        viewHolder.ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(imageMessage != null && imageMessage.getRemoteUri() != null){
                        PhotoActivity.startThisActivity(mContext,imageMessage.getRemoteUri().toString());
                    }else{
                        ToastUtil.showShort("图片加载失败!请重试");
                    }
            }
        });
    }

    /**
     * These four are set together by setChatRoomInfo. Until then memberMap is null, so
     * setMemberInfo returns early, and driverId and systemId are null.
     */
    private ChatRoomInfoParser chatRoomInfoParser;
    private HashMap<String,ChatMember> memberMap;
    private String driverId;
    private String systemId;

    /**
     * Resolves the ChatMember shown beside a message: own messages look up the self id from
     * ChatManager, and all others look up their sender id.
     */
    private void setMemberInfo(ViewHolder viewHolder, Message msgInfo) {
        if(viewHolder == null || viewHolder.ivHead == null || viewHolder.tvName == null ){
            return;
        }
        if(memberMap == null){
            return;
        }
        ChatMember member = null;
        if(msgInfo.getMessageDirection() == Message.MessageDirection.SEND){
            member = memberMap.get(ChatManager.getInstance().getSelfId());
        }else{
            member = memberMap.get(msgInfo.getSenderUserId());
        }
        // Hidden first so a recycled row never keeps another sender's label. Only received
        // messages whose member has a non-empty label show one.
        viewHolder.tvNameLeftFlag.setVisibility(View.GONE);
        if (member != null) {
            if(msgInfo.getMessageDirection() == Message.MessageDirection.SEND){
                viewHolder.tvNameLeftFlag.setVisibility(View.GONE);
            }else{
                if (!TextUtils.isEmpty(member.label)) {
                    viewHolder.tvNameLeftFlag.setVisibility(View.VISIBLE);
                    viewHolder.tvNameLeftFlag.setText(member.label);
                }else{
                    viewHolder.tvNameLeftFlag.setVisibility(View.GONE);
                }
            }
            // Own messages and driver messages both use the driver head placeholder and the
            // member's driverName.
            if(msgInfo.getMessageDirection() == Message.MessageDirection.SEND) {
                ImageLoader.getInstance().displayImage(member.avatar, viewHolder.ivHead
                        , ImageLoaderUtil.getDisplayImageOptions(R.drawable.icon_chat_head_driver,
                                R.drawable.icon_chat_head_driver, R.drawable.icon_chat_head_driver));
                viewHolder.tvName.setText(member.driverName);
            }else{
                if (msgInfo.getSenderUserId().equals(driverId)) {
                    ImageLoader.getInstance().displayImage(member.avatar, viewHolder.ivHead
                            , ImageLoaderUtil.getDisplayImageOptions(R.drawable.icon_chat_head_driver,
                                    R.drawable.icon_chat_head_driver, R.drawable.icon_chat_head_driver));
                    viewHolder.tvName.setText(member.driverName);
                }else if(!msgInfo.getSenderUserId().equals(systemId)){
                    ImageLoader.getInstance().displayImage(member.avatar, viewHolder.ivHead
                            , ImageLoaderUtil.getDisplayImageOptions(R.drawable.icon_chat_head_passenger,
                                    R.drawable.icon_chat_head_passenger, R.drawable.icon_chat_head_passenger));
                    if(!StringUtil.isEmptyString(member.mobile)){
                        viewHolder.tvName.setText(member.nickname+member.mobile.substring(member.mobile.length()-4)+"("+member.onSiteName+")");
                    }else {
                        viewHolder.tvName.setText(member.nickname);
                    }
                }
            }
        }else{
            String userName;
            // When the sender is not in the member map, the raw sender id is shown, or the current
            // driver's id when the sender id is null. A room reload is then requested so the name
            // can be filled in later.
            if(msgInfo.getSenderUserId() == null){
                userName = GApp.instance().getDriverInfo().driverId + "";
            }else{
                userName = msgInfo.getSenderUserId();
            }
            viewHolder.tvName.setText(userName);
            refreshConversationInfo();
        }
    }

    /**
     * Null until some voice row has started playing.
     */
    public PlayButton getPlayingButton() {
        return playingButton;
    }

    private PlayButton playingButton;

    /**
     * Bound again each time a failed row is drawn, so the click passes the current message rather
     * than one from an earlier use of the recycled view.
     */
    private void setSendFailedBtnListener(View statusSendFailed, final Message msg) {
        statusSendFailed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFailButtonClick(msg, v);
                }
            }
        });
    }

    /**
     * 显示时间转成String 如果是当天显示 时:分 否则显示：月日 时:分
     *
     * @param date
     * @return
     */
    public static String millisecsToDateString(long date) {
        // Times under an hour old are shown in relative words: a gap of 150000 ms gives 2 minutes
        // ago, and under 60000 ms gives just now. A time slightly in the future has a negative
        // gap, which also counts as under an hour. Older times show HH:mm for today and the month
        // and day plus HH:mm otherwise.
        long now = System.currentTimeMillis();
        long gape = now - date;
        String value = "";
        if (gape < 3600000L) {//一小时显示分钟
            int minte = (int) (gape / 60000L);
            if (minte == 0) {
                value = "刚刚";
            } else {
                value = minte + "分钟前";
            }
        } else if (TimeUtil.isToday(new Date(date))) {
            // A new formatter is made for each call, so no instance is shared between calls to
            // this static method.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            value = format.format(new Date(date));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
            value = format.format(new Date(date));
        }
        return value;
    }

    /**
     * 间隔超过1分钟显示时间刻
     *
     * @param time    时间戳
     * @param target
     * @return
     */
    public static boolean haveTimeGap(long time, long target) {
        // Strictly greater: a gap of exactly 60000 ms gives false and 60001 gives true, and a
        // target earlier than time never counts.
        return target - time > 60000;
    }

    /**
     * One holder per inflated row, stored in the row's tag. Fields stay null for views that the
     * row's layout does not have.
     */
    private class ViewHolder {
        // 头像
        ImageView ivHead;
        // 名称
        TextView tvName;
        // 消息时间
        TextView tvTime;
        //左侧角标
        TextView tvNameLeftFlag;
        // 内容
        TextView tvContent;
        // 语音播放
        PlayButton playButton;
        // 发送失败
        ImageView ivSendFailed;
        // 正在发送
        ProgressBar pbSending;
        // 图片
        ImageView ivImg;
        //地址
        TextView tvLocation;
        //地址背景图
        RelativeLayout rlLocationBottom;
        //内容
        View rlContentLayout;
    }

    /**
     * Zero lets the first reload go through at once.
     */
    private long lastConversationUpdateTime = 0;
    private void refreshConversationInfo(){
        // Allows at most one reload per 5000 ms. The stamp is set before the request is sent, so
        // rows bound while it is in flight are also skipped.
        if(System.currentTimeMillis() - lastConversationUpdateTime < 5000){
            return;
        }
        lastConversationUpdateTime = System.currentTimeMillis();
        // Needs chatRoomInfoParser, which setChatRoomInfo always sets together with memberMap, and
        // setMemberInfo gets here only when memberMap is present. Failures are ignored, so the
        // next try waits out the throttle window.
        ConversationHelper.getConversationDataOnLine(chatRoomInfoParser.lineId,new ConversationHelper.OnConversationListener() {
            @Override
            public void onSuccess(ChatRoomInfoParser parser) {
                // On success the time is stamped again and the new room data is applied, which
                // redraws the rows with the resolved names.
                lastConversationUpdateTime = System.currentTimeMillis();
                chatRoomInfoParser = parser;
                setChatRoomInfo(chatRoomInfoParser);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int responseCode, String errorDesc) {}
        });
    }

    public void setChatRoomInfo(ChatRoomInfoParser parser){
        // Replaces the member map and both ids at once and redraws, so every row re-evaluates both
        // its view type and its sender name.
        memberMap = parser.memberMap;
        driverId = parser.driverId;
        systemId = parser.systemId;
        chatRoomInfoParser = parser;
        notifyDataSetChanged();
    }

    /**
     * 全部刷新列表
     *
     * @param dataList
     */
    public void refreshList(List<Message> dataList) {
        // Adopts the given list object itself, not a copy.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Linear scan by message id that returns the first match, or -1 when the list is null or has
     * no such id.
     */
    public int findMessageIndex(int messageId) {
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                Message msgInfo = dataList.get(i);
                if (msgInfo.getMessageId() == messageId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same scan as findMessageIndex, returning the message itself, or null.
     */
    public Message findMessage(int messageId) {
        if (dataList != null) {
            for (Message msgInfo : dataList) {
                if (msgInfo.getMessageId() == messageId) {
                    return msgInfo;
                }
            }
        }
        return null;
    }

    public synchronized void removeMessage(int messageId) {
        if (dataList != null) {
            // Walks from the end so that a removal does not shift indices still to be visited.
            // Every entry with the id is removed, and each removal is followed by a redraw.
            for (int i = dataList.size() - 1; i >= 0; i--) {
                Message msgInfo = dataList.get(i);
                if (msgInfo.getMessageId() == messageId) {
                    dataList.remove(i);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 刷新消息到第一个
     *
     * @param
     */
    public synchronized void addListOnStart(List<Message> dataList) {
        // Prepends the given messages in their order: [a,b] added to [c] gives [a,b,c]. When there
        // is no list yet, the given list itself becomes the data.
        if (this.dataList != null) {
            this.dataList.addAll(0, dataList);
        } else {
            this.dataList = dataList;
        }
        notifyDataSetChanged();
    }

    /**
     * 增加消息到最后
     *
     * @param msgInfo
     */
    public synchronized void addListOnEnd(Message msgInfo) {
        // Creates a new ArrayList on first use, so later adds have a growable list.
        if (this.dataList != null) {
            this.dataList.add(msgInfo);
        } else {
            this.dataList = new ArrayList<Message>();
            this.dataList.add(msgInfo);
        }
        notifyDataSetChanged();
    }

    public List<Message> getList() {
        return dataList;
    }

    /**
     * Base address of the static map request built in setLocationMessage.
     */
    private static final String URL_RESTAPI_AMAP = "http://restapi.amap.com/v3/staticmap";

    /**
     * Callback for taps on the failure icon of a sent message; it receives the message and the
     * tapped view.
     */
    public interface ClickListener {

        /**
         * 发送失败按钮的点击事件
         */
        void onFailButtonClick(Message msgInfo, View v);
    }

    /**
     * Replaces the listener given to the constructor; clicks read the field each time, so existing
     * rows use the new one.
     */
    public void setAdapterClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
