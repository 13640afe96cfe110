package com.bm.shoubu.fragment;

import android.support.v4.app.Fragment;

/**
 * 一键拨号（不放进ViewPager，点击底部按钮时直接弹出拨号提示）
 */
public class OneKeyDialFragment extends Fragment {

}
