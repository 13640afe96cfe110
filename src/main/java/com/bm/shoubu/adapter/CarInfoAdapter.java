/*
 * Feeds a list view with rows built from a list of CarInfo objects. Each new row is inflated from
 * a layout once, and its child views are looked up and kept in a ViewHolder stored as the row's
 * tag. Recycled rows get that holder back, so only the plate text and the count text are set again
 * for each position. The adapter keeps the caller's list reference, and count and items are read
 * from it on every call.
 */
package com.bm.shoubu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.shoubu.activity.R;
import com.bm.shoubu.entity.CarInfo;

import java.util.List;

public class CarInfoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<CarInfo> list;
	
	/**
	 * The inflater is built once from the given context and reused for every row that getView has
	 * to create.
	 */
	public CarInfoAdapter(Context context, List<CarInfo> list) {
		this.mContext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(this.mContext);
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
		// The position itself is the id, so an item's id changes if items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child lookups are done once here rather than on every bind.
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = this.inflater.inflate(R.layout.activity_car_state_info_list_item, null);
			
			vh.tv_carplate = (TextView) convertView.findViewById(R.id.car_state_info_list_item_textView_carplate);
			vh.llayout_weizhang = (LinearLayout) convertView.findViewById(R.id.car_state_info_list_item_linearLayout_weizhang);
			vh.tv_weizhang_number = (TextView) convertView.findViewById(R.id.car_state_info_list_item_textView_weizhang_number);
			vh.iv_weizhang_state = (ImageView) convertView.findViewById(R.id.car_state_info_list_item_imageView_weizhang_state);
			vh.llayout_baoxian = (LinearLayout) convertView.findViewById(R.id.car_state_info_list_item_linearLayout_baoxian);
			vh.iv_baoxian_state = (ImageView) convertView.findViewById(R.id.car_state_info_list_item_imageView_baoxian_state);
			vh.llayout_shenyan = (LinearLayout) convertView.findViewById(R.id.car_state_info_list_item_linearLayout_shenyan);
			vh.iv_shenyan_state = (ImageView) convertView.findViewById(R.id.car_state_info_list_item_imageView_shenyan_state);
			
			// The holder rides on the row as its tag, which is how the else branch recovers the
			// cached views without calling findViewById again.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Binding runs for both fresh and recycled rows, so any value shown here must be set on
		// every call or a recycled row keeps the previous item's text.
		CarInfo carInfo = list.get(position);
		vh.tv_carplate.setText(carInfo.getCarplate());
		vh.tv_weizhang_number.setText(carInfo.getWeizhangNumber());
		
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row; one instance exists per row view, not per list
	 * item.
	 */
	public class ViewHolder {
		private TextView tv_carplate;
		private LinearLayout llayout_weizhang;
		private TextView tv_weizhang_number;
		private ImageView iv_weizhang_state;
		private LinearLayout llayout_baoxian;
		private ImageView iv_baoxian_state;
		private LinearLayout llayout_shenyan;
		private ImageView iv_shenyan_state;
	}
	
}
