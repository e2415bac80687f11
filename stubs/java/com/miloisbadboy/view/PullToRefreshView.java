package com.miloisbadboy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Working replacement (a stand-in) for the PullToRefreshView library: a vertical LinearLayout
 * around one content view (e.g. a ScrollView holding the list), with a header and a footer made in
 * code that stay hidden while idle. Pulling down with the content at its top past a threshold
 * refreshes (OnHeaderRefreshListener); pulling up at its bottom loads more
 * (OnFooterRefreshListener). onHeaderRefreshComplete / onFooterRefreshComplete end them.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private TextView header;
	private TextView footer;
	private View content;
	private CharSequence lastUpdated;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	private final int touchSlop;
	private final int threshold;
	private float downY;
	private int pull = IDLE;
	private boolean refreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		// 内容占满头尾之间的空间，头尾出现时都能看见
		content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		header = makeBar();
		footer = makeBar();
		addView(header, 0);
		addView(footer);
	}

	private TextView makeBar() {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, threshold / 4, 0, threshold / 4);
		bar.setVisibility(GONE);
		return bar;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			detectPull(ev.getY() - downY);
			break;
		}
		return pull != IDLE;
	}

	/** A vertical drag past the touch slop with the content at its top (down) or bottom (up). */
	private void detectPull(float dy) {
		if (pull != IDLE) {
			return;
		}
		if (dy > touchSlop && !content.canScrollVertically(-1)) {
			pull = PULL_DOWN;
		} else if (dy < -touchSlop && !content.canScrollVertically(1)) {
			pull = PULL_UP;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			detectPull(dy);
			if (pull == PULL_DOWN) {
				show(header, dy >= threshold ? "松开刷新" : "下拉刷新");
			} else if (pull == PULL_UP) {
				show(footer, -dy >= threshold ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pull == PULL_DOWN && dy >= threshold) {
				refreshing = true;
				show(header, "正在刷新...");
				headerListener.onHeaderRefresh(this);
			} else if (pull == PULL_UP && -dy >= threshold) {
				refreshing = true;
				show(footer, "正在加载...");
				footerListener.onFooterRefresh(this);
			} else {
				hideBars();
			}
			pull = IDLE;
			break;
		case MotionEvent.ACTION_CANCEL:
			hideBars();
			pull = IDLE;
			break;
		}
		return true;
	}

	private void show(TextView bar, String state) {
		bar.setText(bar == header && lastUpdated != null ? state + "\n" + lastUpdated : state);
		bar.setVisibility(VISIBLE);
	}

	private void hideBars() {
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		hideBars();
	}

	/** lastUpdated is shown under the header's state from the next pull on. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		this.lastUpdated = lastUpdated;
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		hideBars();
	}
}
