/*
 * Shows a plain screen titled "注册" whose back icon finishes it, and exposes the live instance
 * through a static field that is cleared on destroy.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CopyActivity extends Activity {

	public static Activity mContext = null;
	
	private TextView tv_public_title = null;//标题
	private ImageView iv_left_return = null;//返回按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copy);
		mContext = this;
		
		initWidgetData();
	}
	
	//初始化控件
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("注册");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
	}
	
	//返回按钮
	public void onfinishActivity(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that the static field no longer refers to the destroyed instance.
		mContext = null;
	}
}
