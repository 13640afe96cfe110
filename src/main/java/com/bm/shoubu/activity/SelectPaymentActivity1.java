package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 选择支付方式（免检订单）
public class SelectPaymentActivity1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_payment);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
