/*
 * Profile editor. It fills the form from the "user" SharedPreferences and intent extras, and lets
 * the user pick a new avatar (scaled to at most 300 px wide), choose a birthday, or open the
 * phone-change page. Saving posts every field, plus the avatar as Base64 if one was newly picked.
 * On status "1" it writes the server's returned values back to preferences and finishes with
 * result 200. Email and postcode keys are suffixed with the user id, so each member keeps separate
 * values on one device.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.custom.CircleImageView;
import com.bm.shoubu.fragment.PersonalFragment;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.PictureUtil;
import com.bm.shoubu.util.ShowMessageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonInfoActivity extends Activity implements OnClickListener {
	/**
	 * Static reference used as the Context by handlers and callbacks.
	 */
	public static Activity mContext = null;

	/**头部控件*/
	private TextView tv_title = null;
	private ImageView iv_left_return = null;

	/**页面控件*/
	private CircleImageView circleImageView = null;	//头像
	private EditText et_nickname = null;
	private RadioButton rb_boy = null;
	private RadioButton rb_girl = null;
	private TextView tv_birthday = null;
	private TextView tv_phone = null;
	private RelativeLayout rlayout_skip_update_phone = null;	//更换绑定手机
	private EditText et_address = null;
	private EditText et_email = null;
	private EditText et_postcode = null;
	private Button but_save = null;

	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Stays null unless a new picture was picked; only then is photo sent.
	 */
	private Bitmap photo_bitmap = null;	//新选择的头像，保存时上传

	private int request_pic = 100;	//拍照或相册
	private int request_update_phone = 300;	//更换绑定手机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		// Keeps the keyboard hidden when the page opens, even though the nickname field could take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//进入页面时隐藏输入法
		mContext = this;
		initWidgetData();
	}

	/**
	 * 初始化各个控件，显示保存的个人资料
	 */
	private void initWidgetData() {
		tv_title = (TextView) findViewById(R.id.person_info_textView_title);
		tv_title.setText("个人资料");
		iv_left_return = (ImageView) findViewById(R.id.person_info_imageView_return);
		iv_left_return.setVisibility(View.VISIBLE);

		circleImageView = (CircleImageView) findViewById(R.id.person_info_circleImageView_icon);
		circleImageView.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.person_info_editText_nickname);
		rb_boy = (RadioButton) findViewById(R.id.person_info_radio0);
		rb_girl = (RadioButton) findViewById(R.id.person_info_radio1);
		tv_birthday = (TextView) findViewById(R.id.person_info_textView_birthday);
		tv_birthday.setOnClickListener(this);
		tv_phone = (TextView) findViewById(R.id.person_info_textView_phone);
		rlayout_skip_update_phone = (RelativeLayout) findViewById(R.id.person_info_relativeLayout_skip_update_phone);
		rlayout_skip_update_phone.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.person_info_editText_address);
		et_email = (EditText) findViewById(R.id.person_info_editText_email);
		et_postcode = (EditText) findViewById(R.id.person_info_editText_postcode);
		but_save = (Button) findViewById(R.id.person_info_button_save_submit);
		but_save.setOnClickListener(this);

		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		// With no stored URL, the layout's default image stays.
		String photo = preferences.getString("user_photo", null);
		if (photo != null) ImageLoader.getInstance().displayImage(photo, circleImageView);
		et_nickname.setText(preferences.getString("user_memberName", ""));
		// With the default "2", neither radio button is checked.
		String sex = preferences.getString("user_sex", "2");	//0男 1女 2不显示
		rb_boy.setChecked("0".equals(sex));
		rb_girl.setChecked("1".equals(sex));
		tv_birthday.setText(preferences.getString("user_birthday", ""));
		tv_phone.setText(getIntent().getStringExtra("phone"));
		et_address.setText(preferences.getString("user_address", ""));
		//邮箱和邮编登录时不保存，按会员存在本机
		et_email.setText(preferences.getString("user_email" + getIntent().getStringExtra("user_id"), ""));
		et_postcode.setText(preferences.getString("user_postcode" + getIntent().getStringExtra("user_id"), ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_info_circleImageView_icon:
			//选择头像：拍照或相册
			PictureUtil.showPicDialog(PersonInfoActivity.this, request_pic);
			break;
		case R.id.person_info_textView_birthday:
			//选择生日，默认显示已保存的日期
			Calendar calendar = Calendar.getInstance();
			// Expects yyyy-MM-dd. For example, "1990-05-07" sets 1990, month 4 (Calendar months
			// are 0-based), day 7. An empty field splits into one part, so today's date is used.
			String[] date = tv_birthday.getText().toString().split("-");
			if (date.length == 3) calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
			new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Converts back to a 1-based, zero-padded month, so 1990, 4, 7 becomes
					// "1990-05-07", matching the parse above.
					tv_birthday.setText(String.format("%d-%02d-%02d", year, month + 1, day));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.person_info_relativeLayout_skip_update_phone:
			//更换绑定手机
			Intent intent = new Intent(mContext, UserUpdatePhoneActivity.class);
			intent.putExtra("phone", getIntent().getStringExtra("phone"));
			intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
			startActivityForResult(intent, request_update_phone);
			break;
		case R.id.person_info_button_save_submit:
			// Disabled until a callback re-enables it, to stop duplicate saves.
			if (CheckInternet.getNetwrokState(mContext)) {
				but_save.setEnabled(false);
				savePersonInfo();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//手机号已更换，需重新登录，返回个人中心
		if (request_update_phone == requestCode && request_update_phone == resultCode) {
			setResult(200, new Intent(mContext, PersonalFragment.class));
			finish();
			return;
		}
		// Checked after the phone case, which does not need RESULT_OK or data.
		if (resultCode != RESULT_OK || data == null) return;
		if (request_pic != requestCode) return;
		Bitmap bitmap = PictureUtil.getBitmap(mContext, data);
		if (bitmap == null) {
			ShowMessageUtil.showToast(mContext, "图片读取失败！");
			return;
		}
		//头像不需要大图，宽度最多300
		if (bitmap.getWidth() > 300) bitmap = Bitmap.createScaledBitmap(bitmap, 300, bitmap.getHeight() * 300 / bitmap.getWidth(), true);
		photo_bitmap = bitmap;
		// Cancels any pending load of the old photo URL so it cannot overwrite the new bitmap.
		ImageLoader.getInstance().cancelDisplayTask(circleImageView);
		circleImageView.setImageBitmap(photo_bitmap);
	}

	/**
	 * 保存个人资料
	 */
	private void savePersonInfo() {
		String url = "http://api.example/mobi/member/editMember";
		FinalHttp finalHttp = new FinalHttp();
		// 15-second timeout for this request.
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("mId", getIntent().getStringExtra("user_id"));
		params.put("memberName", et_nickname.getText().toString());
		// Neither button checked sends "2".
		params.put("gender", rb_boy.isChecked() ? "0" : rb_girl.isChecked() ? "1" : "2");
		params.put("birthday", tv_birthday.getText().toString());
		params.put("address", et_address.getText().toString());
		params.put("email", et_email.getText().toString());
		params.put("postcode", et_postcode.getText().toString());
		if (photo_bitmap != null) {
			//新头像转为base64上传
			params.put("photo", PictureUtil.toBase64(photo_bitmap));
		}
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				but_save.setEnabled(true);
				ShowMessageUtil.showPrint("保存个人资料", t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server message; any other status except "1" only
					// dismisses the dialog.
					if (status.equals("0")) {
						ShowMessageUtil.showToast(mContext, job.getString("msg"));
					}
					if (status.equals("1")) {
						//保存服务器返回的资料
						JSONObject data = job.getJSONObject("data");
						editor.putString("user_memberName", data.getString("memberName"));
						editor.putString("user_sex", data.getString("gender"));
						editor.putString("user_birthday", data.getString("birthday"));
						editor.putString("user_address", data.getString("address"));
						editor.putString("user_email" + getIntent().getStringExtra("user_id"), data.getString("email"));
						editor.putString("user_postcode" + getIntent().getStringExtra("user_id"), data.getString("postcode"));
						// Storing null clears the key, so the page shows the default avatar next
						// time.
						editor.putString("user_photo", data.isNull("photo") ? null : data.getString("photo"));
						editor.commit();
						ShowMessageUtil.showToast(mContext, "保存成功！");
						// The same result code 200 the phone-change path returns.
						setResult(200, new Intent(mContext, PersonalFragment.class));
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
				but_save.setEnabled(true);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	// 返回
	public void onfinishActivity(View v) {
		finish();
	}
}
