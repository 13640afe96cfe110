/*
 * Serializable holder for four string values named p0, p90, p93 and p97. Each one is stored and
 * returned exactly as given, so numeric values arrive and leave as text.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

public class Oil implements  Serializable{
     private String p0;
	 private String p90;
	 private String p93;
     private String p97;
	public String getP0() {
		return p0;
	}
	public void setP0(String p0) {
		this.p0 = p0;
	}
	public String getP90() {
		return p90;
	}
	public void setP90(String p90) {
		this.p90 = p90;
	}
	public String getP93() {
		return p93;
	}
	public void setP93(String p93) {
		this.p93 = p93;
	}
	public String getP97() {
		return p97;
	}
	public void setP97(String p97) {
		this.p97 = p97;
	}
	
	
}
