/*
 * Shows a fixed page. The protocol extra picks the layout and the title extra sets the heading, so
 * both layouts must contain the shared title and return views.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// 静态页面（用户协议、支付详情）
public class StaticPageActivity extends Activity {

	private TextView tv_public_title = null;//头部标题
	private ImageView iv_left_return = null;//返回箭头控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//用户协议页面显示协议内容
		if (getIntent().getBooleanExtra("protocol", false)) {
			setContentView(R.layout.activity_register_protocol);
		} else {
			setContentView(R.layout.activity_static_page);
		}
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		// A missing title extra leaves the heading empty.
		tv_public_title.setText(getIntent().getStringExtra("title"));
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
