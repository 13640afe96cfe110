/*
 * Builds a dialog whose content is fixed when it is constructed. The constructor inflates a layout
 * holding a title, a message and two buttons, keeps references to them, and installs the layout
 * through the parent's setContentView. Callers then fill in the texts and attach click listeners
 * through the setters, which write straight into the cached views.
 */
package com.bm.shoubu.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bm.shoubu.activity.R;

public class CustomDialog extends Dialog {

	private TextView tv_titel;
	private TextView tv_message;
	private Button but_cancel;
	private Button but_confirm;
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		
		// Views are created during construction, so every setter below can be called right after
		// new, before show().
		initWidget();
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidget() {
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.activity_public_dialog_box, null);
		tv_titel = (TextView) view.findViewById(R.id.public_dialog_box_textview_title);
		tv_message = (TextView) view.findViewById(R.id.public_dialog_box_textview_message);
		but_cancel = (Button) view.findViewById(R.id.public_dialog_box_button_cancel);
		but_confirm = (Button) view.findViewById(R.id.public_dialog_box_button_confirm);
		// super is required because this class's own setContentView overrides do nothing, and
		// calling them here would leave the dialog without content.
		super.setContentView(view);
	}
	
	/**
	 * Left empty so the layout installed in initWidget cannot be replaced later; the two overloads
	 * below behave the same way.
	 */
	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
	}
	
	/**
	 * 设置Title
	 * @param title
	 */
	public void setTitle(String title) {
		// This overload takes a String, so String arguments land in the layout's title view rather
		// than going through Dialog's CharSequence setTitle.
		tv_titel.setText(title);
	}
	
	/**
	 * 设置Message
	 * @param message
	 */
	public void setMessage(String message) {
		tv_message.setText(message);
	}
	
	/**
	 * 设置Message
	 * @param message
	 * @param size 字号大小/sp
	 */
	public void setMessage(String message, int size) {
		tv_message.setText(message);
		tv_message.setTextSize(size);
	}
	
	/**
	 * 设置确认Text
	 * @param text
	 */
	public void setConfirmText(String text) {
		but_confirm.setText(text);
	}
	
	/**
	 * 设置取消Text
	 * @param text
	 */
	public void setCancelText(String text) {
		but_cancel.setText(text);
	}
	
	/**
	 * 确认事件点击
	 * @param listener
	 */
	public void setOnConfirmListener(View.OnClickListener listener) {
		but_confirm.setOnClickListener(listener);
	}
	
	/**
	 * 取消事件点击
	 * @param listener
	 */
	public void setOnCancelListener(View.OnClickListener listener) {
		// Giving a cancel listener also makes the cancel button visible, so a button hidden in the
		// layout appears once a cancel action is registered.
		but_cancel.setVisibility(View.VISIBLE);
		but_cancel.setOnClickListener(listener);
	}
	
}
