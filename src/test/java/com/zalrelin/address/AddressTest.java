package com.zalrelin.address;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelin.AppTestBase;
import com.zalrelin.R;
import com.zalrelin.entity.AddressInfo;
import com.zalrelin.entity.SortCityInfo;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.ui.activity.LocationActivity;
import com.zalrelin.ui.activity.SearchAddressActivity;
import com.zalrelin.ui.activity.SelectAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Address picking: map point with nearby places, keyword search in a city, city index, location viewer. */
public class AddressTest extends AppTestBase {

	/**
	 * Controller of the picker that openPicker opened last; a test destroys it before opening
	 * another one.
	 */
	private ActivityController<SelectAddressActivity> picker;

	@Before
	public void freshLocation() {
		// MyLocationManager is a singleton whose location client holds the previous test's application
		MyLocationManager.getInstance().destroy();
	}

	/** Starts the picker the way ChatRoomActivity's location button does, with a GPS fix at lat,lng. */
	private SelectAddressActivity openPicker(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The fix is stored as the last known GPS location, so it is already there when the picker
		// starts.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// A bare Activity stands in as caller; started() takes the intent it recorded and checks
		// its target, so the picker gets the extras startThisActivity put in.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SelectAddressActivity.startThisActivity(host, 7, 1);
		picker = Robolectric.buildActivity(SelectAddressActivity.class, started(host, SelectAddressActivity.class)).setup();
		SelectAddressActivity a = picker.get();
		// The picker counts as ready only once the fix's own entry heads the list; the tests'
		// later list checks rely on that first entry.
		waitFor(() -> names(list(a)).startsWith("[我的位置]"));
		return a;
	}

	/**
	 * The listView id is a PullToRefreshListView, whose inner ListView holds the rows; taking a
	 * View lets the search screen's fragment containers each be searched on their own.
	 */
	private static ListView list(View v) {
		return ((PullToRefreshListView) v.findViewById(R.id.listView)).getRefreshableView();
	}

	private static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	/**
	 * Walks the adapter, not the visible children, so rows scrolled out of view still count, and
	 * entries of other types, such as a header's, are skipped. Each name is followed by a comma:
	 * two places give "A,B,", no rows give "", and a null mainAddress prints "null".
	 */
	private static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			Object o = lv.getAdapter().getItem(k);
			if (o instanceof AddressInfo) sb.append(((AddressInfo) o).mainAddress).append(',');
			if (o instanceof SortCityInfo) sb.append(((SortCityInfo) o).cityNameCn).append(',');
		}
		return sb.toString();
	}

	/**
	 * Moves the looper's clock ahead and runs what comes due, for work posted with a delay on the
	 * main looper rather than arriving from another thread.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Requires a place to be chosen: the picker must finish with RESULT_OK and the place under
	 * "address".
	 */
	private static AddressInfo send(SelectAddressActivity a) {
		a.findViewById(R.id.tvSelect).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return (AddressInfo) shadowOf(a).getResultIntent().getSerializableExtra("address");
	}

	private static ListView cityList(SearchAddressActivity s) {
		s.findViewById(R.id.tvCity).performClick();
		// Lets the fragment transaction run so the fragment tagged "cityFragment" has a view to
		// look into.
		idle(300);
		return (ListView) s.getSupportFragmentManager().findFragmentByTag("cityFragment").getView().findViewById(R.id.listView);
	}

	private static ListView searchAddress(SearchAddressActivity s, String keyword) {
		((EditText) s.findViewById(R.id.etAddress)).setText(keyword);
		idle(600);
		// Taken from inside addressContentFragment, as the screen has more than one view with the
		// listView id.
		return list(s.findViewById(R.id.addressContentFragment));
	}

	@Test
	public void mapPointListsNearbyPlacesSortedByTypeAndSendsThePickAndTheNextPickGetsItsFix() {
		SelectAddressActivity a = openPicker(22.5400, 113.9390);
		MapView map = (MapView) a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		long t = SystemClock.uptimeMillis();
		// A drag from x 200 to x 0 moves the map's centre, so the picker looks up places around
		// the new point.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 0, 100, 0));
		ListView lv = list(a);
		waitFor(() -> !names(lv).startsWith("[我的位置]"));
		// the reverse-geocoded map point heads the list; the places within 1 km follow by type, descending,
		// the first of them giving way to the point: 深圳大学(科教) is dropped, 腾讯大厦(商务) before 科技园地铁站(交通)
		assertEquals("null,腾讯大厦,科技园地铁站,", names(lv));
		assertEquals("深圳市南山区深南大道", ((AddressInfo) lv.getAdapter().getItem(1)).descAddress);
		// List positions run one ahead of names, as the list has a header before its rows:
		// position 3 is the third name.
		lv.performItemClick(lv.getChildAt(3), 3, 0);
		AddressInfo sent = send(a);
		assertEquals("科技园地铁站", sent.mainAddress);
		assertEquals(22.540882, sent.latitude, 1e-6);
		// The first picker goes before the second is opened; the second's waitFor is the check
		// that its new fix gets listed.
		picker.destroy();
		openPicker(22.5401, 113.9502); // waits for the new fix to list its places
	}

	@Test
	public void keywordInChosenCityListsItsPlacesAndThePickReturnsToTheChat() {
		SelectAddressActivity a = openPicker(22.5400, 113.9390);
		a.findViewById(R.id.addressTextView).performClick();
		// Peeked, not taken, so next() can still take the intent; the same intent is needed later
		// to hand back the search result.
		Intent searchIntent = shadowOf(a).peekNextStartedActivity();
		SearchAddressActivity s = next(a, SearchAddressActivity.class);
		TextView tvCity = (TextView) s.findViewById(R.id.tvCity);
		assertEquals("深圳", tvCity.getText().toString());
		cityList(s);
		GridView hot = (GridView) s.findViewById(R.id.gvHotCity);
		hot.getChildAt(2).performClick();
		assertEquals("广州", tvCity.getText().toString());
		// Choosing a city hides the city list again.
		assertEquals(View.GONE, s.findViewById(R.id.cityContentFragment).getVisibility());
		ListView found = searchAddress(s, "站");
		assertEquals("广州南站,体育西路地铁站,广州东站,广州火车站,", names(found));
		found.performItemClick(found.getChildAt(3), 3, 0);
		assertTrue(s.isFinishing());
		// Hands the search screen's result to the picker as the system would, matched by the
		// intent that started the search.
		shadowOf(a).receiveResult(searchIntent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		idle(600);
		assertEquals("广州东站", ((TextView) a.findViewById(R.id.addressTextView)).getText().toString());
		AddressInfo sent = send(a);
		assertEquals("广州东站", sent.mainAddress);
		assertEquals("天河区林和中路", sent.descAddress);
		assertEquals("020", sent.cityCode);
	}

	@Test
	public void searchStartsInTheFixesCityAndAPullPastTheLastPageKeepsTheResults() {
		SelectAddressActivity a = openPicker(23.1064, 113.3245);
		a.findViewById(R.id.addressTextView).performClick();
		SearchAddressActivity s = next(a, SearchAddressActivity.class);
		assertEquals("广州", text(s, R.id.tvCity));
		ListView found = searchAddress(s, "站");
		assertEquals("广州南站,体育西路地铁站,广州东站,广州火车站,", names(found));
		// The search has only the one page, so the pull up finds nothing more, shows the toast and
		// leaves the four rows as they were.
		pullUp((PullToRefreshListView) s.findViewById(R.id.addressContentFragment).findViewById(R.id.listView));
		idle(100);
		assertEquals("无相应结果", ShadowToast.getTextOfLatestToast());
		assertEquals("广州南站,体育西路地铁站,广州东站,广州火车站,", names(found));
	}

	@Test
	public void cityListIsIndexedByPinyinAndTheSideBarJumpsToALetter() {
		SearchAddressActivity s = Robolectric.buildActivity(SearchAddressActivity.class).setup().get();
		ListView cities = cityList(s);
		// the hot-city header above the list is no city
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertFalse(s.isFinishing());
		View bar = s.findViewById(R.id.indexListViewSidebar);
		long t = SystemClock.uptimeMillis();
		// letters: 定 热 A..Z #, so G is the ninth
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 8.5f / 29, 0));
		idle(100);
		// After the jump, the row at the top of the list is the first city under G.
		SortCityInfo top = (SortCityInfo) cities.getItemAtPosition(cities.getFirstVisiblePosition());
		assertEquals("广州", top.cityNameCn);
		assertEquals("G", ((TextView) s.findViewById(R.id.indexListViewDialog)).getText().toString());
		// a keyword matches the city name, its full pinyin or its initials
		EditText etCity = (EditText) s.findViewById(R.id.etCity);
		etCity.setText("zhou");
		idle(100);
		// zhou matches the full pinyin, sz the initials; rows keep the index order, not the typed
		// one.
		assertEquals("福州,广州,杭州,惠州,苏州,郑州,", names(cities));
		etCity.setText("sz");
		idle(100);
		assertEquals("苏州,深圳,", names(cities));
		// Position 2 is the second name, 深圳, once the header is counted.
		cities.performItemClick(cities.getChildAt(2), 2, 0);
		assertEquals("深圳", ((TextView) s.findViewById(R.id.tvCity)).getText().toString());
	}

	@Test
	public void keywordWithNoMatchShowsTheEmptyState() {
		SearchAddressActivity s = Robolectric.buildActivity(SearchAddressActivity.class).setup().get();
		// A first search fills the list, so the next one is seen to clear it.
		searchAddress(s, "腾讯");
		ListView found = searchAddress(s, "火星基地");
		assertEquals("无相应结果", ShadowToast.getTextOfLatestToast());
		assertEquals("", names(found));
		EditText etCity = (EditText) s.findViewById(R.id.etCity);
		cityList(s);
		etCity.setText("火星");
		idle(100);
		// The city filter has its own empty state, a layout shown in place of the list, unlike the
		// address search, which shows a toast.
		View noData = s.findViewById(R.id.searchNoDataLayout);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals("暂无搜索结果，请输入其他城市区域", ((TextView) noData.findViewById(R.id.noDataTextView)).getText().toString());
	}

	@Test
	public void locationViewerShowsThePlaceAndNavigatesToIt() {
		AddressInfo info = new AddressInfo();
		info.mainAddress = "深圳北站";
		info.descAddress = "龙华区致远中路";
		info.latitude = 22.609775;
		info.longitude = 114.029108;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LocationActivity.startThisActivity(host, info);
		LocationActivity a = next(host, LocationActivity.class);
		idle(100);
		assertEquals("深圳北站", ((TextView) a.findViewById(R.id.tvMainLocation)).getText().toString());
		MapView map = (MapView) a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		assertEquals(114.029108, map.getMap().getCameraPosition().target.longitude, 1e-9);
		assertEquals(22.609775, map.getMap().markers.get(0).getPosition().latitude, 1e-9);
		// A maps app on the device that answers ACTION_VIEW geo: URIs in the default category, so
		// the navigate button's intent has an activity to go to.
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Navi");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addDataScheme("geo");
		f.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, f);
		a.findViewById(R.id.btNavi).performClick();
		// The URI gives latitude before longitude, the same values the viewer was started with.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("geo:22.609775,114.029108?q="));
	}
}
