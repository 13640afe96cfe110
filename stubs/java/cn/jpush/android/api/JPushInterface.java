/*
 * Stand-in for JPushInterface of the JPush SDK (a push service; the old SDK with this API is not
 * served by any registry). It receives nothing and shows nothing: it keeps what the app gives it
 * (the alias, the tags, whether push is stopped), and reports code 0 to a TagAliasCallback on the
 * main looper. For runs: getAlias(), getTags() and isPushStopped(context) read that state.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	private static boolean initialized;
	private static boolean pushStopped;
	private static String alias;
	private static Set<String> tags;

	private JPushInterface() {
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	public static void clearAllNotifications(Context context) {
		// the stand-in never shows a notification
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		setAliasAndTags(context, alias, tags);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
