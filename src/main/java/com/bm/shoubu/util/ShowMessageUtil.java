/*
 * Wraps debug logging and short toasts so callers can pass null values without checks.
 */
package com.bm.shoubu.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bm.shoubu.activity.BuildConfig;

/**
 * 打印日志和弹出提示
 */
public class ShowMessageUtil {

	/** 调试日志，只在debug包打印；msg可以为null */
	public static void showPrint(String tag, Object msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null tag or message into "null", so Log never receives null.
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}

	/** 短时间的Toast提示 */
	public static void showToast(Context context, String msg) {
		// A null context or message shows nothing instead of failing.
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
