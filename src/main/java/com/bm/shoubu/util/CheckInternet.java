/*
 * Reports whether an active network is connected, and shows a toast through ShowMessageUtil when
 * it is not.
 */
package com.bm.shoubu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络状态
 */
public class CheckInternet {

	/** 网络可用返回true，不可用时提示用户并返回false */
	public static boolean getNetwrokState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network, so the method shows the toast and
		// returns false instead of throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		ShowMessageUtil.showToast(context, "网络不可用，请检查网络");
		return false;
	}
}
