/*
 * Resets a forgotten password by phone with the same two-step flow as registration: request an SMS
 * code, then submit phone, new password and code. A successful code request records the phone and
 * send time under "rp_"-prefixed keys in the shared "user" preferences, and the submit branch
 * checks them before posting. A 60-second countdown thread drives but_Handler to relabel and later
 * restore the code button. A successful reset clears the stored "user_password" and returns result
 * 200 with the Member to the caller.
 */
package com.bm.shoubu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.entity.Member;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.InputMessageVerify;
import com.bm.shoubu.util.MaxInputTextLengthWatchr;
import com.bm.shoubu.util.ShowMessageUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetPasswordActivity extends Activity implements OnClickListener{
	/**
	 * Assigned in onCreate. Serves as the Context for toasts, dialogs and network checks,
	 * including inside the HTTP callbacks.
	 */
	public static Activity mContext = null;
	/**头部控件*/
	private TextView tv_public_title = null;//头部标题
	private ImageView iv_left_return = null;//返回箭头控件
			
	/**页面控件*/
	private EditText et_phone = null;
	private EditText et_verifyCode = null;
	private Button but_get_verifyCode = null;
	private LinearLayout llayout_verifyCode_hint = null;
	private TextView tv_phone = null;
	private EditText et_password = null;
	private EditText et_verify_password = null;
	private Button but_submit = null;
	
	//存储用户登录验证码
	private SharedPreferences preferences = null;
	/**
	 * Writes the "rp_" phone and send time after a code is sent, and clears "user_password" after
	 * a reset.
	 */
	private SharedPreferences.Editor editor = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reset_password);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//进入页面时隐藏输入法
		mContext = this;
		initWidgetData();
	}

	/**
	 * 初始化各个控件数据
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("重置密码");
		
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		//手机号
		et_phone = (EditText) findViewById(R.id.reset_password_editText_phone);
		// Same limits as registration: 11 for the phone, 6 for the code, 12 for each password.
		et_phone.addTextChangedListener(new MaxInputTextLengthWatchr(11, et_phone));
		//验证码
		et_verifyCode = (EditText) findViewById(R.id.reset_password_editText_verifyCode);
		et_verifyCode.addTextChangedListener(new MaxInputTextLengthWatchr(6, et_verifyCode));
		//密码
		et_password = (EditText) findViewById(R.id.reset_password_editText_password);
		et_password.addTextChangedListener(new MaxInputTextLengthWatchr(12, et_password));
		//确认密码
		et_verify_password = (EditText) findViewById(R.id.reset_password_editText_verify_password);
		et_verify_password.addTextChangedListener(new MaxInputTextLengthWatchr(12, et_verify_password));
		//重新获取
		but_get_verifyCode = (Button) findViewById(R.id.reset_password_button_get_verifyCode);
		but_get_verifyCode.setOnClickListener(this);
		//验证码提示控件
		llayout_verifyCode_hint = (LinearLayout) findViewById(R.id.reset_password_linearLayout_verifyCode_hint);
		//提示短信的控件
		tv_phone = (TextView) findViewById(R.id.reset_password_textView_phone);
		//提交
		but_submit = (Button) findViewById(R.id.reset_password_button_submit);
		but_submit.setOnClickListener(this);
		
		// The same "user" file as registration. The "rp_" key prefix keeps this flow's phone and
		// time apart from registration's.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//获取验证码
		case R.id.reset_password_button_get_verifyCode:
			Member member = new Member();
			member.setPhone(et_phone.getText().toString());//设置手机号
			// The button is disabled before the request. A status "0" reply, a failure, or the
			// countdown reaching 0 re-enables it.
			if (CheckInternet.getNetwrokState(mContext)) {
				if (InputMessageVerify.verifyUser(mContext, member)) {//验证用户输入，提升用户体验
					tv_phone.setText(et_phone.getText().toString());
					but_get_verifyCode.setEnabled(false);
					getVerfiyCode(member);
				}
			}
			break;
			//提交更改密码
		case R.id.reset_password_button_submit:
			// Confirm password is filled only for verifyUser's check. The request itself sends
			// phone, password and code.
			Member member2 = new Member();
			member2.setPhone(et_phone.getText().toString());
			member2.setPhone_verifyCody(et_verifyCode.getText().toString());
			member2.setPassword(et_password.getText().toString());
			member2.setVerify_password(et_verify_password.getText().toString());
			//验证数据，若数据合法，进行密码重置
			if (CheckInternet.getNetwrokState(mContext)) {
				// Unlike registration, there is no agreement checkbox: valid input and a current
				// code are enough.
				if (InputMessageVerify.verifyUser(mContext, member2)) {
					//检查用户是否点击了获取验证码，
					String oldPhone = preferences.getString("rp_oldPhone", null);//获取上次发送验证码的手机
					// A null "rp_oldPhone" means no code request succeeded on this device for this
					// flow. A missing time reads as 0.
					long verifyCode_sendTime = preferences.getLong("rp_verifyCode_sendTime", 0);
					if (oldPhone != null) {
						if (et_phone.getText().toString().equals(oldPhone)) {//检查发送验证码的手机号是否还是这个
							//判断验证码是否超时；验证码是否正确由服务器在重置时校验
							long register_currentTime = System.currentTimeMillis();
							// The check uses integer minutes: 10 min 30 s gives 10 and proceeds,
							// while 11 min gives 11 and shows the expiry toast. Whether the code
							// matches is left to the server.
							if ((register_currentTime-verifyCode_sendTime)/(60*1000) > 10) {
								ShowMessageUtil.showToast(mContext, "验证码已过期，请重新获取！");
							}else {
								// Blocks repeat submits until a callback re-enables the button.
								but_submit.setEnabled(false);
								resetPassword(member2);
							}
						}else {
							ShowMessageUtil.showToast(mContext,"请先获取验证码！");
						}
					}else {
						ShowMessageUtil.showToast(mContext,"请先获取验证码！");
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 重置密码
	 */
	private void resetPassword(final Member member) {
		String url = "http://shop.example/mobi/member/updatePwd";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", member.getPhone());
		params.put("password", member.getPassword());
		params.put("code", member.getPhone_verifyCody());
		// The loading dialog is assigned in onStart, and the success and failure callbacks dismiss
		// it, so they rely on onStart running before them.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				but_submit.setEnabled(true);
				ShowMessageUtil.showPrint("修改密码", t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's msg and keeps the page open. Status "1" clears
					// the saved password, returns result 200 with the Member under "member", and
					// finishes. Other values show nothing.
					if (status.equals("0")) {//错误
						ShowMessageUtil.showToast(mContext, job.getString("msg"));
					}
					if (status.equals("1")) {//成功
						//清除保存的用户密码，以免下次登录记住密码

						editor.putString("user_password", null);
						editor.commit();
						setResult(200, new Intent(mContext,UserLoginActivity.class)
										 .putExtra("member", member));
						ShowMessageUtil.showToast(mContext, "重置密码成功！");
						finish();
					}
				} catch (JSONException e) {
					// Unparseable replies are only logged, and the dialog is still dismissed after
					// the catch.
					e.printStackTrace();
				}
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);//style.xml中的样式
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				but_submit.setEnabled(true);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 验证用户手机号，获取验证码
	 * @param member 用户信息（手机号）
	 */
	public void getVerfiyCode(final Member member) {
		// Same flow as registration's code request, but sent to this flow's own endpoint, with the
		// phone and time stored under the "rp_" keys.
		String url = "http://shop.example/mobi/member/forgetPwd";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", member.getPhone());
		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("重置密码获取验证码", t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						but_get_verifyCode.setEnabled(true);
						ShowMessageUtil.showToast(mContext, job.getString("msg"));
					}
					if (status.equals("1")) {
						llayout_verifyCode_hint.setVisibility(View.VISIBLE);
						//存储本次获取验证码的手机号（验证码只发到手机上）
						editor.putString("rp_oldPhone", member.getPhone());
						editor.putLong("rp_verifyCode_sendTime", System.currentTimeMillis());//记录发送时间
						editor.commit();
						//定时器
						new Thread(){
							public void run() {
								int timeNum = 60;
								while (timeNum > 0) {
									timeNum--;
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Message msg = but_Handler.obtainMessage();
									msg.arg1 = timeNum;
									but_Handler.sendMessage(msg);
								}
							};
						}.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);//style.xml中的样式
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				but_get_verifyCode.setEnabled(true);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	//验证码发送后的handler处理线程,传递剩余等待的时间
	@SuppressLint("HandlerLeak")
	private Handler but_Handler = new Handler(){
		// Non-zero arg1 shows the seconds left. 0 re-enables the button, restores its label and
		// hides the hint row.
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				but_get_verifyCode.setText(msg.arg1+"秒后重新获取");
			}else {
				but_get_verifyCode.setEnabled(true);
				but_get_verifyCode.setText("获取验证码");
				llayout_verifyCode_hint.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 点击结束此页面
	 * @param view 点击的可点击控件
	 */
	public void onfinishActivity(View view){
		finish();
	}
}
