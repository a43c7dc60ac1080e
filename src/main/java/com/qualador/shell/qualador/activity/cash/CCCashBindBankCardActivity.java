/*
 * Collects a bank card number, phone number, bank, branch and bank location for the current member
 * and posts them to the "Cuicui/bindBank" action. On success it reloads the member record and
 * starts a pledge payment for the order passed in the launching Intent. Bank and branch come from
 * CCCashBankInfoActivity under request 1000, and location comes from AppsCityWheelActivity under
 * request 2000. Their results land in fields that check() validates before submit() runs. After
 * the payment client reports back, paySubmit() forwards the result to "Llpay/tongbuPay", and
 * CCCashStatusActivity reports the outcome through requests 3000 and 4000.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.filter.AppsCityWheelActivity;
import apps.lianpaykit.AppsLianpayClient;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CCCashBindBankCardActivity extends AppsRootActivity {

	private EditText bankNoEditText;
	private EditText telphoneEditText;
	private TextView bankCityTextView;
	private TextView bankTextView;
	private TextView bankBranchTextView;
	
	private Button nextButton;
	
	private RelativeLayout bankCityLayout;
	private RelativeLayout bankLayout;
	private RelativeLayout bankBranchLayout;
	
	/**
	 * Values returned by the picker screens; check() will not submit until bankName, branchName,
	 * province and city are all set.
	 */
	private String bankName;
	private AppsArticle province;
	private AppsArticle city;
	private String branchName;

	private TextView cashTextView;

	/**
	 * order comes from the launching Intent's "order" extra and supplies serial, amount and time
	 * to callLianpay; member is the user record, reloaded in onResume and replaced after a
	 * successful bind.
	 */
	private AppsArticle order;
	private AppsArticle member;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_bind_bank_card);
		this.setNavigationBarTitle("绑定银行卡");
		initBackListener(false);
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().get("order")!=null){
				order = (AppsArticle)getIntent().getExtras().get("order");
			}
		}
		initView();
		initListener();
		updateUI();
		// Records the analytics event "bzj_pay" through MobclickAgent each time the screen is
		// created.
		MobclickAgent.onEvent(this, "bzj_pay");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so that callLianpay reads the member's current bank fields from
		// AppsApplication.
		member = AppsApplication.getInstance(this).getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
	}

	private void initView() {
		cashTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.cashTextView);
		bankCityTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.bankCityTextView);
		bankTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.bankTextView);
		bankBranchTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.bankBranchTextView);
		bankNoEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.bankNoEditText);
		telphoneEditText  = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.telphoneEditText);
		bankCityLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.bankCityLayout);
		bankLayout  = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.bankLayout);
		bankBranchLayout  = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.bankBranchLayout);
		nextButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nextButton);
	}

	private void initListener() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all four clickable views, and the view id picks the action.
				switch (v.getId()) {
				case R.id.bankCityLayout:
					Intent wheelIntent = new Intent(CCCashBindBankCardActivity.this,AppsCityWheelActivity.class);
					// The current province and city are passed so the wheel can start from them;
					// the reply arrives in onActivityResult under request code 2000.
					wheelIntent.putExtra("filter", 1);
					wheelIntent.putExtra("province", province);
					wheelIntent.putExtra("city", city);
					startActivityForResult(wheelIntent, 2000);
					overridePendingTransition(R.anim.dialog_enter,-1);
					break;
				case R.id.bankLayout:
					// The bank and branch pickers share request code 1000; onActivityResult tells
					// them apart by the "type" extra they return.
					Intent intent1 = new Intent(CCCashBindBankCardActivity.this,CCCashBankInfoActivity.class);
					intent1.putExtra("type", CCCashBankInfoActivity.BANK_INFO);
					startActivityForResult(intent1, 1000);
					overridePendingTransition(R.anim.dialog_enter,-1);
					break;
				case R.id.bankBranchLayout:
					// The branch list depends on the chosen bank, so the picker opens only once
					// bankName is set and receives it as an extra.
					if(AppsCommonUtil.stringIsEmpty(bankName)){
						AppsToast.toast(CCCashBindBankCardActivity.this,"请先选择所属银行");
					}else{
						Intent intent2 = new Intent(CCCashBindBankCardActivity.this,CCCashBankInfoActivity.class);
						intent2.putExtra("type", CCCashBankInfoActivity.BANK_BRANCH_INFO);
						intent2.putExtra("bankName", bankName);
						startActivityForResult(intent2, 1000);
						overridePendingTransition(R.anim.dialog_enter,-1);
					}
					break;
				case R.id.nextButton:
					check();
					break;
				default:
					break;
				}
			}
		};
		bankCityLayout.setOnClickListener(onClickListener);
		bankBranchLayout.setOnClickListener(onClickListener);
		bankLayout.setOnClickListener(onClickListener);
		nextButton.setOnClickListener(onClickListener);
	
	}
	
	private void updateUI(){
		// Prefixes the pledge amount with a yuan sign; an amount of 500 shows as "￥500".
		cashTextView.setText("￥"+order.getPledgeMoney());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so earlier selections stay in place.
		if (resultCode == RESULT_OK) {
			if (requestCode ==1000) {
				// "type" echoes which list was shown: BANK_INFO stores the pick in bankName, and
				// BANK_BRANCH_INFO stores it in branchName.
				int type =data.getExtras().getInt("type");
				AppsLog.e("type", "|"+type);
				if (type == CCCashBankInfoActivity.BANK_INFO) {
					bankName = data.getExtras().getString("select");
					bankTextView.setText(bankName);
				}else if (type == CCCashBankInfoActivity.BANK_BRANCH_INFO) {
					branchName =data.getExtras().getString("select");
					bankBranchTextView.setText(branchName);
				}
			}else if (requestCode ==2000) {
				province = (AppsArticle)data.getExtras().get("province");
				city = (AppsArticle)data.getExtras().get("city");
				// If the wheel does not return both values, the label is cleared, and a null
				// province or city makes check() ask for the location again.
				if(province!=null&&city!=null){
					bankCityTextView.setText(province.getName()
							+ " " + city.getName());
				}else{
					bankCityTextView.setText("");
				}
			}else if(requestCode ==3000){
				// 3000 is the status screen after a confirmed payment; this screen closes with
				// RESULT_OK so its caller finishes too.
				setResult(RESULT_OK,getIntent());
				finish();
			}else if(requestCode ==4000){
				// 4000 is the status screen after a failed payment: "again" true retries the same
				// order's payment, otherwise the screen closes with RESULT_OK.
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
	
	/**
	 * Checks in a fixed order and shows a toast only for the first missing value: card number,
	 * phone, bank, branch, then location. For example, with everything empty only the card-number
	 * toast appears. Text inputs are trimmed before checking.
	 */
	private void check(){
		String bankNo = bankNoEditText.getText().toString().trim();
		String bankPhone = telphoneEditText.getText().toString().trim();
		if(AppsCommonUtil.stringIsEmpty(bankNo)){
			AppsToast.toast(this, "请输入银行卡");
		}else if(AppsCommonUtil.stringIsEmpty(bankPhone)){
			AppsToast.toast(this, "请输入银行卡的电话号码");
		}else if(AppsCommonUtil.stringIsEmpty(bankName)){
			AppsToast.toast(this, "请选择所属银行");
		}else if(AppsCommonUtil.stringIsEmpty(branchName)){
			AppsToast.toast(this, "请选择银行支行");
		}else if(province==null||city==null){
			AppsToast.toast(this, "请选择银行所在地");
		}else{
			// Province and city are sent as their ids, not their display names.
			submit(bankName, bankNo, bankPhone, province.getId(), city.getId(), branchName);
		}
	}
	
	
	private void submit(String bankName,String bankNo,String bankPhone,String bankProvince,String bankCity,String branchName){
		// While a request on the shared httpRequest is loading, the call does nothing, so repeated
		// taps send only one request.
		if (!httpRequest.isLoading()) {
			showLoading2(this, "绑定中...");
			Map<String, String> params = new HashMap<String, String>();
			// The session member id and token identify the caller, and "app" carries the platform
			// string from AppsDeviceUtil.
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
			params.put("app", AppsDeviceUtil.getInstance().getPlatform());
			params.put("bankNo", bankNo);
			params.put("bankName", bankName);
			params.put("bankPhone", bankPhone);
			params.put("bankProvince", bankProvince);
			params.put("bankCity", bankCity);
			params.put("branchName", branchName);
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, final String responseData, String key) {
					// The response is parsed in the background callback; the foreground callback
					// handles the parsed article and touches the UI.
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
									AppsArticle article = (AppsArticle)object;
									// An error of 0 means the card is bound; any other value shows
									// the server's msg, and a null parse shows a generic failure
									// toast.
									int error= AppsCommonUtil.objToInt(article.getError());
									if(error==0){
										bindSuccess();
									}else{
										AppsToast.toast(CCCashBindBankCardActivity.this, Toast.LENGTH_SHORT, article.getMsg());
									}
								}else{
									AppsToast.toast(CCCashBindBankCardActivity.this, Toast.LENGTH_SHORT, "绑定失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Placed after the try/catch so the loading indicator closes even when
							// handling throws.
							stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					stopLoading2();
					AppsToast.toast(CCCashBindBankCardActivity.this, Toast.LENGTH_SHORT, "绑定失败，请检查网络");
				}
			}, "Cuicui/bindBank", params,"Cuicui/bindBank");
		}
	}
	public void bindSuccess(){
		// Reloads user data so that member carries the newly bound card fields that callLianpay
		// reads. Payment starts only when fromCache is false, so a cached record never triggers
		// it.
		AppsApplication.getInstance(this).initUserData(AppsSessionCenter.getCurrentMemberId(this), true,new AppsApplication.AppsSenderQueueCallback() {
			@Override
			public void callback(AppsArticle article, boolean fromCache) {
				member = article;
				if(!fromCache){
					callLianpay(order.getIndentSn(), order.getPledgeMoney(), "缴纳保证金", order.getAddtime());
				}
			}
		});
	}
	
	/**
	 * Sends the payment client's result string as "res_data" to "Llpay/tongbuPay". On error 0 it
	 * opens the status screen with isSuccess true under request 3000.
	 */
	private void paySubmit(String result){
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
										// Posting to a Handler on the current thread queues the
										// start, so it runs after this callback returns and
										// stopLoading2 has run.
										new Handler().post(new Runnable() {
											public void run() {
												Intent intent = new Intent(CCCashBindBankCardActivity.this,CCCashStatusActivity.class);
												intent.putExtra("isSuccess", true);
												intent.putExtra("order", order);
												startActivityForResult(intent,3000);
											}
										});
									}else{
										AppsToast.toast(CCCashBindBankCardActivity.this, Toast.LENGTH_SHORT, article.getMsg());
									}
								}else{
									AppsToast.toast(CCCashBindBankCardActivity.this, Toast.LENGTH_SHORT, "提交失败");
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
					AppsToast.toast(CCCashBindBankCardActivity.this, Toast.LENGTH_SHORT, "提交失败，请检查网络");
				}
			}, "Llpay/tongbuPay", map, "Llpay/tongbuPay");
		}
	}

	/**
	 * Builds the order map from the arguments and member's bank fields, then replaces the listener
	 * on the shared default client before payOrder, so this screen receives the result. member
	 * must already be loaded, because its getters are read here.
	 */
	public void callLianpay(final String orderId, String payMoney,
			final String title, String createTime) {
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
						// On success the result goes to the server only after the user confirms
						// the alert.
						showAlert("充值成功", "确定", new AppsRootActivity.DialogCallback() {
							
							@Override
							public void callback() {
								paySubmit(result);
							}
						});
					}

					@Override
					public void lianpayClientDidPayFail(AppsLianpayClient client,final String result) {
						// On failure the status screen opens with isSuccess false under request
						// 4000, where the user can choose to retry.
						Intent intent = new Intent(CCCashBindBankCardActivity.this,CCCashStatusActivity.class);
						intent.putExtra("isSuccess", false);
						intent.putExtra("order", order);
						startActivityForResult(intent,4000);
					}
				});
		AppsLianpayClient.defaultClient(this).payOrder(orderInfo);

	}

}
