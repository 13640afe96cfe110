/*
 * Drives the vehicle inspection booking flow through real activities under Robolectric. A home
 * page tile opens the booking screen, and the helpers turn each started intent into the next
 * activity. returnTo feeds a finished screen's result back, and settle waits until the latest
 * loading dialog has closed. The backend's private maps "held", "orders" and "cars" are read and
 * changed by reflection through map, so tests can both set up server state and assert on it. setUp
 * snapshots those maps and tearDown restores them, which keeps one test's orders, cars and held
 * places out of the next. Held places are keyed station|date|half-day: booking at 西安城北 asserts key
 * 1, at 碑林 key 8, and the last part is 1 only after the afternoon button is tapped.
 */
package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.texts;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.shoubu.activity.CheckCarAppointmentActivity;
import com.bm.shoubu.activity.CheckstationListActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.OrderActivity;
import com.bm.shoubu.activity.PaymentSucceedActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.SelectCarActivity;
import com.bm.shoubu.activity.SelectPaymentActivity;
import com.bm.shoubu.activity.StaticPageActivity;
import com.bm.shoubu.activity.TasksCompletedActivity;
import com.bm.shoubu.activity.VerifyAppointmentInfo;
import com.bm.shoubu.entity.Checkstation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** 审车预约：从首页的个人/企业审车入口开始，选车、日期、站点，确认，排队，支付。 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * The booking screen shows this toast both when a station without prices is picked and when
	 * submit is tapped afterwards.
	 */
	private static final String NO_PRICE = "此站点暂无定价，请稍后再试！";
	/**
	 * Milliseconds in one day, used to measure the date picker's window and to step one day past
	 * its first date.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * A copy of the held-place counts, because held() returns the server's live map, which the
	 * tests change.
	 */
	private Map<String, Integer> heldBefore;
	/**
	 * Only the keys are kept; tearDown uses them to drop any orders or cars a test created.
	 */
	private List<String> ordersBefore, carsBefore;

	@Before
	public void setUp() throws Exception {
		// Also called by map through server(); tests in this package call it again after
		// serverDown to bring the backend back.
		TestSupport.server();
		TestSupport.loggedIn();
		// A fixed location keeps the station list's distances and order the same on every run.
		TestSupport.setFix(34.261, 108.947, "陕西省", "西安市");
		// Taken after server() so the snapshot comes from the same backend that map reads.
		heldBefore = new HashMap<>(held());
		ordersBefore = new ArrayList<>(map("orders").keySet());
		carsBefore = new ArrayList<>(map("cars").keySet());
	}

	@After
	public void tearDown() throws Exception {
		// Undoes the successful payment answer that
		// afterPayingTheBookingShowsMyOrdersAndThePaymentDetails turns on.
		TestSupport.payAnswers(false);
		// Clearing before putAll removes keys a test added, not just the counts it changed.
		held().clear();
		held().putAll(heldBefore);
		// retainAll removes orders created since setUp, but changes to orders that already existed
		// stay.
		map("orders").keySet().retainAll(ordersBefore);
		map("cars").keySet().retainAll(carsBefore);
	}

	@Test
	public void personalBookingEndsUnpaidWithTheOrderKept() throws Exception {
		CheckCarAppointmentActivity a = open(R.id.homepage_linearLayout_personal_check_car);
		assertEquals("个人审车预约", text(a, R.id.public_tv_title));
		choosePersonalCar(a);
		String date = chooseDate(a);
		// Afternoon: the held key and the order's apm both end up as 1, and the verify screen
		// shows 下午.
		a.findViewById(R.id.check_car_appointment_textView_pm).performClick();
		// "1" is the car count the station list receives for a single personal car.
		pick(a, stations(a, "1"), "西安城北机动车检测站");
		assertEquals("120.00 60.00 90.00 130.00", text(a, R.id.check_car_appointment_textView_safety) + " "
				+ text(a, R.id.check_car_appointment_textView_offGas1) + " " + text(a, R.id.check_car_appointment_textView_offGas2)
				+ " " + text(a, R.id.check_car_appointment_textView_offGas3));

		VerifyAppointmentInfo v = submit(a);
		// The total follows the trace 120 safety + 60 from the first off-gas price = 180; the
		// other two off-gas prices are not charged for this car.
		assertTrue(texts(v), texts(v).contains("陕A12345 | 检测站点 | 西安城北机动车检测站 | 预约时间 | " + date.replace('/', '-')
				+ "\t下午 | 安全检测 | ￥120.00\t元/次 | 尾气检测 | ￥60.00\t元/次 | 合计 | ￥180.00元"));
		SelectPaymentActivity pay = queue(v);
		assertEquals("￥180.00", text(pay, R.id.select_payment_textView_money));
		pay.findViewById(R.id.select_payment_button_payment).performClick();
		// Payment fails because payAnswers is false, so no success screen starts.
		assertEquals("支付未完成，订单未付款！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());

		JsonObject o = order(pay);
		// The order stores the date with slashes although the screens show dashes, and its safety
		// field holds the whole total of 180, not the 120 safety price.
		assertEquals("0|0|陕A12345|1|" + date + "|1|180.0", o.get("payState").getAsString() + "|" + o.get("orderType").getAsString()
				+ "|" + o.get("carplate").getAsString() + "|" + o.get("checkid").getAsString() + "|" + o.get("plandate").getAsString()
				+ "|" + o.get("apm").getAsInt() + "|" + o.get("safety").getAsDouble());
		// Confirming the booking holds one place for the chosen station, date and afternoon.
		assertEquals(1, (int) held().get("1|" + date + "|1"));
	}

	@Test
	public void companyBookingOfSeveralCarsIsQuotedPerClass() throws Exception {
		// Two small cars plus the seeded medium car 陕A88888 give the three cars the quote is built
		// from.
		addCompanyCar("901", "陕C10001");
		addCompanyCar("902", "陕C10002");
		CheckCarAppointmentActivity a = open(R.id.homepage_linearLayout_company_check_car);
		assertEquals("企业审车预约", text(a, R.id.public_tv_title));

		// 全选，再反选：一辆也没选，选站点时提示
		SelectCarActivity s = companyCars(a);
		// The check-all box toggles its label between 全选 and 反选 along with the checked state of
		// every car.
		CheckBox all = (CheckBox) s.findViewById(R.id.public_cb_right_check_all);
		all.performClick();
		assertEquals("反选 true true true", all.getText() + checks(s));
		all.performClick();
		assertEquals("全选 false false false", all.getText() + checks(s));
		s.findViewById(R.id.select_cat_button_confirm).performClick();
		// Confirming with nothing checked still returns a result, so the missing car is only
		// noticed when a station is requested.
		returnTo(a, s);
		a.findViewById(R.id.check_car_appointment_textView_checkstation).performClick();
		assertEquals("请选择预约的车辆！", ShadowToast.getTextOfLatestToast());

		s = companyCars(a);
		((CheckBox) s.findViewById(R.id.public_cb_right_check_all)).performClick();
		s.findViewById(R.id.select_cat_button_confirm).performClick();
		returnTo(a, s);
		assertEquals("陕A88888、陕C10001、陕C10002", text(a, R.id.check_car_appointment_textView_car));
		String date = chooseDate(a);
		// "3" is the number of cars checked, passed to the station list.
		pick(a, stations(a, "3"), "西安城北机动车检测站");

		VerifyAppointmentInfo v = submit(a);
		// Quoted per class: 2 small cars at 180 each = 360, 1 medium car = 210, so the total is
		// 360 + 210 = 570.
		assertTrue(texts(v), texts(v).contains("陕A88888、陕C10001、陕C10002 | 检测站点 | 西安城北机动车检测站 | 预约时间 | "
				+ date.replace('/', '-') + "\t上午 | 小型汽车 | 2辆 | ￥360.00\t元/次 | 中型汽车 | 1辆 | ￥210.00\t元/次 | 合计 | ￥570.00元"));
		SelectPaymentActivity pay = queue(v);
		assertEquals("￥570.00", text(pay, R.id.select_payment_textView_money));
		pay.findViewById(R.id.select_payment_button_payment).performClick();
		assertEquals("支付未完成，订单未付款！", ShadowToast.getTextOfLatestToast());
		JsonObject o = order(pay);
		// The order joins plates with commas while the screen joins them with 、, and orderType is
		// 1 here against 0 for a personal booking.
		assertEquals("0|1|陕A88888,陕C10001,陕C10002|570.0", o.get("payState").getAsString() + "|" + o.get("orderType").getAsString()
				+ "|" + o.get("carplate").getAsString() + "|" + o.get("safety").getAsDouble());
		// Three places are held, one for each car, under the morning key ending in 0 because no
		// half-day was tapped.
		assertEquals(3, (int) held().get("1|" + date + "|0"));
	}

	@Test
	public void stationListSortsEitherWayPagesRefreshesAndAStationWithoutPricesIsRefused() throws Exception {
		CheckCarAppointmentActivity a = open(R.id.homepage_linearLayout_personal_check_car);
		choosePersonalCar(a);
		String date = chooseDate(a);
		CheckstationListActivity l = stations(a, "1");
		ListView lv = (ListView) l.findViewById(R.id.checkstation_list_Listview_list);
		// getView builds the first row directly, so its texts can be read without a layout pass.
		View row = lv.getAdapter().getView(0, null, lv);
		// Distance and unit are concatenated with no space between them, so the expected text
		// reads 1.57公里.
		assertEquals("西安碑林机动车检测站 1.57公里 3 4.6", name(lv, 0) + " "
				+ ((TextView) row.findViewById(R.id.commodity_list_item_textView_distance)).getText()
				+ ((TextView) row.findViewById(R.id.commodity_list_item_textView_unit)).getText() + " "
				+ ((TextView) row.findViewById(R.id.commodity_list_item_textView_surplus)).getText() + " "
				+ ((TextView) row.findViewById(R.id.commodity_list_item_textView_score)).getText());
		// The first page holds 10 stations.
		assertEquals(10, lv.getAdapter().getCount());
		// The last row must be selected before dragging up (negative dy), which loads the next
		// page: 10 + 2 = 12 rows.
		lv.setSelection(9);
		drag(l.findViewById(R.id.checkstation_list_pull_refresh), -300);
		assertEquals("12 西安临潼机动车检测站", lv.getAdapter().getCount() + " " + name(lv, 11));

		// 点当前的排序项换方向；换一项时先倒序
		assertEquals("西安临潼机动车检测站", sort(l, R.id.checkstation_list_linearLayout_distance));
		assertEquals("西安高新机动车安全技术检测中心", sort(l, R.id.checkstation_list_linearLayout_score));
		assertEquals("西安三桥机动车检测站", sort(l, R.id.checkstation_list_linearLayout_score));
		assertEquals("西安高新机动车安全技术检测中心", sort(l, R.id.checkstation_list_linearLayout_surplus));
		assertEquals("西安三桥机动车检测站", sort(l, R.id.checkstation_list_linearLayout_surplus));
		// Each sort reloads only the first page, so the two extra rows from page 2 are gone.
		assertEquals(10, lv.getAdapter().getCount());

		// 下拉刷新读到碑林站刚约满
		held().put("8|" + date + "|0", 3);
		// Scrolling to the top first lets the downward drag refresh the list instead of loading
		// more.
		lv.setSelection(0);
		drag(l.findViewById(R.id.checkstation_list_pull_refresh), 300);
		assertEquals("西安碑林机动车检测站 西安三桥机动车检测站", name(lv, 0) + " " + name(lv, 1));

		// 三桥 has no prices, so the safety price stays "0" and the booking screen refuses it.
		pick(a, l, "西安三桥机动车检测站");
		assertEquals(NO_PRICE, ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(a, R.id.check_car_appointment_textView_safety));
		// Cleared so the next assertion sees a new toast rather than the one from the pick.
		ShadowToast.reset();
		a.findViewById(R.id.check_car_appointment_button_submit).performClick();
		assertEquals(NO_PRICE, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void carDateAndStationAreNeededAndAFullStationIsRefused() throws Exception {
		CheckCarAppointmentActivity a = open(R.id.homepage_linearLayout_personal_check_car);
		a.findViewById(R.id.check_car_appointment_textView_checkstation).performClick();
		assertEquals("请选择预约的车辆！", ShadowToast.getTextOfLatestToast());
		choosePersonalCar(a);
		a.findViewById(R.id.check_car_appointment_textView_checkstation).performClick();
		assertEquals("请选择预约的日期！", ShadowToast.getTextOfLatestToast());
		String date = chooseDate(a);
		// The missing station is tested through submit because tapping the station row with a date
		// already chosen would open the list.
		a.findViewById(R.id.check_car_appointment_button_submit).performClick();
		assertEquals("请选择预约的站点！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// 碑林站有3个车位，选好后被别人约满
		pick(a, stations(a, "1"), "西安碑林机动车检测站");
		// The station becomes full after it was picked; only the check made on submit notices it.
		held().put("8|" + date + "|0", 3);
		a.findViewById(R.id.check_car_appointment_button_submit).performClick();
		// Waits for the availability request that submit sends before the toast appears.
		settle();
		assertEquals("您选择的站点已满，请重新选择！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void leavingTheQueueReleasesThePlacesAndAWaitThatRunsOutClearsTheOrder() throws Exception {
		CheckCarAppointmentActivity a = open(R.id.homepage_linearLayout_personal_check_car);
		choosePersonalCar(a);
		// Station 8 is 碑林; 0 is the morning half-day, because no afternoon tap is made.
		String key = "8|" + chooseDate(a) + "|0";
		pick(a, stations(a, "1"), "西安碑林机动车检测站");
		VerifyAppointmentInfo v = submit(a);
		TasksCompletedActivity t = confirm(v);
		assertEquals("等待审核", text(t, R.id.public_tv_title));
		// The place is held as soon as the order is confirmed, before any payment.
		assertEquals(1, (int) held().get(key));
		t.findViewById(R.id.tasks_completed_button_cancel).performClick();
		assertEquals("您当前正在排队，是否取消？", text(ShadowDialog.getLatestDialog(), R.id.public_dialog_box_textview_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_box_button_confirm).performClick();
		// Cancelling sends a request, so the screen finishes only after it is answered.
		waitFor(t::isFinishing);
		assertEquals("您取消了排队！", ShadowToast.getTextOfLatestToast());
		assertTrue(v.isFinishing());
		// Releasing removes the key entirely instead of leaving a count of 0.
		assertNull(held().get(key));
		assertEquals(ordersBefore, new ArrayList<>(map("orders").keySet()));

		// 确认前站点被约满：订单排队等不到车位，等满60秒后清除
		v = submit(a);
		// The station fills between submit and confirm, so the order is made but can never get a
		// place.
		held().put(key, 3);
		t = confirm(v);
		// idleFor advances the paused main looper's clock by 61 s, passing the 60-second wait
		// without real time going by.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(t::isFinishing);
		assertEquals("此站点繁忙，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertTrue(v.isFinishing());
		assertNull(shadowOf(t).getNextStartedActivity());
		// Clearing the order leaves the other bookings' 3 places untouched.
		assertEquals(3, (int) held().get(key));
		assertEquals(ordersBefore, new ArrayList<>(map("orders").keySet()));
	}

	@Test
	public void theQueueStopsWithItsScreenAsksNoMoreOnceAnsweredAndRetriesAFailedClear() throws Exception {
		CheckCarAppointmentActivity a = open(R.id.homepage_linearLayout_personal_check_car);
		choosePersonalCar(a);
		String key = "8|" + chooseDate(a) + "|0";
		pick(a, stations(a, "1"), "西安碑林机动车检测站");

		// 排队中（站点已满）界面被系统销毁而非结束：计时停止，订单不被清除
		VerifyAppointmentInfo v = submit(a);
		held().put(key, 3);
		v.findViewById(R.id.verify_appointment_info_button_submit).performClick();
		settle();
		// A controller is kept so the screen can be destroyed without finish, the way the system
		// would reclaim it.
		ActivityController<TasksCompletedActivity> c = Robolectric.buildActivity(TasksCompletedActivity.class,
				shadowOf(v).getNextStartedActivity()).setup();
		String order = c.get().getIntent().getStringExtra("orderId");
		// Destroyed without finishing; the later 61 s of looper time must not run the queue's
		// clear.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		settle();
		// The order survives because the timer stopped with the screen.
		assertTrue(map("orders").containsKey(order));
		// Frees the station so the next queue can be accepted.
		held().remove(key);

		// 第3秒既见审核成功又逢查询：只打开一个支付界面
		TasksCompletedActivity t = confirm(submit(a));
		// Together with the next idleFor this reaches 3 s, when the poll runs just after the
		// success flag is set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The "success" flag in the "user" preferences is what the queue screen treats as
		// approval.
		TestSupport.prefs("user").edit().putBoolean("success", true).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(t.isFinishing());
		assertEquals(SelectPaymentActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		// A real second gives any request still running in the background time to answer; idle
		// then runs whatever it posted.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// No second payment screen starts, so approval and the poll together open only one.
		assertNull(shadowOf(t).getNextStartedActivity());

		// 等满60秒清除订单时断网：联网后返回再清除
		t = confirm(submit(a));
		// The backend goes down just before the 60 s clear is due, so the clear fails with the
		// timeout toast.
		TestSupport.serverDown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		settle();
		assertEquals("网络请求超时！！请稍后再试...", ShadowToast.getTextOfLatestToast());
		TestSupport.server();
		// With the backend back, the return button retries the clear before leaving.
		t.findViewById(R.id.public_iv_return).performClick();
		settle();
		assertTrue(t.isFinishing());
		assertEquals("此站点繁忙，请稍后再试！", ShadowToast.getTextOfLatestToast());
		// The retried clear removed the order from the server.
		assertNull(map("orders").get(t.getIntent().getStringExtra("orderId")));
	}

	@Test
	public void afterPayingTheBookingShowsMyOrdersAndThePaymentDetails() throws Exception {
		CheckCarAppointmentActivity a = open(R.id.homepage_linearLayout_personal_check_car);
		choosePersonalCar(a);
		chooseDate(a);
		pick(a, stations(a, "1"), "西安碑林机动车检测站");
		VerifyAppointmentInfo v = submit(a);
		SelectPaymentActivity pay = queue(v);
		// The payment now reports success, so the success screen opens.
		TestSupport.payAnswers(true);
		pay.findViewById(R.id.select_payment_button_payment).performClick();
		// The success screen is started for a result with request code 200.
		PaymentSucceedActivity ok = next(pay, PaymentSucceedActivity.class, 200);
		// Every earlier screen of the booking finishes once payment succeeds.
		assertTrue(pay.isFinishing() && v.isFinishing() && a.isFinishing());

		ok.findViewById(R.id.paymet_succeed_flow_deail).performClick();
		StaticPageActivity page = Robolectric.buildActivity(StaticPageActivity.class, shadowOf(ok).getNextStartedActivity())
				.setup().get();
		assertEquals("支付详情", text(page, R.id.public_tv_title));
		// A package under this name is installed so that the navigation choice below starts an
		// intent whose data uses the scheme asserted next.
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		shadowOf(ok.getPackageManager()).installPackage(amap);
		ok.findViewById(R.id.paymet_succeed_gps).performClick();
		// The dialog button with id uploading_dialog_button_camera is the one that starts
		// navigation here.
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading_dialog_button_camera).performClick();
		assertTrue(shadowOf(ok).getNextStartedActivity().getDataString().startsWith("androidamap://navi?"));
		ok.findViewById(R.id.paymet_succeed_show_order).performClick();
		Intent orders = shadowOf(ok).getNextStartedActivity();
		// The order list opens for member 1001 with showType 1.
		assertEquals(OrderActivity.class.getName() + " 1001 1", orders.getComponent().getClassName() + " "
				+ orders.getStringExtra("user_id") + " " + orders.getStringExtra("showType"));
		assertTrue(ok.isFinishing());
		// 应用不告诉服务器付款：订单仍未付款
		assertEquals("0", order(pay).get("payState").getAsString());
	}

	// ---------------------------------------------------------------- helpers

	/** The booking screen a home page tile opens, once it has the server's date. */
	private static CheckCarAppointmentActivity open(int tile) throws Exception {
		// The booking screen is built from the intent the main frame started, since Robolectric
		// does not launch activities by itself.
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(tile).performClick();
		CheckCarAppointmentActivity a = Robolectric.buildActivity(CheckCarAppointmentActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits until the main layout is visible, which is when the booking screen has the
		// server's date.
		waitFor(() -> a.findViewById(R.id.check_car_appointment_linearLayout_main).getVisibility() == View.VISIBLE);
		return a;
	}

	private static void choosePersonalCar(CheckCarAppointmentActivity a) throws Exception {
		a.findViewById(R.id.check_car_appointment_textView_car).performClick();
		// Request code 200 belongs to the personal car list; companyCars expects 300.
		SelectCarActivity s = next(a, SelectCarActivity.class, 200);
		ListView lv = (ListView) s.findViewById(R.id.select_cat_listview);
		// Member 1001 has exactly one personal car, and tapping its row picks it and finishes the
		// list.
		assertEquals(1, lv.getAdapter().getCount());
		lv.getAdapter().getView(0, null, lv).performClick();
		returnTo(a, s);
		assertEquals("陕A12345", text(a, R.id.check_car_appointment_textView_car));
	}

	private static SelectCarActivity companyCars(CheckCarAppointmentActivity a) throws Exception {
		a.findViewById(R.id.check_car_appointment_textView_car).performClick();
		return next(a, SelectCarActivity.class, 300);
	}

	/** Whether each company car in the grid is checked. */
	private static String checks(SelectCarActivity s) {
		// Grid cells are built with getView and are CheckBoxes themselves; an empty grid returns
		// "".
		GridView grid = (GridView) s.findViewById(R.id.select_cat_gridView);
		String checked = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			checked += " " + ((CheckBox) grid.getAdapter().getView(i, null, grid)).isChecked();
		}
		return checked;
	}

	/** Picks the day after the first the picker offers (its window is the server's 7 days); as yyyy/MM/dd. */
	private static String chooseDate(CheckCarAppointmentActivity a) {
		a.findViewById(R.id.check_car_appointment_textView_date).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker p = d.getDatePicker();
		// Worked value: a 7-day window gives 604,800,000 / 86,400,000 = 7; rounding absorbs a few
		// milliseconds either way.
		assertEquals(7, Math.round((p.getMaxDate() - p.getMinDate()) / (double) DAY));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(p.getMinDate() + DAY);
		// Calendar months are zero-based, which is also what updateDate expects, so the month
		// passes through unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date listener run before the booking screen's text is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returned with slashes because orders and held keys store the date that way; the screen
		// shows dashes.
		String date = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
		assertEquals(date.replace('/', '-'), text(a, R.id.check_car_appointment_textView_date));
		return date;
	}

	/** The station list for the booking's date, half-day and car count, with its first page. */
	private static CheckstationListActivity stations(CheckCarAppointmentActivity a, String countCar) throws Exception {
		a.findViewById(R.id.check_car_appointment_textView_checkstation).performClick();
		// The station list is started for a result with request code 100.
		CheckstationListActivity l = next(a, CheckstationListActivity.class, 100);
		// The count goes as a string extra, so it is compared as text.
		assertEquals(countCar, l.getIntent().getStringExtra("countCar"));
		ListView lv = (ListView) l.findViewById(R.id.checkstation_list_Listview_list);
		// The adapter is only set once the first page arrives; settle then waits for its dialog to
		// close.
		waitFor(() -> lv.getAdapter() != null);
		settle();
		return l;
	}

	/** Taps the station's row; the booking screen gets it and asks for its prices. */
	private static void pick(CheckCarAppointmentActivity a, CheckstationListActivity l, String station) throws Exception {
		ListView lv = (ListView) l.findViewById(R.id.checkstation_list_Listview_list);
		// The search has no bound, so the station must be among the rows already loaded.
		int i = 0;
		while (!station.equals(name(lv, i))) {
			i++;
		}
		lv.getAdapter().getView(i, null, lv).performClick();
		returnTo(a, l);
		assertEquals(station, text(a, R.id.check_car_appointment_textView_checkstation));
		// Waits for the price request the booking screen sends for the picked station.
		settle();
	}

	private static String name(ListView lv, int row) {
		// Items are Checkstation entities, so the name comes from the data rather than from a row
		// view.
		return ((Checkstation) lv.getAdapter().getItem(row)).getCheckname();
	}

	/** Taps a sort header; the first station of the reloaded first page. */
	private static String sort(CheckstationListActivity l, int header) throws Exception {
		// Tapping a header reloads the first page; settle waits for that request.
		l.findViewById(header).performClick();
		settle();
		return name((ListView) l.findViewById(R.id.checkstation_list_Listview_list), 0);
	}

	private static VerifyAppointmentInfo submit(CheckCarAppointmentActivity a) throws Exception {
		a.findViewById(R.id.check_car_appointment_button_submit).performClick();
		settle();
		// start checks that the started intent targets VerifyAppointmentInfo before building it.
		return start(VerifyAppointmentInfo.class, shadowOf(a).getNextStartedActivity());
	}

	/** Confirms the booking: the server makes the order and the queue screen opens. */
	private static TasksCompletedActivity confirm(VerifyAppointmentInfo v) throws Exception {
		v.findViewById(R.id.verify_appointment_info_button_submit).performClick();
		settle();
		return start(TasksCompletedActivity.class, shadowOf(v).getNextStartedActivity());
	}

	/** Confirms and waits in the queue; the first poll (3 s) finds the order accepted: the payment screen. */
	private static SelectPaymentActivity queue(VerifyAppointmentInfo v) throws Exception {
		TasksCompletedActivity t = confirm(v);
		// The queue polls every 3 s; the server accepts the order on the first poll, so 3 s of
		// looper time is enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The queue finishes only after the poll's answer arrives.
		waitFor(t::isFinishing);
		return start(SelectPaymentActivity.class, shadowOf(t).getNextStartedActivity());
	}

	/**
	 * Asserts the intent's class, builds the screen through setup, then idles so its posted work
	 * runs.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen from started for a result with this request code, started, and its first request answered. */
	private static <T extends Activity> T next(Activity from, Class<T> screen, int requestCode) throws Exception {
		// Fails when the screen did not start anything for a result, or used another request code.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// Clearing stops later getNextStartedActivity checks, such as the assertNull calls after a
		// refused submit, from seeing this intent.
		shadowOf(from).clearNextStartedActivities();
		T activity = start(screen, started.intent);
		settle();
		return activity;
	}

	/** Hands a finished screen's result to the screen that started it. */
	private static void returnTo(Activity from, Activity done) {
		// The result is only handed over once the screen has actually called finish.
		assertTrue(done.isFinishing());
		// The finished screen's own intent serves as the request intent, along with its result
		// code and data.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** A finger moved dy over the pull view (after the list settled), as in CarTest. */
	private static void drag(View v, float dy) throws Exception {
		// Idles first so the list has laid out its rows before the swipe reaches it.
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.swipe(v, 0, dy);
		settle();
	}

	/** Waits until the last loading dialog is gone (its request answered). */
	private static void settle() throws Exception {
		// Only the latest dialog is checked: passing means either no dialog was ever shown or the
		// last one has closed.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The server's record of the order the payment screen is for. */
	private static JsonObject order(SelectPaymentActivity pay) throws Exception {
		// toJsonTree reads the server's order object by field name, so its class is not needed
		// here.
		return new Gson().toJsonTree(map("orders").get(pay.getIntent().getStringExtra("orderId"))).getAsJsonObject();
	}

	/** A company car (small) of member 1001, put straight into the server. */
	private static void addCompanyCar(String id, String plate) throws Exception {
		// type '2' puts the car in the company list and carType '1' makes it small; the class is
		// found by name because it belongs to the backend.
		map("cars").put(id, new Gson().fromJson("{carId:'" + id + "',userId:'1001',type:'2',carType:'1',carplate:'" + plate + "'}",
				Class.forName("backend.BackendServer$Car")));
	}

	private static Map<String, Integer> held() throws Exception {
		// Counts of places held, keyed station|date|half-day.
		return map("held");
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(String name) throws Exception {
		Object server = TestSupport.server();
		Field f = server.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (Map<String, V>) f.get(server);
	}
}
