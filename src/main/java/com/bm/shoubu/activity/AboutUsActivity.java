/*
 * Shows a fixed about screen. onCreate sets the shared title bar text to 关于我们 and reveals its
 * return icon, and onfinishActivity closes the screen.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// 关于我们
public class AboutUsActivity extends Activity {
	public static Activity mContext = null;
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		mContext = this;
		initWidgetData();
	}
	private void initWidgetData(){
		tv_public_title = (TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("关于我们");
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
