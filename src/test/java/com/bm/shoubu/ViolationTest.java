package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.texts;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.shoubu.activity.CheXianBaoJiaActivity;
import com.bm.shoubu.activity.CheXianDetailsActivity;
import com.bm.shoubu.activity.CheXianEditActivity;
import com.bm.shoubu.activity.CheXianListActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.WeiZhangActivity;
import com.bm.shoubu.activity.WeiZhangDetailsActivity;
import com.bm.shoubu.entity.WeiZhang;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Violations and insurance, from their home page tiles. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loggedIn();
	}

	@Test
	public void violationsPerCarPagedAndRefreshed() throws Exception {
		for (int i = 0; i < 9; i++) {
			post("carInfo/saveCarInfo", "userId", "1001", "type", "2", "carType", "1", "carplate", "川W1000" + i,
					"owner", "张三", "motorNo", "M1", "carNo", "C1", "buyDate", "2020-01-01", "endDate", "2030-01-01");
		}
		try {
			MainFrameActivity main = start();
			// 首页车辆行的违章数来自违章记录
			ListView cars = (ListView) main.findViewById(R.id.homepage_listview_list_car_state_info);
			waitFor(() -> cars.getAdapter().getCount() == 1);
			assertEquals("2", ((TextView) cars.getAdapter().getView(0, null, cars)
					.findViewById(R.id.car_state_info_list_item_textView_weizhang_number)).getText().toString());
			WeiZhangActivity a = openViolations(main);
			assertTrue(texts(a), texts(a).startsWith("违章查询 | 陕A12345 | 违章： | 2 | 扣分： | 4 | 罚款： | 300.00 | "
					+ "陕A88888 | 违章： | 0 | 扣分： | 0 | 罚款： | 0.00 | "));
			ListView lv = (ListView) a.findViewById(R.id.wei_zhang_list_Listview_list);
			View pull = a.findViewById(R.id.wei_zhang_list_pull_refresh);
			assertEquals(10, lv.getAdapter().getCount());
			// 上拉加载第2页，下拉刷新回到第1页
			lv.setSelection(9);
			drag(pull, -300);
			assertEquals(11, lv.getAdapter().getCount());
			lv.setSelection(0);
			drag(pull, 300);
			assertEquals(10, lv.getAdapter().getCount());
			// 断网时下拉刷新：数据清空，列表控件也得知
			TestSupport.serverDown();
			drag(pull, 300);
			assertEquals(0, lv.getAdapter().getCount());
			assertEquals(0, lv.getCount());
		} finally {
			TestSupport.server();
			JSONArray cars = post("carInfo/queryCarInfoList", "userId", "1001", "type", "2", "pageNO", "1",
					"pageSize", "100").getJSONArray("data");
			for (int i = 0; i < cars.length(); i++) {
				if (cars.getJSONObject(i).getString("carplate").startsWith("川W")) {
					post("carInfo/delCarInfo", "carId", cars.getJSONObject(i).getString("carId"));
				}
			}
		}
	}

	@Test
	public void carWithViolationsShowsThemAndOneWithoutTheToast() throws Exception {
		WeiZhangActivity a = openViolations(start());
		tap(a, "陕A88888");
		assertEquals("此车暂无违章信息！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		tap(a, "陕A12345");
		WeiZhangDetailsActivity d = next(a, WeiZhangDetailsActivity.class);
		assertTrue(texts(d), texts(d).startsWith("陕A12345 | 违章： | 2 | 扣分： | 4 | 罚款： | 300.00 | 共2次 | "
				+ "2024-03-12 08:35 | 西安市雁塔区长安南路小寨十字 | 不按导向车道行驶 | 罚款： | 200 | 扣分： | 3 | "));
		assertEquals(2, ((ListView) d.findViewById(R.id.wei_zhang_details_listview_list)).getAdapter().getCount());
	}

	@Test
	public void noCarsShowsTheHintAndServerDownTheTimeout() throws Exception {
		TestSupport.prefs("user").edit().putString("user_id", "1002").commit();
		WeiZhangActivity a = openViolations(start());
		assertEquals("违章查询 | 您还没有添加车辆 | ", texts(a));

		TestSupport.loggedIn();
		TestSupport.serverDown();
		MainFrameActivity main = start();
		ShadowToast.reset();
		a = openViolations(main);
		assertEquals("网络请求超时！！请稍后再试...", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) a.findViewById(R.id.wei_zhang_list_Listview_list)).getAdapter());
	}

	@Test
	public void insuranceScreensLeadWhereTheCodeSays() throws Exception {
		MainFrameActivity main = start();
		main.findViewById(R.id.homepage_linearLayout_che_xian).performClick();
		CheXianListActivity list = next(main, CheXianListActivity.class);
		assertEquals("车险管理 | 陕A11231 | 陕A12232 | 陕A13233 | 陕A14234 | 陕A15235 | ", texts(list));
		((ListView) list.findViewById(R.id.che_xian_list_Listview_list)).getChildAt(2).performClick();
		CheXianDetailsActivity details = next(list, CheXianDetailsActivity.class);
		assertEquals("车险详情 | 编辑 | ", texts(details));
		assertEquals(5, ((ListView) details.findViewById(R.id.che_xian_details_list_Listview_list)).getChildCount());

		details.findViewById(R.id.che_xian_details_imageView_baojia).performClick();
		CheXianBaoJiaActivity quote = next(details, CheXianBaoJiaActivity.class);
		assertEquals("车险报价 | ", texts(quote));
		quote.findViewById(R.id.che_xian_baojia_imageView_return).performClick();
		assertTrue(quote.isFinishing());

		details.findViewById(R.id.che_xian_details_button_skip_edit).performClick();
		CheXianEditActivity edit = next(details, CheXianEditActivity.class);
		assertEquals("车险报价 | ", texts(edit));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.public_iv_che_xian_save).getVisibility());
		details.findViewById(R.id.che_xian_details_imageView_return).performClick();
		assertTrue(details.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static MainFrameActivity start() {
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		settle();
		return main;
	}

	/** 首页 → 违章查询. */
	private static WeiZhangActivity openViolations(MainFrameActivity main) {
		main.findViewById(R.id.homepage_linearLayout_wei_zhang).performClick();
		return next(main, WeiZhangActivity.class);
	}

	/** Builds the activity the given one started last, checking its class, once its requests are answered. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return started;
	}

	/** Taps the violations row of the car with this plate. */
	private static void tap(WeiZhangActivity a, String plate) {
		ListView lv = (ListView) a.findViewById(R.id.wei_zhang_list_Listview_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (plate.equals(((WeiZhang) lv.getAdapter().getItem(i)).getCarplate())) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.wei_zhang_list_item_linearLayout_mian).performClick();
			}
		}
	}

	/** Waits until no loading dialog shows, i.e. every request has been answered. */
	private static void settle() {
		try {
			waitFor(() -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.getClass() == Dialog.class && d.isShowing()) {
						return false;
					}
				}
				return true;
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A finger put down in the middle of the view, moved by dy and lifted. */
	private static void drag(View v, float dy) {
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.swipe(v, 0, dy);
		settle();
	}

	/** Posts a form to the replacement server and returns its JSON. */
	private static JSONObject post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/mobi/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
