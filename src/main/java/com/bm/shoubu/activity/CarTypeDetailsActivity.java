/*
 * Lists the car models for a make name passed in the launching intent, and returns the model the
 * user picks. initWidgetData shows the make name and calls getModelList once. That method posts
 * the make name, and on a status "1" reply it fills list and binds a new adapter. Tapping a row
 * sets result code 100 with the model name under "models" and closes the screen.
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

import com.bm.shoubu.bean.CarmodelsBean;
import com.bm.shoubu.entity.Carmodels;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 车辆型号<br>
 */
public class CarTypeDetailsActivity extends Activity {

	/**
	 * Static reference to the latest instance, set in onCreate. The request callbacks and the
	 * adapter use it as their context.
	 */
	public static Activity mContext = null;
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	
	private TextView tv_group_models = null;
	
	private ListView lv_carType = null;
	
	private MyAdapter adapter = null;
	
	/**
	 * The adapter reads this list. It is filled only once, by the response to the single request.
	 */
	private List<Carmodels> list = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_type_details);
        mContext = this;
        
        initWidgetData();
    }

    private void initWidgetData(){
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("型号选择");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		tv_group_models = (TextView) findViewById(R.id.car_type_details_group_makeName);
		
		lv_carType = (ListView) findViewById(R.id.car_type_details_listView_list);
		list = new ArrayList<Carmodels>();
		
		// The same makeName extra is both shown in the header and sent as the query. If the extra
		// is missing, both get null.
		tv_group_models.setText(getIntent().getStringExtra("makeName"));
		getModelList(getIntent().getStringExtra("makeName"));
    }
    
    private void getModelList(String makeName){
    	String url = "http://service.example/mobi/carmodel/byName";
		FinalHttp finalHttp = new FinalHttp();

		AjaxParams params = new AjaxParams();

		params.put("makeName", makeName);

		// The loading dialog is created in onStart, and both onSuccess and onFailure dismiss it.
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				ShowMessageUtil.showPrint("型号详情", t.toString());

				Gson gson = new Gson();

				CarmodelsBean carmodelsBean = gson.fromJson(t.toString(), CarmodelsBean.class);
				
				String status = carmodelsBean.getStatus();
				// Status "0" shows a toast and status "1" fills the list. Any other status does
				// neither, and only the dialog is dismissed.
				if (status.equals("0")) {
					Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				}
				
				if (status.equals("1")) {
					list.addAll(carmodelsBean.getData());
					
					// The adapter is created only after the data is in the list, so the first
					// layout already has every row.
					adapter = new MyAdapter();
			    	lv_carType.setAdapter(adapter);
				}
				
				if (!isFinishing()) dialog.dismiss();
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

				if (!isFinishing()) dialog.dismiss();
			}
		});
    }
    
    /**
     * Row count and items come straight from list, and the item id is the position.
     */
    public class MyAdapter extends BaseAdapter{
    	public class  ViewHolder{
    		private LinearLayout llayout_main = null;
    		private TextView tv_content = null;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				// Rows reuse the single-text item layout from the location list.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_location_info_list_item, null);

				viewHolder.llayout_main = (LinearLayout) convertView.findViewById(R.id.location_info_linearLayout_main);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.location_info_list_item_content);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final Carmodels carmodels = list.get(position);
			// Attached again on every bind, so the listener captures the model in the row as it is
			// now.
			viewHolder.llayout_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// setResult hands this intent back to the caller as result data. The component
					// set on it starts nothing, and only the "models" extra and result code 100
					// matter to the receiver.
					setResult(100, new Intent(mContext, CarTypeListActivity.class).putExtra("models", carmodels.getModelName()));
					CarTypeDetailsActivity.this.finish();
				}
			});
			viewHolder.tv_content.setText(carmodels.getModelName());
			
			return convertView;
		}
    }
    
    /**
     * The View argument is unused. The method only closes the screen.
     */
    public void onfinishActivity(View view) {
		this.finish();
	}
}
