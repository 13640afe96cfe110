/*
 * Shows a list of car entries built from five generated CarInfo objects. onCreate sets the layout
 * and stores this activity in the static mContext. It then finds the title bar and the
 * pull-to-refresh container, and fills the list through the inner MyAdapter. Each row shows its
 * plate, alternates its background by position and opens CheXianDetailsActivity on click. A header
 * pull resets pageNo to 1 and a footer pull adds one to it, and each callback ends its progress
 * indicator right away.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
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

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.shoubu.entity.CarInfo;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 车险管理
 */
public class CheXianListActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener {

	//上下文本类
	public static  Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	
	private ListView lv_list = null;
	private List<CarInfo> list_CarInfos = null;
	private MyAdapter adapter = null;
	
	//下拉刷新控制类
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * pageNo starts at 1, returns to 1 on each header refresh and rises by one per footer load.
	 */
	int pageNo = 1;
	int pageSize = 10;
	
	// 支付状态
	private String payState = null;
	private boolean isFirst = true;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private TextView tv_hint = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_che_xian_list);
		
		// Set before the widgets and adapter are built so listeners and row inflation read this
		// activity; as a static, it keeps the latest instance.
		mContext = CheXianListActivity.this;
		
		initWidgetData();
		
		// Needs lv_list from initWidgetData for setAdapter, so swapping these two calls throws a
		// NullPointerException.
		initCarInfoData();
	}
	
	
	private void initWidgetData() {
		//标题
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("车险管理");
		//返回
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		// The return icon is shown in code; tapping it finishes through onfinishActivity if the
		// layout wires it.
		iv_left_return.setVisibility(View.VISIBLE);
		
		//下拉刷新控制设置
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.che_xian_list_pull_refresh);

		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));

		lv_list = (ListView) findViewById(R.id.che_xian_list_Listview_list);
		
	}
	
	private void initCarInfoData() {
		list_CarInfos = new ArrayList<CarInfo>();
		
		
		// i runs 1 to 5, so the list holds five entries; i = 3 gives the plate "陕A13233".
		for ( int i = 1; i < 6; i++) {
			CarInfo carInfo = new CarInfo();
			carInfo.setCarplate("陕A1" + i + "23" + i);
			carInfo.setWeizhangNumber( i + "");
			list_CarInfos.add(carInfo);
		}
		
		adapter = new MyAdapter();
		lv_list.setAdapter(adapter);
	}
	
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		pageNo = 1;
		
		// Ending the refresh in the callback closes the header indicator immediately after the
		// pull.
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}

	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		pageNo++;
		// The footer indicator likewise closes at once after pageNo is raised.
		mAbPullToRefreshView.onFooterLoadFinish();
	}
	
	/**
	 * 点击左上角，退出本页面
	 * @param v
	 */
	public void onfinishActivity(View v) {
		this.finish();
	}
	
	
	
	
	/**
	* @Description:  列表ADAPTER适配器类
	 */
	public class MyAdapter extends BaseAdapter {
		
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// The count follows the list's current size, five after initCarInfoData.
			return list_CarInfos.size();
		}
		

		@Override
		public Object getItem(int position) {
			return list_CarInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// Child views are looked up only when a row is first inflated and are cached in the
			// holder, so reused rows skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_che_xian_list_item, null);
				
				vh.llayout_main = (LinearLayout) convertView.findViewById(R.id.che_xian_list_item_linearLayout_main);
				vh.tv_carplate = (TextView) convertView.findViewById(R.id.che_xian_list_item_textView_carplate);
				vh.tv_states = (TextView) convertView.findViewById(R.id.che_xian_list_item_textView_states);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// Data is bound on every call, including reuse, because a recycled row still shows the
			// plate of the position it last held.
			final CarInfo carInfo = list_CarInfos.get(position);
			
			vh.tv_carplate.setText(carInfo.getCarplate());
			
			// 隔行变色
			if (position%2==0) {
				vh.llayout_main.setBackgroundResource(R.color.color_activity_background);
			} else {
				vh.llayout_main.setBackgroundResource(android.R.color.background_light);
			}
			
			// The listener is set again on each bind; every row opens the same details screen and
			// passes no extra data in the Intent.
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, CheXianDetailsActivity.class));
				}
			});
			
			return convertView;
		}
		
		
		/**
		* @Description:  存储控件
		 */
		public class ViewHolder {
			
			private LinearLayout llayout_main = null;
			
			private TextView tv_carplate = null;
			
			private TextView tv_states = null;
			
		}
	}


}
