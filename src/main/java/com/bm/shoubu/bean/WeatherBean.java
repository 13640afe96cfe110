/*
 * Holds a result code string and a WeatherStatus body under showapi_res_code and showapi_res_body,
 * with the same shape as the oil response bean. It does no checking, and both values stay null
 * until set.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.WeatherStatus;

/**
 * 
 * Class: WeatherBean
 * Description: 获取天气从网络上接口，现在只要了其中的一部分信息
 */
public class WeatherBean{
    	private String showapi_res_code;
    	private WeatherStatus showapi_res_body;
    	public String getShowapi_res_code() {
    		return showapi_res_code;
    	}
    	public void setShowapi_res_code(String showapi_res_code) {
    		this.showapi_res_code = showapi_res_code;
    	}
    	public WeatherStatus getShowapi_res_body() {
    		return showapi_res_body;
    	}
    	public void setShowapi_res_body(WeatherStatus showapi_res_body) {
    		this.showapi_res_body = showapi_res_body;
    	}
    	
    	
    
}
