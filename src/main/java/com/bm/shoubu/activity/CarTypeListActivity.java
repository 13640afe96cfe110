/*
 * Fetches the car makes from the server once, in onCreate, and shows them in a list grouped by
 * initial letter, with the letter shown as a header on the first make of each group. The list
 * field is filled by the request callback and read by the adapter, the side-bar listener and the
 * item-click listener. Touching a letter jumps to the first make with that initial. Tapping a make
 * opens CarTypeDetailsActivity with the make name, and a result of code 100 from it is passed back
 * to this page's caller unchanged before this page closes.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.shoubu.bean.CarmakeBean;
import com.bm.shoubu.custom.SideBar;
import com.bm.shoubu.custom.SideBar.OnTouchingLetterChangedListener;
import com.bm.shoubu.entity.Carmake;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择车辆品牌：按首字母分组，右侧字母栏定位；选中品牌后进入型号选择，选好的型号原样返回
 */
public class CarTypeListActivity extends Activity {

	/**
	 * Static reference to this activity, used as the Context by the request callbacks, the adapter
	 * and the item-click Intent.
	 */
	public static Activity mContext = null;
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private ListView lv_make = null;				//品牌列表
	private SideBar sideBar = null;					//字母栏
	private TextView tv_dialog = null;				//当前字母提示
	private List<Carmake> list = null;				//品牌集合（服务器已按首字母排好）
	private MyAdapter adapter = null;
	/**
	 * Used both as the request code and as the result code that counts as "model chosen".
	 */
	private int models_requestCode = 100;			//型号选择请求码，返回码也是100

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type_list);
		// Must be set before getMakeList, whose onStart builds the loading Dialog on mContext.
		mContext = this;
		initWidgetData();
		//获取品牌列表
		getMakeList();
	}

	/**
	 * 初始化控件
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("品牌选择");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		lv_make = (ListView) findViewById(R.id.country_lvcountry);
		tv_dialog = (TextView) findViewById(R.id.dialog);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView(tv_dialog);
		//按住字母时列表跳到该字母的第一个品牌
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Linear scan that stops at the first match. If no make has the touched letter, or
				// the list is still empty before loading, the selection does not change.
				for (int i = 0; i < list.size(); i++) {
					if (s.equals(list.get(i).getInitial())) {
						lv_make.setSelection(i);
						break;
					}
				}
			}
		});
		lv_make.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows one row per make with no header rows, so position indexes list
				// directly.
				Intent intent = new Intent(mContext, CarTypeDetailsActivity.class);
				intent.putExtra("makeName", list.get(position).getMakeName());
				startActivityForResult(intent, models_requestCode);
			}
		});
		// Assigned before any touch or click can reach the listeners above, so both see an empty
		// list until the request succeeds.
		list = new ArrayList<Carmake>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选好型号：把结果（models）交回编辑车辆页面
		if (models_requestCode == requestCode && models_requestCode == resultCode) {
			// The model page's Intent is forwarded as-is, so the caller reads the same extras.
			setResult(100, data);
			finish();
		}
	}

	/**
	 * 获取品牌列表
	 */
	private void getMakeList() {
		String url = "http://service.example/mobi/carmodel/makeList";
		FinalHttp finalHttp = new FinalHttp();
		// No parameters are posted.
		finalHttp.post(url, new AjaxParams(), new AjaxCallBack<Object>() {
			// Created in onStart and dismissed in both onSuccess and onFailure, so onStart must
			// run before either of them.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("品牌列表", t.toString());
				CarmakeBean carmakeBean = new Gson().fromJson(t.toString(), CarmakeBean.class);
				String status = carmakeBean.getStatus();
				if (status.equals("0")) {
					Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				}
				if (status.equals("1")) {
					// Appends to the list. This is safe only because getMakeList runs once per
					// activity.
					list.addAll(carmakeBean.getData());
					// The adapter is attached only after data arrives, so the list shows nothing
					// before then.
					adapter = new MyAdapter();
					lv_make.setAdapter(adapter);
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(mContext, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Caches the two row views in the row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			private TextView tv_catalog;
			private TextView tv_title;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_car_type_list_item, null);
				vh.tv_catalog = (TextView) convertView.findViewById(R.id.catalog);
				vh.tv_title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Carmake carmake = list.get(position);
			//每组第一个品牌上显示字母
			if (position == 0 || !carmake.getInitial().equals(list.get(position - 1).getInitial())) {
				vh.tv_catalog.setVisibility(View.VISIBLE);
				vh.tv_catalog.setText(carmake.getInitial());
			} else {
				vh.tv_catalog.setVisibility(View.GONE);
			}
			vh.tv_title.setText(carmake.getMakeName());
			return convertView;
		}
	}

	/**
	 * 关闭该Activity
	 * @param v
	 */
	public void onfinishActivity(View v) {
		finish();
	}
}
