package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 免检订单详情
public class MianJianOrderDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
