/*
 * Payment method screen for exemption orders. It reuses the booking payment layout with its own
 * amount, order label and hint. After a successful PayService.pay it shows a toast and closes the
 * exemption application screen unless the flow came from the order list. It then returns result
 * 100 and finishes.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shoubu.util.ShowMessageUtil;

import pay.PayService;

// 选择支付方式（免检订单）：显示金额，选支付宝或微信支付，去支付
public class SelectPaymentActivity1 extends Activity implements View.OnClickListener {
	private TextView tv_public_title = null;//头部标题
	private ImageView iv_left_return = null;//返回箭头

	private TextView tv_money = null;//支付金额
	private TextView tv_cause = null;//支付事由（订单号）
	private TextView tv_hint = null;//提示
	private ImageView iv_ali = null;//支付宝选中图标
	private ImageView iv_weixin = null;//微信选中图标
	private Button but_payment = null;//去支付

	/** 选中的支付方式 */
	private String payWay = PayService.ALIPAY;

	/** 免检订单列表等待的结果码 */
	private int resultCode_payment = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_payment);
		initWidgetData();
	}

	/** 初始化控件 **/
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("选择支付方式");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		//金额已是两位小数
		tv_money = (TextView) findViewById(R.id.select_payment_textView_money);
		// The safety extra is shown as given, with no parsing.
		tv_money.setText("￥" + getIntent().getStringExtra("safety"));
		tv_cause = (TextView) findViewById(R.id.select_payment_textView_cause);
		tv_cause.setText("免检服务费用（订单号：" + getIntent().getStringExtra("orderNo") + "）");
		tv_hint = (TextView) findViewById(R.id.select_payment_textView_hint);
		tv_hint.setText("请尽快完成支付，支付成功后工作人员将与您联系办理免检。");

		iv_ali = (ImageView) findViewById(R.id.select_payment_imageView_ali);
		iv_weixin = (ImageView) findViewById(R.id.select_payment_imageView_weixin);
		findViewById(R.id.select_payment_relativeLayout_ali).setOnClickListener(this);
		findViewById(R.id.select_payment_relativeLayout_weixin).setOnClickListener(this);
		but_payment = (Button) findViewById(R.id.select_payment_button_payment);
		but_payment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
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
			// The same unformatted safety string is passed as the amount, together with orderNo. A
			// false return only shows a toast and keeps the screen open.
			if (PayService.pay(payWay, getIntent().getStringExtra("orderNo"), getIntent().getStringExtra("safety"))) {
				ShowMessageUtil.showToast(this, "支付成功！");
				// MianJianSaveActivity.mContext is a static reference. The null check skips the
				// close when it was never set.
				if (!getIntent().getBooleanExtra("isMianJianList", false) && MianJianSaveActivity.mContext != null) {
					//从免检申请页面来：申请页面也关闭
					MianJianSaveActivity.mContext.finish();
				}
				//免检订单列表收到100后重新加载
				setResult(resultCode_payment);
				// setResult is called before finish so that the caller receives 100.
				finish();
			} else {
				ShowMessageUtil.showToast(this, "支付未完成，订单未付款！");
			}
			break;
		}
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
