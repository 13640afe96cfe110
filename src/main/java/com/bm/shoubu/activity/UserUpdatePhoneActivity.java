/*
 * Walks the user through changing the bound phone number in three stages held in the step field.
 * First the current number is confirmed with an SMS code. Then a new number is confirmed with a
 * second code. Finally the masked new number is shown and result code 300 is returned. The
 * verify-code button and the operation button both branch on step. Each code request posts to the
 * server and, on status "1", saves its send time in the "user" preferences and starts a one-minute
 * countdown driven by runnable and but_Handler. The final updatePhone call submits both codes
 * together, so the server checks the old-phone code only at that point.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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

public class UserUpdatePhoneActivity extends Activity {
    /**
     * Set to the newest instance in onCreate and used as the context for toasts, loading dialogs
     * and input checks.
     */
    public static Activity mContext = null;

    private TextView tv_public_title = null;
    private ImageView iv_left_return = null;
    /**
     * Step indicator icons and labels: the current step gets its *_yes drawable and green
     * 0xff1fa463 text, the others their *_no drawable and grey 0xff666666.
     */
    private ImageView iv1 = null, iv2 = null, iv3 = null;
    private TextView tv1 = null, tv2 = null, tv3 = null;

    /**
     * llayout1 shows the masked current number in step 1, llayout2 holds the new-number input in
     * step 2, and llayout3 shows the result in step 3.
     */
    private LinearLayout llayout1 = null;
    private TextView tv_phone1 = null;

    private LinearLayout llayout2 = null;
    private EditText et_phone = null;
    private LinearLayout llayout3 = null;
    private TextView tv_phone3 = null;

    private LinearLayout llayout_verifyCode = null;
    private EditText et_verifyCode = null;
    private Button but_get_verifyCode = null;

    private Button but_operation = null;

    /**
     * Stage counter from 1 to 3 that only grows. It goes from 1 to 2 in the operation click once
     * an old-phone code is entered in time, and from 2 to 3 in updatePhone's success callback.
     */
    private int step = 1;

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Current number from the "phone" intent extra; it is shown masked, receives the first code
     * and is compared against the new number.
     */
    private String user_phone = "";
    private String oldPhone_verifyCode = null; // 步骤一输入的旧手机验证码，修改时交服务器校验

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        mContext = this;
        initWidgetData();

    }


    private void initWidgetData() {
        tv_public_title = (TextView) findViewById(R.id.public_tv_title);
        tv_public_title.setText("更改绑定手机");

        iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
        iv_left_return.setVisibility(View.VISIBLE);

        iv1 = (ImageView) findViewById(R.id.update_phone_imageView1);
        iv2 = (ImageView) findViewById(R.id.update_phone_imageView2);
        iv3 = (ImageView) findViewById(R.id.update_phone_imageView3);
        tv1 = (TextView) findViewById(R.id.update_phone_textView1);
        tv2 = (TextView) findViewById(R.id.update_phone_textView2);
        tv3 = (TextView) findViewById(R.id.update_phone_textView3);

        llayout1 = (LinearLayout) findViewById(R.id.update_phone_linearLayout1);
        tv_phone1 = (TextView) findViewById(R.id.update_phone_textView_phone1);
        user_phone = getIntent().getStringExtra("phone");
        // The "phone" extra must be non-null and at least 4 characters long or this masking
        // throws; for example "13812345678" is shown as "138****5678".
        tv_phone1.setText("当前注册手机：" + user_phone.substring(0, 3) + "****" + user_phone.substring(user_phone.length() - 4, user_phone.length()));

        llayout2 = (LinearLayout) findViewById(R.id.update_phone_linearLayout2);
        et_phone = (EditText) findViewById(R.id.update_phone_editText_phone2);

        llayout3 = (LinearLayout) findViewById(R.id.update_phone_linearLayout3);
        tv_phone3 = (TextView) findViewById(R.id.update_phone_textView_phone3);

        llayout_verifyCode = (LinearLayout) findViewById(R.id.update_phone_linearLayout_verifyCode);
        et_verifyCode = (EditText) findViewById(R.id.update_phone_editText_verifyCode);
        et_verifyCode.addTextChangedListener(new MaxInputTextLengthWatchr(6, et_verifyCode));

        but_get_verifyCode = (Button) findViewById(R.id.update_phone_button_get_verifyCode);
        but_get_verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            /*     步骤一：获取旧手机验证码 */
                if (step == 1) {
                    // Disabling before the request stops repeated taps from sending duplicates.
                    // The callbacks re-enable the button on failure or status "0", and the
                    // countdown re-enables it when it reaches zero.
                    but_get_verifyCode.setEnabled(false);
                    oldPhoneGetVerfiyCode(user_phone);
                }
            /*     步骤二：获取新手机验证码 */
                if (step == 2) {
                    // Only reached once step 1 is done. The typed number must pass
                    // InputMessageVerify.verifyUser and differ from user_phone before a code is
                    // requested for it.
                    Member member = new Member();
                    member.setPhone(et_phone.getText().toString());
                    if (InputMessageVerify.verifyUser(mContext, member)) {
                        if (!user_phone.equals(et_phone.getText().toString())) {
                            but_get_verifyCode.setEnabled(false);
                            newPhoneGetVerfiyCode(member.getPhone());
                        } else {
                            ShowMessageUtil.showToast(mContext, "新手机号不能和旧手机号相同！");
                        }
                    }
                }
            }
        });

        but_operation = (Button) findViewById(R.id.add_update_car_info_button_operation);
        but_operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click is ignored while CheckInternet reports no network, including the
                // closing click at step 3.
                if (CheckInternet.getNetwrokState(mContext)) {
                    int clickStep = step; // 本次点击开始时的步骤：完成步骤一只显示步骤二，不校验新手机号
                /*     步骤一：验证旧手机号码 */
                    if (step == 1) {
                        if (!"".equals(et_verifyCode.getText().toString())) {
                            // With no stored send time the default 0 makes the elapsed time
                            // enormous, so the code counts as expired and the user must request
                            // one first.
                            long verifyCode_sendTime = preferences.getLong("oldPhone_sendTime", 0);
                            long register_currentTime = System.currentTimeMillis();
                            // Elapsed time is truncated to whole minutes before comparing, so 10
                            // min 59 s gives 10 and is accepted, while 11 min gives 11 and is
                            // rejected.
                            if ((register_currentTime - verifyCode_sendTime) / (60 * 1000) > 10) {
                                ShowMessageUtil.showToast(mContext, "验证码已过期，请重新获取！");
                            } else {
                                // Here the code is only checked for being non-empty and recent; it
                                // is kept and later sent as oldCode. The field is then cleared and
                                // the countdown stopped and reset, so the same input and button
                                // serve the new phone.
                                oldPhone_verifyCode = et_verifyCode.getText().toString();
                                step++;
                                et_verifyCode.setText("");
                                but_Handler.removeCallbacks(runnable);
                                but_get_verifyCode.setEnabled(true);
                                but_get_verifyCode.setText("获取验证码");
                                i = 60;
                            }
                        } else {
                            ShowMessageUtil.showToast(mContext, "请输入验证码！");
                        }

                    }
                /*     步骤二：验证新手机号码 */
                    if (step == 2) {
                        // The layout and indicator switch to stage two run on every pass through
                        // this block, including the first pass right after step 1 advances in the
                        // same click.
                        llayout1.setVisibility(View.GONE);
                        llayout_verifyCode.setVisibility(View.VISIBLE);
                        llayout2.setVisibility(View.VISIBLE);
                        llayout3.setVisibility(View.GONE);
                        iv1.setBackgroundResource(R.drawable.ic_update_phone1_no);
                        iv2.setBackgroundResource(R.drawable.ic_update_phone2_yes);
                        iv3.setBackgroundResource(R.drawable.ic_update_phone3_no);

                        tv1.setTextColor(0xff666666);
                        tv2.setTextColor(0xff1fa463);
                        tv3.setTextColor(0xff666666);

                        Member member = new Member();
                        member.setPhone(et_phone.getText().toString());
                        if (clickStep == 2 && InputMessageVerify.verifyUser(mContext, member)) {
                            // The typed number must equal the one the last successful getCode
                            // request went to, as stored in "newPhone". Editing the number after
                            // requesting a code therefore needs a new request.
                            String newPhone = preferences.getString("newPhone", null);
                            long verifyCode_sendTime = preferences.getLong("newPhone_sendTime", 0);
                            if (newPhone != null) {
                                if (et_phone.getText().toString().equals(newPhone)) {
                                    long register_currentTime = System.currentTimeMillis();
                                    // Same ten-minute rule as step 1, measured from
                                    // newPhone_sendTime.
                                    if ((register_currentTime - verifyCode_sendTime) / (60 * 1000) > 10) {
                                        ShowMessageUtil.showToast(mContext, "验证码已过期，请重新获取！");
                                    } else {
                                        updatePhone(et_phone.getText().toString());

                                    }
                                } else {
                                    ShowMessageUtil.showToast(mContext, "请先获取验证码！");
                                }
                            } else {
                                ShowMessageUtil.showToast(mContext, "请先获取验证码！");
                            }
                        }

                    }

                    // Step 3 is reached only from updatePhone's success callback; the next click
                    // hands result code 300 back to the caller and closes the screen.
                    if (step == 3) {
                        setResult(300, new Intent(mContext, PersonInfoActivity.class));
                        finish();
                    }
                }
            }
        });
        // Initial layout is stage one: current number and code input visible, new-number input and
        // result hidden.
        llayout1.setVisibility(View.VISIBLE);
        llayout_verifyCode.setVisibility(View.VISIBLE);
        llayout2.setVisibility(View.GONE);
        llayout3.setVisibility(View.GONE);
        // Assigned after the listeners; only click handlers and request callbacks read or write
        // it, and these run after onCreate returns.
        preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * @param newPhone 修改手机号码操作
     */
    public void updatePhone(final String newPhone) {
        // Sends the member id from the "user_id" extra, the new number, the code now in the field
        // and the saved old-phone code. The field holds the new phone's code because it was
        // cleared when step 1 finished.
        String url = "http://app.example/mobi/member/editPhone";
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("mId", getIntent().getStringExtra("user_id"));
        params.put("phone", newPhone);
        params.put("code", et_verifyCode.getText().toString());
        params.put("oldCode", oldPhone_verifyCode);
        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            // Created in onStart and dismissed in onSuccess or onFailure, so each request relies
            // on onStart running first. It is also dismissed when the reply fails to parse or has
            // another status.
            private Dialog dialog;

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                ShowMessageUtil.showPrint("修改手机号", t.toString());
                try {
                    JSONObject job = new JSONObject(t.toString());
                    String status = job.getString("status");
                    if (status.equals("0")) {
                        // Status "0" leaves the user on step 2 with the server's message, so they
                        // can fix the input and submit again.
                        ShowMessageUtil.showToast(mContext, job.getString("msg"));
                    }
                    if (status.equals("1")) {
                        // Passing null to an Editor's putString removes the key, so "user_id" is
                        // dropped while "user_phone" takes the new number.
                        editor.putString("user_id", null);
                        editor.putString("user_phone", newPhone);
                        editor.commit();

                        // Advances to step 3, stops the countdown and masks the new number the
                        // same way as the current one, for example "13912345678" becomes
                        // "139****5678".
                        step++;
                        et_verifyCode.setText("");
                        but_Handler.removeCallbacks(runnable);
                        but_get_verifyCode.setEnabled(true);
                        but_get_verifyCode.setText("获取验证码");
                        tv_phone3.setText("手机号为：" + et_phone.getText().toString().substring(0, 3) + "****" +
                                et_phone.getText().toString().substring(et_phone.getText().toString().length() - 4,
                                        et_phone.getText().toString().length()));
                        llayout1.setVisibility(View.GONE);
                        llayout_verifyCode.setVisibility(View.GONE);
                        llayout2.setVisibility(View.GONE);
                        llayout3.setVisibility(View.VISIBLE);
                        iv1.setBackgroundResource(R.drawable.ic_update_phone1_no);
                        iv2.setBackgroundResource(R.drawable.ic_update_phone2_no);
                        iv3.setBackgroundResource(R.drawable.ic_update_phone3_yes);

                        tv1.setTextColor(0xff666666);
                        tv2.setTextColor(0xff666666);
                        tv3.setTextColor(0xff1fa463);

                        // The operation button now acts as the finish button handled by the step 3
                        // branch.
                        but_operation.setText("完成");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog = new Dialog(mContext, R.style.loadingStyle);
                dialog.show();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * @param oldPhone 获取旧手机号验证码
     */
    public void oldPhoneGetVerfiyCode(String oldPhone) {
        // Code for the current number comes from the forgetPwd endpoint. On status "1" the send
        // time is saved as oldPhone_sendTime for the ten-minute check and the countdown starts.
        String url = "http://app.example/mobi/member/forgetPwd";
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("phone", oldPhone);
        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            private Dialog dialog;

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                ShowMessageUtil.showPrint("旧手机号获取验证码", t.toString());
                try {
                    JSONObject job = new JSONObject(t.toString());
                    String status = job.getString("status");
                    if (status.equals("0")) {
                        // A rejected request re-enables the button at once, since no countdown was
                        // started.
                        but_get_verifyCode.setEnabled(true);
                        ShowMessageUtil.showToast(mContext, job.getString("msg"));
                    }
                    if (status.equals("1")) {
                        editor.putLong("oldPhone_sendTime", System.currentTimeMillis());
                        editor.commit();
                        but_Handler.post(runnable);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog = new Dialog(mContext, R.style.loadingStyle);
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

    /**
     * @param newPhone 获取新手机号验证码
     */
    public void newPhoneGetVerfiyCode(final String newPhone) {
        // On status "1" both the target number and the send time are saved. This ties the code to
        // that exact number for the check in the operation click.
        String url = "http://app.example/mobi/member/getCode";
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("phone", newPhone);
        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            private Dialog dialog;

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                ShowMessageUtil.showPrint("新手机号获取验证码", t.toString());
                try {
                    JSONObject job = new JSONObject(t.toString());
                    String status = job.getString("status");
                    if (status.equals("0")) {
                        but_get_verifyCode.setEnabled(true);
                        ShowMessageUtil.showToast(mContext, job.getString("msg"));
                    }
                    if (status.equals("1")) {
                        editor.putString("newPhone", newPhone);
                        editor.putLong("newPhone_sendTime", System.currentTimeMillis());
                        editor.commit();
                        but_Handler.post(runnable);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog = new Dialog(mContext, R.style.loadingStyle);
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

    /**
     * 验证码倒计时显示驱动
     */
    private Handler but_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the seconds left from runnable. At 0 the handler removes the repost
            // that run() queued just before, re-enables the button and resets i for the next
            // request.
            if (msg.arg1 != 0) {
                but_get_verifyCode.setText(msg.arg1 + "秒后重新获取");
            } else {
                but_Handler.removeCallbacks(runnable);
                but_get_verifyCode.setEnabled(true);
                but_get_verifyCode.setText("获取验证码");
                i = 60;
            }
        }

    };
    /**
     * Seconds left, shared by runnable, the handler and the step transitions; it must be back at
     * 60 before a countdown starts again.
     */
    int i = 60;
    /**
     * Each run decrements i before sending it, so the first immediate post shows 59. The text then
     * counts down once per second to 1, and the message carrying 0 stops the loop and restores the
     * button.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            i--;
            Message msg = but_Handler.obtainMessage();
            msg.arg1 = i;
            but_Handler.sendMessage(msg);
            but_Handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Closes the screen without setting a result; its View parameter matches the signature of a
     * click callback.
     */
    public void onfinishActivity(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending self-reposting runnable so the countdown does not keep running after
        // the activity is destroyed.
        but_Handler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
