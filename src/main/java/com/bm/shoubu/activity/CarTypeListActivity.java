package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 选择车辆品牌
public class CarTypeListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type_list);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
