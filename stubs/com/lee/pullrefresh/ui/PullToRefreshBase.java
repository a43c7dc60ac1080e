// Stand-in for the com.lee.pullrefresh.ui pull-to-refresh library's PullToRefreshBase: only what this app calls.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout of a hint line, the refreshable view and a second hint line. Dragging down
 * while the view shows its top, or up while it shows its end, and letting go past the pull
 * distance asks the listener to refresh or to load more. The caller owns the state: it calls
 * setIsRefreshing / setIsRefreshingPullMore when it starts a load and stopRefreshing when the load
 * is over; no pull starts while a load runs, and no pull up once setIsLastPage(true) was called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private final int pullDistance;

	private OnRefreshListener<T> refreshListener;
	private boolean pullLoadEnabled = true;
	private boolean lastPage = false;
	private boolean refreshing = false;
	private boolean refreshingPullMore = false;
	private int pull = PULL_NONE;
	private float downY;

	private final Runnable pullDownRefresh = new Runnable() {
		@Override
		public void run() {
			if (refreshListener != null) {
				refreshListener.onPullDownToRefresh(PullToRefreshBase.this);
			}
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = createHintView(context);
		footerView = createHintView(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its last item. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	/** Whether a pull up at the end asks for more; on unless turned off. */
	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	/**
	 * Calls onPullDownToRefresh after delayMillis, as a pull would. There is no animation, so
	 * smoothScroll changes nothing.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		handler.removeCallbacks(pullDownRefresh);
		handler.postDelayed(pullDownRefresh, delayMillis);
	}

	public void setIsLastPage(boolean isLastPage) {
		lastPage = isLastPage;
	}

	public void setIsRefreshing() {
		refreshing = true;
		showHint(headerView, "正在刷新...");
	}

	public void setIsRefreshingPullMore() {
		refreshingPullMore = true;
		showHint(footerView, "正在加载...");
	}

	public void stopRefreshing() {
		refreshing = false;
		refreshingPullMore = false;
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * For subclasses that load more when the view is scrolled to its end: asks the listener for
	 * more unless this is the last page or a load runs.
	 */
	protected void loadMoreOnScroll() {
		if (refreshListener != null && !lastPage && !refreshing && !refreshingPullMore) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			detectPull(event.getY() - downY);
			break;
		default:
			break;
		}
		return pull != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float distance = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pull = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			detectPull(distance);
			if (pull == PULL_DOWN) {
				showHint(headerView, distance >= pullDistance ? "松开刷新" : "下拉刷新");
			} else if (pull == PULL_UP) {
				showHint(footerView, -distance >= pullDistance ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
			int released = pull;
			pull = PULL_NONE;
			headerView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
			footerView.setVisibility(refreshingPullMore ? View.VISIBLE : View.GONE);
			if (refreshListener != null) {
				if (released == PULL_DOWN && distance >= pullDistance) {
					refreshListener.onPullDownToRefresh(this);
				} else if (released == PULL_UP && -distance >= pullDistance) {
					refreshListener.onPullUpToRefresh(this);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pull = PULL_NONE;
			headerView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
			footerView.setVisibility(refreshingPullMore ? View.VISIBLE : View.GONE);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(pullDownRefresh);
		super.onDetachedFromWindow();
	}

	private void detectPull(float distance) {
		if (pull != PULL_NONE || refreshing || refreshingPullMore) {
			return;
		}
		if (distance > touchSlop && isReadyForPullDown()) {
			pull = PULL_DOWN;
		} else if (distance < -touchSlop && pullLoadEnabled && !lastPage && isReadyForPullUp()) {
			pull = PULL_UP;
		}
	}

	private static TextView createHintView(Context context) {
		TextView hint = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		hint.setPadding(padding, padding, padding, padding);
		hint.setGravity(Gravity.CENTER);
		hint.setTextColor(Color.GRAY);
		hint.setVisibility(View.GONE);
		return hint;
	}

	private static void showHint(TextView hint, String text) {
		hint.setText(text);
		hint.setVisibility(View.VISIBLE);
	}
}
