/*
 * One step of an exemption order: its text content and its date, both unparsed strings.
 */
package com.bm.shoubu.entity;

/**
 * 免检订单的步骤
 */
public class MianJianOrderStep {

	private String content;
	private String date;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

}
