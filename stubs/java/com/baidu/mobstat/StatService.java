/*
 * Stand-in for StatService of the Baidu mobile statistics SDK (com.baidu.mobstat, a statistics
 * service not served by any registry). It keeps the settings it is given and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	private static int sessionTimeOut;
	private static int exceptionLogOn;
	private static int logSenderDelay;
	private static SendStrategyEnum sendStrategy = SendStrategyEnum.APP_START;
	private static int sendInterval;
	private static boolean onlyWifi;
	private static boolean debugOn;

	private StatService() {
	}

	public static void setSessionTimeOut(int seconds) {
		sessionTimeOut = seconds;
	}

	public static void setOn(Context context, int flag) {
		exceptionLogOn = flag;
	}

	public static void setLogSenderDelayed(int seconds) {
		logSenderDelay = seconds;
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
			boolean wifiOnly) {
		sendStrategy = strategy;
		sendInterval = interval;
		onlyWifi = wifiOnly;
	}

	public static void setDebugOn(boolean on) {
		debugOn = on;
	}

	// Page statistics: nothing is counted or sent
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
