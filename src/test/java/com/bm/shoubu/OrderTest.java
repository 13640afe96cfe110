/*
 * Robolectric tests that drive the appointment screens, from the personal centre through list,
 * details, cancel, payment, rebooking, review and navigation, against the in-process backend that
 * TestSupport.server() returns. setUp snapshots five of that server's private collections as JSON
 * and tearDown refills the live collections from the snapshot, so one test's changes to orders,
 * held places, stations, ratings or reviews do not reach the next. Screens are opened through fake
 * activity results (next, returnTo), and settle waits for the loading dialog to close before
 * anything is asserted. Reflection helpers edit server objects directly to stage what happens
 * "elsewhere", such as a payment or a used-up rebooking.
 */
package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.texts;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.shoubu.activity.ANewAppointmentActivity;
import com.bm.shoubu.activity.CheckstationListActivity;
import com.bm.shoubu.activity.EvaluateSaveActivity;
import com.bm.shoubu.activity.GPSNaviActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.MyAppointmentActivity;
import com.bm.shoubu.activity.OrderActivity;
import com.bm.shoubu.activity.OrderDetailsActivity;
import com.bm.shoubu.activity.PaymentSucceedActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.RefundActivity;
import com.bm.shoubu.activity.SelectPaymentActivity;
import com.bm.shoubu.entity.Checkstation;
import com.bm.shoubu.entity.Orders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** 我的预约：从个人中心开始，浏览、详情、取消、付款、重新预约、评价、导航（种子订单：1已审车通过，2企业，3已付款，4未付款）。 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Used both to snapshot server state and to deep-copy an order by a JSON round trip.
	 */
	private static final Gson GSON = new Gson();
	/**
	 * Names of private BackendServer fields that are snapshotted and restored; tearDown casts each
	 * one to Map or List, so only fields of those kinds may be listed.
	 */
	private static final String[] STATE = {"orders", "held", "stations", "ratings", "evaluates"};
	/**
	 * Expected toast both when the server is down and when the server refuses a cancel or a
	 * rebooking.
	 */
	private static final String TIMEOUT = "网络请求超时！！请稍后再试...";
	/**
	 * Opaque ARGB colour that steps() compares each progress label's text colour against.
	 */
	private static final int GREEN = 0xff1fa463;
	/**
	 * Field name to JSON snapshot; filled in setUp and read back in tearDown.
	 */
	private final Map<String, String> saved = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		// Called first because the snapshot loop below reads fields from the instance this
		// returns.
		TestSupport.server();
		TestSupport.loggedIn();
		// This fix becomes the start point that navigateToTheStationOfTheOrder expects in the GPS
		// navigation extras.
		TestSupport.setFix(34.261, 108.947, "陕西省", "西安市");
		for (String name : STATE) {
			// Serialising copies the values, so later edits to the live objects do not change the
			// snapshot.
			saved.put(name, GSON.toJson(field(name).get(TestSupport.server())));
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@After
	public void tearDown() throws Exception {
		// The payment test switches answers on; this returns them to refusing.
		TestSupport.payAnswers(false);
		for (String name : STATE) {
			// Deserialising with the field's generic type restores the declared element types
			// rather than Gson's default maps.
			Object now = field(name).get(TestSupport.server()), old = GSON.fromJson(saved.get(name), field(name).getGenericType());
			// The live collection is cleared and refilled rather than the field being reassigned,
			// so the server object keeps the same collection instance.
			if (now instanceof Map) {
				((Map) now).clear();
				((Map) now).putAll((Map) old);
			} else {
				((List) now).clear();
				((List) now).addAll((List) old);
			}
		}
	}

	@Test
	public void browseByTabPagesRefreshesAndShowsEachState() throws Exception {
		// Seed orders 4, 3 and 1 are personal and listed newest first; order 2 is a company order
		// and does not appear here.
		OrderActivity a = orders(R.id.my_appointment_relativeLayout_skip_personal);
		assertEquals("个人预约", text(a, R.id.public_tv_title));
		ListView lv = list(a);
		assertEquals("预约单号：202612150930004 详情 下单时间：2026-12-15 09:30:00 预约时间：2026/12/16 下午 陕A12345 未付款 ￥170.00 取消订单 去付款 ",
				row(lv, 0));
		assertEquals("预约单号：202612080845003 详情 下单时间：2026-12-08 08:45:00 预约时间：2026/12/12 上午 陕A12345 已付款 未审车 ￥170.00 重新预约 ",
				row(lv, 1));
		assertEquals("预约单号：202611021015001 详情 下单时间：2026-11-02 10:15:00 预约时间：2026/11/05 下午 陕A12345 已付款 审车通过 ￥195.00 评价 ",
				row(lv, 2));
		// Each tab returns its order ids: unpaid lists only 4, paid lists 3 and 1, and all lists
		// every personal order.
		assertEquals("4", tab(a, R.id.order_linearLayout_not_payment));
		assertEquals("3 1", tab(a, R.id.order_linearLayout_finish_payment));
		assertEquals("4 3 1", tab(a, R.id.order_linearLayout_all));

		// 十二张：下拉刷新读到第一页十张，上拉再加载两张
		for (int i = 1; i <= 9; i++) {
			// Adds copies 901 to 909 of order 4, which makes twelve personal orders in total.
			copy("4", "90" + i);
		}
		// A positive dy pulls down to refresh; a page holds ten orders, so the list shows 10.
		drag(a, 300);
		assertEquals(10, lv.getAdapter().getCount());
		// Selecting the tenth row brings the list to its end, so the upward drag loads the next
		// page.
		lv.setSelection(9);
		drag(a, -300);
		// The second page adds two rows, 10 + 2 = 12, and the last of them is the oldest seed
		// order, 1.
		assertEquals("12 1", lv.getAdapter().getCount() + " " + ((Orders) lv.getAdapter().getItem(11)).getOrderid());

		// 企业预约：车辆数；没有未付款的企业预约时显示提示
		OrderActivity c = orders(R.id.my_appointment_relativeLayout_skip_company);
		assertEquals("企业预约", text(c, R.id.public_tv_title));
		assertEquals("预约单号：202611201400002 详情 下单时间：2026-11-20 14:00:00 预约时间：2026/11/23 上午 车辆数： 1 辆 已付款 正在审车 ￥180.00 ",
				row(list(c), 0));
		// The company account has no unpaid order, so the tab lists nothing, shows the hint and
		// hides the pull view.
		assertEquals("", tab(c, R.id.order_linearLayout_not_payment));
		assertTrue(c.findViewById(R.id.order_list_textView_hint).isShown());
		assertFalse(c.findViewById(R.id.order_list_pull_refresh).isShown());
		// RefundActivity is started on its own only to check its title.
		assertEquals("退款申请", text(Robolectric.buildActivity(RefundActivity.class).setup().get(), R.id.public_tv_title));
	}

	@Test
	public void loadsThatFailOfflineKeepTheirPageLeaveNoOldRowsAndCanBeRepeated() throws Exception {
		// Twelve personal orders again, as in the browsing test, so that a second page exists.
		for (int i = 1; i <= 9; i++) {
			copy("4", "90" + i);
		}
		OrderActivity a = orders(R.id.my_appointment_relativeLayout_skip_personal);
		ListView lv = list(a);
		// 上拉加载断网：联网后再拉得到第二页
		lv.setSelection(9);
		// With the server down the page load fails with the timeout toast; the next drag, once the
		// server is back, still loads page two, so the failure did not move the page counter.
		TestSupport.serverDown();
		drag(a, -300);
		assertEquals(TIMEOUT, ShadowToast.getTextOfLatestToast());
		TestSupport.server();
		drag(a, -300);
		assertEquals("12 1", lv.getAdapter().getCount() + " " + ((Orders) lv.getAdapter().getItem(11)).getOrderid());

		// 从详情返回后重新加载断网：不留旧行；下拉断网后联网再拉
		OrderDetailsActivity d = details(a, 0);
		TestSupport.serverDown();
		// Result code 300 is what the details screen returns, and it makes the list reload; that
		// reload fails offline and must leave the list empty rather than keep the old rows.
		shadowOf(a).receiveResult(d.getIntent(), 300, null);
		settle();
		assertEquals(0, lv.getChildCount());
		// The first pull fails offline; the second, made after the server is back, fills the first
		// page, and both the adapter and the ListView report 10.
		drag(a, 300);
		TestSupport.server();
		drag(a, 300);
		assertEquals("10 10", lv.getAdapter().getCount() + " " + lv.getCount());
	}

	@Test
	public void detailsShowTheOrderAndTheInspectionProgress() throws Exception {
		// Row 2 is order 1, which passed inspection, so all three progress steps are green.
		OrderDetailsActivity d = details(orders(R.id.my_appointment_relativeLayout_skip_personal), 2);
		assertEquals("个人预约详情", text(d, R.id.public_tv_title));
		assertEquals("预约单号：202611021015001 已付款 审车通过 下单时间：2026-11-02 10:15:00 ￥195.00 导航到检查站 车牌号：陕A12345 "
				+ "联系电话：13800000000 预约时间：2026-11-05\t下午 检查站：西安高新机动车安全技术检测中心 待审车 审车中 已完成 ",
				shown(d.findViewById(R.id.order_details_linearLayout_main)));
		assertEquals("+++", steps(d));
		// Company order 2 is still under inspection, so only the first two steps are green.
		OrderDetailsActivity c = details(orders(R.id.my_appointment_relativeLayout_skip_company), 0);
		assertEquals("企业预约详情 正在审车 ++-", text(c, R.id.public_tv_title) + " " + text(c, R.id.order_details_textView_examine_state)
				+ " " + steps(c));
	}

	@Test
	public void cancelFromTheListFreesThePlacesFromTheDetailsAndARefusalLeavesItAsItIs() throws Exception {
		OrderActivity a = orders(R.id.my_appointment_relativeLayout_skip_personal);
		ListView lv = list(a);
		// 别人刚付了款：服务器拒绝取消
		set(order("4"), "payState", "1");
		confirmCancel(button(lv, 0, R.id.order_item_button_cancel));
		assertEquals(TIMEOUT, ShadowToast.getTextOfLatestToast());
		assertEquals("1", get(order("4"), "payState"));

		set(order("4"), "payState", "0");
		// Held keys take the form station id|date|half-day, with 1 for afternoon and 0 for morning
		// as the rows show; the cancel must remove this place.
		assertEquals(1, (int) held().get("9|2026/12/16|1"));
		confirmCancel(button(lv, 0, R.id.order_item_button_cancel));
		// A payState of "2" is displayed as cancelled.
		assertTrue(row(lv, 0), row(lv, 0).endsWith("已取消 ￥170.00 "));
		assertEquals("2", get(order("4"), "payState"));
		assertNull(held().get("9|2026/12/16|1"));

		// 详情里取消：请求进行中详情页的取消按钮不可点；返回时列表重新加载
		copy("4", "905");
		set(order("905"), "payState", "0");
		drag(a, 300);
		OrderDetailsActivity d = details(a, 0);
		Button cancel = (Button) d.findViewById(R.id.order_details_button_cancel);
		cancel.performClick();
		assertEquals("是否取消订单？", text(ShadowDialog.getLatestDialog(), R.id.public_dialog_box_textview_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_box_button_confirm).performClick();
		// Checked before settle, while the cancel request is still running.
		assertFalse(cancel.isEnabled());
		settle();
		assertEquals("已取消 false", text(d, R.id.order_details_textView_payment_state) + " " + cancel.isShown());
		d.findViewById(R.id.public_iv_return).performClick();
		returnTo(a, d);
		// Returning from details always yields result code 300, which makes the list reload.
		assertEquals(300, shadowOf(d).getResultCode());
		settle();
		assertTrue(row(lv, 0).endsWith("已取消 ￥170.00 "));
	}

	@Test
	public void payFromTheListOrTheDetailsReloadsOnResult200() throws Exception {
		OrderActivity a = orders(R.id.my_appointment_relativeLayout_skip_personal);
		ListView lv = list(a);
		// Row 0 is unpaid order 4; payment is started with request code 200.
		button(lv, 0, R.id.order_item_button_payment).performClick();
		SelectPaymentActivity p = next(a, SelectPaymentActivity.class, 200);
		assertEquals("4 202612150930004 170.00 34.27 true", p.getIntent().getStringExtra("orderId") + " "
				+ p.getIntent().getStringExtra("paymentNo") + " " + p.getIntent().getStringExtra("totalMoney") + " "
				+ p.getIntent().getDoubleExtra("latitude", 0) + " " + p.getIntent().getBooleanExtra("isOrderList", false));
		p.findViewById(R.id.select_payment_relativeLayout_weixin).performClick();
		assertEquals(R.drawable.ic_payment_checked,
				shadowOf(((ImageView) p.findViewById(R.id.select_payment_imageView_weixin)).getDrawable()).getCreatedFromResId());
		p.findViewById(R.id.select_payment_button_payment).performClick();
		// Payment answers are refusing at this point, so the app reports that the order is still
		// unpaid.
		assertEquals("支付未完成，订单未付款！", ShadowToast.getTextOfLatestToast());
		TestSupport.payAnswers(true);
		p.findViewById(R.id.select_payment_button_payment).performClick();
		// Once answers succeed, the success screen is started, again with request code 200.
		PaymentSucceedActivity ok = next(p, PaymentSucceedActivity.class, 200);
		ok.findViewById(R.id.paymet_succeed_show_order).performClick();
		returnTo(p, ok);
		// 付款由支付方告知服务器
		set(order("4"), "payState", "1");
		// Passes the payment screen's result to the list, which then reloads and shows order 4 as
		// paid.
		returnTo(a, p);
		settle();
		assertTrue(row(lv, 0), row(lv, 0).endsWith("已付款 未审车 ￥170.00 重新预约 "));

		copy("4", "905");
		set(order("905"), "payState", "0");
		drag(a, 300);
		OrderDetailsActivity d = details(a, 0);
		d.findViewById(R.id.order_details_button_payment).performClick();
		// Paying from details uses request 200 and flags isOrderDetails instead of isOrderList.
		IntentForResult pay = shadowOf(d).getNextStartedActivityForResult();
		assertEquals("200 905 true", pay.requestCode + " " + pay.intent.getStringExtra("orderId") + " "
				+ pay.intent.getBooleanExtra("isOrderDetails", false));
		set(order("905"), "payState", "1");
		// A result of 200 makes the details screen reload; the paid order then also shows the
		// navigation button.
		shadowOf(d).receiveResult(pay.intent, 200, null);
		settle();
		assertEquals("已付款 true", text(d, R.id.order_details_textView_payment_state) + " " + d.findViewById(R.id.order_details_button_nav).isShown());
		d.findViewById(R.id.public_iv_return).performClick();
		assertEquals(300, shadowOf(d).getResultCode());
	}

	@Test
	public void rebookAPaidPersonalOrderOnceMovingItsPlaces() throws Exception {
		OrderActivity a = orders(R.id.my_appointment_relativeLayout_skip_personal);
		ListView lv = list(a);
		// Row 1 is order 3, paid but not yet inspected, whose rebook screen is started with
		// request code 100.
		button(lv, 1, R.id.order_item_button_anew_appointment).performClick();
		ANewAppointmentActivity n = next(a, ANewAppointmentActivity.class, 100);
		waitFor(() -> n.findViewById(R.id.anew_appointment_linearLayout_main).isShown());
		assertTrue(texts(n), texts(n).contains("下单时间：2026-12-08 08:45:00 | 原预约时间：2026/12/12 上午 | 车牌号：陕A12345 | 原检查站：西安曲江机动车检测站"));
		n.findViewById(R.id.anew_appointment_button_submit).performClick();
		// Submitting before any date is picked is refused on the client.
		assertEquals("请选择预约的日期！", ShadowToast.getTextOfLatestToast());

		String date = chooseDate(n);
		n.findViewById(R.id.anew_appointment_textView_pm).performClick();
		n.findViewById(R.id.anew_appointment_textView_new_checkstation).performClick();
		CheckstationListActivity l = next(n, CheckstationListActivity.class, 100);
		ListView stations = (ListView) l.findViewById(R.id.checkstation_list_Listview_list);
		waitFor(() -> stations.getAdapter() != null);
		// Station row 0 is the one picked here; the server later records checkid 8 for it.
		assertEquals("西安碑林机动车检测站", ((Checkstation) stations.getAdapter().getItem(0)).getCheckname());
		stations.getAdapter().getView(0, null, stations).performClick();
		returnTo(n, l);

		// 这辆车已在别处改作企业车辆：服务器不给约，提交按钮仍可再点
		Object car = ((Map<?, ?>) field("cars").get(TestSupport.server())).get(get(order("3"), "carId"));
		set(car, "type", "2");
		n.findViewById(R.id.anew_appointment_button_submit).performClick();
		settle();
		assertEquals(TIMEOUT + " true", ShadowToast.getTextOfLatestToast() + " " + n.findViewById(R.id.anew_appointment_button_submit).isEnabled());
		set(car, "type", "1");

		// 另一处已用完重新预约的次数：服务器拒绝并说明
		set(order("3"), "againNum", 0);
		n.findViewById(R.id.anew_appointment_button_submit).performClick();
		settle();
		assertEquals("该订单的重新预约次数已用完", ShadowToast.getTextOfLatestToast());
		assertFalse(n.isFinishing());

		set(order("3"), "againNum", 1);
		// With one rebooking left the submit succeeds and the screen finishes with result code
		// 100.
		n.findViewById(R.id.anew_appointment_button_submit).performClick();
		settle();
		assertEquals("重新预约成功！", ShadowToast.getTextOfLatestToast());
		returnTo(a, n);
		assertEquals(100, shadowOf(n).getResultCode());
		settle();
		assertTrue(row(lv, 1), row(lv, 1).endsWith("预约时间：" + date + " 下午 陕A12345 已付款 未审车 ￥170.00 "));
		// The server moved the order to station 8, used up its one rebooking, holds the new
		// afternoon place and released the old morning one.
		assertEquals("8 0", get(order("3"), "checkid") + " " + get(order("3"), "againNum"));
		assertEquals(1, (int) held().get("8|" + date + "|1"));
		assertNull(held().get("2|2026/12/12|0"));
	}

	@Test
	public void rateThePassedInspectionsStationAndItsScoreFollows() throws Exception {
		OrderActivity a = orders(R.id.my_appointment_relativeLayout_skip_personal);
		// Opens the review for row 2, order 1, whose station id is 3.
		EvaluateSaveActivity e = rate(a);
		assertEquals("发表评价 西安高新机动车安全技术检测中心", text(e, R.id.public_tv_title) + " " + text(e, R.id.evaluate_textView_checkName));
		RatingBar stars = (RatingBar) e.findViewById(R.id.evaluate_ratingBar_score);
		// A rating of zero is expected to come back as one.
		stars.setRating(0);
		assertEquals(1.0f, stars.getRating(), 0);
		for (String empty : new String[] {"", "   "}) {
			// Reset so that each pass checks a toast raised by its own submit.
			ShadowToast.reset();
			((EditText) e.findViewById(R.id.evaluate_editText_content)).setText(empty);
			e.findViewById(R.id.evaluate_button_submit).performClick();
			assertEquals("请输入评价内容！", ShadowToast.getTextOfLatestToast());
		}
		// Neither empty nor blank content reached the server.
		assertEquals(0, ((List<?>) field("evaluates").get(TestSupport.server())).size());

		// 站点评分为种子评分4.9与各次评分的平均
		assertEquals("3.5", submit(e, 2));
		assertEquals("4.0", submit(rate(a), 5));
	}

	@Test
	public void navigateToTheStationOfTheOrder() throws Exception {
		// Row 1 is order 3; the dialog's "camera" button is relabelled here as map-app navigation.
		OrderDetailsActivity d = details(orders(R.id.my_appointment_relativeLayout_skip_personal), 1);
		d.findViewById(R.id.order_details_button_nav).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("导航选择 高德导航", text(dialog, R.id.uploading_dialog_textView_hint) + " " + text(dialog, R.id.uploading_dialog_button_camera));
		dialog.findViewById(R.id.uploading_dialog_button_camera).performClick();
		// Without that package installed the app only shows a toast; once it is registered, the
		// nav intent carries the station's coordinates.
		assertEquals("您还没有安装高德地图！", ShadowToast.getTextOfLatestToast());
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		shadowOf(d.getPackageManager()).installPackage(amap);
		d.findViewById(R.id.order_details_button_nav).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading_dialog_button_camera).performClick();
		assertEquals("androidamap://navi?sourceApplication=首布审车&lat=34.209&lon=108.985&dev=2",
				shadowOf(d).getNextStartedActivity().getDataString());

		LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider on, the dialog's second button starts GPSNaviActivity from the
		// location fix to the station.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		d.findViewById(R.id.order_details_button_nav).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading_dialog_button_gallery).performClick();
		// A one-element array lets the lambda store the intent it polls for.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(d).getNextStartedActivity()) != null);
		assertEquals(GPSNaviActivity.class.getName() + " 34.261 108.947 34.209 108.985", started[0].getComponent().getClassName() + " "
				+ started[0].getDoubleExtra("startlatitude", 0) + " " + started[0].getDoubleExtra("startlongitude", 0) + " "
				+ started[0].getDoubleExtra("latitude", 0) + " " + started[0].getDoubleExtra("longitude", 0));
	}

	// ---------------------------------------------------------------- helpers

	/** 个人中心 → 我的预约 → 个人或企业预约，第一页已加载。 */
	private static OrderActivity orders(int row) throws Exception {
		// Opens the personal tab of a fresh main screen and idles the looper so its rows exist
		// before they are clicked.
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.mainframe_rb_personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.personal_relativeLayout_my_appointment).performClick();
		MyAppointmentActivity my = start(MyAppointmentActivity.class, shadowOf(main).getNextStartedActivity());
		// loggedIn() is expected to leave member 1001 in the intent.
		assertEquals("我的预约 1001", text(my, R.id.public_tv_title) + " " + my.getIntent().getStringExtra("user_id"));
		my.findViewById(row).performClick();
		OrderActivity a = start(OrderActivity.class, shadowOf(my).getNextStartedActivity());
		// Waits for the first page request to finish.
		settle();
		return a;
	}

	private static ListView list(OrderActivity a) {
		return (ListView) a.findViewById(R.id.order_list_Listview_list);
	}

	/** Taps a tab; the order ids it lists. */
	private static String tab(OrderActivity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// Waits for the tab's reload; the ids are joined by spaces, and an empty tab gives "".
		settle();
		ListView lv = list(a);
		String ids = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ids += " " + ((Orders) lv.getAdapter().getItem(i)).getOrderid();
		}
		return ids.trim();
	}

	/** The texts a row shows. */
	private static String row(ListView lv, int i) {
		// getView with a null convert view inflates a fresh row, so this works whatever the
		// ListView has laid out.
		return shown(lv.getAdapter().getView(i, null, lv));
	}

	/**
	 * Depth first, concatenates the text of every visible non-empty TextView, buttons included,
	 * each followed by a space; a view that is not VISIBLE hides its whole subtree.
	 */
	private static String shown(View v) {
		String s = "";
		if (v.getVisibility() != View.VISIBLE) {
			return s;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s = ((TextView) v).getText() + " ";
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += shown(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private static View button(ListView lv, int row, int id) {
		// The click goes to a freshly inflated row, through the listeners the adapter sets.
		return lv.getAdapter().getView(row, null, lv).findViewById(id);
	}

	private static void confirmCancel(View cancel) throws Exception {
		cancel.performClick();
		assertEquals("是否取消订单？", text(ShadowDialog.getLatestDialog(), R.id.public_dialog_box_textview_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_box_button_confirm).performClick();
		settle();
	}

	/** The row's details, shown. */
	private static OrderDetailsActivity details(OrderActivity a, int row) throws Exception {
		// The detail link starts the details screen with request code 300.
		button(list(a), row, R.id.order_item_textView_skip_order_detail).performClick();
		OrderDetailsActivity d = next(a, OrderDetailsActivity.class, 300);
		assertTrue(d.findViewById(R.id.order_details_linearLayout_main).isShown());
		return d;
	}

	/** The three progress steps: + reached (green), - not yet. */
	private static String steps(Activity d) {
		String s = "";
		// Order is pending, in progress, done; "+" means the label has GREEN text.
		for (int id : new int[] {R.id.order_details_textView_checkcar_untreated, R.id.order_details_textView_checkcar_processed,
				R.id.order_details_textView_checkcar_finish}) {
			s += ((TextView) d.findViewById(id)).getCurrentTextColor() == GREEN ? "+" : "-";
		}
		return s;
	}

	/** The review screen of the passed order (the third row). */
	private static EvaluateSaveActivity rate(OrderActivity a) {
		button(list(a), 2, R.id.order_item_button_evaluate).performClick();
		// The review screen is started without a result, so it is read with
		// getNextStartedActivity.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("1001 3", intent.getStringExtra("user_id") + " " + intent.getStringExtra("checkid"));
		return start(EvaluateSaveActivity.class, intent);
	}

	/** Posts a review of these stars; the score station/query then gives the station. */
	private static String submit(EvaluateSaveActivity e, int stars) throws Exception {
		((RatingBar) e.findViewById(R.id.evaluate_ratingBar_score)).setRating(stars);
		((EditText) e.findViewById(R.id.evaluate_editText_content)).setText("服务很好");
		e.findViewById(R.id.evaluate_button_submit).performClick();
		settle();
		assertTrue(e.isFinishing());
		// Queries the backend's station list directly and returns station 3's score as text, or
		// null if the first 20 stations do not include it.
		HttpURLConnection c = (HttpURLConnection) new URL("http://checkstation.example/mobi/station/query").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("pageSize=20".getBytes(StandardCharsets.UTF_8));
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		for (JsonElement s : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data")) {
			if ("3".equals(s.getAsJsonObject().get("id").getAsString())) {
				return s.getAsJsonObject().get("score").getAsString();
			}
		}
		return null;
	}

	/** Picks the day after the first the picker offers; as yyyy/MM/dd. */
	private static String chooseDate(ANewAppointmentActivity n) {
		n.findViewById(R.id.anew_appointment_textView_new_date).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Adds one day (86,400,000 ms) to the picker's minimum date in the default time zone.
		c.setTimeInMillis(d.getDatePicker().getMinDate() + 24 * 3600 * 1000L);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Same format as the rows and the held keys, so callers can build the expected strings
		// from it.
		return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Checks that the intent targets the expected screen before building it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs work posted during creation.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen from started for a result with this request code, started, and its first request answered. */
	private static <T extends Activity> T next(Activity from, Class<T> screen, int requestCode) throws Exception {
		// Fails if the last started activity used another request code.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		T activity = start(screen, started.intent);
		settle();
		return activity;
	}

	/** Hands a finished screen's result to the screen that started it. */
	private static void returnTo(Activity from, Activity done) {
		assertTrue(done.isFinishing());
		// Passes the finished screen's launching intent so Robolectric can match it to the request
		// code it was started with.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** A finger moved dy over the list's pull view. */
	private static void drag(OrderActivity a, float dy) throws Exception {
		View v = a.findViewById(R.id.order_list_pull_refresh);
		// Idles before swiping so pending layout and posted work are done.
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.swipe(v, 0, dy);
		settle();
	}

	/** Waits until the last dialog is gone (the loading dialog: its request answered). */
	private static void settle() throws Exception {
		// Assumes the latest dialog is the loading dialog, so its closing means the request was
		// answered.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	// ---------------------------------------------------------------- the replacement server's state

	private static Field field(String name) throws Exception {
		// Reads the backend's private fields by name through reflection.
		Field f = BackendServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Integer> held() throws Exception {
		// Maps each held place key to its count.
		return (Map<String, Integer>) field("held").get(TestSupport.server());
	}

	private static Object order(String id) throws Exception {
		return ((Map<?, ?>) field("orders").get(TestSupport.server())).get(id);
	}

	/** A copy of an order under another id, the newest. */
	@SuppressWarnings("unchecked")
	private static void copy(String id, String newId) throws Exception {
		// A JSON round trip gives an independent copy, so changes to it leave the original
		// untouched.
		Object o = GSON.fromJson(GSON.toJson(order(id)), order(id).getClass());
		set(o, "orderid", newId);
		((Map<String, Object>) field("orders").get(TestSupport.server())).put(newId, o);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		// getDeclaredField searches only the object's own class, so the field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
