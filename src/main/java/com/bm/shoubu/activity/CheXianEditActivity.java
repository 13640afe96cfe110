/*
 * Sets up an edit screen: onCreate sets the layout and stores this activity in the static
 * mContext, then initWidgetData sets the shared title bar text and shows its return and save
 * icons.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


/**
* @Description: 车险编辑
 */
public class CheXianEditActivity extends Activity {

	//上下文本类
	public static  Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private ImageView iv_che_xian_save = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_che_xian_edit);
		
		mContext = CheXianEditActivity.this;
		
		initWidgetData();
	}
	
	
	private void initWidgetData() {
		//标题
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("车险报价");
		//返回
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		// Both icons are made visible in code, so this screen shows them whatever the layout sets.
		iv_left_return.setVisibility(View.VISIBLE);
		iv_che_xian_save = (ImageView) findViewById(R.id.public_iv_che_xian_save);
		iv_che_xian_save.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 点击左上角，退出本页面
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// finish returns to whichever screen started this one.
		this.finish();
	}
	
}
