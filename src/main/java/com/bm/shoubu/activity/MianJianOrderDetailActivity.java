/*
 * Loads one inspection-free order by the orderId extra, then shows its details and its list of
 * service steps. setResult(200) runs at creation, so the calling list reloads however this page
 * closes. The steps list is shared with StepAdapter, which is attached while the list is empty and
 * refreshed after loading. Tapping the staff phone row asks for confirmation, then places the call
 * directly. The title depends on the complete extra.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

import com.bm.shoubu.bean.MianJianOrderDetailBean;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.entity.MianJianOrder;
import com.bm.shoubu.entity.MianJianOrderStep;
import com.bm.shoubu.util.NumberFormat;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 免检订单详情：订单信息、服务进度（步骤），拨打工作人员电话
 */
public class MianJianOrderDetailActivity extends Activity {
	private Activity mContext = null;

	private TextView tv_public_title = null;		//标题
	private ImageView iv_left_return = null;		//返回按钮

	private LinearLayout ll_main = null;			//主内容块
	private TextView tv_name = null;				//工作人员姓名
	private TextView tv_phone = null;				//工作人员电话
	private TextView tv_orderDate = null;			//下单时间
	private TextView tv_carplate = null;			//车牌号
	private TextView tv_money = null;				//金额
	private TextView tv_address = null;				//地址
	private TextView tv_state = null;				//订单状态
	private ImageView iv_pic = null;				//图片
	private ListView lv_flow = null;				//服务步骤
	/**
	 * Shared with StepAdapter; filled only in the request callback.
	 */
	private List<MianJianOrderStep> list_step = new ArrayList<MianJianOrderStep>();

	/**
	 * Result code the order list treats as "reload".
	 */
	private int step_resultCode = 200;				//订单列表收到200后重新加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mContext = this;
		//看过进度后订单列表重新加载
		setResult(step_resultCode);
		initWidgetData();
		getOrderDetail();
	}

	/**
	 * 初始化控件
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		// Only the extra "2" gives the record title; any other value, or a missing extra, gives
		// the progress title.
		tv_public_title.setText("2".equals(getIntent().getStringExtra("complete")) ? "免检记录" : "免检进度");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		ll_main = (LinearLayout) findViewById(R.id.ll_order_details_main);
		tv_name = (TextView) findViewById(R.id.tv_order_detail_name);
		tv_phone = (TextView) findViewById(R.id.tv_order_detail_phone);
		tv_orderDate = (TextView) findViewById(R.id.tv_order_detail_orderDate);
		tv_carplate = (TextView) findViewById(R.id.tv_order_detail_carplate);
		tv_money = (TextView) findViewById(R.id.tv_order_detail_money);
		tv_address = (TextView) findViewById(R.id.tv_order_detail_address);
		tv_state = (TextView) findViewById(R.id.tv_order_detail_state);
		iv_pic = (ImageView) findViewById(R.id.iv_order_detail_pic);
		lv_flow = (ListView) findViewById(R.id.lv_order_details_list_flow);
		// Attached with an empty list; rows appear after notifyDataSetChanged in the request
		// callback.
		lv_flow.setAdapter(new StepAdapter());
	}

	/**
	 * 获取订单详情和服务步骤
	 */
	private void getOrderDetail() {
		String url = "http://api.example/mobi/eoorder/details";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("orderId", getIntent().getStringExtra("orderId"));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ShowMessageUtil.showPrint("免检订单详情", t.toString());
				MianJianOrderDetailBean bean = new Gson().fromJson(t.toString(), MianJianOrderDetailBean.class);
				// On any status other than "1", the timeout toast is shown and ll_main is never
				// made visible by this code.
				if ("1".equals(bean.getStatus())) {
					showOrder(bean.getData());
					// A null details list leaves the steps list empty; the order itself is still
					// shown.
					if (bean.getDetails() != null) {
						list_step.addAll(bean.getDetails());
					}
					((BaseAdapter) lv_flow.getAdapter()).notifyDataSetChanged();
					ll_main.setVisibility(View.VISIBLE);
				} else {
					ShowMessageUtil.showToast(mContext, "网络请求超时！！请稍后再试...");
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

	/**
	 * 显示订单信息
	 */
	private void showOrder(final MianJianOrder order) {
		// A missing name or phone is shown as "无".
		tv_name.setText(order.getReal_name() != null ? order.getReal_name() : "无");
		tv_phone.setText(order.getStaffPhone() != null ? order.getStaffPhone() : "无");
		findViewById(R.id.ll_order_detail_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is captured as final, so the click reads its phone; with no phone the
				// tap does nothing.
				if (order.getStaffPhone() != null) {
					callPhone(order.getStaffPhone());
				}
			}
		});
		tv_orderDate.setText("下单时间：" + order.getOrderDate());
		tv_carplate.setText("车牌号：" + order.getCarplate());
		// A null amount is formatted as 0.
		tv_money.setText("￥" + NumberFormat.decimalFormat(2, order.getMoney() != null ? order.getMoney() : 0));
		tv_address.setText("地址：" + order.getAddress());
		//状态 1=未完成，2=已完成，3=未付款，4=未接单
		String complete = order.getComplete();
		tv_state.setText("订单状态：" + ("1".equals(complete) ? "未完成" : "2".equals(complete) ? "已完成"
				: "3".equals(complete) ? "未付款" : "未接单"));
		// The picture view is shown only when a URL exists.
		if (order.getPicUrl() != null) {
			ImageLoader.getInstance().displayImage(order.getPicUrl(), iv_pic);
			iv_pic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 拨打电话（确认后直接拨打）
	 * @param phone 电话号码
	 */
	private void callPhone(final String phone) {
		final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog);
		dialog.setTitle("拨打电话");
		dialog.setMessage("是否拨打电话：" + phone);
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL dials immediately, without the dialer asking again, and needs the
				// CALL_PHONE permission.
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

	/**
	 * 服务步骤适配器
	 */
	private class StepAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list_step.size();
		}

		@Override
		public Object getItem(int position) {
			return list_step.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No ViewHolder is used: both text views are looked up on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_orderdetail_list, null);
			}
			MianJianOrderStep step = list_step.get(position);
			((TextView) convertView.findViewById(R.id.tv_item_orderdetail_list_content)).setText(step.getContent());
			((TextView) convertView.findViewById(R.id.tv_item_orderdetail_list_date)).setText(step.getDate());
			return convertView;
		}
	}

	// 返回
	public void onfinishActivity(View v){
		finish();
	}
}
