/*
 * Checks the form fields of a Member in turn, skipping any field left null so one method serves
 * several screens.
 */
package com.bm.shoubu.util;

import android.content.Context;

import com.bm.shoubu.entity.Member;

/**
 * 验证用户输入，只验证不为null的字段
 */
public class InputMessageVerify {

	/**
	 * The order is phone, code, password, confirmation. The first failure shows its toast and
	 * returns false, so the user sees one message at a time.
	 */
	public static boolean verifyUser(Context context, Member member) {
		String phone = member.getPhone();
		if (phone != null) {
			if (phone.length() == 0) {
				ShowMessageUtil.showToast(context, "请输入手机号！");
				return false;
			}
			// An 11-digit number that starts with 1 and then 3–9; 12345678901 fails at its second
			// digit.
			if (!phone.matches("^1[3-9]\\d{9}$")) {
				ShowMessageUtil.showToast(context, "手机号格式不正确！");
				return false;
			}
		}
		String code = member.getPhone_verifyCody();
		if (code != null) {
			if (code.length() == 0) {
				ShowMessageUtil.showToast(context, "请输入验证码！");
				return false;
			}
			if (!code.matches("^\\d{6}$")) {
				ShowMessageUtil.showToast(context, "验证码为6位数字！");
				return false;
			}
		}
		String password = member.getPassword();
		if (password != null) {
			if (password.length() == 0) {
				ShowMessageUtil.showToast(context, "请输入密码！");
				return false;
			}
			if (password.length() < 6 || password.length() > 12) {
				ShowMessageUtil.showToast(context, "密码长度为6-12位！");
				return false;
			}
		}
		String verify_password = member.getVerify_password();
		// The confirmation is compared even when the password is null, so a non-null confirmation
		// against a null password fails.
		if (verify_password != null && !verify_password.equals(password)) {
			ShowMessageUtil.showToast(context, "两次输入的密码不一致！");
			return false;
		}
		return true;
	}
}
