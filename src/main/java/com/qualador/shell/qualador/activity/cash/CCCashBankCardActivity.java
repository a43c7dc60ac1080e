/*
 * Shows the logged-in member's bank card. onCreate loads the member record for the session's
 * member id, and initView resizes the card background. updateUI then shows either the card panel
 * with the bank name and masked number or an empty-state panel, depending on the member's bank
 * status.
 */
package com.qualador.shell.qualador.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

/**
 *
 *   银行卡
 *
 */
public class CCCashBankCardActivity extends AppsRootActivity {

	private RelativeLayout bgLayout;
	private TextView bankCardTextView;
	private TextView bankNoTextView;
	private LinearLayout no_data_layout;
	private int[] size;

	private AppsArticle member;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_bank_card);
		initBackListener(false);
		
		setNavigationBarTitle("我的银行卡");
		
		// Fetched once per creation, and updateUI reads it without a null check, so a member
		// record must exist for the current session id when this screen opens.
		member = AppsApplication.getInstance(this).getUserInfo(AppsSessionCenter.getCurrentMemberId(this));

		initView();
		updateUI();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		bgLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.bgLayout);
		bankCardTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.bankCardTextView);
		bankNoTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.bankNoTextView);
		no_data_layout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.no_data_layout);

		// Index 0 of the returned array is used as the width and index 1 as the height of the card
		// background below.
		size = AppsCommonUtil.fitSize(this, 303, 95);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
		layoutParams.width = size[0];
		layoutParams.height = size[1];
		bgLayout.setLayoutParams(layoutParams);
	}
	
	private void updateUI(){
		// Only status "1" shows the empty-state panel; any other value, including null, shows the
		// card. Calling equals on the literal keeps a null status from throwing.
		if("1".equals(member.getBankStatus())){
			bgLayout.setVisibility(View.GONE);
			no_data_layout.setVisibility(View.VISIBLE);
		}else{
			bgLayout.setVisibility(View.VISIBLE);
			no_data_layout.setVisibility(View.GONE);

			// The masked number comes from getStarBankno rather than a raw account field, so this
			// screen never formats the number itself.
			bankCardTextView.setText(member.getBankName());
			bankNoTextView.setText(member.getStarBankno());
		}
	}


}
