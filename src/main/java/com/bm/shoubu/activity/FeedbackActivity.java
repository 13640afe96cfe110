/*
 * Feedback screen: the user types a message and may attach one picture. Submitting posts the text,
 * the user_id extra and the picture as Base64. The submit button is disabled while a request is in
 * flight and re-enabled in both callbacks. The server's msg is shown, and the page closes only
 * when status is "1".
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.PictureUtil;
import com.bm.shoubu.util.ShowMessageUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

// 意见反馈
public class FeedbackActivity extends Activity {
	/**
	 * Static reference used as the Context by the click handlers and request callbacks.
	 */
	public static Activity mContext = null;
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private EditText et_content = null;   //反馈内容
	private ImageView iv_pic = null;   //选中的图片
	/**
	 * The most recently chosen picture; null means none is attached.
	 */
	private Bitmap pic = null;
	private Button but_submit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;
		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("意见反馈");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		et_content = (EditText) findViewById(R.id.feedback_editText_content);
		iv_pic = (ImageView) findViewById(R.id.feedback_imageView_pic);
		// 添加图片（可选）
		findViewById(R.id.feedback_imageView_select_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request code 0 is not checked in onActivityResult, which treats any
				// RESULT_OK result as a picture.
				PictureUtil.showPicDialog(FeedbackActivity.this, 0);
			}
		});
		but_submit = (Button) findViewById(R.id.feedback_button_submit);
		but_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				// The text is trimmed, so whitespace-only feedback is rejected.
				if (content.length() == 0) {
					ShowMessageUtil.showToast(mContext, "请输入您的意见或建议");
				} else if (CheckInternet.getNetwrokState(mContext)) {
					// Disabled before posting so a second tap cannot send a duplicate before a
					// callback re-enables it.
					but_submit.setEnabled(false);
					submit(content);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the previously attached picture in place.
		Bitmap bitmap = resultCode == RESULT_OK ? PictureUtil.getBitmap(mContext, data) : null;
		if (bitmap != null) {
			pic = bitmap;
			iv_pic.setImageBitmap(bitmap);
			iv_pic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 提交反馈
	 */
	private void submit(String content) {
		String url = "http://api.example/mobi/feedback/save";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("mId", getIntent().getStringExtra("user_id"));
		params.put("content", content);
		// With no picture chosen, null is passed for the pic key.
		params.put("pic", pic == null ? null : PictureUtil.toBase64(pic));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				View view = LayoutInflater.from(mContext).inflate(R.layout.loading_item, null);
				dialog.setContentView(view);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Dismissed and re-enabled before parsing, so a JSONException still leaves the
				// page usable.
				dialog.dismiss();
				but_submit.setEnabled(true);
				ShowMessageUtil.showPrint("意见反馈", t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// The server's msg is shown whatever the status; only status "1" closes the
					// page.
					ShowMessageUtil.showToast(mContext, jsonObject.getString("msg"));
					if ("1".equals(jsonObject.getString("status"))) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				but_submit.setEnabled(true);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
