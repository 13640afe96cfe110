/*
 * Shows a personal-center page: a header built from the "user" SharedPreferences and a list of
 * rows that open other screens. init finds the views, wires the clicks and loads the preferences.
 * judgeUserInfo copies the stored user fields into member strings and shows or hides parts of the
 * header. It runs when the page becomes visible, on resume after the first showing, after logout,
 * and when the login, profile or password screens return the matching result code. The cached
 * user_id decides each click: with a value the target screen opens with that id, and with null the
 * user is asked to log in.
 */
package com.bm.shoubu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bm.shoubu.activity.AboutUsActivity;
import com.bm.shoubu.activity.CarManageListActivity;
import com.bm.shoubu.activity.CompanyRZActivity;
import com.bm.shoubu.activity.FeedbackActivity;
import com.bm.shoubu.activity.HelpCentreActivity;
import com.bm.shoubu.activity.MyAppointmentActivity;
import com.bm.shoubu.activity.MyMianJianActivity;
import com.bm.shoubu.activity.PersonInfoActivity;
import com.bm.shoubu.activity.PersonRZActivity;
import com.bm.shoubu.activity.R;
import com.bm.shoubu.activity.UserLoginActivity;
import com.bm.shoubu.activity.UserUpdatePasswordActivity;
import com.bm.shoubu.custom.CircleImageView;
import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.util.DisplayUtil;
import com.bm.shoubu.util.ShowMessageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 
 * 个人中心fragment
 */
public class PersonalFragment extends Fragment implements OnClickListener{
	private View view;
	private TextView tv_title;
	/************个人中心头部**************/
	private RelativeLayout rlayout_person_main=null;
	private CircleImageView circleImageView=null;    //头像
	private ImageView iv_sex=null;    //性别
	private ImageView iv_nameAuth=null;    //实名认证
	private ImageView iv_companyAuth=null;   //公司认证
	private TextView tv_nickname=null;   //昵称
	
	private RelativeLayout rlayout_skip_person_rz=null; //个人认证
	private RelativeLayout rlayout_skip_company_rz=null; //公司认证
	private RelativeLayout rlayout_skip_car_manage=null; //车辆管理
	private RelativeLayout rlayout_skip_my_appointment=null; //我的预约
	private RelativeLayout rlayout_skip_mian_jian=null; //我的面检预约
	private RelativeLayout rlayout_skip_password_update=null; //修改密码
	private RelativeLayout rlayout_skip_help=null; //帮助中心
	private RelativeLayout rlayout_skip_feedback=null; //意见反馈
	private RelativeLayout rlayout_skip_about_us=null; //关于我们
	private RelativeLayout rlayout_skip_logout=null; //退出登录
	
	private SharedPreferences preferences=null;
	private SharedPreferences.Editor editor=null;
	
	private ScrollView scrollView=null;
	/**
	 * Stays true until the page is first shown. Until then onResume does no refresh, so the first
	 * header refresh comes from setUserVisibleHint, or from onResume when the page was shown before
	 * its view existed.
	 */
	private boolean isFirst=true;   //表示第一次启动
	/**
	 * These cached strings are filled only by judgeUserInfo. Until it first runs they stay null,
	 * so the avatar and row clicks act as if no user is logged in.
	 */
	String nickname=null;  //用户名
	String phone=null;  //号码
	String photo=null;  //头像路径
	String user_id=null;  //用户id
	String user_sex=null;  //性别
	String user_birthday=null;  //出生日期
	String user_nameAuth=null;  //实名认证
	String user_companyAuth=null;   //公司认证
	
	/**
	 * Each code is used both as the request code and as the expected result code in
	 * onActivityResult. The started screen must finish with the same number, for example 100 for
	 * login, or the header is not reread.
	 */
	private int login_requestCode=100; //登录请求码
	private int person_info_requestCode=200; //个人资料请求码
	private int update_password_requestCode=300; //修改密码请求码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_personal, null, false);
		ShowMessageUtil.showPrint("个人中心显示", "onCreateView");
		// init has to run before the view is returned, because setUserVisibleHint and onResume
		// depend on the preferences and views it assigns.
		init();
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// This is skipped until the page has been shown once, so a resume before the first showing
		// does not read the header twice.
		if(!isFirst){
			judgeUserInfo();
		}
	}

	/**
	 * Rereads the header each time the page becomes visible. This needs the views and preferences
	 * set up in init; before onCreateView has run, onResume reads it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		ShowMessageUtil.showPrint("个人中心是否显示",isVisibleToUser);
		if(isVisibleToUser){
			// preferences is assigned at the end of init, so a non-null value means the views have
			// been found too and judgeUserInfo can touch them.
			if(preferences!=null) judgeUserInfo();
			isFirst=false;
		}
	}

	/** 初始化所有组件*/
	private void init() {
		tv_title=(TextView) view.findViewById(R.id.personal_textView_title);
		tv_title.setText("个人中心");
		scrollView=(ScrollView) view.findViewById(R.id.personal_scrollView1);
		rlayout_person_main=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_person_main);
		circleImageView=(CircleImageView) view.findViewById(R.id.personal_circleImageView_icon);
		// Logged in means user_id is non-null: the avatar then opens the profile screen with phone
		// and user_id under request code 200. Otherwise it opens login under code 100.
		circleImageView.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if(user_id!=null){
					//已登录，跳去个人资料编辑
					Intent intent = new Intent(getActivity(),PersonInfoActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("user_id", user_id);
					startActivityForResult(intent, person_info_requestCode);
				}else{
					//未登录，跳去登录
					Intent intent = new Intent(getActivity(),UserLoginActivity.class);
					intent.putExtra("isPersonal", true);   //标记此登录由个人中心跳转过来
					startActivityForResult(intent, login_requestCode);
				}
			}
		});
		iv_sex=(ImageView) view.findViewById(R.id.personal_imageView_sex);
		iv_nameAuth=(ImageView) view.findViewById(R.id.personal_imageView_person_true);
		iv_companyAuth=(ImageView) view.findViewById(R.id.personal_imageView_company_true);
		tv_nickname=(TextView) view.findViewById(R.id.personal_textView_nickname);
		rlayout_skip_person_rz=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_person_rz);
		rlayout_skip_person_rz.setOnClickListener(this);
		rlayout_skip_company_rz=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_company_rz);
		rlayout_skip_company_rz.setOnClickListener(this);
		rlayout_skip_car_manage=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_car_manage);
		rlayout_skip_car_manage.setOnClickListener(this);
		rlayout_skip_my_appointment=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_my_appointment);
		rlayout_skip_my_appointment.setOnClickListener(this);
		rlayout_skip_mian_jian=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_mian_jian);
		rlayout_skip_mian_jian.setOnClickListener(this);
		rlayout_skip_password_update=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_password_upadte);
		rlayout_skip_password_update.setOnClickListener(this);
		rlayout_skip_help=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_help);
		rlayout_skip_help.setOnClickListener(this);
		rlayout_skip_feedback=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_feedback);
		rlayout_skip_feedback.setOnClickListener(this);
		rlayout_skip_about_us=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_about_us);
		rlayout_skip_about_us.setOnClickListener(this);
		rlayout_skip_logout=(RelativeLayout) view.findViewById(R.id.personal_relativeLayout_logout);
		// Logout asks for confirmation first. Only the confirm button clears the session and
		// refreshes the header.
		rlayout_skip_logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(getActivity(),
						R.style.customDialog);
				dialog.setTitle("提示");
				dialog.setMessage("是否退出登录？");
				dialog.setOnConfirmListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						//清除个人登录信息
						editor.putString("user_id", null);
						editor.commit();
						// No screen returns a result here, so the header is switched to the
						// logged-out state directly and the list is scrolled back to the top.
						judgeUserInfo();
						scrollView.scrollTo(0, 0);
						//停止极光推送
						JPushInterface.stopPush(getActivity().getApplicationContext());
						//清除通知
						JPushInterface.clearAllNotifications(getActivity().getApplicationContext());
						//设置空别名...
						JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), "", null);
					}
				});
				dialog.setOnCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// This must be the last step of init; setUserVisibleHint uses a non-null preferences as
		// the sign that init has finished.
		preferences=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		editor=preferences.edit();
	}
	
	
	/** 读取个人信息并刷新头部显示*/
	private void judgeUserInfo() {
		// All eight keys are read again on every call, so the header follows whatever the login,
		// profile and password screens last stored.
		nickname = preferences.getString("user_memberName", null); //用户名
		phone=preferences.getString("user_phone", null);  //号码
		photo=preferences.getString("user_photo", null); //头像路径
		user_id=preferences.getString("user_id",null); //用户id
		user_sex=preferences.getString("user_sex", null);  //性别
		user_birthday=preferences.getString("user_birthday", null);  //出生日期
		user_nameAuth=preferences.getString("user_nameAuth", null); //实名认证
		user_companyAuth=preferences.getString("user_companyAuth", null);  //公司认证
    	// A non-null user_id is the only test for being logged in; the other fields are shown only
    	// when they are also present.
    	if(user_id!=null){
    		//已登录，显示相关的个人信息
    		if(photo!=null){
    			//url图像 显示图片
    			ImageLoader.getInstance().displayImage(photo, circleImageView);
    		}else{
    			//没有图像 用默认图片显示
    			circleImageView.setImageResource(R.drawable.ic_default_photo);
    		}	
    		// The nickname is set and made visible only when one is stored.
    		if(nickname!=null){
    			tv_nickname.setVisibility(View.VISIBLE);
    			tv_nickname.setText(nickname);
    		}
    		// Trace: "0" shows the boy drawable and "1" the girl drawable, both with the icon
    		// visible. "2" hides the icon, and any other non-null value leaves it visible with
    		// whatever image it already had.
    		if(user_sex!=null){
    			//有性别显示
    			iv_sex.setVisibility(View.VISIBLE);
    			if("0".equals(user_sex)){
    				iv_sex.setImageResource(R.drawable.ic_personal_boy);
    			}
    			if("1".equals(user_sex)){
    				iv_sex.setImageResource(R.drawable.ic_personal_girl);
    			}
    			if("2".equals(user_sex)){
    				iv_sex.setVisibility(View.GONE);
    			}
    		}
    		// The badge is made visible only for the value "2"; this branch never hides it.
    		if(user_nameAuth!=null){
    			if("2".equals(user_nameAuth)){
    				//已验证实名
    				iv_nameAuth.setVisibility(View.VISIBLE);
    			}
    		}
    		if(user_companyAuth!=null){
    			if("2".equals(user_companyAuth)){
    				//已验证公司
    				iv_companyAuth.setVisibility(View.VISIBLE);
    			}
    		}
    		rlayout_skip_logout.setVisibility(View.VISIBLE);
    		// The logged-in header gets 20 dp of top and bottom padding, converted by
    		// DisplayUtil.dip2px. The logged-out branch uses 40 dp.
    		rlayout_person_main.setPadding(0, DisplayUtil.dip2px(getActivity(), 20), 0, DisplayUtil.dip2px(getActivity(), 20));
    	}else{
    		//未登录，显示默认信息为空
    		circleImageView.setImageResource(R.drawable.ic_default_photo);
    		// With the avatar enabled while logged out, tapping it reaches the login branch of its
    		// click listener.
    		circleImageView.setEnabled(true);
    		iv_sex.setVisibility(View.GONE);
    		iv_nameAuth.setVisibility(View.GONE);
    		iv_companyAuth.setVisibility(View.GONE);
    		tv_nickname.setVisibility(View.GONE);
    		rlayout_skip_logout.setVisibility(View.GONE);
    		rlayout_person_main.setPadding(0, DisplayUtil.dip2px(getActivity(), 40), 0, DisplayUtil.dip2px(getActivity(), 40));
    	}
	}

	

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// mClass stays null for any clicked id not listed in the switch, and that leads to the "in
		// development" toast below.
		Class<?> mClass=null;
		switch (v.getId()) {
			case R.id.personal_relativeLayout_person_rz: //个人认证
				mClass=PersonRZActivity.class;
				break;
			case R.id.personal_relativeLayout_company_rz: //公司认证
				mClass=CompanyRZActivity.class;
				break;
			case R.id.personal_relativeLayout_car_manage: //车辆管理
				mClass=CarManageListActivity.class;
				break;
			case R.id.personal_relativeLayout_my_appointment: //我的预约
				mClass=MyAppointmentActivity.class;
				break;
			case R.id.personal_relativeLayout_mian_jian: //我的面检预约
				mClass=MyMianJianActivity.class;
				break;
			case R.id.personal_relativeLayout_password_upadte: //修改密码
				mClass=UserUpdatePasswordActivity.class;
				break;
			case R.id.personal_relativeLayout_help: //帮助中心
				mClass=HelpCentreActivity.class;
				break;
			case R.id.personal_relativeLayout_feedback: //意见反馈
				mClass=FeedbackActivity.class;
				break;
			case R.id.personal_relativeLayout_about_us: //关于我们
				mClass=AboutUsActivity.class;
				break;
		}
		if(mClass!=null){
			// Each listed row needs a logged-in user; without one, hintLogin offers to open the
			// login screen instead.
			if(user_id!=null){
				//已登录，跳转
				intent.setClass(getActivity(), mClass);
	    		intent.putExtra("user_id", user_id); //参数user_id是用户id
	    		// Only the password screen is started for a result (code 300), so the header is
	    		// reread and scrolled to the top when it finishes with 300. The other rows use
	    		// plain startActivity.
	    		if(v.getId()==R.id.personal_relativeLayout_password_upadte){
	    			startActivityForResult(intent, update_password_requestCode);
		    	}else{
		    		startActivity(intent);
		    	}
    		}else{
    			//未登录，提示登录
    			hintLogin();
    		}
		}else{
			ShowMessageUtil.showToast(getActivity(), "此功能开发中.....");
		}
	}
	
	/** 弹框提示用户登录*/
	private void hintLogin(){
		
		// Confirming opens login with the same isPersonal flag and request code 100 as the avatar,
		// so the same onActivityResult branch refreshes the header. Cancel only dismisses the
		// dialog.
		final CustomDialog dialog = new CustomDialog(getActivity(),
				R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("您还没有登录，是否登录？");
		dialog.setOnConfirmListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),UserLoginActivity.class);
				intent.putExtra("isPersonal", true);   //标记此登录由个人中心跳转过来
				startActivityForResult(intent, login_requestCode);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match. For example, login finishing with result 100 for request 100
		// rereads the header and scrolls to the top. Any other result, including a cancelled
		// login, leaves the page as it is.
		if(login_requestCode==requestCode && login_requestCode==resultCode){
			//登录返回调用
			judgeUserInfo();
			scrollView.scrollTo(0, 0);
		} 
		// After profile editing (code 200) only the header is reread; the scroll position is kept.
		if(person_info_requestCode==requestCode && person_info_requestCode==resultCode){
			//个人资料返回调用
			judgeUserInfo();
		}
		// A password change finishing with 300 rereads the header, which picks up whatever user_id
		// the password screen left in the preferences, and scrolls to the top.
		if(update_password_requestCode==requestCode && update_password_requestCode==resultCode){
			//修改密码
			judgeUserInfo();
			scrollView.scrollTo(0, 0);
		}
	}
	
	
}
