/*
 * Stand-in for SendStrategyEnum of the Baidu mobile statistics SDK (com.baidu.mobstat, a
 * statistics service not served by any registry): when StatService would send its log.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
