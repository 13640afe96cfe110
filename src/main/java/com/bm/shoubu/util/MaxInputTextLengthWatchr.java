/*
 * A TextWatcher that cuts its EditText back to maxLength characters after each edit and keeps the
 * cursor at the end.
 */
package com.bm.shoubu.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框的最大字符数
 */
public class MaxInputTextLengthWatchr implements TextWatcher {
	private int maxLength;
	private EditText et;

	public MaxInputTextLengthWatchr(int maxLength, EditText et) {
		this.maxLength = maxLength;
		this.et = et;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 超出部分截掉，光标移到末尾
		if (s.length() > maxLength) {
			// If this watcher is attached to et, setText re-enters afterTextChanged. The shortened
			// text then passes the length test, so nothing more happens.
			et.setText(s.subSequence(0, maxLength));
			et.setSelection(maxLength);
		}
	}
}
