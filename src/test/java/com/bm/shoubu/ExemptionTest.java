/*
 * Robolectric tests drive the exemption flow through real screens: each screen is built from the
 * intent the previous one started, results are handed back with receiveResult, and waits end when
 * the latest loading dialog closes. The orders live in a private map on the TestSupport server,
 * reached by reflection, and tests read and change them there. setUp records each order's
 * "complete" state and tearDown drops added orders and restores those states. This keeps seeded
 * orders and simulated payments from leaking into later tests, while payAnswers switches whether a
 * payment attempt succeeds.
 */
package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.prefs;
import static com.bm.shoubu.TestSupport.texts;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.MianJianOrderDetailActivity;
import com.bm.shoubu.activity.MianJianSaveActivity;
import com.bm.shoubu.activity.MyMianJianActivity;
import com.bm.shoubu.activity.PersonInfoActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.SelectCarActivity;
import com.bm.shoubu.activity.SelectPaymentActivity1;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;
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

/** 免检：从首页的免检入口申请、支付，从个人中心的我的免检按状态查看、支付、看进度、打电话。 */
@RunWith(RobolectricTestRunner.class)
public class ExemptionTest {
	/**
	 * Stored in the "user" preferences by the apply test and expected again, unchanged, in the
	 * address line of the order detail page.
	 */
	private static final String ADDRESS = "西安市雁塔区科技路10号";

	/**
	 * Order id to its "complete" value before the test; tearDown also uses the key set to tell
	 * seeded orders from original ones.
	 */
	private Map<String, String> statesBefore;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedIn();
		statesBefore = new HashMap<>();
		// Snapshot taken after server() so it reflects the orders the server starts with, not
		// those of a previous test.
		for (Map.Entry<String, Object> e : orders().entrySet()) {
			statesBefore.put(e.getKey(), field(e.getValue(), "complete"));
		}
	}

	@After
	public void tearDown() throws Exception {
		// Payments fail again by default, so a test that never switches them sees the unpaid
		// outcome.
		TestSupport.payAnswers(false);
		// Removes orders a test seeded (ids "900" to "9010") before restoring, so the loop below
		// only looks up ids present in the snapshot.
		orders().keySet().retainAll(statesBefore.keySet());
		for (Map.Entry<String, Object> e : orders().entrySet()) {
			setField(e.getValue(), "complete", statesBefore.get(e.getKey()));
		}
	}

	/**
	 * The logged-in member has no user_address in preferences here, so the form opens the profile
	 * prompt instead of its fields.
	 */
	@Test
	public void withoutAnAddressTheProfileComesFirst() throws Exception {
		MianJianSaveActivity a = apply();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("请您先完善个人信息", text(d.findViewById(R.id.public_dialog_box_textview_message)));
		d.findViewById(R.id.public_dialog_box_button_confirm).performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName() + " 13800000000 1001", profile.getComponent().getClassName() + " "
				+ profile.getStringExtra("phone") + " " + profile.getStringExtra("user_id"));
		// Confirming the prompt both starts the profile screen and closes the form.
		assertTrue(a.isFinishing());
	}

	@Test
	public void applyChecksCarAndAddressMakesAnUnpaidOrderAndOpensPayment() throws Exception {
		// Written before the form is built so the address box starts filled with it, as checked
		// below.
		prefs("user").edit().putString("user_address", ADDRESS).commit();
		final MianJianSaveActivity a = apply();
		final ImageView pic = (ImageView) a.findViewById(R.id.mian_jian_save_imageView);
		// The form's main block and picture only show once its load has finished, so the test
		// polls instead of asserting at once.
		waitFor(() -> a.findViewById(R.id.mian_jian_save_linearLayout_main).isShown() && pic.isShown() && pic.getDrawable() != null);
		assertEquals("￥150.00元", text(a.findViewById(R.id.mian_jian_save_textView_price)));
		EditText address = (EditText) a.findViewById(R.id.mian_jian_save_editText_address);
		assertEquals(ADDRESS, address.getText().toString());

		// Checks run in a fixed order: car first, then empty address, then an address of only
		// spaces; none of them starts a screen.
		a.findViewById(R.id.mian_jian_save_button_pay).performClick();
		assertEquals("请选择免检的车辆！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.mian_jian_save_textView_car).performClick();
		// The car picker is started for result 200 and told it serves the exemption form; the
		// member has exactly one car.
		SelectCarActivity s = next(a, SelectCarActivity.class, 200);
		assertTrue(s.getIntent().getBooleanExtra("isMianjian", false));
		ListView cars = (ListView) s.findViewById(R.id.select_cat_listview);
		assertEquals(1, cars.getAdapter().getCount());
		cars.getAdapter().getView(0, null, cars).performClick();
		// Tapping the car row finishes the picker; its result must be handed back for the plate to
		// appear on the form.
		returnTo(a, s);
		assertEquals("陕A12345", text(a.findViewById(R.id.mian_jian_save_textView_car)));

		address.setText("");
		a.findViewById(R.id.mian_jian_save_button_pay).performClick();
		assertEquals("请完善您的地址信息！", ShadowToast.getTextOfLatestToast());
		address.setText("   ");
		a.findViewById(R.id.mian_jian_save_button_pay).performClick();
		assertEquals("地址信息不能全为空格！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		address.setText("西安市未央区凤城五路66号");
		a.findViewById(R.id.mian_jian_save_button_pay).performClick();
		// Waits for the order-creating request; the payment screen is started only after its
		// answer.
		settle();
		Intent payIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPaymentActivity1.class.getName() + " 150.00", payIntent.getComponent().getClassName() + " "
				+ payIntent.getStringExtra("safety"));
		// The new order is found by the orderId extra; state "3" is the unpaid state, and money
		// reads back as 150.0 because the field holds a floating value while screens format it as
		// 150.00.
		Object o = orders().get(payIntent.getStringExtra("orderId"));
		assertEquals("1001 3 陕A12345 西安市未央区凤城五路66号 150.0 " + payIntent.getStringExtra("orderNo"),
				field(o, "mId") + " " + field(o, "complete") + " " + field(o, "carplate") + " " + field(o, "address") + " "
				+ field(o, "money") + " " + field(o, "orderNo"));

		// 付款：未付款时留在本页；付款成功后申请页也关闭
		SelectPaymentActivity1 pay = Robolectric.buildActivity(SelectPaymentActivity1.class, payIntent).setup().get();
		// Built straight from the captured intent, since the form starts payment without a request
		// code.
		assertEquals("￥150.00", text(pay.findViewById(R.id.select_payment_textView_money)));
		pay.findViewById(R.id.select_payment_button_payment).performClick();
		assertEquals("支付未完成，订单未付款！", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		TestSupport.payAnswers(true);
		pay.findViewById(R.id.select_payment_button_payment).performClick();
		// A successful payment closes both the payment screen and the form that opened it.
		assertTrue(pay.isFinishing() && a.isFinishing());
	}

	@Test
	public void payingFromMyExemptionsReturns100AndTheListReloads() throws Exception {
		MyMianJianActivity list = myExemptions();
		ListView lv = list(list);
		// The list opens on the unpaid tab, which holds only order "4"; its row offers payment and
		// hides the staff block.
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("立即支付 下单时间：2024-05-10 09:00:00 车牌号：陕A12345 ￥150.00 false", text(row, R.id.but_item_order_list_skip_orderDetail)
				+ " " + text(row, R.id.tv_item_order_list_orderDate) + " " + text(row, R.id.tv_item_order_list_carplate) + " "
				+ text(row, R.id.tv_item_order_list_money) + " " + row.findViewById(R.id.rl_item_order_staffName).isShown());
		row.findViewById(R.id.but_item_order_list_skip_orderDetail).performClick();
		// Payment from the list is started for result 100 and names the order number in its cause
		// line.
		SelectPaymentActivity1 pay = next(list, SelectPaymentActivity1.class, 100);
		assertEquals("￥150.00 免检服务费用（订单号：MJ202405100900004）", text(pay.findViewById(R.id.select_payment_textView_money))
				+ " " + text(pay.findViewById(R.id.select_payment_textView_cause)));
		pay.findViewById(R.id.select_payment_button_payment).performClick();
		assertEquals("支付未完成，订单未付款！", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		TestSupport.payAnswers(true);
		// Choosing the other payment row before paying checks that payment still succeeds once
		// answers are switched on.
		pay.findViewById(R.id.select_payment_relativeLayout_weixin).performClick();
		pay.findViewById(R.id.select_payment_button_payment).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(100, shadowOf(pay).getResultCode());
		// 支付通知到了服务器：订单进入未接单，列表重新加载后未付款里没有了
		setField(orders().get("4"), "complete", "4");
		returnTo(list, pay);
		settle();
		assertTrue(list.findViewById(R.id.mian_jian_list_textView_hint).isShown());
	}

	@Test
	public void myExemptionsByStateWithPagingAndACallToTheStaff() throws Exception {
		// Eleven extra unpaid orders, ids "900" to "9010", shaped by Gson into the same class as
		// order "4"; i % 10 keeps the seconds one digit, so i = 10 repeats i = 0's time.
		for (int i = 0; i < 11; i++) {
			orders().put("90" + i, new Gson().fromJson("{orderId:'90" + i + "',orderNo:'N" + i + "',mId:'1001',complete:'3',money:150,"
					+ "carplate:'陕A12345',orderDate:'2024-06-01 10:00:0" + i % 10 + "'}", orders().get("4").getClass()));
		}
		MyMianJianActivity list = myExemptions();
		ListView lv = list(list);
		// With order "4" there are 12 unpaid orders: the first page shows 10 and the upward drag
		// loads the other 2.
		assertEquals(10, lv.getAdapter().getCount());
		// Puts the last row in view so the upward drag loads the next page instead of refreshing.
		lv.setSelection(9);
		drag(list.findViewById(R.id.mian_jian_list_pull_refresh), -300);
		assertEquals(12, lv.getAdapter().getCount());

		tab(list, R.id.mian_jian_linearLayout_not_receive);
		View row = lv.getAdapter().getView(0, null, lv);
		// The not-received tab has one order and no action button on its row.
		assertEquals("1 车牌号：陕A12345 false", lv.getAdapter().getCount() + " " + text(row, R.id.tv_item_order_list_carplate) + " "
				+ row.findViewById(R.id.but_item_order_list_skip_orderDetail).isShown());

		tab(list, R.id.mian_jian_linearLayout_finish);
		row = lv.getAdapter().getView(0, null, lv);
		// Finished orders show the staff member's name and phone and a button to view the record.
		assertEquals("王师傅 13900000002 查看记录", text(row, R.id.tv_item_order_list_name) + " "
				+ text(row, R.id.tv_item_order_list_phone) + " " + text(row, R.id.but_item_order_list_skip_orderDetail));

		tab(list, R.id.mian_jian_linearLayout_not_finish);
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李师傅 查看进度", text(row, R.id.tv_item_order_list_name) + " " + text(row, R.id.but_item_order_list_skip_orderDetail));
		// On the unfinished tab the staff phone block on the row places the call.
		assertCalls(list, row.findViewById(R.id.ll_item_order_list_phone), "13900000001");
	}

	@Test
	public void failedPullsAndAPullAfterAFailedOpeningAreFinished() throws Exception {
		// The same seeding as above, so the list has a second page to load.
		for (int i = 0; i < 11; i++) {
			orders().put("90" + i, new Gson().fromJson("{orderId:'90" + i + "',orderNo:'N" + i + "',mId:'1001',complete:'3',money:150,"
					+ "carplate:'陕A12345',orderDate:'2024-06-01 10:00:0" + i % 10 + "'}", orders().get("4").getClass()));
		}
		// 打开时服务器不可用，恢复后下拉刷新：列表出来，刷新头收起
		TestSupport.serverDown();
		MyMianJianActivity list = myExemptions();
		// Brought back after the list opened, so only the pull below can fill the list.
		TestSupport.server();
		AbPullToRefreshView pull = (AbPullToRefreshView) list.findViewById(R.id.mian_jian_list_pull_refresh);
		ListView lv = list(list);
		drag(pull, 300);
		// A downward drag refreshes to the first 10 rows and the header must fold away afterwards.
		assertEquals("10 false", lv.getAdapter().getCount() + " " + pull.getHeaderView().isShown());

		// 上拉、下拉时请求失败：加载尾和刷新头都收起
		TestSupport.serverDown();
		// Upward drag at the last row asks for more while the server is down; the footer must
		// still fold away.
		lv.setSelection(9);
		drag(pull, -300);
		assertFalse(pull.getFooterView().isShown());
		lv.setSelection(0);
		drag(pull, 300);
		assertFalse(pull.getHeaderView().isShown());
	}

	@Test
	public void aMemberWithoutExemptionOrdersSeesTheHint() throws Exception {
		// Member "1002" has no exemption orders on the server.
		prefs("user").edit().putString("user_id", "1002").commit();
		MyMianJianActivity list = myExemptions();
		assertTrue(list.findViewById(R.id.mian_jian_list_textView_hint).isShown());
		// The pull view is hidden along with the empty list, not just left blank.
		assertFalse(list.findViewById(R.id.mian_jian_list_pull_refresh).isShown());
	}

	@Test
	public void orderDetailShowsTheOrderItsStepsCallsTheStaffAndReturns200() throws Exception {
		MyMianJianActivity list = myExemptions();
		tab(list, R.id.mian_jian_linearLayout_not_finish);
		ListView lv = list(list);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.but_item_order_list_skip_orderDetail).performClick();
		MianJianOrderDetailActivity d = next(list, MianJianOrderDetailActivity.class, 200);
		// The detail screen gets the order id and its state as string extras from the row.
		assertEquals("2 1", d.getIntent().getStringExtra("orderId") + " " + d.getIntent().getStringExtra("complete"));
		// The page text is passed as the message, so a failure prints what the screen showed.
		assertTrue(texts(d), texts(d).startsWith("免检进度 | 工作人员： | 李师傅 | 13900000001 | 订单状态：未完成 | 下单时间：2024-05-08 15:00:00 | "
				+ "车牌号：陕A12345 | 地址：" + ADDRESS + " | ￥150.00 | 服务进度 | 订单已支付，等待工作人员接单 | "));
		ListView steps = (ListView) d.findViewById(R.id.lv_order_details_list_flow);
		// Two steps for this order; the second row is the one saying staff accepted it.
		assertEquals("2 工作人员李师傅已接单", steps.getAdapter().getCount() + " "
				+ text(steps.getAdapter().getView(1, null, steps), R.id.tv_item_orderdetail_list_content));
		assertCalls(d, d.findViewById(R.id.ll_order_detail_phone), "13900000001");
		// Calls the title bar's back handler directly; it finishes with result 200.
		d.onfinishActivity(null);
		assertEquals(200, shadowOf(d).getResultCode());
		returnTo(list, d);
		settle();
		// The list reloads on the result and the unfinished tab still has its one order.
		assertEquals(1, lv.getAdapter().getCount());

		// 已完成的订单：记录和办好的免检标志
		tab(list, R.id.mian_jian_linearLayout_finish);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.but_item_order_list_skip_orderDetail).performClick();
		final MianJianOrderDetailActivity done = next(list, MianJianOrderDetailActivity.class, 200);
		final ImageView pic = (ImageView) done.findViewById(R.id.iv_order_detail_pic);
		// The finished order's picture loads asynchronously, so the test polls for a drawable.
		waitFor(() -> pic.isShown() && pic.getDrawable() != null);
		// A finished order's page has a different title and four steps.
		assertEquals("免检记录 4", text(done.findViewById(R.id.public_tv_title)) + " "
				+ ((ListView) done.findViewById(R.id.lv_order_details_list_flow)).getAdapter().getCount());
	}

	// ---------------------------------------------------------------- helpers

	/** The exemption screen the home page tile opens. */
	private static MianJianSaveActivity apply() {
		// Goes through the home page tile so the form receives the same extras a member's tap
		// would give it.
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.homepage_linearLayout_mian_jian).performClick();
		return Robolectric.buildActivity(MianJianSaveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** My exemptions from the personal centre's row, with its first page. */
	private static MyMianJianActivity myExemptions() throws Exception {
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.mainframe_rb_personal).performClick();
		// Runs the queued tab switch so the personal page exists before its row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.personal_relativeLayout_mian_jian).performClick();
		MyMianJianActivity list = Robolectric.buildActivity(MyMianJianActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Returns only after the first page's request has been answered.
		settle();
		return list;
	}

	private static ListView list(MyMianJianActivity list) {
		return (ListView) list.findViewById(R.id.mian_jian_list_Listview_list);
	}

	private static void tab(MyMianJianActivity list, int tab) throws Exception {
		list.findViewById(tab).performClick();
		settle();
	}

	/** Taps the phone block, confirms: the call goes to the number. */
	private static void assertCalls(Activity a, View phone, String number) {
		phone.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否拨打电话：" + number, text(d.findViewById(R.id.public_dialog_box_textview_message)));
		d.findViewById(R.id.public_dialog_box_button_confirm).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:" + number, call.getAction() + " " + call.getDataString());
	}

	/** The screen from started for a result with this request code, started, and its first request answered. */
	private static <T extends Activity> T next(Activity from, Class<T> screen, int requestCode) throws Exception {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// The request code is compared exactly, without the 0xffff mask used for the main frame in
		// HomePageTest.
		assertEquals(requestCode, started.requestCode);
		// Without this, a later getNextStartedActivity on the same screen would return this intent
		// again, since started-for-result intents are also queued as plain starts.
		shadowOf(from).clearNextStartedActivities();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
		// The new screen's first request, if it shows a loading dialog, is answered before the
		// screen is returned.
		settle();
		return activity;
	}

	/** Hands a finished screen's result to the screen that started it. */
	private static void returnTo(Activity from, Activity done) {
		assertTrue(done.isFinishing());
		// Passing the screen's own starting intent lets Robolectric match it to the request code
		// it was started with.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** A finger moved dy over the pull view, as in CarTest. */
	private static void drag(View v, float dy) throws Exception {
		// Queued main-thread work runs first so the pull view and list are laid out before the
		// swipe.
		shadowOf(Looper.getMainLooper()).idle();
		// Negative dy moves the finger up, loading more at the bottom; positive dy pulls down to
		// refresh.
		TestSupport.swipe(v, 0, dy);
		settle();
	}

	/** Waits until the last loading dialog is gone (its request answered). */
	private static void settle() throws Exception {
		// Also true when no dialog was ever shown, so a request without a loading dialog is not
		// waited for.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	/** The server's exemption orders by id. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> orders() throws Exception {
		// The returned map is the server's live map, so puts, removals and field changes alter
		// what the app receives.
		Object server = TestSupport.server();
		Field f = server.getClass().getDeclaredField("eoOrders");
		f.setAccessible(true);
		return (Map<String, Object>) f.get(server);
	}

	private static String field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// String.valueOf turns a null field into "null" and prints numbers in Java form, such as
		// 150.0.
		return String.valueOf(f.get(o));
	}

	private static void setField(Object o, String name, String value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// Field.set with a String throws IllegalArgumentException if the named field is not
		// String-typed.
		f.set(o, value);
	}
}
