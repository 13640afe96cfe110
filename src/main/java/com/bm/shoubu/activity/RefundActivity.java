package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: RefundActivity.java
 * @Description: 退款申请界面 
 */
public class RefundActivity extends Activity {
	
	/**
	 * Set to the current instance in onCreate, cleared in onDestroy.
	 */
	public static Activity mContext = null;
	
    private TextView tv_public_title = null;//公共头标题的
    private ImageView iv_left_return = null;//返回上页
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		initWidgetData();
	}
	
	/**
	 * @type void
	 * @Description 初始化控件和数据
	 */
	private void initWidgetData(){
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("退款申请");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
	}
	

	/**
	 * @param v
	 * @type void
	 * @Description 关闭页面
	 */
	public void onfinishActivity(View v) {
		// Closes the screen without setting a result.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
	}
}
