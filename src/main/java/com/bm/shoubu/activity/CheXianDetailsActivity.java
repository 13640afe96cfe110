/*
 * Shows a detail screen for car entries. onCreate sets the layout and stores this activity in the
 * static mContext. initWidgetData then finds the title, the buttons and the pull-to-refresh
 * container; the two buttons open CheXianBaoJiaActivity and CheXianEditActivity. initCarInfoData
 * fills five generated CarInfo entries and attaches MyAdapter. A header pull resets pageNo to 1
 * and a footer pull adds one to it, and each callback ends its progress indicator at once.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.shoubu.entity.CarInfo;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 车险详情
 */
public class CheXianDetailsActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener{

	//上下文本类
	public static  Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private ImageView iv_baojia = null;
	
	private ListView lv_list = null;
	private List<CarInfo> list_CarInfos = null;
	private MyAdapter adapter = null;
	
	//下拉刷新控制类
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * pageNo starts at 1, goes back to 1 on each header refresh and grows by one on each footer
	 * load, so after two footer loads it is 3.
	 */
	int pageNo = 1;
	int pageSize = 10;
	
	// 支付状态
	private String payState = null;
	private boolean isFirst = true;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private TextView tv_hint = null;
	
	private Button but_skip_edit = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_che_xian_details);
		
		// Assigned before initWidgetData so the click listeners and the adapter read this
		// activity; being static, it holds the most recently created instance.
		mContext = CheXianDetailsActivity.this;
		
		initWidgetData();
		
		// Must follow initWidgetData, because initCarInfoData calls setAdapter on lv_list, which
		// is only found there; the other order throws a NullPointerException.
		initCarInfoData();
	}
	
	
	private void initWidgetData() {
		//标题
		tv_public_title = (TextView) findViewById(R.id.che_xian_details_textView_title);
		tv_public_title.setText("车险详情");
		//返回
		iv_left_return = (ImageView) findViewById(R.id.che_xian_details_imageView_return);
		//车险报价
		iv_baojia = (ImageView) findViewById(R.id.che_xian_details_imageView_baojia);
		iv_baojia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//车险报价
				startActivity(new Intent(mContext, CheXianBaoJiaActivity.class));
			}
		});
		
		//下拉刷新控制设置
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.che_xian_details_list_pull_refresh);

		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		
		// This activity receives both callbacks, so onHeaderRefresh and onFooterLoad below run on
		// each pull.
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));

		lv_list = (ListView) findViewById(R.id.che_xian_details_list_Listview_list);
		
		but_skip_edit = (Button) findViewById(R.id.che_xian_details_button_skip_edit);
		but_skip_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//编辑车险
				startActivity(new Intent(mContext, CheXianEditActivity.class));
			}
		});
	}
	
	private void initCarInfoData() {
		list_CarInfos = new ArrayList<CarInfo>();
		
		
		// Runs for i = 1 to 5, giving five entries; for i = 2 the plate is "陕A12232" and the other
		// field is "2".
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
		
		// Finishing inside the callback closes the header indicator as soon as the pull happens.
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}

	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		pageNo++;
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
			// Reads the list each time it is called, so the count is five after initCarInfoData.
			return list_CarInfos.size();
		}
		

		@Override
		public Object getItem(int position) {
			return list_CarInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// A row is inflated only when the ListView has no recycled view to reuse; the holder
			// is stored with setTag and read back with getTag on reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_che_xian_details_item, null);
				
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			return convertView;
		}
		
		
		/**
		* @Description:  存储控件
		 */
		public class ViewHolder {
			
		}
	}


}
