/*
 * Holder for the login reply: the status, a msg text from the server, and the logged-in Member in
 * data.
 */
package com.bm.shoubu.bean;

import com.bm.shoubu.entity.Member;

/**
 * 登录返回
 */
public class MemberBean {

	private String status;	// 1成功 0失败
	private String msg;
	private Member data;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public Member getData() {
		return data;
	}
	public void setData(Member data) {
		this.data = data;
	}

}
