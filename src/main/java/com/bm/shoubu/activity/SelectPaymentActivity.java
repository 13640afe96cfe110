/*
 * Payment method screen for inspection booking orders. It shows the formatted amount and the order
 * number from the intent extras and lets the user switch between the two pay channels. After
 * PayService.pay reports success, it opens the payment success screen for a result and passes on
 * the flags and location that decide how that screen ends the flow. When that screen returns 200,
 * this one returns 200 to its own caller and closes.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;

import pay.PayService;

// 选择支付方式（检测预约订单）：显示金额，选支付宝或微信支付，去支付
public class SelectPaymentActivity extends Activity implements View.OnClickListener {
	/**
	 * Reassigned in every onCreate.
	 */
	public static Activity mContext = null;	// 支付成功页面用来关闭本页面

	private TextView tv_public_title = null;//头部标题
	private ImageView iv_left_return = null;//返回箭头

	private TextView tv_money = null;//支付金额
	private TextView tv_cause = null;//支付事由（订单号）
	private ImageView iv_ali = null;//支付宝选中图标
	private ImageView iv_weixin = null;//微信选中图标
	private Button but_payment = null;//去支付

	/** 选中的支付方式 */
	private String payWay = PayService.ALIPAY;

	/** 支付成功页面的请求码，订单列表和订单详情等待的结果码也是200 */
	private int requestCode_succeed = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_payment);
		mContext = this;
		initWidgetData();
	}

	/** 初始化控件 **/
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("选择支付方式");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		tv_money = (TextView) findViewById(R.id.select_payment_textView_money);
		// totalMoney must hold a numeric string, because it is parsed to a double here before
		// formatting.
		tv_money.setText("￥" + NumberFormat.decimalFormat(2, Double.parseDouble(getIntent().getStringExtra("totalMoney"))));
		tv_cause = (TextView) findViewById(R.id.select_payment_textView_cause);
		tv_cause.setText("审车预约费用（订单号：" + getIntent().getStringExtra("paymentNo") + "）");

		iv_ali = (ImageView) findViewById(R.id.select_payment_imageView_ali);
		iv_weixin = (ImageView) findViewById(R.id.select_payment_imageView_weixin);
		findViewById(R.id.select_payment_relativeLayout_ali).setOnClickListener(this);
		findViewById(R.id.select_payment_relativeLayout_weixin).setOnClickListener(this);
		but_payment = (Button) findViewById(R.id.select_payment_button_payment);
		but_payment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping a row only changes payWay and swaps the checked icons. Nothing is paid until the
		// button is pressed.
		switch (v.getId()) {
		case R.id.select_payment_relativeLayout_ali:
			payWay = PayService.ALIPAY;
			iv_ali.setImageResource(R.drawable.ic_payment_checked);
			iv_weixin.setImageResource(R.drawable.ic_payment_no_checked);
			break;
		case R.id.select_payment_relativeLayout_weixin:
			payWay = PayService.WEIXIN;
			iv_ali.setImageResource(R.drawable.ic_payment_no_checked);
			iv_weixin.setImageResource(R.drawable.ic_payment_checked);
			break;
		case R.id.select_payment_button_payment:
			// pay receives the order number and the unformatted totalMoney string. A false return
			// keeps the user here with a toast, free to retry or switch channel.
			if (PayService.pay(payWay, getIntent().getStringExtra("paymentNo"), getIntent().getStringExtra("totalMoney"))) {
				// 支付成功页面：预约流程由它关闭本页面，订单列表和详情流程由它返回200
				Intent intent = new Intent(mContext, PaymentSucceedActivity.class);
				// Extras are copied with defaults, so missing flags become false and missing
				// coordinates become 0.
				intent.putExtra("isVerifyOrder", getIntent().getBooleanExtra("isVerifyOrder", false));
				intent.putExtra("isOrderList", getIntent().getBooleanExtra("isOrderList", false));
				intent.putExtra("isOrderDetails", getIntent().getBooleanExtra("isOrderDetails", false));
				intent.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0));
				intent.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0));
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				intent.putExtra("showType", getIntent().getStringExtra("showType"));
				// Started for a result so that onActivityResult can see the 200 reply.
				startActivityForResult(intent, requestCode_succeed);
			} else {
				ShowMessageUtil.showToast(mContext, "支付未完成，订单未付款！");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//支付成功页面返回，订单列表或详情重新加载
		if (requestCode == requestCode_succeed && resultCode == requestCode_succeed) {
			// Runs only when both the request code and the result code are 200. Any other return,
			// such as pressing back, keeps this screen open. The intent is only result data and is
			// never started.
			setResult(requestCode_succeed, new Intent(mContext, OrderActivity.class));
			finish();
		}
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
