/*
 * Shows a paged list of violation records for the user ID passed in the Intent, with pull-down
 * refresh and pull-up load-more. getWeiZhangInfo posts the page number and page size, parses the
 * JSON reply with Gson into a WeiZhangBean, and appends its data to list_WeiZhang, which MyAdapter
 * reads directly. The pull listeners and the request callback share pageNo and the isFirst,
 * isRefresh and isLoadMore flags. The listeners set a flag and adjust pageNo before requesting;
 * the callback clears the flags, rolls pageNo back after a failed load-more, and decides whether
 * load-more stays enabled. Tapping a row opens a detail screen unless its count is "0".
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
import com.bm.shoubu.bean.WeiZhangBean;
import com.bm.shoubu.entity.WeiZhang;
import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WeiZhangActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener{
	
	/**
	 * Set in onCreate and used for inflating views, dialogs, toasts and intents; each new instance
	 * overwrites it.
	 */
	public static Activity mContext = null;
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private ListView lv_list = null;
	private List<WeiZhang> list_WeiZhang = null;
	private MyAdapter adapter = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Page numbers start at 1. onFooterLoad increments this, onHeaderRefresh resets it to 1, and a
	 * failed load-more decrements it again.
	 */
	int pageNo = 1;
	int pageSize = 10;
	/**
	 * Stays true until the first status-"1" reply creates and attaches the adapter; until then
	 * adapter is null.
	 */
	private boolean isFirst = true;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private TextView tv_hint = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_zhang_list);
		mContext = this;
		initWidgetData();
		// The first page is requested as soon as the views are bound, without any pull gesture.
		getWeiZhangInfo(pageNo, pageSize);
	}
	
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("违章查询");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.wei_zhang_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);  //下拉刷新可用 
		mAbPullToRefreshView.setLoadMoreEnable(true);  //加载更多可用
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		
		lv_list = (ListView) findViewById(R.id.wei_zhang_list_Listview_list);
		tv_hint = (TextView) findViewById(R.id.wei_zhang_list_textView_hint);
		// This list is only appended to or cleared, never replaced, so the adapter always reads
		// the same instance.
		list_WeiZhang = new ArrayList<WeiZhang>();
	}
	
	/**
	 * The parameters shadow the fields: the pageNo argument is what gets sent and what the
	 * empty-first-page check uses, while the callback changes the field through
	 * WeiZhangActivity.this.pageNo.
	 */
	public void getWeiZhangInfo(int pageNo,int pageSize) {
		String url = "http://server.example/mobi/peccancy/queryByuserCode";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
        params.put("userCode", getIntent().getStringExtra("user_id"));
        params.put("pageNO", pageNo+"");
        params.put("pageSize", pageSize+"");
        finalHttp.post(url, params,  new AjaxCallBack<Object>() {
        	private Dialog dialog;
        	@Override
        	public void onSuccess(Object t) {
        		super.onSuccess(t);
        		ShowMessageUtil.showPrint("获取车辆违章列表", t.toString());
        		Gson gson = new Gson();  //json解析
        		WeiZhangBean weiZhangBean = gson.fromJson(t.toString(), WeiZhangBean.class);
        		String status = weiZhangBean.getStatus();
        		if(status.equals("0")){
        			Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
        			// Undoing the increment from onFooterLoad makes the next pull retry the same
        			// page; for example, if page 3 fails, pageNo goes back to 2 and the next
        			// load-more asks for 3 again.
        			if(isLoadMore) WeiZhangActivity.this.pageNo--;
        			isRefresh = false;
        			isLoadMore = false;
        		}
        		if(status.equals("1")){
        			ShowMessageUtil.showPrint("车辆违章列表数量", weiZhangBean.getData().size());
        			if(weiZhangBean.getData().size()>0){
        				mAbPullToRefreshView.setVisibility(View.VISIBLE);
        				tv_hint.setVisibility(View.GONE);
        				list_WeiZhang.addAll(weiZhangBean.getData());
        			}else {
        				// Only an empty first page hides the list and shows the hint text; an
        				// empty later page leaves the rows already loaded on screen.
        				if(pageNo==1){
        					mAbPullToRefreshView.setVisibility(View.GONE);
        					tv_hint.setVisibility(View.VISIBLE);
        				}
        			}
        			
        			// With pageSize 10, a reply of 7 items disables load-more. A reply of exactly
        			// 10 keeps it enabled, so a final full page leads to one more request that
        			// returns 0 items.
        			if(weiZhangBean.getData().size()<pageSize){
        				mAbPullToRefreshView.setLoadMoreEnable(false);
        			}else {
        				mAbPullToRefreshView.setLoadMoreEnable(true);
        			}
        			
        			// The first successful reply attaches the adapter; later replies only notify
        			// it and close whichever pull indicator matches the flag that is set.
        			if(isFirst) {
        				adapter = new MyAdapter();
        				lv_list.setAdapter(adapter);
        				isFirst = false;
        			} else {
        				adapter.notifyDataSetChanged();
        				//刷新(只有下拉刷新时才会执行，加载更多不会执行)
        				if(isRefresh) {
        					mAbPullToRefreshView.onHeaderRefreshFinish();
        					isRefresh = false;
        				}
        				//加载更多(只有加载更多时才会执行，下拉刷新不会执行)
        				if(isLoadMore) {
        					mAbPullToRefreshView.onFooterLoadFinish();
        					isLoadMore = false;
        				}
        			}
        		}
        		// The dialog is dismissed only while the activity is not finishing.
        		if(!isFinishing()) dialog.dismiss();
        	}
        	
        	@Override
        	public void onStart() {
        		super.onStart();
        		dialog = new Dialog(mContext,R.style.loadingStyle);
        		dialog.show();
        		LayoutInflater inflater = LayoutInflater.from(mContext);
        		dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
        	}
        	
        	@Override
        	public void onFailure(Throwable t, int errorNo, String strMsg) {
        		super.onFailure(t, errorNo, strMsg);
        		Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
        		if(isLoadMore) WeiZhangActivity.this.pageNo--;
        		isRefresh = false;
        		isLoadMore = false;
        		if(!isFinishing()) dialog.dismiss();
        	}
        });
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;   //正在刷新
		// The list is cleared and the adapter notified before the request, so stale rows disappear
		// at once; the null check covers a refresh that happens before the first reply has created
		// the adapter.
		list_WeiZhang.clear();
		if(adapter != null) adapter.notifyDataSetChanged();
		pageNo = 1;
		getWeiZhangInfo(pageNo, pageSize);
		// The header indicator is closed right after the request starts; the callback's own
		// onHeaderRefreshFinish call then only resets the flag.
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;   //正在加载更多
		// The page number is advanced before the request is sent, and the failure paths undo it.
		pageNo++;
		mAbPullToRefreshView.onFooterLoadFinish();
		getWeiZhangInfo(pageNo, pageSize);
	}
	
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The adapter reads list_WeiZhang directly, so any change to that list must be
			// followed by notifyDataSetChanged.
			return list_WeiZhang.size();
		}
		@Override
		public Object getItem(int position) {
			return list_WeiZhang.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh = null;
			// A row view is inflated only when there is no recycled view; its child views are
			// found once, kept in a ViewHolder stored as the tag, and read back from the tag on
			// reuse.
			if(convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_wei_zhang_list_item, null);
				vh.llayout_main = (LinearLayout) convertView.findViewById(R.id.wei_zhang_list_item_linearLayout_mian);
				vh.tv_carplate = (TextView) convertView.findViewById(R.id.wei_zhang_list_item_textView_carplate);
				vh.tv_weizhang_number = (TextView) convertView.findViewById(R.id.wei_zhang_list_item_textView_weizhang_number);
				vh.tv_kou_fen = (TextView) convertView.findViewById(R.id.wei_zhang_list_item_textView_kou_fen);
				vh.tv_fine = (TextView) convertView.findViewById(R.id.wei_zhang_list_item_textView_fine);
				
                convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			final WeiZhang weiZhang = list_WeiZhang.get(position);
			
			vh.tv_carplate.setText(weiZhang.getCarplate());
			vh.tv_weizhang_number.setText(weiZhang.getCount());
			vh.tv_kou_fen.setText(weiZhang.getFen());
            double money = weiZhang.getMoney();
			vh.tv_fine.setText(NumberFormat.decimalFormat(2, money));
			// A new listener is attached on every bind and captures this position's final record,
			// so a recycled row always opens the record it is showing at that moment.
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A count of "0" shows a toast instead of opening the detail screen; any other
					// value, including null, opens WeiZhangDetailsActivity with the record as an
					// extra.
					if(!"0".equals(weiZhang.getCount())) {
						Intent intent = new Intent(mContext, WeiZhangDetailsActivity.class);
						intent.putExtra("weiZhang", weiZhang);
						startActivity(intent);
					} else {
						ShowMessageUtil.showToast(mContext, "此车暂无违章信息！");
					}
					
				}
			});
			
			return convertView;
		}
		
		/**
		 * Holds one row's child views so that getView can reuse them without calling findViewById
		 * again.
		 */
		public class ViewHolder {
			private LinearLayout llayout_main = null;
			private TextView tv_carplate = null;
			private TextView tv_weizhang_number = null;
			private TextView tv_kou_fen = null;
			private TextView tv_fine = null;
		}
		
	}
	 
	
	/**
     * 关闭当前界面，回到上一层
     * @param v
     */
    public void onfinishActivity(View v) {
    	// A public method taking a single View matches the signature an XML android:onClick
    	// handler needs; it closes this screen.
    	finish();
    }

}
