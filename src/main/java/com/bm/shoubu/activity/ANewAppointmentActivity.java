/*
 * Lets the user rebook an existing order. onCreate shows the old booking from the "orders" extra
 * and asks the server for its current time and a booking window. The user then picks a new date in
 * a picker bounded by that time, a half-day, and a check station returned by
 * CheckstationListActivity. The fields date, am_pm, checkId and checksiteName hold these choices
 * and are sent by both requests. Submitting first asks the order-add endpoint whether the station
 * is full, and only when it is not does it post the rebooking, which finishes with result code
 * 100.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.entity.Checkstation;
import com.bm.shoubu.entity.OrderInfo;
import com.bm.shoubu.entity.Orders;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

// 重新预约
public class ANewAppointmentActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and used as the Context for toasts, dialogs and intents, including inside
	 * the network callbacks.
	 */
	public static Activity mContext = null;
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private LinearLayout llayout_main = null;
	private TextView tv_orderDate = null;
	private TextView tv_old_appointment_date = null;
	private TextView tv_carplate = null;
	private TextView tv_checksiteName = null;
	private TextView tv_appointment_new_date = null;
	/**
	 * Stays 0 until getCurrentDate succeeds; createDateDialog seeds its calendar, "today" check
	 * and picker bounds from it.
	 */
	private long current_date = 0;// 当前服务器的时间戳
	private TextView tv_am = null;
	private TextView tv_pm = null;
	private TextView tv_appointment_new_checkstation = null;
	private Button but_submit = null;

	private String orderId = "";// 订单号
	private String carId = "";// 车ID
	private String carName = "";// 车名
	/**
	 * Sent to the station list as countCar and never changed here.
	 */
	private String carNumber = "1";
	/**
	 * Format yyyy/MM/dd as built in onDateSet; an empty value means no date chosen, which blocks
	 * the station list and verifyMessage.
	 */
	private String date = "";
	private String am_pm = "0";// 0为上午，1为下午
	/**
	 * Filled only from the Checkstation returned in onActivityResult.
	 */
	private String checkId = "";
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Empty until a station is returned; verifyMessage uses it to decide whether a station was
	 * chosen.
	 */
	private String checksiteName = "";
	/**
	 * Days the picker may reach past its minimum date, read from the server's "person" value; 0
	 * until then.
	 */
	private int personDate = 0;
	private int companyDate = 0;
	/**
	 * Used both as the request code and as the result code onActivityResult expects back.
	 */
	private int requestCode_Checkstation = 100;
	private int currentDay = 0;// 日期选择器当前的日期；
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anew_appointment);
		mContext = this;
		initWidgetData();
		getCurrentDate();
	}
	/**
	 * Binds views and click listeners, then fills the old-booking labels from the Orders extra
	 * "orders", which must be present because it is dereferenced directly. orderId and carId are
	 * copied here for both requests.
	 */
	private void initWidgetData(){
		tv_public_title = (TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("个人预约");
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		llayout_main = (LinearLayout)findViewById(R.id.anew_appointment_linearLayout_main);
		tv_orderDate = (TextView)findViewById(R.id.anew_appointment_textView_orderDate);
		tv_old_appointment_date = (TextView)findViewById(R.id.anew_appointment_textView_appointment_date);
		tv_carplate = (TextView)findViewById(R.id.anew_appointment_textView_carplate);
		tv_checksiteName = (TextView)findViewById(R.id.anew_appointment_textView_checksiteName);
		tv_appointment_new_date = (TextView)findViewById(R.id.anew_appointment_textView_new_date);
		tv_appointment_new_date.setOnClickListener(this);
		tv_am = (TextView)findViewById(R.id.anew_appointment_textView_am);
		tv_am.setOnClickListener(this);
		tv_pm = (TextView)findViewById(R.id.anew_appointment_textView_pm);
		tv_pm.setOnClickListener(this);
		tv_appointment_new_checkstation = (TextView)findViewById(R.id.anew_appointment_textView_new_checkstation);
		tv_appointment_new_checkstation.setOnClickListener(this);
		but_submit = (Button)findViewById(R.id.anew_appointment_button_submit);
		but_submit.setOnClickListener(this);
		Intent intent = getIntent();
		Orders orders = (Orders)intent.getSerializableExtra("orders");
		tv_orderDate.setText("下单时间："+orders.getOrderdate());
		// apm 0 shows 上午 and 1 shows 下午; any other value leaves the label as laid out.
		if(orders.getApm()==0){
			tv_old_appointment_date.setText("原预约时间："+orders.getPlandate()+" 上午");
		}else if(1==orders.getApm()){// 1下午
			tv_old_appointment_date.setText("原预约时间："+orders.getPlandate()+" 下午");
		}
		tv_carplate.setText("车牌号："+orders.getCarplate());
		tv_checksiteName.setText("原检查站："+orders.getCheckname());
		orderId = orders.getOrderid();// 订单号
		carId = orders.getCarId();// 车ID
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.anew_appointment_textView_new_date:// 预约时间（选择日期）
			createDateDialog();
			break;
		case R.id.anew_appointment_textView_am:// 上午
			// Gives the chosen half-day the colour used for a selection and the other the
			// unselected colour; tv_pm below does the reverse.
			tv_am.setTextColor(0xff1fa463);
			tv_pm.setTextColor(0xff525252);
			am_pm = "0";
			break;
		case R.id.anew_appointment_textView_pm:// 下午
			tv_am.setTextColor(0xff525252);
			tv_pm.setTextColor(0xff1fa463);
			am_pm = "1";
			break;
		case R.id.anew_appointment_textView_new_checkstation:// 预约检查站
			if(CheckInternet.getNetwrokState(mContext)){// 判断网络是否可用
				// The station list receives the date and half-day, so a date must be chosen first.
				if(!"".equals(date)){
					Intent intent = new Intent(mContext,CheckstationListActivity.class);
					intent.putExtra("date", date);
					intent.putExtra("am_pm", am_pm);// 0:上午，1:下午
					intent.putExtra("countCar", carNumber);
					intent.putExtra("anew", true);
					startActivityForResult(intent, requestCode_Checkstation);
				}else{
					ShowMessageUtil.showToast(mContext, "请选择预约的日期！");
				}
			}
			break;
		case R.id.anew_appointment_button_submit:// 提交
			if(CheckInternet.getNetwrokState(mContext)){
				if(verifyMessage()){
					// Disabled so the two-step submit cannot start twice; the callbacks of
					// checkedSiteFull and aNewAppointment enable it again.
					but_submit.setEnabled(false);
					checkedSiteFull();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Second step of submit, reached only from checkedSiteFull when the station is not full. It
	 * posts the order id, new date, station, car and half-day.
	 */
	private void aNewAppointment(){
		String url = "http://api.example/mobi/order/againOrder";
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(15000);
		AjaxParams ap = new AjaxParams();
		ap.put("orderId", orderId);// 订单号
		ap.put("planDate", date);// 预约日期（格式：yyyy/MM/dd）
		ap.put("checkId", checkId);// 预约检查站ID
		ap.put("carId", carId);// 车ID
		ap.put("apm", am_pm);// 预约时间段(”0“为上午，”1“为下午)
		// onStart shows a loading dialog held in this callback's own field, and onSuccess and
		// onFailure dismiss it.
		fh.post(url, ap, new AjaxCallBack<Object>(){
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				but_submit.setEnabled(true);
				ShowMessageUtil.showPrint("重新预约", t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "1" reports success and closes the screen with result code 100; any
					// other status shows the server's msg text.
					if("1".equals(status)){
						ShowMessageUtil.showToast(mContext, "重新预约成功！");
						setResult(100, new Intent(mContext,OrderActivity.class));
						finish();
					}else{
						String msg = job.getString("msg");
						ShowMessageUtil.showToast(mContext, msg);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				// Runs after the try, so the dialog also closes when the response is not valid
				// JSON.
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(view);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				but_submit.setEnabled(true);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	// 检查站是否已满
	private void checkedSiteFull(){
		String url = "http://api.example/mobi/order/add";
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(15000);
		AjaxParams ap = new AjaxParams();
		ap.put("carId", carId);// 车Id
		ap.put("date", date);// 检测日期（格式：yyyy/MM/dd）
		ap.put("am_pm", am_pm);// 0:上午，1:下午
		ap.put("checkId", checkId);// 检测站Id
		ap.put("checkName", checksiteName);// 新选择的检测站名
		ap.put("type","0");// 默认传0
		fh.post(url, ap, new AjaxCallBack<Object>(){
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("判断是否站点已满", t.toString());
				Gson gson = new Gson();
				// Gson maps the reply onto OrderInfo, whose status and surplus are strings.
				OrderInfo orderInfo = gson.fromJson(t.toString(), OrderInfo.class);
				String status = orderInfo.getStatus();
				if("1".equals(status)){// 获取成功
					String surplus = orderInfo.getSurplus();
					// Only the string "true" means full; any other surplus, null included, goes on
					// to the rebooking.
					if("true".equals(surplus)){// true:已满，不可以预约
						ShowMessageUtil.showToast(mContext, "您选择的站点已满，请重新选择！");
						but_submit.setEnabled(true);
					}else{// false：未满，可以预约；获取数据成功即可进行下单
						// The button stays disabled here, and aNewAppointment's callbacks enable
						// it again.
						aNewAppointment();
					}
				}else if("0".equals(status)){// 连接服务器超时
					ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
				}
				// Any status other than "1", including "0" and unknown values, allows another
				// submit.
				if(!"1".equals(status)){// 未获取成功，可再次提交
					but_submit.setEnabled(true);
				}
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(view);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				but_submit.setEnabled(true);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	/**
	 * Call Back method.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 100; a back press or any other result leaves the earlier station in
		// place.
		if(requestCode == requestCode_Checkstation && resultCode == requestCode_Checkstation){
			if(data != null){
				// Copies id, name and coordinates from the returned station; a non-empty
				// checksiteName is what lets verifyMessage pass.
				Checkstation checkstation = (Checkstation) data.getSerializableExtra("checkstation");
				tv_appointment_new_checkstation.setText(checkstation.getCheckname());
				checkId = checkstation.getId();
				latitude = checkstation.getLatitude();
				longitude = checkstation.getLongitude();
				checksiteName = checkstation.getCheckname();
				ShowMessageUtil.showPrint("返回来的经纬度", checkstation.getLongitude()+","+checkstation.getLatitude());
			}
		}
	}
	// 数据验证
	private boolean verifyMessage(){
		boolean isVerify = false;
		if("".equals(date)){
			ShowMessageUtil.showToast(mContext, "请选择预约的日期！");
		}else if("".equals(checksiteName)){
			ShowMessageUtil.showToast(mContext, "请选择预约的站点！");
		}else{
			isVerify = true;
		}
		return isVerify;
	}
	// 日期选择器
	private void createDateDialog(){
		// The year, month and day taken from server time here are captured for the "today" test in
		// onDateSet. The same calendar is then changed below to compute the picker bounds.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(current_date);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		final int currentYear = calendar.get(Calendar.YEAR), currentMonth = calendar.get(Calendar.MONTH);

		DatePickerDialog dialog = new DatePickerDialog(mContext,
				DatePickerDialog.THEME_HOLO_LIGHT, //设置主题 
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so 1 is added, and month and day are padded
						// to two digits; for example, monthOfYear 2 and dayOfMonth 5 give "03" and
						// "05".
						String month = String.valueOf(monthOfYear + 1);
						month = month.length() < 2 ? "0" + month : month;
						String day = String.valueOf(dayOfMonth);
						day = day.length() < 2 ? "0" + day : day;
						tv_appointment_new_date.setText(year + "-"+ month + "-" + day);
						
						// 选择的是今天时，根据上下午判断可选择的时间段
						if(year == currentYear && monthOfYear == currentMonth && dayOfMonth == currentDay){
							System.out.println("====选择今天======");
 							// By the time this runs, calendar has been changed below, but only
 							// through DAY_OF_MONTH and the 12-hour HOUR field, so AM_PM still
 							// holds the server time's half of day.
 							if(calendar.get(Calendar.AM_PM) == Calendar.AM){
								tv_am.setEnabled(true);
								tv_pm.setEnabled(true);
								tv_am.setTextColor(0xff1fa463);
								tv_pm.setTextColor(0xff525252);
								am_pm = "0";
							}else{
								tv_am.setEnabled(false);
								tv_pm.setEnabled(true);
								tv_am.setTextColor(0xff525252);
								tv_pm.setTextColor(0xff1fa463);
								am_pm = "1";
							}
						}else{
							System.out.println("====选择不是今天======");
							tv_am.setEnabled(true);
							tv_pm.setEnabled(true);
							tv_am.setTextColor(0xff1fa463);
							tv_pm.setTextColor(0xff525252);
							am_pm = "0";
						}
						// The label uses dashes, while the value sent to the server uses slashes.
						date = year + "/" + month+ "/" + day;
					}
				}, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setCanceledOnTouchOutside(false);// 设置边界以外不可触摸 
		DatePicker datePicker = dialog.getDatePicker();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		// At 14:00 server time or later the earliest date is the next day, so today cannot be
		// picked. At 13:00 today is still open, but onDateSet allows only the afternoon. A day
		// past the month's end rolls over into the next month.
		if(calendar.get(Calendar.HOUR_OF_DAY) >= 14){
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1); 
		}else{
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)); 
		}
		// This zeroes the 12-hour field, the minutes and the seconds; AM_PM and milliseconds keep
		// their server-time values.
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		datePicker.setMinDate(calendar.getTimeInMillis());
		// The maximum is the minimum plus personDate days. For example, with person 7 at 10:00,
		// dates from today through seven days later are allowed; with 0 only the minimum date is.
		calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) + personDate));
		datePicker.setMaxDate(calendar.getTimeInMillis());
		dialog.show();
	}
	// 获取服务器当前时间
	private void getCurrentDate() {
		String url = "http://api.example/mobi/order/getDate";
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(15000);// 设置超时（毫秒）
		fh.post(url, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(mContext);
				View view = inflater.inflate(
						R.layout.loading_item, null);
				dialog.setContentView(view);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取服务器时间", t.toString());
				long data = 0;
				try {
					JSONObject job = new JSONObject(t.toString());
					// A parse error stops reading at the failing key, so current_date falls back
					// to 0 and any count not yet read keeps its old value.
					data = job.getLong("data");
					personDate = job.getInt("person");
					companyDate = job.getInt("company");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				current_date = data; // 服务器毫秒级时间戳
				// The layout is shown even when parsing failed; after onFailure it is left as it
				// was.
				llayout_main.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
