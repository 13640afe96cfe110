/*
 * Shows the user's orders from the myFree endpoint as a paged list, filtered by one of four status
 * tabs. onCreate binds the views and loads page 1. Tab taps, pull-to-refresh, load-more and
 * results returned from the payment or detail screens all end in getOrderList. Its callback
 * appends rows to list_Order, which MyAdapter reads directly. The isFirst, isRefresh and
 * isLoadMore flags tell the callback, or finishPull on failure, whether to create the adapter,
 * which pull gesture to finish, and whether to step the page number back.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.shoubu.bean.MianJianOrderBean;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.entity.MianJianOrder;
import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 免检订单列表Activity
 */
public class MyMianJianActivity extends Activity implements View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {	
	/**
	 * Static reference set in onCreate. The request callback, adapter rows and dialogs use it as
	 * their Context, so it points at the most recently created instance.
	 */
	public static Activity mContext = null;					//获取当前的Activity

	private TextView tv_public_title = null;				//标题
	private ImageView iv_left_return = null;				//返回按钮
	private LinearLayout ll_not_payment = null;				//未付款
	private TextView tv_not_payment = null;					//未付款
	private LinearLayout ll_not_receive = null;				//未接单
	private TextView tv_not_receive = null;					//未接单
	private LinearLayout ll_not_finish = null;				//未完成
	private TextView tv_not_finish = null;					//未完成
	private LinearLayout ll_finish = null;					//已完成							
	private TextView tv_finish = null;						//已完成
	
	private ImageView iv_below_line = null;					//选择线
	/**
	 * The x offset the underline animation starts from. After each tab switch it becomes the
	 * tapped tab's left edge, so the next slide begins where the last one ended.
	 */
	private int currentLeft = 0;							//当前位置
	
	private ListView lv_list = null;						//订单列表
	private List<MianJianOrder> list_Order = null;				//服务订单列表
	private MyAdapter adapter = null;						//适配器
	private AbPullToRefreshView mAbPullToRefreshView = null;//刷新控件
	
	/**
	 * Field copy of the last page requested: footer load advances it, tab switch and refresh reset
	 * it to 1, and finishPull steps it back when a load-more fails.
	 */
	int pageNo = 1;									//页码
	int pageSize = 10;								//每页条数
	/**
	 * Besides filtering the request, this value picks the row buttons in MyAdapter, so it must
	 * match the tab whose rows are in list_Order.
	 */
	private String complete = "3";					//状态 完成情况（0=默认查所有，1=未完成，2=完成,3=未支付,4=为接单）
	/**
	 * True until the first successful response for the current tab; that response then either
	 * creates the adapter or notifies the existing one and scrolls to the top.
	 */
	private boolean isFirst = true;					//是否是第一次
	private boolean isRefresh = false;					//是否是刷新
	private boolean isLoadMore = false;					//是否是加载更多
	
	private TextView tv_hint = null;					//暂无订单
	
	/**
	 * Request code for the payment screen. onActivityResult reloads only when the result code is
	 * this same value (100).
	 */
	private int request_payment = 100;					//Activity返回值（支付）
	/**
	 * Request code for the detail screen. The reload check compares the result code to this same
	 * value (200).
	 */
	private int step_requestCode = 200;					//Activity返回值(服务步骤查看)	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_mian_jian);
		// Assigned before initWidgetData and getOrderList because the request callback builds its
		// loading dialog from mContext.
		mContext = MyMianJianActivity.this;
		
		initWidgetData();		//初始化控件和数据
		// The first load uses page 1 with 10 rows and the initial status "3".
		getOrderList(pageNo, pageSize);	//获取订单列表数据
	}
	 /*
     * 初始化控件和数据
     */
	private void initWidgetData() {		
		//1.初始化Title
		tv_public_title = (TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的免检");
		
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		//获取定义的状态的总布局是为了设置状态的宽度
		ll_not_payment = (LinearLayout)findViewById(R.id.mian_jian_linearLayout_not_payment);
		ll_not_payment.setOnClickListener(this);
		tv_not_payment = (TextView)findViewById(R.id.mian_jian_textView_not_payment);		
		ll_not_receive = (LinearLayout)findViewById(R.id.mian_jian_linearLayout_not_receive);
		ll_not_receive.setOnClickListener(this);
		tv_not_receive = (TextView)findViewById(R.id.mian_jian_textView_not_receive);
		ll_not_finish = (LinearLayout)findViewById(R.id.mian_jian_linearLayout_not_finish);
		ll_not_finish.setOnClickListener(this);
		tv_not_finish = (TextView)findViewById(R.id.mian_jian_textView_not_finish);
		ll_finish = (LinearLayout)findViewById(R.id.mian_jian_linearLayout_finish);
		ll_finish.setOnClickListener(this);
		tv_finish = (TextView)findViewById(R.id.mian_jian_textView_finish);
		
		iv_below_line = (ImageView)findViewById(R.id.mian_jian_imageview_below_line);		
		// Four tabs share the screen width, so the underline starts at a quarter of it. onClick
		// later resizes it to the tapped tab's measured width.
		setImageViewWidth(ll_not_payment);	//设置Image的长度
		
		//刷新控件
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.mian_jian_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));	
		//初始化订单列表		
		lv_list = (ListView)findViewById(R.id.mian_jian_list_Listview_list);
		list_Order = new ArrayList<MianJianOrder>();
		
		tv_hint = (TextView)findViewById(R.id.mian_jian_list_textView_hint);
	}
	/*
     * 设置ImageView的宽度
     */
	private void setImageViewWidth(LinearLayout llayout) {
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 px wide screen gives a 270 px by 4 px underline.
		int screenWidth = dm.widthPixels;
		//动态设置ImageView的宽度
		iv_below_line.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, 4));		
	}	
	
	/*
     * 点击事件的响应监听
     */
	@Override
	public void onClick(View v) {
		// Resetting isFirst and dropping the adapter makes the next successful response create a
		// fresh adapter and set it on the list.
		isFirst = true;
		adapter = null;
		
		switch (v.getId()) {
		case R.id.mian_jian_linearLayout_not_payment:	//未付款
			tv_not_payment.setTextColor(0xff1fa463);
			tv_not_receive.setTextColor(0xff333333);
			tv_not_finish.setTextColor(0xff333333);
			tv_finish.setTextColor(0xff333333);
			complete = "3";
			break;
		case R.id.mian_jian_linearLayout_not_receive:	//未接单
			tv_not_payment.setTextColor(0xff333333);
			tv_not_receive.setTextColor(0xff1fa463);
			tv_not_finish.setTextColor(0xff333333);
			tv_finish.setTextColor(0xff333333);
			complete = "4";
			break;
		case R.id.mian_jian_linearLayout_not_finish:	//未完成
			tv_not_payment.setTextColor(0xff333333);
			tv_not_receive.setTextColor(0xff333333);
			tv_not_finish.setTextColor(0xff1fa463);
			tv_finish.setTextColor(0xff333333);
			complete = "1";
			break;
		case R.id.mian_jian_linearLayout_finish:		//已完成
			tv_not_payment.setTextColor(0xff333333);
			tv_not_receive.setTextColor(0xff333333);
			tv_not_finish.setTextColor(0xff333333);
			tv_finish.setTextColor(0xff1fa463);
			complete = "2";
			break;
		default:
			break;
		}		
		
		// Only the four tab layouts register this listener, so the view found by the clicked id is
		// always one of those LinearLayouts.
		LinearLayout llayout = (LinearLayout)(MyMianJianActivity.this.findViewById(v.getId()));		
		//初始化动画
		TranslateAnimation animation = new TranslateAnimation(currentLeft, llayout.getLeft(), 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		// Saved after the animation is built so the next tap slides from here.
		currentLeft = llayout.getLeft();
		iv_below_line.setAnimation(animation);
		//动态设置ImageView的宽度
		iv_below_line.setLayoutParams(new LinearLayout.LayoutParams(llayout.getRight() - llayout.getLeft(), 4));	
		
		// Clears the old tab's rows before the request. The field adapter was just nulled, so the
		// list's own adapter is notified instead.
		list_Order.clear();			//清空集合
		if (lv_list.getAdapter() != null) {
			((BaseAdapter) lv_list.getAdapter()).notifyDataSetChanged();
		}
		pageNo = 1;
		getOrderList(pageNo, pageSize);	//获取订单列表数据
	}
	
	/*
     * 向下拉刷新事件监听
     */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {	
		// Tells the success callback or finishPull to call onHeaderRefreshFinish once the request
		// ends.
		isRefresh = true;
		list_Order.clear();		//清空集合
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getOrderList(pageNo, pageSize);	//获取订单列表数据
	}
	
	/*
     * 向上提加载更多事件监听
     */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// The page number moves forward before the request, and the response is appended to the
		// current rows. A failed request steps it back.
		pageNo =  pageNo + 1;
		getOrderList(pageNo, pageSize);	//获取订单列表数据
	}
	
	/*
     * 接收Activity返回的数据
     */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Debug print of both codes.
		System.out.println(requestCode+ "=====================" +resultCode);
		if(request_payment == requestCode){
			if(request_payment == resultCode){				
				// The list stays hidden until a response with rows makes it visible again.
				mAbPullToRefreshView.setVisibility(View.GONE);
				list_Order.clear();		//清空集合
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Reloads every page already shown in one request. Example: pageNo 3 and pageSize
				// 10 ask for page 1 with 30 rows. The field pageNo stays 3, so the next footer
				// load asks for page 4 of 10. The callback's short-page check then compares
				// against 30.
				getOrderList(1, pageNo * pageSize);	//获取订单列表数据
			}
		}
		
		if(requestCode ==  step_requestCode){
			// Same reload as above, for a detail screen that returned 200.
			if(requestCode ==  resultCode){				
				mAbPullToRefreshView.setVisibility(View.GONE);
				list_Order.clear();		//清空集合
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getOrderList(1, pageNo * pageSize);			//获取订单列表数据
			}
		}		
	}
	
	/**
	 * 异步获取订单列表数据，封装进订单集合
	 * @param pageNo 页码
	 * @param pageSize 每页条数
	 */
	private void getOrderList(final int pageNo, final int pageSize) {    		
		String url = "http://api.example/mobi/eoorder/myFree";
		//1.获取FinalHttp对象
		FinalHttp finalHttp = new FinalHttp();
		
		// 2.添加Post参数
		AjaxParams params = new AjaxParams();
		// The user id comes from the "user_id" extra of the launching intent.
		params.put("mId", getIntent().getStringExtra("user_id"));  //用户ID
		params.put("pageNo", pageNo + ""); // 页码
		params.put("pageSize", pageSize + ""); // 每页条数
		params.put("complete", complete + ""); // 状态 完成情况（0=默认查所有，1=未完成，2=完成,3=未支付,4=为接单）
		
		// 3、执行Post请求		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Created in onStart and dismissed at the end of onSuccess and in onFailure, so both
			// rely on onStart having run first.
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Logs the raw response body.
				ShowMessageUtil.showPrint("免检订单列表", t.toString());
				// 4、设置返回数据
				// 创建一个Gson
				Gson gson = new Gson();
				// 调用fromJson方法得到一个Bean
				MianJianOrderBean ordersBean = gson.fromJson(t.toString(), MianJianOrderBean.class);
				String status = ordersBean.getStatus();
				if(status != null){	
					// Only status "1" counts as success. Any other non-null status shows the
					// timeout toast and ends the pull through finishPull.
					if (status.equals("1")) { // 获取成功
						ShowMessageUtil.showPrint("数量", ordersBean.getData().size());						
						// Rows are only ever appended. An empty page after page 1 leaves the
						// existing rows and visibility untouched.
						if (ordersBean.getData().size() > 0) { // 存在订单列表							
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE); //隐藏提示信息
							list_Order.addAll(ordersBean.getData()); // 添加进订单集合
						} else {
							// This pageNo is the method parameter, not the field, so the empty
							// hint appears only for a page-1 request.
							if (pageNo == 1) {
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE); //显示提示信息
							}
						}

						// A short page means nothing is left. With pageSize 10, a page of 7 rows
						// disables load-more. A page of exactly 10 keeps it on, so the next pull
						// may fetch an empty page.
						if (ordersBean.getData().size() < pageSize) { // 该页获取的条数小于每页条数, 禁用上拉加载
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}

						if (isFirst) { // 第一次
							if (adapter == null) {
								adapter = new MyAdapter(); // 创建适配器
								lv_list.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
								lv_list.smoothScrollToPositionFromTop(0, 0);
							}
							isFirst = false;
							// Covers a refresh that arrives before any successful load for this
							// tab.
							if (isRefresh) { // 首次加载失败后的下拉刷新
								mAbPullToRefreshView.onHeaderRefreshFinish();
								isRefresh = false;
							}
						} else {
							// Later pages and refreshes reuse the adapter created by the first
							// response and only notify it.
							adapter.notifyDataSetChanged();

							if (isRefresh) { // 向下拉刷新
								mAbPullToRefreshView.onHeaderRefreshFinish();
								isRefresh = false;
							}

							if (isLoadMore) { // 向上拉加载更多
								mAbPullToRefreshView.onFooterLoadFinish();
								isLoadMore = false;
							}
						}
					} else { // 获取失败				
						ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
						finishPull();
					}				
				}else{
					ShowMessageUtil.showToast(mContext, "订单列表状态为空！");
					finishPull();
				}			
				// Reached on every success path, including the error toasts above.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog uses the loadingStyle theme. Its content view is inflated
				// after show.
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				// 把布局文件转换成View对象
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 数据请求超时！！
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				// finishPull ends whichever gesture started the request and rolls back a load-more
				// page.
				finishPull();
				dialog.dismiss();
			}
		});
	}

	/*
	 * 请求未成功：结束下拉刷新或上拉加载，上拉加载失败时页码退回
	 */
	private void finishPull() {
		// Called from the failure callback and from non-success statuses.
		if (isRefresh) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		if (isLoadMore) {
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
			// onFooterLoad already advanced the field before the request, so decrementing it makes
			// the next pull request the same page again.
			pageNo--;
		}
	}

	/**
	 * Reads list_Order directly, so its count and rows follow whatever the callbacks add or clear.
	 * Each of those changes is followed by notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list_Order.size();
		}

		@Override
		public Object getItem(int position) {
			return list_Order.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Inflates a row once and caches its views in a ViewHolder tag, so recycled rows skip
			// the findViewById lookups.
			if (convertView == null) { // 在convertView中缓存已经初始化过的convertView			
				vh = new ViewHolder(); // 自定义
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_orderlist_list, null); // 通过对象获取XML布局文件
				vh.rl_staffName = (RelativeLayout) convertView.findViewById(R.id.rl_item_order_staffName);
				vh.rl_space = (RelativeLayout) convertView.findViewById(R.id.rl_item_order_space);
				vh.tv_name = (TextView)convertView.findViewById(R.id.tv_item_order_list_name);		
				vh.ll_phone = (LinearLayout)convertView.findViewById(R.id.ll_item_order_list_phone);
				vh.tv_phone = (TextView)convertView.findViewById(R.id.tv_item_order_list_phone);		
				vh.tv_orderDate = (TextView)convertView.findViewById(R.id.tv_item_order_list_orderDate);				
				vh.tv_carplate = (TextView)convertView.findViewById(R.id.tv_item_order_list_carplate);
				vh.tv_money = (TextView)convertView.findViewById(R.id.tv_item_order_list_money);
				vh.but_skip_orderDetail = (Button)convertView.findViewById(R.id.but_item_order_list_skip_orderDetail);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag(); // 重新获取ViewHolder
			}			
			// Final so the click listeners below capture this row's order. The listeners are set
			// again on every bind, so a recycled row never keeps a previous order.
			final MianJianOrder order = list_Order.get(position); 	// 获取数据
			// 更新值
			if (order.getReal_name() != null) {
				vh.tv_name.setText(order.getReal_name());
			} else {
				vh.tv_name.setText("无");
			}
			
			vh.ll_phone.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					if(order.getStaffPhone() != null){
						//调用拨打电话功能						
						callPhone(order.getStaffPhone());
					}
				}
			});
			if (order.getStaffPhone() != null) {
				vh.tv_phone.setText(order.getStaffPhone());
			} else {
				vh.tv_phone.setText("无");
			}		
			
			if (order.getOrderDate() != null) {
				vh.tv_orderDate.setText("下单时间：" + order.getOrderDate());
			} else {
				vh.tv_orderDate.setText("下单时间：无");
			}	
						
			if (order.getCarplate() != null) {
				vh.tv_carplate.setText("车牌号：" + order.getCarplate());
			} else {
				vh.tv_carplate.setText("车牌号：无");
			}
			
			// A null amount shows "￥0" instead of a formatted value.
			if (order.getMoney() != null) {
				double money = order.getMoney();
				vh.tv_money.setText("￥" + NumberFormat.decimalFormat(2, money));
			} else {
				vh.tv_money.setText("￥" + 0);
			}
			
			//根据订单状态设置按钮和布局的显示
			if("1".equals(complete)){
				vh.but_skip_orderDetail.setVisibility(View.VISIBLE);
				vh.but_skip_orderDetail.setText("查看进度");	
				vh.rl_staffName.setVisibility(View.VISIBLE);
				vh.rl_space.setVisibility(View.GONE);
				
			}else if("2".equals(complete)){
				vh.but_skip_orderDetail.setVisibility(View.VISIBLE);
				vh.but_skip_orderDetail.setText("查看记录");				
				vh.rl_staffName.setVisibility(View.VISIBLE);
				vh.rl_space.setVisibility(View.GONE);
				
			}else if("3".equals(complete)){		
				vh.but_skip_orderDetail.setVisibility(View.VISIBLE);
				vh.but_skip_orderDetail.setText("立即支付");	
				vh.rl_staffName.setVisibility(View.GONE);
				vh.rl_space.setVisibility(View.VISIBLE);
				
			}else if("4".equals(complete)){
				vh.but_skip_orderDetail.setVisibility(View.GONE);
				vh.rl_staffName.setVisibility(View.GONE);
				vh.rl_space.setVisibility(View.VISIBLE);
			}
			vh.but_skip_orderDetail.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					// Unpaid rows open the payment screen with request_payment; other rows open
					// the detail screen with step_requestCode. Both come back through
					// onActivityResult to reload the list.
					if(!"3".equals(complete)){
						//非未支付时跳转订单详情界面
						if(order.getOrderId() != null){
							Intent intent = new Intent(mContext,MianJianOrderDetailActivity.class);
							intent.putExtra("orderId", order.getOrderId());
							intent.putExtra("complete", complete);
							startActivityForResult(intent, step_requestCode);
						}else{
							ShowMessageUtil.showToast(mContext, "订单ID为空！");
						}
					}else{
						//支付页面
						if(order.getOrderNo() != null){
							Intent intent = new Intent(mContext, SelectPaymentActivity1.class);
							intent.putExtra("isMianJianList", true);
							intent.putExtra("orderNo", order.getOrderNo());
							intent.putExtra("orderId", order.getOrderId());							
							// A null amount is passed to the payment screen as 0, formatted the
							// same way as the row text.
							double money = order.getMoney() != null ? order.getMoney() : 0;
							intent.putExtra("safety", NumberFormat.decimalFormat(2, money));							
							startActivityForResult(intent,request_payment);
						}else{
							ShowMessageUtil.showToast(mContext, "支付订单号为空！");
						}					
					}
				}
			});
			return convertView;
		}
		
		public class ViewHolder {
			public RelativeLayout rl_staffName = null;			//包含员工姓名的RelativeLayout
			public RelativeLayout rl_space = null;				//空白的RelativeLayout
			public TextView tv_name = null;						//员工姓名
			public LinearLayout ll_phone = null;				//包含员工电话的LinearLayout
			public TextView tv_phone = null;					//员工电话
			public TextView tv_orderDate = null;				//下单时间		
			public TextView tv_carplate = null;					//车牌号码
			public TextView tv_money = null;					//结算金额
			public Button but_skip_orderDetail = null;			//订单操作按钮
		}
	};
	
	/**
	 * 拨打电话（确认后直接拨打）
	 * @param phone 电话号码
	 */
	private void callPhone(final String phone) {	
		// Asks for confirmation first. Confirm dismisses the dialog and starts ACTION_CALL, which
		// on Android places the call directly and needs the CALL_PHONE permission. Cancel only
		// dismisses.
		CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog);
		dialog.setTitle("拨打电话");
		dialog.setMessage("是否拨打电话：" + phone);
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
				Intent call_phone_intent = new Intent(Intent.ACTION_CALL);  
				call_phone_intent.setData(Uri.parse("tel:" + phone));  
				startActivity(call_phone_intent);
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
	
	/*
     * 按钮响应监听事件
     */
	public void onfinishActivity(View v){
		// Public with a single View parameter, the shape Android needs for a handler named in a
		// layout's onClick attribute. It closes this screen.
		finish();
	}
}
