/*
 * Shows the inspection-exemption order screen, or, when no saved address exists, a dialog sending
 * the user to PersonInfoActivity. With an address, the screen fetches the price and a picture from
 * the server, lets the user pick a car plate through SelectCarActivity, and on pay posts the plate
 * and address to create an order. On success it opens SelectPaymentActivity1 with the returned
 * amount, order number and id. The static mContext set in onCreate is the context for every
 * dialog, toast and intent, and the user_id extra received here is passed on to each request and
 * screen.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.bean.ADInfoBean;
import com.bm.shoubu.custom.ADInfo;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.entity.CarInfo;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MianJianSaveActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in onCreate before initWidgetData runs, so all callbacks and dialogs below see it
	 * set.
	 */
	public static Activity mContext = null;

	private TextView tv_public_title = null;

	private ImageView iv_left_return = null;

	private LinearLayout llayout_main = null;

	private TextView tv_price = null;

	/**
	 * Price last read by getPrice; createOrder reads the amount from its own response instead.
	 */
	private double safety;

	private TextView tv_car = null;

	/**
	 * Plate chosen in onActivityResult; stays empty until then, which verifyInfo rejects.
	 */
	private String carName = "";

	private EditText et_address = null;

	private String address = "";

	private String phone = "";

	private Button but_pay = null;

	private ImageView iv_pic = null;

	private SharedPreferences preferences = null;

	/**
	 * Used both as the request code and as the expected result code in onActivityResult.
	 */
	private int requestCode_personal_car = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mian_jian_save);
		mContext = this;
		initWidgetData();
	}

	@SuppressWarnings("deprecation")
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("免检");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		address = preferences.getString("user_address", "");
		// Defaults to null, unlike the address, so the "phone" extra may be null.
		phone = preferences.getString("user_phone", null);

		// Without an address none of the views below are bound and no request is sent; every
		// dialog path ends the activity.
		if ("".equals(address)) {
			final CustomDialog dialog = new CustomDialog(mContext,
					R.style.customDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back dismisses the dialog and finishes; returning false still lets the key
					// event go on.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						finish();
					}
					return false;
				}
			});
			dialog.setTitle("提示");
			dialog.setMessage("请您先完善个人信息");
			dialog.setOnConfirmListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(mContext,
							PersonInfoActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("user_id",
							getIntent().getStringExtra("user_id"));
					startActivity(intent);
					// Finishing here means returning from PersonInfoActivity does not come back to
					// this screen.
					finish();
				}
			});
			dialog.setOnCancelListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		} else {

			llayout_main = (LinearLayout) findViewById(R.id.mian_jian_save_linearLayout_main);
			tv_price = (TextView) findViewById(R.id.mian_jian_save_textView_price);
			tv_car = (TextView) findViewById(R.id.mian_jian_save_textView_car);
			tv_car.setOnClickListener(this);
			et_address = (EditText) findViewById(R.id.mian_jian_save_editText_address);
			et_address.setText(address);
			et_address.setSelection(et_address.getText().toString().length());
			iv_pic = (ImageView) findViewById(R.id.mian_jian_save_imageView);

			but_pay = (Button) findViewById(R.id.mian_jian_save_button_pay);
			but_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (verifyInfo()) {
						createOrder();
					}
				}
			});
			// Both requests start at once, each showing its own loading dialog.
			getPrice();

			mianJianPic();
		}
	}

	/**
	 * 
	 * @Description 生成免检订单
	 * @return 无
	 */
	private void createOrder() {
		// Posts mId, carplate and address; the address is the edited text, not the saved one.
		String url = "http://api.example/mobi/eoorder/add";
		FinalHttp finalHttp = new FinalHttp();

		AjaxParams params = new AjaxParams();
		params.put("mId", getIntent().getStringExtra("user_id"));
		params.put("carplate", carName);
		params.put("address", et_address.getText().toString());
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("生成免检订单", t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server message; any other status but "1" is ignored
					// silently.
					if (status.equals("0")) {
						ShowMessageUtil.showToast(mContext,
								job.getString("msg"));
					}
					if (status.equals("1")) {
						Intent intent = new Intent(mContext,
								SelectPaymentActivity1.class);
						// The amount comes from this response and is formatted to two decimals,
						// not taken from the safety field.
						double safety = job.getDouble("safety");
						intent.putExtra("safety",
								NumberFormat.decimalFormat(2, safety));
						intent.putExtra("orderNo", job.getString("orderNo"));
						intent.putExtra("orderId", job.getString("orderId"));
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try/catch, so the loading dialog closes even when the JSON cannot
				// be parsed; dialog is only set in onStart.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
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

	/**
	 * 
	 * @Description 验证信息
	 * @return 信息是否有效
	 */
	private boolean verifyInfo() {
		// Checks in order: plate chosen, address not empty, address not only spaces; the first
		// failure shows a toast and returns false.
		if ("".equals(carName)) {
			ShowMessageUtil.showToast(mContext, "请选择免检的车辆！");
			return false;
		}
		if ("".equals(et_address.getText().toString())) {
			ShowMessageUtil.showToast(mContext, "请完善您的地址信息！");
			return false;
		}

		// Counts elements equal to a single space and compares with the text length; for example "
		// " gives 2 and 2 and is rejected, while "a b" gives 1 and 3 and passes.
		String[] characters = et_address.getText().toString().split("");
		int count = 0;
		for (int i = 0; i < characters.length; i++) {
			if (" ".equals(characters[i])) {
				count++;
			}
		}
		if (count == et_address.getText().length()) {
			ShowMessageUtil.showToast(mContext, "地址信息不能全为空格！");
			return false;
		}

		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mian_jian_save_textView_car:
			// Opens the car picker only when a network is available; nothing happens otherwise.
			if (CheckInternet.getNetwrokState(mContext)) {
				Intent intent = new Intent(mContext, SelectCarActivity.class);
				intent.putExtra("user_id", getIntent()
						.getStringExtra("user_id"));
				intent.putExtra("showType", "1");
				// The flag and showType "1" are passed to the picker, which answers through
				// onActivityResult.
				intent.putExtra("isMianjian", true);
				startActivityForResult(intent, requestCode_personal_car);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 200, so a cancelled picker or other result leaves the current plate
		// unchanged.
		if (requestCode == requestCode_personal_car
				&& resultCode == requestCode_personal_car && data != null) {
			CarInfo carInfo = (CarInfo) data.getSerializableExtra("carInfo");
			carName = carInfo.getCarplate();
			tv_car.setText(carInfo.getCarplate());
		}
	}

	/**
	 * 
	 * @Description 获取免检价格
	 * @return 无
	 */
	public void getPrice() {
		String url = "http://api.example/mobi/eoorder/getSafety";
		FinalHttp finalHttp = new FinalHttp();

		AjaxParams params = new AjaxParams();
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取免检价格", t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						ShowMessageUtil.showToast(mContext,
								job.getString("msg"));
					}
					if (status.equals("1")) {
						// The main layout and price are shown only on status "1"; for example
						// safety 80.5 displays as ￥80.50元.
						llayout_main.setVisibility(View.VISIBLE);
						safety = job.getDouble("safety");
						tv_price.setText("￥"
								+ NumberFormat.decimalFormat(2, safety) + "元");
						tv_price.setVisibility(View.VISIBLE);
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
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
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

	/**
	 * 
	 * @Description 免检图片
	 * @return 无
	 */
	private void mianJianPic() {
		// Fetches the picture list with a 15 second timeout and shows only the first entry's
		// image.
		String url = "http://api.example/mobi/carousel/3/";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取免检图片地址", t.toString());
				Gson gson = new Gson();
				ADInfoBean adInfoBean = gson.fromJson(t.toString(),
						ADInfoBean.class);
				// A null status, a status other than "1", and an empty list or missing URL each
				// take a different branch; only the first two show a toast.
				String status = adInfoBean.getStatus();
				if (status != null) {
					if (status.equals("1")) {
						List<ADInfo> list_ADInfo = adInfoBean.getData();
						if (list_ADInfo != null && list_ADInfo.size() > 0) {
							ADInfo adInfo = list_ADInfo.get(0);
							if (adInfo.getPicUrl() != null) {
								ImageLoader.getInstance().displayImage(
										adInfo.getPicUrl(), iv_pic);
								iv_pic.setVisibility(View.VISIBLE);
							} else {
								ShowMessageUtil.showPrint("图片地址为空！", "");
							}

						} else {
							ShowMessageUtil.showPrint("图片地址为空！", "");
						}
					} else {
						ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
					}
				} else {
					ShowMessageUtil.showToast(mContext, "状态为空！");
				}

				// Reached on every parsed response, so the loading dialog always closes here.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
				dialog.dismiss();
			}
		});
	}

	/**
	 * 
	 * @Description 结束当前Activity
	 * @return 无
	 */
	public void onfinishActivity(View v) {
		finish();
	}
}
