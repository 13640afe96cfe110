/*
 * A single ad entry that holds only the image address to show.
 */
package com.bm.shoubu.custom;

/**
 * 广告
 */
public class ADInfo {

	private String picUrl;	// 图片地址

	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
