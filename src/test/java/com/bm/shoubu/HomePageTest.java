/*
 * Robolectric tests of the main frame's first page: weather and fuel prices from "user"
 * preferences and from the city picker, the banner, the tiles' start intents, login prompts, and
 * the member's car list with add and edit reloading it. Each test builds MainFrameActivity through
 * start(), which idles the main looper, then polls with waitFor and Callables for asynchronous
 * loads. Screens started for a result are checked by component, extras and request code, the code
 * masked to its low 16 bits, and results are fed back with receiveResult so the page reacts as
 * after a real return.
 */
package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.prefs;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.shoubu.activity.CarStateListActivity;
import com.bm.shoubu.activity.CheXianListActivity;
import com.bm.shoubu.activity.CheckCarAppointmentActivity;
import com.bm.shoubu.activity.EditCarInfoActivity;
import com.bm.shoubu.activity.LocationInfoActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.MianJianSaveActivity;
import com.bm.shoubu.activity.NewCarRegisteredActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.UserLoginActivity;
import com.bm.shoubu.activity.WeiZhangActivity;
import com.bm.shoubu.entity.AddressInfo;
import com.bm.shoubu.entity.CarInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page, page 0 of the main frame, with the replacement server running. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/**
	 * The toast text the page shows when its requests fail, checked with the server down.
	 */
	private static final String TIMEOUT = "网络请求超时！！请稍后再试...";

	@Test
	public void weatherAndPricesFromWelcomeAreShownAndReadAgain() throws Exception {
		TestSupport.server();
		// Written before start because the page fills its place fields from these keys when it is
		// shown.
		prefs("user").edit().putString("cityName", "西安").putString("tv_weather", "晴")
				.putString("tv_temperature", "12~24℃").putString("tv_oiltype1", "90号汽油")
				.putString("tv_oilprice1", "7.21").putString("tv_oiltype2", "97号汽油")
				.putString("tv_oilprice2", "8.19").commit();
		MainFrameActivity main = start();
		assertEquals("西安|晴|12~24℃|90号汽油|7.21|97号汽油|8.19", place(main));

		// Welcome's requests failed later: the page shows nothing once it is shown again.
		prefs("user").edit().clear().commit();
		main.findViewById(R.id.mainframe_rb_personal).performClick();
		main.findViewById(R.id.mainframe_rb_homepage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("||||||", place(main));
	}

	@Test
	public void cityChoiceShowsThatPlacesWeatherAndPricesAndKeepsTheLocatedCity() throws Exception {
		TestSupport.server();
		prefs("user").edit().putString("cityName", "西安").putString("provinceName", "陕西").commit();
		final MainFrameActivity main = start();

		// A municipality returns at once; its prices are asked for by the city.
		chooseCity(main, "上海");
		// The municipality's weather and prices arrive asynchronously after the picker's result,
		// so the expected place is polled for.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return place(main).equals("上海|小雨|15~21℃|90号汽油|7.25|97号汽油|8.22");
			}
		});

		// A province, then its city: the city's weather, the province's prices.
		chooseCity(main, "陕西", "西安");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return place(main).equals("西安|晴|12~24℃|90号汽油|7.21|97号汽油|8.19");
			}
		});
	}

	@Test
	public void pickerReturnsTheShownCityBeforeAFixAndEmptiesTheListForAProvince() throws Exception {
		TestSupport.server();
		prefs("user").edit().putString("cityName", "西安").putString("provinceName", "陕西").commit();
		MainFrameActivity main = start();
		main.findViewById(R.id.public_tv_right_city).performClick();
		// The same picker intent is reused to build two separate picker screens below.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// Before a fix, the shown city comes back with its stored province.
		LocationInfoActivity picker = Robolectric.buildActivity(LocationInfoActivity.class, pick).setup().get();
		// Before a location is found, tapping the location row returns the shown city with the
		// stored province.
		picker.findViewById(R.id.location_info_list_textView_location).performClick();
		assertEquals("陕西 西安", shadowOf(picker).getResultIntent().getStringExtra("province") + " "
				+ shadowOf(picker).getResultIntent().getStringExtra("city"));

		// A province empties the list; with the loading box closed, it scrolls while the cities load.
		picker = Robolectric.buildActivity(LocationInfoActivity.class, pick).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.location_info_list_listView_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, "陕西") >= 0;
			}
		});
		list.getAdapter().getView(row(list, "陕西"), null, list).findViewById(R.id.location_info_linearLayout_main)
				.performClick();
		// Closing the loading dialog lets the list receive the touch events that follow.
		ShadowDialog.getLatestDialog().cancel();
		long t = SystemClock.uptimeMillis();
		// A synthetic drag from y 250 up to y 50 within 60 ms: down, move and up, while the cities
		// are still loading.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 50, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, "西安") >= 0;
			}
		});
	}

	@Test
	public void bannerShowsTheCarouselPicture() throws Exception {
		TestSupport.server();
		MainFrameActivity main = start();
		final ImageView ad = (ImageView) main.findViewById(R.id.homepage_ad_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getVisibility() == View.VISIBLE && ad.getDrawable() != null;
			}
		});
	}

	@Test
	public void tilesOpenTheirScreensWithTheMember() throws Exception {
		TestSupport.server();
		TestSupport.loggedIn();
		MainFrameActivity main = start();
		// The two check-car tiles open the same screen and differ only in showType, "1" and "2".
		assertEquals("1", tile(main, R.id.homepage_linearLayout_personal_check_car, CheckCarAppointmentActivity.class, "1001")
				.getStringExtra("showType"));
		assertEquals("2", tile(main, R.id.homepage_linearLayout_company_check_car, CheckCarAppointmentActivity.class, "1001")
				.getStringExtra("showType"));
		tile(main, R.id.homepage_linearLayout_wei_zhang, WeiZhangActivity.class, "1001");
		tile(main, R.id.homepage_linearLayout_mian_jian, MianJianSaveActivity.class, "1001");
		// These two tiles pass no user_id, so null is expected.
		tile(main, R.id.homepage_linearLayout_che_xian, CheXianListActivity.class, null);
		tile(main, R.id.homepage_linearLayout_new_car_registered, NewCarRegisteredActivity.class, null);
	}

	@Test
	public void loggedOutTilesAskForLoginAndTheCarBlockFollowsLogin() throws Exception {
		TestSupport.server();
		final MainFrameActivity main = start();
		main.findViewById(R.id.homepage_linearLayout_personal_check_car).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您还没有登录，是否登录？",
				((TextView) ask.findViewById(R.id.public_dialog_box_textview_message)).getText().toString());
		ask.findViewById(R.id.public_dialog_box_button_confirm).performClick();
		// Confirming the prompt starts login for result 100 marked as coming from the home page.
		assertLogin(main);

		// The car block's login button, then the member's cars.
		assertEquals(View.VISIBLE, main.findViewById(R.id.homepage_linearLayout_login_hint).getVisibility());
		main.findViewById(R.id.homepage_button_login).performClick();
		Intent login = assertLogin(main);
		TestSupport.loggedIn();
		// Logging in first and then returning 100 makes the page load the member's cars and hide
		// the login hint.
		shadowOf(main).receiveResult(login, 100, new Intent());
		waitFor(lists(main, "陕A12345"));
		assertEquals(View.GONE, main.findViewById(R.id.homepage_linearLayout_login_hint).getVisibility());
		assertEquals("共1辆", text(main, R.id.homepage_textView_car_total));
	}

	@Test
	public void carsByTabWithAddEditAndMore() throws Exception {
		TestSupport.server();
		TestSupport.loggedIn();
		final MainFrameActivity main = start();
		waitFor(lists(main, "陕A12345"));
		main.findViewById(R.id.homepage_linearLayout_company_car).performClick();
		// The company tab lists a different car for the same member.
		waitFor(lists(main, "陕A88888"));

		// Adding: the editor for the home page, then the list reloads.
		main.findViewById(R.id.homepage_linearLayout_add_car).performClick();
		IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		// Adding from the company tab uses request 300 and showType "2".
		assertEditor(add, 300, "2", false);
		reloadsOn(main, add.intent, 300);

		// Editing: a tap on the plate.
		ListView list = (ListView) main.findViewById(R.id.homepage_listview_list_car_state_info);
		// Clicking position 0 opens the editor for the first listed car with request 400 and its
		// carId.
		list.performItemClick(null, 0, 0);
		IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEditor(edit, 400, "2", true);
		assertEquals("2", edit.intent.getStringExtra("carId"));
		reloadsOn(main, edit.intent, 400);

		// The more tile keeps the current tab's showType.
		Intent more = tile(main, R.id.homepage_linearLayout_show_more, CarStateListActivity.class, "1001");
		assertEquals("2", more.getStringExtra("showType"));
	}

	@Test
	public void memberWithoutCarsSeesTheHint() throws Exception {
		TestSupport.server();
		// Member "1002" has no cars on the server.
		prefs("user").edit().putString("user_id", "1002").commit();
		final MainFrameActivity main = start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.homepage_linearLayout_hint).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("您还没有添加个人的车辆", text(main, R.id.homepage_textView_hint));
		assertEquals(View.GONE, main.findViewById(R.id.homepage_linearLayout_carInfo_main).getVisibility());
		main.findViewById(R.id.homepage_textView_add_car).performClick();
		// Adding from the empty hint uses showType "1", the personal tab.
		assertEditor(shadowOf(main).getNextStartedActivityForResult(), 300, "1", false);
	}

	@Test
	public void serverDownShowsTheTimeoutAndEmptiesTheChosenPlace() throws Exception {
		TestSupport.loggedIn();
		// The server is down from the start, so every request of the page fails.
		TestSupport.serverDown();
		prefs("user").edit().putString("cityName", "西安").putString("tv_weather", "晴")
				.putString("tv_oilprice1", "7.21").commit();
		final MainFrameActivity main = start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TIMEOUT.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// With the cars request failed, the car block stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.homepage_linearLayout_carInfo_main).getVisibility());

		main.findViewById(R.id.public_tv_right_city).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// An empty province with a city makes the page show that city and clear weather and
		// prices, giving "上海" followed by six bars.
		shadowOf(main).receiveResult(pick, 200, new Intent().putExtra("province", "").putExtra("city", "上海"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return place(main).equals("上海||||||");
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	private static MainFrameActivity start() {
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		// Runs work the page queued while starting, such as its first loads.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** City, weather, temperature and the two fuel types and prices, as shown. */
	private static String place(Activity a) {
		// Joined with "|" so empty fields show as adjacent bars and a missing value is visible in
		// the string.
		return text(a, R.id.public_tv_right_city) + "|" + text(a, R.id.homepage_textView_weather) + "|"
				+ text(a, R.id.homepage_textView_temperature) + "|" + text(a, R.id.homepage_textView_oiltype1) + "|"
				+ text(a, R.id.homepage_textView_oilprice1) + "|" + text(a, R.id.homepage_textView_oiltype2) + "|"
				+ text(a, R.id.homepage_textView_oilprice2);
	}

	/** The car list shows these plates (space-separated). */
	private static Callable<Boolean> lists(final Activity a, final String plates) {
		// True only when the car block is shown and its plates, in list order and joined with
		// single spaces, equal the expected text.
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) a.findViewById(R.id.homepage_listview_list_car_state_info);
				StringBuilder shown = new StringBuilder();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					shown.append(i == 0 ? "" : " ").append(((CarInfo) list.getAdapter().getItem(i)).getCarplate());
				}
				return a.findViewById(R.id.homepage_linearLayout_carInfo_main).getVisibility() == View.VISIBLE
						&& shown.toString().equals(plates);
			}
		};
	}

	/** Taps the title-bar city, then the regions named in the picker, and hands its result to the page. */
	private static void chooseCity(MainFrameActivity main, String... regions) throws Exception {
		main.findViewById(R.id.public_tv_right_city).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LocationInfoActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Only the low 16 bits are compared, so the check passes whatever the upper bits of the
		// request code hold.
		assertEquals(200, pick.requestCode & 0xffff);
		final LocationInfoActivity picker = Robolectric.buildActivity(LocationInfoActivity.class, pick.intent).setup().get();
		assertEquals("西安", text(picker, R.id.location_info_list_textView_location)); // the located city, not a choice
		final ListView list = (ListView) picker.findViewById(R.id.location_info_list_listView_list);
		// Regions are tapped in order, each after it appears, since choosing a province reloads
		// the list with its cities.
		for (final String region : regions) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return row(list, region) >= 0;
				}
			});
			list.getAdapter().getView(row(list, region), null, list).findViewById(R.id.location_info_linearLayout_main)
					.performClick();
		}
		// The last tap finishes the picker with result 200, which is then handed to the page.
		assertTrue(picker.isFinishing());
		assertEquals(200, shadowOf(picker).getResultCode());
		shadowOf(main).receiveResult(pick.intent, 200, shadowOf(picker).getResultIntent());
	}

	/** The position of a region in the picker's list, -1 while it is not there. */
	private static int row(ListView list, String region) {
		// Returns -1 while the adapter is not yet set as well as when the region is missing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (region.equals(((AddressInfo) list.getAdapter().getItem(i)).getRegionName())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps a tile and checks the screen it starts and the member it is given. */
	private static Intent tile(MainFrameActivity main, int id, Class<?> screen, String userId) {
		main.findViewById(id).performClick();
		// Tiles start their screens without a request code, so the plain started-intent queue is
		// read.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(userId, intent.getStringExtra("user_id"));
		return intent;
	}

	private static Intent assertLogin(MainFrameActivity main) {
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra("isHomePage", false));
		// Login is always expected with request 100 in its low 16 bits.
		assertEquals(100, login.requestCode & 0xffff);
		return login.intent;
	}

	private static void assertEditor(IntentForResult started, int requestCode, String showType, boolean update) {
		assertEquals(EditCarInfoActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode & 0xffff);
		assertTrue(started.intent.getBooleanExtra("isHomePage", false));
		// The home page must send neither extra, only isHomePage.
		assertFalse(started.intent.hasExtra("isCarManage") || started.intent.hasExtra("isCarState"));
		assertEquals(update, started.intent.getBooleanExtra("isCarUpdate", false));
		assertEquals(showType, started.intent.getStringExtra("showType"));
		// The editor gets the member id stored in preferences, null when no member is stored.
		assertEquals(prefs("user").getString("user_id", null), started.intent.getStringExtra("user_id"));
	}

	/** The editor's result reaches the page, which asks for its cars again. */
	private static void reloadsOn(final MainFrameActivity main, Intent started, int resultCode) throws Exception {
		// The latest dialog before the result; a different one afterwards proves the result
		// started a new loading request.
		final Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(main).receiveResult(started, resultCode, new Intent());
		assertNotSame(before, ShadowDialog.getLatestDialog());
		// Waits for that reload's dialog to close before the next step reads the list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}
}
