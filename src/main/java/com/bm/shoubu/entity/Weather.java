/*
 * Two strings for a condition text and a temperature text; nothing here parses or validates them.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

/**
 * 天气
 */
public class Weather implements Serializable {

	private String weather;
	private String today;	// 温度

	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getToday() {
		return today;
	}
	public void setToday(String today) {
		this.today = today;
	}

}
