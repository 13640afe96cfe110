/*
 * Shows a map of nearby new-car plate points and navigates to a chosen one. Location updates start
 * in initData; the first successful fix after a start or reset asks the server for points around
 * it, moves the camera and adds an own-position marker. Each point marker carries its CarPlate
 * record; tapping its info window stores the target coordinates and offers an external map app or
 * built-in navigation. Built-in navigation needs GPS, sets isNavi and restarts location, and the
 * next fix opens GPSNaviActivity. The flags isFirst, isZoom and isNavi are shared by the location
 * callback, the buttons and onResume.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.bm.shoubu.bean.CarPlateBean;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.entity.CarPlate;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * [新车挂牌分布的界面]
 */
public class NewCarRegisteredActivity extends Activity {

	/**
	 * Static reference to the current instance, set in onCreate and used as the Context for the
	 * location client, dialogs and toasts.
	 */
	public static Activity mContext = null;
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private ImageView iv_location = null;

	private MapView mapView = null;
	private AMap aMap = null;
	private UiSettings mUiSettings = null;
	private List<CarPlate> list_carPlate = null;
	// 判断是否是第一次定位(false:不是  true:第一次定位)
	private boolean isFirst = true;
	// 判断是否开始导航(false:不是  true:开始导航)
	private boolean isNavi = false;
	
	/**
	 * Last tapped marker, so a later map tap can close its info window.
	 */
	Marker front_marker = null;				// 地图上Marker标签上一次点击的值
	/**
	 * Own-position marker from the latest first fix; its title is compared in onInfoWindowClick.
	 */
	Marker loaction_marker = null;
	
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	// 判断是否缩放(false:不缩放  true:缩放)
	private boolean isZoom = true;
	private LocationManager locationManager = null;
	/**
	 * Target of the chosen plate point, written in onInfoWindowClick and read both for the
	 * external map URI and for the GPSNaviActivity extras.
	 */
	private double longitude = 0 ;
	private double latitude = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_car_registered);
		mContext = this;
		initData(savedInstanceState);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(Bundle savedInstanceState) {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("新车挂牌");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		iv_location = (ImageView) findViewById(R.id.public_iv_location);
		iv_location.setVisibility(View.VISIBLE);
		iv_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset isFirst so the next fix fetches points again and re-adds the own marker;
				// isZoom false makes the camera only move, keeping the user's zoom; clear removes
				// the old markers so they are not duplicated.
				isFirst = true;
				isZoom = false;
				aMap.clear();
			}
		});
		mapView = (MapView) findViewById(R.id.new_car_registered_mapView);
		// The MapView must get the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();				// 从该容器中获取到地图对象的操作接口aMap
			mUiSettings = aMap.getUiSettings();
		}
		
		mLocationClient = new AMapLocationClient(mContext);
		mUiSettings.setZoomPosition(1);			// 设置放大缩小按钮显示位置：右中
		mUiSettings.setLogoPosition(2);			// logo的位置：右下
		list_carPlate = new ArrayList<CarPlate>();
		
		// 初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		// 定位模式-设置高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否返回地址信息
		mLocationOption.setNeedAddress(true);

		// 设置是否开启WIFI扫描
		mLocationOption.setWifiActiveScan(true);
		
		// 设置是否允许模拟位置，不允许模拟位置
		mLocationOption.setMockEnable(false);
		
		// 设置定位间隔, 单位毫秒
		mLocationOption.setInterval(2000);
		
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		
		// 获取定位服务，用于判断GPS是否打开
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 启动定位
		mLocationClient.startLocation();
		
		// The location listener is attached here, after startLocation; results arrive
		// asynchronously every 2000 ms.
		WidgetListener();
	}
	
	/**
	 * 设置监听
	 */
	private void WidgetListener() {
		// 定位后得到定位结果，回调函数
		mLocationClient.setLocationListener(new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// A null result or a nonzero error code is only logged; the map and flags stay
				// unchanged.
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == 0) {
						// 定位成功回调信息，设置相关消息
						amapLocation.getLocationType();		// 获取当前定位结果来源，如网络定位结果，详见定位类型表
						amapLocation.getLatitude();			// 获取纬度
						amapLocation.getLongitude();		// 获取经度
						ShowMessageUtil.showPrint("定位经度", amapLocation.getLongitude() + "");
						ShowMessageUtil.showPrint("定位维度", amapLocation.getLatitude() + "");
						mapView.setVisibility(View.VISIBLE);
						
						// 此处是为了在重新定位时重新获取新车挂牌的分布点
						if (isFirst) {
							findCarPlateInfo(amapLocation.getLongitude() + "", amapLocation.getLatitude() + "");			// 请求新车挂牌分布点接口
							LatLonPoint mPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
							
							// Zoom level 10 is applied only while isZoom is still true, i.e.
							// before the locate button or onResume has reset it.
							if (isZoom) {
								// 缩放到当前位置
								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(mPoint), 10));
							} else {
								// 移动到当前位置
								aMap.animateCamera(CameraUpdateFactory.changeLatLng(convertToLatLng(mPoint)));
							}
							
							// Anchor 0.5,0.5 centres the icon on the position.
							Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_checkstation_blue)));
							marker.setPosition(convertToLatLng(mPoint));
							marker.setTitle("我的位置");
							marker.setSnippet(amapLocation.getAddress());
							loaction_marker = marker;
							isFirst = false;
						}
						
						// isNavi is set by the built-in navigation button or after returning from
						// GPS settings; the fix supplies the start point, and the flag is cleared
						// so later fixes don't open navigation again.
						if (isNavi) {
							Intent intent = new Intent(mContext, GPSNaviActivity.class);
							intent.putExtra("startlatitude", amapLocation.getLatitude());
							intent.putExtra("startlongitude", amapLocation.getLongitude());
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
							startActivity(intent);
							isNavi = false;
						}
						
					} else {
						//显示定位失败信息
						ShowMessageUtil.showPrint("ErrCode", amapLocation.getErrorCode() + "");
						ShowMessageUtil.showPrint("errInfo", amapLocation.getErrorInfo() + "");
					}
				}
			}
		});// 设置定位监听
		
		// 对marker标注物设置点击监听事件,返回用户点击的maker。
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Zooms to level 14 on the tapped marker; returning false keeps the map's default
				// handling, which shows the info window.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
				front_marker = marker;
				return false;
			}
		});
		
		// 对地图的监听
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				if (front_marker != null) {
					front_marker.hideInfoWindow();
				}
			}
		});
		
		// 对信息窗口的点击监听事件
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Closes the previously tapped marker's info window unless the clicked marker
				// carries the own-position title.
				if (!loaction_marker.getTitle().equals(marker.getTitle())) {
					if (front_marker != null) {
						front_marker.hideInfoWindow();
					}
				}
				
				// Only plate markers get an object from setObject, so the own-position marker
				// yields null here.
				CarPlate carPlate = (CarPlate) marker.getObject();
				// 自己位置的标记没有挂牌点信息
				if (carPlate == null) {
					return;
				}
				longitude = carPlate.getLongitude();
				latitude = carPlate.getLatitude();
				
				// 弹出导航的选择dialog
				showDialog();
				
				ShowMessageUtil.showPrint("点击的信息窗口标题", carPlate.getCpName());
			}
		});
	}
	
	/**
	 * 判断是否安装了指定包名的应用
	 * @param packagename
	 * @return
	 */
	private boolean isInstall(String packagename){
		//根据包管理器里有没有该包判断是否安装
		try {
			// Throws NameNotFoundException when the package is absent, which maps to false.
			getPackageManager().getPackageInfo(packagename, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode + "=requestCode==============resultCode=" + resultCode);
		// Request code 0 comes from the GPS settings screen opened in hintOpenGPS, which returns
		// RESULT_CANCELED; if GPS is now on, this continues as the built-in navigation button
		// does.
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isNavi = true;
				mLocationClient.startLocation();
			}
		}
	}
	
	/**
	 * 弹出导航选择dialog
	 */
	private void showDialog() {
		// Reuses a two-button dialog layout and relabels its buttons as the two navigation
		// choices.
		final Dialog dialog = new Dialog(mContext, R.style.customDialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View subview = inflater.inflate(R.layout.activity_uploading_pic_dialog, null);
		TextView tv_hint = (TextView) subview.findViewById(R.id.uploading_dialog_textView_hint);
		Button but_camera = (Button) subview.findViewById(R.id.uploading_dialog_button_camera);
		Button but_gallery = (Button) subview.findViewById(R.id.uploading_dialog_button_gallery);
		tv_hint.setText("导航选择");
		but_camera.setText("高德导航");
		but_gallery.setText("内置导航");
		dialog.setContentView(subview);
		
		// 点击高德导航
		but_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// The URI is launched only when that package is installed; Intent.getIntent
					// parses it and may throw URISyntaxException, which is only printed.
					if(isInstall("com.autonavi.minimap")){
						Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=首布审车&lat=" + latitude
								+ "&lon=" + longitude + "&dev=2");
						startActivity(intent);
					}else{
						ShowMessageUtil.showToast(mContext, "您还没有安装高德地图！");
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});
		
		// 点击内置导航
		but_gallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without GPS, navigation isn't started; the prompt leads to settings and
				// onActivityResult resumes the flow.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					isNavi = true;
					mLocationClient.startLocation();
				} else {
					// 提示打开GPS
					hintOpenGPS();
				}
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 提示打开GPS
	 */
	private void hintOpenGPS() {
		final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("需要打开GPS才能导航，现在打开GPS?");
		dialog.setOnConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started for result with request code 0, which onActivityResult checks.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 根据经纬度去服务器获取周边的新车挂牌的经纬度信息
	 * @param longitude 当前位置的经度
	 * @param latitude  当前位置的纬度
	 */
	private void findCarPlateInfo(String longitude, String latitude) {
		final String url = "http://carservice.example/mobi/carplate/carPlateList";
		FinalHttp finalHttp = new FinalHttp();
		// Timeout of 15000 ms, i.e. 15 seconds.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		// Sent as "longitude,latitude"; for example longitude 116.4 and latitude 39.9 give
		// "116.4,39.9".
		params.put("setOut", longitude + "," + latitude);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Loading dialog created in onStart and dismissed in onSuccess or onFailure.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// A response arriving after the activity is finishing is dropped, so no markers go
				// onto a map being destroyed.
				if (isFinishing()) {
					return;		// 界面已关闭：不往已销毁的地图加点，加载框随界面移除
				}
				ShowMessageUtil.showPrint("新车挂牌分布", t.toString());
				Gson gson = new Gson();
				// Status "1" means success; any other status shows the timeout toast, and a null
				// status shows its own toast.
				CarPlateBean carPlateBean = gson.fromJson(t.toString(), CarPlateBean.class);
				String status = carPlateBean.getStatus();
				if (status != null) {
					if (status.equals("1")) {
						ShowMessageUtil.showPrint("数量", carPlateBean.getData().size());
						for (int i = 0; i < carPlateBean.getData().size(); i++) {
							// Each returned item becomes one marker whose object is that item,
							// later read back in onInfoWindowClick.
							Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_new_car_registered)));
							// LatLonPoint takes latitude first, then longitude.
							LatLonPoint mPoint = new LatLonPoint(carPlateBean.getData().get(i).getLatitude(),
									carPlateBean.getData().get(i).getLongitude());
							marker.setPosition(convertToLatLng(mPoint));
							marker.setTitle(carPlateBean.getData().get(i).getCpName());
							marker.setSnippet("地址：" + carPlateBean.getData().get(i).getCpPosition());
							marker.setObject(carPlateBean.getData().get(i));
						}
					} else {
						Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "状态为空！", Toast.LENGTH_SHORT).show();
				}
				// Reached on all three status branches, so the loading dialog closes whatever the
				// status.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shown before its content view is set.
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View subview = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(subview);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isFinishing()) {
					return;		// 界面已关闭，加载框随界面移除
				}
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 把LatLonPoint对象转化为LatLng对象
	 * @param latLonPoint
	 * @return
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) { 
		// Copies latitude and longitude unchanged; only the type differs.
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()); 
	}
	
	/**
	 * 把LatLng对象转化为LatLonPoint对象
	 * @param latlon
	 * @return
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon) { 
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}
	
	/**
	 * 返回键的点击事件
	 * @param view
	 */
	public void onfinishActivity(View view) {
		this.finish();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView.onResume (),重新绘制加载地图
		mapView.onResume();
		ShowMessageUtil.showPrint("新车挂牌分布onResume", "");
		// onResume also runs right after onCreate; isFirst is then still true, so only the else
		// branch restarts location. Once a fix has been handled, the map is cleared and flags
		// reset so points are fetched again, moving without zooming.
		if (!this.isFirst) {
			this.isFirst = true;
			this.isZoom = false;
			aMap.clear();
			mLocationClient.startLocation();
		} else {
			// 第一次定位结果到来前离开（或点定位后离开），onPause停止了定位，回来重新开始
			mLocationClient.startLocation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
		mapView.onPause();
		// 停止定位
		mLocationClient.stopLocation();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location client is destroyed after super.onDestroy, before the map view.
		mLocationClient.onDestroy();	// 销毁定位客户端 销毁定位的资源
		//在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
		mapView.onDestroy();
	}
}
