/*
 * Holds a result code string and an OilStatus body under the fields showapi_res_code and
 * showapi_res_body. Its getters and setters store and return these values without checking them.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.OilStatus;

public class OilBean{
    	private String showapi_res_code;
    	private OilStatus showapi_res_body;
    	public String getShowapi_res_code() {
    		return showapi_res_code;
    	}
    	public void setShowapi_res_code(String showapi_res_code) {
    		this.showapi_res_code = showapi_res_code;
    	}
    	public OilStatus getShowapi_res_body() {
    		return showapi_res_body;
    	}
    	public void setShowapi_res_body(OilStatus showapi_res_body) {
    		this.showapi_res_body = showapi_res_body;
    	}
    	
    	
    
}
