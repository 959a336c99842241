/*
 * Robolectric tests that drive the driver-verification flow against the base class's in-memory
 * store: the base-info, licence, certificate and document-picture steps, the detail screen that
 * follows, and picking a picture from the camera or the album and uploading it. Private helpers do
 * the repeated work. They fill EditTexts and pick dates through the latest AlertDialog. They
 * answer the camera app by writing a JPEG at its EXTRA_OUTPUT path and returning RESULT_OK, and
 * they read toasts after idling the main looper. Uploads write into the store's driver profiles,
 * which profile() finds by mobile number, so the seed driver's picture fields are blanked again
 * after every test.
 */
package com.zalrelin.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yongchun.library.view.ImageSelectorActivity;
import com.zalrelin.AppTestBase;
import com.zalrelin.R;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.ui.activity.CameraActivity;
import com.zalrelin.ui.activity.DriverAuthBaseInfoActivity;
import com.zalrelin.ui.activity.DriverAuthBaseInfoFirstActivity;
import com.zalrelin.ui.activity.DriverAuthBaseInfoSecondActivity;
import com.zalrelin.ui.activity.DriverAuthCompleteActivity;
import com.zalrelin.ui.activity.DriverAuthPersonDocActivity;
import com.zalrelin.ui.activity.DriverDetailActivity;
import com.zalrelin.ui.activity.DriverDetailPersonDocActivity;
import com.zalrelin.ui.activity.EditDataActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.MenuActivity;
import com.zalrelin.ui.activity.PreviewDocDialogActivity;
import com.zalrelin.ui.view.photo.imageloader.PrePhotoActivity;
import com.zalrelin.ui.view.photo.imageloader.SelectPhotoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Driver verification, the profile detail and picture picking/upload. */
public class DriverAuthTest extends AppTestBase {

	/** Uploads change the seed driver 1001: put its pictures back. */
	@After
	public void seedPictures() {
		// Blanks both picture fields of this driver after every test, because the album test
		// uploads into logo and the document-picture test into paperwork; without this a later
		// test would see those upload URLs.
		profile("13800000001").put("logo", "");
		profile("13800000001").put("paperwork", "");
	}

	/**
	 * Scans store.drivers for a matching mobile and returns that driver's nested profile map; the
	 * unchecked cast is why the warning is suppressed. Returns null when no driver has the mobile,
	 * so a caller that writes to the result would then throw NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> profile(String mobile) {
		for (Map<String, Object> d : store.drivers) if (mobile.equals(d.get("mobile"))) return (Map<String, Object>) d.get("profile");
		return null;
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Idles the main looper first so that a toast posted by a click handler is shown before it is
	 * read. If the click showed no toast, the text of an earlier toast comes back.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks a date in the screen's date dialog. */
	private static void date(Activity a, int id, int y, int m, int d) {
		// The click is expected to open the date dialog, which is then taken as the latest
		// AlertDialog.
		a.findViewById(id).performClick();
		// DatePicker months are zero-based, hence m - 1: date(first, id, 2026, 3, 1) picks March
		// 1, which the screen later stores as 2026-03-01.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dlg).getView()).updateDate(y, m - 1, d);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted, so the field holds the date before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Creates any missing parent directories so the JPEG can be written under a folder that
	 * doesn't exist yet; the bytes come from the base class's jpeg().
	 */
	private static void jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), jpeg());
	}

	/** The camera app takes the picture a asked for: a JPEG at EXTRA_OUTPUT, then OK. */
	private static void camera(Activity a) throws Exception {
		// Consumes the oldest start-for-result of a that has not been read yet; the action check
		// fails the test if that start was not an image capture.
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The picture file exists before the OK result is delivered, so the receiving screen finds
		// it at the path it asked for.
		jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Null is passed as the result data, as a capture that was given EXTRA_OUTPUT returns no
		// data.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Taps a document picture: CameraActivity takes it and hands its path back to the screen. */
	private static void shoot(DriverAuthPersonDocActivity doc, int viewId) throws Exception {
		// Tapping a card starts CameraActivity for result; the next line takes that start.
		doc.findViewById(viewId).performClick();
		ShadowActivity.IntentForResult toCamera = shadowOf(doc).getNextStartedActivityForResult();
		// Built from the exact intent the document screen sent, so CameraActivity gets the same
		// extras; after setup() it has to have started the image capture that camera() answers.
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
		camera(cam);
		// CameraActivity must close itself after a good capture. Its result code and data are then
		// passed back by hand on the next line, reusing toCamera.intent so that the request stays
		// matched.
		assertTrue(cam.isFinishing());
		shadowOf(doc).receiveResult(toCamera.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
	}

	/** PrePhotoActivity once its picture is loaded; "使用" then saves and uses it. */
	private static PrePhotoActivity prePhoto(Activity from) {
		PrePhotoActivity pre = next(from, PrePhotoActivity.class);
		// Waits until the photo view has a drawable, so callers don't tap "使用" before the picture
		// has loaded.
		waitFor(() -> ((ImageView) pre.findViewById(R.id.photoView)).getDrawable() != null);
		return pre;
	}

	/**
	 * Logs in, builds the menu and waits until btGoToDetail shows the label the caller expects;
	 * that label depends on the driver's state, e.g. a verified driver versus a refused one.
	 */
	private static MenuActivity menu(String mobile, String button) {
		login(mobile);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitFor(() -> button.equals(text(menu, R.id.btGoToDetail)));
		return menu;
	}

	/**
	 * Reads every child of llItemLayout as a TextView, in layout order; a child of any other type
	 * would throw ClassCastException. An empty layout gives an empty list.
	 */
	private static List<String> items(Activity a) {
		ViewGroup g = (ViewGroup) a.findViewById(R.id.llItemLayout);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i)).getText().toString());
		return l;
	}

	@Test
	public void verificationWalksToSubmittedProfile() throws Exception {
		installCamera();
		login("13800000081");
		// a driver with no profile is sent to the verification by the main screen
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity sends the driver on later, not during setup, so the test waits with
		// peekNextStartedActivity, which leaves the intent for next() to take.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		DriverAuthBaseInfoActivity base = next(main, DriverAuthBaseInfoActivity.class);
		text(base, R.id.etDriverName, "王小明");
		text(base, R.id.etIdCardNumber, "440301199107071236");
		base.findViewById(R.id.btNext).performClick();
		// The base screen moves on only after a server check (the refusal test gets a "[1202]"
		// toast), so the next screen is started later.
		waitFor(() -> shadowOf(base).peekNextStartedActivity() != null);

		DriverAuthBaseInfoFirstActivity first = next(base, DriverAuthBaseInfoFirstActivity.class);
		first.findViewById(R.id.tvDriverType).performClick();
		// Item 4 of the licence-type list is saved as permit_type "5", and in the rules test item
		// 0 is saved as 1, so the stored code is the zero-based index plus one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		text(first, R.id.etDriverCretFileNumber, "440301123456");
		// The rules test shows that the first issue date may equal but not follow the valid-from
		// date, and that the end date must be later than valid-from; 2010, 2016 and 2026 satisfy
		// both.
		date(first, R.id.tvFirstToLicenseDate, 2010, 3, 1);
		date(first, R.id.tvValidToLicenseDate, 2016, 3, 1);
		date(first, R.id.tvOffToLicenseDate, 2026, 3, 1);
		first.findViewById(R.id.btNext).performClick();

		DriverAuthBaseInfoSecondActivity second = next(first, DriverAuthBaseInfoSecondActivity.class);
		text(second, R.id.etFromJobCarNumber, "CY440300999");
		date(second, R.id.tvFromJobCarOffToLicenseDate, 2028, 6, 1);
		second.findViewById(R.id.btNext).performClick();
		// Like the base screen, the certificate screen starts the document step later.
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);

		DriverAuthPersonDocActivity doc = next(second, DriverAuthPersonDocActivity.class);
		// Taking all three pictures turns btNext into the submit button; with fewer pictures it
		// saves locally, as incompletePhotosAreSavedLocally shows.
		shoot(doc, R.id.ivIdCard);
		shoot(doc, R.id.ivJobCard);
		shoot(doc, R.id.ivDriverCard);
		assertEquals("提交", text(doc, R.id.btNext));
		doc.findViewById(R.id.btNext).performClick();
		// Submission finishes the document screen asynchronously, and the menu it starts is taken
		// only after that.
		waitFor(doc::isFinishing);
		MenuActivity menu = next(doc, MenuActivity.class);

		Map<String, Object> p = profile("13800000081");
		// Status "0" is the state for which the menu shows the in-review label, checked further
		// down.
		assertEquals("0", p.get("status"));
		assertEquals("王小明", p.get("name"));
		assertEquals("5", p.get("permit_type"));
		assertEquals("2026-03-01", p.get("permit_end_date"));
		assertEquals("CY440300999", p.get("certificate"));
		// Removing the file-server prefix from certificate_pic_url leaves the key under which
		// store.files keeps the uploaded bytes, so this checks that the picture really reached the
		// store.
		assertTrue(store.files.containsKey(String.valueOf(p.get("certificate_pic_url")).replace("http://api.shuttle-app.example/files/", "")));
		// All three earlier form screens are finishing, so none of them stays under the menu.
		assertTrue(base.isFinishing() && first.isFinishing() && second.isFinishing());
		// the menu shows the submitted state
		waitFor(() -> "认证中".equals(text(menu, R.id.btGoToDetail)));
		assertEquals("王小明", text(menu, R.id.tvHeadDesc));
	}

	@Test
	public void baseInfoIsRefusedByScreenAndServer() {
		// This driver is already registered in the store, and a later check needs its card number.
		login("13800000002");
		DriverAuthBaseInfoActivity base = Robolectric.buildActivity(DriverAuthBaseInfoActivity.class).setup().get();
		// The name is checked before the card number: with no name, a valid card still gets the
		// name toast.
		text(base, R.id.etIdCardNumber, "440301199107071236");
		base.findViewById(R.id.btNext).performClick();
		assertEquals("请填写司机姓名", toast());
		text(base, R.id.etDriverName, "王小明");
		// A card number of only spaces counts as empty, so the input is trimmed before the check.
		text(base, R.id.etIdCardNumber, "  ");
		base.findViewById(R.id.btNext).performClick();
		assertEquals("请填写身份证号码", toast());
		// the card of driver 1001
		text(base, R.id.etIdCardNumber, "440301198005061234");
		base.findViewById(R.id.btNext).performClick();
		// The server refusal comes back later as a toast that starts with its error code in
		// brackets.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("[1202]"));
		assertNull(shadowOf(base).getNextStartedActivity());
		// A refused card number is not saved: the card preference still has the default the call
		// supplies.
		assertEquals("", UserPrefManager.getPrefString("pref_key_driver_info_card", ""));
	}

	@Test
	public void licenceAndCertificateRules() {
		// An empty DriverInfo under "driverInfo" is enough to open the licence screen without
		// going through the earlier step.
		Intent in = new Intent().putExtra("driverInfo", new DriverInfo());
		DriverAuthBaseInfoFirstActivity first = Robolectric.buildActivity(DriverAuthBaseInfoFirstActivity.class, in).setup().get();
		// With nothing filled in, the licence type is the first check.
		first.findViewById(R.id.btNext).performClick();
		assertEquals("请选择准驾车型!", toast());
		first.findViewById(R.id.tvDriverType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// An 11-character archive number is refused and the 12-character one accepted; the number
		// is checked before any of the dates.
		text(first, R.id.etDriverCretFileNumber, "44030112345");
		date(first, R.id.tvFirstToLicenseDate, 2016, 3, 2);
		// First issue 2016-03-02 after valid-from 2016-03-01 gives the issue-date toast; once both
		// are 03-01, an end date equal to valid-from still gives the validity toast.
		date(first, R.id.tvValidToLicenseDate, 2016, 3, 1);
		date(first, R.id.tvOffToLicenseDate, 2016, 3, 1);
		first.findViewById(R.id.btNext).performClick();
		assertEquals("您填写的驾驶证档案编号有误，请重新填写", toast());
		text(first, R.id.etDriverCretFileNumber, "440301123456");
		first.findViewById(R.id.btNext).performClick();
		assertEquals("您选择的驾驶证初次领证日期或有效起始日期有误，请重新选择", toast());
		date(first, R.id.tvFirstToLicenseDate, 2016, 3, 1);
		first.findViewById(R.id.btNext).performClick();
		assertEquals("您选择的驾驶证有效起始日期或有效截止日期有误，请重新选择", toast());
		// None of the refusals started an activity.
		assertNull(shadowOf(first).getNextStartedActivity());
		date(first, R.id.tvOffToLicenseDate, 2016, 3, 2);
		first.findViewById(R.id.btNext).performClick();
		// Passing every check saves the fields to preferences, with list item 0 saved as 1.
		assertEquals(1, UserPrefManager.getPrefInt("pref_key_driver_info_permittype", -1));

		DriverAuthBaseInfoSecondActivity second = next(first, DriverAuthBaseInfoSecondActivity.class);
		text(second, R.id.etFromJobCarNumber, "CY1");
		// The missing end date is reported even though the certificate number has only three
		// characters.
		second.findViewById(R.id.btNext).performClick();
		assertEquals("请选择从业资格证有效截止日期!", toast());
		// the first screen refills from what it saved
		first = Robolectric.buildActivity(DriverAuthBaseInfoFirstActivity.class, in).setup().get();
		// A second screen built from the same intent fills itself from the saved preferences: code
		// 1 shows as A1, and the end date as yyyy-MM-dd.
		assertEquals("A1", text(first, R.id.tvDriverType));
		assertEquals("2016-03-02", text(first, R.id.tvOffToLicenseDate));
	}

	@Test
	public void incompletePhotosAreSavedLocally() throws Exception {
		installCamera();
		DriverInfo info = new DriverInfo();
		info.name = "王小明";
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DriverAuthPersonDocActivity.class)
				.putExtra("key_driver_info", info).putExtra("key_btn_is_show", true).putExtra("key_btn_is_first", true);
		DriverAuthPersonDocActivity doc = Robolectric.buildActivity(DriverAuthPersonDocActivity.class, in).setup().get();
		shoot(doc, R.id.ivIdCard);
		shoot(doc, R.id.ivJobCard);
		// The delete icon shows only for a card that has a picture, and deleting that picture
		// hides the icon again.
		assertEquals(View.VISIBLE, doc.findViewById(R.id.ivDelJobCard).getVisibility());
		doc.findViewById(R.id.ivDelJobCard).performClick();
		assertEquals(View.GONE, doc.findViewById(R.id.ivDelJobCard).getVisibility());
		// a taken picture opens its preview, whose "reselect" opens the camera for the same card
		doc.findViewById(R.id.ivIdCard).performClick();
		PreviewDocDialogActivity preview = next(doc, PreviewDocDialogActivity.class);
		preview.findViewById(R.id.tvReSelect).performClick();
		// Reselect goes back through the document screen, which starts CameraActivity with request
		// code 1, the code used when the ID card is tapped.
		ShadowActivity.IntentForResult again = shadowOf(doc).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), again.intent.getComponent().getClassName());
		assertEquals(1, again.requestCode);
		// a preview recreated in a new process has no screen to hand "reselect" to: it closes
		ReflectionHelpers.setStaticField(PreviewDocDialogActivity.class, "authActivity", null);
		// Built from the first preview's intent, so this preview has the same extras and differs
		// only in the cleared static reference.
		PreviewDocDialogActivity restored = Robolectric.buildActivity(PreviewDocDialogActivity.class, preview.getIntent()).setup().get();
		restored.findViewById(R.id.tvReSelect).performClick();
		assertTrue(restored.isFinishing());

		// With one of the three pictures left, the button saves locally instead of submitting.
		assertEquals("保存", text(doc, R.id.btNext));
		doc.findViewById(R.id.btNext).performClick();
		assertTrue(doc.isFinishing());
		// Saving sets the self-data flag and opens the detail screen as not submitted, with a
		// button to add the rest.
		assertTrue(UserPrefManager.getPrefBoolean("pref_key_driver_save_self_data", false));
		DriverDetailActivity detail = next(doc, DriverDetailActivity.class);
		assertEquals("资料未提交", text(detail, R.id.tvStatus));
		assertEquals("补充信息", text(detail, R.id.btNext));
		// opened again, the screen shows the saved picture
		doc = Robolectric.buildActivity(DriverAuthPersonDocActivity.class, in).setup().get();
		assertEquals(View.VISIBLE, doc.findViewById(R.id.ivDelIdCard).getVisibility());
		// Only the ID card comes back, because the job-card picture was deleted before saving.
		assertEquals(View.GONE, doc.findViewById(R.id.ivDelJobCard).getVisibility());
	}

	@Test
	public void verifiedDriverSeesDetailAndServerPictures() {
		MenuActivity menu = menu("13800000001", "点击查看资料详情");
		menu.findViewById(R.id.btGoToDetail).performClick();
		DriverDetailActivity detail = next(menu, DriverDetailActivity.class);
		assertEquals("已认证", text(detail, R.id.tvStatus));
		assertTrue(items(detail).contains("姓名：张建国"));
		assertTrue(items(detail).contains("准驾车型：A1"));
		// The licence validity item joins the valid-from and end dates in one line.
		assertTrue(items(detail).contains("驾驶证有效期：2010-03-01 至 2028-03-01"));
		// A verified driver gets no action button on the detail screen.
		assertEquals(View.GONE, detail.findViewById(R.id.btNext).getVisibility());

		detail.findViewById(R.id.tvPicture).performClick();
		DriverAuthPersonDocActivity doc = next(detail, DriverAuthPersonDocActivity.class);
		// Opened from the detail screen, the document screen hides its button and only shows
		// pictures.
		assertEquals(View.GONE, doc.findViewById(R.id.btNext).getVisibility());
		doc.findViewById(R.id.ivIdCard).performClick();
		// Tapping a picture from the server opens PrePhotoActivity with the remote URL as "path"
		// and the document preview tag, not the camera.
		Intent pre = shadowOf(doc).getNextStartedActivity();
		assertEquals("http://api.shuttle-app.example/files/icon.png", pre.getStringExtra("path"));
		assertEquals(PrePhotoActivity.TAG_PERSON_DOC_PIC_PRE, pre.getIntExtra("tag", -1));
	}

	@Test
	public void refusedDriverSeesReasonAndVerifiesAgain() {
		MenuActivity menu = menu("13800000002", "重新认证");
		menu.findViewById(R.id.btGoToDetail).performClick();
		DriverDetailActivity detail = next(menu, DriverDetailActivity.class);
		assertEquals("认证失败", text(detail, R.id.tvStatus));
		assertTrue(items(detail).contains("失败原因：从业资格证照片不清晰"));
		// refuse item 13 marks the qualification certificate picture
		detail.findViewById(R.id.tvPicture).performClick();
		DriverAuthPersonDocActivity doc = next(detail, DriverAuthPersonDocActivity.class);
		// The refused card's label is red, while the other labels keep the usual dark grey.
		assertEquals(0xffff0000, ((TextView) doc.findViewById(R.id.tvJobCard)).getCurrentTextColor());
		assertEquals(0xff333333, ((TextView) doc.findViewById(R.id.tvIdCard)).getCurrentTextColor());

		assertEquals("重新认证", text(detail, R.id.btNext));
		detail.findViewById(R.id.btNext).performClick();
		// Verifying again starts over at the base-info screen.
		next(detail, DriverAuthBaseInfoActivity.class);
	}

	@Test
	public void headPictureFromAlbumIsUploaded() throws Exception {
		MenuActivity menu = menu("13800000001", "点击查看资料详情");
		// The JPEG written here must come up as item 0 of the album list that is clicked below.
		jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "head.jpg"));
		menu.findViewById(R.id.ivHeadPic).performClick();
		SelectPhotoActivity select = next(menu, SelectPhotoActivity.class);
		select.findViewById(R.id.tvPicture).performClick();
		ShadowActivity.IntentForResult toAlbum = shadowOf(select).getNextStartedActivityForResult();
		ImageSelectorActivity album = Robolectric.buildActivity(ImageSelectorActivity.class, toAlbum.intent).setup().get();
		// The album's list is reached by position, as child 1 of the content view's root.
		ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf((ListView) root.getChildAt(1)).performItemClick(0);
		// The album's result is passed back to SelectPhotoActivity by hand, with the original
		// request intent.
		shadowOf(select).receiveResult(toAlbum.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// SelectPhotoActivity closes once it has a picture and passes it on to PrePhotoActivity.
		assertTrue(select.isFinishing());

		PrePhotoActivity pre = prePhoto(select);
		pre.findViewById(R.id.tvUse).performClick();
		// "使用" uploads the picture and then closes the preview.
		waitFor(pre::isFinishing);
		String logo = String.valueOf(profile("13800000001").get("logo"));
		assertTrue(logo, logo.startsWith("http://api.shuttle-app.example/files/"));
		// The last path segment of the logo URL is the store.files key, and the bytes stored under
		// it must not be empty.
		assertTrue(store.files.get(logo.substring(logo.lastIndexOf('/') + 1)).length > 0);
		// the profile now carries it
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitFor(() -> "点击查看资料详情".equals(text(m, R.id.btGoToDetail)));
		m.findViewById(R.id.btGoToDetail).performClick();
		DriverDetailActivity detail = next(m, DriverDetailActivity.class);
		assertEquals(logo, ((DriverInfo) detail.getIntent().getSerializableExtra("driverInfo")).logo);
	}

	@Test
	public void documentPictureIsTakenUploadedAndReturned() throws Exception {
		installCamera();
		login("13800000001");
		// The document tag together with isUploadPic makes "使用" upload the picture into the
		// profile's paperwork field, as the check below shows.
		Intent in = new Intent().putExtra("tag", PrePhotoActivity.TAG_PERSON_DOC_PIC).putExtra("isUploadPic", true);
		DriverDetailPersonDocActivity doc = Robolectric.buildActivity(DriverDetailPersonDocActivity.class, in).setup().get();
		doc.findViewById(R.id.btNext).performClick();
		SelectPhotoActivity select = next(doc, SelectPhotoActivity.class);
		select.findViewById(R.id.tvCamera).performClick();
		// Answers the image capture that SelectPhotoActivity started from tvCamera.
		camera(select);
		PrePhotoActivity pre = prePhoto(select);
		pre.findViewById(R.id.tvUse).performClick();
		waitFor(pre::isFinishing);
		assertTrue(String.valueOf(profile("13800000001").get("paperwork")).startsWith("http://api.shuttle-app.example/files/"));

		// After the upload the button becomes a confirm button that returns RESULT_OK with a local
		// path to a non-empty file.
		assertEquals("确定选择", text(doc, R.id.btNext));
		doc.findViewById(R.id.btNext).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(doc).getResultCode());
		assertTrue(new File(shadowOf(doc).getResultIntent().getStringExtra("path")).length() > 0);

		// a picture that can't be read is not turned
		PrePhotoActivity unread = Robolectric.buildActivity(PrePhotoActivity.class, new Intent(in).putExtra("path", "/missing.jpg")).setup().get();
		unread.findViewById(R.id.tvRotate).performClick();
		assertFalse(unread.isFinishing());
	}

	@Test
	public void editDataReturnsTrimmedLimitedText() {
		// The editor starts with the "content" text, and the last child of its title bar confirms.
		Intent in = new Intent().putExtra("titleName", "驾驶证档案编号").putExtra("content", "44");
		EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, in).setup().get();
		assertEquals("44", text(edit, R.id.et));
		text(edit, R.id.et, "4403011234567890");
		ViewGroup title = (ViewGroup) edit.findViewById(R.id.titleLayout);
		title.getChildAt(title.getChildCount() - 1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The returned text is cut to 12 characters: of the 16 typed, 4403011234567890, only
		// 440301123456 comes back.
		assertEquals("440301123456", shadowOf(edit).getResultIntent().getStringExtra("str"));
	}

	@Test
	public void authCompleteLeadsToMenu() {
		DriverAuthCompleteActivity done = Robolectric.buildActivity(DriverAuthCompleteActivity.class).setup().get();
		// The completion screen's button closes the screen and starts the menu.
		done.findViewById(R.id.btGoToDetail).performClick();
		assertTrue(done.isFinishing());
		started(done, MenuActivity.class);
	}
}
