package com.bm.shoubu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.shoubu.activity.R;

/**
 * 首页fragment
 */
public class HomePageFragment extends Fragment {
	private View view;
	private TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_homepage, null, false);
		tv_title = (TextView) view.findViewById(R.id.public_tv_title);
		if (tv_title != null) {
			tv_title.setText("首页");
		}
		return view;
	}
}
