package com.bm.shoubu;

import static com.bm.shoubu.TestSupport.texts;
import static com.bm.shoubu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bm.shoubu.activity.AppGuideActivity;
import com.bm.shoubu.activity.MainFrameActivity;
import com.bm.shoubu.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher activity runs as a device would run it, the welcome timer
 * leads to the guide, the guide to the main frame. Prints the screen reached and saves a
 * screenshot under target/. The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void startReachesMainFrame() throws Exception {
		TestSupport.server();
		TestSupport.setFix(34.261, 108.947, "陕西省", "西安市");

		Intent launch = TestSupport.context().getPackageManager()
				.getLaunchIntentForPackage(TestSupport.context().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

		// The welcome timer runs for three seconds of real time.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(AppGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(AppGuideActivity.class, guideIntent).setup().get();
		// The third guide picture opens the main frame.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide
				.findViewById(com.bm.shoubu.activity.R.id.guide_viewpager);
		pager.setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		Intent mainIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainFrameActivity.class.getName(), mainIntent.getComponent().getClassName());

		ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class, mainIntent).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MainFrameActivity main = controller.get();
		String shown = texts(main);
		System.out.println("Screen reached: " + main.getClass().getSimpleName());
		System.out.println("Texts: " + shown);
		assertTrue(shown.contains("首页"));

		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screenshot-main-frame.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(file.length() > 0 ? file : null);
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
