/*
 * Stand-in for JPushInterface of the JPush SDK (a push service; the old SDK with this API is not
 * served by any registry). It receives nothing and shows nothing, and reports code 0 to a
 * TagAliasCallback on the main looper.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	private JPushInterface() {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void clearAllNotifications(Context context) {
		// the stand-in never shows a notification
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
