/*
 * Sets up the shared ImageLoader singleton with default settings once, when the process starts,
 * before any screen asks it to show images.
 */
package com.bm.shoubu.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口，初始化图片加载器（个人中心头像、免检图片都用它显示）
 */
public class ShouBuApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
