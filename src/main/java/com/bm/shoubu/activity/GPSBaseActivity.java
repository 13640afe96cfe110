/*
 * Base activity that drives AMap driving navigation. onCreate registers this activity with the
 * AMapNavi singleton, and lifecycle calls are forwarded to naviView whenever one is set.
 * calculateRoute requests a route at most once, and only after the engine has initialised and both
 * point lists are non-empty. It is called from onResume and from onInitNaviSuccess, whichever
 * finds those conditions met first. onDestroy stops navigation, unregisters the listener and
 * destroys the engine.
 */
package com.bm.shoubu.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviLatLng;

/**
 * 导航基类：规划驾车路线并开始导航
 * The subclass sets naviView and fills startList/endList in its onCreate. The route is planned
 * once the engine reports it is ready (or in onResume), and guidance starts when it succeeds.
 */
public class GPSBaseActivity extends Activity implements AMapNaviViewListener, AMapNaviListener {
	// 驾车路线策略：默认
	private static final int DRIVING_DEFAULT = 0;
	protected AMapNaviView naviView;
	// 起点、终点
	protected List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
	protected List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
	private AMapNavi aMapNavi;
	/**
	 * Set only by onInitNaviSuccess.
	 */
	private boolean naviReady = false;// 导航引擎初始化完成
	/**
	 * Once true it never resets, so onResume after a pause does not plan again, and a failed plan
	 * is not retried.
	 */
	private boolean routePlanned = false;// 已发起路线规划

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the application context, not the activity, to obtain the engine.
		aMapNavi = AMapNavi.getInstance(getApplicationContext());
		aMapNavi.addAMapNaviListener(this);
	}

	// 规划路线：引擎就绪、起终点已填写且尚未规划
	private void calculateRoute() {
		// For example, if initialisation succeeds before onResume and the lists are already
		// filled, the route is requested from onInitNaviSuccess, and the later onResume skips it.
		// If the lists are empty at both moments, no route is requested.
		if (naviReady && !routePlanned && !startList.isEmpty() && !endList.isEmpty()) {
			routePlanned = true;
			aMapNavi.calculateDriveRoute(startList, endList, null, DRIVING_DEFAULT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (naviView != null) {
			naviView.onResume();
		}
		calculateRoute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (naviView != null) {
			naviView.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (naviView != null) {
			naviView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		if (naviView != null) {
			naviView.onDestroy();
		}
		// 停止并销毁导航
		aMapNavi.stopNavi();
		aMapNavi.removeAMapNaviListener(this);
		aMapNavi.destroy();
		super.onDestroy();
	}

	/********** AMapNaviListener **********/
	@Override
	public void onInitNaviSuccess() {
		naviReady = true;
		calculateRoute();
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Guidance starts as soon as a route is planned, using real GPS positioning.
		aMapNavi.startNavi(NaviType.GPS);
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
		Toast.makeText(this, "路线规划失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStartNavi(int naviType) {
	}

	/********** AMapNaviViewListener **********/
	@Override
	public void onNaviCancel() {
		finish();
	}

	@Override
	public boolean onNaviBackClick() {
		finish();
		return false;
	}
}
