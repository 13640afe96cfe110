/*
 * Stand-in for NaviType of the AMap navigation SDK (not served by any registry): the kinds of
 * guidance AMapNavi.startNavi takes.
 */
package com.amap.api.navi.enums;

public class NaviType {
	public static final int GPS = 1;
	public static final int EMULATOR = 2;
}
