/*
 * Sends status-change requests for a bond record to the Debt/wishStatus endpoint and reports
 * progress to a BondHttpListener. Every public do method funnels into operation with a wishStatus
 * code, optional extra values and a markStatus label, leaving unused values as empty strings.
 * operation builds the parameter map with session credentials and posts it. It then parses the
 * reply on a background callback and, on the foreground callback, delivers success, a server-error
 * toast or a failure. The record id comes from setZqId unless a call supplies its own.
 */
package com.qualador.shell.qualador.httpHelper.bond;

import android.app.Activity;
import android.content.Context;

import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import java.util.HashMap;
import java.util.Map;

/**
 * 债券http请求工具类
 */
public class CCBondHttpHelper
{
	private static CCBondHttpHelper instance;
	/**
	 * The context this helper uses for session lookups and toasts.
	 */
	private Context context;

	/**
	 * Shared by every action. Its loading state gates operation, so this helper sends one request
	 * at a time.
	 */
	private AppsHttpRequest httpRequest;
	
	/** 生成债券 */
	public static final int BOND_STATUS_STEP1 = 1;
	/** 接单 */
	public static final int BOND_STATUS_STEP2 = 2;
	/** 同意担保 */
	public static final int BOND_STATUS_STEP3 = 3;
	/** 点击成功代收，担保方风险由担保方承担 */
	public static final int BOND_STATUS_STEP4 = 4;
	/** 提示客户已收到债权货币 */
	public static final int BOND_STATUS_STEP5 = 5;
	/** 债权人点击取消债权关系，担保方风险 */
	public static final int BOND_STATUS_STEP6 = 6;
	/** 放弃代收款项，担保风险由卖方自行承担 */
	public static final int BOND_STATUS_STEP7 = 7;
	
	
	private static final String LABLE_TONG_YI_YAO_QING = "tongyiYaoqing"; //债权人同意邀请
	private static final String LABLE_JU_JUE_YAO_QING = "jujueYaoqing"; //债权人拒绝邀请
	private static final String LABLE_CHE_HUI_YAOQ_ING = "chehuiYaoqing"; //债权人撤回邀请
	private static final String LABLE_TONG_YI_WEI_TU = "tongyiWeituo";  //卖方同意委托
	private static final String LABLE_JU_JUE_WEI_TUO = "jujueWeituo"; // 卖方拒绝委托
	private static final String LABLE_JIE_DAN = "jiedan"; // 卖方接单
	private static final String LABLE_CHE_XIAO_JIE_DAN = "chexiaoJiedan"; // 卖方撤销接单
	private static final String LABLE_CHE_XIAO_BEN_DAN = "chexiaoBendan"; // 撤回本单
	private static final String LABLE_GENG_HUAN_CK = "genghuanCk";  //申请更换担保方
	private static final String LABLE_TONG_YI_GENG_HUAN = "tongyiGenghuan";  //买方同意更换担保方
	private static final String LABLE_JU_JUE_GENG_HUAN = "jujueGenghuan";  //买方拒绝更换担保方
	private static final String LABLE_SHEN_QING_YAN_QI = "shenqingYanqi"; // 申请延期
	private static final String LABLE_TONG_YI_YAN_QI = "tongyiYanqi"; // 同意延期
	private static final String LABLE_JU_JUE_YAN_QI = "jujueYanqi"; // 拒绝延期
	private static final String LABLE_CUI_SHOU_OK = "cuishouOk";// 成功催收
	private static final String LABLE_CUI_SHOU_FALSE = "cuishouFalse";// 放弃代收
	
	private static final String LABLE_OK_ZQ = "okZq"; //点击成功代收
	private static final String LABLE_NO_ZQ = "noZq"; //点击失败代收
	
	private static final String LABEL_YAO_QING_CK = "yaoqingCk"; //邀请担保方
	private static final String LABLE_CHONG_ZHAO_CK = "chongzhaoCk";
	
	/**
	 * Default bond record id sent as zqId. doInviteCk can override it for a single call.
	 */
	private String zqId;
	
	private BondHttpListener listener;

	/**
	 * The context must be an Activity, because the response handler casts it to Activity for
	 * toasts.
	 */
	public CCBondHttpHelper(Context context)
	{
		super();
		this.context = context;
		httpRequest = new AppsHttpRequest(context);
	}
	
	public void setListener(BondHttpListener listener) {
		this.listener = listener;
	}

	public String getZqId() {
		return zqId;
	}

	public void setZqId(String zqId) {
		this.zqId = zqId;
	}

	public void doAnnulBond(String ckUid)  {
		operation("1", ckUid,"","","","",LABLE_CHE_HUI_YAOQ_ING);
	}
	
	public void doAnnulOrderBond() {
		operation("1", "","","","","",LABLE_CHE_XIAO_JIE_DAN);
	}
	
	public void doRefuseBond(String ckUid) {
		operation("1", ckUid,"","","","",LABLE_JU_JUE_WEI_TUO);
	}
	
	public void doCollectionBond(){
		operation("4", "","","","","",LABLE_CUI_SHOU_OK);
	}
	
	public void doUnCollectionBond() {
		operation("7", "","","","","",LABLE_CUI_SHOU_FALSE);
	}
	
	/**
	 * doDealyDeadline and doAgreeDealy send guoqiCaozuo "1" and doDisagreeDealy sends "2". Only
	 * doAgreeDealy fills guoqiTime.
	 */
	public void doDealyDeadline() {
		operation("3", "","","1","","",LABLE_SHEN_QING_YAN_QI);
	} 
	
	/**
	 * This overload sends cash as frontMoney. The no-argument overload sends an empty frontMoney.
	 */
	public void doAcceptInviteBond(String cash) {
		operation("2", "","","",cash,"",LABLE_TONG_YI_YAO_QING);
	}
	
	public void doAcceptInviteBond() {
		operation("2", "","","","","",LABLE_TONG_YI_YAO_QING);
	}
	
	public void doOrderBond() {
		operation("2", "","","","","",LABLE_JIE_DAN);
	}
	
	public void doOrderBond(String cash) {
		operation("2", "","","",cash,"",LABLE_JIE_DAN);
	}
	
	public void doAnnulInviteBond() {
		operation("1", "","","","","",LABLE_JU_JUE_YAO_QING);
	}
	//撤回本单
	public void doRecallBond() {
		operation("6", "","","","","",LABLE_CHE_XIAO_BEN_DAN);
	}
	
	public void doSureBond(String ckUid, String time) {
		operation("3", ckUid,time,"","","",LABLE_TONG_YI_WEI_TU);
	}
	
	public void doApplyChangeCK() {
		operation("2", "","","","","",LABLE_GENG_HUAN_CK);
	}
	
	public void doAgreeDealy(String dealyTime) {
		operation("3", "",dealyTime,"1","","",LABLE_TONG_YI_YAN_QI);
	}
	
	public void doDisagreeDealy() {
		operation("3", "","","2","","",LABLE_JU_JUE_YAN_QI);
	}
	
	public void doAgreeChangeCk() {
		operation("2", "","","","","",LABLE_TONG_YI_GENG_HUAN);
	}
	
	public void doDisagreeChangeCk() {
		operation("3", "","","","","",LABLE_JU_JUE_GENG_HUAN);
	}
	
	public void doSureGetMoney() {
		operation("5", "","","","","",LABLE_OK_ZQ);
	}
	
	public void doFailGetMoney() {
		operation("3", "","","","","",LABLE_NO_ZQ);
	}
	
	/**
	 * The only action that passes selectId, so it can target a record other than the stored zqId.
	 */
	public void doInviteCk(String ckUid, String selectId) {
		operation("2", ckUid,"","","",selectId,LABEL_YAO_QING_CK);
	}
	
	/**
	 * When a request is already loading, the call returns with no listener events, so a second
	 * action during a request is dropped.
	 */
	private void operation(String wishStatus, String ckUid, String guoqiTime, String guoqiCaozuo,
			String cash, String selectId, String lable) {
		if (!httpRequest.isLoading()) {
			if(listener != null){
				listener.OnExecuteBefore();
			}
			
			Map<String, String> params = new HashMap<String, String>();
			// selectId is used unless AppsCommonUtil.stringIsEmpty reports it empty. Callers other
			// than doInviteCk pass "", so they send the stored zqId. For example, with zqId "17",
			// selectId "" sends "17" and selectId "42" sends "42".
			params.put("zqId", AppsCommonUtil.stringIsEmpty(selectId)?zqId:selectId);
			params.put("ckUid", ckUid);
			params.put("wishStatus", wishStatus);
			// token and userId are read from the current session on each call, not cached in the
			// helper.
			params.put("token",
					AppsSessionCenter.getCurrentMemberIdKey(context));
			params.put("userId",
					AppsSessionCenter.getCurrentMemberId(context));
			params.put("app", AppsDeviceUtil.getInstance().getPlatform());
			params.put("guoqiTime", guoqiTime);
			params.put("guoqiCaozuo", guoqiCaozuo);
			params.put("frontMoney", cash);
			params.put("markStatus", lable);
			
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						final String action, final String responseData,
						String key) {
					// The response is parsed in the background callback and handled in the
					// foreground callback.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							return AppsArticle.toArticle(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object result) {
							try {
								if (null != result) {
									AppsArticle article = (AppsArticle) result;
									int error = AppsCommonUtil.objToInt(article
											.getError());

									// An error value of 0 means success. Any other value shows the
									// server message in a toast instead of calling OnSuccess.
									if (error == 0) {
										if(listener != null){
											listener.OnSuccess(article);
										}
									} else {
										AppsToast.toast(
												(Activity) context, 0,
												article.getMsg());
									}
								} else {
									AppsToast.toast(
											(Activity) context, 0,
											"发送失败,请重试");
								}
							} catch (Exception e) {
								// Exceptions here, including a failing Activity cast, are printed
								// and swallowed, so onSuccessFinish below still runs.
								e.printStackTrace();
							}
							
							// Runs after every finished request, whether it succeeded, returned a
							// server error or gave a null parse result.
							if(listener != null){
								listener.onSuccessFinish();
							}
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					// A failed request fires OnFail, then onFailFinish. No toast is shown on this
					// path.
					if(listener != null){
						listener.OnFail();
						listener.onFailFinish();
					}
				}
			}, "Debt/wishStatus", params, "Debt/wishStatus");
		}
	}
	
	/**
	 * OnExecuteBefore comes before each request that is sent. onSuccessFinish closes the finished
	 * path and onFailFinish closes the failed path.
	 */
	public interface BondHttpListener{
		public void OnSuccess(AppsArticle article);
		public void OnFail();
		public void OnExecuteBefore();
		public void onSuccessFinish();
		public void onFailFinish();
	}
}
