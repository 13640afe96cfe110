/*
 * Drives the account screens end to end under Robolectric with native graphics. Each test builds
 * real activities, types into their fields, clicks, idles the main looper, and waits through
 * TestSupport.waitFor for toasts or views that appear after a network round trip. Screens are
 * chained the way the app chains them: the intent a click started is taken, the target is built
 * from it, and the finished child's result code is handed back to its parent with returnTo. Login
 * state lives in the "user" SharedPreferences, which loginAs fills and assertions read. post talks
 * to the server directly, to seed members and to check what a screen really changed there. Every
 * test first runs server(), which clears earlier toasts, and each toast call consumes the message
 * it waited for.
 */
package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.prefs;
import static com.bm.shoubu.TestSupport.texts;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.PersonInfoActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.StaticPageActivity;
import com.bm.shoubu.activity.UserLoginActivity;
import com.bm.shoubu.activity.UserRegisterActivity;
import com.bm.shoubu.activity.UserResetPasswordActivity;
import com.bm.shoubu.activity.UserUpdatePasswordActivity;
import com.bm.shoubu.activity.UserUpdatePhoneActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account: register, log in, reset and change the password, log out, the profile and the bound phone,
 * each started from the personal-centre page of the main frame with the replacement server running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * From a logged-out personal page: avatar to login, login to register, the protocol page, a
	 * code request, and registration. Register finishes with result 100, so the login screen takes
	 * the phone and leaves the password for the user.
	 */
	@Test
	public void registerThenBackToLoginWithThePhone() throws Exception {
		MainFrameActivity main = personal();
		UserLoginActivity login = open(main, R.id.personal_circleImageView_icon, UserLoginActivity.class);
		Intent toRegister = clickTo(login, R.id.login_textView_skip_register);
		UserRegisterActivity register = build(toRegister, UserRegisterActivity.class);

		StaticPageActivity page = open(register, R.id.register_textView_register_protocol, StaticPageActivity.class);
		// Passing texts(page) as the assertion message prints the whole page when the start does
		// not match.
		assertTrue(texts(page), texts(page).startsWith("用户协议 | 欢迎您注册成为车主服务用户"));

		type(register, R.id.register_editText_phone, "13911000001");
		click(register, R.id.register_button_get_verifyCode);
		// The hint row only appears after the code request has been answered, so the test waits
		// instead of asserting at once.
		waitFor(() -> register.findViewById(R.id.register_linearLayout_verifyCode_hint).getVisibility() == View.VISIBLE);
		assertEquals("13911000001", text(register, R.id.register_textView_phone));
		assertNull(prefs("user").getString("verifyCode", null)); // the code reaches the phone alone
		// The code typed is the one the server recorded as sent to this phone.
		fillCodeAndPasswords(register, "register", sms("13911000001"), "abc123", "abc123");
		((CheckBox) register.findViewById(R.id.register_checkBox_isAgree_protocol)).setChecked(true);
		click(register, R.id.register_button_register_submit);
		toast("注册成功！");
		// Result 100 carries the phone back to the login screen that started registration.
		returnTo(login, toRegister, register, 100);
		assertEquals("13911000001", text(login, R.id.login_editText_phone));
		assertEquals("", text(login, R.id.login_editText_password));

		type(login, R.id.login_editText_password, "abc123");
		click(login, R.id.login_button_login_submit);
		toast("登录成功！");
		assertTrue(login.isFinishing());
	}

	/**
	 * Walks the register screen's refusals in the order they fire: phone presence and format, the
	 * server's refusal of a known number, password match, the agreement box, and then whether the
	 * code was requested, is right, belongs to this phone and is still fresh.
	 */
	@Test
	public void registerChecksTheFormTheCodeAndThePhone() throws Exception {
		server();
		// Built directly rather than from login, so no result is checked afterwards.
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		click(register, R.id.register_button_get_verifyCode);
		toast("请输入手机号！");
		// The screen's format rule is 1, then 3–9, then nine digits; this number breaks it at the
		// second digit.
		type(register, R.id.register_editText_phone, "12345678901");
		click(register, R.id.register_button_get_verifyCode);
		toast("手机号格式不正确！");
		type(register, R.id.register_editText_phone, "13800000000");
		// This number is already known to the server, so the refusal comes back from the code
		// request itself.
		click(register, R.id.register_button_get_verifyCode);
		toast("该手机号已被注册");

		type(register, R.id.register_editText_phone, "13911000002");
		// Mismatched passwords are caught before the agreement box and before the missing code are
		// looked at.
		fillCodeAndPasswords(register, "register", "123456", "abc123", "abc124");
		click(register, R.id.register_button_register_submit);
		toast("两次输入的密码不一致！");
		fillCodeAndPasswords(register, "register", "123456", "abc123", "abc123");
		click(register, R.id.register_button_register_submit);
		toast("是否同意协议");
		((CheckBox) register.findViewById(R.id.register_checkBox_isAgree_protocol)).setChecked(true);
		click(register, R.id.register_button_register_submit);
		// No code has been requested yet, so even a well-formed code is refused.
		toast("请先获取验证码！");

		click(register, R.id.register_button_get_verifyCode);
		waitFor(() -> register.findViewById(R.id.register_linearLayout_verifyCode_hint).getVisibility() == View.VISIBLE);
		String code = sms("13911000002");
		// Picks a six-digit code that surely differs from the sent one: if the sent code is 000000
		// it types 000001, otherwise 000000. A six-digit code passes the format check and fails
		// only on its value.
		fillCodeAndPasswords(register, "register", code.equals("000000") ? "000001" : "000000", "abc123", "abc123");
		click(register, R.id.register_button_register_submit);
		toast("您输入的验证码错误，请重新输入！");
		fillCodeAndPasswords(register, "register", code, "abc123", "abc123");
		// The sent code counts only for the phone it was requested for, so switching numbers asks
		// for a new code.
		type(register, R.id.register_editText_phone, "13911000003");
		click(register, R.id.register_button_register_submit);
		toast("请先获取验证码！");
		type(register, R.id.register_editText_phone, "13911000002");
		// Moving the recorded send time eleven minutes back makes an otherwise correct code
		// expire, so the screen's validity window is shorter than that.
		prefs("user").edit().putLong("verifyCode_sendTime", System.currentTimeMillis() - 11 * 60 * 1000).commit();
		click(register, R.id.register_button_register_submit);
		toast("验证码已过期，请重新获取！");

		// Registered by someone else meanwhile: the server refuses.
		prefs("user").edit().putLong("verifyCode_sendTime", System.currentTimeMillis()).commit();
		// Registering the number straight on the server lets every check on the screen pass, so
		// only the server's answer can refuse.
		register("13911000002");
		click(register, R.id.register_button_register_submit);
		toast("该手机号已被注册");
		// A refused registration keeps the screen open.
		assertFalse(register.isFinishing());
	}

	/**
	 * While logged out, a guarded row asks before opening login and marks that intent with
	 * isPersonal, whereas the avatar opens login directly. After a wrong then a right password,
	 * login returns 100 and the main frame redraws its header from the member the server returned.
	 */
	@Test
	public void loginFromARowAndTheAvatarShowsTheHeader() throws Exception {
		MainFrameActivity main = personal();
		assertEquals(View.GONE, main.findViewById(R.id.personal_relativeLayout_logout).getVisibility());
		click(main, R.id.personal_relativeLayout_car_manage);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("您还没有登录，是否登录？", text(hint.findViewById(R.id.public_dialog_box_textview_message)));
		hint.findViewById(R.id.public_dialog_box_button_confirm).performClick();
		// getNextStartedActivity removes this intent, so the avatar click below yields its own.
		Intent fromRow = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), fromRow.getComponent().getClassName());
		assertTrue(fromRow.getBooleanExtra("isPersonal", false));

		Intent toLogin = clickTo(main, R.id.personal_circleImageView_icon);
		UserLoginActivity login = build(toLogin, UserLoginActivity.class);
		// The test never registers this member, so the server must already hold it with password
		// 123456, which the later login proves.
		type(login, R.id.login_editText_phone, "13800000003");
		type(login, R.id.login_editText_password, "654321");
		click(login, R.id.login_button_login_submit);
		toast("手机号或密码错误");
		type(login, R.id.login_editText_password, "123456");
		click(login, R.id.login_button_login_submit);
		toast("登录成功！");
		returnTo(main, toLogin, login, 100);

		assertTrue(texts(main), texts(main).contains("认证用户"));
		ImageView sex = (ImageView) main.findViewById(R.id.personal_imageView_sex);
		assertEquals(View.VISIBLE, sex.getVisibility());
		assertEquals(0xffe91e63, ((BitmapDrawable) sex.getDrawable()).getBitmap().getPixel(8, 8)); // the girl icon
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_imageView_person_true).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_imageView_company_true).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_relativeLayout_logout).getVisibility());
		// The avatar picture arrives after the header text, so its pixels are awaited rather than
		// asserted at once.
		waitFor(() -> avatarColour(main, R.id.personal_circleImageView_icon) == 0xffff8800); // served under /pic/
	}

	/**
	 * The reset screen refuses an unregistered number at the code request. For a registered one it
	 * accepts the sent code and a new password, returns 200 with the phone to login, and the new
	 * password then logs in.
	 */
	@Test
	public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
		MainFrameActivity main = personal();
		// The account must exist, since reset refuses unknown numbers as the first attempt shows.
		register("13912000001");
		UserLoginActivity login = open(main, R.id.personal_circleImageView_icon, UserLoginActivity.class);
		Intent toReset = clickTo(login, R.id.login_textView_skip_update_password);
		UserResetPasswordActivity reset = build(toReset, UserResetPasswordActivity.class);
		type(reset, R.id.reset_password_editText_phone, "13912999999");
		click(reset, R.id.reset_password_button_get_verifyCode);
		toast("该手机号未注册");

		type(reset, R.id.reset_password_editText_phone, "13912000001");
		click(reset, R.id.reset_password_button_get_verifyCode);
		waitFor(() -> reset.findViewById(R.id.reset_password_linearLayout_verifyCode_hint).getVisibility() == View.VISIBLE);
		assertNull(prefs("user").getString("rp_verifyCode", null)); // the code reaches the phone alone
		fillCodeAndPasswords(reset, "reset_password", sms("13912000001"), "654321", "654321");
		click(reset, R.id.reset_password_button_submit);
		toast("重置密码成功！");
		// Reset finishes with 200, and the login screen fills its phone field from that result.
		returnTo(login, toReset, reset, 200);
		assertEquals("13912000001", text(login, R.id.login_editText_phone));

		type(login, R.id.login_editText_password, "654321");
		click(login, R.id.login_button_login_submit);
		toast("登录成功！");
		// A successful login stores the phone under user_phone.
		assertEquals("13912000001", prefs("user").getString("user_phone", null));
	}

	/**
	 * The change-password screen checks, in order, the old password, a new one equal to the old,
	 * and the confirmation. On success it logs the device out. A second part changes the password
	 * on the server alone, so the device's remembered password no longer goes through.
	 */
	@Test
	public void changePasswordChecksTheOldOneAndLogsOut() throws Exception {
		loginAs("13913000001");
		MainFrameActivity main = personal();
		Intent toUpdate = clickTo(main, R.id.personal_relativeLayout_password_upadte);
		UserUpdatePasswordActivity update = build(toUpdate, UserUpdatePasswordActivity.class);
		type(update, R.id.update_password_oldpassword, "111111");
		click(update, R.id.update_password_button_submit);
		toast("旧密码输入不正确！");
		type(update, R.id.update_password_oldpassword, "123456");
		type(update, R.id.update_password_new_password, "123456");
		click(update, R.id.update_password_button_submit);
		toast("新密码不能为旧密码！");
		type(update, R.id.update_password_new_password, "abcdef");
		click(update, R.id.update_password_button_submit);
		toast("两次输入的密码不一致！");
		type(update, R.id.update_password_verify_new_password, "abcdef");
		click(update, R.id.update_password_button_submit);
		toast("密码修改成功！");
		// Success finishes with 300. The device is logged out: user_id is removed and the main
		// frame hides the logout row.
		returnTo(main, toUpdate, update, 300);

		assertNull(prefs("user").getString("user_id", null));
		assertEquals(View.GONE, main.findViewById(R.id.personal_relativeLayout_logout).getVisibility());
		// These two posts show that status "1" marks an accepted login and "0" a refused one.
		assertEquals("0", post("login", "phone=13913000001&password=123456").getString("status"));
		assertEquals("1", post("login", "phone=13913000001&password=abcdef").getString("status"));

		// Changed meanwhile on another device: the password this device remembers no longer changes it.
		loginAs("13913000002");
		// The server now holds a different password while the device still remembers 123456, so
		// the screen's own checks pass and only the server can refuse.
		post("updatePwd", "phone=13913000002&password=zzzzzz&oldPassword=123456");
		UserUpdatePasswordActivity again = Robolectric.buildActivity(UserUpdatePasswordActivity.class).setup().get();
		type(again, R.id.update_password_oldpassword, "123456");
		type(again, R.id.update_password_new_password, "abcdef");
		type(again, R.id.update_password_verify_new_password, "abcdef");
		click(again, R.id.update_password_button_submit);
		// The server's refusal surfaces as this toast, and the password set directly on the server
		// stays in force.
		toast("网络请求超时！！请稍后再试...");
		assertEquals("1", post("login", "phone=13913000002&password=zzzzzz").getString("status"));
	}

	/**
	 * TestSupport.loggedIn seeds a member whose header shows 测试用户. Confirming the logout dialog
	 * clears user_id and resets the header on the same main frame, without rebuilding it.
	 */
	@Test
	public void logOutResetsTheHeader() throws Exception {
		TestSupport.loggedIn();
		MainFrameActivity main = personal();
		assertTrue(texts(main).contains("测试用户"));
		click(main, R.id.personal_relativeLayout_logout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否退出登录？", text(dialog.findViewById(R.id.public_dialog_box_textview_message)));
		dialog.findViewById(R.id.public_dialog_box_button_confirm).performClick();
		assertNull(prefs("user").getString("user_id", null));
		assertFalse(texts(main).contains("测试用户"));
		assertEquals(View.GONE, main.findViewById(R.id.personal_imageView_sex).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.personal_relativeLayout_logout).getVisibility());
	}

	@Test
	public void editTheProfileWithAnAvatarFromCameraOrGallery() throws Exception {
		loginAs("13914000001");
		MainFrameActivity main = personal();
		Intent toInfo = clickTo(main, R.id.personal_circleImageView_icon);
		PersonInfoActivity info = build(toInfo, PersonInfoActivity.class);
		assertEquals("13914000001", text(info, R.id.person_info_textView_phone));
		// Nickname is required, so saving the untouched form fails first.
		click(info, R.id.person_info_button_save_submit);
		toast("昵称不能为空");

		type(info, R.id.person_info_editText_nickname, "小明");
		click(info, R.id.person_info_radio1);
		click(info, R.id.person_info_textView_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 5 appears as 06 in the birthday text.
		picker.updateDate(1995, 5, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date callback reach the birthday text view before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1995-06-06", text(info, R.id.person_info_textView_birthday));
		type(info, R.id.person_info_editText_address, "西安市未央区");
		type(info, R.id.person_info_editText_email, "xm@example.com");
		type(info, R.id.person_info_editText_postcode, "710000");

		Intent camera = pickFrom(info, R.id.uploading_dialog_button_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result carries only the extras bitmap and no data URI, the shape getBitmap
		// treats as a camera thumbnail.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.BLUE, 40)));
		assertEquals(Color.BLUE, avatarColour(info, R.id.person_info_circleImageView_icon));
		Intent gallery = pickFrom(info, R.id.uploading_dialog_button_gallery);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		solid(Color.GREEN, 400).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The PNG is registered under a content URI so the gallery result is read through the
		// content resolver. At 400 pixels, under 1024, no downsampling applies.
		shadowOf(info.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(Color.GREEN, avatarColour(info, R.id.person_info_circleImageView_icon));

		click(info, R.id.person_info_button_save_submit);
		// Saving finishes with 200. The main frame redraws the name and, for gender 1 from radio1,
		// the same icon pixel as the earlier test.
		toast("保存成功！");
		returnTo(main, toInfo, info, 200);
		assertTrue(texts(main), texts(main).contains("小明"));
		assertEquals(0xffe91e63, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.personal_imageView_sex))
				.getDrawable()).getBitmap().getPixel(8, 8));
		// The upload is a lossy JPEG, so the colour is checked within a tolerance rather than
		// exactly.
		waitFor(() -> { // the uploaded green, as a JPEG
			int c = avatarColour(main, R.id.personal_circleImageView_icon);
			return Color.red(c) < 40 && Color.green(c) > 200 && Color.blue(c) < 40;
		});

		JSONObject member = post("login", "phone=13914000001&password=123456").getJSONObject("data");
		// The server holds the typed fields, with the picked date and radio1 stored as gender 1.
		assertEquals("小明|1|1995-06-06|西安市未央区|710000", member.getString("memberName") + "|" + member.getString("gender")
				+ "|" + member.getString("birthday") + "|" + member.getString("address") + "|" + member.getString("postcode"));
		// The photo path the server stored is the one the app keeps in user_photo.
		assertEquals(prefs("user").getString("user_photo", null), member.getString("photo"));

		// Email and postcode stay with the member: the next one on this device starts empty.
		loginAs("13914000002");
		// A second member opens the profile from a fresh main frame on the same device.
		PersonInfoActivity next = build(clickTo(personal(), R.id.personal_circleImageView_icon), PersonInfoActivity.class);
		assertEquals("|", text(next, R.id.person_info_editText_email) + "|" + text(next, R.id.person_info_editText_postcode));
	}

	/**
	 * Changes the bound phone in three steps: old-phone code, new phone and its code, then a
	 * result page. The first run shows the server still checking the old phone's code at the final
	 * submit. The second run, with right codes, ends logged out with the new phone in place on the
	 * server.
	 */
	@Test
	public void changeTheBoundPhoneInThreeSteps() throws Exception {
		loginAs("13915000001");
		MainFrameActivity main = personal();
		Intent toInfo = clickTo(main, R.id.personal_circleImageView_icon);
		PersonInfoActivity info = build(toInfo, PersonInfoActivity.class);
		Intent toPhone = clickTo(info, R.id.person_info_relativeLayout_skip_update_phone);
		UserUpdatePhoneActivity phone = build(toPhone, UserUpdatePhoneActivity.class);
		// The number is masked to its first three and last four digits.
		assertEquals("当前注册手机：139****0001", text(phone, R.id.update_phone_textView_phone1));

		// Step 1 with an empty code is refused on the spot.
		click(phone, R.id.add_update_car_info_button_operation);
		toast("请输入验证码！");
		String code = sendCode(phone, "13915000001");
		assertNull(prefs("user").getString("oldPhone_verifyCode", null)); // the code reaches the phone alone
		// A wrong old-phone code is still accepted at step 1, as the next lines already use step
		// 2's field. Only the final submit catches it.
		type(phone, R.id.update_phone_editText_verifyCode, code.equals("000000") ? "000001" : "000000");
		click(phone, R.id.add_update_car_info_button_operation);
		// The new phone may not equal the old one.
		type(phone, R.id.update_phone_editText_phone2, "13915000001");
		click(phone, R.id.update_phone_button_get_verifyCode);
		toast("新手机号不能和旧手机号相同！");
		// A number the server already has is refused at the code request.
		type(phone, R.id.update_phone_editText_phone2, "13800000000");
		click(phone, R.id.update_phone_button_get_verifyCode);
		toast("该手机号已被注册");
		type(phone, R.id.update_phone_editText_phone2, "13915000002");
		type(phone, R.id.update_phone_editText_verifyCode, sendCode(phone, "13915000002"));
		click(phone, R.id.add_update_car_info_button_operation);
		toast("原手机验证码错误，请重新获取！"); // the server checks the old phone's code too
		// The refused change leaves the stored phone as it was.
		assertEquals("13915000001", prefs("user").getString("user_phone", null));

		// Again with the right codes.
		UserUpdatePhoneActivity again = build(toPhone, UserUpdatePhoneActivity.class);
		// A fresh screen built from the same intent starts again at step 1.
		type(again, R.id.update_phone_editText_verifyCode, sendCode(again, "13915000001"));
		click(again, R.id.add_update_car_info_button_operation);
		// Step 2 is shown, and its check of the still-empty new phone does not run yet.
		assertEquals(View.VISIBLE, again.findViewById(R.id.update_phone_linearLayout2).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.update_phone_linearLayout1).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		type(again, R.id.update_phone_editText_phone2, "13915000002");
		code = sendCode(again, "13915000002");
		// A wrong new-phone code is refused before step 3, using the same pick-a-different-code
		// rule as in the register test.
		type(again, R.id.update_phone_editText_verifyCode, code.equals("000000") ? "000001" : "000000");
		click(again, R.id.add_update_car_info_button_operation);
		toast("您输入的验证码错误，请重新输入！");
		type(again, R.id.update_phone_editText_verifyCode, code);
		click(again, R.id.add_update_car_info_button_operation);
		// Step 3 only appears after the server has answered, so it is awaited.
		waitFor(() -> again.findViewById(R.id.update_phone_linearLayout3).getVisibility() == View.VISIBLE);
		assertEquals("手机号为：139****0002", text(again, R.id.update_phone_textView_phone3));
		// The device now stores the new phone under user_phone.
		assertEquals("13915000002", prefs("user").getString("user_phone", null));

		// Step 3's button closes the phone screen with 300. The profile then closes with 200, and
		// the main frame ends logged out.
		click(again, R.id.add_update_car_info_button_operation);
		returnTo(info, toPhone, again, 300);
		returnTo(main, toInfo, info, 200);
		assertEquals(View.GONE, main.findViewById(R.id.personal_relativeLayout_logout).getVisibility());
		// The old number no longer logs in, while the new one does with the unchanged password.
		assertEquals("0", post("login", "phone=13915000001&password=123456").getString("status"));
		assertEquals("1", post("login", "phone=13915000002&password=123456").getString("status"));
	}

	// ---------------------------------------------------------------- helpers

	private static void server() {
		// Clearing toasts here stops toast() from matching a message left by an earlier test or
		// step.
		TestSupport.server();
		ShadowToast.reset();
	}

	/** The main frame on its personal-centre page (page 2). */
	private static MainFrameActivity personal() {
		server();
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		// The account views live on the personal tab, so every main-frame test starts there.
		click(main, R.id.mainframe_rb_personal);
		return main;
	}

	/** Registers the phone (password 123456) on the server and stores its login as the login screen does. */
	private static void loginAs(String phone) throws Exception {
		server();
		register(phone);
		// Logging in through the server yields the member id and profile fields that the screens
		// read from preferences.
		JSONObject m = post("login", "phone=" + phone + "&password=123456").getJSONObject("data");
		// Only the keys the screens read are stored. The isNull test keeps a member without a name
		// as a null preference.
		prefs("user").edit().putString("user_id", m.getString("mId")).putString("user_phone", phone)
				.putString("user_password", "123456").putString("user_memberName", m.isNull("memberName") ? null : m.getString("memberName"))
				.putString("user_sex", m.getString("gender")).putString("user_birthday", m.getString("birthday"))
				.putString("user_address", m.getString("address")).commit();
	}

	/** Registers the phone (password 123456) on the server with the SMS code sent to it. */
	private static void register(String phone) throws Exception {
		// getCode makes the server record a code for the phone, and saveMember needs that code to
		// accept the registration.
		post("getCode", "phone=" + phone);
		post("saveMember", "phone=" + phone + "&password=123456&code=" + sms(phone));
	}

	/** The last SMS code the server sent to the phone, as its owner reads it there. */
	private static String sms(String phone) {
		return TestSupport.server().sentCode(phone);
	}

	/** Taps the phone screen's get-code button; returns the code sent to the phone once its countdown runs. */
	private static String sendCode(Activity a, String phone) throws Exception {
		click(a, R.id.update_phone_button_get_verifyCode);
		// Waiting for the countdown text keeps the code from being read before the request has
		// run.
		waitFor(() -> text(a, R.id.update_phone_button_get_verifyCode).endsWith("秒后重新获取"));
		return sms(phone);
	}

	/** A member path of the server, as the app posts it. */
	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/mobi/member/" + path).openConnection();
		// Enabling output makes HttpURLConnection send the form as a POST body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// With the "\\A" delimiter, next() returns the whole response body as one token.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs work the click posted to the main thread before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Clicks and returns the intent of the screen it started. */
	private static Intent clickTo(Activity a, int id) {
		click(a, id);
		// getNextStartedActivity removes the intent it returns, so each call sees only screens
		// started since the last one. A click that starts nothing yields null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T build(Intent intent, Class<T> type) {
		// A click that opened a different screen fails here. Building with the intent hands its
		// extras, such as isPersonal, to the new screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T open(Activity a, int id, Class<T> type) {
		return build(clickTo(a, id), type);
	}

	/** The child has finished with this result code; the parent that started it gets the result. */
	private static void returnTo(Activity parent, Intent started, Activity child, int resultCode) {
		assertTrue(child.isFinishing());
		assertEquals(resultCode, shadowOf(child).getResultCode());
		// The parent's own starting intent is passed so Robolectric can match the request code
		// that screen was started with.
		shadowOf(parent).receiveResult(started, resultCode, shadowOf(child).getResultIntent());
		// Idling lets the parent's onActivityResult work, such as redrawing the header, finish
		// before assertions.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The avatar's picture dialog, then one of its buttons; returns the picker intent started. */
	private static Intent pickFrom(Activity info, int button) {
		click(info, R.id.person_info_circleImageView_icon);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// The dialog's buttons start their picker for a result, so the intent is read from the
		// for-result queue.
		return shadowOf(info).getNextStartedActivityForResult().intent;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void fillCodeAndPasswords(Activity a, String prefix, String code, String password, String again) {
		// Field ids are found by name, so "register" resolves register_editText_verifyCode and
		// "reset_password" the same fields on the reset screen.
		type(a, a.getResources().getIdentifier(prefix + "_editText_verifyCode", "id", a.getPackageName()), code);
		type(a, a.getResources().getIdentifier(prefix + "_editText_password", "id", a.getPackageName()), password);
		type(a, a.getResources().getIdentifier(prefix + "_editText_verify_password", "id", a.getPackageName()), again);
	}

	/** Waits for the toast, then clears the toasts shown. */
	private static void toast(String text) throws Exception {
		// Many toasts follow a background request, hence the wait. Resetting afterwards means an
		// identical message in the next step must be shown again to match.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private static Bitmap solid(int colour, int size) {
		// A square ARGB bitmap of one colour makes the displayed picture checkable by a single
		// pixel.
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}

	/** The colour in the middle of the avatar's picture. */
	private static int avatarColour(Activity a, int id) {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		// Reading the centre pixel keeps the check away from the picture's edges.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
