/*
 * Shows a pull-to-refresh list of comments for the item whose id arrives in the "ckUid" intent
 * extra. When the list is empty on resume, a pull-down refresh starts automatically and calls
 * initList, which pages through "Ck/commentList". initList first reads cached JSON, but only while
 * the list is still empty, and renders it. It then always posts the network request and hands the
 * response to parseListJson. parseListJson parses in the background, writes network responses back
 * to the cache, merges the comments into datasource, and updates paging, the refresh indicator and
 * the empty-state layout.
 */
package com.qualador.shell.qualador.activity.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.adapter.comment.CCCommentListAdatper;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCCommentListActivity extends AppsRootActivity {

	private PullToRefreshListView commentListView;  
	private LinearLayout noDataLayout;  
	private CCCommentListAdatper adapter;  
	/**
	 * Given to the adapter and changed in place before each notifyDataSetChanged. Its size decides
	 * whether onResume refreshes, whether the cache is read, and whether the no-data layout shows.
	 */
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>();

	private String ckUid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_comment_list_view);

		initBackListener(false);
		this.setNavigationBarTitle("评论详细");
		
		// If the extra is missing, ckUid stays null and is still put into the request parameters.
		if(this.getIntent().getExtras()!=null && this.getIntent().getExtras().get("ckUid")!=null){
			ckUid = this.getIntent().getExtras().getString("ckUid");
		}
		
		initView();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing only when nothing is loaded means that coming back to this screen keeps the
		// list already shown.
		if (datasource.size() == 0) {
			this.commentListView.doPullRefreshing(true, 500);
		}
	}

	private void initView() {
		// The adapter is created only once and is always bound to the same datasource list.
		if (null == adapter)
			adapter = new CCCommentListAdatper(this, 0, 0,
					datasource);
		commentListView = (PullToRefreshListView) AppsUIFactory.defaultFactory().findViewById(this,
				R.id.commentListView);
		commentListView.setScrollLoadEnabled(false);
		commentListView.getRefreshableView().setCacheColorHint(
				Color.parseColor("#F2F2F2"));
		commentListView.getRefreshableView().setDivider(null);
		commentListView.getRefreshableView().setDividerHeight(0);
		commentListView.getRefreshableView().setAdapter(adapter);
		commentListView.getRefreshableView().setFadingEdgeLength(0);
		// Seeds the list's last-page flag from the paging state before any page has loaded.
		commentListView.setIsLastPage(isLastPage());

		noDataLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this,
				R.id.no_data_layout);
		
	}

	// 初始化监听器
	private void initListener() {
		commentListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						commentListView.setIsRefreshing();
						initList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						commentListView.setIsRefreshingPullMore();
						initList(false);
					}

				});

	}

	private void initList(final boolean clear) {
		// A refresh that starts while a request is in flight is dropped rather than queued.
		if (httpRequest.isLoading())
			return;

		// A pull-down restarts at page 1; otherwise it asks for the page after currentPage.
		// pageNum is also used as the cache save argument.
		int page = currentPage + 1;
		if (clear)
			page = 1;

		final Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("ckUid", ckUid);
		requestParams.put("page", "" + page);
		
		final int pageNum = page;
		// The same URL is the cache key for the lookup below and for the save in parseListJson. A
		// cached page therefore matches only when both ckUid and page match.
		final String url = httpRequest.toUrl("Ck/commentList", requestParams);
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				// Only the first load reads the cache. Later calls return "", which the foreground
				// step's emptiness check skips. Example: with 20 rows loaded, a pull-up returns ""
				// and goes straight to the network.
				if (datasource.size() == 0) {
					return AppsCacheManager.defaultManager()
							.getJsonFromCache(
									CCCommentListActivity.this, 
									url, 
									"");
				}
				return "";
			}
		}, new AppsSynCallback.ForegroundCallback() {
			
			@Override
			public void callback(Object obj) {
				final String json = (String) obj;
				if (json != null && !AppsCommonUtil.stringIsEmpty(json)) {
					// Cached data replaces the list (clear is true) and is not saved again (save
					// is false).
					parseListJson(true, url,
							json, pageNum, false);
				}

				// The network request runs even after a cache hit, so fresh data overwrites what
				// the cache showed.
				httpRequest
						.post(new AppsHttpRequest.AppsHttpRequestListener() {

							@Override
							public void httpRequestDidFinish(
									AppsHttpRequest request, String action, String responseData,String key) {
								// The network result keeps the caller's clear flag and is saved
								// under request.absoluteUrl.
								parseListJson(clear, request.absoluteUrl,
										responseData, pageNum, true);
							}

							@Override
							public void httpRequestDidFail(
									AppsHttpRequest request, String action,String key) {
								// On failure the list keeps whatever it already had, including
								// cached rows, and the empty-state view is set to match.
								commentListView.stopRefreshing();
								commentListView.setIsLastPage(isLastPage());
								adapter.notifyDataSetChanged();

								if (datasource.size() > 0) {
									noDataLayout.setVisibility(View.GONE);
								} else {
									noDataLayout.setVisibility(View.VISIBLE);
								}
							}
						}, "Ck/commentList", requestParams, "Ck/commentList");
			
			}
		}); 

		
	}

	/**
	 * Parses json off the main thread, then applies it on the foreground callback. clear replaces
	 * the list instead of appending to it, and save writes the raw json to the cache under url and
	 * pageNum.
	 */
	public void parseListJson(final boolean clear, final String url, final String json,
			final int pageNum, final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {

				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() { 

			@Override
			public void callback(Object obj) {
				if (obj != null) {
					try {
						if (save) {
							
							// A save-only background task with no foreground step. It does not
							// block the list update below.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(
											CCCommentListActivity.this,
											url, "", json, pageNum);
									return null;
								}
							},null);
						}

						AppsArticle result = (AppsArticle) obj;
						AppsArticle data = result.getData();
						List<AppsArticle> cks =  data.getCommentList();
						

						// A pull-down or cache load replaces the list; a pull-up appends the new
						// page.
						if (clear) {
							datasource.clear();
						}
						datasource.addAll(cks);

						// Updates the paging state from the response before isLastPage is read
						// below.
						filterPageInfo(data);
						adapter.notifyDataSetChanged();
						if (datasource.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} 
				// Runs whether or not parsing succeeded, so the refresh indicator always stops.
				commentListView.stopRefreshing();
				commentListView.setIsLastPage(isLastPage());

			}
		});
	}
}
