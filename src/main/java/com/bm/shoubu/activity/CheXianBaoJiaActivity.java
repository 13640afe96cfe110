/*
 * Shows the car insurance quote screen with its own title and a visible return icon.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 车险报价<br>
 */
public class CheXianBaoJiaActivity extends Activity {

	public static Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_che_xian_baojia);
		mContext = this;
		
		initWidgetData();
	}
	
	private void initWidgetData() {
		// Uses this layout's own title and return views rather than the shared public header ids.
		tv_public_title = (TextView) findViewById(R.id.che_xian_baojia_textView_title);
		tv_public_title.setText("车险报价");
		iv_left_return = (ImageView) findViewById(R.id.che_xian_baojia_imageView_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
	}

	/**
	 * The View argument is unused. The method only closes the screen.
	 */
	public void onfinishActivity(View view) {
		this.finish();
	}
}
