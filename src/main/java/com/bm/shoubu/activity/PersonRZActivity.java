/*
 * Identity verification screen. It first shows the status cached in the "user" preferences, then
 * asks the server for the current status and redraws from the reply. The status query and the
 * submission both go through postAuth, whose success path calls showState; showState toggles the
 * four panels and writes the status back to preferences. Picture slots are filled in
 * onActivityResult, indexed by the request code handed to the picture dialog, and a submission
 * needs all three slots plus whatever putFields adds. A subclass reuses the flow by changing
 * authKey and overriding putFields and initWidgetData.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.PictureUtil;
import com.bm.shoubu.util.ShowMessageUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

// 实名认证（企业认证CompanyRZActivity沿用此页，多填企业信息）
public class PersonRZActivity extends Activity implements View.OnClickListener {
	/**
	 * Static reference to the latest instance, reassigned on each onCreate and used as the Context
	 * for dialogs, toasts and the request.
	 */
	public static Activity mContext = null;
	protected TextView tv_public_title = null;
	protected ImageView iv_left_return = null;

	protected View scrollView = null;   //提交资料
	protected TextView[] tv_pics = new TextView[3];   //照片名称
	protected ImageView[] iv_pics = new ImageView[3];   //照片
	/**
	 * Slot i of pics, iv_pics and tv_pics describes the same picture. A null entry in pics blocks
	 * submission, and the label in tv_pics[i] names that picture in the prompt.
	 */
	protected Bitmap[] pics = new Bitmap[3];   //选中的照片
	protected Button but_submit = null;
	protected View ll_await = null;   //审核中
	protected View rl_succeed = null;   //认证通过
	protected View ll_failure = null;   //认证失败
	protected TextView tv_failure_cause = null;   //失败原因
	protected View but_anew_submit = null;   //重新提交
	/**
	 * Used in three ways: as the preference key suffix (user_nameAuth), as the last URL segment
	 * when submitting, and as the JSON field that holds the status, with authKey + "Cause" holding
	 * the reason. It is first read after initWidgetData returns.
	 */
	protected String authKey = "nameAuth";   //认证状态字段：nameAuth实名认证，companyAuth企业认证

	protected String user_id = null;
	protected SharedPreferences.Editor editor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initWidgetData();
		// 先按本地保存的状态显示，再向服务器查询
		showState(getSharedPreferences("user", MODE_PRIVATE).getString("user_" + authKey, "0"), "");
		// Without a network the cached state stays on screen and no query is sent.
		if (CheckInternet.getNetwrokState(mContext)) {
			AjaxParams params = new AjaxParams();
			params.put("mId", user_id);
			postAuth("http://api.example/mobi/member/queryAuth", params);
		}
	}

	protected void initWidgetData() {
		setContentView(R.layout.activity_person_rz);
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("实名认证");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		// getStringExtra gives null when the extra is absent. The value is sent as mId in both the
		// query and the submission.
		user_id = getIntent().getStringExtra("user_id");
		// The editor must exist before the first showState call in onCreate, because showState
		// writes through it.
		editor = getSharedPreferences("user", MODE_PRIVATE).edit();

		scrollView = findViewById(R.id.person_rz_scrollView);
		tv_pics[0] = (TextView) findViewById(R.id.person_rz_textView_pic1);
		tv_pics[1] = (TextView) findViewById(R.id.person_rz_textView_pic2);
		tv_pics[2] = (TextView) findViewById(R.id.person_rz_textView_pic3);
		iv_pics[0] = (ImageView) findViewById(R.id.person_rz_imageView_pic1);
		iv_pics[1] = (ImageView) findViewById(R.id.person_rz_imageView_pic2);
		iv_pics[2] = (ImageView) findViewById(R.id.person_rz_imageView_pic3);
		// All three pictures share this listener. onClick tells them apart by comparing the
		// clicked view with the array entries.
		for (ImageView iv : iv_pics) {
			iv.setOnClickListener(this);
		}
		but_submit = (Button) findViewById(R.id.person_rz_button_submit);
		but_submit.setOnClickListener(this);
		ll_await = findViewById(R.id.person_rz_linearLayout_await);
		rl_succeed = findViewById(R.id.person_rz_relativeLayout_succeed);
		ll_failure = findViewById(R.id.person_rz_linearLayout_failure);
		tv_failure_cause = (TextView) findViewById(R.id.person_rz_textView_failure_cause);
		but_anew_submit = findViewById(R.id.person_rz_button_anew_submit);
		but_anew_submit.setOnClickListener(this);
		// These three views match none of the earlier checks in onClick, so they reach its final
		// branch and open the call dialog.
		findViewById(R.id.person_rz_one_key_consult1).setOnClickListener(this);
		findViewById(R.id.person_rz_one_key_consult2).setOnClickListener(this);
		findViewById(R.id.person_rz_one_key_consult3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < iv_pics.length; i++) {
			if (v == iv_pics[i]) {   //选择照片，请求码为照片序号
				PictureUtil.showPicDialog(this, i);
				return;
			}
		}
		if (v == but_submit) {   //提交
			AjaxParams params = new AjaxParams();
			params.put("mId", user_id);
			// putFields runs before the picture check, so missing form fields are reported before
			// missing pictures.
			if (!putFields(params)) {
				return;
			}
			// Stops at the first empty slot. With pics[1] null, pic1 is already in params, but no
			// request goes out and the prompt uses the label of slot 1.
			for (int i = 0; i < pics.length; i++) {
				if (pics[i] == null) {
					ShowMessageUtil.showToast(mContext, "请上传" + tv_pics[i].getText());
					return;
				}
				params.put("pic" + (i + 1), PictureUtil.toBase64(pics[i]));
			}
			if (CheckInternet.getNetwrokState(mContext)) {
				// The button is disabled only when a request is actually sent. onSuccess and
				// onFailure both enable it again, so it cannot post twice while waiting.
				but_submit.setEnabled(false);
				postAuth("http://api.example/mobi/member/" + authKey, params);
			}
		} else if (v == but_anew_submit) {   //重新提交
			ll_failure.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		} else {   //一键咨询
			// Any clicked view not matched above ends here.
			callPhone();
		}
	}

	/** 提交前填入要填写的资料，缺项时提示并返回false；实名认证只交照片 */
	protected boolean putFields(AjaxParams params) {
		// The base version adds nothing and always allows the submission to continue.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a null bitmap leaves the slot as it was.
		Bitmap bitmap = resultCode == RESULT_OK ? PictureUtil.getBitmap(mContext, data) : null;
		// requestCode is the slot index given to showPicDialog. Codes of 3 or more leave every
		// slot untouched.
		if (bitmap != null && requestCode < pics.length) {
			pics[requestCode] = bitmap;
			iv_pics[requestCode].setImageBitmap(bitmap);
		}
	}

	/**
	 * 按认证状态显示：1审核中，2认证通过，3认证失败（显示原因，可重新提交），其他（0未认证）提交资料
	 */
	private void showState(String state, String cause) {
		// The state is saved before the panels change, so the next onCreate starts from the last
		// server answer.
		editor.putString("user_" + authKey, state);
		editor.commit();
		// Any value other than 1, 2 or 3, including "0" or an unknown string, shows the form.
		boolean submitted = "1".equals(state) || "2".equals(state) || "3".equals(state);
		scrollView.setVisibility(submitted ? View.GONE : View.VISIBLE);
		ll_await.setVisibility("1".equals(state) ? View.VISIBLE : View.GONE);
		rl_succeed.setVisibility("2".equals(state) ? View.VISIBLE : View.GONE);
		ll_failure.setVisibility("3".equals(state) ? View.VISIBLE : View.GONE);
		// The cause is set even while the failure panel is hidden. Calls without a reason pass an
		// empty string.
		tv_failure_cause.setText(cause);
	}

	/**
	 * 查询或提交认证，服务器返回认证状态后显示
	 */
	private void postAuth(String url, AjaxParams params) {
		FinalHttp finalHttp = new FinalHttp();
		// Callbacks run as onStart, then either onSuccess or onFailure. The loading dialog is
		// created in onStart and dismissed in both of the others.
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
				dialog.dismiss();
				// The button is also re-enabled after a plain query, where it was never disabled.
				but_submit.setEnabled(true);
				ShowMessageUtil.showPrint(tv_public_title.getText().toString(), t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// Only status "1" updates the panels. A missing status, data or authKey field
					// throws JSONException, which is only logged, so the current panel stays.
					// optString returns an empty string when the cause is absent.
					if ("1".equals(jsonObject.getString("status"))) {
						JSONObject data = jsonObject.getJSONObject("data");
						showState(data.getString(authKey), data.optString(authKey + "Cause"));
					}
					// The server message is shown whatever the status was.
					if (jsonObject.has("msg")) {
						ShowMessageUtil.showToast(mContext, jsonObject.getString("msg"));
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

	/** 拨打客服电话 */
	private void callPhone() {
		// The call starts only after the user confirms. Cancel only closes the dialog.
		final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog);
		dialog.setTitle("一键咨询");
		dialog.setMessage("是否拨打客服电话：400-555-0100");
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL dials straight away rather than opening the dialer.
				Intent call_phone_intent = new Intent(Intent.ACTION_CALL);
				call_phone_intent.setData(Uri.parse("tel:400-555-0100"));
				startActivity(call_phone_intent);
			}
		});
		dialog.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
