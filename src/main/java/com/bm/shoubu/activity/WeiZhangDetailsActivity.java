/*
 * Shows the WeiZhang object passed in the launching intent under the key "weiZhang": its car plate
 * becomes the title, its count, fen and money fill summary fields, and each of its WeiZhangDetail
 * entries becomes one row of a list. onCreate sets the layout and the static mContext, then
 * initWidgetData binds the views, reads the intent, fills the summary and hands the detail list to
 * the inner MyAdapter. The adapter reads the activity's list_WeiZhangDetails field directly, so
 * that field must hold the intent's list before setAdapter is called. A loading dialog is shown
 * and dismissed within the same synchronous setup.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.shoubu.entity.WeiZhang;
import com.bm.shoubu.entity.WeiZhangDetail;
import com.bm.shoubu.util.NumberFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章详情
 * 
 * */
public class WeiZhangDetailsActivity extends Activity {
	/************
	 * 上下文对象
	 ************/
	public static Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	
	//加载动画对象
	private Dialog dialog;
	//整体主内容块
	private LinearLayout llayout_main = null;
	private TextView tv_weizhang_number = null;
	private TextView tv_kou_fen = null;
	private TextView tv_fine = null;
	private TextView tv_total_number = null;
	private ListView lv_list = null;
	private List<WeiZhangDetail> list_WeiZhangDetails = null; 
	private MyAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_zhang_details);
		
		// Must be set before initWidgetData, which builds the dialog and inflater from mContext;
		// the adapter also inflates rows from it. Being static, it is overwritten by each new
		// instance.
		mContext = this;
		
		//初始化相关控件数据
		initWidgetData();
	}
	
	/******************************
	 * 初始化相关控件数据
	 * 
	 ***********************************/
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		//显示加载动画
		dialog = new Dialog(mContext, R.style.loadingStyle);
		dialog.show();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
		
		//整体主内容块
		llayout_main = (LinearLayout) findViewById(R.id.wei_zhang_details_lineaLayout_main);
		tv_weizhang_number = (TextView) findViewById(R.id.wei_zhang_details_textView_weizhang_number);
		tv_kou_fen = (TextView) findViewById(R.id.wei_zhang_details_textView_kou_fen);
		tv_fine = (TextView) findViewById(R.id.wei_zhang_details_textView_fine);
		tv_total_number = (TextView) findViewById(R.id.wei_zhang_details_textView_weizhang_total_number);
		// This empty list is replaced by the intent's list further down; it only keeps the field
		// non-null in between.
		list_WeiZhangDetails = new ArrayList<WeiZhangDetail>();
		lv_list = (ListView) findViewById(R.id.wei_zhang_details_listview_list);
		
		//获取传值信息
		WeiZhang weizhang = (WeiZhang) getIntent().getSerializableExtra("weiZhang");
		
		// Concatenating with "" turns the value into a String, so a null plate shows as the text
		// "null".
		tv_public_title.setText(weizhang.getCarplate() + "");
		tv_weizhang_number.setText(weizhang.getCount() + "");
		tv_kou_fen.setText(weizhang.getFen() + "");
		
		double mount_fine = weizhang.getMoney();
		
		// The amount goes through the project's NumberFormat helper with 2 as its first argument.
		tv_fine.setText(NumberFormat.decimalFormat(2, mount_fine));
		// The total comes from the size of the detail list, not from getCount; three entries give
		// "共3次".
		tv_total_number.setText("共" + weizhang.getLists().size() + "次");
		
		// Assigned before the adapter is created, because getCount and getView read this field on
		// every call.
		list_WeiZhangDetails = weizhang.getLists();
		
		//实例化适配器
		adapter = new MyAdapter();
		lv_list.setAdapter(adapter);
		
		//设置全局界面可见
		llayout_main.setVisibility(View.VISIBLE);
		//移除加载动画
		dialog.dismiss();
	}
	
	/**********************
	 * 返回按钮
	 * 
	 *****************************/
	public void onfinishActivity(View v) {
		// Takes a View so it can serve as a click handler; it only closes this screen.
		finish();
	}
	
	//内部类适配器
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_WeiZhangDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return list_WeiZhangDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row view is inflated only when the ListView has none to recycle; its
			// ViewHolder is stored as the tag so later calls skip the findViewById lookups.
			if (convertView == null) {
				vh = new ViewHolder();
				
				// Inflated with a null parent, so layout params from the item's root are not
				// applied against the ListView.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_wei_zhang_details_item, null);
				
				vh.llayout_interspace = (LinearLayout) convertView.findViewById(R.id.wei_zhang_details_item_linearLayout_interspace);
				vh.tv_date = (TextView) convertView.findViewById(R.id.wei_zhang_details_item_textView_date);
				vh.tv_location = (TextView) convertView.findViewById(R.id.wei_zhang_details_item_textView_location);
				vh.tv_cause = (TextView) convertView.findViewById(R.id.wei_zhang_details_item_textView_cause);
				vh.tv_fine = (TextView) convertView.findViewById(R.id.wei_zhang_details_item_textView_fine);
				vh.tv_kou_fen = (TextView) convertView.findViewById(R.id.wei_zhang_details_item_textView_koufen);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			WeiZhangDetail weizhangDe = list_WeiZhangDetails.get(position);
			
			// Only the first row shows the spacer; the else branch must hide it explicitly,
			// because a recycled view may previously have been row 0.
			if (position == 0) {
				vh.llayout_interspace.setVisibility(View.VISIBLE);
			} else {
				vh.llayout_interspace.setVisibility(View.GONE);
			}
			vh.tv_date.setText(weizhangDe.getDate());
			vh.tv_location.setText(weizhangDe.getArea());
			vh.tv_cause.setText(weizhangDe.getAct());
			vh.tv_fine.setText(weizhangDe.getMoney());
			vh.tv_kou_fen.setText(weizhangDe.getFen());
			
			return convertView;
		}
		
		/**
		 * Holds the row's child views once they are found, so rebinding a recycled row only sets
		 * text and visibility.
		 */
		public class ViewHolder {
			private LinearLayout llayout_interspace = null;
			private TextView tv_date = null;
			private TextView tv_location = null;
			private TextView tv_cause = null;
			private TextView tv_fine = null;
			private TextView tv_kou_fen = null;
			
		}
	}
}
