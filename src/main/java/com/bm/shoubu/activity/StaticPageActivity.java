package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 静态页面（用户协议、支付详情）
public class StaticPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_page);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
