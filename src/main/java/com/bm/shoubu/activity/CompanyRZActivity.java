/*
 * Company authentication screen built on PersonRZActivity. Its initWidgetData override sets the
 * company layout, sets authKey, and binds the inherited fields (picture slots, submit button,
 * await/succeed/failure views, consult buttons) to this layout's views, with this activity as
 * their click listener. putFields adds the five company fields to the outgoing AjaxParams and
 * returns false at the first empty one.
 */
package com.bm.shoubu.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shoubu.util.ShowMessageUtil;

import net.tsz.afinal.http.AjaxParams;

// 企业认证：同实名认证，另填企业名称、联系人、联系电话、地址
public class CompanyRZActivity extends PersonRZActivity {
	/**
	 * Paired by index with fields: the text of et_fields[i] is sent under the key fields[i], so
	 * both arrays must keep the same order and length.
	 */
	private EditText[] et_fields = new EditText[5];   //企业名称、联系人、联系电话、地址、详细地址
	private String[] fields = {"companyName", "contacts", "phone", "address", "addressDetail"};

	@Override
	protected void initWidgetData() {
		// The layout is set here rather than in onCreate, so every findViewById below depends on
		// this call running first.
		setContentView(R.layout.activity_company_rz);
		authKey = "companyAuth";
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("企业认证");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		user_id = getIntent().getStringExtra("user_id");
		// Editor for the "user" preferences file.
		editor = getSharedPreferences("user", MODE_PRIVATE).edit();

		scrollView = findViewById(R.id.company_rz_scrollView);
		et_fields[0] = (EditText) findViewById(R.id.company_rz_editText_companyName);
		et_fields[1] = (EditText) findViewById(R.id.company_rz_editText_contacts);
		et_fields[2] = (EditText) findViewById(R.id.company_rz_editText_phone);
		et_fields[3] = (EditText) findViewById(R.id.company_rz_editText_address);
		et_fields[4] = (EditText) findViewById(R.id.company_rz_editText_address_detail);
		tv_pics[0] = (TextView) findViewById(R.id.company_rz_textView_pic1);
		tv_pics[1] = (TextView) findViewById(R.id.company_rz_textView_pic2);
		tv_pics[2] = (TextView) findViewById(R.id.company_rz_textView_pic3);
		iv_pics[0] = (ImageView) findViewById(R.id.company_rz_imageView_pic1);
		iv_pics[1] = (ImageView) findViewById(R.id.company_rz_imageView_pic2);
		iv_pics[2] = (ImageView) findViewById(R.id.company_rz_imageView_pic3);
		// All three picture views route clicks to this activity's onClick.
		for (ImageView iv : iv_pics) {
			iv.setOnClickListener(this);
		}
		but_submit = (Button) findViewById(R.id.company_rz_button_submit);
		but_submit.setOnClickListener(this);
		ll_await = findViewById(R.id.company_rz_linearLayout_await);
		rl_succeed = findViewById(R.id.company_rz_relativeLayout_succeed);
		ll_failure = findViewById(R.id.company_rz_linearLayout_failure);
		tv_failure_cause = (TextView) findViewById(R.id.company_rz_textView_failure_cause);
		but_anew_submit = findViewById(R.id.company_rz_button_anew_submit);
		but_anew_submit.setOnClickListener(this);
		findViewById(R.id.company_rz_one_key_consult1).setOnClickListener(this);
		findViewById(R.id.company_rz_one_key_consult2).setOnClickListener(this);
		findViewById(R.id.company_rz_one_key_consult3).setOnClickListener(this);
	}

	/** 企业资料每项必填，空项提示其输入提示 */
	@Override
	protected boolean putFields(AjaxParams params) {
		// Text is trimmed, so whitespace-only input counts as empty. For example, if contacts
		// (index 1) is empty, companyName has already been put into params, the contacts hint is
		// shown as a toast, and false is returned.
		for (int i = 0; i < et_fields.length; i++) {
			String text = et_fields[i].getText().toString().trim();
			if (text.length() == 0) {
				// The field's layout hint text doubles as the prompt for what is missing.
				ShowMessageUtil.showToast(mContext, et_fields[i].getHint().toString());
				return false;
			}
			params.put(fields[i], text);
		}
		return true;
	}
}
