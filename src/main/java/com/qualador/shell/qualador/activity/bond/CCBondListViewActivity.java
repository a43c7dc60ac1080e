/*
 * Shows a paged list of debt entries: either the general list, filtered by province and city, or
 * the member's collection when the activity is started with the isFromMyCollect extra set. Pull
 * gestures call initList, which first shows any cached JSON for the request URL while the list is
 * empty and then posts the request. Each response goes through parseListJson, which parses it in
 * an AppsSynCallback background step, can save the raw JSON to the cache, and replaces or extends
 * datasource. The province and city pickers report back through onActivityResult, which updates
 * the filter fields and labels and starts a fresh pull-down refresh.
 */
package com.qualador.shell.qualador.activity.bond;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.filter.AppsWheelActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.adapter.bond.CCBondMainListViewAdater;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCBondListViewActivity extends AppsRootActivity {

	/**
	 * Rows shown by the list. parseListJson clears it on a replacing load and appends to it on
	 * later pages, and the item click handler indexes it by row position.
	 */
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>();
	private CCBondMainListViewAdater adapter;
	private PullToRefreshListView bondListView;
	/**
	 * Currently chosen filter values. Null means no filter, and initList then sends an empty
	 * string for that parameter.
	 */
	private AppsArticle province = null;
	private AppsArticle city = null;
	private TextView provinceTextView;
	private TextView cityTextView;
	private RelativeLayout provinceLayout,cityLayout;
	private List<AppsArticle> provinceList= new ArrayList<AppsArticle>();
	/**
	 * City choices keyed by province id. onActivityResult copies the entry for the chosen province
	 * into cityList.
	 */
	private Map<String, List<AppsArticle>> cityMap= new HashMap<String,List<AppsArticle>>();
	/**
	 * Choices offered by the city picker. It stays empty until a province is picked, and the city
	 * picker will not open while province is null.
	 */
	private List<AppsArticle> cityList= new ArrayList<AppsArticle>();
	private LinearLayout mNoDateLayout;
	/**
	 * Limits onResume to starting the automatic refresh once, even if the list is still empty on
	 * later resumes.
	 */
	private boolean isFirstRefush = true;
	/**
	 * Chooses the endpoint and parameters in initList and the title in onCreate.
	 */
	private boolean isFromMyCollect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bond_list_view);
		provinceList = AppsApplication.getInstance(this).getProvinceList();
		cityMap = AppsApplication.getInstance(this).getCityMap();
		initBackListener(false);
		// The extra is optional; without it the activity shows the general debt list.
		if(getIntent().getExtras() != null && getIntent().getExtras().get("isFromMyCollect") != null)
			this.isFromMyCollect = (Boolean) getIntent().getExtras().get("isFromMyCollect");
		if(isFromMyCollect){
			setNavigationBarTitle("我的收藏");
		}else{
			setNavigationBarTitle("债权列表");
		}
		initView();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an empty list on the first resume triggers a refresh, so coming back from the
		// detail screen or a picker keeps the loaded rows.
		if (datasource.size() == 0 && isFirstRefush) {
			bondListView.doPullRefreshing(true, 500);
			isFirstRefush = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void initView() {
		if (adapter == null) {
			adapter = new CCBondMainListViewAdater(CCBondListViewActivity.this, 0, 0, datasource);
		}
		bondListView = (PullToRefreshListView) AppsUIFactory.defaultFactory().findViewById(CCBondListViewActivity.this, R.id.bondListView);
		bondListView.setScrollLoadEnabled(false);
		bondListView.getRefreshableView().setCacheColorHint(Color.parseColor("#F2F2F2"));
		bondListView.getRefreshableView().setDivider(null);
		bondListView.getRefreshableView().setDividerHeight(0);

		bondListView.getRefreshableView().setAdapter(adapter);
		bondListView.getRefreshableView().setFadingEdgeLength(0);
		bondListView.setIsLastPage(isLastPage());

		provinceLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.provinceLayout);
		cityLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.cityLayout);
		provinceTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.provinceTextView);
		cityTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.cityTextView);
		mNoDateLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(CCBondListViewActivity.this, R.id.no_data_layout);
	}

	private void initListener() {
		bondListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's entry is passed whole to the detail screen under the key
				// "param".
				AppsArticle article = datasource.get(position);
				Intent intent = new Intent(CCBondListViewActivity.this,CCBondDetailActivity.class);
				intent.putExtra("param", article);
				startActivity(intent);
			}
		});
		bondListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				bondListView.setIsRefreshing();
				// A pull-down reloads from page 1 and replaces the rows; a pull-up requests the
				// next page and appends it.
				initList(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				bondListView.setIsRefreshingPullMore();
				initList(false);
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves both filter rows. Request code 1000 marks a province pick
				// and 2000 a city pick when onActivityResult runs.
				if(v == provinceLayout){
					Intent intent= new Intent(CCBondListViewActivity.this,AppsWheelActivity.class);
					intent.putExtra("filter", 1);
					intent.putExtra("selected", province);
					intent.putExtra("dataList", (Serializable)provinceList);
					startActivityForResult(intent, 1000);
					overridePendingTransition(R.anim.dialog_enter, -1);
				}else{
					if(v == cityLayout){
						// A city can only be chosen within a province, so until one is set a hint
						// is shown instead of the picker.
						if(province == null){
							AppsToast.toast(CCBondListViewActivity.this, Toast.LENGTH_SHORT, "请先选择省份");
						}else{
							Intent intent= new Intent(CCBondListViewActivity.this,AppsWheelActivity.class);
							intent.putExtra("filter", 1);
							intent.putExtra("selected", city);
							intent.putExtra("dataList", (Serializable)cityList);
							startActivityForResult(intent, 2000);
							overridePendingTransition(R.anim.dialog_enter, 0);
						}
					}
				}

			}
		};
		provinceLayout.setOnClickListener(listener);
		cityLayout.setOnClickListener(listener);
	}

	private void initList(final boolean clear) {
		// A pull-up made while a request is in flight is dropped, not queued; a pull-down or filter
		// change posts anew, and the newer request replaces it.
		if (httpRequest.isLoading() && !clear) {
			return;
		}
		// Next page number. With currentPage 2 a pull-up asks for page 3, while a clear always
		// asks for page 1.
		int p = currentPage + 1;
		if (clear)
			p = 1;
		final String api ;
		final Map<String, String> params = new HashMap<String, String>();
		// The collection request pages by member and token. The debt list request adds the
		// province and city ids, sending empty strings when no filter is set.
		if(isFromMyCollect){
			api = "Cuicui/myCollection";
			params.put("page", p + "");
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
			params.put("wishStatus", "2");

		}else {
			api = "Debt/debtList";
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("page", p + "");
			params.put("province", province != null ? province.getId() : "");
			params.put("city", city != null ? city.getId() : "");
		}
		final int pageNum = p;
		// The full URL, parameters included, is the cache key, so each page and filter combination
		// is cached separately.
		final String url = httpRequest.toUrl(api, params);
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// The cache is read only when nothing is shown yet. Otherwise an empty string is
				// returned, and the foreground step goes straight to the network request.
				if (datasource.size() == 0)
					return AppsCacheManager.defaultManager().getJsonFromCache(CCBondListViewActivity.this, url, "");
				return "";
			}

		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object data) {
				if (data != null) {
					String json = (String) data;
					if (!AppsCommonUtil.stringIsEmpty(json)) {
						// Cached JSON always replaces the rows (clear true) and is not written
						// back (save false).
						parseListJson(true, url, json, pageNum, false);
					}
				}

				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
					@Override
					public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action, String jsonString, String key) {
						// The network result uses the caller's clear flag and is saved to the
						// cache, keyed by the request's absoluteUrl rather than the local url.
						parseListJson(clear, httpRequest.absoluteUrl, jsonString, pageNum, true);
					}
					@Override
					public void httpRequestDidFail(AppsHttpRequest httpRequest, String action, String key) {
						// On failure the rows already shown, such as cached ones, are kept. The
						// refresh indicator stops and the empty view reflects what is loaded.
						bondListView.stopRefreshing();
						bondListView.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
						if (datasource.size() <= 0) {
							mNoDateLayout.setVisibility(View.VISIBLE);
						}else {
							mNoDateLayout.setVisibility(View.GONE);
						}
					}
				}, api, params, api);
			}
		});

	}
	/**
	 * Parses json in a background step and applies it in the foreground step. clear decides
	 * whether existing rows are dropped, and save decides whether the raw JSON is written to the
	 * cache under url with pageNum.
	 */
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object data) {
				if (data != null) {
					try {
						if (save) {
							// The cache write runs as its own background step with no foreground
							// callback. It is scheduled before the payload is unpacked, so a
							// response that parses but lacks the expected fields is still saved.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(CCBondListViewActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						AppsArticle article = (AppsArticle) data;
						AppsArticle data2 = article.getData();
						List<AppsArticle> debtList = data2.getDebtList();
						// A replacing load drops all rows; otherwise the new page goes after the
						// rows already shown.
						if (clear) {
							datasource.clear();
						}
						datasource.addAll(debtList);
						// Page info is applied before isLastPage() is read below.
						filterPageInfo(data2);
						adapter.notifyDataSetChanged();
						if (datasource.size() <= 0) {
							mNoDateLayout.setVisibility(View.VISIBLE);
						}else {
							mNoDateLayout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs whether or not parsing succeeded, so the refresh indicator stops after
				// every parsed or cached response.
				bondListView.stopRefreshing();
				bondListView.setIsLastPage(isLastPage());
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// A new province always clears the chosen city and reloads cityList from cityMap,
			// since the old city belongs to the previous province. A null selection clears both
			// filters.
			if(requestCode == 1000 && data!=null){
				province = (AppsArticle) data.getExtras().get("selected");
				if(province == null){
					city = null;
					cityList.clear();
					updateProvinceAndCity();
				}else{
					city = null;
					cityList.clear();
					cityList.addAll(cityMap.get(province.getId()));
					updateProvinceAndCity();
				}
				// Any filter change reloads the list from page 1 with the new parameters.
				bondListView.doPullRefreshing(true, 500);
			}else if(requestCode == 2000 && data!=null){
				city = (AppsArticle) data.getExtras().get("selected");
				updateProvinceAndCity();
				bondListView.doPullRefreshing(true, 500);
			}
		}
	}
	/**
	 * Shows the chosen names, or the placeholder labels for province and city when unset. The city
	 * label falls back to its placeholder whenever province is null.
	 */
	public void updateProvinceAndCity(){
		if(province != null){
			provinceTextView.setText(province.getName());
			if(city != null){
				cityTextView.setText(city.getName());
			}else{
				cityTextView.setText("城市");
			}
		}else{
			provinceTextView.setText("省份");
			cityTextView.setText("城市");
		}
	}
}
