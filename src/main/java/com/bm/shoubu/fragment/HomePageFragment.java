/*
 * Drives the home tab: it shows the city, weather and oil prices cached in the "user" preferences,
 * one carousel image, and the first page of cars for the personal or company tab. On each show it
 * reads user_id from preferences; with an id it fetches cars, otherwise it shows a login prompt.
 * Tiles open other screens, some only after login, and screens opened for a result come back
 * through onActivityResult to refetch cars or load weather and oil for a chosen city. Those two
 * calls write preferences first and then redraw from them, so preferences are the single source of
 * the header values.
 */
package com.bm.shoubu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.shoubu.activity.CarStateListActivity;
import com.bm.shoubu.activity.CheXianListActivity;
import com.bm.shoubu.activity.CheckCarAppointmentActivity;
import com.bm.shoubu.activity.EditCarInfoActivity;
import com.bm.shoubu.activity.LocationInfoActivity;
import com.bm.shoubu.activity.MianJianSaveActivity;
import com.bm.shoubu.activity.NewCarRegisteredActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.UserLoginActivity;
import com.bm.shoubu.activity.WeiZhangActivity;
import com.bm.shoubu.adapter.CarInfoAdapter;
import com.bm.shoubu.bean.ADInfoBean;
import com.bm.shoubu.bean.CarInfoListBean;
import com.bm.shoubu.bean.OilBean;
import com.bm.shoubu.custom.ADInfo;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.entity.CarInfo;
import com.bm.shoubu.entity.Oil;
import com.bm.shoubu.entity.Weather;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 首页fragment
 */
public class HomePageFragment extends Fragment implements OnClickListener{
	/**
	 * Root inflated in onCreateView; setUserVisibleHint uses its null state to tell whether the
	 * widgets exist yet.
	 */
	private View view;
	private TextView tv_title;
	private TextView tv_city=null;		//标题栏右边的城市
	private ScrollView scrollView=null;
	private ImageView iv_ad=null;		//广告图
	/************天气、油价**************/
	private TextView tv_weather=null;
	private TextView tv_temperature=null;
	private TextView tv_oiltype1=null;
	private TextView tv_oilprice1=null;
	private TextView tv_oiltype2=null;
	private TextView tv_oilprice2=null;
	/************我的车辆**************/
	private TextView tv_personal=null;
	private TextView tv_company=null;
	private ImageView iv_below_line=null;
	/**
	 * Left edge in pixels where the underline now sits, used as the start of the next slide; it
	 * starts at 0.
	 */
	private int currentLeft=0;
	private LinearLayout llayout_carInfo_main=null;			//车辆列表布局
	private TextView tv_car_total=null;						//车辆总数
	private ListView lv_car=null;
	private LinearLayout llayout_hint=null;					//没有车辆提示
	private TextView tv_hint=null;
	private LinearLayout llayout_login_hint=null;			//未登录提示
	private List<CarInfo> list_CarInfos=null;
	private CarInfoAdapter adapter=null;
	/**
	 * Sent as the type parameter of the car request and passed to the edit, add and more screens;
	 * any value other than "1" gets the company hint text in getCarInfo.
	 */
	private String showType="1";							//1：个人车辆  2：企业车辆
	/**
	 * Sent as the page size together with page 1, so changing it changes how many cars the home
	 * list requests.
	 */
	private int pageSize=3;									//首页只显示前几辆，其余在"查看更多"里
	/**
	 * Null until a city comes back from the city screen; showInfo falls back to the cached
	 * cityName while it is null, and nothing here resets it.
	 */
	private String chooseCity=null;							//城市选择的城市，定位城市仍在cityName
	
	/**
	 * Both point to the "user" file opened in init, so they are null until onCreateView has run;
	 * showInfo and the query callbacks depend on them.
	 */
	private SharedPreferences preferences=null;
	private SharedPreferences.Editor editor=null;
	/**
	 * As page 0 the pager says the page is visible before onCreateView, so the first refresh is
	 * made in onCreateView and setUserVisibleHint only refreshes once the views exist.
	 */
	private boolean isFirst=true;   //表示第一次显示
	/**
	 * Read from preferences in judgeUserInfo; a null id means logged out and blocks the car
	 * request and the login-only tiles.
	 */
	String user_id=null;  //用户id
	
	/** Each launched screen returns its request code as the result code. */
	private int login_requestCode=100; //登录请求码
	private int location_requestCode=200; //城市选择请求码
	private int add_car_requestCode=300; //添加车辆请求码
	private int update_car_requestCode=400; //编辑车辆请求码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root.
		view = inflater.inflate(R.layout.fragment_homepage, null, false);
		init();
		//获取广告图
		getADInfo();
		// Clearing isFirst here also lets onResume redraw the header when the user returns from
		// another screen.
		if(getUserVisibleHint()){
			judgeUserInfo();
			isFirst=false;
		}
		return view;
	}

	/** 从其他页面返回时重新读取天气、油价和城市 */
	@Override
	public void onResume() {
		super.onResume();
		// Only the cached header values are redrawn here, not the car list, which judgeUserInfo,
		// tab switches and onActivityResult refetch.
		if(!isFirst && getUserVisibleHint()){
			showInfo();
		}
	}

	/** 每次显示首页时刷新（例如在个人中心退出登录之后） */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The view check skips calls that arrive before onCreateView, when init has not yet bound
		// the widgets or preferences.
		if(isVisibleToUser && view!=null){
			judgeUserInfo();
			isFirst=false;
		}
	}

	/** 初始化所有组件*/
	private void init() {
		tv_title=(TextView) view.findViewById(R.id.public_tv_title);
		tv_title.setText("首页");
		tv_city=(TextView) view.findViewById(R.id.public_tv_right_city);
		tv_city.setOnClickListener(this);
		scrollView=(ScrollView) view.findViewById(R.id.homepage_scrollView1);
		iv_ad=(ImageView) view.findViewById(R.id.homepage_ad_view);
		tv_weather=(TextView) view.findViewById(R.id.homepage_textView_weather);
		tv_temperature=(TextView) view.findViewById(R.id.homepage_textView_temperature);
		tv_oiltype1=(TextView) view.findViewById(R.id.homepage_textView_oiltype1);
		tv_oilprice1=(TextView) view.findViewById(R.id.homepage_textView_oilprice1);
		tv_oiltype2=(TextView) view.findViewById(R.id.homepage_textView_oiltype2);
		tv_oilprice2=(TextView) view.findViewById(R.id.homepage_textView_oilprice2);
		view.findViewById(R.id.homepage_linearLayout_personal_check_car).setOnClickListener(this);
		view.findViewById(R.id.homepage_linearLayout_company_check_car).setOnClickListener(this);
		view.findViewById(R.id.homepage_linearLayout_wei_zhang).setOnClickListener(this);
		view.findViewById(R.id.homepage_linearLayout_che_xian).setOnClickListener(this);
		view.findViewById(R.id.homepage_linearLayout_mian_jian).setOnClickListener(this);
		view.findViewById(R.id.homepage_linearLayout_new_car_registered).setOnClickListener(this);
		view.findViewById(R.id.homepage_linearLayout_personal_car).setOnClickListener(this);
		tv_personal=(TextView) view.findViewById(R.id.homepage_textview_personal_car);
		view.findViewById(R.id.homepage_linearLayout_company_car).setOnClickListener(this);
		tv_company=(TextView) view.findViewById(R.id.homepage_textview_company_car);
		// Its height is fixed at 4 pixels here and in switchTab, which later resets the width to
		// the tapped tab's own width.
		iv_below_line=(ImageView) view.findViewById(R.id.homepage_imageview_below_line);
		// 两个选项各占屏幕的一半
		iv_below_line.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels/2, 4));
		llayout_carInfo_main=(LinearLayout) view.findViewById(R.id.homepage_linearLayout_carInfo_main);
		tv_car_total=(TextView) view.findViewById(R.id.homepage_textView_car_total);
		view.findViewById(R.id.homepage_linearLayout_add_car).setOnClickListener(this);
		view.findViewById(R.id.homepage_linearLayout_show_more).setOnClickListener(this);
		lv_car=(ListView) view.findViewById(R.id.homepage_listview_list_car_state_info);
		// getCarInfo refills this same list object in place with clear and addAll, then notifies
		// the adapter built from it.
		list_CarInfos=new ArrayList<CarInfo>();
		adapter=new CarInfoAdapter(getActivity(), list_CarInfos);
		lv_car.setAdapter(adapter);
		//点击车牌编辑车辆
		lv_car.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent=new Intent(getActivity(), EditCarInfoActivity.class);
				intent.putExtra("isHomePage", true);
				intent.putExtra("isCarUpdate", true);
				// position indexes list_CarInfos directly, which holds only the shown rows, so it
				// picks the tapped car's id.
				intent.putExtra("carId", list_CarInfos.get(position).getCarId());
				intent.putExtra("showType", showType);
				intent.putExtra("user_id", user_id);
				// Returning with result code 400 makes onActivityResult refetch the cars of the
				// current tab.
				startActivityForResult(intent, update_car_requestCode);
			}
		});
		llayout_hint=(LinearLayout) view.findViewById(R.id.homepage_linearLayout_hint);
		tv_hint=(TextView) view.findViewById(R.id.homepage_textView_hint);
		TextView tv_add_car=(TextView) view.findViewById(R.id.homepage_textView_add_car);
		// Underlines the text by setting the paint flags; setFlags replaces any flags already on
		// the paint.
		tv_add_car.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_add_car.setOnClickListener(this);
		llayout_login_hint=(LinearLayout) view.findViewById(R.id.homepage_linearLayout_login_hint);
		Button but_login=(Button) view.findViewById(R.id.homepage_button_login);
		but_login.setOnClickListener(this);
		// Opened in private mode under the name "user"; the same file holds user_id, cityName and
		// the cached weather and oil strings.
		preferences=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		editor=preferences.edit();
	}

	/** 显示选择的城市（未选时为启动页定位的城市）、天气和油价，没有时为空 */
	private void showInfo() {
		// Empty strings are the defaults, so a missing or removed key shows a blank field rather
		// than "null".
		tv_city.setText(chooseCity!=null ? chooseCity : preferences.getString("cityName", ""));
		tv_weather.setText(preferences.getString("tv_weather", ""));
		tv_temperature.setText(preferences.getString("tv_temperature", ""));
		tv_oiltype1.setText(preferences.getString("tv_oiltype1", ""));
		tv_oilprice1.setText(preferences.getString("tv_oilprice1", ""));
		tv_oiltype2.setText(preferences.getString("tv_oiltype2", ""));
		tv_oilprice2.setText(preferences.getString("tv_oilprice2", ""));
	}

	/** 刷新天气油价，已登录显示车辆，未登录显示登录提示 */
	private void judgeUserInfo() {
		showInfo();
		// Reread every time so a login or logout done on another screen takes effect here.
		user_id=preferences.getString("user_id", null);
		if(user_id!=null){
			llayout_login_hint.setVisibility(View.GONE);
			getCarInfo();
		}else{
			// Hides both the list and the no-car hint so only the login prompt is left.
			llayout_carInfo_main.setVisibility(View.GONE);
			llayout_hint.setVisibility(View.GONE);
			llayout_login_hint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Booking, violations and exemption need login; insurance and new-car plates do not.
	 */
	@Override
	public void onClick(View v) {
		// One shared intent: cases that set mClass reach the login check after the switch, while
		// the others start their screen inside the switch.
		Intent intent = new Intent();
		Class<?> mClass=null;
		switch (v.getId()) {
			case R.id.homepage_linearLayout_personal_check_car: //个人审车
				mClass=CheckCarAppointmentActivity.class;
				// This extra picks personal or company booking and is separate from the car tab's
				// showType field.
				intent.putExtra("showType", "1");
				break;
			case R.id.homepage_linearLayout_company_check_car: //企业审车
				mClass=CheckCarAppointmentActivity.class;
				intent.putExtra("showType", "2");
				break;
			case R.id.homepage_linearLayout_wei_zhang: //违章查询
				mClass=WeiZhangActivity.class;
				break;
			case R.id.homepage_linearLayout_mian_jian: //免检
				mClass=MianJianSaveActivity.class;
				break;
			case R.id.homepage_linearLayout_che_xian: //车险
				// These two start with their own intent and leave mClass null, so the check after
				// the switch skips them.
				startActivity(new Intent(getActivity(), CheXianListActivity.class));
				break;
			case R.id.homepage_linearLayout_new_car_registered: //新车挂牌
				startActivity(new Intent(getActivity(), NewCarRegisteredActivity.class));
				break;
			case R.id.public_tv_right_city: //城市选择
				intent.setClass(getActivity(), LocationInfoActivity.class);
				// Passes the located cityName, not chooseCity, so the picker gets the cached city
				// even after another one was chosen.
				intent.putExtra("cityName", preferences.getString("cityName", null));
				startActivityForResult(intent, location_requestCode);
				break;
			case R.id.homepage_linearLayout_personal_car: //个人车辆
				// The selected tab's text gets 0xff1fa463 and the other 0xff333333; the company
				// case swaps them.
				tv_personal.setTextColor(0xff1fa463);
				tv_company.setTextColor(0xff333333);
				// Set before switchTab so its car request uses the new tab's type.
				showType="1";
				switchTab(v);
				break;
			case R.id.homepage_linearLayout_company_car: //企业车辆
				tv_personal.setTextColor(0xff333333);
				tv_company.setTextColor(0xff1fa463);
				showType="2";
				switchTab(v);
				break;
			case R.id.homepage_linearLayout_add_car: //添加车辆
			case R.id.homepage_textView_add_car:
				intent.setClass(getActivity(), EditCarInfoActivity.class);
				intent.putExtra("isHomePage", true);
				intent.putExtra("user_id", user_id);
				intent.putExtra("showType", showType);
				startActivityForResult(intent, add_car_requestCode);
				break;
			case R.id.homepage_linearLayout_show_more: //查看更多
				intent.setClass(getActivity(), CarStateListActivity.class);
				intent.putExtra("showType", showType);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
				break;
			case R.id.homepage_button_login: //登录
				intent.setClass(getActivity(), UserLoginActivity.class);
				intent.putExtra("isHomePage", true);   //标记此登录由首页跳转过来
				startActivityForResult(intent, login_requestCode);
				break;
		}
		// A set mClass marks a login-only tile; user_id is the value last read by judgeUserInfo.
		if(mClass!=null){
			if(user_id!=null){
				//已登录，跳转
				intent.setClass(getActivity(), mClass);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}else{
				//未登录，提示登录
				hintLogin();
			}
		}
	}

	/** 下划线移到选中的选项，重新获取车辆 */
	private void switchTab(View v) {
		// Slides the underline from its last left edge to the tapped tab's left edge over 300 ms,
		// and fillAfter keeps it at the end; with tabs at 0 and 540 px, tapping company slides it
		// from 0 to 540.
		TranslateAnimation anim=new TranslateAnimation(currentLeft,v.getLeft(), 0, 0);
		anim.setFillAfter(true);
		anim.setDuration(300);
		// Stored right away so the next switch starts from this tab's edge.
		currentLeft=v.getLeft();
		iv_below_line.setAnimation(anim);
		// The width becomes the tapped tab's width from its layout bounds, replacing the
		// half-screen width set in init.
		iv_below_line.setLayoutParams(new LinearLayout.LayoutParams(v.getRight()-v.getLeft(), 4));
		// When logged out, only the underline moves and nothing is fetched.
		if(user_id!=null){
			getCarInfo();
		}
	}

	/** 弹框提示用户登录*/
	private void hintLogin(){
		final CustomDialog dialog = new CustomDialog(getActivity(),
				R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("您还没有登录，是否登录？");
		dialog.setOnConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),UserLoginActivity.class);
				intent.putExtra("isHomePage", true);   //标记此登录由首页跳转过来
				// Uses the login request code so a successful login refreshes the page through
				// onActivityResult.
				startActivityForResult(intent, login_requestCode);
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

	/** 获取广告图，显示第一张 */
	private void getADInfo() {
		String url = "http://api.example/mobi/carousel/1/";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(url, new AjaxParams(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取首页广告图", t.toString());
				ADInfoBean adInfoBean = new Gson().fromJson(t.toString(), ADInfoBean.class);
				if ("1".equals(adInfoBean.getStatus())) {
					List<ADInfo> list_ADInfo = adInfoBean.getData();
					// Shows only when the list is non-empty and its first item has a picture URL;
					// otherwise iv_ad keeps whatever visibility the layout gave it.
					if (list_ADInfo != null && list_ADInfo.size() > 0 && list_ADInfo.get(0).getPicUrl() != null) {
						ImageLoader.getInstance().displayImage(list_ADInfo.get(0).getPicUrl(), iv_ad);
						iv_ad.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure is only logged; the ad image is left as it was.
				ShowMessageUtil.showPrint("获取首页广告图失败", errorNo);
			}
		});
	}

	/** 获取当前选项的车辆 */
	private void getCarInfo() {
		String url="http://carservice.example/mobi/carInfo/queryCarInfoList";
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("userId", user_id);
		// The home list always asks for page 1 only; the full count comes separately from
		// getTotal.
		params.put("pageNO", "1");
		params.put("pageSize", ""+pageSize);
		params.put("type", showType);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			// Created in onStart and dismissed in onSuccess or onFailure, so each request has its
			// own loading dialog.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("首页获取车辆信息", t.toString());
				CarInfoListBean carInfoBean=new Gson().fromJson(t.toString(), CarInfoListBean.class);
				String status=carInfoBean.getStatus();
				// Status "0" shows the same toast as a network failure; any status other than "1"
				// leaves the list untouched and only closes the dialog.
				if(status.equals("0")){
					ShowMessageUtil.showToast(getActivity(), "网络请求超时！！请稍后再试...");
				}
				if(status.equals("1")){
					// Replaces rather than appends, so switching tabs never mixes personal and
					// company cars.
					list_CarInfos.clear();
					list_CarInfos.addAll(carInfoBean.getData());
					adapter.notifyDataSetChanged();
					if(list_CarInfos.size()>0){
						llayout_carInfo_main.setVisibility(View.VISIBLE);
						llayout_hint.setVisibility(View.GONE);
						// Recomputed after notifyDataSetChanged so the measured heights cover the
						// new rows.
						setListViewHeight();
					}else{
						llayout_carInfo_main.setVisibility(View.GONE);
						llayout_hint.setVisibility(View.VISIBLE);
					}
					// The hint text is set even when cars exist, so it already matches the tab if
					// a later result comes back empty.
					if("1".equals(showType)){
						tv_hint.setText("您还没有添加个人的车辆");
					}else{
						tv_hint.setText("您还没有添加企业的车辆");
					}
					// getTotal is the server's count and can exceed the rows shown, so with a
					// total of 5 the label shows 5 while three rows are listed.
					tv_car_total.setText("共"+carInfoBean.getTotal()+"辆");
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog=new Dialog(getActivity(),R.style.loadingStyle);
				dialog.show();
				dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ShowMessageUtil.showToast(getActivity(), "网络请求超时！！请稍后再试...");
				dialog.dismiss();
			}
		});
	}

	/** ListView在ScrollView里只显示一行，按条目高度设置它的高度 */
	private void setListViewHeight() {
		// Sum of each row's height, building every row fresh with a null convertView and measuring
		// it unconstrained with measure(0, 0).
		int height=0;
		for(int i=0;i<adapter.getCount();i++){
			View item=adapter.getView(i, null, lv_car);
			item.measure(0, 0);
			height+=item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params=lv_car.getLayoutParams();
		// Adds one divider between each pair of rows: three rows of 120 px with a 2 px divider
		// give 360 + 2*2 = 364.
		params.height=height+lv_car.getDividerHeight()*(adapter.getCount()-1);
		lv_car.setLayoutParams(params);
	}

	/********************
	 * 获取选择城市的天气，同启动页
	 ********************/
	private void queryWeather(String cityName) {
		String url = "http://carservice.example/mobi/peccancy/queryWeather";
		FinalHttp finalHttp = new FinalHttp();
		// A 15000 ms timeout; a timeout ends in onFailure, which clears the cached weather.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("city", cityName);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("首页获取天气信息", t.toString());
				Weather weather = new Gson().fromJson(t.toString(), Weather.class);
				// Written to preferences before redrawing, because showInfo reads only from
				// preferences, never from the response.
				editor.putString("tv_weather", weather.getWeather());
				editor.putString("tv_temperature", weather.getToday());
				editor.commit();
				showInfo();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Putting null removes the key, so showInfo then shows empty text.
				editor.putString("tv_weather", null);
				editor.putString("iv_weather", null);
				editor.putString("tv_temperature", null);
				editor.commit();
				showInfo();
				ShowMessageUtil.showToast(getActivity(), "网络请求超时！！请稍后再试...");
			}
		});
	}

	/********************
	 * 获取选择地区的油价，同启动页
	 ********************/
	private void queryOil(String provinceName) {
		String url = "http://carservice.example/mobi/api/selectedPrice";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("area", provinceName);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("首页获取油价信息", t.toString());
				OilBean oilBean = new Gson().fromJson(t.toString(), OilBean.class);
				// Uses the first record only when the code is "0" and the list is non-empty; any
				// other response clears the cached prices.
				if ("0".equals(oilBean.getShowapi_res_code()) && oilBean.getShowapi_res_body().getList().size() > 0) {
					//取第一条油价记录
					Oil oil = oilBean.getShowapi_res_body().getList().get(0);
					// The labels are fixed text while the prices come from getP90 and getP97, so a
					// missing price still shows its label.
					editor.putString("tv_oiltype1", "90号汽油");
					editor.putString("tv_oilprice1", oil.getP90());
					editor.putString("tv_oiltype2", "97号汽油");
					editor.putString("tv_oilprice2", oil.getP97());
				} else {
					clearOil();
				}
				// This commit serves both branches, so the removals staged by clearOil are saved
				// too.
				editor.commit();
				showInfo();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				clearOil();
				editor.commit();
				showInfo();
			}
		});
	}

	/** 清除油价 */
	private void clearOil() {
		// Only stages removals in the editor; callers must commit before showInfo to see them.
		editor.putString("tv_oiltype1", null);
		editor.putString("tv_oilprice1", null);
		editor.putString("tv_oiltype2", null);
		editor.putString("tv_oilprice2", null);
	}

	/**
	 * A branch runs only when the result code equals its request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(login_requestCode==requestCode && login_requestCode==resultCode){
			//登录返回，显示车辆
			judgeUserInfo();
			// Scrolls back to the top so the refreshed page is seen from its start.
			scrollView.scrollTo(0, 0);
		}
		if(location_requestCode==requestCode && location_requestCode==resultCode){
			//城市选择返回；直辖市的省为空，用城市查询油价
			String city=data.getStringExtra("city");
			// With city "X" and province null or "", oil is queried by "X"; with province "Y" it
			// is queried by "Y".
			String province=data.getStringExtra("province");
			if(city!=null){
				if(province==null || province.length()==0){
					province=city;
				}
				// Stored so later showInfo calls keep the chosen city instead of the located
				// cityName.
				chooseCity=city;
				tv_city.setText(city);
				// Both requests are started at once; each writes its own keys and redraws the
				// whole header when it returns.
				queryWeather(city);
				queryOil(province);
			}
		}
		// Returns from both adding and editing refetch the current tab's cars with the current
		// user_id.
		if((add_car_requestCode==requestCode && add_car_requestCode==resultCode)
				|| (update_car_requestCode==requestCode && update_car_requestCode==resultCode)){
			//添加、编辑车辆返回，重新获取车辆
			getCarInfo();
		}
	}
}
