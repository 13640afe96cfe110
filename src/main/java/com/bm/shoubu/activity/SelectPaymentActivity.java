package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 选择支付方式（检测预约订单）
public class SelectPaymentActivity extends Activity {
	public static Activity mContext = null;	// 支付成功页面用来关闭本页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_payment);
		mContext = this;
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
