/*
 * Shows a booking summary built from the launching Intent's extras and an OrderInfo, then posts
 * the booking to the server when the submit button is tapped. onCreate binds the views through
 * initWidgetData, which ends by calling getVerifyAppointmentInfo. That method fills either the
 * personal cost list or the company rows, depending on the order type. It also sets the shared
 * fields type and totalMoney: submitAppointmentInfo later sends type to the server and passes
 * totalMoney on to the next screen. A reply with status "1" starts TasksCompletedActivity with the
 * returned order fields plus extras copied from the incoming Intent.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.entity.Cost;
import com.bm.shoubu.entity.OrderInfo;
import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认预约信息并提交到服务器
 */
public class VerifyAppointmentInfo extends Activity{

	/**
	 * Set to this in onCreate and used as the Context for inflating rows, building dialogs,
	 * showing toasts and creating intents; each new instance overwrites it.
	 */
	public static Activity mContext = null;
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private TextView tv_car = null;
	private TextView tv_checkstation = null;
	private TextView tv_date = null;      //体检日期
	private LinearLayout llayout_personal_main = null;
	private TextView tv_costtype1 = null;    //体检费用类型名称
	private TextView tv_money1 = null;       //体检费用
	private TextView tv_costtype2 = null;
	private TextView tv_money2 = null;
	
	private LinearLayout llayout_company_main = null;
	private LinearLayout llayout_company1 = null;
	private TextView tv_count1 = null;
	private TextView tv_company_money1 = null;
	private LinearLayout llayout_company2 = null;
	private TextView tv_count2 = null;
	private TextView tv_company_money2 = null;
	private LinearLayout llayout_company3 = null;
	private TextView tv_count3 = null;
	private TextView tv_company_money3 = null;
	
	private TextView tv_totalMoney = null;
	private Button but_submit = null;
	
	private LinearLayout llayout_cost_list = null;  //动态添加：个人专业车检费用列表
	
	/**
	 * Filled in getVerifyAppointmentInfo, from getTotalMoney for a personal order or
	 * getTotalMoneyAdd for a company order; it stays 0 when the order type is neither "0" nor "1".
	 */
	private double totalMoney = 0;  //要付的总钱数
	
	/**
	 * Starts as "0" and changes only when the order is a company order; it is sent unchanged as
	 * the "type" request parameter.
	 */
	private String type = "0";  //0：个人车辆；1：公司车辆
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_appointment_info);
		mContext = this;
		initWidgetData();
		
	}
	
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("确认预约");
		
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		tv_car = (TextView) findViewById(R.id.verify_appointment_info_textView_car);
		tv_checkstation = (TextView) findViewById(R.id.verify_appointment_info_textView_checkstation);
		tv_date = (TextView) findViewById(R.id.verify_appointment_info_textView_date);
		llayout_personal_main = (LinearLayout) findViewById(R.id.verify_appointment_info_linearLayout_personal);
		tv_costtype1 = (TextView) findViewById(R.id.verify_appointment_info_textView_costtype1);
		tv_money1 = (TextView) findViewById(R.id.verify_appointment_info_textView_money1);
		tv_costtype2 = (TextView) findViewById(R.id.verify_appointment_info_textView_costtype2);
		tv_money2 = (TextView) findViewById(R.id.verify_appointment_info_textView_money2);
		
		llayout_company_main = (LinearLayout) findViewById(R.id.verify_appointment_info_linearLayout_company_main);
		llayout_company1 = (LinearLayout) findViewById(R.id.verify_appointment_info_linearLayout_company1);
		llayout_company2 = (LinearLayout) findViewById(R.id.verify_appointment_info_linearLayout_company2);
		llayout_company3 = (LinearLayout) findViewById(R.id.verify_appointment_info_linearLayout_company3);
		
		
		tv_count1 = (TextView) findViewById(R.id.verify_appointment_info_company_textView_count1);
		tv_company_money1 = (TextView) findViewById(R.id.verify_appointment_info_company_textView_money1);
		tv_count2 = (TextView) findViewById(R.id.verify_appointment_info_company_textView_count2);
		tv_company_money2 = (TextView) findViewById(R.id.verify_appointment_info_company_textView_money2);
		tv_count3 = (TextView) findViewById(R.id.verify_appointment_info_company_textView_count3);
		tv_company_money3 = (TextView) findViewById(R.id.verify_appointment_info_company_textView_money3);
		
		tv_totalMoney = (TextView) findViewById(R.id.verify_appointment_info_textView_totalMoney);
		
		but_submit = (Button) findViewById(R.id.verify_appointment_info_button_submit);
		but_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled while the request is in flight, so repeated taps
				// cannot post the same order twice; onSuccess and onFailure turn it back on.
				but_submit.setEnabled(false);  //不可点
				submitAppointmentInfo();       //提交信息
				
			}
		});
		llayout_cost_list = (LinearLayout) findViewById(R.id.verify_appointment_info_linearLayout_car_cost);
		// This call must come after every findViewById above, because it writes straight into
		// those views.
		getVerifyAppointmentInfo();
	}
	
	
	/**
	 * 获取要确认的预约信息
	 */
	private void getVerifyAppointmentInfo() {
		//获取上个界面传过来的数据
		OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		String carplate = getIntent().getStringExtra("carName");
		String date = getIntent().getStringExtra("date");
		
		// Only the displayed copy of the date gets a tab and a half-day label; "0" means morning,
		// and any other value, including a missing extra, means afternoon. The submit request
		// reads the original "date" extra, not this string.
		if("0".equals(getIntent().getStringExtra("am_pm"))) {  //上午和下午
			date = date + "\t" + "上午";
		} else {
			date = date + "\t" + "下午";
		}
		
	    String checkName = getIntent().getStringExtra("checkName");
		
		// When the type is neither "0" nor "1", neither branch runs: no cost rows or company rows
		// are filled and the total shows as 0.
		if("0".equals(orderInfo.getType())) {  //个人车辆
			llayout_cost_list.setVisibility(View.VISIBLE);
			type = "0";  //个人
			for(int i = 0; i < orderInfo.getCost().size(); i++) {
				Cost cost = orderInfo.getCost().get(i);
				// One row is inflated per Cost entry and appended to llayout_cost_list in list
				// order, so an empty cost list shows no rows but still shows the total.
				View view = LayoutInflater.from(mContext).inflate(R.layout.activity_car_cost, null);
				TextView tv_costtype = (TextView) view.findViewById(R.id.car_cost_textView_costtype);
				TextView tv_money = (TextView) view.findViewById(R.id.car_cost_textView_money);
				
				tv_costtype.setText(cost.getCosttype());
				double money = cost.getMoney();
				tv_money.setText("￥" + NumberFormat.decimalFormat(2, money) + "\t元/次");
				
				llayout_cost_list.addView(view);
			}
			
			totalMoney = orderInfo.getTotalMoney();  //总费用
		} else if("1".equals(orderInfo.getType())) {  //公司车辆
			llayout_cost_list.setVisibility(View.GONE);
			type = "1";  //公司
			// Each company row is shown only when its count string is not "0"; because the check
			// is !"0".equals(...), a null count also shows the row.
			if(!"0".equals(orderInfo.getCountCar1())) {
				tv_count1.setText(orderInfo.getCountCar1() + "辆");
				double money = orderInfo.getTotalMoney1();
				tv_company_money1.setText("￥" + NumberFormat.decimalFormat(2, money) + "\t元/次");
				
				llayout_company1.setVisibility(View.VISIBLE);
			}
			
			if(!"0".equals(orderInfo.getCountCar2())) {
				tv_count2.setText(orderInfo.getCountCar2() + "辆");
				double money = orderInfo.getTotalMoney2();
				tv_company_money2.setText("￥" + NumberFormat.decimalFormat(2, money) + "\t元/次");
				
				llayout_company2.setVisibility(View.VISIBLE);
			}
			
			if(!"0".equals(orderInfo.getCountCar3())) {
				tv_count3.setText(orderInfo.getCountCar3() + "辆");
				double money = orderInfo.getTotalMoney3();
				tv_company_money3.setText("￥" + NumberFormat.decimalFormat(2, money) + "\t元/次");
				
				llayout_company3.setVisibility(View.VISIBLE);
			}
			
			llayout_company_main.setVisibility(View.VISIBLE);
			
			totalMoney = orderInfo.getTotalMoneyAdd();  //总费用
		}
		
		tv_car.setText(carplate);
		tv_checkstation.setText(checkName);
		// Slashes become hyphens only on screen; the server still receives the date in its
		// original form.
		tv_date.setText(date.replace("/", "-"));
		
		tv_totalMoney.setText("￥" + NumberFormat.decimalFormat(2, totalMoney) + "元");
	}
	
	/**
	 * 提交预约信息到服务器
	 */
	private void submitAppointmentInfo() {
		String url = "http://server.example/mobi/order/addOrder";
		FinalHttp finalHttp = new FinalHttp();
		// The timeout is 15000 ms; a request that runs past it ends in onFailure, which re-enables
		// the button and shows the timeout toast.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
        // Every parameter except type comes from the launching Intent; note that the "user_id"
        // extra is sent under the name "userCode".
        params.put("carId", getIntent().getStringExtra("carId"));
        params.put("date", getIntent().getStringExtra("date"));
        params.put("am_pm", getIntent().getStringExtra("am_pm"));
        params.put("checkId", getIntent().getStringExtra("checkId"));
        params.put("userCode", getIntent().getStringExtra("user_id"));
        params.put("type", type);
        
		// onStart creates the loading dialog before the request goes out, and both onSuccess and
		// onFailure dismiss it, so those two callbacks depend on onStart having run first.
		finalHttp.post(url, params,  new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				but_submit.setEnabled(true);
				ShowMessageUtil.showPrint("提交预约订单信息", t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" only shows a toast and keeps the user on this screen; any status
					// other than "0" or "1" just re-enables the button and closes the dialog.
					if(status.equals("0")){
						ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
					}
					if(status.equals("1")){
						Intent intent = new Intent(mContext, TasksCompletedActivity.class);  //点击确认预约，跳到任务完成界面
						intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
						intent.putExtra("orderId", job.getString("orderId"));
						intent.putExtra("paymentNo", job.getString("paymentNo"));
						// getInt and getString throw JSONException when a field is missing or has
						// the wrong type; the catch below then skips startActivity, so the user
						// stays here.
						intent.putExtra("orderResponse", job.getInt("orderResponse"));
						intent.putExtra("orderTime", job.getInt("orderTime"));
						// The double is turned into text by string concatenation, so the next
						// screen receives Java's default double text rather than the two-decimal
						// form shown here.
						intent.putExtra("totalMoney", totalMoney + "");
						
						intent.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0.0));
						intent.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0.0));
						intent.putExtra("carCount", getIntent().getStringExtra("carCount"));
						intent.putExtra("date", getIntent().getStringExtra("date"));
						intent.putExtra("am_pm", getIntent().getStringExtra("am_pm"));
						intent.putExtra("checkId", getIntent().getStringExtra("checkId"));
						intent.putExtra("showType", getIntent().getStringExtra("showType"));
						// This flag tells the next screen that it was opened from the booking
						// confirmation flow.
						intent.putExtra("isVerifyOrder", true);
						startActivity(intent);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs whether or not parsing threw, so the loading dialog closes in every
				// success case.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is built for each request and kept in the callback's field, so the
				// same callback can dismiss it later.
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
	
	/**
	 * 退出当前界面
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// A public method taking a single View matches the signature an XML android:onClick
		// handler needs; it closes this screen.
		finish();
	}

}
