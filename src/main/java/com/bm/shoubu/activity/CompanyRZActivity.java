package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 企业认证
public class CompanyRZActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_rz);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
