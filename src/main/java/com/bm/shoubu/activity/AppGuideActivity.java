/*
 * Shows a swipeable guide of three images on first launch and otherwise goes straight to
 * MainFrameActivity. onStart reads isFirstOpenApp from the "guide" preferences and redirects when
 * it is false. onStop writes false, so the guide appears only until the activity stops once.
 * Tapping the last image also opens the main screen.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AppGuideActivity extends Activity {
	public static Activity mContext = null;
	private ViewPager mViewPager = null;
	private ImageView mImageView = null;
	private List<View> mList = null;
	private GuideViewpager mGuideViewpager = null;
	private SharedPreferences mPreferences = null;
	/**
	 * Read in onStart with a default of true when the key is absent, and written back as false in
	 * onStop.
	 */
	private boolean isFirstOpenApp;// 判断是不是第一次启动应用，true：第一次启动；false：不是第一次启动；

	private Integer[] mGuideImage = { R.drawable.ic_guide1,
			R.drawable.ic_guide2, 
			R.drawable.ic_guide3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);
		mContext = this;
		mPreferences = getSharedPreferences("guide",Context.MODE_WORLD_READABLE);
		mList = new ArrayList<View>();
		for(int i =0; i < mGuideImage.length; i++){	
			mImageView = new ImageView(this);
			// Since i never reaches the array length, the modulo leaves i unchanged and each image
			// is used once.
			mImageView.setBackgroundResource(mGuideImage[i%mGuideImage.length]);
			mList.add(mImageView);
		}
		mViewPager = (ViewPager)findViewById(R.id.guide_viewpager);
		mGuideViewpager = new GuideViewpager(this,mList);
		mViewPager.setAdapter(mGuideViewpager);
		// Only the last page gets a click listener, so the earlier pages can only be swiped.
		mList.get(mGuideImage.length-1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,MainFrameActivity.class));// 跳转主页
				AppGuideActivity.this.finish();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, not just the first one, so a returning user is redirected
		// before seeing any page.
		isFirstOpenApp = mPreferences.getBoolean("isFirstOpenApp", true);
		if(!isFirstOpenApp){
			startActivity(new Intent(mContext,MainFrameActivity.class));// 跳转主页
			finish();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences.Editor edit = mPreferences.edit();
		// Commits even when nothing was put, which leaves stored values unchanged.
		if(isFirstOpenApp){
			edit.putBoolean("isFirstOpenApp", false);
		}
		edit.commit();
	}
	
	/**
	 * Pages over views that were built in advance. instantiateItem adds the view at the given
	 * position to the pager and returns that view as the page key, isViewFromObject compares by
	 * identity, and destroyItem removes the view again.
	 */
	public class GuideViewpager extends PagerAdapter {
		Context mContext = null;
		List<View> mList = null;
		
		public GuideViewpager(Context mContext,List<View> mList){
			this.mContext = mContext;
			this.mList = mList;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		// 销毁
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}
		@Override
		// 初始化
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mList.get(position));
			return mList.get(position);
		}
	}
	
}
