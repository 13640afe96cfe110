/*
 * Tests the car screens: the list with paging and refresh, adding, editing, deleting by swiping,
 * choosing a make and model, and the car status list, all against the test backend. Setup and
 * checks talk to that backend over HTTP through post, car and removeCar instead of reading its
 * fields. Screens are chained through start and returnResult, and settle waits until no plain
 * Dialog, the loading dialog, is showing. Cars a test adds are removed again in finally by plate,
 * so the seeded personal car 陕A12345 and company car 陕A88888 of member 1001 stay for the next
 * test.
 */
package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.texts;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.shoubu.activity.CarManageListActivity;
import com.bm.shoubu.activity.CarStateListActivity;
import com.bm.shoubu.activity.CarTypeDetailsActivity;
import com.bm.shoubu.activity.CarTypeListActivity;
import com.bm.shoubu.activity.EditCarInfoActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.SelectCarActivity;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.custom.SlidingDelete;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The car jobs, from the personal centre's 车辆管理 row or the car-status list. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

	/**
	 * The toast shown when a request to the backend fails.
	 */
	private static final String TIMEOUT = "网络请求超时！！请稍后再试...";

	@Before
	public void setUp() {
		// server() also brings the backend back up after a test left it down with serverDown.
		TestSupport.server();
		TestSupport.loggedIn();
	}

	@Test
	public void listsPersonalAndCompanyCarsPagedWithTotal() throws Exception {
		// Ten extra personal cars plus the seeded one make 11, one more than the 10 a page holds.
		for (int i = 0; i < 10; i++) {
			addCar("川B1000" + i, "1");
		}
		try {
			CarManageListActivity a = openCarManage();
			ListView lv = (ListView) a.findViewById(R.id.car_manage_listview_list_car_state_info);
			View pull = a.findViewById(R.id.car_manage_listview_pull_refresh);
			assertEquals(10, lv.getAdapter().getCount());
			assertTrue(texts(a).contains("共11辆 | "));
			assertTrue(texts(a).contains("陕A12345 | 小型汽车"));
			// 上拉加载第2页，下拉刷新回到第1页
			lv.setSelection(9);
			idle();
			drag(pull, 0, -300);
			assertEquals(11, lv.getAdapter().getCount());
			lv.setSelection(0);
			idle();
			// Refreshing goes back to page 1 only, so the count drops from 11 to 10.
			drag(pull, 0, 300);
			assertEquals(10, lv.getAdapter().getCount());
			// 断网时上拉加载失败，联网再上拉加载的仍是第2页
			lv.setSelection(9);
			idle();
			// Loading page 2 fails while the backend is down; the retry must still ask for page 2,
			// not page 3.
			TestSupport.serverDown();
			drag(pull, 0, -300);
			TestSupport.server();
			drag(pull, 0, -300);
			assertEquals(11, lv.getAdapter().getCount());
			a.findViewById(R.id.car_manage_linearLayout_company_car).performClick();
			settle();
			// Switching to the company tab loads that list, which holds only 陕A88888.
			assertEquals(1, lv.getAdapter().getCount());
			assertTrue(texts(a).contains("共1辆 | + 添加车辆 | 陕A88888 | 中型汽车"));
		} finally {
			// Runs even when an assertion fails, so the ten cars never stay on the server.
			for (int i = 0; i < 10; i++) {
				removeCar("川B1000" + i);
			}
		}
	}

	@Test
	public void refreshWithTheServerDownEmptiesEachCarList() throws Exception {
		// Both list screens are opened directly with the member and showType extras they read.
		Intent state = new Intent(TestSupport.context(), CarStateListActivity.class).putExtra("user_id", "1001").putExtra("showType", "1");
		Intent select = new Intent(TestSupport.context(), SelectCarActivity.class).putExtra("user_id", "1001").putExtra("showType", "1");
		Activity[] screens = {openCarManage(), Robolectric.buildActivity(CarStateListActivity.class, state).setup().get(),
				Robolectric.buildActivity(SelectCarActivity.class, select).setup().get()};
		// Each row pairs a screen's pull view with its list, in the same order as screens.
		int[][] ids = {{R.id.car_manage_listview_pull_refresh, R.id.car_manage_listview_list_car_state_info},
				{R.id.car_state_info_list_listview_pull_refresh, R.id.car_state_info_list_listview_list_car_state_info},
				{R.id.select_cat_pull_refresh, R.id.select_cat_listview}};
		for (int i = 0; i < screens.length; i++) {
			// Each screen starts with the single seeded personal car loaded.
			settle();
			ListView lv = (ListView) screens[i].findViewById(ids[i][1]);
			assertEquals(1, lv.getAdapter().getCount());
			TestSupport.serverDown();
			drag(screens[i].findViewById(ids[i][0]), 0, 300);
			// 数据清空，列表控件也得知（否则排版、滑动时读到已不存在的行）
			assertEquals(0, lv.getAdapter().getCount());
			// lv.getCount() proves the ListView itself was notified, not just the adapter's data
			// emptied.
			assertEquals(0, lv.getCount());
			// Brought back before the next screen loads, or its first load would fail too.
			TestSupport.server();
		}
	}

	@Test
	public void addsCarAndTheListShowsIt() throws Exception {
		CarManageListActivity a = openCarManage();
		a.findViewById(R.id.car_manage_linearLayout_add_car).performClick();
		EditCarInfoActivity e = start(a, EditCarInfoActivity.class);
		try {
			e.findViewById(R.id.radio1).performClick();
			// The lower-case plate and numbers are saved in upper case, as the assertion on
			// M123456 and LSV123 below shows.
			fill(e, "李四", "京", "b12345");
			submit(e);
			assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
			assertTrue(e.isFinishing());
			returnResult(e, a);
			assertTrue(texts(a).contains("共2辆 | + 添加车辆 | 陕A12345 | 小型汽车 | 京B12345 | 中型汽车"));
			JSONObject car = car("京B12345");
			assertEquals("李四 M123456 LSV123 1", car.getString("owner") + " " + car.getString("motorNo") + " "
					+ car.getString("carNo") + " " + car.getString("type"));
			// Only the format is checked because the date comes from the picker's default day.
			assertTrue(car.getString("buyDate").matches("\\d{4}-\\d{2}-\\d{2}"));
		} finally {
			removeCar("京B12345");
		}
	}

	@Test
	public void editsCarKeepingItsProvinceOrChoosingAnother() throws Exception {
		// Added as a personal car, so it becomes the second row after the seeded one.
		addCar("川C12345", "1");
		try {
			CarManageListActivity a = openCarManage();
			ListView lv = (ListView) a.findViewById(R.id.car_manage_listview_list_car_state_info);
			lv.getChildAt(1).findViewById(R.id.car_manage_list_item_linearLayout_main).performClick();
			EditCarInfoActivity e = start(a, EditCarInfoActivity.class);
			assertEquals("川", text(e, R.id.add_update_car_info_textView_carplate));
			assertEquals("C12345", text(e, R.id.add_update_car_info_editText_carplate));
			assertEquals("张三", text(e, R.id.add_update_car_info_editText_owner));
			// The new province changes the plate to 京C12345, which is why the cleanup removes both
			// plates.
			chooseProvince(e, "京");
			setText(e, R.id.add_update_car_info_editText_owner, "王五");
			submit(e);
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			returnResult(e, a);
			assertTrue(texts(a).contains("陕A12345 | 小型汽车 | 京C12345 | 小型汽车"));
			assertEquals("王五", car("京C12345").getString("owner"));
		} finally {
			removeCar("川C12345");
			removeCar("京C12345");
		}
	}

	@Test
	public void deletesCarBySwipingItsRow() throws Exception {
		CarManageListActivity a = openCarManage();
		a.findViewById(R.id.car_manage_linearLayout_company_car).performClick();
		settle();
		// Kept so the seeded company car can be saved again with the same fields if the delete
		// goes through.
		JSONObject seeded = car("陕A88888");
		try {
			ListView lv = (ListView) a.findViewById(R.id.car_manage_listview_list_car_state_info);
			SlidingDelete row = (SlidingDelete) lv.getChildAt(0);
			// A 120-pixel drag to the left, with the finger starting in the middle of the row.
			drag(row, -120, 0);
			// Lets the row's scroll animation finish before its position is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// 超过屏宽1/6松手，停在屏宽1/5（删除按钮宽）
			assertEquals(a.getResources().getDisplayMetrics().widthPixels / 5, row.getScrollX());
			row.findViewById(R.id.car_manage_list_item_button_delete).performClick();
			CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
			assertEquals("是否删除车辆？", text(d, R.id.public_dialog_box_textview_message));
			d.findViewById(R.id.public_dialog_box_button_confirm).performClick();
			settle();
			assertEquals(null, car("陕A88888"));
			assertTrue(texts(a).contains("您还没有添加企业的车辆 | 添加车辆"));
		} finally {
			// The car is only saved again when it is really gone, so a failed delete does not
			// produce a duplicate.
			if (car("陕A88888") == null) {
				post("carInfo/saveCarInfo", "userId", "1001", "type", "2", "carType", "2", "carplate", "陕A88888",
						"owner", seeded.getString("owner"), "motorNo", seeded.getString("motorNo"),
						"carNo", seeded.getString("carNo"), "buyDate", seeded.getString("buyDate"),
						"endDate", seeded.getString("endDate"), "models", seeded.getString("models"));
			}
		}
	}

	@Test
	public void choosesModelFromMakesGroupedByLetter() throws Exception {
		EditCarInfoActivity e = openAdd();
		e.findViewById(R.id.add_update_car_info_textView_models).performClick();
		CarTypeListActivity makes = start(e, CarTypeListActivity.class);
		ListView lv = (ListView) makes.findViewById(R.id.country_lvcountry);
		// Makes are grouped under letter headings in pinyin order.
		assertTrue(texts(makes), texts(makes).startsWith("品牌选择 | A | 奥迪 | B | 宝马 | 奔驰 | 本田 | 比亚迪 | "));
		// 按住字母栏的C，列表跳到长安
		View bar = makes.findViewById(R.id.sidrbar);
		long t = SystemClock.uptimeMillis();
		// The touch lands at 2.5/26 of the bar's height: with 26 equal letter slots that is slot
		// floor(2.5) = 2, counting A = 0, B = 1, C = 2.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 26, 0));
		idle();
		// Position 5 means headings sit inside the rows: 奥迪 is row 0, the four B makes rows 1 to
		// 4, and 长安 row 5.
		assertEquals(5, lv.getFirstVisiblePosition());
		assertEquals("C", text(makes, R.id.dialog));
		// Row 1 is 宝马, whose models the next screen lists.
		lv.performItemClick(null, 1, 1);
		CarTypeDetailsActivity models = start(makes, CarTypeDetailsActivity.class);
		assertEquals("型号选择 | 宝马 | 3系 | 5系 | X3 | ", texts(models));
		ListView lm = (ListView) models.findViewById(R.id.car_type_details_listView_list);
		// The second model row is 5系, the one the car form ends up showing.
		lm.getChildAt(1).performClick();
		returnResult(models, makes);
		// Once a model comes back, the make list finishes too, so both results flow back to the
		// form.
		assertTrue(makes.isFinishing());
		returnResult(makes, e);
		assertEquals("5系", text(e, R.id.add_update_car_info_textView_models));
	}

	@Test
	public void showsWhereTheNumbersAreAndClosesThePicture() throws Exception {
		EditCarInfoActivity e = openAdd();
		e.findViewById(R.id.add_update_car_info_imageView_hint2).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		ImageView picture = (ImageView) p.getContentView().findViewById(R.id.edit_car_info_hint_imageView_hint);
		// The picture is the background, not the image source, so the background's resource is
		// compared.
		assertEquals(R.drawable.ic_edit_car_info_hint2, shadowOf(picture.getBackground()).getCreatedFromResId());
		p.getContentView().findViewById(R.id.edit_car_info_hint_imageView_close).performClick();
		assertFalse(p.isShowing());
	}

	@Test
	public void carStatusShowsViolationsAndInspectionAndAddsAndEditsCars() throws Exception {
		Intent intent = new Intent(TestSupport.context(), CarStateListActivity.class);
		intent.putExtra("user_id", "1001").putExtra("showType", "1");
		CarStateListActivity s = Robolectric.buildActivity(CarStateListActivity.class, intent).setup().get();
		settle();
		try {
			assertTrue(texts(s), texts(s).startsWith("个人车辆状态信息 | 共1辆 | + 添加车辆 | 陕A12345 | 2 | 违章 | 保险 | 审验"));
			ListView lv = (ListView) s.findViewById(R.id.car_state_info_list_listview_list_car_state_info);
			// The seeded car shows a red violation dot and a green inspection dot.
			assertDot(lv.getChildAt(0), R.id.car_state_info_list_item_imageView_weizhang_state, R.drawable.shape_red_circle);
			assertDot(lv.getChildAt(0), R.id.car_state_info_list_item_imageView_shenyan_state, R.drawable.shape_green_circle);
			// 添加：车险今天到期，审验圆点为黄色
			s.findViewById(R.id.car_state_info_list_linearLayout_add_car).performClick();
			EditCarInfoActivity e = start(s, EditCarInfoActivity.class);
			// With no province chosen the default 陕 stays, which is why cleanup removes 陕D12345.
			fill(e, "赵六", null, "D12345");
			submit(e);
			returnResult(e, s);
			assertTrue(texts(s).contains("共2辆 | "));
			assertDot(lv.getChildAt(1), R.id.car_state_info_list_item_imageView_weizhang_state, R.drawable.shape_green_circle);
			assertDot(lv.getChildAt(1), R.id.car_state_info_list_item_imageView_shenyan_state, R.drawable.shape_yellow_circle);
			// 编辑
			lv.getChildAt(1).findViewById(R.id.car_state_info_list_item_linearLayout_car).performClick();
			e = start(s, EditCarInfoActivity.class);
			assertEquals("D12345", text(e, R.id.add_update_car_info_editText_carplate));
			submit(e);
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			// The edit screen returns result code 200 after a successful save.
			assertEquals(200, shadowOf(e).getResultCode());
		} finally {
			removeCar("陕D12345");
		}
	}

	@Test
	public void carFormRefusesEachMissingOrBadField() throws Exception {
		EditCarInfoActivity e = openAdd();
		// Each step sets one field, submits and expects a toast; fields stay set across steps, so
		// each step gets past every earlier check.
		Object[][] steps = {
			{R.id.add_update_car_info_editText_owner, "", "请输入车主姓名！"},
			{R.id.add_update_car_info_editText_owner, "李", "用户名中不能小于两位！"},
			{R.id.add_update_car_info_editText_owner, "李#", "用户名中不能包含特殊字符！"},
			{R.id.add_update_car_info_editText_owner, "李四", "请输入车牌号！"},
			{R.id.add_update_car_info_editText_carplate, "A1234", "车牌号不能小于7位！"},
			{R.id.add_update_car_info_editText_carplate, "A12345", "请输入发动机号！"},
			{R.id.add_update_car_info_editText_motor, "M1", "请输入车架号码！"},
			{R.id.add_update_car_info_editText_chejia, "C1", "请选择购车日期！"},
		};
		for (Object[] step : steps) {
			setText(e, (Integer) step[0], (String) step[1]);
			submit(e);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// With the purchase date picked, the next missing field is the insurance end date.
		pickDate(e, R.id.add_update_car_info_textView_buyDate);
		submit(e);
		assertEquals("请选择车险到期年月！", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
	}

	@Test
	public void saveRefusedShowsTheServersMessage() throws Exception {
		EditCarInfoActivity e = openAdd();
		// With the default 陕 the plate becomes 陕A12345, the seeded car, so the server refuses the
		// save.
		fill(e, "李四", null, "A12345");
		submit(e);
		assertEquals("该车牌号已添加", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// The submit button is enabled again after the refusal, so the form can be sent once more.
		assertTrue(e.findViewById(R.id.add_update_car_info_button_submit).isEnabled());
	}

	@Test
	public void serverDownShowsTheTimeoutMessage() throws Exception {
		// Down before the screen opens, so its first load fails and no adapter is ever set.
		TestSupport.serverDown();
		CarManageListActivity a = openCarManage();
		assertTrue(ShadowToast.showedToast(TIMEOUT));
		assertEquals(null, ((ListView) a.findViewById(R.id.car_manage_listview_list_car_state_info)).getAdapter());
		TestSupport.server();
		a.findViewById(R.id.car_manage_linearLayout_add_car).performClick();
		EditCarInfoActivity e = start(a, EditCarInfoActivity.class);
		fill(e, "李四", null, "E12345");
		// Down only for the save, so the form has loaded normally.
		TestSupport.serverDown();
		ShadowToast.reset();
		submit(e);
		assertEquals(TIMEOUT, ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** 我的 → 车辆管理 in the main frame, as a logged-in member. */
	private static CarManageListActivity openCarManage() {
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.mainframe_rb_personal).performClick();
		idle();
		// Clears toasts from loading the main frame so only those of the car screen are seen.
		ShadowToast.reset();
		main.findViewById(R.id.personal_relativeLayout_car_manage).performClick();
		return start(main, CarManageListActivity.class);
	}

	/** 车辆管理 → 添加车辆. */
	private static EditCarInfoActivity openAdd() {
		CarManageListActivity a = openCarManage();
		a.findViewById(R.id.car_manage_linearLayout_add_car).performClick();
		return start(a, EditCarInfoActivity.class);
	}

	/** Builds the activity the given one started last, checking its class, once its requests are answered. */
	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// The intent is consumed, so a second call sees the next one started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return started;
	}

	/** Hands the result an activity set back to the one that started it. */
	private static void returnResult(Activity from, Activity to) {
		// from's own intent serves as the request intent, along with its result code and data.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until no loading dialog shows, i.e. every request has been answered. */
	private static void settle() {
		try {
			// Only exact Dialog instances count as loading dialogs; DatePickerDialog, CustomDialog
			// and other subclasses left open do not block.
			waitFor(() -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.getClass() == Dialog.class && d.isShowing()) {
						return false;
					}
				}
				return true;
			});
		} catch (Exception e) {
			// Wrapped so the helpers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** A finger put down in the middle of the view, moved by dx, dy and lifted. */
	private static void drag(View v, float dx, float dy) {
		TestSupport.swipe(v, dx, dy);
		settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void submit(Activity e) {
		e.findViewById(R.id.add_update_car_info_button_submit).performClick();
		settle();
	}

	/** The car form filled: owner, province (from the province grid, unless null), plate, engine, frame, both dates. */
	private static void fill(Activity e, String owner, String province, String plate) {
		// Every date is the picker's default day, so filled forms always pass the date checks.
		setText(e, R.id.add_update_car_info_editText_owner, owner);
		if (province != null) {
			chooseProvince(e, province);
		}
		setText(e, R.id.add_update_car_info_editText_carplate, plate);
		setText(e, R.id.add_update_car_info_editText_motor, "m123456");
		setText(e, R.id.add_update_car_info_editText_chejia, "lsv123");
		pickDate(e, R.id.add_update_car_info_textView_buyDate);
		pickDate(e, R.id.add_update_car_info_textView_endDate);
	}

	/** Opens the date picker and takes the day it offers (the server's day). */
	private static void pickDate(Activity e, int id) {
		// Accepting without changing the picker keeps the day it opened on.
		e.findViewById(id).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the plate's province box and the province in the grid that pops up. */
	private static void chooseProvince(Activity e, String province) {
		e.findViewById(R.id.add_update_car_info_linearLayout_carplate).performClick();
		idle();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) p.getContentView().findViewById(R.id.add_update_carpalte_province_list_gridView);
		// Only cells the grid has laid out as children are searched.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.add_update_carplate_province_list_item_textView);
			if (province.equals(cell.getText().toString())) {
				grid.getChildAt(i).performClick();
			}
		}
		// Tapping a province closes the popup and puts the province in the plate's prefix box.
		assertFalse(p.isShowing());
		assertEquals(province, text(e, R.id.add_update_car_info_textView_carplate));
	}

	private static void assertDot(View row, int id, int drawable) {
		ImageView dot = (ImageView) row.findViewById(id);
		// The dot's colour is identified by the drawable resource it was created from.
		assertEquals(drawable, shadowOf(dot.getDrawable()).getCreatedFromResId());
	}

	/** Posts a form to the replacement server and returns its JSON. */
	private static JSONObject post(String path, String... form) throws Exception {
		// form holds key/value pairs; an odd count throws because form[i + 1] is out of range.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// path is appended to the backend's fixed base URL.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/mobi/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// The \A delimiter makes the whole response body one token.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	private static void addCar(String plate, String type) throws Exception {
		// A status of "1" means the backend saved the car.
		assertEquals("1", post("carInfo/saveCarInfo", "userId", "1001", "type", type, "carType", "1", "carplate", plate,
				"owner", "张三", "motorNo", "M1", "carNo", "C1", "buyDate", "2020-01-01", "endDate", "2030-01-01")
				.getString("status"));
	}

	/** Member 1001's car with this plate, or null. */
	private static JSONObject car(String plate) throws Exception {
		// Personal cars are searched first, then company cars, each in one page of up to 100.
		for (String type : new String[] {"1", "2"}) {
			JSONArray cars = post("carInfo/queryCarInfoList", "userId", "1001", "type", type, "pageNO", "1",
					"pageSize", "100").getJSONArray("data");
			for (int i = 0; i < cars.length(); i++) {
				if (plate.equals(cars.getJSONObject(i).getString("carplate"))) {
					return cars.getJSONObject(i);
				}
			}
		}
		return null;
	}

	private static void removeCar(String plate) throws Exception {
		JSONObject car = car(plate);
		// A plate that is not found is skipped, so removeCar can also be used for cars that may
		// not exist.
		if (car != null) {
			post("carInfo/delCarInfo", "carId", car.getString("carId"));
		}
	}
}
