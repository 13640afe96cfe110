/*
 * Shows a map of inspection stations around the user's current position. The chain starts in
 * getCurrentDate, called on becoming visible, on resume or from the locate button. It fetches the
 * server time, turns it into the date and am_pm query values, then starts the location client. The
 * first fix after isFirst is set posts a station query with those values and the coordinates,
 * moves the camera and draws a "my position" marker. Station markers carry their Checkstation, so
 * an info-window tap can store the destination and offer navigation. Choosing built-in navigation
 * restarts location with isNavi set, so the next fix opens GPSNaviActivity.
 */
package com.bm.shoubu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.bm.shoubu.activity.GPSNaviActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.bean.CheckstationBean;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.entity.Checkstation;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站点分布
 */
public class CheckstationFragment extends Fragment {

	private View view;
	private TextView tv_title = null;
	private ImageView iv_location = null;
	private MapView mapView = null;
	private AMap aMap = null;
	private UiSettings mUiSettings = null;
	/**正在更新图标**/
	private LinearLayout llayout_point_main = null;

	/**
	 * Server time in milliseconds from getCurrentDate; date and am_pm below are derived from it
	 * and sent with every station query.
	 */
	private long current_date = 0;
	private String date = "";
	private String am_pm = "";
	private List<Checkstation> list_Checkstation = null;
	//判断是不是第一次进入
	private boolean isFirst = true;
	//判断是不是进入导航
	private boolean isNavi = false;
	//点击后的上一个点窗口
	Marker front_marker = null;
	//当前定位点地址窗口
	Marker loaction_marker = null;
	
	// 声明AMapLocationClient类对象
	public AMapLocationClient mLocationClient = null;
	// 声明mLocationOption对象
	public AMapLocationClientOption mLocationOption = null;
	
	//判断是不是缩放地图
    private boolean isZoom = true;
    
    private LocationManager locationManager = null;//GPS服务
	
	/**
	 * Destination of the station whose info window was last tapped, read by the external-app URI
	 * and by the location listener when isNavi is set.
	 */
	private double longitude = 0;
	private double latitude = 0;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_checkstation, null, false);
		
		// initData looks up every child through view, so view must be inflated before this call.
		initData(savedInstanceState);

		return view;
	}
	
	
	/**
	 * On becoming visible, the server-time request starts the chain that ends in locating and
	 * loading stations. When hidden, markers are cleared and both flags reset, so the next showing
	 * reloads and zooms to level 10 again. aMap is only assigned in initData, so before the view
	 * exists the hidden branch does nothing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		ShowMessageUtil.showPrint("站点显示", isVisibleToUser);
		if (isVisibleToUser) {
			getCurrentDate();
		}else{
			if (aMap!=null) {
				aMap.clear();
				isFirst = true;
				isZoom = true;
				mLocationClient.stopLocation();
			}
		}
	}
	

	private void initData(Bundle savedInstanceState) {
		tv_title = (TextView) view.findViewById(R.id.public_tv_title);
		tv_title.setText("站点分布");
		iv_location = (ImageView) view.findViewById(R.id.public_iv_location);
		iv_location.setVisibility(View.VISIBLE);
		// Locate button: isFirst makes the next fix reload stations and redraw the own-position
		// marker, and isZoom false makes the camera only pan, keeping the user's zoom.
		iv_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isFirst = true;
				isZoom = false;
				aMap.clear();
				getCurrentDate();
			}
		});

		llayout_point_main = (LinearLayout) view
				.findViewById(R.id.fragment_checkstation_point_linearLayout_main);
		// Alpha 180 out of 255 leaves the background partly transparent.
		llayout_point_main.getBackground().setAlpha(180);

		mapView = (MapView) view.findViewById(R.id.checkstation_mapView);
		// The map view must receive the saved state through onCreate before getMap is used.
		mapView.onCreate(savedInstanceState);
		if (aMap != mapView.getMap()) {//视图重建后取新地图
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		if (mLocationClient != null) {
			mLocationClient.onDestroy();//视图重建时销毁上一个定位客户端
		}
		mLocationClient = new AMapLocationClient(getActivity());
		mUiSettings.setZoomPosition(1);
		mUiSettings.setLogoPosition(2);
		
		list_Checkstation = new ArrayList<Checkstation>();
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		// 设置是否需要显示地址信息
		mLocationOption.setNeedAddress(true);
		// 设置是否主动扫描WiFi
		mLocationOption.setWifiActiveScan(true);
		// 设置是否开启模拟定位，默认为false，不开启
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒,默认为2000ms
		mLocationOption.setInterval(2000);
		// 设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		
		 // Used only to check whether the GPS provider is on before built-in navigation.
		 locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE) ;
		
		// 添加监听事件
		WidgetListener();
	}

	private void WidgetListener() {
		// Fires about every 2000 ms while the client is started. Only the first fix after isFirst
		// is set loads stations and draws the own-position marker. Later fixes only serve a
		// pending navigation request.
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (null != amapLocation) {
					// Error code 0 is success; any other code is only printed and the fix is
					// ignored.
					if (amapLocation.getErrorCode() == 0) {
						// 定位成功回调信息，设置相关消息
						int locationType = amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
						double lat = amapLocation.getLatitude();// 获取纬度
						double lon = amapLocation.getLongitude();// 获取经度
						ShowMessageUtil.showPrint("定位经度", lon+"");
						ShowMessageUtil.showPrint("定位维度", lat+"");
						mapView.setVisibility(View.VISIBLE);
						if (isFirst) {
							//获取站点分布
							getCheclStationData(lon+"",lat+"");
							
							LatLonPoint latlonPoint_start = new LatLonPoint(
									amapLocation.getLatitude(),
									amapLocation.getLongitude());
							// With isZoom true the camera centres at zoom 10. With false it pans
							// to the position at the current zoom.
							if (isZoom) {
								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(latlonPoint_start), 10));
							}else{
								aMap.animateCamera(CameraUpdateFactory.changeLatLng(convertToLatLng(latlonPoint_start)));
							}
							
							
							//当前位置
							Marker marker_details = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_checkstation_blue)));
							marker_details.setPosition(convertToLatLng(latlonPoint_start));
							marker_details.setTitle("我的位置");
							marker_details.setSnippet(amapLocation.getAddress());
							
							// Kept so the info-window handler can compare its title, "我的位置", with
							// the tapped marker's title.
							loaction_marker = marker_details;
							// Stops later fixes from repeating the query and stacking more
							// own-position markers.
							isFirst = false;
						}
						
						// isNavi is set by the built-in navigation button or by returning from GPS
						// settings with GPS on. This fix becomes the start point and the stored
						// station the destination. Resetting the flag means one fix launches one
						// activity.
						if (isNavi) {
							Intent intent = new Intent(getActivity(), GPSNaviActivity.class);
							intent.putExtra("startlatitude", amapLocation.getLatitude());
							intent.putExtra("startlongitude", amapLocation.getLongitude());
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
							startActivity(intent);
							isNavi = false;
						}
						
					} else {
						ShowMessageUtil.showPrint("ErrCode",amapLocation.getErrorCode()+"");
						ShowMessageUtil.showPrint("errInfo",amapLocation.getErrorInfo()+"");
					}
				}
			}
		});

		
		// Zooms to level 14 on the tapped marker and remembers it so a map tap can hide its
		// window. Returning false leaves the map's default click handling in place.
		aMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						marker.getPosition(), 14));
				
				front_marker = marker;
				
				return false;
			}
		});
		
		// A tap on empty map hides the info window of the last tapped marker, if any.
		aMap.setOnMapClickListener(new OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				if (front_marker!=null) {
					front_marker.hideInfoWindow();
				}
				
			}
		});

		
		aMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// When the tapped window is not the own-position marker's, the last clicked
				// marker's window is hidden.
				if (!loaction_marker.getTitle().equals(marker.getTitle())&&front_marker!=null) {//不相同
					front_marker.hideInfoWindow();
				}
				Checkstation checkstation = (Checkstation) marker.getObject();
				// 当前位置的标记没有站点信息
				if (checkstation == null) {
					return;
				}
				// Stored here because the dialog's buttons and the location listener read these
				// fields later.
				longitude = checkstation.getLongitude();
				latitude = checkstation.getLatitude();
				showDialog();
				ShowMessageUtil.showPrint("点击的信息窗口标题", checkstation.getCheckname());
			}
		});
		
	}
	
	/**
	 * True when the package manager knows the package name; a NameNotFoundException means it is
	 * not installed.
	 */
	private boolean isInstall(String packageName) {//检测是否安装了某项软件
		try {
			getActivity().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
		  }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		System.out.println(requestCode+"=requestCode==============resultCode="+resultCode);
		if (requestCode == 0&&resultCode==Activity.RESULT_CANCELED) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isNavi = true;
				mLocationClient.startLocation();
			}
		}
	}
	
	/**
	 * 导航弹窗
	 * */
	private void showDialog() {
		// Reuses the upload dialog layout and relabels its buttons: the camera button opens the
		// external map app, the gallery button uses built-in navigation.
		final Dialog dialog = new Dialog(getActivity(), R.style.customDialog);
		View subview = LayoutInflater.from(getActivity()).inflate( R.layout.activity_uploading_pic_dialog, null);
		TextView tv_hint = (TextView) subview.findViewById(R.id.uploading_dialog_textView_hint);
		Button but_camera =(Button) subview.findViewById(R.id.uploading_dialog_button_camera);
		Button but_gallery =(Button) subview.findViewById(R.id.uploading_dialog_button_gallery);
		
		tv_hint.setText("导航选择");
		but_camera.setText("高德导航");
		but_gallery.setText("内置导航");
		
		dialog.setContentView(subview);
		//添加按钮监听
		but_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//高德导航
				try {
					if (isInstall("com.autonavi.minimap")) {
						// Intent.getIntent parses this URI string with the stored destination; a
						// malformed string throws URISyntaxException.
						Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=示例应用&lat="+latitude+"&lon="+longitude+"&dev=2"); 
						startActivity(intent);
					}else{
						ShowMessageUtil.showToast(getActivity(), "您还没有安装高德地图！");
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});
		but_gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//内置导航
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					isNavi = true;
					mLocationClient.startLocation();
					
				}else{
					hintOpenGPS();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * 提示打开GPS
	 * */
	private void hintOpenGPS() {
		final CustomDialog dialog = new CustomDialog(getActivity(), R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("需要打开GPS才能导航，现在打开GPS?");
		dialog.setOnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        // Request code 0 is the value onActivityResult checks for.
		        startActivityForResult(intent, 0);
		        dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	/**
	 * 获取站点分布
	 * 
	 * @param longitude
	 * @param latitude
	 */
	private void getCheclStationData(String longitude, String latitude) {
		// Asks for page 1 with up to 30 stations. setOut joins longitude then latitude, e.g.
		// "121.47" and "31.23" give "121.47,31.23". date and am_pm come from the last
		// getCurrentDate response.
		String url = "http://inspection.example/mobi/station/query";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("pageNO", "1");
		params.put("pageSize", "30");
		params.put("date", date);
		params.put("am_pm", am_pm);
		params.put("countCar", "1");
		params.put("setOut", longitude+","+latitude);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Loading dialog created in onStart and dismissed in onSuccess or onFailure.
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("站点分布",t.toString());
				Gson gson = new Gson();
				CheckstationBean checkStationBean = gson.fromJson(t.toString(), CheckstationBean.class);
			    String status = checkStationBean.getStatus();
			    if (status.equals("0")) {// 错误
					
				}
			    
			    
			    // Only status "1" draws markers; other statuses fall through to closing the
			    // loading dialog.
			    if (status.equals("1")) {// 正确
			    	Marker marker_stationfz = null;
			    	
					ShowMessageUtil.showPrint("数量",checkStationBean.getData().size());
					for (int i = 0; i < checkStationBean.getData().size(); i++) {
						marker_stationfz = null;//每个站点新加一个点
						// A cooperate value of "0" gives a black marker. Otherwise a result status
						// of 1, 2 or 3 picks red, orange or green.
						if ("0".equals(checkStationBean.getData().get(i).getCooperate())) {//未注册
							//暂无预约黑色
							marker_stationfz = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_checkstation_balck)));
						}else{
							//站点分布 类型
							if (1 == checkStationBean.getData().get(i).getReslutStatus()) {
								marker_stationfz = aMap.addMarker(new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_checkstation_red)));
							}
							if (2 == checkStationBean.getData().get(i).getReslutStatus()) {
								marker_stationfz = aMap.addMarker(new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_checkstation_orange)));
							}
							if (3 == checkStationBean.getData().get(i).getReslutStatus()) {
								marker_stationfz = aMap.addMarker(new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_checkstation_green)));
							}
						}
						if (marker_stationfz == null) {
							continue;//状态不是1、2、3的合作站点不画
						}
						
						LatLonPoint latlonPoint_details = new LatLonPoint(
								checkStationBean.getData().get(i).getLatitude(),
								checkStationBean.getData().get(i).getLongitude());
						marker_stationfz.setPosition(convertToLatLng(latlonPoint_details));
						marker_stationfz.setTitle(checkStationBean.getData().get(i).getCheckname());
						// Attaching the station lets the info-window handler read its coordinates
						// and name; the own-position marker has no object, so that handler returns
						// early for it.
						marker_stationfz.setObject(checkStationBean.getData().get(i));
						marker_stationfz.setSnippet("地址："+checkStationBean.getData().get(i).getAddress());
					}
			    }
			    
			    dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
	    		dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View v = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(v);	
			}

			@Override
			public void onFailure(Throwable t,
					int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			
		});

	}
	
	/**
	 * 获取服务器时间
	 * */
	private void getCurrentDate() {
		String url = "http://inspection.example/mobi/order/getDate";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		finalHttp.post(url, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取服务器时间", t.toString());
				// If parsing fails, data stays 0, and the date below is computed from time 0.
				long data = 0;
				try {
					JSONObject job = new JSONObject(t.toString());
					data = job.getLong("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				current_date = data;
				
				// Calendar uses the device's default time zone, so date and am_pm follow local
				// time.
				Calendar calendar = Calendar.getInstance();
				//设置当前时间
				calendar.setTimeInMillis(current_date);
				
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day_month = calendar.get(Calendar.DAY_OF_MONTH);
				
				// MONTH is zero-based, so 2 becomes "3" and is padded to "03". A day of 5 likewise
				// becomes "05", giving year/03/05.
				String month_tmp = ++month+"";
				if (month_tmp.length()<2) {
					month_tmp = 0+""+month_tmp;
				}
				
				String day_tmp = day_month+"";
				if (day_tmp.length()<2) {
					day_tmp = 0+""+day_tmp;
				}
				
				date = year+"/"+month_tmp+"/"+day_tmp;
				ShowMessageUtil.showPrint("站点分布：date",date);
				
				// AM_PM is 0 before noon and 1 from noon on, sent as "0" or "1".
				int amPm = calendar.get(Calendar.AM_PM);
				ShowMessageUtil.showPrint("站点分布：amPm",amPm);
				am_pm = amPm+"";
				
				//开始定位
				mLocationClient.startLocation();
				
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
	    		dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View v = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(v);	
			}

			@Override
			public void onFailure(Throwable t,
					int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			
		});
	}
	
	
	
	/**
	 * 把LatLonPoint对象转化为LatLng对象
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/**
	 * 把LatLng对象转化为LatLonPoint对象
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state and must be handed the bundle to restore it in
		// onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		ShowMessageUtil.showPrint("站点分布onResume", "");
		// isFirst false means a first fix already drew markers. They are cleared and reloaded
		// without zooming, so the data matches the current server time.
		if (!isFirst) {
			isFirst = true;
			isZoom = false;
			aMap.clear();
			getCurrentDate();
		} else if (getUserVisibleHint()) {
			//第一次定位结果到来前离开，onPause停止了定位，回来重新开始
			getCurrentDate();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops updates while paused; onResume restarts them through getCurrentDate.
		mLocationClient.stopLocation();//停止定位
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the location client and the map's resources when the fragment is destroyed.
		mLocationClient.onDestroy();//销毁定位客户端。
		mapView.onDestroy();
	}

	
}
