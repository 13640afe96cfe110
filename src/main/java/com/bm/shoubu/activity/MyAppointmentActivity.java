/*
 * Shows the "my appointments" menu, whose two rows both open OrderActivity with the incoming
 * user_id, differing only in showType: "1" for the personal row and "2" for the company row.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyAppointmentActivity extends Activity implements
		View.OnClickListener {

	public static Activity mContext = null;

	private TextView tv_public_title = null;

	private ImageView iv_left_return = null;

	private RelativeLayout rlayout_skip_personal = null;

	private RelativeLayout rlayout_skip_company = null;

	/** 显示类型1私人2企业 */
	private String showType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appointment);
		mContext = this;
		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的预约");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		rlayout_skip_personal = (RelativeLayout) findViewById(R.id.my_appointment_relativeLayout_skip_personal);
		rlayout_skip_personal.setOnClickListener(this);
		rlayout_skip_company = (RelativeLayout) findViewById(R.id.my_appointment_relativeLayout_skip_company);
		rlayout_skip_company.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both cases choose OrderActivity; the only difference is the showType sent.
		Intent intent = new Intent();
		Class<?> mClass = null;
		switch (v.getId()) {
		case R.id.my_appointment_relativeLayout_skip_personal:
			mClass = OrderActivity.class;
			showType = "1";
			break;
		case R.id.my_appointment_relativeLayout_skip_company:
			mClass = OrderActivity.class;
			showType = "2";
			break;
		}
		intent.setClass(mContext, mClass);
		intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
		intent.putExtra("showType", showType);
		startActivity(intent);
	}

	/**
	 * 
	 * @Description 结束当前Activity
	 * @return 无
	 */
	public void onfinishActivity(View v) {
		finish();
	}
}
