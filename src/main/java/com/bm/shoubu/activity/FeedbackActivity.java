package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 意见反馈
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
