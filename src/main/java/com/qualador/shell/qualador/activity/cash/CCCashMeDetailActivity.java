/*
 * Shows the details of one pledge-money record picked from the list screen. onCreate reads the
 * record passed under the "param" extra, binds the views, then calls initData. initData first
 * paints any cached copy of the Cuicui/moneyDetails response and then posts the same request. Both
 * answers go through parseJson, which decodes off the main thread and hands a successful payload
 * to updateUI. The detail field holds the last payload shown and decides whether the cache is
 * consulted.
 */
package com.qualador.shell.qualador.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.HashMap;
import java.util.Map;

public class CCCashMeDetailActivity extends AppsRootActivity {

	private TextView pledgeMoneyTextView;
	private TextView statusTimeTextView;
	private TextView zqMoneyTextView;
	private TextView commisionTextView;
	private TextView zqNameTextView;
	private TextView companyNameTextView;
	private TextView ckAddressTextView;
	private TextView companyNoTextView;
	private TextView statusTextView;

	private RelativeLayout statusLayout;
	private RelativeLayout zqNameLayout;
	private LinearLayout companyLayout;
	private LinearLayout contentLayout;
	
	/**
	 * Record passed in by the list screen; its indent id keys the detail request. It stays null
	 * when the extra is absent.
	 */
	private AppsArticle param;
	/**
	 * Last payload shown by updateUI; while it is null, initData tries the cache before the
	 * network.
	 */
	private AppsArticle detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_me_detail);

		initBackListener(false);
		setNavigationBarTitle("保证金详细");
		
		// Both checks are needed because the screen may be opened with no extras at all or without
		// the "param" key.
		if ((getIntent().getExtras() != null) && (getIntent().getExtras().get("param") != null)) {
			param = (AppsArticle)getIntent().getExtras().get("param");
		}
		
		initView();
		// true shows the loading indicator for this first load.
		initData(true);
	}

	private void initView() {
		pledgeMoneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.pledgeMoneyTextView);
		statusTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.statusTimeTextView);
		zqMoneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.zqMoneyTextView);
		commisionTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.commisionTextView);
		zqNameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.zqNameTextView);
		companyNameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.companyNameTextView);
		ckAddressTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.ckAddressTextView);
		companyNoTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.companyNoTextView);
		statusTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.statusTextView);
		
		statusLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.statusLayout);
		zqNameLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.zqNameLayout);
		companyLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.companyLayout);
		contentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.contentLayout);
	}

	public void initData(final boolean show) {
		// A request already in flight makes the whole call do nothing, so repeated calls do not
		// stack requests or loading indicators.
		if(!httpRequest.isLoading()) {
			if (show) {
				showLoading2(this, "加载中...");
			}

			final Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
			// param is read without a null check, so this screen relies on the caller supplying
			// the record.
			params.put("indentId", param.getIndentId());

			// The cache is read only before any data is on screen; the url built from these same
			// params is the key looked up.
			if (detail == null) {
				String url = httpRequest.toUrl("Cuicui/moneyDetails", params);
				String json = AppsCacheManager.defaultManager().getJsonFromCache(this, url, "");
				if (!AppsCommonUtil.stringIsEmpty(json)) {
					// save=false: the cached copy is shown without being written back, and the
					// loading indicator stays up for the network answer.
					parseJson(true, url, json, false);
				}
			}

			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				public void httpRequestDidFail(AppsHttpRequest request, String url, String error) {
					// On failure only the loading indicator stops; anything already shown from the
					// cache stays.
					stopLoading2();
				}
				public void httpRequestDidFinish(AppsHttpRequest request, String url, String json, String otherInfo) {
					// The network answer is decoded like the cached one, but with save=true it is
					// stored under the request's absolute url and ends the loading.
					parseJson(show, request.absoluteUrl, json, true);
				}
			}, "Cuicui/moneyDetails", params, "Cuicui/moneyDetails");
		}
	}

	public void parseJson(final boolean show, final String url, final String json, final boolean save) {
		// Decoding runs in the background callback and the foreground callback receives its
		// result; a null result leaves the screen unchanged.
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
							// The raw json is stored before the error code is read, so any
							// response that decoded is cached.
							AppsCacheManager.defaultManager().save(CCCashMeDetailActivity.this, url, "", json, 1);
						}
						
						AppsArticle objResult = (AppsArticle)object;
						int error = AppsCommonUtil.objToInt(objResult.getError());
						
						// Error code 0 means success; objToInt turns the server's error field into
						// an int before the compare.
						if (error == 0) {
							AppsArticle data = objResult.getData();
							updateUI(data, show);
						}
						else {
							AppsToast.toast(CCCashMeDetailActivity.this, Toast.LENGTH_SHORT, objResult.getMsg());
						}
						
					}
					catch(Exception ex) {
						// Any exception while binding is only logged; no message is shown to the
						// user.
						ex.printStackTrace();
					}
				}
			}
		});

		// Only the network answer (save) ends the loading; a cached copy shows while it loads.
		if (save) stopLoading2();
	}

	private void updateUI(AppsArticle data, boolean show) {
		if (data != null) {
			// Storing the payload makes later initData calls skip the cache.
			detail = data;
			
			pledgeMoneyTextView.setText(detail.getPledgeMoney());
			statusTimeTextView.setText(detail.getCashTime());
			zqMoneyTextView.setText(detail.getZqMoney());
			commisionTextView.setText(detail.getCommision());
			zqNameTextView.setText(detail.getUserName());
			companyNameTextView.setText(detail.getUserName());
			ckAddressTextView.setText(detail.getProvinceCity());
			companyNoTextView.setText(detail.getCompanyNumber());
			statusTextView.setText(detail.getCashName());
			
			// The status row is hidden when there is no cash name, so an empty label never shows.
			if (AppsCommonUtil.stringIsEmpty(detail.getCashName())) {
				statusLayout.setVisibility(View.GONE);
			}
			else {
				statusLayout.setVisibility(View.VISIBLE);
			}
			
			// An empty type selects the single name row; any non-empty type hides it and shows the
			// company block instead.
			if (AppsCommonUtil.stringIsEmpty(detail.getType())) {
				zqNameLayout.setVisibility(View.VISIBLE);
				companyLayout.setVisibility(View.GONE);
			}
			else {
				zqNameLayout.setVisibility(View.GONE);
				companyLayout.setVisibility(View.VISIBLE);
			}
			
			// The content area is made visible only here, once a non-null payload has been bound.
			contentLayout.setVisibility(View.VISIBLE);
		}
	}	
}
