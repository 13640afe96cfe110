/*
 * Shows a form for adding or editing one car record and sends it to the server. onCreate wires the
 * views in initWidgetData, then fetches the server time with getCurrentDate, and in edit mode also
 * loads the stored record with viewCarInfo. The server time in current_date sets the bounds of
 * both date pickers. carType is kept in step with the radio group, and tv_carplate holds the
 * province prefix chosen from a grid popup. Submit runs verifyMessage, then saveCarInfo posts to
 * the save or update endpoint, sets a result code chosen by the caller's intent flags, and
 * finishes.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.bean.CarInfoBean;
import com.bm.shoubu.entity.CarInfo;
import com.bm.shoubu.fragment.HomePageFragment;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.MaxInputTextLengthWatchr;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑车辆信息
 */
public class EditCarInfoActivity extends Activity implements OnClickListener {
	//Activity的上下文
	public static Activity mContext = null;
	//title控件
	private RelativeLayout rlayout_title = null;
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private LinearLayout llayout_main = null;
	//服务器返回的当前时间
	private long current_date = 0;
	//车型类型
	private RadioGroup radioGroup = null;
	/**
	 * Car type sent as a string in saveCarInfo: 1, 2 or 3 for radio0, radio1 and radio2. It stays
	 * 1 until the radio group or viewCarInfo changes it.
	 */
	private int carType = 1;
	//车辆信息编辑控件
	private EditText et_owner = null;
	/**
	 * Holds the one-character province prefix, while et_carplate holds the rest of the plate;
	 * saveCarInfo joins the two in that order.
	 */
	private TextView tv_carplate = null;
	private LinearLayout llayout_carplate = null;
	private EditText et_carplate = null;
	private EditText et_motor = null;
	private EditText et_chejia = null;
	private TextView tv_buyDate = null;
	private TextView tv_endDate = null;
	private TextView tv_models = null;
	private Button but_submint = null;
	//提示图标控件
	private ImageView iv_hint1 = null;
	private ImageView iv_hint2 = null;
	private ImageView iv_hint3 = null;
	private ImageView iv_hint4 = null;
	//提示窗口控件
	private ImageView iv_show_hint = null;
	private ImageView iv_close = null;
	/**
	 * Built once in initWidgetData and reused for all four hint icons; showHintPopup only swaps
	 * the image it shows.
	 */
	private PopupWindow mPopupWindow_hint = null;
	private View view_hint = null;
	//适配器
	private MyAdapter adapter;
	//车牌前缀弹窗
	private PopupWindow mPopupWindow = null;
	/**
	 * Inflated again on every selectCarplate call, so each province popup gets a fresh view,
	 * adapter and window.
	 */
	private View popupWindow_View = null;
	/**
	 * Data for the province grid. Each entry is a single character, which matches viewCarInfo
	 * splitting a stored plate after its first character.
	 */
	private String[] carplateProvince = {"陕","皖","澳","京","闽","甘","粤","桂","贵","琼","冀","鄂","湘","吉","苏","赣","辽","蒙","宁","青","鲁","沪","川","台","津","藏","港","新","云","浙","渝","豫","黑","晋"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_car_info);
		// Must be set before initWidgetData, which inflates views through mContext. The HTTP
		// callbacks, dialogs and adapter also read this static field.
		mContext = this;
		// The main layout stays hidden until a response arrives: in add mode getCurrentDate
		// reveals it, in edit mode viewCarInfo does.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//隐藏软键盘
		//初始化控件内容
		initWidgetData();
		//获取服务器时间
		getCurrentDate();
		//判断是添加车辆还是编辑车辆
		if (getIntent().getBooleanExtra("isCarUpdate", false)) {
			//根据车辆ID获取车辆详情数据
			viewCarInfo(getIntent().getStringExtra("carId"));
		}
	}
	
	/**
	 * 初始化控件内容
	 */
	private void initWidgetData() {
		//获取title标题栏
		rlayout_title = (RelativeLayout) findViewById(R.id.public_relativeLayout_titlebar);
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("编辑车辆信息");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(ImageView.VISIBLE);
		//获取主界面
		llayout_main = (LinearLayout) findViewById(R.id.add_update_car_info_linearLayout_main);
		//获取车型类型
		radioGroup = (RadioGroup) findViewById(R.id.add_update_car_info_textView_radioGroup);
		// Maps the checked radio id to carType. An id outside the three cases leaves carType
		// unchanged.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
    	    @Override  
    	    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	    	switch (checkedId) {
				case R.id.radio0:
					carType = 1;
					break;
				case R.id.radio1:
					carType = 2;
					break;
				case R.id.radio2:
					carType = 3;
					break;
				}
    	    }
    	});
		//获取车主姓名
		et_owner = (EditText) findViewById(R.id.add_update_car_info_editText_owner);
		// The 10 passed here matches the upper bound of the {2,10} name pattern in verifyMessage.
		et_owner.addTextChangedListener(new MaxInputTextLengthWatchr(10, et_owner));
		//获取车牌号
		tv_carplate = (TextView) findViewById(R.id.add_update_car_info_textView_carplate);
		llayout_carplate = (LinearLayout) findViewById(R.id.add_update_car_info_linearLayout_carplate);
		// Tapping the prefix area opens the province grid popup through onClick and
		// selectCarplate.
		llayout_carplate.setOnClickListener(this);
		et_carplate = (EditText) findViewById(R.id.add_update_car_info_editText_carplate);
		// 6 is also the minimum length verifyMessage accepts, so together with the one-character
		// prefix a valid plate is 7 characters.
		et_carplate.addTextChangedListener(new MaxInputTextLengthWatchr(6, et_carplate));
		// hasFocus is not checked, so the text is rewritten in upper case both when the field
		// gains focus and when it loses it.
		et_carplate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				et_carplate.setText(et_carplate.getText().toString().toUpperCase());
			}
		});
		//获取车辆发动机号
		et_motor = (EditText) findViewById(R.id.add_update_car_info_editText_motor);
		et_motor.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				et_motor.setText(et_motor.getText().toString().toUpperCase());
			}
		});
		//获取车架号
		et_chejia = (EditText) findViewById(R.id.add_update_car_info_editText_chejia);
		// 17 is the limit passed for the frame number. The engine number gets no such watcher,
		// only the upper-case listener.
		et_chejia.addTextChangedListener(new MaxInputTextLengthWatchr(17, et_chejia));
		et_chejia.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				et_chejia.setText(et_chejia.getText().toString().toUpperCase());
			}
		});
		//获取购车日期
		tv_buyDate = (TextView) findViewById(R.id.add_update_car_info_textView_buyDate);
		// The two date fields are read-only text views; their text comes only from the picker
		// dialogs or from viewCarInfo.
		tv_buyDate.setOnClickListener(this);
		//获取车险到期日期
		tv_endDate = (TextView) findViewById(R.id.add_update_car_info_textView_endDate);
		tv_endDate.setOnClickListener(this);
		//获取车型号
		tv_models = (TextView) findViewById(R.id.add_update_car_info_textView_models);
		// Opens the model list for a result; onActivityResult writes the chosen model back here.
		tv_models.setOnClickListener(this);
		//获取提交按钮
		but_submint = (Button) findViewById(R.id.add_update_car_info_button_submit);
		but_submint.setOnClickListener(this);
		//获取提示图标控件
		iv_hint1 = (ImageView) findViewById(R.id.add_update_car_info_imageView_hint1);
		// All four hint icons go through onClick, which passes 1 to 4 to showHintPopup to pick the
		// image.
		iv_hint1.setOnClickListener(this);
		iv_hint2 = (ImageView) findViewById(R.id.add_update_car_info_imageView_hint2);
		iv_hint2.setOnClickListener(this);
		iv_hint3 = (ImageView) findViewById(R.id.add_update_car_info_imageView_hint3);
		iv_hint3.setOnClickListener(this);
		iv_hint4 = (ImageView) findViewById(R.id.add_update_car_info_imageView_hint4);
		iv_hint4.setOnClickListener(this);
		//获取提示窗口控件
		view_hint = LayoutInflater.from(mContext).inflate(R.layout.activity_edit_car_info_hint, null);
		iv_show_hint = (ImageView) view_hint.findViewById(R.id.edit_car_info_hint_imageView_hint);
		iv_close = (ImageView) view_hint.findViewById(R.id.edit_car_info_hint_imageView_close);
		LinearLayout layout = (LinearLayout) view_hint.findViewById(R.id.edit_car_info_hint_linearLayout_main);
		// Drawable alpha runs from 0 to 255, so 140 makes the overlay background a little over
		// half opaque.
		layout.getBackground().setAlpha(140);
		// The hint popup is focusable and covers the whole screen. Its root view therefore
		// receives the back key handled in showHintPopup.
		mPopupWindow_hint = new PopupWindow(view_hint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
	}
	
	/**
	 * 根据车辆ID获取车辆详情数据
	 * @param carId
	 */
	private void viewCarInfo(String carId){
		String url = "http://api.example/mobi/carInfo/viewCarInfo";
		FinalHttp finalHttp = new FinalHttp();
        // 15 * 1000 gives a 15000 ms timeout. The other two requests use the same value.
        finalHttp.configTimeout(15 * 1000);
        AjaxParams params = new AjaxParams();
        // carId comes from the intent extra read in onCreate.
        params.put("carId", carId);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// The loading dialog is created in onStart, so onSuccess and onFailure both depend on
			// onStart having run first, and leave it to a closing screen, which removes it. Each
			// request owns its own dialog, so the server-time and details requests can overlap
			// without sharing one.
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("根据ID查看车辆详情信息", t.toString());
				Gson gson = new Gson();
				// Only status "0" (timeout toast) and "1" (fill the form) are handled. Any other
				// status just dismisses the dialog and leaves the form hidden.
				CarInfoBean carInfoBean = gson.fromJson(t.toString(), CarInfoBean.class);
				String status = carInfoBean.getStatus();
				if(status.equals("0")){
					Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				}
				if(status.equals("1")){
					CarInfo carInfo = carInfoBean.getData();
					int index = 0;
					// Maps the stored type to the radio child index. For example "2" gives index 1
					// and carType 2. An unknown type checks child 0 and leaves carType as it was.
					// This relies on the group's children being ordered radio0, radio1, radio2.
					if("1".equals(carInfo.getCarType())){
						index = 0;
						carType = 1;
					}
					if("2".equals(carInfo.getCarType())){
						index = 1;
						carType = 2;
					}
					if("3".equals(carInfo.getCarType())){
						index = 2;
						carType = 3;
					}
					RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
					// Checking the button also fires the group listener, which sets carType to the
					// same value again.
					radioButton.setChecked(true);
					// The server plate is the one-character province prefix followed by the rest:
					// the prefix goes into the province view and the remainder into the edit
					// field. For example, a 7-character stored plate leaves 6 characters here.
					tv_carplate.setText(carInfo.getCarplate().substring(0, 1));
					et_carplate.setText(carInfo.getCarplate().subSequence(1, carInfo.getCarplate().length()));
					et_owner.setText(carInfo.getOwner());
					et_motor.setText(carInfo.getMotorNo());
					et_chejia.setText(carInfo.getCarNo());
					tv_buyDate.setText(carInfo.getBuyDate());
					tv_endDate.setText(carInfo.getEndDate());
					tv_models.setText(carInfo.getModels());
					// Revealed only after every field is filled, so edit mode never shows an empty
					// form.
					llayout_main.setVisibility(ImageView.VISIBLE);
				}
				// The dialog belongs to this activity, so it is only dismissed while the activity
				// is still running.
				if(!isFinishing()) dialog.dismiss();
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
	            if(!isFinishing()) dialog.dismiss();
	        }
		});
	}
	
	/**
	 * 控件的点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_update_car_info_imageView_hint1:
			showHintPopup(v, 1);
			break;
		case R.id.add_update_car_info_imageView_hint2:
			showHintPopup(v, 2);
			break;
		case R.id.add_update_car_info_imageView_hint3:
			showHintPopup(v, 3);
			break;
		case R.id.add_update_car_info_imageView_hint4:
			showHintPopup(v, 4);
			break;
		case R.id.add_update_car_info_textView_buyDate:
			// Puts the frame number in upper case before the dialog opens, matching what its focus
			// listener does, since tapping this text view may not move focus.
			et_chejia.setText(et_chejia.getText().toString().toUpperCase());
			createBuyDateDialog();
			break;
		case R.id.add_update_car_info_textView_endDate:
			createEndDateDialog();
			break;
		case R.id.add_update_car_info_linearLayout_carplate:
			selectCarplate(v);
			break;
		case R.id.add_update_car_info_textView_models:
			Intent intent = new Intent(mContext, CarTypeListActivity.class);
			// Request code 100 pairs with the check in onActivityResult.
			startActivityForResult(intent, 100);
			break;
		case R.id.add_update_car_info_button_submit:
			// When the network check returns false, this branch does nothing.
			if(CheckInternet.getNetwrokState(mContext)){
				//验证数据是否完整有效
				if(verifyMessage()){
					// Upper-cased here because saveCarInfo reads the text straight from these
					// fields.
					et_chejia.setText(et_chejia.getText().toString().toUpperCase());
					et_carplate.setText(et_carplate.getText().toString().toUpperCase());
					et_motor.setText(et_motor.getText().toString().toUpperCase());
					// The submit button is disabled while the request runs. Both the success
					// and the failure callback enable it again.
					but_submint.setEnabled(false);
					saveCarInfo();
				}
			}
			break;
		}
	}
	
	/**
	 * Activity的返回值监听
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The model is updated only for request 100 with result 100. Any other result, such as
		// leaving the list with back, keeps the current model.
		switch (requestCode) {
		case 100:
			switch (resultCode) {
			case 100:
				tv_models.setText(data.getStringExtra("models"));
				break;
			}
			break;
		}
	}
	
	/**
	 * 显示提示图片窗口
	 * @param v
	 * @param position
	 */
	private void showHintPopup(View v, int position){
		// A position outside 1 to 4 leaves the previously shown image in place.
		switch (position) {
		case 1:
			iv_show_hint.setBackgroundResource(R.drawable.ic_edit_car_info_hint1);
			break;
		case 2:
			iv_show_hint.setBackgroundResource(R.drawable.ic_edit_car_info_hint2);
			break;
		case 3:
			iv_show_hint.setBackgroundResource(R.drawable.ic_edit_car_info_hint3);
			break;
		case 4:
			iv_show_hint.setBackgroundResource(R.drawable.ic_edit_car_info_hint4);
			break;
		}
		// Set again on each show; every time it only dismisses the shared hint window.
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=mPopupWindow_hint&&mPopupWindow_hint.isShowing()){
					mPopupWindow_hint.dismiss();
				}
			}
		});
		//按返回键时，使Popwindow消失
		view_hint.setFocusable(true);
		view_hint.setFocusableInTouchMode(true);
		view_hint.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK && null!=mPopupWindow_hint&&mPopupWindow_hint.isShowing()){
						mPopupWindow_hint.dismiss();
					}
				// Returning false leaves the key event unconsumed, so the back press continues on
				// after the dismiss.
				return false;
			}
		});
		// Shown at 0,0 with no gravity in the window of the tapped icon; its full-screen size was
		// fixed when the window was built.
		mPopupWindow_hint.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * 显示购车日期选择框
	 */
	private void createBuyDateDialog() {  
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the server date held in current_date, which getCurrentDate sets to 0
        // if the response cannot be parsed.
        calendar.setTimeInMillis(current_date);
        DatePickerDialog dialog = new DatePickerDialog(
                mContext,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {  
                    public void onDateSet(
                    		DatePicker view,
                    		int year,
                        	int monthOfYear,
                        	int dayOfMonth) {
						// Pads to two digits. monthOfYear is zero-based, so index 2 becomes "3"
						// and then "03", and day 5 becomes "05", giving year-03-05.
						String month = String.valueOf(monthOfYear + 1);
						if(month.length()<2){
							month = "0"+month;
						}
						String day = String.valueOf(dayOfMonth);
						if(day.length()<2){
							day = "0"+day;
						}
						tv_buyDate.setText(year+"-"+month+"-"+day);
					}
                }, 
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCanceledOnTouchOutside(false);//设置通过触摸对话框以外的区域，是否使该对话框消失
        DatePicker datePicker = dialog.getDatePicker();
        // The same calendar is moved back 10 years only after its fields were passed to the
        // constructor, so the initial date is unaffected. The purchase date may fall from ten
        // years before the server date up to the server date.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-10);//设置最小时间
        datePicker.setMinDate(calendar.getTimeInMillis());
        // A separate calendar is needed because the first one now holds the shifted minimum.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(current_date);
        datePicker.setMaxDate(calendar1.getTimeInMillis());//设置最大时间
        dialog.show();
	}
	
	/**
	 * 显示车险到期日期选择框
	 */
	private void createEndDateDialog() {  
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current_date);
        DatePickerDialog dialog = new DatePickerDialog(
                mContext,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {  
                    public void onDateSet(
                    		DatePicker view,
                    		int year,
                        	int monthOfYear,
                        	int dayOfMonth) {
						String month = String.valueOf(monthOfYear + 1);
						if(month.length()<2){
							month = "0"+month;
						}
						String day = String.valueOf(dayOfMonth);
						if(day.length()<2){
							day = "0"+day;
						}
						tv_endDate.setText(year+"-"+month+"-"+day);
					}
                }, 
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCanceledOnTouchOutside(false);//设置通过触摸对话框以外的区域，是否使该对话框消失
        DatePicker datePicker = dialog.getDatePicker();
        // Insurance end dates may fall from one year before the server date to one year after it.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);//设置最小时间
        datePicker.setMinDate(calendar.getTimeInMillis());
        // Rebuilt from current_date because the first calendar was already moved back a year.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(current_date);
        calendar1.set(Calendar.YEAR, calendar1.get(Calendar.YEAR)+1);
        datePicker.setMaxDate(calendar1.getTimeInMillis());//设置最大时间
        dialog.show();
	}
	
	/**
	 * 模拟测试数据
	 */
	private void testData(){
		// Math.random() * 9999.0 cast to int lies from 0 to 9998, so adding 10000 gives a
		// five-digit number, and the plate text is "A" plus five digits: six characters.
		et_carplate.setText("A"+((int)(Math.random() * 9999.0) + 10000));
		et_owner.setText("梁"+((int)(Math.random() * 9999.0) + 10000));
		et_motor.setText("ASDSASSDA");
		et_chejia.setText("ASDSASSDA");
		tv_buyDate.setText("2015-12-31");
		tv_endDate.setText("2015-12-31");
	}
	
	/**
	 * 向服务器提交填写的车辆信息
	 */
	private void saveCarInfo(){
		String url = "http://api.example/mobi/";
		FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(15 * 1000);
        AjaxParams params = new AjaxParams();
        // isCarUpdate selects the endpoint. Only the update path sends carId, taken from the same
        // extra viewCarInfo used.
        if(getIntent().getBooleanExtra("isCarUpdate", false)){
        	url += "carInfo/updateCarInfo";
        	params.put("carId", getIntent().getStringExtra("carId"));
        }else{
        	url += "carInfo/saveCarInfo";
        }
		params.put("carType", carType+"");
		// The stored plate is the prefix character followed by the edited remainder; viewCarInfo
		// splits it back the same way.
		params.put("carplate", tv_carplate.getText().toString()+et_carplate.getText().toString());
		params.put("owner", et_owner.getText().toString());
		params.put("motorNo", et_motor.getText().toString());
		params.put("carNo", et_chejia.getText().toString());
		params.put("userId", getIntent().getStringExtra("user_id"));
		params.put("buyDate", tv_buyDate.getText().toString());
		params.put("endDate", tv_endDate.getText().toString());
		params.put("models", tv_models.getText().toString());
		//根据showType设置type字段
		if("1".equals(getIntent().getStringExtra("showType"))){
			params.put("type", "1");
		}else{
			params.put("type", "2");
		}
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				but_submint.setEnabled(true);
				ShowMessageUtil.showPrint("添加车辆信息", t.toString());
				JSONObject job;
				try {
					job = new JSONObject(t.toString());
					// Status "0" shows the server message and keeps the form open. Status "1"
					// shows it, sets a result and closes the screen.
					String status = job.getString("status");
					if(status.equals("0")){
						ShowMessageUtil.showToast(mContext, job.getString("msg"));
					}
					if(status.equals("1")){
						ShowMessageUtil.showToast(mContext, job.getString("msg"));
						// Update returns 200 to the car list callers and 400 to the home page,
						// while a new car returns 100 and 300. The flags are checked one after
						// another, so if several are set the last matching setResult wins.
						if(getIntent().getBooleanExtra("isCarManage", false)){
							if(getIntent().getBooleanExtra("isCarUpdate", false)){
								setResult(200, new Intent(mContext, CarManageListActivity.class));
							}else{
								setResult(100, new Intent(mContext, CarManageListActivity.class));
							}
						}
						if(getIntent().getBooleanExtra("isHomePage", false)){
							if(getIntent().getBooleanExtra("isCarUpdate", false)){
								setResult(400, new Intent(mContext, HomePageFragment.class));
							}else{
								setResult(300, new Intent(mContext, HomePageFragment.class));
							}
						}
						if(getIntent().getBooleanExtra("isCarState", false)){
							if(getIntent().getBooleanExtra("isCarUpdate", false)){
								setResult(200, new Intent(mContext, CarStateListActivity.class));
							}else{
								setResult(100, new Intent(mContext, CarStateListActivity.class));
							}
						}
						finish();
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
	            but_submint.setEnabled(true);
	            Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
	            if(!isFinishing()) dialog.dismiss();
	        }
		});
	}
	
	/**
	 * 获取服务器的当前时间
	 */
	private void getCurrentDate(){
		String url = "http://api.example/mobi/order/getDate";
		FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(15 * 1000);
		finalHttp.post(url, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取服务器时间", t.toString());
				JSONObject job;
				// Stays 0 when the response is not valid JSON or has no numeric "data", and that 0
				// is then stored in current_date.
				long data = 0;
				try {
					job = new JSONObject(t.toString());
					data = job.getLong("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				current_date = data;
				// In add mode the form appears once the server time is known. Edit mode leaves
				// that to viewCarInfo.
				if(!getIntent().getBooleanExtra("isCarUpdate", false)){
					llayout_main.setVisibility(ImageView.VISIBLE);
				}
				if(!isFinishing()) dialog.dismiss();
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
	            if(!isFinishing()) dialog.dismiss();
	        }
		});
	}
	
	/**
	 * 弹出车牌省份选择窗口
	 * @param v
	 */
	private void selectCarplate(View v){
		//初始化数据
		popupWindow_View = LayoutInflater.from(mContext).inflate(R.layout.activity_add_update_carplate_province_list, null);
		GridView gridView = (GridView) popupWindow_View.findViewById(R.id.add_update_carpalte_province_list_gridView);
		// Keeps the grid itself unfocusable, so the popup root below can take focus for the back
		// key.
		gridView.setFocusable(false);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		//初始化PopupWindow窗口
		mPopupWindow = new PopupWindow(popupWindow_View, LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT,true);
		//设置PopupWindow显示和隐藏时的动画
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// Slides up from the bottom using the popup animation style.
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		//设置背景变暗
		backgroundAlpha(0.5f);
		//当点击屏幕时，使Popwindow消失
		popupWindow_View.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(null != mPopupWindow && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
					backgroundAlpha(1f);
				}
				// Returning false lets the touch go on after the popup closes.
				return false;
			}
		});
		//按返回键时，使Popwindow消失
		popupWindow_View.setFocusable(true);
		popupWindow_View.setFocusableInTouchMode(true);
		popupWindow_View.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK && null!=mPopupWindow&&mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
						mPopupWindow = null;
						backgroundAlpha(1f);
					}
				return false;
			}
		});
	}

	/**
	 * 设置添加背景屏幕的透明度，当弹出popwindow时，背景时需要变暗处理，否则背景不作变化
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha){
		// Changes the alpha of the whole activity window; 0.5 dims it behind the popup and 1
		// restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Feeds carplateProvince into the grid; item ids are just the positions.
	 */
	private class MyAdapter extends BaseAdapter{
		
		public class ViewHolder{
			private LinearLayout llayout_main;
			private TextView tv_carplate;
		}

		@Override
		public int getCount() {
			return carplateProvince.length;
		}

		@Override
		public Object getItem(int position) {
			return carplateProvince[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only for
			// newly inflated rows.
			if(null == convertView){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_add_update_carplate_province_list_item, null);
				vh.llayout_main = (LinearLayout) convertView.findViewById(R.id.add_update_carplate_province_list_item_linearLayout_main);
				vh.tv_carplate = (TextView) convertView.findViewById(R.id.add_update_carplate_province_list_item_textView);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_carplate.setText(carplateProvince[position]);
			// Replaced on every bind, so a recycled row always writes the province for its current
			// position.
			vh.llayout_main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prefix is set before the popup closes; if the window was already gone,
					// only the text changes.
					tv_carplate.setText(carplateProvince[position]);
					if(null != mPopupWindow && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
						backgroundAlpha(1f);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 检验用户填写的数据
	 * @return
	 */
	private boolean verifyMessage(){
		//车主姓名
		if("".equals(et_owner.getText().toString())){
			ShowMessageUtil.showToast(mContext, "请输入车主姓名！");
			return false;
		}else if(et_owner.getText().toString().length()<2){
			ShowMessageUtil.showToast(mContext, "用户名中不能小于两位！");
			return false;
		}else{
			// 判断是否有特殊字符
			String regEx = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,10}$";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(et_owner.getText().toString());
			if (!m.matches()) {
				ShowMessageUtil.showToast(mContext, "用户名中不能包含特殊字符！");
				return false;
			}
		}
		//车牌号
		if("".equals(et_carplate.getText().toString())){
			ShowMessageUtil.showToast(mContext, "请输入车牌号！");
			return false;
		}else if(et_carplate.getText().toString().length()<6){
			ShowMessageUtil.showToast(mContext, "车牌号不能小于7位！");
			return false;
		}
		//发动机号
		if("".equals(et_motor.getText().toString())){
			ShowMessageUtil.showToast(mContext, "请输入发动机号！");
			return false;
		}
		//车架号码
		if("".equals(et_chejia.getText().toString())){
			ShowMessageUtil.showToast(mContext, "请输入车架号码！");
			return false;
		}
		//购车日期
		if("".equals(tv_buyDate.getText().toString())){
			ShowMessageUtil.showToast(mContext, "请选择购车日期！");
			return false;
		}
		//车险到期日期
		if("".equals(tv_endDate.getText().toString())){
			ShowMessageUtil.showToast(mContext, "请选择车险到期年月！");
			return false;
		}
		return true;
	}
	
	/**
	 * 点击完成返回上一级页面
	 * @param v
	 */
	public void onfinishActivity(View v){
		// Closes without setting a result, unlike a successful save.
		finish();
	}
}
