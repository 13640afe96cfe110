/*
 * Lets the user change their password. The phone and password saved in the "user" preferences are
 * read once during setup and captured by the submit listener. The listener checks the network, the
 * old password and the new one, then posts the change to the server. The submit button stays
 * disabled while the request runs and the callbacks re-enable it. A loading dialog created in
 * onStart is shared with the success and failure callbacks. On status "1" the saved id and
 * password are cleared, result 300 is set and the screen closes.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.entity.Member;
import com.bm.shoubu.fragment.PersonalFragment;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.InputMessageVerify;
import com.bm.shoubu.util.MaxInputTextLengthWatchr;
import com.bm.shoubu.util.ShowMessageUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class UserUpdatePasswordActivity extends Activity {
    /**
     * Set to this activity in onCreate; the click listener and the HTTP callbacks use it for the
     * network check, toasts and the loading dialog.
     */
    public static Activity mContext = null;
    private TextView tv_public_title = null;
    private ImageView iv_left_return = null;

    private EditText et_oldpassword = null;
    private EditText et_password = null;
    private EditText et_verify_password = null;

    private Button but_submit = null;

    // 处理临时存储
    private SharedPreferences preferences = null;
    /**
     * Created in initWidgetData and used only in onSuccess, to clear the saved credentials.
     */
    private SharedPreferences.Editor editor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = UserUpdatePasswordActivity.this;

        // Must follow setContentView, because initWidgetData looks up views in that layout.
        initWidgetData();
    }

    /**
     * Function : 初始化页面控件
     */
    private void initWidgetData() {
        // 标题
        tv_public_title = (TextView) findViewById(R.id.public_tv_title);
        tv_public_title.setText("修改密码 ");
        iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
        iv_left_return.setVisibility(View.VISIBLE);

        // EditText
        et_oldpassword = (EditText) findViewById(R.id.update_password_oldpassword);
        // Each of the three password fields gets its own watcher, built with 12 and the field it
        // watches.
        et_oldpassword.addTextChangedListener(new MaxInputTextLengthWatchr(12,
                et_oldpassword));

        et_password = (EditText) findViewById(R.id.update_password_new_password);
        et_password.addTextChangedListener(new MaxInputTextLengthWatchr(12,
                et_password));

        et_verify_password = (EditText) findViewById(R.id.update_password_verify_new_password);
        et_verify_password.addTextChangedListener(new MaxInputTextLengthWatchr(
                12, et_verify_password));

        // 提交按钮
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = preferences.edit();
        // Both values are read when the screen is set up, so the listener compares against the
        // password saved at that time.
        final String phone = preferences.getString("user_phone", null);
        final String password = preferences.getString("user_password", null);

        but_submit = (Button) findViewById(R.id.update_password_button_submit);
        but_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Carries the stored phone and both new-password entries for verifyUser; the old
                // password is read straight from its field instead.
                Member member = new Member();
                member.setPhone(phone);
                member.setPassword(et_password.getText().toString());
                member.setVerify_password(et_verify_password.getText()
                        .toString());

                // 判断网络状态
                if (CheckInternet.getNetwrokState(mContext)) {
                    // The checks run in order: the old password must match the stored one, the new
                    // one must differ from the old one, then verifyUser must pass. For example,
                    // stored "abc123" with old "abc123" and new "abc123" gives the "new password
                    // cannot be the old password" toast.
                    if (password.equals(et_oldpassword.getText().toString())) {
                        if (!et_password.getText().toString()
                                .equals(et_oldpassword.getText().toString())) {
                            if (InputMessageVerify.verifyUser(mContext, member)) {
                                // 更新用户密码
                                but_submit.setEnabled(false);
                                UpdatePassword(member);
                            }
                        } else {
                            ShowMessageUtil.showToast(mContext, "新密码不能为旧密码！");
                        }
                    } else {
                        ShowMessageUtil.showToast(mContext, "旧密码输入不正确！");
                    }

                }
            }
        });
    }

    /**
     * 调用网络更新密码
     *
     * @param member
     */
    private void UpdatePassword(Member member) {
        // Posts three form fields: phone, the new password and oldPassword.
        String url = "http://api.example/mobi/member/updatePwd";
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("phone", member.getPhone());
        params.put("password", member.getPassword());
        params.put("oldPassword", et_oldpassword.getText().toString());
        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            // Assigned in onStart and dismissed in onSuccess or onFailure, so those callbacks rely
            // on onStart having run first.
            private Dialog dialog;

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                but_submit.setEnabled(true);
                ShowMessageUtil.showPrint("", t.toString());
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    // Status "0" shows the timeout toast and "1" means success; any other status
                    // shows nothing.
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {// 不成功
                        ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
                    }
                    if ("1".equals(status)) {// 成功
                        // Clearing the saved id and password, along with result code 300, tells
                        // the caller to treat the old credentials as gone.
                        editor.putString("user_id", null);
                        editor.putString("user_password", null);
                        editor.commit();
                        ShowMessageUtil.showToast(mContext, "密码修改成功！");
                        setResult(300, new Intent(mContext, PersonalFragment.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the dialog also closes when the response is not
                // valid JSON.
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown first and then given the loading_item layout as its content.
                dialog = new Dialog(mContext, R.style.loadingStyle);
                dialog.show();

                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.loading_item, null);
                dialog.setContentView(view);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT)
                        .show();
                dialog.dismiss();
                // Re-enabling the button lets the user retry after a failed request.
                but_submit.setEnabled(true);
            }
        });
    }

    /**
     * Function:退出本界面
     */
    public void onfinishActivity(View v) {
        // Closes the screen without changing anything; the View parameter lets it serve as a click
        // handler.
        finish();
    }
}
