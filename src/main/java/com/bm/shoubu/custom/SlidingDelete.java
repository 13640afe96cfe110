/*
 * Horizontal scroller for a list row whose first child is a ViewGroup. Measuring forces that
 * group's first view to the screen width, so the views after it, the delete button, start just off
 * screen and are shown by scrolling. Without fling, the row stops where the finger leaves it.
 */
package com.bm.shoubu.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 左滑删除的列表项：内容占满一屏宽，右边是删除按钮（宽度在布局里设置）
 */
public class SlidingDelete extends HorizontalScrollView {

	public SlidingDelete(Context context) {
		this(context, null);
	}

	public SlidingDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 内容宽度 = 屏幕宽度
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			ViewGroup row = (ViewGroup) getChildAt(0);
			if (row.getChildCount() > 0) {
				View content = row.getChildAt(0);
				// Uses the screen width, not this view's width, so the row must span the whole
				// screen for the content to fit exactly.
				content.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 首次布局显示内容，删除按钮在屏幕外
		if (changed) {
			// Any layout change that moves the bounds snaps the row back to show the content.
			scrollTo(0, 0);
		}
	}

	/** 不要惯性滑动，松手后由列表决定打开还是关闭 */
	@Override
	public void fling(int velocityX) {
	}
}
