/*
 * A single AMap fix fills setOut and then makes the first call to getCheckStationList. That call
 * posts the paging, booking and sort parameters with FinalHttp, parses the reply with Gson into a
 * CheckstationBean, and appends its rows to list_Checkstation, the list MyAdapter draws. Sort
 * headers, pull-down and pull-up all reuse that one request: sorting and pull-down empty the list
 * and go back to page 1, while pull-up asks for the next page. The isRefresh and isLoadMore flags
 * tell the response callback which pull indicator to close, and finishPull does the same on the
 * failure paths. The sort flags are only read when a request is built.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bm.shoubu.bean.CheckstationBean;
import com.bm.shoubu.entity.Checkstation;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Station picker opened for a result. It waits for one location result, then loads station pages
 * sorted by one active column, and returns the tapped station to the caller.
 */
public class CheckstationListActivity extends Activity implements View.OnClickListener,
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
	
	/**
	 * Static handle to the running instance; the dialogs, toasts, inflaters and result intents in
	 * this class all use it as their Context.
	 */
	public static Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;//返回按钮

	private LinearLayout llayout_main = null;//页面主布局
	private LinearLayout llayout_distance = null;//距离布局
	private LinearLayout llayout_score = null;//评分布局
	private LinearLayout llayout_surplus = null;//剩余车位布局
	
	private TextView tv_title_distance = null;//距离标题
	private TextView tv_title_score = null;//评分标题
	private TextView tv_title_surplus = null;//剩余车位标题
	
	private ImageView iv_distance = null;//距离图标
	private ImageView iv_score = null;//评分图标
	private ImageView iv_surplus = null;//剩余车位图标
	
	/**
	 * Client and options for the single fix: started in initWidgetData and again from onResume
	 * while the list is still hidden, stopped in onPause and destroyed in onDestroy.
	 */
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Sent as the setOut parameter on every request; it stays empty when the fix fails, so the
	 * server then gets no position.
	 */
	private String setOut = "";//我的位置（经度，维度）；
	
	private ListView lv_list = null;
	private List<Checkstation> list_Checkstation = null;
	private MyAdapter adapter = null;
	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Refresh and every sort change reset pageNo to 1. Load-more increments it before requesting,
	 * and a failed load-more steps it back.
	 */
	int pageNo = 1;
	/**
	 * Rows asked for per request; a reply with fewer rows than this turns load-more off, e.g. 7
	 * rows out of 10 means no further pull-up.
	 */
	int pageSize = 10;
	/**
	 * Cleared once the first status "1" reply creates the adapter; until then adapter is null,
	 * which is why onClick and onHeaderRefresh check it before notifying.
	 */
	private boolean isFirst = true;//是否第一次加载数据
	/**
	 * isRefresh and isLoadMore are set by onHeaderRefresh and onFooterLoad, and are cleared in the
	 * response callback or finishPull once the matching indicator is closed.
	 */
	private boolean isRefresh = false;//是否下拉
	private boolean isLoadMore = false;//是否上拉
	
	private TextView tv_hint = null;//无数据时的提示
	
	/**
	 * Loading dialog shown while waiting for the location fix; both branches of the location
	 * callback dismiss it before the first request.
	 */
	private Dialog globalDialog = null;
	
	//================================================================================//
	//排序标志
	private boolean is_desc_distance = false;//距离排序
	/**
	 * Each is_desc flag flips whenever its own header is tapped, so its value before the tap
	 * decides the new direction: false now means the next tap sorts descending.
	 */
	private boolean is_desc_score = false;//评分排序
	private boolean is_desc_surplus = false;//剩余车位排序
	/**
	 * Exactly one of the three is_sort flags is true at a time, because each click handler sets
	 * its own and clears the other two.
	 */
	boolean is_sort_distance = true;//距离是否排序
	boolean is_sort_score = false;//评分是否排序
	boolean is_sort_surplus = false;//剩余车位是否排序

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkstation_list);
		mContext = this;
		
		initWidgetData();
	}
	
	//初始化控件
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("选择站点");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		//========准备排序布局========//
		llayout_main = (LinearLayout) findViewById(R.id.checkstation_list_linearLayout_main);
		llayout_distance = (LinearLayout) findViewById(R.id.checkstation_list_linearLayout_distance);
		llayout_distance.setOnClickListener(this);
		tv_title_distance = (TextView) findViewById(R.id.checkstation_list_textView_distance);
		iv_distance = (ImageView) findViewById(R.id.checkstation_list_imageView_distance);
		llayout_score = (LinearLayout) findViewById(R.id.checkstation_list_linearLayout_score);
		llayout_score.setOnClickListener(this);
		tv_title_score = (TextView) findViewById(R.id.checkstation_list_textView_score);
		iv_score = (ImageView) findViewById(R.id.checkstation_list_imageView_score);
		llayout_surplus = (LinearLayout) findViewById(R.id.checkstation_list_linearLayout_surplus);
		llayout_surplus.setOnClickListener(this);
		tv_title_surplus = (TextView) findViewById(R.id.checkstation_list_textView_surplus);
		iv_surplus = (ImageView) findViewById(R.id.checkstation_list_imageView_surplus);
		//默认选“距离升序”
		tv_title_distance.setTextColor(0xFF1fa463);
		tv_title_score.setTextColor(0xFF000000);
		tv_title_surplus.setTextColor(0xFF000000);
		// Matches is_sort_distance true and is_desc_distance false, so the first request sorts by
		// distance ascending.
		iv_distance.setBackgroundResource(R.drawable.ic_asc);
		
		//========设置下拉刷新及上拉加载========//
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.checkstation_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		//设置事件监听
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));
		
		lv_list = (ListView) findViewById(R.id.checkstation_list_Listview_list);
		list_Checkstation = new ArrayList<Checkstation>();
		
		tv_hint = (TextView) findViewById(R.id.checkstation_list_textView_hint);
		
		//加载等待框
		globalDialog = new Dialog(mContext,R.style.loadingStyle);
		// The dialog is shown before its content view is set; it stays up until the location
		// callback dismisses it.
		globalDialog.show();
		LayoutInflater inflater_loading = LayoutInflater.from(mContext);
		globalDialog.setContentView(inflater_loading.inflate(R.layout.loading_item, null));

		//定位
		mLocationClient = new AMapLocationClient(mContext);
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		//设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		//设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
		
		//============此处以单次定位为例==============//
		mLocationClient.setLocationListener(new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					// Only error code 0 reads the position. Any other code is logged, and the list
					// loads without a position.
					if (amapLocation.getErrorCode() == 0) {
						//定位成功回调信息，设置相关消息  
						amapLocation.getLocationType();//获取当前定位结果来源
						amapLocation.getLatitude();//获取纬度
						amapLocation.getLongitude();//获取经度
						
						ShowMessageUtil.showPrint("当前位置经度",amapLocation.getLongitude()+"");
						ShowMessageUtil.showPrint("当前位置维度",amapLocation.getLatitude()+"");
						
						// Longitude first, then latitude, joined by a comma, e.g. "121.47,31.23".
						setOut = amapLocation.getLongitude()+","+amapLocation.getLatitude();
						
						globalDialog.dismiss();
						
						// Making llayout_main visible also marks the fix as handled, which
						// onResume checks before it restarts location.
						llayout_main.setVisibility(View.VISIBLE);//显示主界面
						
						//获取数据
						getCheckStationList(pageNo, pageSize);
						
					} else {
						//显示错误信息ErrCode是错误码，errInfo是错误信息
						ShowMessageUtil.showPrint("ErrCode",amapLocation.getErrorCode()+"");
						ShowMessageUtil.showPrint("errInfo",amapLocation.getErrorInfo()+"");
						
						globalDialog.dismiss();
						llayout_main.setVisibility(View.VISIBLE);//显示主界面
						getCheckStationList(pageNo, pageSize);//不带位置获取数据
					}
				}
				
			}
		});
		
		
	}
	
	/**
	 * Measures the layout with unbounded specs and works out the margin that would centre it
	 * within a third of the screen width.
	 */
	private void setImageViewWidth(LinearLayout layout){
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
        //不限制宽高进行测量，否则测得的宽度可能为0
        int w = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0,  
        		View.MeasureSpec.UNSPECIFIED);  
  
        //对根布局的宽高进行测量
        layout.measure(w, h);  
          
        //得到测量后的宽度
        int width=layout.getMeasuredWidth();
        
        // E.g. a 1080-pixel screen and a 200-pixel layout give (360 - 200) / 2 = 80.
        int imageView_margin = (screenWidth/3-width)/2;
        
	}

	/**
	 * After the chosen header updates its flags, the list is emptied and page 1 is requested, so
	 * rows from a new sort never mix with rows fetched under the old one. Notifying the adapter
	 * right away clears the rows on screen before the reply arrives.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkstation_list_linearLayout_distance://距离排序
			distanceClickEvent();
			break;
		case R.id.checkstation_list_linearLayout_score://评分排序
			scoreClickEvent();
			break;
		case R.id.checkstation_list_linearLayout_surplus://剩余车位排序
			surplusClickEvent();
			break;
		}
		
		list_Checkstation.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getCheckStationList(pageNo, pageSize);
	}
	
	//距离
	private void distanceClickEvent(){
		tv_title_distance.setTextColor(0xFF1fa463);
		tv_title_score.setTextColor(0xFF000000);
		tv_title_surplus.setTextColor(0xFF000000);
		
		is_sort_distance = true;//距离是否排序
		is_sort_score = false;//评分是否排序
		is_sort_surplus = false;//剩余车位是否排序
		
		//距离图片变换、距离排序
		if (is_desc_distance) {
			iv_distance.setBackgroundResource(R.drawable.ic_asc);
			is_desc_distance = false;
		} else {
			iv_distance.setBackgroundResource(R.drawable.ic_desc);
			is_desc_distance = true;
		}
		///还原评分及剩余车位图片
		iv_score.setBackgroundResource(R.drawable.ic_normal);
		iv_surplus.setBackgroundResource(R.drawable.ic_normal);
		// Score and surplus go back to false, so their next tap starts with descending.
		is_desc_score = false;
		is_desc_surplus = false;
	}
	
	//评分
	private void scoreClickEvent(){
		tv_title_distance.setTextColor(0xFF000000);
		tv_title_score.setTextColor(0xFF1fa463);
		tv_title_surplus.setTextColor(0xFF000000);
		
		is_sort_score = true;//评分是否排序
		is_sort_distance = false;//距离是否排序
		is_sort_surplus = false;//剩余车位是否排序
		
		//评分图片变换、评分排序
		if (is_desc_score) {
			iv_score.setBackgroundResource(R.drawable.ic_asc);
			is_desc_score = false;
		} else {
			iv_score.setBackgroundResource(R.drawable.ic_desc);
			is_desc_score = true;
		}
		///还原距离及剩余车位图片
		iv_distance.setBackgroundResource(R.drawable.ic_normal);
		iv_surplus.setBackgroundResource(R.drawable.ic_normal);
		// Distance is set to true rather than false, so the next distance tap flips it to false
		// and distance always comes back ascending. Surplus resets to false, so its next tap
		// starts descending.
		is_desc_distance = true;
		is_desc_surplus = false;
	}
	
	//剩余车位
	private void surplusClickEvent(){
		tv_title_distance.setTextColor(0xFF000000);
		tv_title_score.setTextColor(0xFF000000);
		tv_title_surplus.setTextColor(0xFF1fa463);
		
		is_sort_surplus = true;//剩余车位是否排序
		is_sort_distance = false;//距离是否排序
		is_sort_score = false;//评分是否排序
		
		//剩余车位图片变换、剩余车位排序
		if (is_desc_surplus) {
			iv_surplus.setBackgroundResource(R.drawable.ic_asc);
			is_desc_surplus = false;
		} else {
			iv_surplus.setBackgroundResource(R.drawable.ic_desc);
			is_desc_surplus = true;
		}
		///还原距离及评分图片
		iv_distance.setBackgroundResource(R.drawable.ic_normal);
		iv_score.setBackgroundResource(R.drawable.ic_normal);
		// As in scoreClickEvent, distance is left at true so it comes back ascending, while score
		// is reset to false so it starts descending.
		is_desc_distance = true;
		is_desc_score = false;
	}
	
	//下拉刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Set before the request so that the callback knows to close the header indicator.
		isRefresh = true;
		list_Checkstation.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getCheckStationList(pageNo, pageSize);
	}
	//上拉加载
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// Because the field moves before the request, a repeated pull-up after a failure asks
		// again for the same page; e.g. a failure on page 3 leaves pageNo at 2.
		pageNo++;
		getCheckStationList(pageNo, pageSize);
	}
	
	//获取站点列表
	private void getCheckStationList(int pageNo,int pageSize){
		// The pageNo and pageSize parameters shadow the fields, and the callback below reads these
		// copies, so pageNo == 1 there tests the page this request asked for.
		String url = "http://checkstation.example/mobi/station/query";
		//创建FinalHttp对象
		FinalHttp finalHttp = new FinalHttp();
		// 15000 milliseconds, i.e. 15 seconds.
		finalHttp.configTimeout(15000);//设置超时
		//传递必要数据
		AjaxParams params = new AjaxParams();
		params.put("pageNO", pageNo+"");//查看第几页
		params.put("pageSize", pageSize+"");//查看几条数据
		// date, am_pm and countCar are read from the launching intent on every request, so all
		// pages and sorts share the same booking values.
		params.put("date", getIntent().getStringExtra("date"));//预约日期
		params.put("am_pm", getIntent().getStringExtra("am_pm"));//预约时间段
		ShowMessageUtil.showPrint("预约界面传过来的am_pm", getIntent().getStringExtra("am_pm"));
		params.put("countCar", getIntent().getStringExtra("countCar"));//车辆数
		params.put("setOut", setOut);//我的位置（经度，维度）
		
		// The distance direction goes in a "sort" parameter, while score and surplus put column
		// and direction together in "sortName". Since only one is_sort flag is true, each request
		// carries just one of the two keys.
		if (is_sort_distance) {
			if (is_desc_distance) {
				params.put("sort", "desc");//距离倒序
			} else {
				params.put("sort", "asc");//距离正序
			}
		}
		
		if (is_sort_score) {
			if (is_desc_score) {
				params.put("sortName", "score desc");//评分倒序
			} else {
				params.put("sortName", "score asc");//评分正序
			}
		}
		
		if (is_sort_surplus) {
			if (is_desc_surplus) {
				params.put("sortName", "surplus desc");//剩余车位倒序
			} else {
				params.put("sortName", "surplus asc");//剩余车位正序
			}
		}
		
		// FinalHttp calls onStart first, which shows a loading dialog held in the dialog field;
		// onSuccess or onFailure then dismisses it.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("站点列表", t.toString());
				
				//解析
				Gson gson = new Gson();
				// The whole response text is parsed into CheckstationBean, and status and data are
				// read from it below.
				CheckstationBean checkStationBean = gson.fromJson(t.toString(), CheckstationBean.class);
				
				String status = checkStationBean.getStatus();//状态码
				// "0" shows the timeout toast and "1" shows data. Any status but "1" finishes a
				// running pull, and every status dismisses the dialog.
				if (status.equals("0")) {//失败
					Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				}
				
				if (status.equals("1")) {//成功 
					ShowMessageUtil.showPrint("数量", checkStationBean.getData().size());
					
					// Rows are appended, never replaced; emptying for page 1 happens earlier, in
					// onClick or onHeaderRefresh.
					if (checkStationBean.getData().size()>0) {
						mAbPullToRefreshView.setVisibility(View.VISIBLE);
						tv_hint.setVisibility(View.GONE);
						
						list_Checkstation.addAll(checkStationBean.getData());
					} else {
						// An empty page 1 hides the list and shows tv_hint; an empty later page
						// leaves the rows already on screen.
						if (pageNo == 1) {
							mAbPullToRefreshView.setVisibility(View.GONE);
							tv_hint.setVisibility(View.VISIBLE);
						}
					}
					
					if (checkStationBean.getData().size() < pageSize) {//查询的数据少于一页
						// A short page is treated as the last one, and pull-up stays off until a
						// full page arrives again.
						mAbPullToRefreshView.setLoadMoreEnable(false);
					}else {
						mAbPullToRefreshView.setLoadMoreEnable(true);
					}
					
					//控制adapter
					if (isFirst) {//第一次初始化适配器
						// The first successful reply creates and binds the adapter; later replies
						// only notify it, and only on that path are the pull flags checked and
						// cleared.
						adapter = new MyAdapter();
						lv_list.setAdapter(adapter);
						
						isFirst = false;
					} else {
						adapter.notifyDataSetChanged();
						if (isRefresh) {
							//刷新完毕调用此方法“"刷新完毕”提示
							mAbPullToRefreshView.onHeaderRefreshFinish();
							isRefresh = false;//下拉标记置为false
						}
						if (isLoadMore) {
							//加载更多完毕调用此方法“"加载完毕”提示
							mAbPullToRefreshView.onFooterLoadFinish();
							isLoadMore = false;
						}
					}
					
				} else {
					// Any status other than "1" goes through finishPull, which also undoes a
					// pending page increment.
					finishPull();
				}
				
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Each request creates its own loading dialog in this callback's field, so each
				// reply dismisses its own dialog.
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater =LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				// Closes any running pull and, for a pull-up, steps pageNo back.
				finishPull();
				dialog.dismiss();
			}

		});
	}
	
	//请求失败或状态不是成功：收起下拉或上拉，上拉失败时页码退回
	private void finishPull() {
		// pageNo here is the field, not a request's copy; e.g. a failed pull-up from page 2 sets
		// it back to 1.
		if (isRefresh) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		if (isLoadMore) {
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
			pageNo--;
		}
	}
	
	//列表适配器
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads list_Checkstation directly, so any change to that list must be followed by
			// notifyDataSetChanged, as onClick, onHeaderRefresh and the response callback do.
			return list_Checkstation.size();
		}

		@Override
		public Object getItem(int position) {
			return list_Checkstation.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are inflated once and then recycled; the ViewHolder kept in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_checkstation_list_item,null);
				
				vh.llayout_main = (LinearLayout)convertView.findViewById(R.id.commodity_list_item_linearLayout_main);
				vh.tv_checkName = (TextView)convertView.findViewById(R.id.commodity_list_item_textView_checkName);
				vh.tv_address = (TextView)convertView.findViewById(R.id.commodity_list_item_textView_address);
				vh.ratingBar_score = (RatingBar)convertView.findViewById(R.id.commodity_list_item_ratingBar_score);
				vh.tv_score = (TextView)convertView.findViewById(R.id.commodity_list_item_textView_score);
				vh.tv_distance = (TextView)convertView.findViewById(R.id.commodity_list_item_textView_distance);
				vh.tv_surplus = (TextView)convertView.findViewById(R.id.commodity_list_item_textView_surplus);
				vh.tv_unit = (TextView)convertView.findViewById(R.id.commodity_list_item_textView_unit);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			final Checkstation checkstation = list_Checkstation.get(position);
			
			// A null name, address or distance leaves that view's text unchanged, while a null
			// score or surplus is shown as 0.
			if (checkstation.getCheckname() != null) {
				vh.tv_checkName.setText(checkstation.getCheckname());//站点名称
			}
			
			if (checkstation.getAddress() != null) {
				vh.tv_address.setText("地址："+checkstation.getAddress());//站点地址
			}
			
			if (checkstation.getScore() != null) {
				vh.ratingBar_score.setRating(checkstation.getScore());//星级评分
				vh.tv_score.setText(""+checkstation.getScore());//评分
			} else {
				vh.ratingBar_score.setRating(0);
				vh.tv_score.setText("0");
			}
			
			if (checkstation.getSurplus() != null) {
				vh.tv_surplus.setText(checkstation.getSurplus()+"");//剩余车位
			} else {
				vh.tv_surplus.setText("0");
			}
			
			//站点距离
			if (checkstation.getDistance() != null) {
				String distance = checkstation.getDistance();
				String unit = "";
				// Distances longer than three characters are read as metres and shown in
				// kilometres with two decimals: "1234" gives 1.234, which is cut to "1.23", and
				// "1500" gives "1.5", which is padded to "1.50". Shorter values stay in metres as
				// given, e.g. "850" 米.
				if (distance.length()>3) {//大于3位数
					double distance_km = 1.0*Integer.parseInt(distance)/1000;
					distance = distance_km+"";//单位转化
					if (
							distance.substring(distance.indexOf(".")+1, distance.length()).length()
							>=2) {//小数位不少于2位
						// Keeps the point plus two digits by cutting, not rounding, so 1.239
						// becomes 1.23.
						distance = distance.substring(0, distance.indexOf(".")+3);
					}else{
						distance = distance+"0";
					}
					unit = "公里";
				}else{
					unit = unit + "米";
				}
				vh.tv_distance.setText(distance);//距离
				vh.tv_unit.setText(unit);//单位
			}
			
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Class<?> mClass = null;
					// The "anew" extra picks which activity class the result intent names; the
					// caller receives code 100 with the tapped Checkstation under "checkstation".
					if (getIntent().getBooleanExtra("anew", false)) {//重新预约
						mClass = ANewAppointmentActivity.class;
					} else {
						mClass = CheckCarAppointmentActivity.class;
					}
					setResult(100,new Intent(mContext, mClass).putExtra("checkstation", checkstation));
					finish();
				}
			});
			
			return convertView;
		}
		
		public class ViewHolder{
			private LinearLayout llayout_main = null;
			private TextView tv_checkName = null;
			private TextView tv_address = null;
			private RatingBar ratingBar_score = null;
			private TextView tv_score = null;
			private TextView tv_surplus = null;
			
			private TextView tv_distance = null;
			private TextView tv_unit = null;
			
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Until the fix has been handled the main layout stays hidden; onPause stopped the single
		// fix, so it starts again here.
		if (llayout_main.getVisibility() != View.VISIBLE) {
			mLocationClient.startLocation();//重新定位
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops location whenever the screen leaves the foreground; onResume restarts it only if
		// no fix has been handled yet.
		mLocationClient.stopLocation();//停止定位
	}
	
	@Override
	protected void onDestroy() {
		// Releases the location client, which this activity does not use after this point.
		mLocationClient.onDestroy();//销毁定位客户端
		super.onDestroy();
	}
	
	//返回按钮
	public void onfinishActivity(View v) {
		// Finishes without calling setResult, so the caller gets the cancelled result code and no
		// station.
		finish();
	}

}
