/*
 * Shows a paged, pull-to-refresh list of car status records for the user and type passed in the
 * launching intent, and opens the edit screen to add a car or change one. Every load goes through
 * getCarInfo, which posts a page number and size and, on a status "1" response, appends the
 * returned records to list_CarStateInfo, the one list the adapter reads. The refresh callbacks and
 * the result handler share the pageNo field and the isFirst, isRefresh and isLoadMore flags.
 * Callers set them before calling getCarInfo, and the response handler reads and resets them.
 * Results from the edit screen clear the list and reload it.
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

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.shoubu.bean.CarStateInfoBean;
import com.bm.shoubu.entity.CarStateInfo;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 车辆状态信息列表<br>
 */
public class CarStateListActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
	
	/**
	 * Static reference to the most recently created instance, set in onCreate. Toasts, loading
	 * dialogs, intents and row inflation all use it as their context.
	 */
	public static Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private LinearLayout llayout_carInfo_main = null;
	private TextView tv_car_total = null;
	private LinearLayout llayout_add_car = null;
	private ListView lv_car = null;

	/**
	 * The adapter reads this list directly. Responses append to it, so every reload that starts
	 * again at page 1 clears it first.
	 */
	private List<CarStateInfo> list_CarStateInfo = null;//车辆信息列表
	private MyAdapter adapter = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;//自定义下拉刷新、加载更多
	
	/**
	 * One-based number of the last page requested. It is advanced by onFooterLoad, reset to 1 on
	 * refresh or after adding a car, and stepped back when a load-more request fails.
	 */
	int pageNo = 1;//当前分页页码
	int pageSize = 10;//每页展示个数
	
	/**
	 * No adapter exists until the first successful response. While this is true, the response
	 * handler creates and binds one instead of notifying.
	 */
	private boolean isFirst = true;//是否第一次进入该页面，默认为true
	/**
	 * Marks which gesture started the request in flight, so the handler can finish that gesture
	 * and clear the flag. Both flags are cleared on any failure.
	 */
	private boolean isRefresh = false;//是否刷新，默认为false
	private boolean isLoadMore = false;//是否加载更多,默认为false

	/**
	 * The request code is also compared with the result code. The edit screen must return this
	 * same number as its result for the list to reload.
	 */
	private int add_car_requestCode = 100;
	private int update_car_requestCode = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_state_info_list);
		mContext = this;

		initWidgetData();//初始化页面控件
		
		// The first page is requested at once, while the list is still empty.
		getCarInfo(pageNo, pageSize);//获取车辆状态信息列表数据
	}

	/**
	 * 初始化页面控件<br>
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		// showType "1" selects the personal title. Any other value, including a missing extra,
		// gives the enterprise title. The same value is forwarded to the edit screen and sent to
		// the server as "type".
		if ("1".equals(getIntent().getStringExtra("showType"))) {//个人
			tv_public_title.setText("个人车辆状态信息");
		} else {//企业
			tv_public_title.setText("企业车辆状态信息");
		}
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		tv_car_total = (TextView) findViewById(R.id.car_state_info_list_textView_car_total);
		
		llayout_add_car = (LinearLayout) findViewById(R.id.car_state_info_list_linearLayout_add_car);
		llayout_add_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditCarInfoActivity.class);
				// Forwards the caller's user_id and showType so the new car is added for the same
				// owner. The result comes back under add_car_requestCode.
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				intent.putExtra("showType", getIntent().getStringExtra("showType"));
				intent.putExtra("isCarState", true);
				startActivityForResult(intent, add_car_requestCode);
			}
		});
		
		llayout_carInfo_main = (LinearLayout) findViewById(R.id.car_state_info_list_linearLayout_carInfo_main);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.car_state_info_list_listview_pull_refresh);
		// Both gestures start enabled. After each response, the handler switches load-more on or
		// off depending on whether the page came back full.
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));

		lv_car = (ListView) findViewById(R.id.car_state_info_list_listview_list_car_state_info);
		list_CarStateInfo = new ArrayList<CarStateInfo>();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After an add, isFirst is set again, so the next response builds and binds a fresh
		// adapter over the cleared list.
		if (add_car_requestCode == requestCode && add_car_requestCode == resultCode) {//添加车辆信息成功后，刷新页面数据
			list_CarStateInfo.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			isFirst = true;
			pageNo = 1;
			
			getCarInfo(pageNo, pageSize);
		}
		
		if (update_car_requestCode == requestCode && update_car_requestCode == resultCode) {//修改车辆信息成功后，刷新页面数据
			list_CarStateInfo.clear();
			adapter.notifyDataSetChanged();
			
			// Reloads every page loaded so far in one request. With pageNo 3 and pageSize 10, this
			// asks for page 1 with size 30, and the load-more check then compares against 30. The
			// pageNo field stays at 3, so the next footer load asks for page 4 with size 10.
			getCarInfo(1, pageNo * pageSize);
		}
	}

	/**
	 * 执行下拉刷新与上拉加载<br>
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;

		// Clearing before the request makes the appended response replace the old rows rather than
		// follow them.
		list_CarStateInfo.clear();
		if (adapter != null) adapter.notifyDataSetChanged();

		pageNo = 1;
		// Ends the pull gesture right away. The handler calls it again when the response arrives,
		// because isRefresh is set.
		mAbPullToRefreshView.onHeaderRefreshFinish();

		getCarInfo(pageNo, pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;

		// Advanced before the request, and stepped back if it fails; the response is appended to
		// what is already in the list.
		pageNo = pageNo + 1;
		mAbPullToRefreshView.onFooterLoadFinish();

		getCarInfo(pageNo, pageSize);
	}

	/**
	 * 获取车辆状态信息列表数据<br>
	 * @param pageNo 当前分页页码
	 * @param pageSize 每页展示个数
	 */
	public void getCarInfo(int pageNo, int pageSize) {
		String url = "http://service.example/mobi/peccancy/queryByendDate";
		FinalHttp finalHttp = new FinalHttp();

		// Connection and read timeout of 25 seconds, given in milliseconds.
		finalHttp.configTimeout(25 * 1000);

		AjaxParams params = new AjaxParams();

		params.put("userCode", getIntent().getStringExtra("user_id"));
		// Both numbers are sent as strings. The page number goes out under the key "pageNO".
		params.put("pageNO", pageNo + "");
		params.put("pageSize", pageSize + "");
		params.put("type", getIntent().getStringExtra("showType"));

		// Inside this callback, pageNo and pageSize mean the method parameters, not the fields.
		// Only the step back on failure touches the field, through CarStateListActivity.this.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			// One loading dialog per request, created in onStart before the request runs.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				ShowMessageUtil.showPrint("车辆状态列表信息", t.toString());

				Gson gson = new Gson();
				CarStateInfoBean carStateInfoBean = gson.fromJson(t.toString(), CarStateInfoBean.class);

				String status = carStateInfoBean.getStatus();
				// Any status other than "1" is handled like a network failure: a toast, the
				// load-more page step undone, and both gesture flags cleared.
				if (status.equals("1")) {
					if (carStateInfoBean.getData().size() > 0) {
						llayout_carInfo_main.setVisibility(View.VISIBLE);
						mAbPullToRefreshView.setVisibility(View.VISIBLE);
						
						list_CarStateInfo.addAll(carStateInfoBean.getData());
					} else {
						// An empty first page hides the whole list area. An empty later page
						// leaves the rows already shown in place.
						if (pageNo == 1) {
							llayout_carInfo_main.setVisibility(View.GONE);
							mAbPullToRefreshView.setVisibility(View.GONE);
						}
					}

					// A short page means there is nothing more to load. With pageSize 10, a reply
					// of 7 rows turns load-more off. A reply of exactly 10 leaves it on, even if
					// the next page then comes back empty.
					if (carStateInfoBean.getData().size() < pageSize) {
						mAbPullToRefreshView.setLoadMoreEnable(false);
					} else {
						mAbPullToRefreshView.setLoadMoreEnable(true);
					}
					
					if (isFirst) {
						adapter = new MyAdapter();
						lv_car.setAdapter(adapter);
						
						isFirst = false;
					} else {
						adapter.notifyDataSetChanged();
						
						if (isRefresh) {
							mAbPullToRefreshView.onHeaderRefreshFinish();
							isRefresh = false;
						}

						if (isLoadMore) {
							mAbPullToRefreshView.onFooterLoadFinish();
							isLoadMore = false;
						}
					}
					
					// The total comes from the server's count field, not from the size of the
					// local list.
					tv_car_total.setText("共" + carStateInfoBean.getConut() + "辆");
				} else {
					Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
					// Undoes the advance made in onFooterLoad, so the next pull asks for the same
					// page again.
					if (isLoadMore) CarStateListActivity.this.pageNo--;
					isRefresh = false;
					isLoadMore = false;
				}

				// The dialog is created in onStart and dismissed on both success and failure, unless
				// the screen is closing: its window then goes with the screen.
				if (!isFinishing()) dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();

				// The dialog is shown before its content view is set. Success and failure both
				// dismiss it.
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if (isLoadMore) CarStateListActivity.this.pageNo--;
				isRefresh = false;
				isLoadMore = false;
				
				if (!isFinishing()) dialog.dismiss();
			}
		});
	}

	/**
	 * The View argument is unused. The method only closes the screen.
	 */
	public void onfinishActivity(View view) {
		this.finish();
	}
	
	/**
	 * Row count and items come straight from list_CarStateInfo, and the item id is simply the
	 * position.
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Caches the row's child views so a recycled row does not look them up again.
		 */
		public class ViewHolder {
			private TextView tv_carplate;
			
			private LinearLayout llayout_car;
			
			private LinearLayout llayout_weizhang;
			private TextView tv_weizhang_number;
			private ImageView iv_weizhang_state;
			
			private LinearLayout llayout_baoxian;
			private ImageView iv_baoxian_state;
			
			private LinearLayout llayout_shenyan;
			private ImageView iv_shenyan_state;
		}

		@Override
		public int getCount() {
			return list_CarStateInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return list_CarStateInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated and its views looked up only when no recycled row is offered. The
			// holder rides on the row's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_car_state_info_list_item, null);
				
				viewHolder.tv_carplate = (TextView) convertView.findViewById(R.id.car_state_info_list_item_textView_carplate);
				viewHolder.llayout_car = (LinearLayout) convertView.findViewById(R.id.car_state_info_list_item_linearLayout_car);
				viewHolder.llayout_weizhang = (LinearLayout) convertView.findViewById(R.id.car_state_info_list_item_linearLayout_weizhang);
				viewHolder.tv_weizhang_number = (TextView) convertView.findViewById(R.id.car_state_info_list_item_textView_weizhang_number);
				viewHolder.iv_weizhang_state = (ImageView) convertView.findViewById(R.id.car_state_info_list_item_imageView_weizhang_state);
				viewHolder.llayout_baoxian = (LinearLayout) convertView.findViewById(R.id.car_state_info_list_item_linearLayout_baoxian);
				viewHolder.iv_baoxian_state = (ImageView) convertView.findViewById(R.id.car_state_info_list_item_imageView_baoxian_state);
				viewHolder.llayout_shenyan = (LinearLayout) convertView.findViewById(R.id.car_state_info_list_item_linearLayout_shenyan);
				viewHolder.iv_shenyan_state = (ImageView) convertView.findViewById(R.id.car_state_info_list_item_imageView_shenyan_state);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final CarStateInfo carStateInfo = list_CarStateInfo.get(position);
			viewHolder.tv_carplate.setText(carStateInfo.getCarplate() + "");
			// The violation count is shown as text. Any count above zero gets a red marker, and
			// zero or less gets a green one.
			viewHolder.tv_weizhang_number.setText(carStateInfo.getWzCount() + "");
			if (carStateInfo.getWzCount() > 0) {//有违章
				viewHolder.iv_weizhang_state.setImageResource(R.drawable.shape_red_circle);
			} else {//无违章
				viewHolder.iv_weizhang_state.setImageResource(R.drawable.shape_green_circle);
			}
			// isCheck 0 gives green and 1 gives yellow. Any other value leaves whatever image a
			// recycled row already had.
			if (carStateInfo.getIsCheck() == 0) {
				viewHolder.iv_shenyan_state.setImageResource(R.drawable.shape_green_circle);
			} else if (carStateInfo.getIsCheck() == 1) {
				viewHolder.iv_shenyan_state.setImageResource(R.drawable.shape_yellow_circle);
			}
			
			/*
			 * 车辆信息
			 */
			viewHolder.llayout_car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the edit screen in update mode for this row's carId. Its result
					// returns under update_car_requestCode, which reloads all loaded pages. The
					// listener is attached again on each bind, so it always captures the record
					// now shown.
					Intent intent = new Intent(mContext, EditCarInfoActivity.class);
					intent.putExtra("isCarState", true);
					intent.putExtra("isCarUpdate", true);
					intent.putExtra("showType", getIntent().getStringExtra("showType"));
					intent.putExtra("carId", carStateInfo.getCarId());
					startActivityForResult(intent, update_car_requestCode);
				}
			});
			
			return convertView;
		}
	}
}
