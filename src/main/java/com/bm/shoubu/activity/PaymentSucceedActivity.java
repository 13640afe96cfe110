/*
 * Shows the payment-success screen and lets the user view orders, read payment details, or
 * navigate to a destination whose coordinates arrive as the "latitude" and "longitude" extras.
 * Boolean extras ("isVerifyOrder", "isOrderList", "isOrderDetails") set by the launching screen
 * decide which earlier screens are finished and whether result code 200 is returned. Navigation
 * goes either to an external map app through a URI, or through the AMap location client: a
 * successful fix starts GPSNaviActivity with current and destination coordinates. If GPS is off,
 * the user is sent to the system location settings, and the fix is requested once they return. The
 * location client is stopped in onPause and released in onDestroy.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.util.ShowMessageUtil;

import java.net.URISyntaxException;

/**
 * @ClassName: PaymentSucceedActivity.java
 * @Description: 支付成功后的页面 直接查看订单或者
 */
public class PaymentSucceedActivity extends Activity {

	/**
	 * Set to the current instance in onCreate and used as the Context for intents and dialogs on
	 * this screen; cleared in onDestroy.
	 */
	public static Activity mContext = null;

	private TextView tv_public_title = null;// 公共头标题的
	private ImageView iv_left_return = null;// 返回上页
	private Button but_ShowOrder = null;// 查看订单
	private Button but_gps = null;// gps
	private TextView tv_flow_deail = null;// 流程详情
	
	/**
	 * Built in initWidgetData and started only on demand from the built-in navigation button or
	 * after returning from settings; each successful fix is handled by the listener set there.
	 */
	public AMapLocationClient mLocationClient = null;//设置到商铺
	public AMapLocationClientOption mLocationOption = null;
	
	/**
	 * Used only to test whether the GPS provider is enabled before starting the location client.
	 */
	private LocationManager locationManager = null;
	
	
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_succeed);
		mContext = this;
		initWidgetData();
	}

	/**
	 * @type void
	 * @Description 初始化控件和数据
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("支付成功");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		//从验车报告中的支付页面过来的需要结束验车报告页面和检测确认页面和车辆检测页面
		if(getIntent().getBooleanExtra("isVerifyOrder", false)){
			// These static references must be non-null, meaning those screens are still open,
			// whenever the flag is true; finishing them here leaves only this screen above them.
			SelectPaymentActivity.mContext.finish();
			VerifyAppointmentInfo.mContext.finish();
			CheckCarAppointmentActivity.mContext.finish();
		}
		
		but_ShowOrder = (Button) findViewById(R.id.paymet_succeed_show_order);
		but_ShowOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two flag checks are independent, so a caller that sets both flags runs both
				// branches.
				if(getIntent().getBooleanExtra("isVerifyOrder", false)){
					Intent intent = new Intent(PaymentSucceedActivity.mContext, OrderActivity.class);
					intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
					intent.putExtra("showType", getIntent().getStringExtra("showType"));
					startActivity(intent);
					finish();
				}
				if(getIntent().getBooleanExtra("isOrderList", false) || getIntent().getBooleanExtra("isOrderDetails", false)){
					Intent intent = new Intent(PaymentSucceedActivity.mContext,SelectPaymentActivity.class);
					// The caller's onActivityResult receives result code 200; the intent's target
					// class is only carried along as the result data.
					setResult(200,intent);
					finish();
				}
			}
		});
		
		
		but_gps = (Button) findViewById(R.id.paymet_succeed_gps);
		but_gps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		but_ShowOrder = (Button) findViewById(R.id.paymet_succeed_show_order);

		tv_flow_deail = (TextView) findViewById(R.id.paymet_succeed_flow_deail);
		tv_flow_deail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		tv_flow_deail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PaymentSucceedActivity.mContext,
						StaticPageActivity.class)
						.putExtra("title", "支付详情"));

			}
		});
		
		
		//GPS导航
		mLocationClient = new AMapLocationClient(mContext);
        mLocationOption = new AMapLocationClientOption();
        // High-accuracy mode with address lookup and Wi-Fi scanning; mock locations are refused.
        // The client delivers a fix every 2000 ms until stopLocation is called.
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        
       
        mLocationClient.setLocationListener(new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                        amapLocation.getLatitude();//获取纬度
                        amapLocation.getLongitude();//获取经度
                        
                        ShowMessageUtil.showPrint("当前位置经度", amapLocation.getLongitude());
                        ShowMessageUtil.showPrint("当前位置维度", amapLocation.getLatitude());
                        
                        // A fix arrives every 2000 ms, so this start can repeat. Once
                        // GPSNaviActivity covers this screen, onPause stops the client.
                        Intent intent = new Intent(PaymentSucceedActivity.mContext,GPSNaviActivity.class);
                        intent.putExtra("startlatitude", amapLocation.getLatitude());
                        intent.putExtra("startlongitude", amapLocation.getLongitude());
                        // A missing destination extra defaults to 0, so navigation would target 0,
                        // 0.
                        intent.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0));
                        intent.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0));
                        
                        startActivity(intent);   
                        
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                     
                        ShowMessageUtil.showPrint("ErrCode", amapLocation.getErrorCode()+"");
                        ShowMessageUtil.showPrint("errInfo", amapLocation.getErrorInfo()+"");
                    }
                }				
			}
		});
        
        // mContext is this activity, set in onCreate before initWidgetData runs.
        locationManager=(LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	 /***
		  * 设备是否安装
		  * @return false 未安装, true 已经安装
		  */
		private boolean isInstall(String packageName){
		// The app counts as installed when the package manager knows the package.
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
		}
	
	
	/**
	 * 开启定位GPS
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // requestCode 0 matches startActivityForResult in hintOpenGPS. The settings screen sets no
        // result, so the return arrives as RESULT_CANCELED.
        System.out.println(requestCode+"=requestCode==============resultCode="+resultCode);	        
	        //这里你需要先把位置的开关是否已经打开，如果没打开，需要先到设置状态打开
	       if(requestCode==0&&resultCode==RESULT_CANCELED)
	    {  if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	       mLocationClient.startLocation();}
	    	
	    //在次判断 一下GPS是否已经打开了
	   	}
    }
	
	
	
	/**
    *重写dialog
    */
	private void showDialog() {
		// Reuses the photo-upload dialog layout, relabelling its camera button for the external
		// map app and its gallery button for built-in navigation.
		final Dialog dialog = new Dialog(mContext, R.style.customDialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View viewContent = inflater.inflate(
				R.layout.activity_uploading_pic_dialog, null);

		TextView tv_hint = (TextView) viewContent
				.findViewById(R.id.uploading_dialog_textView_hint);
		Button but_camera = (Button) viewContent
				.findViewById(R.id.uploading_dialog_button_camera);// 导航选中高德导航
		Button but_gallery = (Button) viewContent
				.findViewById(R.id.uploading_dialog_button_gallery);// 内置导航

		tv_hint.setText("导航选择");
		but_camera.setText("高德导航");
		but_gallery.setText("内置导航");

		dialog.setContentView(viewContent);
		but_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//开始导航
				
				 try {
					// The external app is reached through the "androidamap" URI scheme, so the
					// package check comes first; without it startActivity would find no handler.
					if(isInstall("com.autonavi.minimap")){
					     // Intent.getIntent parses the URI string and throws URISyntaxException on
					     // a malformed one. The coordinates come from the same extras as the
					     // built-in route, defaulting to 0.
					     Intent intent = Intent.getIntent("androidamap://navi?sourceApplication="+"首布审车"+"&lat="+ getIntent().getDoubleExtra("latitude", 0)+"&lon="+ getIntent().getDoubleExtra("longitude", 0)+"&dev=2");
					     startActivity(intent);
					}
					else{
						ShowMessageUtil.showToast(PaymentSucceedActivity.mContext,	"您还没有安装高德地图！");
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
			}
		});
		but_gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				 // With GPS on, the listener starts navigation after the first fix; with GPS off,
				 // the user is first asked to open settings.
				 if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				   mLocationClient.startLocation();
				 }else{
					 hintOpenGPS();
				 }
				 
				dialog.dismiss();
			}

		});

		dialog.show();

	}
	
	private void hintOpenGPS(){
		//弹出一个提示框
		 final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog);
		 dialog.setTitle("提示");
		 dialog.setMessage("需要打开GPS才能导航，现在打开GPS?");
		 dialog.setOnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//这里应该启动一个手机位置设置页面
				 Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				 // The location settings screen is started with request code 0, which
				 // onActivityResult checks to restart location.
				 startActivityForResult(intent, 0);
                 dialog.dismiss();
				 return;
			}
		});
		 dialog.setOnCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					return;
				}
		   });
		 dialog.show();
	}
	
	
	@Override
	protected void onPause() {	
		super.onPause();
		// Stopping here keeps the client from delivering fixes, and so from launching more
		// navigation screens, while the activity is not in front.
		mLocationClient.stopLocation();
	}
	
	@Override
    protected void onDestroy() {
		
		// The client is released before the static reference is cleared. It was created
		// unconditionally in onCreate, so it is never null here.
		mLocationClient.onDestroy();
		mContext = null;
		
        super.onDestroy();
    }

	
	/**
	 * @param v
	 * @type void
	 * @Description 关闭页面
	 */
	public void onfinishActivity(View v) {
		// Mirrors the show-order button: when reached from the order list or details, code 200 is
		// returned before closing.
		if(getIntent().getBooleanExtra("isOrderList", false) || getIntent().getBooleanExtra("isOrderDetails", false)){
			Intent intent = new Intent(PaymentSucceedActivity.mContext,SelectPaymentActivity.class);
			setResult(200,intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back is handled on key release: it sets the same result as the close button, then
			// finishes. The super call still runs afterwards.
			if(getIntent().getBooleanExtra("isOrderList", false) || getIntent().getBooleanExtra("isOrderDetails", false)){
				Intent intent = new Intent(PaymentSucceedActivity.mContext,SelectPaymentActivity.class);
				setResult(200,intent);
			}
			finish();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

}
