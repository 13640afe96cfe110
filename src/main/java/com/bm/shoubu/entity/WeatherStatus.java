/*
 * Serializable wrapper that holds a single Weather value in f1.
 */
package com.bm.shoubu.entity;

import java.io.Serializable;

public class WeatherStatus implements Serializable {
     private Weather f1;

	public Weather getF1() {
		return f1;
	}

	public void setF1(Weather f1) {
		this.f1 = f1;
	}
     
}
