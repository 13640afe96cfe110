package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 个人资料
public class PersonInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
