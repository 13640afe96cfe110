/*
 * Starts a navigation screen on top of GPSBaseActivity, which supplies naviView, startList and
 * endList. onCreate hands the saved state to the navigation view and registers this activity as
 * its listener. It then reads start and end coordinates from the intent and adds one point to each
 * list.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.CustomTmcView;
import com.bm.shoubu.util.ShowMessageUtil;

/**
 * 导航界面
 */
public class GPSNaviActivity extends GPSBaseActivity {
	public static Activity mContext = null;
	// 自定义交通状况条
	private CustomTmcView myCustomTrafficBar;
	// 记录剩余距离
	private int remainingDistance;
	// 规划的线路
	private AMapNaviPath naviPath;
	private NaviInfo lastNaviInfo;
	NaviLatLng endLatlng = null;// 终点经纬度
	NaviLatLng startLatlng = null;// 起点经纬度
	private TextView tv_public_title = null;//标题
	private ImageView iv_left_return = null;//返回键
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_navi);
		// naviView comes from the base class; calling its onCreate with the saved state lets the
		// map view follow the activity's lifecycle.
		naviView = (AMapNaviView) findViewById(R.id.gps_navi_view);
		naviView.onCreate(savedInstanceState);
		// This compiles only if this activity or its base implements the view's listener type.
		naviView.setAMapNaviViewListener(this);
		mContext = this;
		initWidgetData();
	}

	
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("导航");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		// A missing extra yields 0, so an absent start becomes latitude 0, longitude 0. Start keys
		// carry a "start" prefix; end keys have none.
		double startLatitude = getIntent().getDoubleExtra("startlatitude", 0);
		double startLongitude = getIntent().getDoubleExtra("startlongitude", 0);
		ShowMessageUtil.showPrint("起始地经度", startLongitude);
		ShowMessageUtil.showPrint("起始地维度", startLatitude);
		startLatlng = new NaviLatLng(startLatitude, startLongitude);
		double endLatitude = getIntent().getDoubleExtra("latitude", 0);
		double endLongitude = getIntent().getDoubleExtra("longitude", 0);		
		ShowMessageUtil.showPrint("目的地经度", endLongitude);
		ShowMessageUtil.showPrint("目的地维度", endLatitude);
		endLatlng = new NaviLatLng(endLatitude, endLongitude);
		// 初始化起点
		startList.add(startLatlng);
		// 初始化终点
		endList.add(endLatlng);
	}
	public void onfinishActivity(View v) {
		finish();
	}
}
