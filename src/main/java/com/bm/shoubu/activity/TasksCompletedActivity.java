/*
 * Shows a one-tick-per-second queue countdown for a submitted order and polls the server until the
 * order is approved, cancelled or times out. A Runnable on the main-thread Handler increments
 * mCurrentProgress each second and sends it as a Message. handleMessage redraws the dial, calls
 * queryOrderStatus every orderTime ticks and, once the count passes mTotalProgress, stops ticking
 * and calls clearOrder. Approval comes either from queryOrderStatus or from a true "success" flag
 * in the "user" preferences, and forwards the order extras to SelectPaymentActivity. The cancel
 * button, the back key and onfinishActivity lead to hint or clearOrder depending on where the
 * count stands.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.custom.TasksCompletedView;
import com.bm.shoubu.util.ShowMessageUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待排队界面
 *
 */
public class TasksCompletedActivity extends Activity {

    /**
     * Set to the current instance in onCreate and used as the Context for dialogs, toasts and
     * intents throughout the class.
     */
    public static Activity mContext = null;

    private TextView tv_public_title = null;
    private ImageView iv_left_return = null;
    private LinearLayout llayout_mian = null;

    private TasksCompletedView mTasksView = null;  //仪表盘画布
    /**
     * Number of one-second ticks before the queue times out, read from the "orderResponse" extra.
     */
    private int mTotalProgress = 0;   // 总进度

    /**
     * Tick count written by runnable and echoed back through msg.arg1. It is compared with
     * mTotalProgress to choose between the cancel prompt, the countdown and the timeout retry.
     */
    private int mCurrentProgress = 0; // 当前已完成的进度

    private Button but_cancel = null;

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Set only when the user confirms the cancel dialog, so clearOrder can tell a user cancel from
     * a timeout when choosing its toast.
     */
    private boolean isCancelQueue = false;

    /**
     * Polling interval in ticks: queryOrderStatus runs when the tick count is a multiple of it.
     * Must not be zero, because it is the divisor in handleMessage.
     */
    private int orderTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_completed);
        mContext = this;
        initWidgetData();
    }

    private void initWidgetData() {
        tv_public_title = (TextView) findViewById(R.id.public_tv_title);
        tv_public_title.setText("等待审核");
        iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
        iv_left_return.setVisibility(View.VISIBLE);

        //初始化数据
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Resets the approval flag so that a value left from an earlier queue does not send this
        // one straight to payment.
        editor.putBoolean("success", false);
        editor.commit();

        // With no extras both values default to 10, giving one status query at tick 10 and a
        // timeout clear at tick 11.
        mTotalProgress = getIntent().getIntExtra("orderResponse",10); // 排队总时长
        orderTime = getIntent().getIntExtra("orderTime",10);
        
        mCurrentProgress = 0;

        llayout_mian = (LinearLayout) findViewById(R.id.tasks_completed_linearLayout_mian);
        mTasksView = (TasksCompletedView) findViewById(R.id.tasks_completed_view);
        but_cancel = (Button) findViewById(R.id.tasks_completed_button_cancel);
        but_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint();
            }
        });

        // Runs the first tick right away; the runnable then reschedules itself every second.
        handler.post(runnable); // 首次调用, 开始排队
    }

    /**
     * 提示方法  是否取消排队
     */
    private void hint(){
        // Only the confirm button sets isCancelQueue and calls clearOrder; the cancel button just
        // closes the dialog and leaves the countdown running.
        final CustomDialog dialog = new CustomDialog(mContext,R.style.customDialog);
        dialog.setTitle("提示");
        dialog.setMessage("您当前正在排队，是否取消？");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancelQueue = true;
                clearOrder();
                dialog.dismiss();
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

    /**
     * 取消预约订单 或 排队超时清除订单
     */
    private void clearOrder(){
        // Sends the order's identifying extras so the server can drop the reservation; this is
        // used both for a user cancel and for a timeout.
        String url = "http://appserver.example/mobi/order/clearorder";
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(15000);
        AjaxParams params = new AjaxParams();
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("carCount", getIntent().getStringExtra("carCount")); // 申请车位数量
        params.put("date",getIntent().getStringExtra("date"));
        params.put("am_pm",getIntent().getStringExtra("am_pm"));
        params.put("checkId", getIntent().getStringExtra("checkId")); // 站点ID

        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            private Dialog dialog;
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // Stops the countdown as soon as any response arrives, before the status is
                // parsed.
                handler.removeCallbacks(runnable);  //清除一般任务
                ShowMessageUtil.showPrint("删除预约订单信息", t.toString());
                JSONObject object = null;
                try {
                    object = new JSONObject(t.toString());
                    String status = object.getString("status");
                    if(status.equals("0")) ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
                    // Status "1" means the order was cleared, so both this screen and the activity
                    // held in VerifyAppointmentInfo.mContext are finished.
                    if(status.equals("1")){
                        if(isCancelQueue) ShowMessageUtil.showToast(mContext, "您取消了排队！");
                        else ShowMessageUtil.showToast(mContext, "此站点繁忙，请稍后再试！");
                        finish();
                        VerifyAppointmentInfo.mContext.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
                }
                // The loading dialog from onStart is dismissed on every success path, including a
                // JSON parse failure.
                dialog.dismiss();
            }
            @Override
            public void onStart() {
                super.onStart();
                // Created when the request starts so that both onSuccess and onFailure can dismiss
                // it.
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
     * 查询预约订单排队审核结果
     */
    private void queryOrderStatus(){
        // Polled every orderTime ticks. Any status other than "1" is only logged, and the next
        // poll waits for the following multiple.
        String url = "http://appserver.example/mobi/order/queryOrderStatus";
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(15000);
        AjaxParams params = new AjaxParams();
        params.put("orderId", getIntent().getStringExtra("orderId"));

        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                ShowMessageUtil.showPrint("是否预约审核通过", t.toString());
                JSONObject object = null;
                try {
                    object = new JSONObject(t.toString());
                    String status = object.getString("status");
                    if(status.equals("1")){
                        // 跳转至选择支付页面
                        Intent intent = new Intent(mContext, SelectPaymentActivity.class);
                        intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
                        intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                        intent.putExtra("paymentNo", getIntent().getStringExtra("paymentNo"));
                        intent.putExtra("totalMoney", getIntent().getStringExtra("totalMoney"));
                        intent.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0));
                        intent.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0));
                        intent.putExtra("showType", getIntent().getStringExtra("showType"));
                        intent.putExtra("isVerifyOrder", getIntent().getBooleanExtra("isVerifyOrder",false));
                        startActivity(intent);
                        // Removing the runnable before finish keeps ticks from firing after the
                        // payment screen opens; onDestroy also clears anything left.
                        handler.removeCallbacks(runnable);
                        finish();
                    }else {
                        ShowMessageUtil.showPrint("等待下个时间段请求...", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed poll only shows a toast; the countdown continues and the next poll
                // comes orderTime ticks later.
                Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //定义handler类来更新视图
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mCurrentProgress = msg.arg1;
            // Example with mTotalProgress 10: ticks 1 to 10 land here, and tick 11 or later takes
            // the timeout branch.
            if(mCurrentProgress <= mTotalProgress){
                // A true "success" preference skips the rest of the wait and goes to payment with
                // the same extras that queryOrderStatus passes.
                if(preferences.getBoolean("success",false)){
                    // 跳转至选择支付页面
                    Intent intent = new Intent(mContext, SelectPaymentActivity.class);
                    intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
                    intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                    intent.putExtra("paymentNo", getIntent().getStringExtra("paymentNo"));
                    intent.putExtra("totalMoney", getIntent().getStringExtra("totalMoney"));
                    intent.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0));
                    intent.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0));
                    intent.putExtra("showType", getIntent().getStringExtra("showType"));
                    intent.putExtra("isVerifyOrder", getIntent().getBooleanExtra("isVerifyOrder",false));
                    startActivity(intent);
                    handler.removeCallbacks(runnable);
                    finish();
                }else mTasksView.setProgress(mCurrentProgress, mTotalProgress);
                // With orderTime 5 this polls at ticks 5 and 10. isFinishing stops a poll after
                // the payment branch above has called finish.
                if(mCurrentProgress % orderTime == 0 && !isFinishing()) queryOrderStatus();
            }else{
                handler.removeCallbacks(runnable);
                // Hides the dial and clears the order on the server. Removing the runnable first
                // stops further ticks from reaching this branch again.
                llayout_mian.setVisibility(View.GONE);
                clearOrder();
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mCurrentProgress++;
            Message msg=handler.obtainMessage();
            msg.arg1=mCurrentProgress;
            handler.sendMessage(msg);
            // Rescheduling after each send keeps ticks coming until some path calls
            // removeCallbacks.
            handler.postDelayed(this, 1000);// 每秒推进一次
        }
    };

    // 提醒点击事件
    public void onfinishActivity(View v) {
        // Before the limit the user is asked to confirm. Past it, the clear request is sent again
        // in case the automatic one failed. Exactly at the limit only a toast is shown.
        if(mCurrentProgress < mTotalProgress){
            hint();
        }else if(mCurrentProgress > mTotalProgress) clearOrder(); // 超时清除未成功时再试
        else ShowMessageUtil.showToast(mContext, "正在为您取消排队!");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled without calling super.onKeyUp, so the default back handling does
        // not close the screen. It makes the same three-way choice as onfinishActivity.
        boolean flag=false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(mCurrentProgress < mTotalProgress) hint();
                else if(mCurrentProgress > mTotalProgress) clearOrder(); // 超时清除未成功时再试
                else ShowMessageUtil.showToast(mContext, "正在为您取消排队!");
                break;
            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable and message, so no tick or redirect runs on
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null); // 屏幕销毁后不再排队计时
        super.onDestroy();
    }

}
