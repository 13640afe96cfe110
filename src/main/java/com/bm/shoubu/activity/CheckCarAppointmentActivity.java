/*
 * Runs the vehicle-inspection booking screen: the user picks one or more cars, a date, a half-day
 * and an inspection station, then submits. On creation it fetches the server time and the
 * booking-window lengths, which later bound the date picker. Car and station choices come back
 * from other screens through onActivityResult. Choosing a station triggers a fee lookup that sets
 * isPrice. Submission sends the booking request and, if the station is not full, forwards every
 * collected field to the confirmation screen. The "showType" extra ("1" personal, anything else
 * company) picks titles, request codes, the booking window and the request "type".
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.bm.shoubu.entity.CarInfo;
import com.bm.shoubu.entity.Checkstation;
import com.bm.shoubu.entity.OrderInfo;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCarAppointmentActivity extends Activity implements View.OnClickListener{
	
	/** 公共的 */
	public static Activity mContext = null;
	
	/** 标题界面 */
	private TextView tv_public_title = null;
	/** 返回界面 */
	private ImageView iv_left_return = null;
	
	/**　全部界面　*/
	private LinearLayout llayout_main = null;
	
	/**　预约车辆　*/
	private TextView tv_appointment_car = null;
	/**　预约日期　*/
	private TextView tv_appointment_date = null;
	/**　获取当前时间　*/
	private long current_date = 0;
	/**　上午 0　*/
	private TextView tv_am = null;
	/**　下午 1　*/
	private TextView tv_pm = null;
	/**　预约的检车站　*/
	private TextView tv_appointment_checkstation = null;
	/**　选择检车站的提交　*/
	private Button but_submit = null;
	
	/**　选择的车辆ID　*/
	private String carId = "";
	/**　选择的车辆名字　*/
	private String carName = "";
	/**　预约的车辆个数　*/
	private String carNumber = "0";
	/**　选择预约年月日的时间 格式(yyyy/MM/dd)　*/
	private String date = "";
	/**　选择上午还是下午 0表示上午 1表示下午　*/
	private String am_pm = "0";
	/**　站点ID　*/
	private String checkId = "";
	/**　站点的纬度　*/
	private double latitude = 0;
	/**　站点的经度　*/
	private double longitude = 0;
	/**　站点名称　*/
	private String checksiteName = "";
	/** 个人各车用户 预约出来的天数 **/
	private int personDate = 0;
	/** 企业用户 预约出来的天数*/
	private int companyDate = 0;
	
	/**　安全检测费用　*/
	private TextView tv_safety = null;
	/**　尾气检测费用１ */
	private TextView tv_offGas1 = null;
	/**　尾气检测费用２ */
	private TextView tv_offGas2 = null;
	/**　尾气检测费用３ */
	private TextView tv_offGas3 = null;
	
	/**　是否存在定价　true表示存在　false表示不存在　*/
	private boolean isPrice = false;
	
	/**　对方请求码　选择检车站　*/
	private int requestCode_Checkstation = 100;
	 /**　对方请求码　个人选择车辆　*/
	private int requestCode_personal_car = 200;
	/**　对方请求码　企业车辆选择　*/
	private int requestCode_company_car = 300;
	
	/** 保存currentDate的day **/
	private int currentDay = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_car_appointment);
		mContext = this;
		
		// Widgets must be bound before getCurrentDate, because its success callback makes
		// llayout_main visible.
		initWidgetData();
		
		getCurrentDate();
	}

	/** 初始化控件 **/
	private void initWidgetData() {
		tv_public_title = (TextView) this.findViewById(R.id.public_tv_title);
		// Extra "showType" equal to "1" means a personal booking; any other value, including null,
		// gives the company title.
		if("1".equals(getIntent().getStringExtra("showType"))){
			tv_public_title.setText("个人审车预约");
		}else{
			tv_public_title.setText("企业审车预约");
		}
		
		iv_left_return = (ImageView) this.findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		llayout_main = (LinearLayout) this.findViewById(R.id.check_car_appointment_linearLayout_main);
		
		tv_appointment_car = (TextView) this.findViewById(R.id.check_car_appointment_textView_car);
		tv_appointment_car.setOnClickListener(this);
		tv_appointment_date = (TextView) this.findViewById(R.id.check_car_appointment_textView_date);
		tv_appointment_date.setOnClickListener(this);
		tv_am = (TextView) this.findViewById(R.id.check_car_appointment_textView_am);
		tv_am.setOnClickListener(this);
		tv_pm = (TextView) this.findViewById(R.id.check_car_appointment_textView_pm);
		tv_pm.setOnClickListener(this);
		tv_appointment_checkstation = (TextView) this.findViewById(R.id.check_car_appointment_textView_checkstation);
		tv_appointment_checkstation.setOnClickListener(this);
		but_submit = (Button) this.findViewById(R.id.check_car_appointment_button_submit);
		but_submit.setOnClickListener(this);
		
		tv_safety = (TextView) this.findViewById(R.id.check_car_appointment_textView_safety);
		tv_offGas1 = (TextView) this.findViewById(R.id.check_car_appointment_textView_offGas1);
		tv_offGas2 = (TextView) this.findViewById(R.id.check_car_appointment_textView_offGas2);
		tv_offGas3 = (TextView) this.findViewById(R.id.check_car_appointment_textView_offGas3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_car_appointment_textView_car:
			// The car picker opens only when the network check passes; the request code tells
			// onActivityResult whether to read a single CarInfo or the company id/name/count
			// strings.
			if(CheckInternet.getNetwrokState(mContext)){
				Intent intent = new Intent(mContext, SelectCarActivity.class);
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				intent.putExtra("showType", getIntent().getStringExtra("showType"));
				if("1".equals(getIntent().getStringExtra("showType"))){
					startActivityForResult(intent, requestCode_personal_car);
				}else{
					startActivityForResult(intent, requestCode_company_car);
				}
			}
			break;
		case R.id.check_car_appointment_textView_date:
			createDateDialog();
			break;
		case R.id.check_car_appointment_textView_am:
			// Colour swap marks the selected half-day (green for selected, grey for the other);
			// am_pm records the choice as "0" for morning and "1" for afternoon.
			tv_am.setTextColor(0xff1fa463);
			tv_pm.setTextColor(0xff525252);
			am_pm = "0";
			break;
		case R.id.check_car_appointment_textView_pm:
			tv_am.setTextColor(0xff525252);
			tv_pm.setTextColor(0xff1fa463);
			am_pm = "1";
			break;
		case R.id.check_car_appointment_textView_checkstation:
			if(CheckInternet.getNetwrokState(mContext)){
				// A station can be chosen only after a car and a date, because the station list is
				// filtered by date, half-day and car count.
				if(!"".equals(carName)){
					if(!"".equals(date)){
						Intent intent = new Intent(mContext, CheckstationListActivity.class);
						intent.putExtra("date", date);
						intent.putExtra("am_pm", am_pm);
						intent.putExtra("countCar", carNumber);
						startActivityForResult(intent, requestCode_Checkstation);
					}else{
						ShowMessageUtil.showToast(mContext, "请选择预约的日期！");
					}
				}else{
					ShowMessageUtil.showToast(mContext, "请选择预约的车辆！");
				}
			}
			break;
		case R.id.check_car_appointment_button_submit:
			if(CheckInternet.getNetwrokState(mContext)){
				if(verifyMessage()){
					if(isPrice){
						// The button stays disabled while the booking request is in flight, and
						// checkedSiteFull re-enables it in both success and failure callbacks,
						// which prevents double submission.
						but_submit.setEnabled(false);
						checkedSiteFull();
					}else{
						ShowMessageUtil.showToast(mContext, "此站点暂无定价，请稍后再试！");
					}
				}
			}
			break;
		}
	}
	
	/**
	 * 获取站点的收费情况 
	 * @param checkId 站点ID
	 */
	public void getPriceTable(String checkId){
		// Posts the station id and reads a status plus four fee amounts; called from
		// onActivityResult each time a station is chosen.
		String url = "http://appointment.example/mobi/order/priceTable";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("checkId", checkId);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			// Loading dialog created in onStart and dismissed in onSuccess or onFailure, so each
			// request shows exactly one spinner.
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取站点的收费情况", t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "1" shows the four fees with two decimals, for example 120.5 becomes
					// "120.50"; any other status zeroes the fields and clears isPrice. A JSON
					// error skips both branches and leaves isPrice as it was.
					if("1".equals(status)){
						isPrice = true;
						double safety = job.getDouble("safety");
						double offGas1 = job.getDouble("offGas1");
						double offGas2 = job.getDouble("offGas2");
						double offGas3 = job.getDouble("offGas3");
						tv_safety.setText(NumberFormat.decimalFormat(2, safety));
						tv_offGas1.setText(NumberFormat.decimalFormat(2, offGas1));
						tv_offGas2.setText(NumberFormat.decimalFormat(2, offGas2));
						tv_offGas3.setText(NumberFormat.decimalFormat(2, offGas3));
					}else{
						isPrice = false;
						tv_safety.setText("0");
						tv_offGas1.setText("0");
						tv_offGas2.setText("0");
						tv_offGas3.setText("0");
						ShowMessageUtil.showToast(mContext, "此站点暂无定价，请稍后再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 判断是否站点已满 
	 */
	private void checkedSiteFull(){
		// Sends the booking with a 15-second timeout; "type" is "0" for personal and "1" for
		// company, the inverse of the showType convention.
		String url = "http://appointment.example/mobi/order/add";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("carId", carId);
		params.put("date", date);
		params.put("am_pm", am_pm);
		params.put("checkId", checkId);
		params.put("checkName", checksiteName);
		if("1".equals(getIntent().getStringExtra("showType"))){
			params.put("type", "0");
		}else{
			params.put("type", "1");
		}
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				but_submit.setEnabled(true);
				ShowMessageUtil.showPrint("判断是否站点已满", t.toString());
				Gson gson = new Gson();
				// The response is mapped onto OrderInfo; the same object travels to the
				// confirmation screen as an extra.
				OrderInfo orderInfo = gson.fromJson(t.toString(), OrderInfo.class);
				
				if("1".equals(orderInfo.getStatus())){
					// A surplus of "true" means the station is full for that slot; any other
					// value, including null, lets the booking continue.
					if("true".equals(orderInfo.getSurplus())){
						ShowMessageUtil.showToast(mContext, "您选择的站点已满，请重新选择！");
					}else{
						
						Intent intent = new Intent(mContext, VerifyAppointmentInfo.class);
						intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
						intent.putExtra("carId", carId);
						intent.putExtra("carName", carName);
						intent.putExtra("carCount", carNumber);
						intent.putExtra("date", date);
						intent.putExtra("am_pm", am_pm);
						intent.putExtra("checkName", checksiteName);
						intent.putExtra("checkId", checkId);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("orderInfo", orderInfo);
						intent.putExtra("showType", getIntent().getStringExtra("showType"));
						
						// A null cost list still opens the confirmation screen; only a present but
						// empty list blocks it with the no-pricing toast.
						if(orderInfo.getCost() != null){
							if(orderInfo.getCost().size() > 0){
								startActivity(intent);
							}else{
								ShowMessageUtil.showToast(mContext, "此站点暂无定价，请稍后再试！");
							}
						}else{
							startActivity(intent);
						}
					}
				}else if("0".equals(orderInfo.getStatus())){
					ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShowMessageUtil.showPrint("requestCode", requestCode);
		ShowMessageUtil.showPrint("resultCode", resultCode);
		//选择的站点
		if(requestCode == requestCode_Checkstation && resultCode == requestCode_Checkstation){
			if(data != null){
				Checkstation checkstation = (Checkstation) data.getSerializableExtra("checkstation");
				tv_appointment_checkstation.setText(checkstation.getCheckname());
				checkId = checkstation.getId();
				getPriceTable(checkId);
				latitude = checkstation.getLatitude();
				longitude = checkstation.getLongitude();
				checksiteName = checkstation.getCheckname();
				ShowMessageUtil.showPrint("返回来的经纬度", checkstation.getLongitude() + "," + checkstation.getLatitude());
			}
		}
		//个人车辆的选择
		if(requestCode == requestCode_personal_car && resultCode == requestCode_personal_car){
			if(data != null){
				CarInfo carInfo = (CarInfo) data.getSerializableExtra("carInfo");
				carId = carInfo.getCarId();
				carName = carInfo.getCarplate();
				// A personal pick is always a single car, so the count is fixed to "1" and the id
				// and plate come from the returned CarInfo.
				carNumber = "1";
				tv_appointment_car.setText(carInfo.getCarplate());
			}
		}
		//企业车辆的选择
		if(requestCode == requestCode_company_car && resultCode == requestCode_company_car){
			if(data != null){
				// A company pick returns ids, names and count as plain strings; the names string
				// is shown as is on the car field.
				carId = data.getStringExtra("carIds");
				carName = data.getStringExtra("carNames");
				carNumber = data.getStringExtra("carNumber");
				tv_appointment_car.setText(data.getStringExtra("carNames"));
			}
		}
		
	}
	
	/** 创建一个时间对话框 **/  
	private void createDateDialog() {     
		// The calendar starts at the server time, not the device clock; currentDay, currentYear
		// and currentMonth capture the server's today for the comparison in onDateSet.
		final Calendar calendar = Calendar.getInstance();  
		calendar.setTimeInMillis(current_date);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		final int currentYear = calendar.get(Calendar.YEAR), currentMonth = calendar.get(Calendar.MONTH);
		DatePickerDialog dialog = new DatePickerDialog(mContext,    
				AlertDialog.THEME_HOLO_LIGHT,  //设置年月日选择的模式      	     
				new DatePickerDialog.OnDateSetListener() {      
		//当DatePickerDialog关闭时，更新日期显示的文本框   
			@Override      
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				final String mYear = String.valueOf(year); 
				// Months arrive zero-based and are padded to two digits: monthOfYear 2 becomes
				// "03", and day 5 becomes "05". The label joins the parts with "-", while the date
				// field below uses "/".
				String unpadded = String.valueOf((monthOfYear + 1)); 
				final String mMonth = unpadded.length()==1?("0" +unpadded):unpadded;
				unpadded = String.valueOf(dayOfMonth);
				final String mDay = unpadded.length()==1?("0" +unpadded):unpadded;
				tv_appointment_date.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay).toString());
				
				// The picked date is compared with the server day (year, month and currentDay) saved
				// when the dialog opened.
				if(year == currentYear && monthOfYear == currentMonth && dayOfMonth == currentDay){
					System.out.println("====选择今天======");
					//上午的时间没过
					if(calendar.get(Calendar.AM_PM) == Calendar.AM){
						tv_am.setEnabled(true);
						tv_pm.setEnabled(true);
						tv_am.setTextColor(0xff1fa463);
						tv_pm.setTextColor(0xff525252);
						am_pm = "0";
					}else{//上午的时间已过  只能选择下午的时间
						tv_am.setEnabled(false);
						tv_pm.setEnabled(true);
						tv_am.setTextColor(0xff525252);
						tv_pm.setTextColor(0xff1fa463);
						am_pm = "1";
					}
				}else{
					//选择的不是今天的日期
					System.out.println("====选择不是今天======");
					tv_am.setEnabled(true);
					tv_pm.setEnabled(true);
					tv_am.setTextColor(0xff1fa463);
					tv_pm.setTextColor(0xff525252);
					am_pm = "0";
				}
				
				// Saved in yyyy/MM/dd form; the station list and the booking request both use this
				// string.
				date = mYear + "/" + mMonth + "/" + mDay;
			}     
				  
			}, 
			calendar.get(Calendar.YEAR), 
			calendar.get(Calendar.MONTH), 
			calendar.get(Calendar.DAY_OF_MONTH)); 
		
		dialog.setCanceledOnTouchOutside(false);
		
		DatePicker datePicker = dialog.getDatePicker();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		// From 14:00 server time, today can no longer be booked, so the minimum moves to tomorrow.
		// The calendar is lenient, so day 31 plus 1 rolls into the next month.
		if(calendar.get(Calendar.HOUR_OF_DAY) >= 14){
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
		}else{
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
		}
		// Minute and second are cleared and the 12-hour HOUR field is set to 0 before the instant
		// is used as the picker's lower bound.
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		datePicker.setMinDate(calendar.getTimeInMillis());
		if("1".equals(getIntent().getStringExtra("showType"))){
			// The maximum date is the minimum plus the server-supplied day count for the user
			// type; with personDate 7 the last day offered is seven days after the first.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + personDate);
		}else{
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + companyDate);
		}
		datePicker.setMaxDate(calendar.getTimeInMillis());
		
		dialog.show();
	}      
	
	/**
	 * 获取系统当前时间 服务器
	 */
	private void getCurrentDate(){
		// Posts without parameters and expects the server time in "data" plus the personal and
		// company booking-window lengths in "person" and "company".
		String url = "http://appointment.example/mobi/order/getDate";
		
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		finalHttp.post(url,  new AjaxCallBack<Object>() {
			
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取服务器时间", t.toString());
				// If parsing fails, current_date becomes 0 and the window lengths keep whatever
				// was parsed before the error, but the form is still revealed.
				long data = 0L;
				try {
					JSONObject job = new JSONObject(t.toString());
					data = job.getLong("data");
					personDate = job.getInt("person");
					companyDate = job.getInt("company");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				current_date = data;
				// The form is made visible only here, so a failed request leaves this code's
				// success path unrun and the form is never shown by it.
				llayout_main.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 验证输入的信息是否完整
	 * @return true表示信息完善  false表示不完善
	 */
	private boolean verifyMessage(){
		// Fields are checked in order car, date, station, and only the first missing one is
		// reported.
		boolean flag = false;
		if("".equals(carName)){
			ShowMessageUtil.showToast(mContext, "请选择预约的车辆！");
		}else if("".equals(date)){
			ShowMessageUtil.showToast(mContext, "请选择预约的日期！");
		}else if("".equals(checksiteName)){
			ShowMessageUtil.showToast(mContext, "请选择预约的站点！");
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 公共关闭界面
	 * @param v 当前View
	 */
	public void onfinishActivity(View v){
		// Closes the screen; the View argument is not used.
		finish();
	}

}
