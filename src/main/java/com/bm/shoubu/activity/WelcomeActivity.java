/*
 * Splash screen that warms up app state while a 3000 ms timer runs, then opens AppGuideActivity
 * and finishes. onCreate starts push, opens the "appversion" and "user" preference files, requests
 * the version, tries an auto-login from stored phone and password when the network is up, starts a
 * one-shot location, and configures statistics. The location result saves province and city names
 * and triggers the oil-price and weather requests. All requests are asynchronous and write their
 * results only into SharedPreferences through the shared editors (editor for "user",
 * editor_version for "appversion"); nothing is displayed here, and callbacks may finish after the
 * timer has moved on. onPause stops location, and onDestroy destroys the location client and
 * cancels the timer.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.bm.shoubu.bean.MemberBean;
import com.bm.shoubu.bean.OilBean;
import com.bm.shoubu.entity.Member;
import com.bm.shoubu.entity.Oil;
import com.bm.shoubu.entity.OilStatus;
import com.bm.shoubu.entity.Weather;
import com.bm.shoubu.util.CheckInternet;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 * 
 * */
public class WelcomeActivity extends Activity {
	
	//上下文对象
	public static Activity mContext = null;
	
	ConnectivityManager con;
	
	//存储用户信息 sharedPreferences对象
	private SharedPreferences preferences = null;
	//存储用户信息 edit对象
	private SharedPreferences.Editor editor = null;
	//存储版本号信息 sharedPreferences对象
	private SharedPreferences preferences_version = null;
	//存储版本号信息 edit对象
	private SharedPreferences.Editor editor_version = null;

	//声明AMapLocationClient类对象获取定位数据
	public AMapLocationClient mLocationClient = null;
	//声明mLocationOption对象
	public AMapLocationClientOption mLocationOption = null;
	//三秒后跳转的定时器
	private Timer timer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		//上下文对象
		mContext = this;
		
		//启用推送服务
		JPushInterface.init(mContext);
		// Push is initialised and then resumed, so a previously stopped push service starts again
		// on every launch.
		JPushInterface.resumePush(mContext);
		
		//存储版本号信息 sharedPreferences对象
		preferences_version = getSharedPreferences("appversion", MODE_PRIVATE);
		//存储版本号信息 edit对象
		editor_version = preferences_version.edit();
		
		//存储用户信息 sharedPreferences对象
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		//存储用户信息 edit对象
		editor = preferences.edit();
		
		//获取版本号信息
		getAppversion();
		
		//自动登录检测
		if(CheckInternet.getNetwrokState(WelcomeActivity.this) == true) {
			
			// Auto-login is attempted only when an earlier login left a user_id behind.
			String user_id = preferences.getString("user_id", null);

			if(user_id != null) {
				String phone = preferences.getString("user_phone", null);
				String password = preferences.getString("user_password", null);
				
				// Both stored credentials are needed; otherwise the session is dropped.
				if((phone != null) && (password != null)) {
					Member member = new Member();
					member.setPhone(phone);
					member.setPassword(password);
					autoLogin(member);
				} else {
					// In SharedPreferences, putString with a null value removes the key, so later
					// getString("user_id", null) returns null and the user counts as logged out.
					editor.putString("user_id", null);
					editor.commit();
				}
				
			}
			
		} else {
			// Without network the stored session is cleared, even though phone and password stay
			// saved.
			editor.putString("user_id", null);
			editor.commit();
		}
		
		// Runs after autoLogin has been queued; the login and location callbacks can complete in
		// either order, and both write through the same editor.
		initLocation();
		
		//初始化百度统计
		initBaiduMtj();
		
		//定时器，三秒后页面跳转
		timer = new Timer();

		// Fires once after 3000 ms on the Timer's own thread; onDestroy cancels it if the screen
		// is left earlier.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				WelcomeActivity.this.startActivity(new Intent(mContext, AppGuideActivity.class));
				
				// Finishing removes the splash from the back stack, so Back from the guide does
				// not return here.
				WelcomeActivity.this.finish();
			}
		}, 3000);//毫秒
	}
	
	/*******************************
	 * 初始化百度统计相关设置
	 * 
	 *************************************/
	private void initBaiduMtj() {
		// 过期session的时间
		StatService.setSessionTimeOut(30); 
		//数据采集设置
		StatService.setOn(this, 1);
		//日志发送延时设置
		StatService.setLogSenderDelayed(0);
		//日志发送策略设置
		StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
		// 是否开启debug模式
		StatService.setDebugOn(true); 
	}
	
	/****************************
	 * 初始化高德定位相关设置
	 * 
	 ***********************************/
	private void initLocation() {
		//初始化定位
		mLocationClient = new AMapLocationClient(mContext);
		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		
		//高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息。
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		
		//设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		// 设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		// 设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();

		//设置定位回调监听
		mLocationClient.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				//定位信息处理
				if (amapLocation != null) {
					// An error code of 0 means success; any other code is only logged and no
					// preferences are written.
					if (amapLocation.getErrorCode() == 0) {
						//定位成功回调信息，设置相关消息
						ShowMessageUtil.showPrint("启动页城市定位", amapLocation.getProvince() + "--" + amapLocation.getCity());
						
						//获取省份名称-保存
						String provinceName = amapLocation.getProvince();
						//处理字符串，剔除“省”
						if (provinceName.indexOf("省") >= 0) {
							// Cuts at the first "省": for "河北省", indexOf gives 2 and substring(0,
							// 2) gives "河北"; names without it are stored unchanged.
							provinceName = provinceName.substring(0, provinceName.indexOf("省"));
						}
						
						// The trimmed province is both saved and sent as the "area" parameter of
						// the oil request.
						editor.putString("provinceName", provinceName);
						//获取启动页油价信息
						queryOil(provinceName);
						
						
						//获取城市名称-保存
						String cityName = amapLocation.getCity();
						//处理字符串，剔除“市”
						if (cityName.indexOf("市") >= 0) {
							// Same trimming for the city: "北京市" has "市" at index 2, giving "北京".
							cityName = cityName.substring(0, cityName.indexOf("市"));
						}
						
						editor.putString("cityName", cityName);
						//获取启动页天气信息
						queryWeather(cityName);
						
						// One commit persists both names; the oil and weather callbacks commit
						// their own keys later.
						editor.commit();
					} else {
						//显示错误信息
						ShowMessageUtil.showPrint("ErrCode", amapLocation.getErrorCode() + "");
						ShowMessageUtil.showPrint("errInfo", amapLocation.getErrorInfo() + "");
					}
				}
			}
		});
	}
	
	/************************
	 * 自动登录
	 * 
	 ****************************/
	private void autoLogin( final Member member ) {
		String url = "http://carservice.example/mobi/member/login";
		
		FinalHttp finalHttp = new FinalHttp();
		//设置参数
		AjaxParams params = new AjaxParams();
		params.put("phone", member.getPhone());
		params.put("password", member.getPassword());

		//开始登录-会员
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("自动登录", t.toString());
				
				//解析数据
				Gson gson = new Gson();
				// The reply is parsed into MemberBean; status "0" clears user_id, "1" stores the
				// profile, and any other status leaves the preferences untouched.
				final MemberBean memberBean = gson.fromJson(t.toString(), MemberBean.class);
				String status = memberBean.getStatus();
				
				
				if (status.equals("0")) {
					
					editor.putString("user_id", null);
					editor.commit();
				} 
				
				if (status.equals("1")) {
					
					
					editor.putString("user_memberName", memberBean.getData().getMemberName());
					editor.putString("user_id", memberBean.getData().getmId());
					editor.putString("user_photo", memberBean.getData().getPhoto());
					// Phone and password are saved from the request, not from the reply, so the
					// next launch can log in the same way.
					editor.putString("user_phone", member.getPhone());
					editor.putString("user_password", member.getPassword());
					// The + "" turns a null address (and below, gender and auth values) into the
					// text "null".
					editor.putString("user_address", memberBean.getData().getAddress() + "");
					editor.putString("user_sex", memberBean.getData().getGender() + "");
					editor.putString("user_birthday", memberBean.getData().getBirthday());
					editor.putString("user_nameAuth", memberBean.getData().getNameAuth() + "");
					editor.putString("user_companyAuth", memberBean.getData().getCompanyAuth() + "");
					editor.commit();
					
					//极光推送配置
					JPushInterface.setAliasAndTags(getApplicationContext(), memberBean.getData().getmId(), 
							null, new TagAliasCallback() {  
					
				        // The alias is the member id with null tags; code 0 logs success, 6002
				        // logs the timeout message, and every other code is ignored.
				        @Override  
				        public void gotResult(int code, String alias, Set<String> tags) {  
				                switch (code) {  
				                case 0:  
				                ShowMessageUtil.showPrint("设置别名和标签成功！", memberBean.getData().getmId());  
				                	break;  
				  
				                case 6002:  
				                ShowMessageUtil.showPrint("由于超时未能设置别名和标签！", "");  
				                    break;  
				  
				                default:  
				                    break;  
				                }  
				        }  
				        });  
				} 
			};
			
			//请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Any failed login request drops the session the same way as status "0".
				editor.putString("user_id", null);
				editor.commit();
			}
		});
	}
	
	
	/*********************
	 * 获取天气预报信息
	 * 
	 * @param cityName
	 * 
	 **********************/
	private void queryWeather(String cityName) {
		
		String url = "http://carservice.example/mobi/peccancy/queryWeather";
		
		FinalHttp finalHttp = new FinalHttp();
		// The weather and oil requests use a 15000 ms timeout; the login and version requests keep
		// FinalHttp's default.
		finalHttp.configTimeout(15000);
		//设置参数
		AjaxParams params = new AjaxParams();
		params.put("city", cityName);
		
		//开始获取天气
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("启动页获取天气信息", t.toString());
				
				Gson gson = new Gson();
				Weather weather = gson.fromJson(t.toString(), Weather.class);
				
				//天气和温度
				editor.putString("tv_weather", weather.getWeather());
				// The temperature is taken from the reply's today field.
				editor.putString("tv_temperature", weather.getToday());
				
				editor.commit();
			};
			
			//请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Failure also clears iv_weather, a key the success branch never writes.
				editor.putString("tv_weather", null);
				editor.putString("iv_weather", null);
				editor.putString("tv_temperature", null);
				
				editor.commit();
			}
		});
		
	}
	
	
	/********************************************
	 * 获取当前省份油价
	 * 
	 * @param provinceName
	 * 
	 ***************************************************/
	private void queryOil(String provinceName) {
		
		String url = "http://carservice.example/mobi/api/selectedPrice";
		
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		
		//设置参数
		AjaxParams params = new AjaxParams();
		params.put("area", provinceName);
		
		//开始获取油价
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("启动页获取油价信息", t.toString());
				
				Gson gson = new Gson();
				OilBean oilBean = gson.fromJson(t.toString(), OilBean.class);
				// A null result code skips both branches, so prices saved on an earlier launch
				// stay as they were.
				String status = oilBean.getShowapi_res_code();
				
				if (status != null) {
					// This size check guarantees list_oil has an entry, so oil taken from index 0
					// is non-null when its prices are read below.
					if (status.equals("0") && oilBean.getShowapi_res_body().getList().size() > 0) {
						OilStatus oilStatus = oilBean.getShowapi_res_body();
						
						Oil oil = null;
						List<Oil> list_oil = oilStatus.getList();
						//取第一条油价记录
						if (list_oil.size() > 0) {
							oil = list_oil.get(0);
						}
						
						//90
						editor.putString("tv_oiltype1", "90号汽油");
						// Only the first record's 90 and 97 prices are kept, each stored beside a
						// fixed label.
						editor.putString("tv_oilprice1", oil.getP90());
						//97
						editor.putString("tv_oiltype2", "97号汽油");
						editor.putString("tv_oilprice2", oil.getP97());
						editor.commit();
					} else {
						//90
						editor.putString("tv_oiltype1", null);
						editor.putString("tv_oilprice1", null);
						
						//97
						editor.putString("tv_oiltype2", null);
						editor.putString("tv_oilprice2", null);
						editor.commit();
					}
					
				}
				
			};
			
			//请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				//90
				editor.putString("tv_oiltype1", null);
				editor.putString("tv_oilprice1", null);
				
				//97
				editor.putString("tv_oiltype2", null);
				editor.putString("tv_oilprice2", null);
				
				editor.commit();
			}
		});
		
	}
	
	
	/****************************
	 * 获取app版本信息
	 * 
	 *********************************/
	private void getAppversion() {
		String url = "http://carservice.example/mobi/peccancy/getVersion";
		
		FinalHttp finalHttp = new FinalHttp();
		
		// This request sends no parameters.
		finalHttp.post(url, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				ShowMessageUtil.showPrint("从网络获取版本号", t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					// getString throws JSONException when "status" is missing; the catch below
					// then leaves version_name unchanged.
					String status = job.getString("status");
					
					// Status "0" removes version_name and "1" stores the reply's version; any
					// other status keeps the old value.
					if (status.equals("0")) {
						editor_version.putString("version_name", null);
						editor_version.commit();
					}

					if (status.equals("1")) {
						editor_version.putString("version_name", job.getString("version"));
						editor_version.commit();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			};
			
			//请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only the error number is logged; the saved version is then removed.
				ShowMessageUtil.showPrint("从网络获取版本号失败！！！！", errorNo);
				editor_version.putString("version_name", null);
				editor_version.commit();
			}
		});
		
	}
	
	/**
	 * 暂停定位，暂停推送与统计
	 *
	 */
	@Override
	protected void onPause() {
		// Location is one-shot, so stopping it here only matters if no fix has arrived yet.
		super.onPause();
		
		//停止定位
		mLocationClient.stopLocation();
		//暂停推送统计
		JPushInterface.onPause(WelcomeActivity.this);
		StatService.onPause(this);
	}
	
	/**
	 * 销毁定位客户端
	 * 
	 */
	@Override
	protected void onDestroy() {
		//销毁定位
		mLocationClient.onDestroy();
		//离开启动页后不再跳转
		timer.cancel();
		// The parent's onDestroy runs last, after the location client is destroyed and the timer
		// cancelled.
		super.onDestroy();
	}
	
	
	/*********************
	 * 恢复推送统计
	 * 
	 **********************/
	@Override
	protected void onResume() {
		super.onResume();
		
		//恢复推送统计
		JPushInterface.onResume(WelcomeActivity.this);
		// Pairs with onPause, so push and statistics track each time this screen becomes visible.
		StatService.onResume(this);
	}
}
