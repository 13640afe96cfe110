package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.prefs;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bm.shoubu.activity.AppGuideActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.WelcomeActivity;
import com.bm.shoubu.custom.NoScrollViewPager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: welcome (auto-login, location, weather, fuel, version), the guide, the main frame. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Runs the welcome screen until its timer has opened the guide. */
	private Activity welcome() throws Exception {
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		assertEquals(AppGuideActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		return welcome;
	}

	@Test
	public void startWithSavedUserLogsInAndStoresWeatherAndFuel() throws Exception {
		TestSupport.server();
		TestSupport.loggedIn();
		prefs("user").edit().putString("user_memberName", null).commit();
		TestSupport.setFix(34.261, 108.947, "陕西省", "西安市");
		welcome();
		SharedPreferences user = prefs("user");
		assertEquals("1001", user.getString("user_id", null));
		assertEquals("测试用户", user.getString("user_memberName", null));
		assertEquals("西安", user.getString("cityName", null));
		assertEquals("陕西", user.getString("provinceName", null));
		assertEquals("晴", user.getString("tv_weather", null));
		assertEquals("12~24℃", user.getString("tv_temperature", null));
		assertEquals("7.21", user.getString("tv_oilprice1", null));
		assertEquals("8.19", user.getString("tv_oilprice2", null));
		assertEquals("1.0", prefs("appversion").getString("version_name", null));
	}

	@Test
	public void placeWithoutWeatherOrFuelClearsTheStoredOnes() throws Exception {
		TestSupport.server();
		prefs("user").edit().putString("tv_weather", "晴").putString("tv_oilprice1", "7.21").commit();
		TestSupport.setFix(29.65, 91.13, "西藏自治区", "拉萨市");
		welcome();
		assertEquals("拉萨", prefs("user").getString("cityName", null));
		assertNull(prefs("user").getString("tv_weather", null));
		assertNull(prefs("user").getString("tv_oilprice1", null));

		// A fuel service that answers success with no prices (and nothing else).
		HttpServer fuel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fuel.createContext("/mobi/api/selectedPrice", ex -> {
			byte[] body = "{\"showapi_res_code\":\"0\",\"showapi_res_body\":{\"list\":[]}}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fuel.start();
		System.setProperty("http.proxyPort", String.valueOf(fuel.getAddress().getPort()));
		prefs("user").edit().putString("tv_oilprice1", "7.21").commit();
		TestSupport.setFix(34.261, 108.947, "陕西省", "西安市");
		try {
			welcome();
			assertNull(prefs("user").getString("tv_oilprice1", null));
		} finally {
			fuel.stop(0);
		}
	}

	@Test
	public void startWithoutUserOrWithRefusedLoginStaysLoggedOut() throws Exception {
		TestSupport.server();
		welcome();
		assertNull(prefs("user").getString("user_id", null));

		TestSupport.loggedIn();
		prefs("user").edit().putString("user_password", "wrong1").commit();
		welcome();
		assertNull(prefs("user").getString("user_id", null));
	}

	@Test
	public void serverDownClearsUserAndStoredValues() throws Exception {
		TestSupport.serverDown();
		TestSupport.loggedIn();
		prefs("appversion").edit().putString("version_name", "0.9").commit();
		TestSupport.setFix(34.261, 108.947, "陕西省", "西安市");
		welcome();
		assertNull(prefs("user").getString("user_id", null));
		assertNull(prefs("user").getString("tv_weather", null));
		assertNull(prefs("user").getString("tv_oilprice1", null));
		assertNull(prefs("appversion").getString("version_name", null));
	}

	@Test
	public void guideIsSkippedAfterTheFirstRun() {
		Activity first = Robolectric.buildActivity(AppGuideActivity.class).setup().stop().get();
		assertNull(shadowOf(first).getNextStartedActivity());
		Activity second = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
		assertEquals(MainFrameActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
	}

	@Test
	public void tabsSwitchPagesAndDialKeepsThePage() {
		TestSupport.server();
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.mainframe_viewpager);
		main.findViewById(R.id.mainframe_rb_personal).performClick();
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.mainframe_rb_checksite).performClick();
		assertEquals(1, pager.getCurrentItem());

		main.findViewById(R.id.mainframe_rb_oneKeyDial).performClick();
		assertEquals(1, pager.getCurrentItem());
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("一键拨号", ((TextView) dialog.findViewById(R.id.public_dialog_box_textview_title)).getText());
		dialog.findViewById(R.id.public_dialog_box_button_confirm).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void personalTabChosenBeforeTheFirstLayoutShowsTheHeader() {
		TestSupport.server();
		TestSupport.loggedIn();
		ActivityController<MainFrameActivity> c = Robolectric.buildActivity(MainFrameActivity.class).create();
		c.get().findViewById(R.id.mainframe_rb_personal).performClick();
		c.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.texts(c.get()).contains("测试用户"));
	}

	@Test
	public void backGoesHomeThenAsksForASecondPress() {
		TestSupport.server();
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.mainframe_viewpager);
		main.findViewById(R.id.mainframe_rb_personal).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
