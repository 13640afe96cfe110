/*
 * Lets the user choose a province and then a city from a region list fetched from the server, or
 * accept the city shown at the top. The choice goes back with result code 200 and "province" and
 * "city" extras. Each list request posts a parent ID, parses the JSON reply with Gson and appends
 * the regions to a shared list that the inner adapter displays. A row tap either returns at once
 * or reloads the list with that row's children. An AMap one-shot location fix, started during
 * setup, overwrites the stored province and city with the located names cut before their 省/市
 * suffix. The location client is stopped in onPause and released in onDestroy.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bm.shoubu.bean.AddressBean;
import com.bm.shoubu.entity.AddressInfo;
import com.bm.shoubu.fragment.HomePageFragment;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LocationInfoActivity extends Activity{
	/**
	 * Static, set to the latest instance in onCreate; the network callback, the location client
	 * and the adapter use it as their Context for dialogs, inflation and intents.
	 */
	public static Activity mContext = null;		//上下文
	
	private TextView tv_public_title = null;	//公用顶部标题栏_标题
	private ImageView iv_left_return = null;	//公用顶部标题栏_返回
	
	private TextView tv_location = null;		//定位的城市
	private TextView tv_province = null;		//省
	private ListView lv_location = null;		//定位地点列表
	
	private MyAdapter adapter = null;
	/**
	 * Shared by the network callback, which appends to it, the adapter, which reads it, and the
	 * province tap, which clears it before the next request.
	 */
	private List<AddressInfo> list = null;
	
	private String provinceName;
	private String cityName;
	
	/**
	 * True until the first successful response, which creates and attaches the adapter; later
	 * responses only notify it.
	 */
	private boolean isFirst = true;
	
	public AMapLocationClient mLocationClient = null;	
	public AMapLocationClientOption mLocationOption = null;	//声明mLocationOption对象
	
	/**
	 * Counted only for taps on regions outside the direct-return IDs; the first such tap loads the
	 * child list and the second returns.
	 */
	int clickCount = 0;	//列表点击次数：1为选择省，2为选择城市
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_info_list);
		mContext = this;
		initWidgetData();
	}
	
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("城市选择");				//设置标题
		
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		//定位的城市
		tv_location = (TextView) findViewById(R.id.location_info_list_textView_location);
		// Shows the name passed in under "cityName". A tap returns provinceName and cityName: this
		// city and the province stored with it, until a successful fix replaces both.
		tv_location.setText(getIntent().getStringExtra("cityName"));
		cityName = getIntent().getStringExtra("cityName");
		// getString's default makes this null when the "user" preferences have no "provinceName"
		// key, and that null is what the tap returns until a location fix succeeds.
		provinceName = getSharedPreferences("user", MODE_PRIVATE).getString("provinceName", null);
		tv_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent is never started: setResult hands it back to the caller with code 200
				// as the carrier of the two extras.
				Intent intent = new Intent(mContext, HomePageFragment.class);
				intent.putExtra("province", provinceName);
				intent.putExtra("city", cityName);
				setResult(200, intent);
				finish();
			}
		});
		
		tv_province = (TextView) findViewById(R.id.location_info_list_textView_province);
		
		lv_location = (ListView) findViewById(R.id.location_info_list_listView_list);
		
		list = new ArrayList<AddressInfo>();
		// Requests the first level with parent ID "1"; a later tap on a province requests again
		// with that province's region ID.
		getLocationInfoList("1");
		
		//初始化定位
		initLocation() ;
	}
	
	
	/**
	 * One-shot high-accuracy fix with address, used only to replace provinceName and cityName.
	 */
	private void initLocation() {
		//初始化定位
		mLocationClient = new AMapLocationClient(mContext);
		//初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		
		//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否需要显示地址信息
		mLocationOption.setNeedAddress(true);
		//设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		//设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置，不允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();
		
		//设置定位监听
		mLocationClient.setLocationListener(new AMapLocationListener() {
			// Only a result with error code 0 changes provinceName and cityName; a failed fix is
			// only logged, so the passed-in city and stored province stay in use.
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
				          if (amapLocation.getErrorCode() == 0) {
				              //定位成功回调信息，设置相关消息
				              amapLocation.getLocationType();			//获取当前定位结果来源
				              amapLocation.getLatitude();				//获取纬度
				              amapLocation.getLongitude();				//获取经度
				              // These two values become what a tap on tv_location returns, while
				              // the label itself keeps showing the passed-in city.
				              provinceName = amapLocation.getProvince();				//省信息
				              cityName = amapLocation.getCity();					//城市信息
				              
				              ShowMessageUtil.showPrint("自动定位",provinceName+"===="+cityName);
				              
				              // Cuts each name at its first suffix character, e.g. "广东省" becomes
				              // "广东" and "广州市" becomes "广州"; a name without the suffix is kept
				              // whole.
				              if(provinceName.indexOf("省")>=0){
				            	  provinceName = provinceName.substring(0, provinceName.indexOf("省"));
				              }
				              if(cityName.indexOf("市")>=0){
				            	  cityName = cityName.substring(0, cityName.indexOf("市"));
				              }
				          } else {
				              //显示错误信息ErrCode是错误码，errInfo是错误信息
				              ShowMessageUtil.showPrint("ErrCode", amapLocation.getErrorCode()+"");
				              ShowMessageUtil.showPrint("errInfo",amapLocation.getErrorInfo()+"");
				          }
				      }
			}
		});
	}
	
	
	/** 获取地址信息 */
	private void getLocationInfoList(String parentID) {
		String url = "http://api.example/mobi/area/selectedArea";	//地址
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The server is asked for the regions whose parent is this ID.
		params.put("parentID", parentID);
		
		// onStart runs before the request and creates the loading dialog, which onSuccess and
		// onFailure each dismiss when they finish.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取地址信息", t.toString());
				
				Gson gson = new Gson();
				// The reply text is parsed into AddressBean and its data is appended, not swapped
				// in, so a reload relies on the list having been cleared first, as the province
				// tap does.
				AddressBean addressBean = gson.fromJson(t.toString(), AddressBean.class);
				list.addAll(addressBean.getData());
				if(isFirst){		//第一次加载显示
					adapter = new MyAdapter();
					lv_location.setAdapter(adapter);
					isFirst = false;
				}else{				//刷新数据
					adapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog uses the loadingStyle theme and gets its loading_item content only
				// after show().
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the list keeps whatever it held, which is empty if a province tap had
				// just cleared it.
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the location request when the screen leaves the foreground.
		mLocationClient.stopLocation();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the location client before the activity's own teardown.
		mLocationClient.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * Public with a View parameter, the shape of an android:onClick layout handler; it closes the
	 * screen without setting a result.
	 */
	public void onfinishActivity(View v) {
		finish();
	}
	
	
	
	/**
	 * Binds each AddressInfo in list to a row showing its region name; the row's click listener
	 * holds the selection logic.
	 */
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A row is inflated and its two views cached in a ViewHolder tag only when no recycled
			// view is offered; recycled rows reuse the cached views.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_location_info_list_item, null);
				vh.llayout_main = (LinearLayout) convertView.findViewById(R.id.location_info_linearLayout_main);
				vh.tv_content = (TextView) convertView.findViewById(R.id.location_info_list_item_content);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			final AddressInfo addressInfo = list.get(position);
			// The listener is replaced on every bind so a recycled row always acts on the region
			// now at this position.
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {
				// In the direct-return case the province extra is an empty string rather than the
				// text of tv_province.
				public void onClick(View v) {
					//这些地区直接作为城市返回，不再选择下一级
					if("2".equals(addressInfo.getRegionId()) || "3".equals(addressInfo.getRegionId()) || "10".equals(addressInfo.getRegionId()) || "23".equals(addressInfo.getRegionId())){
						Intent intent = new Intent(mContext, HomePageFragment.class);
						intent.putExtra("province", "");
						intent.putExtra("city", addressInfo.getRegionName());
						setResult(200, intent);
						finish();
					}else{
						// Example: a tap on a region with ID "5" sets clickCount to 1, shows its
						// name in tv_province and reloads the list with parent "5"; a tap on one
						// of its children sets it to 2 and returns that child's name as city.
						clickCount ++;
						if(clickCount == 1){
							ShowMessageUtil.showPrint("ID	name",addressInfo.getRegionId()+"	"+addressInfo.getRegionName());
							tv_province.setText(addressInfo.getRegionName()+"");
							// Clearing and notifying before the request empties the visible list
							// while the children load and lets the reply append onto an empty
							// list.
							list.clear();
							adapter.notifyDataSetChanged();
							getLocationInfoList(addressInfo.getRegionId());
						}
						if(clickCount == 2){
							Intent intent = new Intent(mContext, HomePageFragment.class);
							// The province comes from the text set on the first tap, not from
							// provinceName.
							intent.putExtra("province", tv_province.getText().toString());
							intent.putExtra("city", addressInfo.getRegionName());
							setResult(200, intent);
							finish();
						}
					}
				}
			});
			
			// The text is taken from the same position the listener captured.
			vh.tv_content.setText(list.get(position).getRegionName());
			return convertView;
		}
		
		public class ViewHolder{
			private LinearLayout llayout_main = null;
			private TextView tv_content = null;
		}
	}
}
