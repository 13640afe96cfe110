/*
 * Stand-in for the footer view of AbPullToRefreshView (com.ab.view.pullview, from the andbase
 * library, which no package registry serves): a progress spinner and a text, shown by
 * AbPullToRefreshView while more items load.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {
	private final ProgressBar progressBar;

	public AbListViewFooter(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar);
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(pad, 0, 0, 0);
		addView(text);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}
}
