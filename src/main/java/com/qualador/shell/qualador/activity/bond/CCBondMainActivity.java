/*
 * Shows the filtered debt list as a screen of the main activity host, loading it page by page from
 * the Debt/debtList endpoint. Pull gestures call initList, which shows any cached JSON for the
 * request URL while the list is empty and then posts the request. Each response passes through
 * parseListJson, which parses it in the background, optionally caches it, and replaces or extends
 * datasource. The province and city pickers return through onActivityResult, which updates the
 * filter fields and labels and triggers a fresh pull-down refresh. Both onResume and the
 * base-class onActivityResume hook reload when the list is empty.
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

import apps.activity.base.AppsMainRootActivity;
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

public class CCBondMainActivity extends AppsMainRootActivity {

	/**
	 * Rows shown by the list. It is cleared on a replacing load, appended to on later pages, and
	 * indexed by row position when an item is tapped.
	 */
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>();
	private CCBondMainListViewAdater adapter;
	private PullToRefreshListView bondListView;
	/**
	 * Current filter values. Null means no filter and is sent as an empty string parameter.
	 */
	private AppsArticle province = null;
	private AppsArticle city = null;
	private TextView provinceTextView;
	private TextView cityTextView;
	private RelativeLayout provinceLayout,cityLayout;
	private List<AppsArticle> provinceList= new ArrayList<AppsArticle>();
	/**
	 * City choices keyed by province id. onActivityResult copies the chosen province's entry into
	 * cityList.
	 */
	private Map<String, List<AppsArticle>> cityMap= new HashMap<String,List<AppsArticle>>();
	/**
	 * Choices shown by the city picker. It stays empty until a province is chosen.
	 */
	private List<AppsArticle> cityList= new ArrayList<AppsArticle>();
	private LinearLayout mNoDataLayout;
	/**
	 * Lets onResume auto-refresh only once. onActivityResume has no such limit and reloads
	 * whenever the list is empty.
	 */
	private boolean isFirstRefush = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.activity_bond_main_2);
		setNavigationBarTitle("债权列表");
		provinceList = AppsApplication.getInstance(this).getProvinceList();
		cityMap = AppsApplication.getInstance(this).getCityMap();

		initView();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume with rows already loaded, such as a return from the detail screen, does not
		// reload.
		if (datasource.size() == 0 && isFirstRefush) {
			bondListView.doPullRefreshing(true, 500);
			isFirstRefush = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Unlike onResume, this hook is not limited to the first call, so any empty list,
		// including one left by a failed request, triggers another refresh.
		if (datasource.size() == 0) {
			bondListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	private void initView() {
		if (adapter == null) {
			adapter = new CCBondMainListViewAdater(CCBondMainActivity.this, 0, 0, datasource);
		}
		bondListView = (PullToRefreshListView) AppsUIFactory.defaultFactory().findViewById(CCBondMainActivity.this, R.id.bondListView);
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
		mNoDataLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(CCBondMainActivity.this, R.id.no_data_layout);
	}

	private void initListener() {
		bondListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's entry is handed to the detail screen under the key "param".
				AppsArticle article = datasource.get(position);
				Intent intent = new Intent(CCBondMainActivity.this,CCBondDetailActivity.class);
				intent.putExtra("param", article);
				startActivity(intent);
			}
		});
		bondListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				bondListView.setIsRefreshing();
				// A pull-down starts again at page 1 and replaces the rows; a pull-up below
				// fetches the next page and appends it.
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
				// Shared by both filter rows. Request codes 1000 (province) and 2000 (city) tell
				// the results apart in onActivityResult.
				if(v == provinceLayout){
					Intent intent= new Intent(CCBondMainActivity.this,AppsWheelActivity.class);
					intent.putExtra("filter", 1);
					intent.putExtra("selected", province);
					intent.putExtra("dataList", (Serializable)provinceList);
					startActivityForResult(intent, 1000);
					overridePendingTransition(R.anim.dialog_enter, -1);
				}else{
					if(v == cityLayout){
						// The city picker needs a province first, because cityList is filled only
						// after a province is chosen.
						if(province == null){
							AppsToast.toast(CCBondMainActivity.this, Toast.LENGTH_SHORT, "请先选择省份");
						}else{
							Intent intent= new Intent(CCBondMainActivity.this,AppsWheelActivity.class);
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
		// With currentPage 2, a pull-up requests page 3; a clear always requests page 1.
		int p = currentPage + 1;
		if (clear)
			p = 1;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("page", p + "");
		// Unset filters are sent as empty strings, so the request always carries both keys.
		params.put("province", province != null ? province.getId() : "");
		params.put("city", city != null ? city.getId() : "");
		final int pageNum = p;
		// This URL, page and filters included, is the cache key, so each combination is cached on
		// its own.
		final String url = httpRequest.toUrl("Debt/debtList", params);
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// The cache is consulted only while nothing is shown. The returned empty string
				// makes the foreground step skip the cache parse.
				if (datasource.size() == 0)
					return AppsCacheManager.defaultManager().getJsonFromCache(CCBondMainActivity.this, url, "");
				return "";
			}

		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object data) {
				// Step 1 : using cache first
				if (data != null) {
					String json = (String) data;
					if (!AppsCommonUtil.stringIsEmpty(json)) {
						// Cached data always replaces the rows and is not saved back to the cache.
						parseListJson(true, url, json, pageNum, false);
					}
				}

				// Step2 : using http data
				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
					
					@Override
					public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action, String jsonString, String key) {
						// Network data keeps the caller's clear flag and is cached under the
						// request's absoluteUrl.
						parseListJson(clear, httpRequest.absoluteUrl, jsonString, pageNum, true);
					}
					
					@Override
					public void httpRequestDidFail(AppsHttpRequest httpRequest, String action, String key) {
						// A failure keeps whatever rows are shown, stops the indicator and shows
						// the empty view only if nothing is loaded.
						bondListView.stopRefreshing();
						bondListView.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
						if (datasource.size() > 0) {
							mNoDataLayout.setVisibility(View.GONE);
						}else {
							mNoDataLayout.setVisibility(View.VISIBLE);
						}
					}
				}, "Debt/debtList", params, "Debt/debtList");
			}

		});

	}
	/**
	 * Converts json in a background step and updates the list in the foreground step. clear
	 * controls replace versus append, and save controls whether the raw JSON is cached under url
	 * with pageNum.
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
							// Fire-and-forget cache write, scheduled before the payload is
							// unpacked, so even a response missing the debt list is saved.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(CCBondMainActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						AppsArticle article = (AppsArticle) data;
						AppsArticle data2 = article.getData();
						List<AppsArticle> debtList = data2.getDebtList();
						// Replacing loads drop existing rows; paged loads add after them.
						if (clear) {
							datasource.clear();
						}
						datasource.addAll(debtList);
						// Page info is applied before isLastPage() is read below.
						filterPageInfo(data2);
						adapter.notifyDataSetChanged();
						if (datasource.size() > 0) {
							mNoDataLayout.setVisibility(View.GONE);
						}else {
							mNoDataLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached for both successful and failed parses, so the indicator always stops
				// once a response is handled.
				bondListView.stopRefreshing();
				bondListView.setIsLastPage(isLastPage());
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Picking a province resets the city, because cities belong to a province, and refills
			// cityList from cityMap. A null result clears both filters.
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
				// Every filter change reloads from page 1.
				bondListView.doPullRefreshing(true, 500);
			}else if(requestCode == 2000 && data!=null){
				city = (AppsArticle) data.getExtras().get("selected");
				updateProvinceAndCity();
				bondListView.doPullRefreshing(true, 500);
			}
		}
	}
	/**
	 * Shows the selected names, or the placeholder labels for province and city. With no province,
	 * both fall back to placeholders.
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
