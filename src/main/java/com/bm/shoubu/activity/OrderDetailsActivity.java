/*
 * Shows one vehicle-inspection booking fetched from the server and lets the user cancel it, pay
 * for it or navigate to it. onCreate calls initWidgetData, which binds views and wires buttons,
 * fetches details through orderDetail when a network is available, then prepares the location
 * client in initLocation. orderDetail fills the views and picks which buttons show from the pay
 * state and examine state in the response. A cancel or a returned payment sets isDataChange and
 * fetches again, and leaving the screen then reports result code 300. Navigation either opens an
 * external map app by URI or starts a location fix whose success callback launches
 * GPSNaviActivity.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bm.shoubu.bean.OrderDetailBean;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.entity.OrderDetail;
import com.bm.shoubu.entity.Orders;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.net.URISyntaxException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约单详情
 */

public class OrderDetailsActivity extends Activity {
	/**
	 * Set in onCreate to this activity. The dialogs, intents and HTTP callbacks below all use it
	 * as their Context.
	 */
	private static Activity mContext = null;

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private LinearLayout llayout_main = null;

	private TextView tv_orderNo = null;
	private TextView tv_payment_state = null;
	private TextView tv_examine_state = null;
	private TextView tv_orderDate = null;
	private TextView tv_money = null;
	private Button but_cancel = null;
	private Button but_payment = null;
	private Button but_refund = null;
	private Button but_nav = null;

	private TextView tv_carplate = null;
	private TextView tv_phone = null;
	private TextView tv_appointment_date = null;
	private TextView tv_checksiteName = null;

	/**
	 * Becomes true after a payment returns or a cancel succeeds. onfinishActivity and onKeyUp read
	 * it to decide whether to set result 300.
	 */
	private boolean isDataChange = false;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Used only to test whether the GPS provider is on before a location fix starts, both from the
	 * navigation dialog and after returning from settings.
	 */
	private LocationManager locationManager = null;

	// 订单类
	private Orders orders = null;

	/**
	 * Three-step progress indicator. Steps turn green cumulatively by examine state, and the code
	 * here never turns them back.
	 */
	private ImageView iv_untreated = null;
	private TextView tv_untreated = null;
	private ImageView iv_processed = null;
	private View view_processed = null;
	private TextView tv_processed = null;
	private ImageView iv_finish = null;
	private View view_finish = null;
	private TextView tv_finish = null;

	/**
	 * Used both as the request code sent to SelectPaymentActivity and as the result code it must
	 * return for a refetch.
	 */
	private int pay_requestCode = 200;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		// Must be assigned before initWidgetData, because the listeners and orderDetail use it.
		mContext = OrderDetailsActivity.this;

		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		// 判断跳转来的页面
		String showType = getIntent().getStringExtra("showType");
		if ("1".equals(showType)) {
			tv_public_title.setText("个人预约详情");
		} else {
			tv_public_title.setText("企业预约详情");
		}
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		llayout_main = (LinearLayout) findViewById(R.id.order_details_linearLayout_main);

		tv_orderNo = (TextView) findViewById(R.id.order_details_textView_orderNO);
		tv_payment_state = (TextView) findViewById(R.id.order_details_textView_payment_state);
		tv_examine_state = (TextView) findViewById(R.id.order_details_textView_examine_state);
		tv_orderDate = (TextView) findViewById(R.id.order_details_textView_orderDate);
		tv_money = (TextView) findViewById(R.id.order_details_textView_money);
		tv_carplate = (TextView) findViewById(R.id.order_details_textView_carplate);
		tv_phone = (TextView) findViewById(R.id.order_details_textView_phone);
		tv_appointment_date = (TextView) findViewById(R.id.order_details_textView_appointment_date);
		tv_checksiteName = (TextView) findViewById(R.id.order_details_textView_checksiteName);

		iv_untreated = (ImageView) findViewById(R.id.order_details_imageView_checkcar_untreated);
		tv_untreated = (TextView) findViewById(R.id.order_details_textView_checkcar_untreated);
		iv_processed = (ImageView) findViewById(R.id.order_details_imageView_checkcar_processed);
		tv_processed = (TextView) findViewById(R.id.order_details_textView_checkcar_processed);
		view_processed = findViewById(R.id.order_details_view_checkcar_processed);
		iv_finish = (ImageView) findViewById(R.id.order_details_imageView_checkcar_finish);
		tv_finish = (TextView) findViewById(R.id.order_details_textView_checkcar_finish);
		view_finish = findViewById(R.id.order_details_view_checkcar_finish);

		but_cancel = (Button) findViewById(R.id.order_details_button_cancel);
		but_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog);
				dialog.setTitle("提示");
				dialog.setMessage("是否取消订单？");
				dialog.setOnConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The order id is read again from the launching intent. but_cancel is
						// passed so cancelOrder can disable it while the request runs.
						cancelOrder(getIntent().getStringExtra("orderId"), but_cancel);
					}
				});
				dialog.setOnCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		// The serialized order from the intent supplies the amount and coordinates for payment and
		// navigation. The displayed details come from the server response instead.
		orders = (Orders) (getIntent().getSerializableExtra("orders"));

		but_payment = (Button) findViewById(R.id.order_details_button_payment);
		but_payment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelectPaymentActivity.class);
				intent.putExtra("orderId", orders.getOrderid());
				intent.putExtra("paymentNo", orders.getPaymentno());
				double money = orders.getSafety();
				intent.putExtra("totalMoney", NumberFormat.decimalFormat(2, money));
				intent.putExtra("latitude", orders.getLatitude());
				intent.putExtra("longitude", orders.getLongitude());
				intent.putExtra("isOrderDetails", true);
				startActivityForResult(intent, pay_requestCode);
			}
		});
		but_refund = (Button) findViewById(R.id.order_details_button_refund);

		but_nav = (Button) findViewById(R.id.order_details_button_nav);
		but_nav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// Without a network no request is made, and llayout_main is made visible only by a
		// successful fetch.
		if (CheckInternet.getNetwrokState(mContext)) {
			orderDetail();
		}

		// Runs whether or not the fetch happened, so mLocationClient exists when onPause and
		// onDestroy call it.
		initLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request and result codes must be 200. The refetch repaints the page with the
		// new pay state and marks the data changed.
		if (requestCode == pay_requestCode && resultCode == pay_requestCode) {
			isDataChange = true;
			orderDetail();
		}
		// Request code 0 comes from hintOpenGPS's settings screen. The result code alone is not
		// trusted: location starts only if GPS is now actually enabled.
		if (requestCode == 0 && resultCode == RESULT_CANCELED && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mLocationClient.startLocation();
		}
	}

	/**
	 * 获取订单详情
	 */
	private void orderDetail() {
		String url = "http://carcheck.example/mobi/order/queryOrder_details";
		FinalHttp finalHttp = new FinalHttp();
		// 创建一个过期时间为15s的连接
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		// The order id and user code come from intent extras. orderType is "0" for showType "1"
		// and "1" otherwise.
		params.put("orderId", getIntent().getStringExtra("orderId"));
		params.put("userCode", getIntent().getStringExtra("user_id"));
		String showType = getIntent().getStringExtra("showType");
		if ("1".equals(showType)) {
			params.put("orderType", "0");
			ShowMessageUtil.showPrint("查看个人预约详情", "");
		} else {
			params.put("orderType", "1");
			ShowMessageUtil.showPrint("查看企业预约详情", "");
		}
		// FinalHttp calls onStart first, which creates the loading dialog. onSuccess or onFailure
		// then dismisses that same dialog.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("订单详情", t.toString());

				Gson gson = new Gson();
				// The whole response is mapped onto OrderDetailBean. Status "0" only shows a
				// timeout toast and "1" fills the page; any other status just closes the loading
				// dialog.
				OrderDetailBean orderDetailBean = gson.fromJson(t.toString(), OrderDetailBean.class);
				String status = orderDetailBean.getStatus();
				OrderDetail orderDetail = orderDetailBean.getData();
				if (status.equals("0")) {
					ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
				}
				if (status.equals("1")) {
					tv_orderNo.setText("预约单号：" + orderDetail.getPaymentno());
					tv_orderDate.setText("下单时间：" + orderDetail.getOrderdate());

					double money = orderDetail.getSafety();
					tv_money.setText("￥" + NumberFormat.decimalFormat(2, money));
					tv_carplate.setText("车牌号：" + orderDetail.getCarplate());
					tv_phone.setText("联系电话：" + orderDetail.getPhone());

					// An apm of "0" appends the morning label and any other value the afternoon
					// label. Every "/" in the result then becomes "-".
					String date = orderDetail.getPlandate();
					if ("0".equals(orderDetail.getApm())) {
						date = date + "\t上午";
					} else {
						date = date + "\t下午";
					}
					tv_appointment_date.setText("预约时间：" + date.replace("/", "-"));

					tv_checksiteName.setText("检查站：" + orderDetail.getCheckname());

					// Pay state chooses the actions. Unpaid shows cancel and pay, paid shows only
					// navigation, and cancelled hides every button and the examine state. Any
					// other value leaves visibilities as they were.
					if ("0".equals(orderDetail.getPayState())) {// 0表示未付款
						tv_payment_state.setText("未付款");
						tv_payment_state.setTextColor(0xffff7979);
						tv_payment_state.setVisibility(View.VISIBLE);

						but_cancel.setVisibility(View.VISIBLE);
						but_payment.setVisibility(View.VISIBLE);
						but_refund.setVisibility(View.GONE);
						but_nav.setVisibility(View.GONE);
					} else if ("1".equals(orderDetail.getPayState())) {// 1表示已付款
						tv_payment_state.setText("已付款");
						tv_payment_state.setTextColor(0xff1fa463);
						tv_payment_state.setVisibility(View.VISIBLE);

						but_cancel.setVisibility(View.GONE);
						but_payment.setVisibility(View.GONE);
						but_refund.setVisibility(View.GONE);
						but_nav.setVisibility(View.VISIBLE);

						// Examine states colour the steps cumulatively: "0" colours step one, "1"
						// and "3" colour steps one and two, and "2" colours all three. "3" differs
						// from "1" only in its failure text.
						if ("0".equals(orderDetail.getExamineState())) {
							tv_examine_state.setText("未审车");
							tv_examine_state.setVisibility(View.VISIBLE);
							tv_examine_state.setTextColor(0xffff7979);

							iv_untreated.setBackgroundResource(R.drawable.ic_order_details_checked_car1_yes);
							tv_untreated.setTextColor(0xff1fa463);
						} else if ("1".equals(orderDetail.getExamineState())) {
							tv_examine_state.setText("正在审车");
							tv_examine_state.setVisibility(View.VISIBLE);
							tv_examine_state.setTextColor(0xffff7979);

							iv_untreated.setBackgroundResource(R.drawable.ic_order_details_checked_car1_yes);
							tv_untreated.setTextColor(0xff1fa463);
							iv_processed.setBackgroundResource(R.drawable.ic_order_details_checked_car2_yes);
							view_processed.setBackgroundColor(0xff1fa463);
							tv_processed.setTextColor(0xff1fa463);
						} else if ("2".equals(orderDetail.getExamineState())) {
							tv_examine_state.setText("审车通过");
							tv_examine_state.setVisibility(View.VISIBLE);
							tv_examine_state.setTextColor(0xff1fa463);

							iv_untreated.setBackgroundResource(R.drawable.ic_order_details_checked_car1_yes);
							tv_untreated.setTextColor(0xff1fa463);
							iv_processed.setBackgroundResource(R.drawable.ic_order_details_checked_car2_yes);
							view_processed.setBackgroundColor(0xff1fa463);
							tv_processed.setTextColor(0xff1fa463);
							iv_finish.setBackgroundResource(R.drawable.ic_order_details_checked_car3_yes);
							view_finish.setBackgroundColor(0xff1fa463);
							tv_finish.setTextColor(0xff1fa463);
						} else if ("3".equals(orderDetail.getExamineState())) {
							tv_examine_state.setText("审车不通过");
							tv_examine_state.setVisibility(View.VISIBLE);
							tv_examine_state.setTextColor(0xffff7979);

							iv_untreated.setBackgroundResource(R.drawable.ic_order_details_checked_car1_yes);
							tv_untreated.setTextColor(0xff1fa463);
							iv_processed.setBackgroundResource(R.drawable.ic_order_details_checked_car2_yes);
							view_processed.setBackgroundColor(0xff1fa463);
							tv_processed.setTextColor(0xff1fa463);
						}
					} else if ("2".equals(orderDetail.getPayState())) {// 2表示已取消
						tv_payment_state.setText("已取消");
						tv_payment_state.setTextColor(0xffbebebe);
						tv_payment_state.setVisibility(View.VISIBLE);
						tv_examine_state.setVisibility(View.GONE);

						but_cancel.setVisibility(View.GONE);
						but_payment.setVisibility(View.GONE);
						but_refund.setVisibility(View.GONE);
						but_nav.setVisibility(View.GONE);
					}
					// The main layout appears only after a status "1" response has been applied.
					llayout_main.setVisibility(View.VISIBLE);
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
	 * 取消订单
	 */
	private void cancelOrder(String orderid, final View v) {
		// The view must be a Button, since it is cast. It stays disabled until onSuccess or
		// onFailure re-enables it, which blocks repeat submissions during the request.
		final Button button = (Button) v;
		button.setEnabled(false);
		String url = "http://carcheck.example/mobi/order/editCancel";
		FinalHttp finalHttp = new FinalHttp();
		// 创建一个过期时间为15s的连接
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderid);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				button.setEnabled(true);
				ShowMessageUtil.showPrint("取消订单", t.toString());

				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					String status = jsonObject.getString("status");
					if (status.equals("0")) {
						ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
					}
					// A successful cancel marks the data changed and refetches the details, so the
					// page shows whatever pay state the server now reports.
					if (status.equals("1")) {
						isDataChange = true;
						orderDetail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				button.setEnabled(true);
			}
		});
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// The client is only configured here. Fixes start on demand from the navigation dialog or
		// after the GPS settings screen returns.
		mLocationClient = new AMapLocationClient(mContext);
		// 初始化Client端定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位时返回逆地理信息
		mLocationOption.setNeedAddress(true);
		// 设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔
		mLocationOption.setInterval(2000);
		// 设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 设置定位回调
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					// An error code of 0 means success. Each successful fix starts GPSNaviActivity
					// from the current position to the order's coordinates, and with the 2000 ms
					// interval fixes repeat until onPause stops the client.
					if (amapLocation.getErrorCode() == 0) {
						// 定位成功回调信息，设置相关消息
						amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，GPS定位结果，缓存结果等
						amapLocation.getLatitude();// 获取纬度
						amapLocation.getLongitude();// 获取经度

						ShowMessageUtil.showPrint("当前位置经度", amapLocation.getLongitude());
						ShowMessageUtil.showPrint("当前位置维度", amapLocation.getLatitude());

						// The destination comes from the intent's orders object, not from the
						// fetched details.
						Intent intent = new Intent(mContext, GPSNaviActivity.class);
						intent.putExtra("startlatitude", amapLocation.getLatitude());// 纬度
						intent.putExtra("startlongitude", amapLocation.getLongitude());// 经度
						intent.putExtra("latitude", orders.getLatitude());// 纬度
						intent.putExtra("longitude", orders.getLongitude());// 经度
						startActivity(intent);
					} else {
						// 显示错误信息ErrCode是错误码，errInfo是错误信息
						ShowMessageUtil.showPrint("ErrCode", amapLocation.getErrorCode() + "");
						ShowMessageUtil.showPrint("errInfo", amapLocation.getErrorInfo() + "");
					}
				}
			}
		});
		// Obtained after the client is built; showDialog and onActivityResult use it.
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	// 判断app是否安装
	private boolean isInstall(String packageName) {
		// getPackageInfo throws NameNotFoundException when no package with that name is installed,
		// which maps to false.
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 弹出导航选择窗口
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.customDialog);
		// Reuses the picture-upload dialog layout: the camera button is relabelled for the
		// external map app and the gallery button for built-in navigation.
		View subview = LayoutInflater.from(mContext).inflate(R.layout.activity_uploading_pic_dialog, null);
		TextView tv_hint = (TextView) subview.findViewById(R.id.uploading_dialog_textView_hint);
		Button but_camera = (Button) subview.findViewById(R.id.uploading_dialog_button_camera);
		Button but_gallery = (Button) subview.findViewById(R.id.uploading_dialog_button_gallery);
		tv_hint.setText("导航选择");
		but_camera.setText("高德导航");
		but_gallery.setText("内置导航");

		dialog.setContentView(subview);
		but_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					if (isInstall("com.autonavi.minimap")) {
						// Builds the external app's navigation URI from the order's latitude and
						// longitude. A malformed URI throws URISyntaxException, which is only
						// logged, so nothing opens.
						Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=首布审车&lat=" + orders.getLatitude() + "&lon=" + orders.getLongitude() + "&dev=2");
						startActivity(intent);
					} else {
						ShowMessageUtil.showToast(mContext, "您还没有安装高德地图！");
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});
		but_gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With GPS on, the fix callback performs the navigation. With GPS off, the user is
				// sent to settings under request code 0, which onActivityResult handles.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					mLocationClient.startLocation();
				} else {
					hintOpenGPS();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 提示开启GPS
	 */
	private void hintOpenGPS() {
		final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("需要打开GPS才能导航，现在打开GPS?");
		dialog.setOnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Request code 0 is the value onActivityResult matches to retry location after
				// settings.
				startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the repeating fixes, so the callback stops launching navigation once this screen
		// is no longer in front, including right after it started GPSNaviActivity.
		mLocationClient.stopLocation();// 停止定位
	}

	@Override
	protected void onDestroy() {
		// 销毁定位客户端，同时销毁本地定位服务
		mLocationClient.onDestroy();
		// After the client is destroyed no further location callbacks are expected.
		super.onDestroy();
	}

	/**
	 * 结束Activity
	 */
	public void onfinishActivity(View v) {
		// Result 300 is set only when a payment or cancel happened. Otherwise no result is set and
		// the caller receives the platform default, RESULT_CANCELED. The intent names
		// OrderActivity but serves only as result data.
		if (isDataChange) {
			Intent intent = new Intent(mContext, OrderActivity.class);
			setResult(300, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release with the same result-300 logic as onfinishActivity.
		// super.onKeyUp is still called afterwards for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isDataChange) {
				Intent intent = new Intent(mContext, OrderActivity.class);
				setResult(300, intent);
			}
			finish();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
