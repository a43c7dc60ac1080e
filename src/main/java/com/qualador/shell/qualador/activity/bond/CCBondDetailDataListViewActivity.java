/*
 * Shows a list of bond entries passed in through the intent and lets the user confirm, cancel or
 * contact someone about a chosen entry. Tapping an entry opens a bottom filter menu through
 * startActivityForResult, and onActivityResult routes the chosen index to the confirm, cancel or
 * contact flow. Confirming goes through a prompt dialog and then a date picker, and the picked
 * date is sent by operation(). operation posts to "Debt/wishStatus", parses the reply in the
 * background, and on success shows an alert and then finishes with RESULT_OK. The fields
 * chooseArtlce and sureArticle carry the selected entry across these asynchronous steps.
 */
package com.qualador.shell.qualador.activity.bond;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.DatePicker;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.filter.AppsBottomFilterActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsListView;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.im.hyphenate.ui.ChatActivity;
import com.qualador.shell.qualador.activity.member.CCMemberDetailActivity;
import com.qualador.shell.qualador.adapter.bond.CCBondDetatiDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCBondDetailDataListViewActivity extends AppsRootActivity {

	/**
	 * Filled once from the "datasource" extra and handed to the adapter, so the adapter reads this
	 * same list.
	 */
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>();
	private CCBondDetatiDataAdapter adapter;
	private AppsListView dataListView;
	/**
	 * Sent as "zqId" with every operation request; it stays null if the extra is absent.
	 */
	private String zqId;
	private String title;
	/**
	 * Sets the adapter's mode and picks the menu in didClickChoose: 1 opens filter 17 with request
	 * 2000, 2 opens filter 19 with request 4000, and any other value opens nothing.
	 */
	private int tab;
	/**
	 * Entry last tapped through didClickChoose; onActivityResult reads it later, so it must be set
	 * before any menu result arrives.
	 */
	private AppsArticle chooseArtlce;
	/**
	 * Entry being confirmed, kept from doSureBond until the date listener, because the date
	 * callback receives only the date.
	 */
	private AppsArticle sureArticle;
	/**
	 * From the "detail" extra; supplies the zqId for the member detail screen, and the creditor's
	 * uid, name and phone when the member type is "2".
	 */
	private AppsArticle detailArticle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bond_detail_data_listview);

		initBackListener(false);
		// Each extra is read only when present; otherwise the field keeps its default (empty list,
		// null strings, tab 0).
		if(getIntent().getExtras()!=null){	
			if(getIntent().getExtras().get("datasource")!=null){
				datasource.addAll((List<AppsArticle>)getIntent().getExtras().get("datasource"));
			}
			if (getIntent().getExtras().get("zqId")!=null) {
				zqId=(String)getIntent().getExtras().get("zqId");
			}
			if (getIntent().getExtras().get("title")!=null) {
				title=(String)getIntent().getExtras().get("title");
			}
			if (getIntent().getExtras().get("tab")!=null) {
				// The "tab" extra must be boxed as an Integer, or this cast fails.
				tab=((Integer)getIntent().getExtras().get("tab")).intValue();
			}
			if (getIntent().getExtras().get("detail")!=null) {
				detailArticle=(AppsArticle)getIntent().getExtras().get("detail");
				
			}
		}

		this.setNavigationBarTitle(title);

		initView();
		initListener();
		
	}

	private void initView(){

		// The adapter is built only once, so calling initView again rebinds the same adapter over
		// datasource.
		if (adapter==null) {
			adapter=new CCBondDetatiDataAdapter(this,0,0,datasource);
		}
		dataListView = (AppsListView)AppsUIFactory.defaultFactory().findViewById(this, R.id.dataListView);
		dataListView.setCacheColorHint(Color.parseColor("#00000000"));
		dataListView.setDivider(null);
		dataListView.setDividerHeight(0);
		dataListView.setFadingEdgeLength(0);
		dataListView.setFocusable(false);
		dataListView.setAdapter(adapter);
		// The tab is set after binding, and the notify redraws the rows in that mode.
		adapter.setTab(tab);
		adapter.notifyDataSetChanged();
	}

	private void initListener(){
		adapter.setListener(new CCBondDetatiDataAdapter.CCBondDetailDataOperateListener() {
			@Override
			public void didClickSureButton(CCBondDetatiDataAdapter adapter, AppsArticle article) {
				//确认
				doSureBond(article);
				
			}

			@Override
			public void didClickAnnulButton(CCBondDetatiDataAdapter adapter,
					AppsArticle article) {
				//取消
				doAnnulBond(article);
				
			}

			@Override
			public void didClickShowDetail(CCBondDetatiDataAdapter adapter,
					AppsArticle article) {
				// The member detail screen gets the tapped entry's ckUid but takes zqId from
				// detailArticle, not from the zqId field.
				Intent intent=new Intent(CCBondDetailDataListViewActivity.this,CCMemberDetailActivity.class);
				intent.putExtra("ckUid", article.getCkUid());
				intent.putExtra("zqId", detailArticle.getZqId());
				startActivity(intent);
				
			}

			@Override
			public void didClickChoose(CCBondDetatiDataAdapter adapter,
					AppsArticle article) {
				chooseArtlce=article;
				// In this menu, onActivityResult maps index 0 to confirm, 1 to cancel and 2 to
				// contact.
				if (tab==1) { //确认/取消/联系
					Intent intent=new Intent(CCBondDetailDataListViewActivity.this, AppsBottomFilterActivity.class);
					intent.putExtra("filter", 17);
					intent.putExtra("radio", false);
					startActivityForResult(intent, 2000);
					overridePendingTransition(R.anim.dialog_enter, -1);
					
				}else if(tab==2){ //确认/联系
					Intent intent=new Intent(CCBondDetailDataListViewActivity.this, AppsBottomFilterActivity.class);
					intent.putExtra("filter", 19);
					intent.putExtra("radio", false);
					startActivityForResult(intent, 4000);
					overridePendingTransition(R.anim.dialog_enter, -1);
				}
			}
		});
	}
	/**
	 * 刺客确认债权，取消债权 ;  债权人接单 
	 * 
	 * @param wishStatus
	 */
	private void operation(String wishStatus, String ckUid,String guoqiTime,String guoqiCaozuo){
		// Only one request runs at a time: while httpRequest is loading, the call is dropped with
		// no message. The wishStatus codes used in this class are "1" cancel, "2" accept and "3"
		// confirm with a deadline, with empty strings for unused arguments.
		if(!httpRequest.isLoading()){
			showLoading2(CCBondDetailDataListViewActivity.this, "发送中...");
			Map<String, String> params=new HashMap<String, String>();
			params.put("zqId", zqId);
			params.put("ckUid", ckUid);
			params.put("wishStatus", wishStatus);
			params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("app", AppsDeviceUtil.getInstance().getPlatform());
			// For confirmations this holds the deadline built by the date listener in year_MM_dd
			// form.
			params.put("guoqiTime", guoqiTime);
			params.put("guoqiCaozuo", guoqiCaozuo);
			
			
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action,
						final String responseData, String key) {
					
					// Parses the reply off the main thread, then hands the parsed object to the
					// foreground callback.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						
						@Override
						public Object callback() {
							return AppsArticle.toArticle(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						
						@Override
						public void callback(Object obj) {
							try {
								// A null object means the reply could not be turned into an
								// article.
								if(obj==null){
									AppsToast.toast(CCBondDetailDataListViewActivity.this, Toast.LENGTH_SHORT, "发送失败,请重试");
								}else{
									AppsArticle result=(AppsArticle) obj;
									// The error field is converted to an int; 0 means success, and
									// any other code shows the server's message as a toast.
									int code=AppsCommonUtil.objToInt(result.getError());
									if(code==0){
										
										// On success the screen finishes only after the user
										// dismisses the alert, returning its own intent with
										// RESULT_OK to the caller.
										showAlert(result.getMsg(), "确定", new DialogCallback() {
											@Override
											public void callback() {
												Intent intent= getIntent();
												CCBondDetailDataListViewActivity.this.setResult(RESULT_OK, intent);
												CCBondDetailDataListViewActivity.this.finish();
												
											}
										});
									}else{
										AppsToast.toast(CCBondDetailDataListViewActivity.this, Toast.LENGTH_SHORT, result.getMsg());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Runs outside the try, so the loading indicator is cleared even if
							// handling the result throws.
							stopLoading2();
						}
					});
					
				}
				
				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
					stopLoading2();
					AppsToast.toast(CCBondDetailDataListViewActivity.this, Toast.LENGTH_SHORT, "发送失败，请检查网络");
					
				}
			}, "Debt/wishStatus", params, "Debt/wishStatus");
			
		}
		
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Menus closed without RESULT_OK are ignored; with RESULT_OK, data is used without a null
		// check.
		if(resultCode==RESULT_OK){
			
			if(requestCode==2000){
				if(data.getExtras()!=null){
					// Bundle.getInt returns 0 for a missing key, so a result without "index" runs
					// the first action.
					int index=data.getExtras().getInt("index");
					switch (index) {
					case 0:
						doSureBond(chooseArtlce); 
						break;
					case 1:
						doAnnulBond(chooseArtlce);
						break;
					case 2:
						doCallPerson();
						break;
						
					}
				}
				
			}else if(requestCode==3000){
				// Request 3000 comes from the contact menu opened by doCallPerson: index 0 opens
				// chat, index 1 opens the dialer.
				if (data.getExtras()!=null) {
					int index=data.getExtras().getInt("index");
					switch (index) {
					case 0:
						Intent intent=new Intent(this,ChatActivity.class);
						intent.putExtra("chatType", 1);
						// Member type "1" chats with the entry's ckUid, type "2" with the creditor
						// from detailArticle; other types start a chat with no user set.
						if ("1".equals(AppsSessionCenter.getCurrentMemberType(this))) {
							intent.putExtra("userId", chooseArtlce.getCkUid());
							intent.putExtra("userNick", chooseArtlce.getCkName());
							
						}else if ("2".equals(AppsSessionCenter.getCurrentMemberType(this))) {
							intent.putExtra("userId", detailArticle.getZqUid());
							intent.putExtra("userNick", detailArticle.getZqName());
							
						}
						startActivity(intent);
						break;
					case 1:
						
						Uri uri=null;
						if("1".equals(AppsSessionCenter.getCurrentMemberType(this))){
							 // Uses the entry's phone, falling back to ckPhone when phone is
							 // empty.
							 uri = Uri.parse("tel:"+(AppsCommonUtil.stringIsEmpty(chooseArtlce.getPhone())?chooseArtlce.getCkPhone():chooseArtlce.getPhone()));
						}else if ("2".equals(AppsSessionCenter.getCurrentMemberType(this))) {
							 uri = Uri.parse("tel:"+detailArticle.getZqphone());
							
						}
					 	// ACTION_DIAL opens the dialer with the number filled in but does not
					 	// place the call; for other member types the uri stays null.
					 	Intent returnIt = new Intent(Intent.ACTION_DIAL, uri);
					 	startActivity(returnIt);
						
						break;

					}
				}
			
			}else if(requestCode==4000){
				
				if(data.getExtras()!=null){
					int index=data.getExtras().getInt("index");
					switch (index) {
					case 0:
						doSureBond(chooseArtlce);
						
						break;
					case 1:
						doCallPerson();
						break;
						
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Accept flow: a prompt asks the user to phone the other party first, and only "已沟通" sends
	 * wishStatus "2" with no ckUid.
	 */
	private void doAcceptInviteBond(){
		
		CustomDialog.Builder builder=new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage("接单前请与对方电话沟通，确保债权真实性");
		builder.setPositiveButton("已沟通", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				operation("2", "", "", "");
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 债权人取消
	 */
	private void doAnnulInviteBond(){
		
		// Sends wishStatus "1" with an empty ckUid, unlike doAnnulBond, which names the entry.
		operation("1", "", "", "");
		
	}
	/**
	 * 刺客取消
	 * @param article
	 */
	private void doAnnulBond(AppsArticle article){
		// Cancels for one entry: wishStatus "1" with its ckUid and no deadline.
		operation("1", article.getCkUid(), "", "");
	}
	/**
	 * 刺客确认
	 */
	private void doSureBond(AppsArticle article){
		// Stored here because the date listener, which sends the request, gets no article.
		sureArticle=article;
		CustomDialog.Builder builder=new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage("为保证您的权益，请与催客电话联系并确认催款截止时间");
		builder.setPositiveButton("选择截止时间", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty string opens the picker on the current date.
				showDialog("");
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.create().show();
	}
	
	public void doCallPerson(){
		
		// The Handler is created on the calling thread, which is the UI thread when called from
		// onActivityResult, and waits 500 ms before opening the contact menu.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				Intent intent=new Intent(CCBondDetailDataListViewActivity.this, AppsBottomFilterActivity.class);
				// Filter 18 results return with request code 3000 and are handled in
				// onActivityResult.
				intent.putExtra("filter", 18);
				intent.putExtra("radio", false);
				startActivityForResult(intent, 3000);
				overridePendingTransition(R.anim.dialog_enter, -1);
				
			}
		}, 500);
	}
	
	private DatePickerDialog datePicker;
	private DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			// DatePicker months are zero-based, so 1 is added; month and day are zero-padded, so
			// monthOfYear 2 and day 7 give "03" and "07", joined after the year with underscores.
			StringBuilder sb=new StringBuilder().append(year).append("_")
					.append((monthOfYear+1)<10?("0"+(monthOfYear+1)):(monthOfYear+1))
					.append("_")
					.append(dayOfMonth<10?("0"+dayOfMonth):(dayOfMonth));
			String time=sb.toString();
			// Confirms with the chosen deadline; sureArticle must already be set by doSureBond, or
			// this throws.
			operation("3", sureArticle.getCkUid(), time, "");
			
		}
	};

	
	public void showDialog(String time){
		
		Calendar calendar=Calendar.getInstance();
		
		// A non-empty time in yyyy/MM/dd form presets the picker; otherwise it opens on today's
		// date.
		if(!AppsCommonUtil.stringIsEmpty(time)){
			Date date=AppsCommonUtil.string2Date(time, "yyyy/MM/dd");
			calendar.setTime(date);
		}
		
		// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
		datePicker=new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		
		datePicker.show();
	}
	
}
