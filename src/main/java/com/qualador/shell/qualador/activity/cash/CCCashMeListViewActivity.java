/*
 * Lists the user's pledge-money records page by page, grouped under one title row per update-time
 * value, and opens the detail screen for a tapped record. Pull-down calls initList(true) to
 * restart at page 1, and pull-up calls initList(false) for the next page. initList may first show
 * a cached copy, then posts Cuicui/myMoney, and each answer goes through parseListJson.
 * parseListJson hands the page's records to filterDate, which merges them into dataMap and
 * rebuilds datasource, the flat list the adapter draws, from all groups. onResume and reload start
 * the refreshes.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CCCashMeListViewActivity extends AppsRootActivity {
	// 数据列表
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>();
	/**
	 * Groups records by update time; the reversed comparator orders keys in descending string
	 * order, so a key "b" is listed before "a".
	 */
	private Map<String,List<AppsArticle>> dataMap = new TreeMap<String,List<AppsArticle>>(new Comparator<String>() {
	     public int compare(String obj1, String obj2) {
	         return obj2.compareTo(obj1);
	     }
	 });
	private PullToRefreshListView cashListView;
	private CCCashMeListViewAdapter adapter;
	private LinearLayout mNoDatelayout;

	/**
	 * Set by reload(false) so that the next onResume refreshes; cleared once that refresh starts.
	 */
	boolean shouldReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_me_list_view);
		initBackListener(false);
		setNavigationBarTitle("我的保证金");

		initView();
		initListener();		
	}

	private void initView() {		
		// The adapter is given datasource itself, so later changes to that list appear after
		// notifyDataSetChanged.
		if(adapter == null){
			adapter = new CCCashMeListViewAdapter(CCCashMeListViewActivity.this,0,0,datasource);
		}
		
		cashListView = findViewById(R.id.cashListView);
		// Pull-up paging is on, but automatic loading while scrolling is off.
		cashListView.setPullLoadEnabled(true);
		cashListView.setScrollLoadEnabled(false);

		cashListView.getRefreshableView().setCacheColorHint(Color.parseColor("#F2F2F2"));
		cashListView.getRefreshableView().setDivider(null);
		cashListView.getRefreshableView().setDividerHeight(0);
		cashListView.getRefreshableView().setAdapter(adapter);
		cashListView.getRefreshableView().setFadingEdgeLength(0);
		// The page state from isLastPage is applied here and again after every answer.
		cashListView.setIsLastPage(isLastPage());

		mNoDatelayout = findViewById(R.id.no_data_layout);
	}

	private void initListener() {	
		AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.nav_rightButton_layout, new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CCCashMeListViewActivity.this,CCCashBankCardActivity.class);
				startActivity(intent);
			}
		});
		
		cashListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				cashListView.setIsRefreshing();
				initList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				cashListView.setIsRefreshingPullMore();
				initList(false);
			}
		});

		cashListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes datasource directly, which mixes title rows and records; title
				// rows are built without an indent id, so tapping one does nothing.
				AppsArticle obj = datasource.get(position);
				if(!AppsCommonUtil.stringIsEmpty(obj.getIndentId())){
					Intent intent = new Intent(CCCashMeListViewActivity.this,CCCashMeDetailActivity.class);
					// The record itself goes to the detail screen, which reads it back under the
					// same "param" key.
					intent.putExtra("param", obj);
					startActivity(intent);
				}
			}
		});	
	}

	public void initList(final boolean clear) {
		// Ignored while a request is loading, so a pull made during a load fetches nothing.
		if (!httpRequest.isLoading()) {
			// The next page is one past the base class's currentPage, and a pull-down resets it to
			// 1. Example: with currentPage 2, pull-up asks for page 3.
			int currentPage = CCCashMeListViewActivity.this.currentPage + 1;

			if (clear) {
				currentPage = 1;
			}

			final int pageNum = currentPage; 
			Map<String, String> params = new HashMap<String, String>();

			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("page", pageNum + "");
			params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));

			// This url serves only as the cache key; the request itself is posted by path and
			// params.
			final String url = httpRequest.toUrl("Cuicui/myMoney", params);

			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					// The cache is read only when nothing is shown yet; otherwise the empty string
					// skips straight to the network request.
					if (datasource.size() == 0) {
						return AppsCacheManager.defaultManager().getJsonFromCache(CCCashMeListViewActivity.this, url, "");
					}
					else {
						return "";
					}
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object object) {
					if (object != null) {
						final String json = (String)object;

						if (!AppsCommonUtil.stringIsEmpty(json)) {
							// A cached page is parsed with clear=true and save=false, so it
							// replaces the list and is not written back.
							parseListJson(true, url, json, pageNum, false);
						}
					}

					// The request is posted from the foreground callback, so it starts only after
					// any cached copy has been handed to parseListJson.
					httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
						@Override
						public void httpRequestDidFail(AppsHttpRequest request, String url, String error) {
							// On failure the list keeps its current rows; the pull indicator stops
							// and the empty view is set to match what is left.
							cashListView.stopRefreshing();
							cashListView.setIsLastPage(isLastPage());
							adapter.notifyDataSetChanged();

							if(datasource.size()>0){
								mNoDatelayout.setVisibility(View.GONE);
							}
							else{
								mNoDatelayout.setVisibility(View.VISIBLE);
							}
						}
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String url, String json, String otherInfo) {							
							parseListJson(clear, request.absoluteUrl, json, pageNum, true);
						}
					}, "Cuicui/myMoney", params, "Cuicui/myMoney");
				}
			});
		}
	}	

	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object object) {
				if (object != null) {
					try {
						if (save) {
							// The cache write runs as a second background task with no foreground
							// step; pageNum is passed as the cache's last argument.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(CCCashMeListViewActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						
						AppsArticle objResult = (AppsArticle)object;
						AppsArticle data = objResult.getData();
						// A payload without data or without an indent list throws on this line or
						// in filterDate, and the catch below only logs it.
						List<AppsArticle> debtList = data.getIndentList();

						// Clearing both structures before merging is what makes a page-1 answer
						// replace the list instead of adding to it.
						if(clear){
							datasource.clear();
							dataMap.clear();
						}

						filterPageInfo(data);

						filterDate(debtList);

						adapter.notifyDataSetChanged();

						if(datasource.size()>0){
							mNoDatelayout.setVisibility(View.GONE);
						}
						else{
							mNoDatelayout.setVisibility(View.VISIBLE);
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				// Runs for every answer, whether or not it decoded, so the pull indicator stops
				// either way.
				cashListView.stopRefreshing();
				cashListView.setIsLastPage(isLastPage());
			}
		});		
	}

	private void filterDate(List<AppsArticle> debtList) {
		// 按天分组
		for (AppsArticle data : debtList) {
			// The first record seen for an update time opens a new group; later records join that
			// group in arrival order.
			if(dataMap.get(data.getUpdatetime()) == null){
				List<AppsArticle> tmpArray = new ArrayList<AppsArticle>();
				// The type set here is provisional; the rebuild below reassigns each record's type
				// from its final place in its group.
				data.setItemType(1);// 第一条数据
				tmpArray.add(data);
				dataMap.put(data.getUpdatetime(),tmpArray);
			}
			else{
				List<AppsArticle> tmpArray = dataMap.get(data.getUpdatetime());
				data.setItemType(3);// 中间数据
				tmpArray.add(data);
			}
		}

		// 数据封装：列表由全部分组重新生成
		datasource.clear();
		// Each call rebuilds datasource from all groups: one title row (type -1, no indent id) per
		// group, followed by its records typed 1 for the first, 3 for a middle one and 2 for the
		// last. Example: records x and y under key k give title k, x as 1 and y as 2; a later page
		// adding z under k turns y into 3 and z into 2.
		for (String key:dataMap.keySet()) {
			AppsArticle titlearticle = new AppsArticle();
			titlearticle.setItemType(-1);//标题
			titlearticle.setTitle(key);
			datasource.add(titlearticle);


			List<AppsArticle> tmpArray = dataMap.get(key);
			for(int i = 0; i < tmpArray.size(); i ++){
				AppsArticle temp = tmpArray.get(i);
				if(i == tmpArray.size() - 1){
					temp.setItemType(2);// 最后条数据				
				}
				else{
					temp.setItemType(i == 0 ? 1 : 3);// a former last row of a group that a later page added to
				}
				datasource.add(temp);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// An empty list, whether on first open or after an empty answer, triggers a pull-down
		// refresh after a delay of 500.
		if (datasource.size() == 0) {
			cashListView.doPullRefreshing(true, 500);
		}
		else {
			// Otherwise only a pending reload refreshes, with a longer delay, and the flag is
			// consumed.
			if (shouldReload) {
				cashListView.doPullRefreshing(true, 1500);
				shouldReload = false;
			}
		}
	}
	
	/**
	 * Callers choose between refreshing now and refreshing at the next onResume; refreshNow clears
	 * the flag at once so that onResume does not refresh a second time.
	 */
	public void reload(boolean refreshNow) {
		shouldReload = true;
		
		if (refreshNow) {
			cashListView.doPullRefreshing(true, 500);
			shouldReload = false;
		}
	}
}
