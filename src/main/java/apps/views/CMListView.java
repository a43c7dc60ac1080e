/*
 * Gives the pull-to-refresh base a ListView that carries its own header and footer LoadingLayouts
 * inside the list: one at the top for mode 1 or 3, one at the bottom for mode 2 or 3. While
 * refreshing, setRefreshingInternal hides the base's loading layout for the active end, shows the
 * in-list copy and can scroll so the two line up. resetHeader undoes this before handing off to
 * the base. Label setters update both the base's layouts and the in-list copies.
 */
package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qualador.shell.qualador.R;

public class CMListView extends PullToRefreshAdapterViewBase<ListView> {

	/**
	 * These stay null when the mode leaves out that end, which is why every label setter checks
	 * for null.
	 */
	private LoadingLayout headerLoadingView;
	private LoadingLayout footerLoadingView;

	private FrameLayout headerFrame;
	private FrameLayout footerFrame;

	/**
	 * Returns the base class's current mode value; 2 is treated as the bottom end and any other
	 * value as the top.
	 */
	public int getRefreshType() {
		return getCurrentMode();
	}

	public CMListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public CMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Delegates to the inner list, whose override makes ListView's protected method reachable
		// from here.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	public void setReleaseLabel(String releaseLabel) {
		super.setReleaseLabel(releaseLabel);

		if (null != headerLoadingView) {
			headerLoadingView.setReleaseLabel(releaseLabel);
		}
		if (null != footerLoadingView) {
			footerLoadingView.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	public void setPullLabel(String pullLabel) {
		super.setPullLabel(pullLabel);

		if (null != headerLoadingView) {
			headerLoadingView.setPullLabel(pullLabel);
		}
		if (null != footerLoadingView) {
			footerLoadingView.setPullLabel(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel) {
		super.setRefreshingLabel(refreshingLabel);

		if (null != headerLoadingView) {
			headerLoadingView.setRefreshingLabel(refreshingLabel);
		}
		if (null != footerLoadingView) {
			footerLoadingView.setRefreshingLabel(refreshingLabel);
		}
	}





	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);

		final int mode = getMode();
		String pullLabel = context.getString(R.string.pull_to_refresh_pull_down_label);
		String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

		// Create Header and Footer Loading Views
		if (mode == 1 || mode == 3) {
			headerFrame = new FrameLayout(context);
			headerLoadingView = new LoadingLayout(context, 1, releaseLabel, pullLabel, refreshingLabel);
			headerFrame.addView(headerLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			headerLoadingView.setVisibility(View.GONE);
			lv.addHeaderView(headerFrame);
		}
		if (mode == 2 || mode == 3) {
			footerFrame = new FrameLayout(context);
			footerLoadingView = new LoadingLayout(context, 2, releaseLabel, pullLabel, refreshingLabel);
			footerFrame.addView(footerLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			footerLoadingView.setVisibility(View.GONE);
			lv.addFooterView(footerFrame);
		}

		// Set it to this so it can be used in ListActivity/ListFragment
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		// The base is told not to scroll; this method does its own scrolling below once it knows
		// which end is active.
		super.setRefreshingInternal(false);

		final LoadingLayout originalLoadingLayout;
		final LoadingLayout listViewLoadingLayout;
		final int selection, scrollToY;

		// For mode 2 the footer is used: the target row is the last one and the scroll moves up by
		// the header height. Otherwise the header is used, with row 0 and a scroll down by the
		// header height.
		switch (getCurrentMode()) {
		case 2:
			originalLoadingLayout = getFooterLayout();
			listViewLoadingLayout = footerLoadingView;
			selection = refreshableView.getCount() - 1;
			scrollToY = getScrollY() - getHeaderHeight();
			break;
		default:
			originalLoadingLayout = getHeaderLayout();
			listViewLoadingLayout = headerLoadingView;
			selection = 0;
			scrollToY = getScrollY() + getHeaderHeight();
			break;
		}

		// Set the Selection and Scroll, if needed
		if (doScroll) {
			setHeaderScroll(scrollToY);
		}

		// Hide our original Loading View
		originalLoadingLayout.setVisibility(View.INVISIBLE);

		// Show the ListView Loading View and set it to refresh
		listViewLoadingLayout.setVisibility(View.VISIBLE);
		listViewLoadingLayout.refreshing();

		if (doScroll) {
			// We scroll slightly so that the ListView's Header/Footer is at the
			// same Y position as our normal header/footer
			refreshableView.setSelection(selection);
			smoothScrollTo(0);
		}
	}

	@Override
	protected void resetHeader() {
		int scrollToHeight = getHeaderHeight();
		
		final LoadingLayout originalLoadingLayout;
		final LoadingLayout listViewLoadingLayout;

		boolean doScroll;
		switch (getCurrentMode()) {
		case 2:
			originalLoadingLayout = getFooterLayout();
			listViewLoadingLayout = footerLoadingView;
			doScroll = isReadyForPullUp();
			break;
		default:
			originalLoadingLayout = getHeaderLayout();
			listViewLoadingLayout = headerLoadingView;
			scrollToHeight *= -1;
			doScroll = isReadyForPullDown();
			break;
		}
		originalLoadingLayout.setVisibility(View.VISIBLE);
		if (doScroll) {
			setHeaderScroll(scrollToHeight);
		}
		listViewLoadingLayout.setVisibility(View.GONE);
		super.resetHeader();
	}
	
	/**
	 * setEmptyView is routed to CMListView so the wrapper receives the empty view, while
	 * setEmptyViewInternal reaches ListView's own implementation.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			CMListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
	}
	/**
	 * Sets a field inherited from the base class; nothing in this class reads it.
	 */
	public void setIsLastPage(boolean isLastPage){
		this.isLastPage = isLastPage;
	}
	/**
	 * Sets a field inherited from the base class; nothing in this class reads it.
	 */
	public void setIsLoading(boolean isLoading){
		this.isLoading = isLoading;
	}

}
