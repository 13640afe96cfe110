/*
 * Robolectric tests drive the station map page inside MainFrameActivity, the plate-office map in
 * NewCarRegisteredActivity, CheckstationListActivity and GPSNaviActivity against the TestSupport
 * server, with a location fix injected through TestSupport.setFix. Most tests start the server,
 * set a fix, build an activity, then poll with waitFor until an exact number of map markers
 * appears before checking icons, snippets, camera and dialogs. Navigation is reached by clicking a
 * marker and then its info window, which opens a choice dialog. The helpers at the end wrap these
 * steps and read results from Robolectric shadows, and held() reaches into the server object to
 * change booked places per station and half-day.
 */
package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.context;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.bm.shoubu.activity.CheckstationListActivity;
import com.bm.shoubu.activity.GPSNaviActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.NewCarRegisteredActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.entity.Checkstation;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 站点分布、新车挂牌和导航：从主页面的校验站页或首页的新车挂牌入口开始。 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Fixed position fed to TestSupport.setFix; camera targets, the navigation start extras and
	 * the distance ordering are all checked against it.
	 */
	private static final double LAT = 34.261, LNG = 108.947;

	/**
	 * Checks each station marker's icon against the colour rule below, then that a marker click,
	 * the location icon, and leaving and returning to the page change the zoom, reload the markers
	 * or clear them.
	 */
	@Test
	public void stationMapColoursStationsByPlacesLeftAndReloads() throws Exception {
		TestSupport.server();
		TestSupport.setFix(LAT, LNG, "陕西省", "西安市");
		// 城北站（id 1）这个半天的30个车位已约满
		String key = "1|" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "|"
				+ Calendar.getInstance().get(Calendar.AM_PM);
		// The key follows the held() format station|yyyy/MM/dd|am_pm, where AM_PM is 0 before noon
		// and 1 after, so a morning run gives "1|yyyy/MM/dd|0"; 30 held places on station 1 is
		// what makes the test expect its red icon below.
		held().put(key, 30);
		try {
			MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
			View page = mapPage(main);
			AMap map = ((MapView) page.findViewById(R.id.checkstation_mapView)).getMap();
			// Before the checksite tab is selected the page already exists, so draining the looper
			// must still leave zero markers.
			idle();
			assertEquals(0, map.getMapScreenMarkers().size());
			main.findViewById(R.id.mainframe_rb_checksite).performClick();
			// Thirteen markers: the position marker looked up below plus twelve others.
			awaitMarkers(map, 13);

			assertEquals(View.VISIBLE, page.findViewById(R.id.checkstation_mapView).getVisibility());
			Marker mine = marker(map, "我的位置");
			assertEquals(R.drawable.ic_checkstation_blue, icon(mine));
			assertEquals("陕西省西安市", mine.getSnippet());
			assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
			assertEquals(10, map.getCameraPosition().zoom, 0);
			// Markers with a null object are skipped, which keeps the position marker out of the
			// colour check.
			for (Marker m : map.getMapScreenMarkers()) {
				Checkstation s = (Checkstation) m.getObject();
				if (s != null) {
					// Expected icon: cooperate "0" gives black before any id is tested, then
					// station 1 (held above) red, station 8 orange, every other station green.
					int colour = "0".equals(s.getCooperate()) ? R.drawable.ic_checkstation_balck
							: "1".equals(s.getId()) ? R.drawable.ic_checkstation_red
							: "8".equals(s.getId()) ? R.drawable.ic_checkstation_orange : R.drawable.ic_checkstation_green;
					assertEquals(s.getCheckname(), colour, icon(m));
					assertEquals("地址：" + s.getAddress(), m.getSnippet());
				}
			}
			assertEquals(R.drawable.ic_checkstation_balck, icon(marker(map, "西安三桥机动车检测站")));

			// 点站点放大到14级；标题栏的定位图标重新加载并回到我的位置，不改缩放
			map.clickMarker(marker(map, "西安浐灞机动车检测站"));
			assertEquals(14, map.getCameraPosition().zoom, 0);
			page.findViewById(R.id.public_iv_location).performClick();
			// The location icon clears the map at once, so zero is asserted before the reload
			// completes.
			assertEquals(0, map.getMapScreenMarkers().size());
			awaitMarkers(map, 13);
			assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
			// Recentred on LAT, while the zoom stays at the 14 set by the marker click.
			assertEquals(14, map.getCameraPosition().zoom, 0);

			// 离开页面清空地图；车位放出后回来重新加载，颜色随之变化
			main.findViewById(R.id.mainframe_rb_homepage).performClick();
			idle();
			// Switching to the home tab must clear the station markers.
			assertEquals(0, map.getMapScreenMarkers().size());
			// Releasing the held places before returning; the reload must then draw station 1
			// green instead of red.
			held().remove(key);
			main.findViewById(R.id.mainframe_rb_checksite).performClick();
			awaitMarkers(map, 13);
			assertEquals(R.drawable.ic_checkstation_green, icon(marker(map, "西安城北机动车检测站")));
		} finally {
			// Removed again in finally so the held entry does not outlive the test when an
			// assertion fails first.
			held().remove(key);
		}
	}

	/**
	 * Checks the navigation dialog opened from a station's info window: no dialog for the position
	 * marker, a toast when the map app is absent, and a detour through location settings when GPS
	 * is off.
	 */
	@Test
	public void stationInfoWindowNavigatesViaAMapAppOrGpsSettings() throws Exception {
		TestSupport.server();
		TestSupport.setFix(LAT, LNG, "陕西省", "西安市");
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		AMap map = ((MapView) mapPage(main).findViewById(R.id.checkstation_mapView)).getMap();
		main.findViewById(R.id.mainframe_rb_checksite).performClick();
		awaitMarkers(map, 13);

		// 我的位置没有站点，不弹导航框；点地图收起信息窗
		Marker mine = marker(map, "我的位置");
		// Taken before the click, so if the position marker opened a dialog getLatestDialog would
		// change and assertSame would fail.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertSame(loading, openNaviDialog(map, mine));
		map.clickMap(mine.getPosition());
		assertFalse(mine.isInfoWindowShown());

		// 高德导航：本机没有安装高德地图
		Marker station = marker(map, "西安碑林机动车检测站");
		Dialog dialog = openNaviDialog(map, station);
		assertEquals("导航选择", text(dialog, R.id.uploading_dialog_textView_hint));
		assertEquals("高德导航", text(dialog, R.id.uploading_dialog_button_camera));
		// The camera button is the map-app choice; with no such package installed a toast appears
		// and no activity starts.
		dialog.findViewById(R.id.uploading_dialog_button_camera).performClick();
		assertEquals("您还没有安装高德地图！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// 内置导航，GPS关闭：提示打开GPS，去位置设置；回来时GPS已打开就开始导航
		gps(false);
		openNaviDialog(map, station).findViewById(R.id.uploading_dialog_button_gallery).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("需要打开GPS才能导航，现在打开GPS?", text(hint, R.id.public_dialog_box_textview_message));
		hint.findViewById(R.id.public_dialog_box_button_confirm).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		gps(true);
		// GPS is enabled before the result arrives and the result code is RESULT_CANCELED, so the
		// expected navigation rests on the provider state, not on the result code.
		shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
		Checkstation s = (Checkstation) station.getObject();
		// The destination must be the clicked station's own coordinates.
		assertNavigation(main, s.getLatitude(), s.getLongitude());
	}

	/**
	 * Starts guidance from an intent holding start and destination extras, then checks that the
	 * navi view's back button and its cancel button each finish the activity.
	 */
	@Test
	public void gpsNaviPlansAndStartsGuidanceAndLeavesOnBackOrCancel() throws Exception {
		Intent intent = new Intent(context(), GPSNaviActivity.class).putExtra("startlatitude", LAT)
				.putExtra("startlongitude", LNG).putExtra("latitude", 34.249).putExtra("longitude", 108.956);
		ActivityController<GPSNaviActivity> c = Robolectric.buildActivity(GPSNaviActivity.class, intent).setup();
		// Navigation state is read through AMapNavi.getInstance rather than through the activity.
		final AMapNavi navi = AMapNavi.getInstance(context());
		waitFor(() -> navi.isNaviStarted());
		assertEquals(NaviType.GPS, navi.getNaviType());
		assertEquals("导航", text(c.get(), R.id.public_tv_title));
		((AMapNaviView) c.get().findViewById(R.id.gps_navi_view)).clickBack();
		assertTrue(c.get().isFinishing());
		// Guidance must stop once the rest of the lifecycle runs; isFinishing alone is asserted
		// before that.
		c.pause().stop().destroy();
		assertFalse(navi.isNaviStarted());

		GPSNaviActivity again = Robolectric.buildActivity(GPSNaviActivity.class, intent).setup().get();
		((AMapNaviView) again.findViewById(R.id.gps_navi_view)).clickCancel();
		assertTrue(again.isFinishing());
	}

	/**
	 * Opens the plate-office map with no extras, as the home entry does, and checks the offices
	 * are sorted by distance, the location icon reloads them, and built-in navigation targets the
	 * chosen office.
	 */
	@Test
	public void plateOfficesNearestFirstAndNavigation() throws Exception {
		TestSupport.server();
		TestSupport.setFix(LAT, LNG, "陕西省", "西安市");
		gps(true);
		// 首页的新车挂牌入口不带参数打开
		NewCarRegisteredActivity a = Robolectric
				.buildActivity(NewCarRegisteredActivity.class, new Intent(context(), NewCarRegisteredActivity.class))
				.setup().get();
		AMap map = ((MapView) a.findViewById(R.id.new_car_registered_mapView)).getMap();
		// Seven markers: the position marker at index 0 and six offices.
		awaitMarkers(map, 7);
		assertEquals("新车挂牌", text(a, R.id.public_tv_title));
		assertEquals("我的位置", map.getMapScreenMarkers().get(0).getTitle());
		Marker nearest = map.getMapScreenMarkers().get(1);
		assertEquals("西安市车管所曲江新车挂牌点", nearest.getTitle());
		assertEquals("地址：西安市雁塔区曲江大道66号", nearest.getSnippet());
		// Starting at 0, each office must be no nearer than the one before, so markers 1 to 6 are
		// in ascending distance from LAT, LNG.
		double last = 0;
		for (Marker m : map.getMapScreenMarkers().subList(1, 7)) {
			assertEquals(R.drawable.ic_new_car_registered, icon(m));
			double d = distance(m);
			assertTrue(m.getTitle(), d >= last);
			last = d;
		}

		// 定位图标清空地图，下一次定位重新加载
		a.findViewById(R.id.public_iv_location).performClick();
		assertEquals(0, map.getMapScreenMarkers().size());
		// Advancing the clock two seconds lets the next location update arrive, and that update
		// triggers the reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitMarkers(map, 7);

		Marker office = marker(map, "西安市车管所沣东新车挂牌点");
		openNaviDialog(map, office).findViewById(R.id.uploading_dialog_button_gallery).performClick();
		// Expected destination of the office clicked above.
		assertNavigation(a, 34.28, 108.78);
	}

	/**
	 * Without a fix the map stays hidden and empty; a fix arriving later must load the stations.
	 */
	@Test
	public void withoutFixNothingLoadsUntilAFixComes() throws Exception {
		TestSupport.server();
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		View page = mapPage(main);
		AMap map = ((MapView) page.findViewById(R.id.checkstation_mapView)).getMap();
		main.findViewById(R.id.mainframe_rb_checksite).performClick();
		// 取到服务器时间后开始定位，没有定位结果
		waitFor(() -> noDialogShowing());
		idle();
		assertEquals(0, map.getMapScreenMarkers().size());
		// The map view stays INVISIBLE until a fix arrives.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.checkstation_mapView).getVisibility());

		TestSupport.setFix(LAT, LNG, "陕西省", "西安市");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitMarkers(map, 13);
	}

	/**
	 * With the server down, both map screens must show the timeout toast and close their loading
	 * dialogs.
	 */
	@Test
	public void serverDownShowsTimeoutToast() throws Exception {
		TestSupport.serverDown();
		TestSupport.setFix(LAT, LNG, "陕西省", "西安市");
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		AMap map = ((MapView) mapPage(main).findViewById(R.id.checkstation_mapView)).getMap();
		main.findViewById(R.id.mainframe_rb_checksite).performClick();
		waitFor(() -> "网络请求超时！！请稍后再试...".equals(ShadowToast.getTextOfLatestToast()) && noDialogShowing());
		assertEquals(0, map.getMapScreenMarkers().size());

		// Clearing toasts so the next wait cannot be satisfied by the toast left by the first
		// activity.
		ShadowToast.reset();
		NewCarRegisteredActivity a = Robolectric.buildActivity(NewCarRegisteredActivity.class).setup().get();
		waitFor(() -> "网络请求超时！！请稍后再试...".equals(ShadowToast.getTextOfLatestToast()) && noDialogShowing());
		// Exactly one marker is left on the plate-office map after the timeout.
		assertEquals(1, ((MapView) a.findViewById(R.id.new_car_registered_mapView)).getMap().getMapScreenMarkers().size());
	}

	@Test
	public void installedAMapAppIsAskedToNavigate() throws Exception {
		TestSupport.server();
		TestSupport.setFix(LAT, LNG, "陕西省", "西安市");
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		// Registering a package with this name in the shadow package manager is what the
		// navigation choice looks for before handing off.
		shadowOf(context().getPackageManager()).installPackage(amap);
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		AMap map = ((MapView) mapPage(main).findViewById(R.id.checkstation_mapView)).getMap();
		main.findViewById(R.id.mainframe_rb_checksite).performClick();
		awaitMarkers(map, 13);
		openNaviDialog(map, marker(map, "西安碑林机动车检测站")).findViewById(R.id.uploading_dialog_button_camera).performClick();
		// The hand-off is an intent whose data URI uses this scheme.
		assertEquals("androidamap", shadowOf(main).getNextStartedActivity().getData().getScheme());

		NewCarRegisteredActivity a = Robolectric.buildActivity(NewCarRegisteredActivity.class).setup().get();
		map = ((MapView) a.findViewById(R.id.new_car_registered_mapView)).getMap();
		awaitMarkers(map, 7);
		openNaviDialog(map, marker(map, "西安市车管所沣东新车挂牌点")).findViewById(R.id.uploading_dialog_button_camera).performClick();
		assertEquals("androidamap", shadowOf(a).getNextStartedActivity().getData().getScheme());
	}

	/**
	 * Pausing before the first fix must not stop locating: on resume both maps, and the station
	 * list, must locate and load.
	 */
	@Test
	public void leavingBeforeTheFirstFixLocatesAgainOnReturn() throws Exception {
		TestSupport.server();
		// 站点分布和新车挂牌：没有定位结果时离开，回来时已有定位
		ActivityController<MainFrameActivity> c = Robolectric.buildActivity(MainFrameActivity.class).setup();
		AMap stations = ((MapView) mapPage(c.get()).findViewById(R.id.checkstation_mapView)).getMap();
		c.get().findViewById(R.id.mainframe_rb_checksite).performClick();
		waitFor(() -> noDialogShowing());
		ActivityController<NewCarRegisteredActivity> n = Robolectric.buildActivity(NewCarRegisteredActivity.class).setup();
		idle();
		// Both activities are paused before setFix, so only a fresh request after resume can pick
		// up the fix.
		c.pause();
		n.pause();
		TestSupport.setFix(LAT, LNG, "陕西省", "西安市");
		c.resume();
		n.resume();
		awaitMarkers(stations, 13);
		awaitMarkers(((MapView) n.get().findViewById(R.id.new_car_registered_mapView)).getMap(), 7);

		// 选择站点：单次定位到来前离开，回来后定位并加载列表
		ActivityController<CheckstationListActivity> l = Robolectric.buildActivity(CheckstationListActivity.class,
				stationList()).create().start().resume();
		// Paused before the single location result arrives.
		l.pause();
		idle();
		// The list's main layout stays GONE until a list has loaded.
		assertEquals(View.GONE, l.get().findViewById(R.id.checkstation_list_linearLayout_main).getVisibility());
		l.resume();
		ListView lv = (ListView) l.get().findViewById(R.id.checkstation_list_Listview_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
	}

	@Test
	public void stationListLoadsWithoutAFixAndFinishesAFailedPull() throws Exception {
		TestSupport.server();
		// 定位失败：不带位置加载列表
		CheckstationListActivity l = Robolectric.buildActivity(CheckstationListActivity.class, stationList()).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.checkstation_list_Listview_list);
		waitFor(() -> lv.getAdapter() != null && noDialogShowing());
		assertEquals(View.VISIBLE, l.findViewById(R.id.checkstation_list_linearLayout_main).getVisibility());
		assertEquals(10, lv.getAdapter().getCount());

		// 服务器不通：上拉、下拉都收起
		TestSupport.serverDown();
		AbPullToRefreshView pull = (AbPullToRefreshView) l.findViewById(R.id.checkstation_list_pull_refresh);
		// Selecting the last row puts the list at its end, so dragging up (negative dy) asks for
		// more; the failed request must hide the footer again.
		lv.setSelection(9);
		drag(pull, -300);
		assertEquals(View.GONE, pull.getFooterView().getVisibility());
		// Back at the top, dragging down refreshes; the failed refresh must hide the header.
		lv.setSelection(0);
		drag(pull, 300);
		assertEquals(View.GONE, pull.getHeaderView().getVisibility());
		TestSupport.server();
		// With the server back, a pull-down refresh must again yield ten rows.
		drag(pull, 300);
		assertEquals(10, lv.getAdapter().getCount());

		// 换排序后关掉加载框、滑动清空了的列表
		TestSupport.serverDown();
		// Changing the sort with the server down, then cancelling its loading dialog.
		l.findViewById(R.id.checkstation_list_linearLayout_score).performClick();
		ShadowDialog.getLatestDialog().cancel();
		drag(lv, -200);
		// The cancelled reload leaves the list empty, and dragging it must not bring rows back.
		assertEquals(0, lv.getChildCount());
	}

	/**
	 * Checks that a rebuilt page view loads on its new map, and that a cooperating station with an
	 * unknown status is left out while the others are drawn.
	 */
	@Test
	public void stationMapKeepsToItsViewAndSkipsAnUnknownStatus() throws Exception {
		TestSupport.server();
		TestSupport.setFix(LAT, LNG, "陕西省", "西安市");
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.mainframe_rb_checksite).performClick();
		awaitMarkers(((MapView) mapPage(main).findViewById(R.id.checkstation_mapView)).getMap(), 13);
		// 页面的视图销毁后重建（同一个碎片）：新地图上重新加载
		Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainframe_viewpager + ":1");
		// Detaching then attaching the same fragment destroys and rebuilds its view;
		// executePendingTransactions applies each step at once, so the new MapView exists before
		// it is looked up.
		main.getSupportFragmentManager().beginTransaction().detach(page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// mapPage is called again because the first map belonged to the destroyed view.
		AMap map = ((MapView) mapPage(main).findViewById(R.id.checkstation_mapView)).getMap();
		awaitMarkers(map, 13);

		// 合作站点的状态不是1、2、3：不画这个站，其余照画
		HttpServer answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A local HTTP server answers every path, and each exchange is closed once its body is
		// written.
		answers.createContext("/", x -> {
			String station = "{\"id\":\"%s\",\"checkname\":\"%s\",\"cooperate\":\"1\",\"reslutStatus\":%d,"
					+ "\"latitude\":34.25,\"longitude\":108.95,\"address\":\"西安\"}";
			// Paths ending in getDate get the current time in data; every other path gets two
			// cooperating stations at one spot, id 90 with status 0 and id 91 with status 3.
			byte[] body = (x.getRequestURI().getPath().endsWith("getDate") ? "{\"data\":" + System.currentTimeMillis() + "}"
					: "{\"status\":\"1\",\"data\":[" + String.format(station, "90", "甲站", 0) + ","
							+ String.format(station, "91", "乙站", 3) + "]}").getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		answers.start();
		try {
			// Setting the JVM proxy port to this server's ephemeral port is how the test routes
			// the reload to these answers.
			System.setProperty("http.proxyPort", String.valueOf(answers.getAddress().getPort()));
			mapPage(main).findViewById(R.id.public_iv_location).performClick();
			awaitMarkers(map, 2);
			waitFor(() -> noDialogShowing());
			assertEquals(R.drawable.ic_checkstation_green, icon(marker(map, "乙站")));
			// Two markers in all, with the status-3 station drawn green.
			assertEquals(2, map.getMapScreenMarkers().size());
		} finally {
			// stop(0) in finally releases the port at once, even when an assertion fails.
			answers.stop(0);
			TestSupport.server();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The station list as the booking screen opens it. */
	private static Intent stationList() {
		// Extras for the morning half-day ("0"), one car and today's date.
		return new Intent(context(), CheckstationListActivity.class).putExtra("am_pm", "0").putExtra("countCar", "1")
				.putExtra("date", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
	}

	/** A finger moved dy over the pull view, as in BookingTest. */
	private static void drag(View v, float dy) throws Exception {
		// Drains the looper first so pending work finishes before the swipe, then waits for any
		// loading dialog to close.
		idle();
		TestSupport.swipe(v, 0, dy);
		waitFor(() -> noDialogShowing());
	}

	private static View mapPage(MainFrameActivity main) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this is
		// the page at position 1.
		return main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainframe_viewpager + ":1").getView();
	}

	private static void idle() {
		// Runs every task already queued on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitMarkers(final AMap map, final int n) throws Exception {
		// Asks for an exact count, so a map that draws more markers than expected also never
		// matches.
		waitFor(() -> map.getMapScreenMarkers().size() == n);
	}

	// 加载框都已关闭
	private static boolean noDialogShowing() {
		// Dialogs once shown stay in this list, so each one is checked with isShowing; an empty
		// list counts as none showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	private static Marker marker(AMap map, String title) {
		for (Marker m : map.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		// Thrown as AssertionError so a missing marker reads as a test failure; with duplicate
		// titles the first match wins.
		throw new AssertionError("no marker " + title);
	}

	private static int icon(Marker m) {
		// Only the first icon's resource id is compared.
		return m.getIcons().get(0).getResId();
	}

	private static String text(Object dialogOrActivity, int id) {
		// Anything that is not a Dialog is cast to Activity.
		View v = dialogOrActivity instanceof Dialog ? ((Dialog) dialogOrActivity).findViewById(id)
				: ((Activity) dialogOrActivity).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static Dialog openNaviDialog(AMap map, Marker m) {
		// The marker click shows its info window, and the info window click opens the dialog; if
		// nothing opens, the returned dialog is an older one.
		map.clickMarker(m);
		map.clickInfoWindow(m);
		return ShadowDialog.getLatestDialog();
	}

	private static void gps(boolean on) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// Toggles the GPS provider on the shadow LocationManager that the app reads.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	private static void assertNavigation(Activity from, double lat, double lng) throws Exception {
		final Activity a = from;
		// A one-element array lets the lambda store a value; getNextStartedActivity removes the
		// intent it returns, so it is kept rather than fetched twice.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(GPSNaviActivity.class.getName(), started[0].getComponent().getClassName());
		// A missing extra reads as 0, which fails against LAT.
		assertEquals(LAT, started[0].getDoubleExtra("startlatitude", 0), 1e-9);
		assertEquals(LNG, started[0].getDoubleExtra("startlongitude", 0), 1e-9);
		assertEquals(lat, started[0].getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(lng, started[0].getDoubleExtra("longitude", 0), 1e-9);
	}

	private static double distance(Marker m) {
		float[] d = new float[1];
		// Location.distanceBetween writes the distance in metres to d[0].
		Location.distanceBetween(LAT, LNG, m.getPosition().latitude, m.getPosition().longitude, d);
		return d[0];
	}

	// 替代后端按日期和半天记下的已约车位（键：站点|yyyy/MM/dd|am_pm）
	@SuppressWarnings("unchecked")
	private static Map<String, Integer> held() throws Exception {
		Object server = TestSupport.server();
		// The field is looked up on the runtime class of the object TestSupport.server() returns
		// and opened with setAccessible, so writes here change the places the server reports as
		// held.
		Field f = server.getClass().getDeclaredField("held");
		f.setAccessible(true);
		return (Map<String, Integer>) f.get(server);
	}
}
