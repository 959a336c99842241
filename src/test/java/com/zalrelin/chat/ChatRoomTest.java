/*
 * Robolectric tests for the group chat of one line. Each test opens the room the way a driver
 * does: it logs in, waits for the chat connection, and taps the chat entry of a
 * ScheduleDetailActivity built from a minimal MyOrderInfo. Messages from other members are
 * injected with RongIMClient.deliver, and what was stored is read back with chat(LINE). Before
 * each test the line's cached conversation, stored messages and unread state are cleared, so
 * counts start at zero. Every activity built through start() is recorded and destroyed in reverse
 * order afterwards.
 */
package com.zalrelin.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zalrelin.AppTestBase;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.AddressInfo;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.methods.chat.ConversationHelper;
import com.zalrelin.ui.activity.ChatRoomActivity;
import com.zalrelin.ui.activity.LocationActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.PhotoActivity;
import com.zalrelin.ui.activity.ScheduleDetailActivity;
import com.zalrelin.ui.activity.SelectAddressActivity;
import com.zalrelin.ui.adapter.ChatMessageAdapter;
import com.zalrelin.ui.view.PlayButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/** The line group chat, opened from the driving assistant of line 302 (driver 1001's trip today, passengers 2001-2003). */
public class ChatRoomTest extends AppTestBase {

	/**
	 * Group id of the line as a string; where a numeric line id is needed, the same line is given
	 * as 302 or 302L.
	 */
	private static final String LINE = "302";
	/**
	 * Filled by start() and emptied by destroying each entry in close().
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void emptyChat() {
		ShadowView.setUseRealViewAnimations(true); // the assistant's start-car pulse never ends
		ConversationHelper.removeCacheConversationData(302);
		// Deletes the stored messages one id at a time so the room opens empty.
		for (Message m : chat(LINE)) RongIMClient.getInstance().deleteMessages(new int[]{m.getMessageId()}, null);
		RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, LINE, null);
	}

	@After
	public void close() {
		// Reversing the list destroys the most recently opened activity first, before the screen
		// that opened it.
		Collections.reverse(opened);
		for (ActivityController<?> c : opened) c.destroy();
		// Turns real animations off again so they don't carry over into other tests.
		ShadowView.setUseRealViewAnimations(false);
	}

	@Test
	public void openingALinesRoomLoadsItsGroupAndHistory() {
		// 22 messages from member 2001. The room first loads only the newest 20, so rows 0 to 19
		// hold messages 2 to 21.
		for (int i = 0; i < 22; i++) RongIMClient.deliver(LINE, "2001", TextMessage.obtain("消息" + i));
		ChatRoomActivity a = openRoom().get();
		assertEquals("福田CBD-科技园", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
		waitFor(() -> rows(a).getCount() == 20);
		assertEquals("消息2", text(row(a, 0)));
		assertEquals("消息21", text(row(a, 19)));
		// The sender row shows the display name from the loaded group, not the user id 2001.
		assertEquals("王小明0001(福田会展中心)", ((TextView) row(a, 0).findViewById(R.id.tvName)).getText().toString());
		// Opening the room marks the group as read.
		assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, LINE));

		pullDown((PullToRefreshListView) a.findViewById(R.id.listView));
		// Gives the pull-to-refresh and its delayed load of older messages time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> rows(a).getCount() == 22);
		// The two oldest messages go in front, and with nothing older left the room reports that
		// loading is complete.
		assertEquals("消息0", text(row(a, 0)));
		assertEquals("消息1", text(row(a, 1)));
		assertEquals("加载完毕", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSentTextShowsInTheRoomAndTheStore() {
		ChatRoomActivity a = openRoom().get();
		// Switches the input panel to text entry, which the editText and tvSend steps need.
		a.findViewById(R.id.ivLeftSwitch).performClick();
		EditText edit = (EditText) a.findViewById(R.id.editText);
		edit.setText("   ");
		// Text of only spaces is refused with a toast and nothing is sent.
		a.findViewById(R.id.tvSend).performClick();
		assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
		edit.setText("马上到站");
		a.findViewById(R.id.tvSend).performClick();
		// The message row shows up before the send is confirmed, so the wait covers both the row
		// and the SENT status.
		waitFor(() -> rows(a).getCount() == 1 && rows(a).getItem(0).getSentStatus() == Message.SentStatus.SENT);
		assertEquals("马上到站", text(row(a, 0)));
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.pbSending).getVisibility());
		// Once sent, the progress bar is hidden and the input is cleared.
		assertEquals("", edit.getText().toString());
		List<Message> s = chat(LINE);
		assertEquals(1, s.size());
		assertEquals("马上到站", ((TextMessage) s.get(0).getContent()).getContent());
		// The stored message is sent as the logged-in driver's user id.
		assertEquals("1001", s.get(0).getSenderUserId());
	}

	@Test
	public void aPictureIsSentWithAThumbnailAndOpensZoomable() throws IOException {
		File pics = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"); // where the camera writes
		pics.mkdirs();
		File photo = new File(pics, "bus.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 1200x900 picture, large enough that a separate thumbnail file is expected.
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ChatRoomActivity a = openRoom().get();
		a.findViewById(R.id.ivMore).performClick();
		a.findViewById(R.id.tvPicture).performClick();
		Intent pick = started(ImageSelectorActivity.class);
		ImageSelectorActivity picker = start(ImageSelectorActivity.class, pick).get();
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView files = (ListView) root.getChildAt(1);
		// Selects item 0 of the picker's list, then clicks the root's first child, reached by
		// position, to confirm.
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		root.getChildAt(0).performClick();
		// The picker's result is passed back to the room by hand, with the original request
		// intent.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		waitFor(() -> rows(a).getCount() == 1 && rows(a).getItem(0).getSentStatus() == Message.SentStatus.SENT);
		ImageMessage image = (ImageMessage) chat(LINE).get(0).getContent();
		// The image message keeps the original file as its local URI and points to a different,
		// non-empty thumbnail file.
		assertEquals(photo.getAbsolutePath(), image.getLocalUri().getPath());
		File thumb = new File(image.getThumUri().getPath());
		assertTrue(thumb.length() > 0 && !thumb.equals(photo));
		// Sending a picture closes the more panel.
		assertEquals(View.GONE, a.findViewById(R.id.llMoreLayout).getVisibility());

		row(a, 0).findViewById(R.id.ivImg).performClick();
		Intent zoom = started(PhotoActivity.class);
		// The zoom screen is given the remote URI, not the local file.
		assertEquals(image.getRemoteUri().toString(), zoom.getStringExtra(PhotoActivity.KEY_URL));
		PhotoActivity p = start(PhotoActivity.class, zoom).get();
		// The zoom screen's progress bar is hidden once the picture has loaded.
		waitFor(() -> p.findViewById(R.id.pb).getVisibility() == View.GONE);
	}

	@Test
	public void aLocationIsSentAndOpensOnTheMap() {
		ChatRoomActivity a = openRoom().get();
		a.findViewById(R.id.tvLocation).performClick();
		Intent select = started(SelectAddressActivity.class);
		AddressInfo place = new AddressInfo();
		place.mainAddress = "南山科技园";
		place.descAddress = "深圳市南山区科技园南区";
		place.latitude = 22.5405;
		place.longitude = 113.953;
		// The chosen place comes back as an AddressInfo under "address".
		shadowOf(a).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("address", place));

		waitFor(() -> rows(a).getCount() == 1 && rows(a).getItem(0).getSentStatus() == Message.SentStatus.SENT);
		LocationMessage sent = (LocationMessage) chat(LINE).get(0).getContent();
		// mainAddress becomes the POI and descAddress the extra text of the LocationMessage.
		assertEquals("南山科技园", sent.getPoi());
		assertEquals("深圳市南山区科技园南区", sent.getExtra());
		assertEquals(113.953, sent.getLng(), 1e-9);
		View r = row(a, 0);
		assertEquals("南山科技园", ((TextView) r.findViewById(R.id.tvLocation)).getText().toString());

		// Tapping the location row opens LocationActivity, which shows both address lines.
		r.findViewById(R.id.rlContentLayout).performClick();
		LocationActivity map = start(LocationActivity.class, started(LocationActivity.class)).get();
		assertEquals("南山科技园", ((TextView) map.findViewById(R.id.tvMainLocation)).getText().toString());
		assertEquals("深圳市南山区科技园南区", ((TextView) map.findViewById(R.id.tvDescLocation)).getText().toString());
	}

	@Test
	public void aVoiceClipIsSentOnlyWhenHeldASecond() {
		ChatRoomActivity a = openRoom().get();
		View record = a.findViewById(R.id.recordBtn);
		// A 500 ms hold is refused as too short. A 2000 ms hold is sent with a duration of 2
		// seconds, shown as 2''.
		hold(record, 500);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		hold(record, 2000);
		waitFor(() -> rows(a).getCount() == 1 && rows(a).getItem(0).getSentStatus() == Message.SentStatus.SENT);
		assertEquals(2, ((VoiceMessage) chat(LINE).get(0).getContent()).getDuration());
		assertEquals("2''", ((TextView) row(a, 0).findViewById(R.id.lengthTextView)).getText().toString());
	}

	@Test
	public void aMembersVoiceClipPlaysIsMarkedListenedAndStopsWithTheRoom() {
		ActivityController<ChatRoomActivity> room = openRoom();
		ChatRoomActivity a = room.get();
		Uri clip = Uri.fromFile(new File(a.getFilesDir(), "clip.amr"));
		// Registers a 3000 ms clip for this URI so that the shadow media player accepts it as a
		// data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Message m = RongIMClient.deliver(LINE, "2003", VoiceMessage.obtain(clip, 3));
		waitFor(() -> rows(a).getCount() == 1);
		View r = row(a, 0);
		// An unheard voice clip from a member shows the red dot.
		assertEquals(View.VISIBLE, r.findViewById(R.id.redView).getVisibility());
		PlayButton play = (PlayButton) r.findViewById(R.id.playButton);
		// Playing the clip marks the message as listened and hides the dot.
		play.getChildAt(0).performClick();
		assertTrue(play.isPlaying());
		assertTrue(m.getReceivedStatus().isListened());
		assertEquals(View.GONE, r.findViewById(R.id.redView).getVisibility());
		// Pausing the room stops playback.
		room.pause();
		assertFalse(play.isPlaying());
	}

	@Test
	public void aMemberMessageShowsInTheRoomAndInTheBackgroundIsNotifiedAndOpensTheRoom() {
		ActivityController<ChatRoomActivity> room = openRoom();
		RongIMClient.deliver(LINE, "2002", TextMessage.obtain("我在路口"));
		waitFor(() -> rows(room.get()).getCount() == 1);
		View r = row(room.get(), 0);
		assertEquals("我在路口", text(r));
		// The member row shows the group display name of 2002 along with the text.
		assertEquals("李晓红0002(车公庙)", ((TextView) r.findViewById(R.id.tvName)).getText().toString());

		toBackground(room);
		RongIMClient.deliver(LINE, "2002", TextMessage.obtain("快到了吗"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// While the app is in the background, a member message posts a notification instead of
		// adding a row.
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("快到了吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("type", -1));
		assertEquals(302L, open.getLongExtra("lineId", 0));
		assertTrue(open.getBooleanExtra("isPush", false));

		Robolectric.buildActivity(MainActivity.class, open).setup(); // not closed after: its onDestroy ends the process
		Intent detail = started(ScheduleDetailActivity.class);
		assertTrue(detail.getBooleanExtra("isPush", false));
		start(ScheduleDetailActivity.class, detail);
		assertEquals(302L, started(ChatRoomActivity.class).getLongExtra("lineId", 0));
	}

	@Test
	public void aMutedLineIsNotNotified() {
		ActivityController<ChatRoomActivity> room = openRoom();
		UserPrefManager.setPrefString(Global.PREF_KEY_CHAT_NO_NOTICE_LIST, "|7");
		ViewGroup title = (ViewGroup) room.get().findViewById(R.id.titleLayout);
		View bell = title.getChildAt(title.getChildCount() - 1);
		bell.performClick();
		// Muting puts |302 in front, so |7 becomes |302|7; unmuting removes it, and the third
		// click mutes the line again.
		assertEquals("|302|7", UserPrefManager.getPrefString(Global.PREF_KEY_CHAT_NO_NOTICE_LIST, ""));
		bell.performClick();
		assertEquals("|7", UserPrefManager.getPrefString(Global.PREF_KEY_CHAT_NO_NOTICE_LIST, ""));
		bell.performClick();
		assertFalse(ChatRoomActivity.isNotice(LINE));

		toBackground(room);
		RongIMClient.deliver(LINE, "2002", TextMessage.obtain("有人吗"));
		// No event signals a notification that was never posted, so the test waits a full second
		// before checking that none arrived.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aFailedMessageIsResentOnce() {
		ChatRoomActivity a = openRoom().get();
		// Disconnecting first makes the send fail.
		ChatManager.getInstance().disconnect();
		a.findViewById(R.id.ivLeftSwitch).performClick();
		((EditText) a.findViewById(R.id.editText)).setText("在吗");
		a.findViewById(R.id.tvSend).performClick();
		waitFor(() -> rows(a).getCount() == 1 && rows(a).getItem(0).getSentStatus() == Message.SentStatus.FAILED);
		View failed = row(a, 0).findViewById(R.id.ivSendFailed);
		assertEquals(View.VISIBLE, failed.getVisibility());

		ChatManager.getInstance().connect();
		waitFor(() -> ChatManager.getInstance().isConnect());
		// The failed icon asks for confirmation in a dialog before sending again.
		failed.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> rows(a).getCount() == 1 && rows(a).getItem(0).getSentStatus() == Message.SentStatus.SENT);
		List<Message> s = chat(LINE);
		// Resending leaves one stored message, now SENT, instead of adding a second one.
		assertEquals(1, s.size());
		assertEquals(Message.SentStatus.SENT, s.get(0).getSentStatus());
		assertEquals("在吗", ((TextMessage) s.get(0).getContent()).getContent());
	}

	@Test
	public void aRoomWithoutItsGroupDoesNotOpen() {
		login("13800000001");
		ScheduleDetailActivity sd = assistant(999);
		sd.findViewById(R.id.rlChat).performClick();
		waitFor(() -> ShadowToast.showedToast("暂无群组，错误码[2105]"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// A room intent carrying only lineId 302 is refused: the room finishes and shows its error
		// toast.
		ChatRoomActivity a = start(ChatRoomActivity.class, new Intent().putExtra("lineId", 302L)).get();
		assertTrue(a.isFinishing());
		assertEquals("聊天室信息异常,请重试", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	/** Logs in, opens the driving assistant of the line and taps its chat entry. */
	private ActivityController<ChatRoomActivity> openRoom() {
		login("13800000001");
		// connected with this login's token: a token reply still on its way would connect again later
		waitFor(() -> UserPrefManager.getPrefString("pref_key_rongcloud_token", null) != null && ChatManager.getInstance().isConnect());
		assistant(302).findViewById(R.id.rlChat).performClick();
		ActivityController<ChatRoomActivity> room = start(ChatRoomActivity.class, started(ChatRoomActivity.class));
		waitFor(() -> true);
		return room;
	}

	/**
	 * The assistant is built from a line id, car status 1, today's date and an empty stop list,
	 * opened with isPush false.
	 */
	private ScheduleDetailActivity assistant(long lineId) {
		MyOrderInfo info = new MyOrderInfo();
		info.togLineId = lineId;
		info.carStatus = 1;
		info.startDate = new Date();
		info.siteList = new ArrayList<>();
		return start(ScheduleDetailActivity.class, new Intent().putExtra("info", info).putExtra("isPush", false)).get();
	}

	/**
	 * Every controller built here is recorded so that close() destroys it after the test.
	 */
	private <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		opened.add(ac);
		return ac;
	}

	/**
	 * Reads starts from the application's shadow, so a start from any activity is seen. It waits
	 * for one, consumes it and checks its target class.
	 */
	private static Intent started(Class<?> c) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> app.peekNextStartedActivity() != null);
		Intent i = app.getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The driver presses Home: the app leaves the foreground and the room stops. */
	private static void toBackground(ActivityController<?> room) {
		// Reports the app's only process as IMPORTANCE_CACHED, so that code checking running
		// processes sees the app in the background.
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.zalrelin", 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(p));
		// Pausing and stopping the room must then drop the chat connection, which the wait checks.
		room.pause().stop();
		waitFor(() -> !ChatManager.getInstance().isConnect());
	}

	private static void hold(View v, long ms) {
		// Idling the main looper between down and up moves the clock forward by ms, and the up
		// event carries t + ms, so the recorder sees a hold of that length.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * PullToRefreshListView wraps its adapter in a HeaderViewListAdapter, and unwrapping it gives
	 * the ChatMessageAdapter, whose getItem returns Message objects.
	 */
	private static ChatMessageAdapter rows(ChatRoomActivity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		return (ChatMessageAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static View row(ChatRoomActivity a, int i) {
		// Builds a fresh row with no convertView, so it shows the adapter's current data whether
		// or not the row is on screen.
		return rows(a).getView(i, null, ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView());
	}

	private static String text(View row) {
		// Only text rows have tvContent.
		return ((TextView) row.findViewById(R.id.tvContent)).getText().toString();
	}
}
