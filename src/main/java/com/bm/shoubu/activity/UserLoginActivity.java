/*
 * Logs a member in by phone and password and keeps the result in the "user" shared preferences.
 * initWidgetData pre-fills both fields from stored values. onClick checks the network and the
 * input with CheckInternet and InputMessageVerify, disables the submit button and calls login. On
 * status "1", login stores the member profile, sets result code 100 when the caller's extras ask
 * for it, registers the member id as the push alias and finishes. Register and reset-password
 * screens started for result hand back a member whose phone onActivityResult puts in the phone
 * field.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bm.shoubu.bean.MemberBean;
import com.bm.shoubu.entity.Member;
import com.bm.shoubu.fragment.HomePageFragment;
import com.bm.shoubu.fragment.PersonalFragment;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.InputMessageVerify;
import com.bm.shoubu.util.MaxInputTextLengthWatchr;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserLoginActivity extends Activity implements View.OnClickListener{

    /**
     * Set in onCreate and used as the Context for intents, toasts and the loading dialog.
     */
    public static Activity mContext = null;

    private TextView tv_public_title = null;
    private ImageView iv_left_return = null;

    private TextView tv_skip_update_password = null; // 忘记密码
    private TextView tv_skip_register = null;  // 跳转注册界面

    private Button but_login_submit = null;

    private EditText et_phone = null;
    private EditText et_password = null;

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Request codes that also serve as the expected result codes in onActivityResult.
     */
    private int request_register = 100;
    private int request_reset_password = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // 设置软键盘不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mContext = this;
        initWidgetData();
    }

    // 初始化控件的数据
    private void initWidgetData() {
        tv_public_title = (TextView) findViewById(R.id.login_textView_title);
        tv_public_title.setText("登录");
        iv_left_return = (ImageView) findViewById(R.id.login_imageView_return);
        iv_left_return.setVisibility(View.VISIBLE);

        tv_skip_update_password = (TextView) findViewById(R.id.login_textView_skip_update_password);
        tv_skip_update_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tv_skip_update_password.setOnClickListener(this);

        tv_skip_register = (TextView) findViewById(R.id.login_textView_skip_register);
        tv_skip_register.setOnClickListener(this);
        but_login_submit = (Button) findViewById(R.id.login_button_login_submit);
        but_login_submit.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.login_editText_phone);
        // 设置字符不可超过11位数
        et_phone.addTextChangedListener(new MaxInputTextLengthWatchr(11,et_phone));
        et_password = (EditText) findViewById(R.id.login_editText_password);
        //设置字符不可超过12位数
        et_password.addTextChangedListener(new MaxInputTextLengthWatchr(12,et_password));

        //初始化数据
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Values saved by a previous successful login, so a returning user sees both fields
        // already filled.
        String phone = preferences.getString("user_phone", null);
        String password = preferences.getString("user_password", null);
        if(phone != null) et_phone.setText(phone);
        else et_phone.setText("");

        if(password != null) et_password.setText(password);
        else et_password.setText("");

        // The editor is kept for login, which writes the member profile through it.
        editor = preferences.edit();
    }

    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.login_textView_skip_register:
                // 跳转至注册界面
                intent = new Intent(mContext, UserRegisterActivity.class);
                startActivityForResult(intent, request_register);
                break;
            case R.id.login_button_login_submit:
                // 登录
                Member member = new Member();
                member.setPhone(et_phone.getText().toString());
                member.setPassword(et_password.getText().toString());
                // Both checks must pass. The button stays disabled until login's success or
                // failure callback re-enables it, which blocks a second request while one is in
                // flight.
                if(CheckInternet.getNetwrokState(mContext) && InputMessageVerify.verifyUser(mContext,member)) {
                    but_login_submit.setEnabled(false);
                    // 请求登录
                    login(member);
                }
                break;
            case R.id.login_textView_skip_update_password:
                // 忘记密码  跳转至密码修改界面
                intent = new Intent(mContext, UserResetPasswordActivity.class);
                startActivityForResult(intent, request_reset_password);
                break;
            default:
                break;
        }
    }

    // 注册或重置密码界面返回后填入手机号
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code and the result code must both equal the same value. Any other result,
        // such as the user backing out, leaves the fields untouched. On a match the returned
        // intent must carry a Member under "member".
        if(request_register == requestCode && request_register == resultCode){
            Member member = (Member) data.getSerializableExtra("member");
            et_phone.setText(member.getPhone());
            et_password.setText("");
        }
        if(request_reset_password == requestCode && request_reset_password == resultCode){
            Member member = (Member) data.getSerializableExtra("member");
            et_phone.setText(member.getPhone());
            et_password.setText("");
        }
    }

    /**
     * 请求登录服务器方法
     * @param member 请求参数
     */
    private void login(final Member member){
        // Posts phone and password, and Gson parses the response into MemberBean. Status "0" shows
        // the server's message, and status "1" completes the login.
        String url = "http://appserver.example/mobi/member/login";
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("phone", member.getPhone());
        params.put("password", member.getPassword());
        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            private Dialog dialog;
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                but_login_submit.setEnabled(true);
                ShowMessageUtil.showPrint("登录", t.toString());
                Gson gson = new Gson();
                final MemberBean memberBean = gson.fromJson(t.toString(), MemberBean.class);
                String status = memberBean.getStatus();
                // Status values other than "0" and "1" show nothing, but the button is already
                // re-enabled and the dialog is still dismissed.
                if(status.equals("0")) ShowMessageUtil.showToast(mContext, memberBean.getMsg());
                if(status.equals("1")){
                    editor.putString("user_memberName", memberBean.getData().getMemberName());
                    editor.putString("user_id", memberBean.getData().getmId());
                    editor.putString("user_photo", memberBean.getData().getPhoto());
                    // The typed phone and password are stored, and initWidgetData reads them back
                    // to pre-fill the form next time.
                    editor.putString("user_phone", member.getPhone());
                    editor.putString("user_password", member.getPassword());
                    // Concatenating with "" turns each value into a String, so a null field is
                    // stored as the text "null".
                    editor.putString("user_address", ""+memberBean.getData().getAddress());
                    editor.putString("user_sex", ""+memberBean.getData().getGender());
                    editor.putString("user_birthday", memberBean.getData().getBirthday());
                    editor.putString("user_nameAuth", ""+memberBean.getData().getNameAuth());
                    editor.putString("user_companyAuth", ""+memberBean.getData().getCompanyAuth());
                    editor.commit();  //提交修改
                    ShowMessageUtil.showToast(mContext, "登录成功！");
                    // Result code 100 is set only when the caller passed the matching extra. If
                    // both extras are set, the home-page intent is set second and is the one
                    // returned.
                    if(getIntent().getBooleanExtra("isPersonal",false))
                        setResult(100,new Intent(mContext, PersonalFragment.class));
                    if(getIntent().getBooleanExtra("isHomePage",false))
                        setResult(100,new Intent(mContext, HomePageFragment.class));

                    // 开启极光推送
                    JPushInterface.resumePush(getApplicationContext());
                    JPushInterface.setAliasAndTags(getApplicationContext(), memberBean.getData().getmId(), null, new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                            // Only codes 0 and 6002 are logged; any other code is ignored.
                            switch (code) {
                                case 0:// 成功
                                    ShowMessageUtil.showPrint("设置别名和标签成功！", memberBean.getData().getmId());
                                    break;
                                case 6002:// 超时
                                    ShowMessageUtil.showPrint("由于超时未能设置别名和标签！", "");
                                    break;
                            }
                        }
                    });
                    // finish runs right away; the alias callback arrives later and only logs.
                    finish();
                }
                // Reached for every parsed response, so the loading dialog from onStart closes
                // whether or not the login succeeded.
                dialog.dismiss();
            }
            @Override
            public void onStart() {
                super.onStart();
                // Built when the request starts so that both callbacks can dismiss it.
                dialog = new Dialog(mContext, R.style.loadingStyle);
                dialog.show();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Re-enabled so the user can retry after a network failure.
                but_login_submit.setEnabled(true);
                Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    // 返回
    public void onfinishActivity(View v){
        // Closes the screen without setting a result.
        finish();
    }
}
