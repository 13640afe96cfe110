/*
 * Stand-in for AbPullToRefreshView (com.ab.view.pullview, from the andbase library, which no
 * package registry serves), written from the app's call sites: a vertical LinearLayout around the
 * list given in XML, with a header above it and a footer below it (both hidden when idle).
 *
 * Gesture: a drag downward of more than PULL_DISTANCE dp that starts while the content (the first
 * visible AdapterView inside it) is scrolled to its top calls onHeaderRefresh and shows the
 * header; a drag upward of that length at the bottom calls onFooterLoad (when load-more is on) and
 * shows the footer. The listener fires when the finger is lifted. onHeaderRefreshFinish /
 * onFooterLoadFinish hide them again; both are safe to call at any time. A refresh or load that
 * is still running is not started again.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {
	private static final int PULL_DISTANCE = 60;// dp
	private static final int NONE = 0, DOWN = 1, UP = 2;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private final AbListViewHeader headerView;
	private final AbListViewFooter footerView;
	private final int touchSlop;
	private final int pullDistance;
	private boolean pullRefreshEnable = true;
	private boolean loadMoreEnable = true;
	private boolean refreshing;
	private boolean loading;
	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private float downY;
	private int pull = NONE;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (PULL_DISTANCE * context.getResources().getDisplayMetrics().density);
		headerView = new AbListViewHeader(context);
		headerView.setVisibility(GONE);
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerView = new AbListViewFooter(context);
		footerView.setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addFooter();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		addFooter();// built in code rather than inflated
	}

	private void addFooter() {
		if (footerView.getParent() == null) {
			addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public AbListViewHeader getHeaderView() {
		return headerView;
	}

	public AbListViewFooter getFooterView() {
		return footerView;
	}

	public void onHeaderRefreshFinish() {
		refreshing = false;
		headerView.setVisibility(GONE);
	}

	public void onFooterLoadFinish() {
		loading = false;
		footerView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			pull = pullDirection(ev.getY() - downY);
			break;
		default:
			break;
		}
		return pull != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch (e.g. an empty list): follow it from here
			downY = ev.getY();
			pull = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pull == NONE) {
				pull = pullDirection(ev.getY() - downY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (pull == DOWN && dy >= pullDistance) {
				startRefresh();
			} else if (pull == UP && -dy >= pullDistance) {
				startLoad();
			}
			pull = NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			pull = NONE;
			return true;
		default:
			return true;
		}
	}

	// Which pull a vertical drag of dy starts, if any
	private int pullDirection(float dy) {
		if (Math.abs(dy) <= touchSlop) {
			return NONE;
		}
		View content = findContent(this);
		if (dy > 0 && pullRefreshEnable && !refreshing
				&& (content == null || !content.canScrollVertically(-1))) {
			return DOWN;
		}
		if (dy < 0 && loadMoreEnable && !loading
				&& (content == null || !content.canScrollVertically(1))) {
			return UP;
		}
		return NONE;
	}

	// The first visible AdapterView below this view, else its first visible content child
	private View findContent(ViewGroup group) {
		View first = null;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == headerView || child == footerView || child.getVisibility() != VISIBLE) {
				continue;
			}
			if (child instanceof AdapterView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View inner = findContent((ViewGroup) child);
				if (inner instanceof AdapterView) {
					return inner;
				}
			}
			if (first == null) {
				first = child;
			}
		}
		return first;
	}

	private void startRefresh() {
		refreshing = true;
		headerView.setVisibility(VISIBLE);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void startLoad() {
		loading = true;
		footerView.setVisibility(VISIBLE);
		if (footerListener != null) {
			footerListener.onFooterLoad(this);
		}
	}
}
