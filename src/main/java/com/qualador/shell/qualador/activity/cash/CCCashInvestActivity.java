/*
 * Shows the commission, amounts and name from the order passed in the launching Intent, and its
 * next button starts the pledge payment. A member whose bank status is "1" is first sent to
 * CCCashBindBankCardActivity, which binds a card and pays by itself. Any other member pays at once
 * through AppsLianpayClient, using the bank fields stored on member. A successful payment result
 * is forwarded to "Llpay/tongbuPay", and CCCashStatusActivity shows the outcome. An OK result from
 * the bind screen or from a success status closes this screen with RESULT_OK.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.lianpaykit.AppsLianpayClient;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.HashMap;
import java.util.Map;

public class CCCashInvestActivity extends AppsRootActivity {
	
	private TextView commisionTextView;
	private TextView zqMoneyTextView;
	private TextView ckNameTextView;
	private Button nextButton;
	
	private TextView pledgeMoneyTextView;
	private AppsArticle order;
	/**
	 * Reloaded in onResume; read by the click handler and by callLianpay.
	 */
	private AppsArticle member;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_invest);
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().get("order")!=null){
				order = (AppsArticle)getIntent().getExtras().get("order");
			}
		}
		initBackListener(false);
		setNavigationBarTitle("保证金缴纳");
		initView();
		initListener();
		updateUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so a card bound elsewhere is reflected before the next click.
		member = AppsApplication.getInstance(this).getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
	}

	private void initView() {
		commisionTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.commisionTextView);
		zqMoneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.zqMoneyTextView);
		ckNameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.ckNameTextView);
		nextButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nextButton);
		pledgeMoneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.pledgeMoneyTextView);
	}

	private void initListener() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bank status "1" routes to the bind screen under request 1000; any other value
				// pays immediately with the card already stored on member.
				if("1".equals(member.getBankStatus())){
					Intent intent = new Intent(CCCashInvestActivity.this,CCCashBindBankCardActivity.class);
					intent.putExtra("order", order);
					startActivityForResult(intent,1000);
				}else{
					callLianpay(order.getIndentSn(), order.getPledgeMoney(), "缴纳保证金", order.getAddtime());
				}
			}
		});
	}
	private void updateUI(){
		commisionTextView.setText(order.getCommision());
		zqMoneyTextView.setText(order.getZqMoney());
		ckNameTextView.setText(order.getCkName());
		// Appends the yuan unit, so an amount of 500 shows as "500元".
		pledgeMoneyTextView.setText(order.getPledgeMoney()+"元");
	}
	
	private void paySubmit(String result){
		// The shared httpRequest's loading state blocks a second submit while one is in flight.
		if(!httpRequest.isLoading()){
			showLoading2(this, "提交中...");
			Map<String, String> map = new HashMap<String, String>();
			map.put("res_data", result);
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, final String responseData, String key) {
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							return AppsArticle.toArticle(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object object) {
							try {
								if(object!=null){
									AppsArticle article =(AppsArticle)object;
									int error =AppsCommonUtil.objToInt(article.getError());
									if(error==0){
										// Queued on the current thread's Handler so the status
										// screen starts after stopLoading2 has run in this
										// callback.
										new Handler().post(new Runnable() {
											public void run() {
												Intent intent = new Intent(CCCashInvestActivity.this,CCCashStatusActivity.class);
												intent.putExtra("isSuccess", true);
												intent.putExtra("order", order);
												startActivityForResult(intent,3000);
											}
										});
									}else{
										AppsToast.toast(CCCashInvestActivity.this, Toast.LENGTH_SHORT, article.getMsg());
									}
								}else{
									AppsToast.toast(CCCashInvestActivity.this, Toast.LENGTH_SHORT, "提交失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							stopLoading2();
						}
					});
				}
				
				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
					stopLoading2();
					AppsToast.toast(CCCashInvestActivity.this, Toast.LENGTH_SHORT, "提交失败，请检查网络");
				}
			}, "Llpay/tongbuPay", map, "Llpay/tongbuPay");
		}
	}

	/**
	 * Same order map as the bind screen builds, with the same listener replacement before
	 * payOrder; the difference is in how success is handled.
	 */
	public void callLianpay(String orderId, String payMoney,
			String title, String createTime) {
		Map<String, String> orderInfo = new HashMap<String, String>();
		orderInfo.put("orderNo", orderId);
		orderInfo.put("orderTitle", title);
		orderInfo.put("orderDesc", title);
		orderInfo.put("orderPrice", payMoney + "");
		orderInfo.put("notifyURL", "https://pay.example/api.php/Llpay/yibuPay");
		orderInfo.put("orderCreateTime", createTime);
		orderInfo.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		orderInfo.put("userIdcard", member.getBankCardid());
		orderInfo.put("acctName", member.getBankUsername());
		orderInfo.put("bankno", member.getBankNo());
		orderInfo.put("agreeno", "");
		orderInfo.put("user_info_dt_register",member.getRegTime());
		orderInfo.put("md5Key", "YOUR_MD5_KEY");
		AppsLianpayClient.defaultClient(this).setLianpayClientListener(
				new AppsLianpayClient.AppsLianpayClientListener() {

					@Override
					public void lianpayClientDidPaySuccess(
							AppsLianpayClient client,final String result) {
						// Unlike the bind screen, success goes straight to paySubmit without a
						// confirmation alert.
						paySubmit(result);
					}

					@Override
					public void lianpayClientDidPayFail(AppsLianpayClient client,final String result) {
						Intent intent = new Intent(CCCashInvestActivity.this,CCCashStatusActivity.class);
						intent.putExtra("isSuccess", false);
						intent.putExtra("order", order);
						// The failure status screen replies under request 4000, which
						// onActivityResult handles as a possible retry.
						startActivityForResult(intent,4000);
					}
				});
		AppsLianpayClient.defaultClient(this).payOrder(orderInfo);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 1000 means the bind screen finished, with its own payment, and 3000 means the
			// success status screen closed; both pass RESULT_OK up to this screen's caller.
			if (requestCode ==1000||requestCode ==3000) {
				setResult(RESULT_OK,getIntent());
				finish();
			}else if(requestCode ==4000){
				// "again" true repeats payment for the same order; otherwise the screen closes
				// with RESULT_OK.
				boolean again = data.getExtras().getBoolean("again");
				if(again){
					callLianpay(order.getIndentSn(), order.getPledgeMoney(), "缴纳保证金", order.getAddtime());
				}else{
					setResult(RESULT_OK,getIntent());
					finish();
				}
			}
		}
	}
	
}
