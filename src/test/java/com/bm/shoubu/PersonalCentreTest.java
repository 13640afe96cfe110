/*
 * Robolectric tests for the personal centre's verification, feedback, help and about-us rows, run
 * against the in-process backend. Each test opens its screen through open(), which also checks
 * that the launching intent carries the user id stored in the "user" preferences. Pictures enter
 * through fake camera or gallery results built by camera() and gallery(), and native graphics mode
 * lets the gallery picture be really compressed to JPEG. Screens are read once the shown and idle
 * Callables report that the loading dialog is closed.
 */
package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.prefs;
import static com.bm.shoubu.TestSupport.texts;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.shoubu.activity.AboutUsActivity;
import com.bm.shoubu.activity.CompanyRZActivity;
import com.bm.shoubu.activity.FeedbackActivity;
import com.bm.shoubu.activity.HelpCentreActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.PersonRZActivity;
import com.bm.shoubu.activity.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre's verification, feedback, help and about-us rows, with the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCentreTest {

	@Before
	public void setUp() {
		// The server is only started here; these tests do not restore its state afterwards.
		TestSupport.server();
	}

	/** Member 1002's real-name verification failed: cause, hotline, resubmit with three pictures, under review. */
	@Test
	public void realNameVerification() throws Exception {
		TestSupport.loggedIn();
		// Switches to member 1002 after logging in.
		prefs("user").edit().putString("user_id", "1002").commit();
		final Activity rz = open(R.id.personal_relativeLayout_person_rz, PersonRZActivity.class);
		waitFor(shown(rz, R.id.person_rz_linearLayout_failure));
		assertEquals("身份证照片模糊，请上传清晰照片", text(rz, R.id.person_rz_textView_failure_cause));
		// The screen copies the server's failed state, 3, into the preferences.
		assertEquals("3", prefs("user").getString("user_nameAuth", null));

		// Confirming the hotline dialog starts a call intent to the hotline number.
		rz.findViewById(R.id.person_rz_one_key_consult3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_box_button_confirm).performClick();
		Intent call = shadowOf(rz).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());

		rz.findViewById(R.id.person_rz_button_anew_submit).performClick();
		assertTrue(rz.findViewById(R.id.person_rz_scrollView).isShown());
		// The first missing picture is reported first, so this submit, made with none, asks for
		// the front photo.
		rz.findViewById(R.id.person_rz_button_submit).performClick();
		assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
		Bitmap photo = camera(rz, R.id.person_rz_imageView_pic1);
		// assertSame: the very Bitmap from the result intent is displayed.
		assertSame(photo, ((BitmapDrawable) ((ImageView) rz.findViewById(R.id.person_rz_imageView_pic1)).getDrawable()).getBitmap());
		gallery(rz, R.id.person_rz_imageView_pic2);
		rz.findViewById(R.id.person_rz_button_submit).performClick();
		assertEquals("请上传手持身份证照片", ShadowToast.getTextOfLatestToast());
		gallery(rz, R.id.person_rz_imageView_pic3);
		rz.findViewById(R.id.person_rz_button_submit).performClick();
		waitFor(shown(rz, R.id.person_rz_linearLayout_await));
		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		// After submitting, the preference holds 1, under review.
		assertEquals("1", prefs("user").getString("user_nameAuth", null));

		// The backend holds it: a fresh screen shows it under review whatever the preference says.
		prefs("user").edit().putString("user_nameAuth", "0").commit();
		Activity again = Robolectric.buildActivity(PersonRZActivity.class, rz.getIntent()).setup().get();
		waitFor(shown(again, R.id.person_rz_linearLayout_await));
		assertEquals("1", prefs("user").getString("user_nameAuth", null));
	}

	/** Company verification: 1002's has passed; 1001 fills the form (missing fields refused) and waits for review. */
	@Test
	public void companyVerification() throws Exception {
		TestSupport.loggedIn();
		prefs("user").edit().putString("user_id", "1002").commit();
		Activity passed = open(R.id.personal_relativeLayout_company_rz, CompanyRZActivity.class);
		waitFor(shown(passed, R.id.company_rz_relativeLayout_succeed));
		// Member 1002 is expected to have passed company verification, stored as 2.
		assertEquals("2", prefs("user").getString("user_companyAuth", null));

		TestSupport.loggedIn();
		final Activity rz = open(R.id.personal_relativeLayout_company_rz, CompanyRZActivity.class);
		waitFor(idle());
		assertTrue(rz.findViewById(R.id.company_rz_scrollView).isShown());
		int[] fields = {R.id.company_rz_editText_companyName, R.id.company_rz_editText_contacts,
				R.id.company_rz_editText_phone, R.id.company_rz_editText_address, R.id.company_rz_editText_address_detail};
		String[] values = {"西安某某运输有限公司", "王经理", "02988886666", "陕西省西安市", "未央区凤城八路1号"};
		// When i is 3 the first three fields are filled and the address is still empty, so that
		// submit is refused with the address message.
		for (int i = 0; i < fields.length; i++) {
			if (i == 3) {
				rz.findViewById(R.id.company_rz_button_submit).performClick();
				assertEquals("请输入企业地址", ShadowToast.getTextOfLatestToast());
			}
			((EditText) rz.findViewById(fields[i])).setText(values[i]);
		}
		gallery(rz, R.id.company_rz_imageView_pic1);
		gallery(rz, R.id.company_rz_imageView_pic2);
		// Two of three pictures are present, so the legal person's ID photo is asked for.
		rz.findViewById(R.id.company_rz_button_submit).performClick();
		assertEquals("请上传法人身份证照片", ShadowToast.getTextOfLatestToast());
		camera(rz, R.id.company_rz_imageView_pic3);
		rz.findViewById(R.id.company_rz_button_submit).performClick();
		waitFor(shown(rz, R.id.company_rz_linearLayout_await));
		assertTrue(texts(rz).contains("正在审核中"));
		// The company state is stored as 1, under review.
		assertEquals("1", prefs("user").getString("user_companyAuth", null));
	}

	/** Feedback: text required, a picture optional; a login the server does not know is refused. */
	@Test
	public void feedback() throws Exception {
		TestSupport.loggedIn();
		final Activity fb = open(R.id.personal_relativeLayout_feedback, FeedbackActivity.class);
		fb.findViewById(R.id.feedback_button_submit).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.feedback_editText_content)).setText("希望增加夜间审车时段");
		// The picture is optional, but one is added to show that it appears.
		gallery(fb, R.id.feedback_imageView_select_pic);
		assertTrue(fb.findViewById(R.id.feedback_imageView_pic).isShown());
		fb.findViewById(R.id.feedback_button_submit).performClick();
		// Waits for the screen to finish after a successful submit.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fb.isFinishing();
			}
		});
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());

		// An id the server does not know makes it answer with a request to log in, and the screen
		// stays open.
		prefs("user").edit().putString("user_id", "9999").commit();
		Activity stale = open(R.id.personal_relativeLayout_feedback, FeedbackActivity.class);
		((EditText) stale.findViewById(R.id.feedback_editText_content)).setText("反馈");
		stale.findViewById(R.id.feedback_button_submit).performClick();
		waitFor(idle());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(stale.isFinishing());
	}

	/** Help centre sections open to their text; about us shows the page. */
	@Test
	public void helpAndAbout() throws Exception {
		TestSupport.loggedIn();
		Activity help = open(R.id.personal_relativeLayout_help, HelpCentreActivity.class);
		ExpandableListView list = (ExpandableListView) help.findViewById(R.id.help_centre_expandableListView);
		// The child text appears only after group 0 is expanded by the item click.
		assertFalse(texts(help).contains("忘记密码"));
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(help).contains("帮助中心 | 一、账户管理 | 1.注册"));
		assertTrue(texts(help).contains("2.忘记密码"));

		Activity about = open(R.id.personal_relativeLayout_about_us, AboutUsActivity.class);
		assertTrue(texts(about).startsWith("关于我们 | 车主服务 | 版本 1.0"));
	}

	/** Logged out, the rows ask to log in and open nothing. */
	@Test
	public void notLoggedIn() {
		// No loggedIn() call here, so the user counts as logged out.
		MainFrameActivity main = personalCentre();
		main.findViewById(R.id.personal_relativeLayout_person_rz).performClick();
		assertEquals("您还没有登录，是否登录？", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.public_dialog_box_textview_message)).getText().toString());
		// Only the login dialog appears; no screen is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	private MainFrameActivity personalCentre() {
		// Builds a fresh main screen and idles the looper so the personal tab's rows exist.
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		main.findViewById(R.id.mainframe_rb_personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps a row of the personal centre and starts the screen it opens. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		MainFrameActivity main = personalCentre();
		main.findViewById(row).performClick();
		// The row starts its screen without a result, so it is read with getNextStartedActivity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The extra must match the stored id, which is also how member 1002 reaches the screens.
		assertEquals(prefs("user").getString("user_id", null), intent.getStringExtra("user_id"));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the picture view, chooses the camera and returns a photo. */
	private Bitmap camera(Activity activity, int picView) {
		Intent request = choose(activity, picView, R.id.uploading_dialog_button_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// A 120×90 solid bitmap returned in the "data" extra, as a camera capture returns its
		// thumbnail.
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return photo;
	}

	/** Taps the picture view, chooses the gallery and picks a JPEG from it. */
	private void gallery(Activity activity, int picView) {
		Intent request = choose(activity, picView, R.id.uploading_dialog_button_gallery);
		assertEquals(Intent.ACTION_PICK, request.getAction());
		// A 1280×960 picture encoded as JPEG at quality 90, served from a content URI built from
		// the view id, so each picture view gets its own URI.
		Bitmap picture = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xffcc6633);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/" + picView);
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private Intent choose(Activity activity, int picView, int button) {
		activity.findViewById(picView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// The choice dialog must close once a source is picked.
		assertFalse(dialog.isShowing());
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> shown(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// True only when the view is shown and the loading dialog is closed.
				return activity.findViewById(id).isShown() && idle().call();
			}
		};
	}

	/** No request running: the latest dialog (the loading dialog) is closed. */
	private static Callable<Boolean> idle() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Calls isShowing on whatever dialog was shown last.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		};
	}
}
