/*
 * Shows a bottom-anchored, full-width, full-screen picker that lists the current user's entries
 * from "Debt/userDebt". The user picks one, and confirming sends an invitation for the "ckId"
 * intent extra. onCreate reads the extras, builds the views and registers listeners. onResume
 * loads the list when it is empty. A row tap stores the selected item and tells the adapter its
 * zqId so that row is highlighted. Confirm passes ckId and the selected zqId to
 * CCBondHttpHelper.doInviteCk, whose listener callbacks drive the loading dialog, the success
 * alert and the failure toast. Cancel simply finishes, and every finish plays the dialog_exit
 * animation.
 */
package com.qualador.shell.qualador.activity.filter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsListView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.httpHelper.bond.CCBondHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCBondChooseActivity extends AppsRootActivity {

	private static int screenHeight = 0;
	
	private AppsListView chooseList;
	private CCBondChooseListViewAdapter adapter;
	private Button confirm_btn, cancel_btn;
	private String zqId,ckId;
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>();
	private CCBondHttpHelper mHelper;
	/**
	 * Stays null until a row is tapped; confirm refuses to send while it is null.
	 */
	private AppsArticle selected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mHelper = new CCBondHttpHelper(this);
		this.setContentView(R.layout.activity_bond_choose);

		if (this.getIntent().getExtras() != null) {
			if (this.getIntent().getExtras().get("zqId") != null) {
				zqId = (String) this.getIntent().getExtras().get("zqId");
			}
			if (this.getIntent().getExtras().get("ckId") != null) {
				ckId = (String) this.getIntent().getExtras().get("ckId");
			}
		}
		
		
		initView();
		initListener();
	}
	 

	@Override
	public void onResume () {
		super.onResume ();
		
		// Loads only when nothing is shown yet, so returning to the picker keeps the current rows
		// and selection.
		if(datasource.size()==0){
			this.initList(true);
		} 
	}
	
	private void initList(boolean show){
		// Skips a new load while the shared request object is still busy.
		if (this.httpRequest.isLoading()) return;
		
		if (show)
			this.showLoading2(CCBondChooseActivity.this, "加载中...");
		
		Map<String,String> params = new HashMap<String,String>();
		
		// The list is scoped to the logged-in member through their id and token from the session.
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));	    
		params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));	    
		
		this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){

			@Override
			public void httpRequestDidFinish(
					AppsHttpRequest request, 
					String action,
					final String responseData,String key) {

				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

					@Override
					public Object callback() {
						return AppsArticle.toArticle(responseData);
					}
				}, new AppsSynCallback.ForegroundCallback() {

					@Override
					public void callback(Object obj) {
						if (obj != null) {
							try {
								AppsArticle result = (AppsArticle) obj;
								int error = AppsCommonUtil.objToInt(result
										.getError());
								// An error code of 0 means success, and the whole list is replaced
								// with the returned entries. Any other code shows the server's
								// message and leaves the list unchanged.
								if (error == 0) {
									AppsArticle data = result.getData();
									List<AppsArticle> dataList = data.getZqData();
									datasource.clear();
									datasource.addAll(dataList);
									adapter.notifyDataSetChanged();
									
								} else {
									AppsToast.toast(
											CCBondChooseActivity.this, 
											Toast.LENGTH_SHORT, 
											result.getMsg());
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
				 
				// Runs straight after the parse is handed to AppsSynCallback, on the success path
				// as well as the failure path below.
				stopLoading2();
			}

			@Override
			public void httpRequestDidFail(
					AppsHttpRequest request,
					String action,String key) {
				stopLoading2();
				}
			}, "Debt/userDebt", params, "Debt/userDebt");

	}
	
	private void initView(){
		
		screenHeight = this.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		
		WindowManager.LayoutParams lp =this.getWindow()
				.getAttributes();
		// Full width with bottom gravity makes the window sit as a sheet along the bottom of the
		// screen.
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.BOTTOM;
		this.getWindow().setAttributes(lp);
		
		
		if (null == adapter)
			adapter = new CCBondChooseListViewAdapter(this, 0, 0,
					datasource);
		
		chooseList = (AppsListView) AppsUIFactory.defaultFactory().findViewById(this,
				R.id.chooseListView );
		chooseList.setCacheColorHint(
				Color.parseColor("#00000000"));
		chooseList.setDivider(null);
		chooseList.setDividerHeight(0);
		chooseList.setFadingEdgeLength(0);
		// Making the list unfocusable keeps focus off the list itself; row taps still arrive
		// through the item click listener.
		chooseList.setFocusable(false);
		chooseList.setAdapter(adapter);


		cancel_btn = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.cancel_btn);
		confirm_btn = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.confirm_btn);
	}
	private void initListener() {
		mHelper.setListener(new CCBondHttpHelper.BondHttpListener() {
			
			@Override
			public void OnSuccess(AppsArticle result) {
				CCBondChooseActivity.this.showBackAlert("邀请成功，等待对方确认");
			}
			
			@Override
			public void OnFail() {
				AppsToast.toast(CCBondChooseActivity.this, Toast.LENGTH_SHORT, "发送失败，请检查网络");
			}
			
			@Override
			public void OnExecuteBefore() {
				CCBondChooseActivity.this.showLoading2(CCBondChooseActivity.this, "发送中...");
			}
			
			@Override
			public void onSuccessFinish() {
				CCBondChooseActivity.this.stopLoading2();
			}
			
			@Override
			public void onFailFinish() {
				CCBondChooseActivity.this.stopLoading2();
			}
		});
		chooseList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// position indexes datasource directly, which is the list the adapter renders.
				selected = CCBondChooseActivity.this.datasource.get(position);
				// Selection is tracked by zqId rather than by position, so the adapter highlights
				// whichever row has that id.
				adapter.setSelected(selected.getZqId());
				adapter.notifyDataSetChanged();
			}
		});
		
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves both buttons and tells them apart by view identity.
				if (v == confirm_btn) {
					if(selected == null){
						AppsToast.toast(CCBondChooseActivity.this, "请选择债权");
					}else{
						mHelper.doInviteCk(ckId, selected.getZqId());
					}
				} else if (v == cancel_btn) {
					CCBondChooseActivity.this.finish();
				}
			}
		};

		confirm_btn.setOnClickListener(listener);
		cancel_btn.setOnClickListener(listener);
	}
	

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition for every call to finish, including the cancel
		// button.
		overridePendingTransition(0, R.anim.dialog_exit);
	}
}
