/*
 * Shows a paged list of the user's cars, split into a personal tab and a company tab, and lets the
 * user add, edit or delete cars. Every list load goes through getCarInfo, which posts the user id,
 * page, page size and current tab, and in its callback appends rows to list_CarInfos, switches
 * load-more and the empty hint, and builds or refreshes the adapter. Tab switches, pull-down
 * refresh, returns from the editor and deletes clear the list before calling it; load-more keeps
 * the list and asks for the next page. pageNo, showType and the isFirst, isRefresh and isLoadMore
 * flags are the state these entry points share with the request callbacks.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import com.bm.shoubu.bean.CarInfoListBean;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.custom.SlidingDelete;
import com.bm.shoubu.entity.CarInfo;
import com.bm.shoubu.util.CheckInternet;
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
 * 车辆管理
 *
 */
public class CarManageListActivity extends Activity implements OnClickListener,OnFooterLoadListener, OnHeaderRefreshListener{
	
	/**
	 * Set in onCreate and used as the Context by the adapter, the delete dialog and the request
	 * callbacks; being static, it points at the most recently created instance.
	 */
	public static Activity mContext=null;
	private TextView tv_public_title=null;
	private ImageView iv_left_return=null;
	private LinearLayout llayout_personal=null;
	private TextView tv_personal=null;
	private LinearLayout llayout_company=null;
	private TextView tv_company=null;
	private ImageView iv_below_line=null;
	/**
	 * Left x of the tab the underline last moved to; each tab switch animates from here to the new
	 * tab's left edge, then stores that edge.
	 */
	private int currentLeft=0;
	private LinearLayout llayout_carInfo_main=null;			//内容布局
	private TextView tv_car_total=null;						//车辆总数
	private LinearLayout llayout_add_car=null;				//添加车辆
	private ListView lv_car=null;							//car listView
	private List<CarInfo> list_CarInfos=null;				//车辆集合
	private MyAdapter adapter=null;
	private AbPullToRefreshView mAbPullToRefreshView=null;
	/**
	 * 1-based number of the last page requested. Reloads after an edit or a delete fetch
	 * pageNo*pageSize rows from page 1, so every page loaded so far comes back in one request.
	 */
	int pageNo=1;
	int pageSize=10;
	/**
	 * True until a successful list response creates the adapter; a successful add sets it again so
	 * a new adapter is attached.
	 */
	private boolean isFirst=true;
	/**
	 * Set while a pull-down refresh or a load-more is running, and cleared by the callback that
	 * answers it.
	 */
	private boolean isRefresh=false;
	private boolean isLoadMore=false;
	private LinearLayout llayout_hint=null;					//提示语布局
	private TextView tv_hint=null;							//提示语TextView
	private TextView tv_add_car=null;						//添加车辆
	private String showType="1";							//1：查询个人车辆  2：查询公司车辆
	/**
	 * Screen width in pixels, used by the adapter to place the swipe-to-delete snap points.
	 */
	private int screenWidth;								//手机屏幕总宽度
	private SharedPreferences preferences=null;
	String user_nameAuth=null;
	String user_companyAuth=null;
	/**
	 * Also the result code the editor must return to trigger a reload; the update code below works
	 * the same way.
	 */
	private int add_car_requestCode=100;					//添加车跳转请求码
	private int update_car_requestCode=200;					//编辑车辆信息跳转请求码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_manage_list);
		// Assigned before initWidgetData and the first request, because the request callbacks use
		// it.
		mContext=CarManageListActivity.this;
		initWidgetData();
		//获取车辆信息
		getCarInfo(pageNo,pageSize);
	}
	/**
	 * 初始化控件数据
	 */
	private void initWidgetData(){
		tv_public_title=(TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("车辆管理");
		iv_left_return=(ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		llayout_personal=(LinearLayout) findViewById(R.id.car_manage_linearLayout_personal_car);
		llayout_personal.setOnClickListener(this);
		tv_personal=(TextView) findViewById(R.id.car_manage_textview_personal_car);
		llayout_company=(LinearLayout) findViewById(R.id.car_manage_linearLayout_company_car);
		llayout_company.setOnClickListener(this);
		tv_company=(TextView) findViewById(R.id.car_manage_textview_company_car);
		iv_below_line=(ImageView) findViewById(R.id.car_manage_imageview_below_line);
		// Sizes the underline to one tab's width before any tab has been tapped.
		setImageViewWidth(llayout_personal);
		//显示车辆数
		tv_car_total=(TextView) findViewById(R.id.car_manage_textView_car_total);
		llayout_add_car=(LinearLayout) findViewById(R.id.car_manage_linearLayout_add_car);
		llayout_add_car.setOnClickListener(this);
		llayout_carInfo_main=(LinearLayout) findViewById(R.id.car_manage_linearLayout_carInfo_main);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.car_manage_listview_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView()
		.setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView()
		.setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		lv_car=(ListView) findViewById(R.id.car_manage_listview_list_car_state_info);
		llayout_hint=(LinearLayout) findViewById(R.id.car_manage_linearLayout_hint);
		tv_hint=(TextView) findViewById(R.id.car_manage_textView_hint);
		tv_add_car=(TextView) findViewById(R.id.car_manage_textView_add_car);
		tv_add_car.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_add_car.setOnClickListener(this);
		list_CarInfos=new ArrayList<CarInfo>();
		DisplayMetrics dm=new DisplayMetrics();
		screenWidth=getResources().getDisplayMetrics().widthPixels;
		// Auth values are read from the "user" preferences file and are null when the key is
		// absent.
		preferences=getSharedPreferences("user", MODE_PRIVATE);
		user_nameAuth=preferences.getString("user_nameAuth", null);
		user_companyAuth=preferences.getString("user_companyAuth", null);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Every click is ignored while CheckInternet reports no network.
		if(CheckInternet.getNetwrokState(CarManageListActivity.this)){
			Intent intent=new Intent();
			Class<?> mClass=null;
			switch(v.getId()){
			case R.id.car_manage_linearLayout_personal_car:
				// The chosen tab's text gets the highlight color and the other tab the plain one;
				// showType then goes into every later request.
				tv_personal.setTextColor(0xff1fa463);
				tv_company.setTextColor(0xff333333);
				showType="1";
				break;
			case R.id.car_manage_linearLayout_company_car:
				tv_personal.setTextColor(0xff333333);
				tv_company.setTextColor(0xff1fa463);
				showType="2";
				break;
			case R.id.car_manage_linearLayout_add_car:
				mClass=EditCarInfoActivity.class;
				break;
			case R.id.car_manage_textView_add_car:
				mClass=EditCarInfoActivity.class;
				break;
			}
			// Only the two tabs reach this branch; the other clicked views open the editor with
			// the mClass set above.
			if(v.getId()==R.id.car_manage_linearLayout_personal_car || v.getId()==R.id.car_manage_linearLayout_company_car){
				LinearLayout llayout=(LinearLayout) findViewById(v.getId());
				TranslateAnimation anim=new TranslateAnimation(currentLeft,llayout.getLeft(), 0, 0);
				anim.setFillAfter(true);
				anim.setDuration(300);
				//当选择一个选项后，ImageView所在的坐标会发生变化，必须记住它变化后的坐标，然后下次变化才会接着它的位置变化
				currentLeft=llayout.getLeft();
				iv_below_line.setAnimation(anim);
				// The underline is resized to the tapped tab's pixel width at 4 px high, so it
				// also fits tabs of unequal width.
				iv_below_line.setLayoutParams(new LinearLayout.LayoutParams(llayout.getRight()-llayout.getLeft(), 4));
				// Rows from the old tab are cleared at once and paging restarts at 1, so the new
				// tab's first page fills an empty list.
				list_CarInfos.clear();
				if(adapter!=null) adapter.notifyDataSetChanged();
				pageNo=1;
				getCarInfo(pageNo, pageSize);
			}else{
				intent.setClass(mContext, mClass);
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				intent.putExtra("isCarManage", true);
				intent.putExtra("showType", showType);
				// Both add buttons use add_car_requestCode, so onActivityResult reloads only when
				// the editor returns that same code.
				startActivityForResult(intent, add_car_requestCode);
			}
		}
	}
	/**
	 * 分配要移动目标 ImageView的条目宽度
	 * @param llayout
	 */
	private void setImageViewWidth(LinearLayout llayout){
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);    //获取手机分辨率
        int screenWidth = dm.widthPixels;          //获取其中的宽
        // Half the display width because there are two tabs; for example, a 1080 px wide screen
        // gives a 540 px underline.
        iv_below_line.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2, 4));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//添加车辆成功
		if(add_car_requestCode==requestCode && add_car_requestCode==resultCode){
			list_CarInfos.clear();
			if(adapter!=null) adapter.notifyDataSetChanged();
			isFirst=true;
			pageNo=1;
			getCarInfo(pageNo,pageSize);
		}
		//编辑车辆成功
		if(update_car_requestCode==requestCode && update_car_requestCode==resultCode){
			list_CarInfos.clear();
			adapter.notifyDataSetChanged();
			// With pageNo 3 and pageSize 10 this asks page 1 for 30 rows; pageNo stays 3, so the
			// next load-more asks for page 4.
			getCarInfo(1, pageNo*pageSize);
		}
	}
	/**
	 * listView 下拉刷新监听方法
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh=true;
		list_CarInfos.clear();
		if(adapter!=null) adapter.notifyDataSetChanged();
		pageNo=1;
		// The header spinner stops before the request is sent; the loading dialog covers the wait.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		getCarInfo(pageNo, pageSize);
	}
	/**
	 * listView 上拉加载监听方法
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// pageNo advances before the request, and steps back if the request fails. The next reload
		// of all pages uses this count.
		isLoadMore=true;
		pageNo++;
		mAbPullToRefreshView.onFooterLoadFinish();
		getCarInfo(pageNo, pageSize);
	}
	/**
	 * 获取车辆信息
	 * @param pageNo 页码
	 * @param pageSize 每页条数
	 */
	public void getCarInfo(int pageNo,int pageSize){
		String url="http://carservice.example/mobi/carInfo/queryCarInfoList";
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		// These are the parameter names the server receives, including the spelling "pageNO".
		params.put("userId", getIntent().getStringExtra("user_id"));
		params.put("pageNO", ""+pageNo);
		params.put("pageSize", ""+pageSize);
		params.put("type", showType);
		// Tab captured when the request is sent, so onSuccess can drop a late response for a tab
		// the user has left.
		final String type=showType;
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("获取车辆信息", t.toString());
				Gson gson=new Gson();
				// The whole response body is parsed into CarInfoListBean; status, data and total
				// are all read from it.
				CarInfoListBean carInfoBean=gson.fromJson(t.toString(), CarInfoListBean.class);
				String status=carInfoBean.getStatus();
				// Status "0" shows the timeout message. Only status "1" for the tab still shown
				// touches the list.
				if(status.equals("0")){
					Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
					// The field is named explicitly because pageNo inside this callback means the
					// method parameter.
					if(isLoadMore) CarManageListActivity.this.pageNo--;
					isRefresh=false;
					isLoadMore=false;
				}
				if(status.equals("1")&&type.equals(showType)){
					ShowMessageUtil.showPrint("数量", carInfoBean.getData().size());
					// Rows are appended, not replaced; callers that want a fresh list clear it
					// before calling.
					if(carInfoBean.getData().size()>0){
						llayout_carInfo_main.setVisibility(View.VISIBLE);
						mAbPullToRefreshView.setVisibility(View.VISIBLE);
						llayout_hint.setVisibility(View.GONE);
						list_CarInfos.addAll(carInfoBean.getData());
					}else{
						// pageNo and pageSize here are this request's parameters. An empty first
						// page swaps the list for the hint, while an empty later page leaves the
						// rows already shown.
						if(pageNo==1){
							llayout_carInfo_main.setVisibility(View.GONE);
							mAbPullToRefreshView.setVisibility(View.GONE);
							llayout_hint.setVisibility(View.VISIBLE);
						}
					}
					// Fewer rows than requested means the last page was reached; for example, 7
					// rows for a size of 10 turns load-more off. A full reload is checked against
					// its larger pageNo*pageSize size.
					if(carInfoBean.getData().size()<pageSize){
						mAbPullToRefreshView.setLoadMoreEnable(false);
					}else{
						mAbPullToRefreshView.setLoadMoreEnable(true);
					}
					// The first successful response creates and attaches the adapter; later
					// responses only notify it and end the pull animation that started them.
					if(isFirst){
						adapter=new MyAdapter();
						lv_car.setAdapter(adapter);
						isFirst=false;
					}else{
						adapter.notifyDataSetChanged();
						if(isRefresh){
							mAbPullToRefreshView.onHeaderRefreshFinish();
							isRefresh=false;
						}
						if(isLoadMore){
							mAbPullToRefreshView.onFooterLoadFinish();
							isLoadMore=false;
						}
					}
					// The hint text follows the current tab; it is seen only when the hint layout
					// is visible.
					if("1".equals(showType)){
						tv_hint.setText("您还没有添加个人的车辆");
					}else if("2".equals(showType)){
						tv_hint.setText("您还没有添加企业的车辆");
					}
					tv_car_total.setText("共"+carInfoBean.getTotal()+"辆");
				}
				if(!isFinishing()) dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is created here and dismissed in onSuccess or onFailure (unless
				// the screen is closing, which removes it), so each request owns its own dialog.
				dialog=new Dialog(mContext,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater=LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if(isLoadMore) CarManageListActivity.this.pageNo--;
				isRefresh=false;
				isLoadMore=false;
				if(!isFinishing()) dialog.dismiss();
			}
			
		});
	}
	/**
	 * Reads list_CarInfos directly, so every change to that list is followed by
	 * notifyDataSetChanged. Each row is a swipeable SlidingDelete that holds a delete button.
	 */
	private class MyAdapter extends BaseAdapter{
		
		/**
		 * Holds the holder of the row bound last; the listeners set below capture carInfo and the
		 * button, not vh.
		 */
		ViewHolder vh=null;
		
		public class ViewHolder{
			public LinearLayout llayout_main;
			public SlidingDelete slidingDelete;
			public TextView tv_carplate;
			public TextView tv_cartype;
			public Button but_delete;
		}

		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return list_CarInfos.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return list_CarInfos.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The row view last released after a swipe; used to close that row when another row is
		 * swiped or tapped.
		 */
		private View view;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				vh=new ViewHolder();
				convertView=LayoutInflater.from(mContext)
						.inflate(R.layout.activity_car_manage_list_item, null);
				vh.slidingDelete=(SlidingDelete) convertView.findViewById(R.id.car_manage_list_item_slidingDelete);
				vh.llayout_main=(LinearLayout) convertView.findViewById(R.id.car_manage_list_item_linearLayout_main);
				vh.tv_carplate=(TextView) convertView.findViewById(R.id.car_manage_list_item_textView_carplate);
				vh.tv_cartype=(TextView)convertView.findViewById(R.id.car_manage_list_item_textView_cartype);
				vh.but_delete=(Button) convertView.findViewById(R.id.car_manage_list_item_button_delete);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			// Rows alternate backgrounds by position parity, with even positions using the gray
			// drawable.
			if(position%2==0){
				vh.llayout_main.setBackgroundResource(R.drawable.drawable_click_layout_gray);
			}else{
				vh.llayout_main.setBackgroundResource(R.drawable.drawable_click_layout);
			}
			final CarInfo carInfo=list_CarInfos.get(position);
			vh.tv_carplate.setText(carInfo.getCarplate());
			// Car type codes "1", "2" and "3" map to small, medium and heavy vehicle labels; any
			// other code leaves the text unchanged.
			if("1".equals(carInfo.getCarType())){
				vh.tv_cartype.setText("小型汽车");
			}else if("2".equals(carInfo.getCarType())){
				vh.tv_cartype.setText("中型汽车");
			}else if("3".equals(carInfo.getCarType())){
				vh.tv_cartype.setText("重型汽车");
			}
			// Delete asks for confirmation first. Only the confirm button calls deleteCar, passing
			// the tapped button so it can be disabled during the request.
			vh.but_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View but) {
					final CustomDialog dialog=new CustomDialog(CarManageListActivity.mContext, R.style.customDialog);
					dialog.setTitle("提示");
					dialog.setMessage("是否删除车辆？");
					dialog.setOnConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							deleteCar(carInfo,but);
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
			//item点击事件
			vh.llayout_main.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If a row was left swiped open, a tap only slides it shut and does not open
					// the editor.
					if(view!=null){
						ViewHolder viewHolder=(ViewHolder) view.getTag();
						if(viewHolder.slidingDelete.getScrollX()!=0){
							viewHolder.slidingDelete.smoothScrollTo(0, 0);
							return;
						}
					}
					Intent intent=new Intent(mContext, EditCarInfoActivity.class);
					intent.putExtra("isCarManage", true);
					intent.putExtra("isCarUpdate", true);
					intent.putExtra("showType", showType);
					intent.putExtra("carId", carInfo.getCarId());
					// Using update_car_requestCode makes a matching result refetch every loaded
					// page.
					startActivityForResult(intent, update_car_requestCode);
				}
			});
			vh.slidingDelete.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean flag=false;
					switch(event.getAction()){
					// On finger lift, a different row that was swiped before is closed, and this
					// row becomes the tracked one. Its offset then snaps: on a 1080 px screen,
					// more than 180 px opens it to 216 px, and anything less closes it.
					case MotionEvent.ACTION_UP:
						if(view!=null&&view!=v){
							ViewHolder viewHolder=(ViewHolder) view.getTag();
							viewHolder.slidingDelete.smoothScrollTo(0, 0);
						}
						view=v;
						ViewHolder viewHolder=(ViewHolder) v.getTag();
						int scrollX=viewHolder.slidingDelete.getScrollX();
						if(scrollX>screenWidth/6){
								viewHolder.slidingDelete.smoothScrollTo(screenWidth/5, 0);
							}else{
								viewHolder.slidingDelete.smoothScrollTo(0, 0);
							}
						// Returns true only for ACTION_UP, consuming the release; other actions
						// return false.
						flag=true;
						break;
					case MotionEvent.ACTION_DOWN:
						break;
					}
					return flag;
				}
			});
			// A recycled row may still be scrolled open from its earlier item, so it is slid back
			// to closed.
			if(vh.slidingDelete.getScrollX()!=0){
				vh.slidingDelete.smoothScrollTo(0, 0);
			}
			return convertView;
		}
	}
	/**
	 * 删除车辆
	 */
	private void deleteCar(final CarInfo carInfo,View v){
		final Button but=(Button) v;
		// Stays disabled until the delete succeeds or fails, which blocks repeated taps.
		but.setEnabled(false);
		String url="http://carservice.example/mobi/carInfo/delCarInfo";
		FinalHttp finalHttp=new FinalHttp();
		// Timeout in milliseconds for this delete request only.
		finalHttp.configTimeout(15000);
		AjaxParams params=new AjaxParams();
		params.put("carId", carInfo.getCarId());
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				but.setEnabled(true);
				ShowMessageUtil.showPrint("删除车辆", t.toString());
				try {
					JSONObject json=new JSONObject(t.toString());
					String status=json.getString("status");
					if(status.equals("0")){
						ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
					}
					if(status.equals("1")){
						// Refetches pageNo*pageSize rows from page 1, so the list keeps as many
						// pages as before, minus the deleted car.
						list_CarInfos.clear();
						adapter.notifyDataSetChanged();
						getCarInfo(1, pageNo*pageSize);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!isFinishing()) dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog=new Dialog(mContext,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater=LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if(!isFinishing()) dialog.dismiss();
				but.setEnabled(true);
			}
		});
	}
	/**
	 * 关闭该Activity
	 * 
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// Closes the screen; it takes a View so it can serve as a click handler.
		finish();
	}
}
