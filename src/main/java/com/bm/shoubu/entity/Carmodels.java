/*
 * Wraps a single model name string with a getter and setter.
 */
package com.bm.shoubu.entity;

/**
 * 车型
 */
public class Carmodels {

	private String modelName;

	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

}
