/*
 * Hosts the main screen: three fragments in a non-swiping pager, driven by a bottom RadioGroup of
 * four buttons. Three buttons switch pages without animation, and the pager's page-change listener
 * re-checks the matching button so both stay in step. The fourth button opens a confirmation
 * dialog for a phone call and then re-checks the button of the current page. The back key first
 * returns to the first page; on that page a second press within two seconds stops JPush, clears
 * its notifications and exits the process.
 */
package com.bm.shoubu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bm.shoubu.custom.CustomDialog;
import com.bm.shoubu.custom.NoScrollViewPager;
import com.bm.shoubu.fragment.CheckstationFragment;
import com.bm.shoubu.fragment.HomePageFragment;
import com.bm.shoubu.fragment.OneKeyDialFragment;
import com.bm.shoubu.fragment.PersonalFragment;
import com.bm.shoubu.util.ShowMessageUtil;

import java.util.ArrayList;
import java.util.List;

public class MainFrameActivity extends FragmentActivity{
	private NoScrollViewPager viewPager = null;					//里面放3个Fragment
	private RadioGroup radioGroup = null;					//里面4个RadioButton
	private RadioButton rb_homepage = null;					//首页
	private RadioButton rb_site = null;						//校验站
	private RadioButton rb_personal = null;				//个人中心
	private RadioButton rb_onKeyDial = null;				//一键拨号
	private HomePageFragment homepageFragment = null;
	private CheckstationFragment siteFragment = null;
	private PersonalFragment personalFragment = null;
	private OneKeyDialFragment oneKeyDialFragment = null;
	private List<Fragment> fragments_List = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_frame);
		initWidgetData();
	}
	
	
	/**
	 * 控件数据源及控件初始化
	 */
	public void initWidgetData(){
		viewPager = (NoScrollViewPager) findViewById(R.id.mainframe_viewpager);
		// With three pages, keeping two on each side off-screen keeps every page's view alive once
		// created, so switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(2);
		fragments_List = new ArrayList<Fragment>();
		homepageFragment = new HomePageFragment();
		siteFragment = new CheckstationFragment();
		personalFragment = new PersonalFragment();
		oneKeyDialFragment = new OneKeyDialFragment();
		// The order here fixes the page indexes, 0 home, 1 check station, 2 personal centre, which
		// the radio and back-key code rely on.
		fragments_List.add(homepageFragment);
		fragments_List.add(siteFragment);
		fragments_List.add(personalFragment);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		
		radioGroup = (RadioGroup) findViewById(R.id.mainframe_radioGroup);
		rb_homepage = (RadioButton) findViewById(R.id.mainframe_rb_homepage);
		rb_site = (RadioButton) findViewById(R.id.mainframe_rb_checksite);
		rb_personal = (RadioButton) findViewById(R.id.mainframe_rb_personal);
		rb_onKeyDial = (RadioButton) findViewById(R.id.mainframe_rb_oneKeyDial);
		
		// Listeners are attached last because they reference the pager and all four buttons found
		// above.
		WidgetListener();
	}
	
	
	
	/**
	 * 控件监听
	 */
	public void WidgetListener(){
		//viewPager页面切换监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the checked button in step when the page changes from code, such as the
				// back key's jump to page 0.
				switch (position) {
				case 0:
					rb_homepage.setChecked(true);
					break;
				case 1:
					rb_site.setChecked(true);
					break;
				case 2:
					rb_personal.setChecked(true);
					break;
				case 3:
					rb_onKeyDial.setChecked(true);
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int radioButtonId) {
				switch (radioButtonId) {
				case R.id.mainframe_rb_homepage:					//首页
					// The false argument switches pages without the scroll animation.
					viewPager.setCurrentItem(0,false);
					break;
				case R.id.mainframe_rb_checksite:					//校验站
					viewPager.setCurrentItem(1,false);
					break;
				case R.id.mainframe_rb_personal:					//个人中心
					viewPager.setCurrentItem(2,false);
					break;
				case R.id.mainframe_rb_oneKeyDial:				//一键拨号
					ShowMessageUtil.showPrint("一键拨号", viewPager.getCurrentItem());
					
					// The dial button does not change the page; it shows a dialog whose confirm
					// sends ACTION_CALL, which places the call directly rather than opening the
					// dialer, while cancel only dismisses.
					final CustomDialog dialog = new CustomDialog(MainFrameActivity.this, R.style.customDialog);
					dialog.setTitle("一键拨号");
					dialog.setMessage("是否拨打客服电话：400-555-0100");
					dialog.setOnConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent call_phone_intent = new Intent(Intent.ACTION_CALL);
							call_phone_intent.setData(Uri.parse("tel:400-555-0100"));
							startActivity(call_phone_intent);
						}
					});
					dialog.setOnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// After the dialog is shown, the current page's button is checked again so the
					// dial button does not stay selected; that check re-enters this listener and
					// only re-selects the page already shown.
					dialog.show();
					
					//恢复选中当前页面对应的按钮
					switch (viewPager.getCurrentItem()) {
					case 0:
						rb_homepage.setChecked(true);						//首页
						break;
					case 1:
						rb_site.setChecked(true);							//校验站
						break;
					case 2:
						rb_personal.setChecked(true);						//个人中心
						break;
					}
					break;
				}
			}
		});
	}
	
	
	
	/**
	 * 再次点击退出
	 */
	private long firstTime = 0;
	/**
	 * Back on any page but the first jumps to page 0 and consumes the key. On page 0 the first
	 * press shows a toast and stores its time, and a press within 2000 ms exits. Example: with
	 * firstTime 0, a press at 10000 gives 10000 > 2000, so a toast and firstTime becomes 10000; a
	 * press at 11500 gives 1500, so JPush is stopped, notifications cleared and System.exit ends
	 * the process.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(viewPager.getCurrentItem() != 0){
				viewPager.setCurrentItem(0);
				return true;
			}else{
				long secondTime = System.currentTimeMillis();
				if(secondTime - firstTime > 2000){
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					firstTime = secondTime;
					return true;
				}else{
					JPushInterface.stopPush(getApplicationContext());
					JPushInterface.clearAllNotifications(getApplicationContext());
					System.exit(0);
				}
			}
			break;
		}
		// Keys other than back get the default handling.
		return super.onKeyUp(keyCode, event);
	}
	
	
	/**
	 * Serves pages straight from fragments_List, so the page count is that list's size, three
	 * here.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter{

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments_List.get(position);
		}

		@Override
		public int getCount() {
			return fragments_List.size();
		}
	}
}
