/*
 * Shows a form to rate and review the item whose name arrives in the "checkname" extra, then posts
 * the review to the evaluate service. onCreate binds the widgets. A submit tap runs verifyMessage,
 * disables the button and calls saveEvaluate, which sends the user id, check id, star score and
 * text with a 15-second timeout. The request callbacks show a loading dialog, re-enable the
 * button, and close the screen only when the reply's status is "1".
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.util.ShowMessageUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评价页面
 */
public class EvaluateSaveActivity extends Activity {
	/**
	 * Set in onCreate to the latest instance; the toasts and the loading dialog in the request
	 * callbacks use it as their context.
	 */
	public static Activity mContext = null;	
	//widget
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private TextView tv_checkName = null;
	private RatingBar ratingBar = null;
	private EditText et_content = null;
	private Button but_submit = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_save);
		mContext = this;	
		initWidgetData();
	}	
	
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("发表评价");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		tv_checkName = (TextView) findViewById(R.id.evaluate_textView_checkName);
		tv_checkName.setText(getIntent().getStringExtra("checkname"));
		ratingBar = (RatingBar) findViewById(R.id.evaluate_ratingBar_score);  
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// 评分最低为1
				if(rating < 1) {
					ratingBar.setRating(1.0f);
			     }
			}
		});      
		et_content = (EditText) findViewById(R.id.evaluate_editText_content);		
		but_submit = (Button) findViewById(R.id.evaluate_button_submit);
		but_submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(verifyMessage()) {
					// Blocks a second tap from posting the same review twice while the request
					// runs; onSuccess and onFailure both re-enable it.
					but_submit.setEnabled(false);
					saveEvaluate();
				}
			}
		});
	}
	
	//验证输入内容
	private boolean verifyMessage() {
		if("".equals(et_content.getText().toString())) {
			ShowMessageUtil.showToast(mContext, "请输入评价内容！");
			return false;
		} else {
			String content = et_content.getText().toString();
			// Only the plain space counts, so "   " gives 3 == 3 and is rejected, "a b" gives 1 !=
			// 3 and passes, and text of tabs or newlines passes.
			int count = 0;
			for (int i = 0; i < content.length(); i++) {
				if(content.charAt(i) == ' ') {
					count ++;
				}
			}
			// 内容全为空格
			if(count == content.length()) {
				ShowMessageUtil.showToast(mContext, "请输入评价内容！");
				return false;
			}
		}
		return true;
	}
	
	private void saveEvaluate() {
		String url = "http://api.example/mobi/evaluate/saveEvaluate";
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(15000);
		AjaxParams ap = new AjaxParams();
		ap.put("userCode", getIntent().getStringExtra("user_id"));
		ap.put("checkid", getIntent().getStringExtra("checkid"));
		// The float is sent as text, so four stars becomes "4.0".
		ap.put("score", ratingBar.getRating() + "");
		ap.put("content", et_content.getText().toString());
		fh.post(url, ap, new AjaxCallBack<Object>() {
			// Created in onStart, which runs before the request, so the dismiss calls in onSuccess
			// and onFailure act on a shown dialog.
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				but_submit.setEnabled(true);
				ShowMessageUtil.showPrint("提交评价", t.toString());
				try {
					JSONObject json = new JSONObject(t.toString());
					// A reply without "status" throws JSONException and shows the timeout toast; a
					// status other than "0" or "1" only dismisses the dialog.
					String status = json.getString("status");
					if(status.equals("0")) {
						ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
					}
					if(status.equals("1")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
				}
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext,R.style.loadingStyle);
				dialog.show();
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				dialog.setContentView(
						mInflater.inflate(R.layout.loading_item, null));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				but_submit.setEnabled(true);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	public void onfinishActivity(View v) {
		finish();
	}
}
