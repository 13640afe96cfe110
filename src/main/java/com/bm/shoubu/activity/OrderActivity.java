/*
 * Shows a paged list of the user's appointment orders with pull-to-refresh, filtered by three tabs
 * (all, unpaid, paid) and by personal or enterprise mode, chosen by the showType extra. onCreate
 * binds the widgets and requests page one. Tab clicks, header pulls, footer pulls, returns from
 * child screens and successful cancellations all feed into getOrderList, which posts to the order
 * service and appends the decoded OrdersBean rows to list_Order. The flags isFirst, isRefresh and
 * isLoadMore are set before a request and read in its success callback. They decide whether to
 * create the adapter, scroll to the top or end a pull gesture. MyAdapter renders each order and
 * starts the detail, payment, refund, evaluation, re-appointment and cancel actions, some of which
 * come back through onActivityResult to reload the list.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.bm.shoubu.bean.OrdersBean;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.entity.Orders;
import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderActivity extends Activity implements OnClickListener, OnFooterLoadListener ,OnHeaderRefreshListener{
	/**
	 * Static reference set in onCreate; used as the Context for dialogs, toasts, intents and row
	 * inflation, including inside the network callbacks.
	 */
	public static Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	
	private LinearLayout llayout_all_order = null;
	private TextView tv_all_order = null;
	private LinearLayout llayout_not_payment_order = null;
	private TextView tv_not_payment_order = null;
	private LinearLayout llayout_finish_payment_order = null;
	private TextView tv_finish_payment_order = null;
	private ImageView iv_below_line = null;
	/**
	 * X position the underline currently sits at; each tab click animates from here to the clicked
	 * tab's left edge and then stores that edge.
	 */
	private int currentLeft = 0;
	
	private ListView lv_list = null;
	private List<Orders> list_Order = null;
	private MyAdapter adapter = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	
	/**
	 * Page counter kept in step with the rows shown: onFooterLoad raises it, a failed load-more
	 * lowers it again, and tab switches and header refreshes reset it to 1.
	 */
	int pageNo = 1;
	int pageSize = 10;
	
	/**
	 * Filter sent as payState: null for the all tab (parameter omitted), "0" for unpaid, "1" for
	 * paid, as set in onClick.
	 */
	private String payState = null;
	
	/**
	 * True until the first successful response after onCreate or a tab click; that response
	 * creates the adapter or scrolls to the top instead of ending a pull gesture.
	 */
	private boolean isFirst = true;
	private boolean isRefresh = false;
	private boolean isLoadMore = false; 
	
	private TextView tv_hint = null;
	
	/**
	 * Each request code doubles as the result code the child screen must return for the list to
	 * reload.
	 */
	private int aNew_requestCode = 100;
	private int pay_requestCode = 200;
	private int details_requestCode = 300;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		mContext = this;
		initWidgetData();
		getOrderList(pageNo,pageSize,null);
	}
	
	
	private void initWidgetData(){
		
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		
		// showType "1" selects the personal title here and, in getOrderList, orderType "0"; any
		// other value, including a missing extra, means enterprise.
		if("1".equals(getIntent().getStringExtra("showType"))){
			
			tv_public_title.setText("个人预约");
		}else{
			
			tv_public_title.setText("企业预约");
		}
		
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
	
			
		llayout_all_order = (LinearLayout) findViewById(R.id.order_linearLayout_all);
		llayout_all_order.setOnClickListener(this);
		llayout_not_payment_order = (LinearLayout) findViewById(R.id.order_linearLayout_not_payment);
		llayout_not_payment_order.setOnClickListener(this);
		llayout_finish_payment_order = (LinearLayout) findViewById(R.id.order_linearLayout_finish_payment);
		llayout_finish_payment_order.setOnClickListener(this);
		
		tv_all_order = (TextView) findViewById(R.id.order_textView_all);
		tv_not_payment_order = (TextView) findViewById(R.id.order_textView_not_payment);
		tv_finish_payment_order = (TextView) findViewById(R.id.order_textView_finish_payment);
		
		iv_below_line = (ImageView) findViewById(R.id.order_imageview_below_line);
		// Gives the underline its starting size before any tab has been clicked.
		setImageViewWidth(llayout_all_order);
		
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.order_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		
		lv_list = (ListView) findViewById(R.id.order_list_Listview_list);
		// The list is created here, but the adapter only on the first successful response, so the
		// list view has no adapter until then.
		list_Order = new ArrayList<Orders>();
		
		
		tv_hint = (TextView) findViewById(R.id.order_list_textView_hint);
		
	}
	
	
	/*
	 * 动态设置该控件的宽度
	 */
	private void setImageViewWidth(LinearLayout layout){ 
		   
        // Makes the underline one third of the screen width and 4 px high, e.g. a 1080 px wide
        // screen gives 360 x 4.
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        int screenWidth = dm.widthPixels;
        
        iv_below_line.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3, 4));  
        
	}
	
	@Override
	public void onClick(View v) {
		
		// Set back to true so the response for the new tab takes the first-load path, which
		// refreshes the adapter and scrolls to the top.
		isFirst = true;
		
		switch (v.getId()) {
		
		case R.id.order_linearLayout_all:
			
			tv_all_order.setTextColor(0xff1fa463);
			tv_not_payment_order.setTextColor(0xff333333);
			tv_finish_payment_order.setTextColor(0xff333333);
			payState = null;
			
			break;
		case R.id.order_linearLayout_not_payment:
			
			tv_all_order.setTextColor(0xff333333);
			tv_not_payment_order.setTextColor(0xff1fa463);
			tv_finish_payment_order.setTextColor(0xff333333);
			payState = "0";
			
			break;
		case R.id.order_linearLayout_finish_payment:
			
			tv_all_order.setTextColor(0xff333333);
			tv_not_payment_order.setTextColor(0xff333333);
			tv_finish_payment_order.setTextColor(0xff1fa463);
			payState = "1";
			
			break;
		
		default:
			break;
		}
		
		// Registered only on the three tab layouts, so the clicked id always resolves to one of
		// them; setFillAfter keeps the underline at the end position and its width is then set to
		// match the tab.
		LinearLayout llayout = (LinearLayout)findViewById(v.getId());
		 Animation animation = new TranslateAnimation(currentLeft,llayout.getLeft(), 0, 0);
		 animation.setFillAfter(true);
		 animation.setDuration(300);
		 currentLeft = llayout.getLeft();
		 iv_below_line.setAnimation(animation);
		 iv_below_line.setLayoutParams(new LinearLayout.LayoutParams(llayout.getRight()-llayout.getLeft(), 4));
		
		
		// The list is hidden and emptied before the request; onSuccess shows it again only if rows
		// arrive, otherwise the empty hint appears.
		mAbPullToRefreshView.setVisibility(View.GONE);
		list_Order.clear();
		if(adapter != null) adapter.notifyDataSetChanged();
		pageNo = 1;
		getOrderList(pageNo,pageSize,payState);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"requestCode=====订单列表=====resultCode"+resultCode);
		
		// All three branches reload the same way: one request for page 1 with size pageNo*pageSize
		// brings back every row already loaded. With pageNo 3 and pageSize 10 it asks for 30 rows,
		// and pageNo stays 3, so the next footer load fetches page 4 (rows 31 to 40).
		if(requestCode == aNew_requestCode && resultCode == aNew_requestCode){
			
			list_Order.clear();
			if(adapter != null) adapter.notifyDataSetChanged();
			
			getOrderList(1,pageNo*pageSize,payState);
		}
		
		if(requestCode == pay_requestCode && resultCode == pay_requestCode){
			
			list_Order.clear();
			if(adapter != null) adapter.notifyDataSetChanged();
			
			getOrderList(1,pageNo*pageSize,payState);
		}
		
		if(requestCode == details_requestCode && resultCode == details_requestCode){
			
			list_Order.clear();
			if(adapter != null) adapter.notifyDataSetChanged();
			
			getOrderList(1,pageNo*pageSize,payState);
		}
		
		
	}
	
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullToRefreshView) {
		// Flag is read in onSuccess, or in finishPull on error, to end the header spinner.
		isRefresh = true;
		list_Order.clear();
		if(adapter != null) adapter.notifyDataSetChanged();
		pageNo = 1;
		getOrderList(pageNo,pageSize,payState);
	}
	
	
	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {
		isLoadMore = true;
		// Advanced before the request; finishPull steps it back if the request fails so the same
		// page is asked for again, e.g. 2 becomes 3 and returns to 2.
		pageNo++;
		getOrderList(pageNo,pageSize,payState);
	}

	/*
	 * 获得订单列表
	 */
	private void getOrderList(final int pageNo,final int pageSize,String payState){
		
		// The pageNo and pageSize parameters shadow the fields; the callback's page-one check and
		// more-rows check use these parameter values, not the fields.
		String url = "http://orders.example/mobi/order/queryOrder";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		
		params.put("userCode", getIntent().getStringExtra("user_id"));
		
		params.put("pageNO", pageNo+"");
		params.put("pageSize", pageSize+"");
		if(payState != null){
			
			params.put("payState", payState);
			
		}
		
		// orderType is chosen from showType on every request, so every tab and reload stays within
		// the same personal or enterprise mode.
		if("1".equals(getIntent().getStringExtra("showType"))){
			
			params.put("orderType", "0");//0是个人预约
			ShowMessageUtil.showPrint("查看个人预约", "");
			
		}else{
			
			params.put("orderType", "1");//1是企业预约
			ShowMessageUtil.showPrint("查看企业预约", "");
		}
		
		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			// The loading dialog is created in onStart and dismissed at the end of onSuccess and
			// onFailure, so both depend on onStart having run first.
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				ShowMessageUtil.showPrint("订单列表", t.toString());
				Gson gson = new Gson();
				
				OrdersBean ordersBean = gson.fromJson(t.toString(), OrdersBean.class);
				
				String status = ordersBean.getStatus();
				// Status "0" is the server's error reply and is handled like a network failure; a
				// status other than "0" or "1" only dismisses the dialog.
				if(status.equals("0")){
					
					ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
					finishPull();
				}
				
				if(status.equals("1")){
					
					// An empty page after page one changes nothing on screen; only an empty first
					// page swaps the list for the hint text.
					if(ordersBean.getData().size()>0){
						
						mAbPullToRefreshView.setVisibility(View.VISIBLE);
						tv_hint.setVisibility(View.GONE);
						
						list_Order.addAll(ordersBean.getData());
						
					}else if(pageNo == 1){
						
						mAbPullToRefreshView.setVisibility(View.GONE);
						tv_hint.setVisibility(View.VISIBLE);
					}
					
					//设置能否加载更多
					if(ordersBean.getData().size()<pageSize){
						
						mAbPullToRefreshView.setLoadMoreEnable(false);
						
					}else{
						
						mAbPullToRefreshView.setLoadMoreEnable(true);
					}
					
					// Pull spinners are ended only in the else branch, so a refresh or load-more
					// depends on isFirst already being false.
					if(isFirst){
						
						if(adapter==null){
							
							adapter = new MyAdapter();
							lv_list.setAdapter(adapter);
							 
						}else{
							
							adapter.notifyDataSetChanged();
							// Scrolls back to the top because the rows now belong to a different
							// tab.
							lv_list.smoothScrollToPositionFromTop(0,0);
						}
						
						isFirst = false;
						
					}else{
						
						adapter.notifyDataSetChanged();
						
						if(isRefresh){
							
							mAbPullToRefreshView.onHeaderRefreshFinish();
							isRefresh = false;
							
						}
						
						if(isLoadMore){
							
							mAbPullToRefreshView.onFooterLoadFinish();
							isLoadMore = false;
						}
					}
					
				}
				
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				
				dialog = new Dialog(mContext,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
		    	View loadView = inflater.inflate(R.layout.loading_item, null);
		    	dialog.setContentView(loadView);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				finishPull();
				dialog.dismiss();
			}
		});
		
	}
	
	/*
	 * 请求未成功：结束下拉或上拉，上拉失败时页码退回
	 */
	private void finishPull(){
		// Used on network failure and status "0", ends whichever pull gesture started the request,
		// and for a load-more rolls the page counter back so the failed page is asked for again.
		if(isRefresh){
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		if(isLoadMore){
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
			pageNo--;
		}
	}
	
	
	/*
	 * 取消预约
	 */
	private void cancelOrder(final Orders orders,View v){
		final Button button = (Button) v;
		// The button stays disabled until a response or failure arrives, so repeated taps cannot
		// send the same cancel twice.
		button.setEnabled(false);
		String url = "http://orders.example/mobi/order/editCancel";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		
		params.put("orderId", orders.getOrderid());
		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				button.setEnabled(true);
				ShowMessageUtil.showPrint("取消订单", t.toString());
				
				try {
					
					JSONObject jsonObject = new JSONObject(t.toString());
					String status = jsonObject.getString("status");
					
					if(status.equals("0")){
						
						ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
					}
					
					if(status.equals("1")){
						
						// On success the list is rebuilt with one request covering every page
						// loaded so far, as in onActivityResult, so the cancelled order shows its
						// new state.
						list_Order.clear();
						adapter.notifyDataSetChanged();
						
						getOrderList(1,pageNo*pageSize,payState);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
				}
				
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				
				dialog = new Dialog(mContext,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
		    	View loadView = inflater.inflate(R.layout.loading_item, null);
		    	dialog.setContentView(loadView);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				button.setEnabled(true);
			}
		});
		
	}
	
	
	/**
	 * 公用——结束此activity
	 * @param v
	 */
	public void onfinishActivity(View v)
	{
		finish();
	}
	
	
	/**
	 * Reads list_Order directly, so each change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter
	{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh;
			
			// Rows are recycled through a ViewHolder stored as the view's tag; inflation and
			// lookups happen only for new rows.
			if(convertView == null){
				
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_list_item, null);
				vh.tv_orderNo = (TextView) convertView.findViewById(R.id.order_item_textView_orderNO);
				vh.tv_skip_order_detail = (TextView) convertView.findViewById(R.id.order_item_textView_skip_order_detail);
				vh.but_orderDate = (Button) convertView.findViewById(R.id.order_item_button_orderDate);
				vh.tv_plandate = (TextView) convertView.findViewById(R.id.order_item_textView_plandate);
				vh.tv_carplate = (TextView) convertView.findViewById(R.id.order_item_textView_carplate);
				vh.llayout_carCount = (LinearLayout) convertView.findViewById(R.id.order_item_linearLayout_carCount);
				vh.tv_carCount = (TextView) convertView.findViewById(R.id.order_item_textView_carCount);
				vh.tv_payment_state = (TextView) convertView.findViewById(R.id.order_item_textView_payment_state);
				vh.tv_examine_state = (TextView) convertView.findViewById(R.id.order_item_textView_examine_state);
				vh.tv_money = (TextView) convertView.findViewById(R.id.order_item_textView_money);
				vh.llayout_operation = (LinearLayout) convertView.findViewById(R.id.order_item_linearLayout_operation);
				vh.but_cancel = (Button) convertView.findViewById(R.id.order_item_button_cancel);
				vh.but_payment = (Button) convertView.findViewById(R.id.order_item_button_payment);
				vh.but_refund = (Button) convertView.findViewById(R.id.order_item_button_refund);
				vh.but_evaluate = (Button) convertView.findViewById(R.id.order_item_button_evaluate);
				vh.but_anew_appointment = (Button)convertView.findViewById(R.id.order_item_button_anew_appointment);
				
				convertView.setTag(vh);
				
			}else
				vh = (ViewHolder) convertView.getTag();
			
			final Orders orders = list_Order.get(position);
			
			vh.tv_orderNo.setText("预约单号："+orders.getPaymentno());
			// Listeners are set again on every bind because a recycled row must act on its current
			// order, not the one it showed before.
			vh.tv_skip_order_detail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext,OrderDetailsActivity.class);
					// The detail screen gets the whole order plus the user and mode extras, and is
					// opened for a result so it can make the list reload.
					intent.putExtra("orders", orders);
					intent.putExtra("user_id",getIntent().getStringExtra("user_id"));
					intent.putExtra("orderId",orders.getOrderid());
					intent.putExtra("showType", getIntent().getStringExtra("showType"));
					startActivityForResult(intent,details_requestCode);
				}
			});
			
			vh.but_payment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext,SelectPaymentActivity.class);
					intent.putExtra("orderId", orders.getOrderid());
					intent.putExtra("paymentNo", orders.getPaymentno());
					double money = orders.getSafety();
					// The amount passed is the safety field formatted to two decimals, the same
					// value shown in the row's money text.
					intent.putExtra("totalMoney", NumberFormat.decimalFormat(2, money));
					intent.putExtra("latitude", orders.getLatitude());
					intent.putExtra("longitude", orders.getLongitude());
					intent.putExtra("isOrderList",true);
					startActivityForResult(intent,pay_requestCode);
				}
			});
			
			vh.but_refund.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					startActivity(new Intent(mContext,RefundActivity.class));
				}
			});
			
			vh.but_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View but) {
					
					// Cancelling asks for confirmation first; the tapped button is passed on so
					// cancelOrder can disable it during the request.
					final CustomDialog dialog = new CustomDialog(mContext,R.style.customDialog);
		    		dialog.setTitle("提示");
		    		dialog.setMessage("是否取消订单？");
		    		dialog.setOnConfirmListener(new OnClickListener() {
		    			
		    			@Override
		    			public void onClick(View v) {
		    				dialog.dismiss();
		    				cancelOrder(orders,but);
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
			});
			
			vh.but_evaluate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext,EvaluateSaveActivity.class);
					intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
					intent.putExtra("checkid", orders.getCheckid());
					intent.putExtra("checkname",orders.getCheckname());
					startActivity(intent);
				}
			});
			
			vh.but_anew_appointment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext,ANewAppointmentActivity.class);
					intent.putExtra("orders", orders);
					startActivityForResult(intent,aNew_requestCode);
				}
			});
			
			vh.but_orderDate.setText("下单时间："+orders.getOrderdate());
			// apm 0 is shown as morning (上午) and 1 as afternoon (下午).
			if(orders.getApm()==0){
				vh.tv_plandate.setText("预约时间："+orders.getPlandate()+" 上午");
			}else if(1==orders.getApm()){
				vh.tv_plandate.setText("预约时间："+orders.getPlandate()+" 下午");
			}
			
			
			if("1".equals(getIntent().getStringExtra("showType"))){
				
				vh.tv_carplate.setText(orders.getCarplate());
				vh.tv_carplate.setVisibility(View.VISIBLE);
				
			}else{
		
				// In enterprise mode carplate holds comma-separated plates, and the count shown is
				// the number of parts, e.g. "A1,B2,C3" shows 3.
				String[] carplates = orders.getCarplate().split(",");
				vh.tv_carCount.setText(carplates.length+"");
				vh.llayout_carCount.setVisibility(View.VISIBLE);
			
			}
			
			
			double money = orders.getSafety();
			vh.tv_money.setText("￥"+NumberFormat.decimalFormat(2, money));
			
			// Each payState branch sets the visibility of every state view and button, because a
			// recycled row may still show another order's state.
			if("0".equals(orders.getPayState())){// 未付款
				
				vh.tv_payment_state.setText("未付款");
				vh.tv_payment_state.setTextColor(0xffff7979);
				vh.tv_payment_state.setVisibility(View.VISIBLE);
				
				vh.tv_examine_state.setVisibility(View.GONE);
				
				vh.llayout_operation.setVisibility(View.VISIBLE);
				vh.but_cancel.setVisibility(View.VISIBLE);
				vh.but_payment.setVisibility(View.VISIBLE);
				vh.but_refund.setVisibility(View.GONE);
				vh.but_evaluate.setVisibility(View.GONE);
				vh.but_anew_appointment.setVisibility(View.GONE);
				
			}else if("1".equals(orders.getPayState())){// 已付款
				
				vh.tv_payment_state.setText("已付款");
				vh.tv_payment_state.setTextColor(0xff1fa463);
				vh.tv_payment_state.setVisibility(View.VISIBLE);
				
				vh.llayout_operation.setVisibility(View.VISIBLE);
				vh.but_cancel.setVisibility(View.GONE);
				vh.but_payment.setVisibility(View.GONE);
				vh.but_refund.setVisibility(View.GONE);
				
				// Only examineState "2" (passed) shows the evaluate button; the other three states
				// hide it and differ only in label and colour.
				if("0".equals(orders.getExamineState())){// 0：未审车
					
					vh.tv_examine_state.setText("未审车");
					vh.tv_examine_state.setVisibility(View.VISIBLE);
					vh.tv_examine_state.setTextColor(0xffff7979);
					vh.but_evaluate.setVisibility(View.GONE);
					
				}else if("1".equals(orders.getExamineState())){// 1：正在审车
					
					vh.tv_examine_state.setText("正在审车");
					vh.tv_examine_state.setVisibility(View.VISIBLE);
					vh.tv_examine_state.setTextColor(0xffff7979);
					vh.but_evaluate.setVisibility(View.GONE);
					
					
				}else if("2".equals(orders.getExamineState())){// 2：审车通过
					
					vh.tv_examine_state.setText("审车通过");
					vh.tv_examine_state.setVisibility(View.VISIBLE);
					vh.tv_examine_state.setTextColor(0xff1fa463);
					vh.but_evaluate.setVisibility(View.VISIBLE);
					
					
				}else if("3".equals(orders.getExamineState())){// 3：审车不通过
					
					vh.tv_examine_state.setText("审车不通过");
					vh.tv_examine_state.setVisibility(View.VISIBLE);
					vh.tv_examine_state.setTextColor(0xffff7979);
					vh.but_evaluate.setVisibility(View.GONE);
					
					
				}
				
				// Re-appointment appears only in personal mode and only when getAgainNum is above
				// zero.
				if(("1").equals(getIntent().getStringExtra("showType"))){
					
					if(orders.getAgainNum()>0)
						vh.but_anew_appointment.setVisibility(View.VISIBLE);
					else
						vh.but_anew_appointment.setVisibility(View.GONE);
					
				}else{
					
					vh.but_anew_appointment.setVisibility(View.GONE);
				}
				
				
			}else if("2".equals(orders.getPayState())){// 已取消
				
				// Cancelled orders hide the whole operation bar, so no action is offered.
				vh.tv_payment_state.setText("已取消");
				vh.tv_payment_state.setTextColor(0xffbebebe);
				vh.tv_payment_state.setVisibility(View.VISIBLE);
				vh.tv_examine_state.setVisibility(View.GONE);
				vh.llayout_operation.setVisibility(View.GONE);
				vh.but_cancel.setVisibility(View.GONE);
				vh.but_payment.setVisibility(View.GONE);
				vh.but_refund.setVisibility(View.GONE);
				vh.but_evaluate.setVisibility(View.GONE);
				vh.but_anew_appointment.setVisibility(View.GONE);
				

			}
			
			
			
			
			
			return convertView;
		}
		
		
		/**
		 * Caches the row's child views, looked up once when the row is inflated and reused on
		 * later binds.
		 */
		public class ViewHolder{
			
			public TextView tv_orderNo = null;
			public TextView tv_skip_order_detail = null;
			public Button but_orderDate = null;
			public TextView tv_plandate = null;
			public TextView tv_carplate = null;
			public LinearLayout llayout_carCount = null;
			public TextView tv_carCount = null;
			public TextView tv_payment_state = null;
			public TextView tv_examine_state = null;
			public TextView tv_money = null;
			public LinearLayout llayout_operation = null;
			public Button but_cancel = null;
			public Button but_payment = null;
			public Button but_refund = null;
			public Button but_evaluate = null;
			public Button but_anew_appointment = null;
			
		}
		
	}



	
}
