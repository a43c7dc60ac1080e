/*
 * Shows one debt claim's detail screen and carries out the actions a creditor or collector can
 * take on it. The claim id arrives in the launching intent's param extra. initData shows any
 * cached copy on first load, then posts Debt/debtDetails; parseJson turns the JSON into an
 * AppsArticle, and updateUI fills the views and picks which panels and buttons appear from the
 * claim status, the viewer's user type and whether the viewer owns the claim or is its assigned
 * collector. Taps go through one shared click listener that checks login and identity verification
 * first, and most status changes go through CCBondHttpHelper, whose success callback reloads the
 * detail. A broadcast registered on each resume reloads the screen when a status-change push
 * arrives for the same claim.
 */
package com.qualador.shell.qualador.activity.bond;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.filter.AppsActionPopupMenu;
import apps.filter.AppsBottomFilterActivity;
import apps.filter.AppsDateWheelActivity;
import apps.filter.AppsPopupMenu;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsListView;
import apps.views.AppsToast;
import apps.views.CMChooseTagView;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.cash.CCCashSettingActivity;
import com.qualador.shell.qualador.activity.comment.CCCommentCreateActivity;
import com.qualador.shell.qualador.activity.im.hyphenate.ui.ChatActivity;
import com.qualador.shell.qualador.activity.member.CCMemberDetailActivity;
import com.qualador.shell.qualador.activity.member.CCMemberListViewActivity;
import com.qualador.shell.qualador.activity.news.CCWebHtmlActivity;
import com.qualador.shell.qualador.activity.report.CCReportCKActivity;
import com.qualador.shell.qualador.activity.report.CCReportZQActivity;
import com.qualador.shell.qualador.activity.session.CCSessionMemberEditActivity;
import com.qualador.shell.qualador.activity.share.CCShareMenuActivity;
import com.qualador.shell.qualador.adapter.bond.CCBondDetatiDataAdapter;
import com.qualador.shell.qualador.httpHelper.bond.CCBondHttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****************************************************************************************************************************************************/

public class CCBondDetailActivity extends AppsRootActivity {

	/**
	 * Labels filled from detailArticle in updateUI; unread_msg_number gets no text here and is
	 * only shown or hidden from getShouyaoStatus().
	 */
	private TextView zqSnTextView, qzNameTextView, zqphoneTextView,
			zqMoneyTextView, commisionTextView, yuqiTimeTextView,
			zqAddressTextView, qzAddressTextView, reasonTextView,
			recordTextView, ckNameTextView, ckAddressTextView,
			debtStatusTextView, phoneTextView, jiezhiTimeTextView,
			restTimeTextView, statusTextView,
			handleTitleTextView, stampTitleTextView, stampDescTextView,
			waringTextView, bondTab1TextView, bondTab2TextView,
			unread_msg_number;
	/**
	 * contentLayout is made visible at the end of updateUI; nockLayout is the placeholder shown
	 * when the selected tab's list has no rows; the two line layouts underline the selected tab.
	 */
	private LinearLayout contentLayout, nockLayout, bondTab1LineLayout,
			bondTab2LineLayout, ckInfoLayout, questionLayout;
	private CMChooseTagView tagView;
	private AppsListView dataListView;
	/**
	 * Action buttons whose visibility updateUI sets per claim status and viewer role; all of them
	 * route through the one click listener built in initListener. failButton and successButton get
	 * their labels where updateUI shows fragment7, and their meaning changes with the case being
	 * handled.
	 */
	private Button loadMoreButton, inviteButton, callButton, backoutButton,
			orderButton, revokeButton, otherButton, changeButton,
			delayButton, recoveryButton, contractButton, sureChangeButton,
			inviteOperButton, againButton, imButton, failButton, successButton;
	/**
	 * prompt1 to prompt3 are guide images chosen by getFirstPage(); canCallImage and cashImageView
	 * are on/off toggles whose drawable follows isCall and isCash.
	 */
	private ImageView rightImageView, canCallImage, prompt1, prompt2, prompt3,
			stampImageView, cashImageView;
	/**
	 * popupMenu is shown with a numeric type, and its OnItemClickListener in initListener switches
	 * on that type and the row position to pick the action.
	 */
	private AppsPopupMenu popupMenu;
	private CCBondDetatiDataAdapter adapter;
	/**
	 * fragment1 to fragment8 are panels toggled by updateUI, isMyBond and isMyCK; promptLayout
	 * holds the guide images, waringLayout holds the server alert text and closeLayout dismisses
	 * it, and bottomLayout is revealed once data is applied.
	 */
	private RelativeLayout bondTab1Layout, bondTab2Layout, fragment1,
			fragment2, fragment3, fragment4, fragment5, fragment6, fragment7,
			fragment8, promptLayout, closeLayout, bottomLayout, otherLayout,
			waringLayout, cuishouLayout;
	private View headLayout;

	/**
	 * detailArticle is the last parsed claim and stays null until the first successful parse, so
	 * handlers that read it assume data has loaded. paramArticle is the launching extra that
	 * supplies the claim id, memberArticle is the signed-in user's profile reloaded in onResume,
	 * and chooseArtlce is the row last picked in the list adapter.
	 */
	private AppsArticle detailArticle, paramArticle, memberArticle,
			chooseArtlce;
	/**
	 * Menu behind otherLayout offering share only, or share plus report, depending on
	 * detailArticle.getMenuButton().
	 */
	private AppsActionPopupMenu actionPopupMenu;
	private ScrollView containerScrollView;

	/**
	 * datasource holds the rows of the selected tab and is refilled in place from jieyxList (tab
	 * 1) or weiyxList (tab 2); fileList is the application's file tag list, loaded once in
	 * onCreate and used as the tag view's data source.
	 */
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>(), weiyxList = new ArrayList<AppsArticle>(), jieyxList = new ArrayList<AppsArticle>(), fileList = new ArrayList<AppsArticle>();
	/**
	 * Selected tab, only ever 1 or 2; it chooses which list backs datasource and which filter the
	 * adapter's choose action opens.
	 */
	private int bondTab = 1;
	/**
	 * Tracks direct contact: updateUI sets it true when getContact() is "2", and the toggle sends
	 * its inverse to changeCall.
	 */
	private boolean isCall = false;
	/**
	 * Design size handed to AppsCommonUtil.fitSize in initView to get the guide images' width and
	 * height.
	 */
	private int PROMPT_WIDHT = 320, PROMPT_HEIGHT = 568;
	/**
	 * Width at index 0 and height at index 1 from fitSize, applied to all three prompt images.
	 */
	private int[] promptSize = null;
	/**
	 * Set only by the cashImageView toggle; when true, placing an order or accepting an invite
	 * opens CCCashSettingActivity for request 7000 instead of calling the helper directly.
	 */
	private boolean isCash = false;

	/**
	 * Sends the status-changing claim requests; its claim id is set in onCreate from paramArticle,
	 * and the listener set in initListener reloads the detail after each success.
	 */
	private CCBondHttpHelper mHelper;

	/**
	 * Shared by changeCall, initData, collect and closeWaring; each returns without doing anything
	 * while isLoading() is true, so a call made during another request is dropped, not queued.
	 */
	private AppsHttpRequest httpRequest;

	/*****************************************************************************************************************************************/

	private BroadcastReceiver pushBrodcast = new BroadcastReceiver() {
		// Only RECEIVE_BOND_CHANGE_STATUS intents whose param extra is an AppsArticle with the
		// open claim's id raise the alert; confirming it and backing out of it both reload the
		// detail without the loading dialog.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RECEIVE_BOND_CHANGE_STATUS")) {
				AppsArticle pushArticle = null;
				if (intent.getExtras().get("param") != null) {
					pushArticle = (AppsArticle) intent.getExtras()
							.get("param");
				}
				// detailArticle is null before the first load, so a push arriving then is ignored
				// instead of compared.
				if (pushArticle != null && detailArticle != null) {
					if (detailArticle.getZqId().equals(pushArticle.getZqId())) {

						showAlert(pushArticle.getShowmsg(), "确定",
								new DialogCallback() {

									@Override
									public void callback() {
										initData(false);
									}
								}, new CustomDialog.CustomDialogListener() {

									@Override
									public void customDialogDidBackPressed(
											CustomDialog dialog) {
										initData(false);
									}
								});
					}
				}
			}
		}
	};

	/*****************************************************************************************************************************************/

	protected void onCreate(Bundle savedInstanceState) {
		// The helpers and popup menus are created before initView and initListener because the
		// listeners reference them; loading is left to onResume, which runs after this on first
		// start.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bond_detail);
		initBackListener(false);
		setNavigationBarTitle("债权详情");
		httpRequest = new AppsHttpRequest(this);
		popupMenu = new AppsPopupMenu(this);
		actionPopupMenu = new AppsActionPopupMenu(this);
		mHelper = new CCBondHttpHelper(this);
		// Filled before initView, which hands fileList to the tag view as its data source.
		fileList.addAll(AppsApplication.getInstance(CCBondDetailActivity.this)
				.getFileList());
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("param") != null) {
				paramArticle = (AppsArticle) getIntent().getExtras().get(
						"param");
			}
		}
		// initData reads paramArticle.getZqId() unguarded, so the launching screen is expected to
		// pass param; without it the helper also gets no claim id.
		if (paramArticle != null) {
			mHelper.setZqId(paramArticle.getZqId());
		}
		initView();
		initListener();
	}

	/*****************************************************************************************************************************************/

	public void onResume() {
		super.onResume();

		// Registration happens on each resume and unregistration in onDestroy, both through
		// registerSelectTabBoradcastReceiver, which catches and prints any exception.
		registerSelectTabBoradcastReceiver(true);

		// Re-read each time the screen returns so the role checks in updateUI and the
		// identity-verification gate in the click listener use the current profile.
		memberArticle = AppsApplication.getInstance(
				CCBondDetailActivity.this).getUserInfo(
						AppsSessionCenter.getCurrentMemberId(CCBondDetailActivity.this));

		// The loading dialog appears only for the first load; later resumes refresh quietly over
		// the data already shown.
		if (detailArticle == null) {
			initData(true);
		} else {
			initData(false);
		}
	}

	/*****************************************************************************************************************************************/

	public void onDestroy() {
		// Unregistered before super.onDestroy so pushes stop reaching a screen that is being
		// destroyed.
		registerSelectTabBoradcastReceiver(false);
		super.onDestroy();
	}

	/*****************************************************************************************************************************************/

	private void initView() {
		// Views are bound once per creation; the fields are reused by updateUI on every reload.
		zqSnTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.zqSnTextView);
		qzNameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.qzNameTextView);
		zqphoneTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.zqphoneTextView);
		zqMoneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.zqMoneyTextView);
		commisionTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.commisionTextView);
		yuqiTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.yuqiTimeTextView);
		zqAddressTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.zqAddressTextView);
		qzAddressTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.qzAddressTextView);
		reasonTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.reasonTextView);
		recordTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.recordTextView);
		ckNameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.ckNameTextView);
		ckAddressTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.ckAddressTextView);
		debtStatusTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.debtStatusTextView);
		phoneTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneTextView);
		rightImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.rightImageView);
		contentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.contentLayout);
		loadMoreButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.loadMoreButton);
		bondTab1Layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.bondTab1Layout);
		bondTab2Layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.bondTab2Layout);
		fragment1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.fragment1);
		fragment2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.fragment2);
		fragment3 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.fragment3);
		bondTab1TextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.bondTab1TextView);
		bondTab2TextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.bondTab2TextView);
		jiezhiTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.jiezhiTimeTextView);
		// The tag view is display only: single selection, a limit of 9999 and setUnClick(true),
		// with the claim's own file names marked selected in updateUI.
		tagView = (CMChooseTagView) AppsUIFactory.defaultFactory().findViewById(
				this, R.id.tagView);
		tagView.setIsAllowMulti(false);
		tagView.setLimit(9999);
		tagView.setUnClick(true);
		tagView.setDataSource(fileList);
		// Created once with datasource; datasource is afterwards cleared and refilled rather than
		// reassigned, followed by notifyDataSetChanged.
		if (adapter == null) {
			adapter = new CCBondDetatiDataAdapter(CCBondDetailActivity.this,
					0, 0, datasource);

		}
		dataListView = (AppsListView) AppsUIFactory.defaultFactory()
				.findViewById(this, R.id.dataListView);
		// Transparent cache hint, no dividers and no fading edge;
		// resetListViewHeightBasedOnChildren is called after each refill to size the list to its
		// rows.
		dataListView.setCacheColorHint(Color.parseColor("#00000000"));
		dataListView.setDivider(null);
		dataListView.setDividerHeight(0);
		dataListView.setFadingEdgeLength(0);
		dataListView.setFocusable(false);
		dataListView.setAdapter(adapter);
		nockLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.nockLayout);
		bondTab1LineLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.bondTab1LineLayout);
		bondTab2LineLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.bondTab2LineLayout);
		inviteButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.inviteButton);
		restTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.restTimeTextView);
		fragment4 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.fragment4);
		fragment5 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.fragment5);
		fragment6 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.fragment6);
		canCallImage = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.canCallImage);
		statusTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.statusTextView);
		callButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.callButton);
		backoutButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.backButton);
		orderButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.orderButton);
		revokeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.revokeButton);
		otherButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.otherButton);
		changeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.changeButton);
		delayButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.delayButton);
		recoveryButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.recoveryButton);
		backoutButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.backoutButton);
		contractButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.contractButton);
		sureChangeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.sureChangeButton);
		inviteOperButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.inviteOperButton);
		againButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.againButton);
		imButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.imButton);
		// fitSize takes the 320 by 568 design size; the returned pair sizes the prompt images.
		promptSize = AppsCommonUtil.fitSize(CCBondDetailActivity.this, PROMPT_WIDHT,
				PROMPT_HEIGHT);
		promptLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.promptLayout);
		prompt1 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.prompt1);
		prompt2 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.prompt2);
		prompt3 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.prompt3);
		// One LayoutParams object taken from prompt1 gets the computed size and is set on all
		// three prompts, so they end up the same size.
		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) prompt1.getLayoutParams();
		p1.width = promptSize[0];
		p1.height = promptSize[1];
		prompt1.setLayoutParams(p1);
		prompt2.setLayoutParams(p1);
		prompt3.setLayoutParams(p1);
		cashImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.cashImageView);
		bottomLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.bottomLayout);
		ckInfoLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.ckInfoLayout);
		questionLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.questionLayout);
		otherLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.otherLayout);
		headLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.head);
		fragment7 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.fragment7);
		fragment8 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.fragment8);
		handleTitleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.handleTitleTextView);
		stampTitleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.stampTitleTextView);
		stampDescTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.stampDescTextView);
		failButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.failButton);
		successButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.successButton);
		stampImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.stampImageView);
		closeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.closeLayout);
		waringLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.waringLayout);
		waringTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.waringTextView);
		cuishouLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.cuishouLayout);
		unread_msg_number = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.unread_msg_number);
		containerScrollView = AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.containerScrollView);

	}

	/*****************************************************************************************************************************************/

	private void initListener() {
		// OnExecuteBefore shows a loading dialog, OnSuccess reloads the detail quietly so the
		// buttons reflect the new status, and the failure path stops the dialog and shows a
		// network toast.
		mHelper.setListener(new CCBondHttpHelper.BondHttpListener() {
			@Override
			public void OnExecuteBefore() {
				showLoading2(CCBondDetailActivity.this, "发送中...");
			}

			@Override
			public void OnSuccess(AppsArticle result) {
				initData(false);
			}

			@Override
			public void onSuccessFinish() {
				stopLoading2();
			}

			@Override
			public void OnFail() {
				stopLoading2();
			}

			@Override
			public void onFailFinish() {
				AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT, "发送失败，请检查网络");
			}
		});
		// Toggles the favorite: a getColl() of "1" sends wishStatus "2", any other value sends
		// "1". The handler reads detailArticle, so it works only after the first load.
		AppsUIFactory.defaultFactory().findRelativeLayoutById(this,
				R.id.nav_rightButton_layout, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 调取处理收藏接口
						String coll = detailArticle.getColl();
						collect("1".equals(coll) ? "2" : "1", detailArticle
								.getZqId());
					}
				});
		// Row actions from the list adapter; show-detail opens the member profile with request
		// code 1000, which onActivityResult answers with a quiet reload.
		adapter.setListener(new CCBondDetatiDataAdapter.CCBondDetailDataOperateListener() {

			@Override
			public void didClickShowDetail(CCBondDetatiDataAdapter adapter,
					AppsArticle article) {
				Intent intent = new Intent(CCBondDetailActivity.this,
						CCMemberDetailActivity.class);
				intent.putExtra("ckUid", article.getCkUid());
				intent.putExtra("zqId", detailArticle.getZqId());
				startActivityForResult(intent, 1000);
			}

			@Override
			public void didClickChoose(CCBondDetatiDataAdapter adapter,
					AppsArticle article) {
				// The picked row is kept in chooseArtlce, and the filter id and request code
				// depend on the tab: tab 1 opens filter 17 with code 2000, tab 2 filter 19 with
				// code 4000.
				chooseArtlce = article;
				if (bondTab == 1) {
					Intent intent = new Intent(
							CCBondDetailActivity.this,
							AppsBottomFilterActivity.class);
					intent.putExtra("filter", 17);
					intent.putExtra("radio", false);
					startActivityForResult(intent, 2000);
					overridePendingTransition(R.anim.dialog_enter, -1);
				} else if (bondTab == 2) {
					Intent intent = new Intent(
							CCBondDetailActivity.this,
							AppsBottomFilterActivity.class);
					intent.putExtra("filter", 19);
					intent.putExtra("radio", false);
					startActivityForResult(intent, 4000);
					overridePendingTransition(R.anim.dialog_enter, -1);
				}
			}

			@Override
			public void didClickAnnulButton(CCBondDetatiDataAdapter adapter,
					AppsArticle article) {
			}

			@Override
			public void didClickSureButton(CCBondDetatiDataAdapter adapter,
					AppsArticle article) {
			}
		});
		// One listener serves all action views registered below, so each of them passes the same
		// login and identity-verification gate before its case in the switch runs.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When checkDirectLogin returns false nothing further happens in this listener.
				if (!AppsSessionCenter.checkDirectLogin(CCBondDetailActivity.this)) {

				} else {
					// User status "1" gets a prompt offering CCSessionMemberEditActivity and
					// status "4" an under-review alert; both return before the switch, so for
					// those users no case runs, not even a tab change.
					if ("1".equals(memberArticle.getUserStatus())) {
						showCustomDialog("未实名认证不能操作，是否前往?", "前往",
								"取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {

										Intent intent = new Intent(
												CCBondDetailActivity.this,
												CCSessionMemberEditActivity.class);

										startActivity(intent);

									}

									@Override
									public void negativeCallBack() {

									}
								});
						return;
					} else if ("4".equals(memberArticle.getUserStatus())) {
						showAlert("实名认证审核中，稍后再试", "确认");
						return;
					}

					// Cases are keyed by view id, and the ids must match the views given this
					// listener at the end of initListener.
					switch (v.getId()) {
					// closeLayout is registered here, so dismissing the alert also passes the
					// login and verification gate.
					case R.id.closeLayout:
						closeWaring();
						break;
					case R.id.inviteButton:
						Intent intent = new Intent(
								CCBondDetailActivity.this,
								CCMemberListViewActivity.class);
						startActivity(intent);
						break;
					// callButton, delayButton, recoveryButton, inviteOperButton and
					// sureChangeButton only open popupMenu with a type; the action itself runs in
					// popupMenu's item listener further down.
					case R.id.callButton:
						popupMenu.show(2, callButton);

						break;
					// Revoking, changing collector and withdrawing an order each call one helper
					// method after confirmation; the helper callbacks show the loading dialog and
					// reload on success.
					case R.id.revokeButton:
						// 撤销本债权
						showCustomDialog("您确定撤销本债权吗？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doRecallBond();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case R.id.recoveryButton:
						// 欠款收回情况
						popupMenu.show(9, recoveryButton);
						break;
					case R.id.delayButton:
						popupMenu.show(8, delayButton);
						break;
					case R.id.changeButton:
						showCustomDialog("更换催客需要催客方同意才可更换。你确定更换催客？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doApplyChangeCK();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case R.id.imButton:
						doIm(detailArticle.getZqUid(), detailArticle.getZqName());
						break;
					// The contract opens in CCWebHtmlActivity with the claim's read URL and its
					// download URL as extras.
					case R.id.contractButton:
						Intent contractintent = new Intent(
								CCBondDetailActivity.this,
								CCWebHtmlActivity.class);
						contractintent.putExtra("url", detailArticle.getXieyiRead());
						contractintent.putExtra("title", "合同");
						contractintent.putExtra("download", detailArticle.getXieyiDown());
						startActivity(contractintent);
						break;
					case R.id.inviteOperButton:
						popupMenu.show(4, inviteOperButton);
						break;
					case R.id.questionLayout:
						Intent contractquestion = new Intent(
								CCBondDetailActivity.this,
								CCWebHtmlActivity.class);
						contractquestion
						.putExtra("url",
								AppsHttpRequest.filterHost(CCBondDetailActivity.this, "https://www.service.example/api.php/Article/whatPledge"));
						startActivity(contractquestion);
						break;
					case R.id.sureChangeButton:
						popupMenu.show(6, sureChangeButton);
						break;
					case R.id.otherButton:
						// getGuoqiChange() "1" opens popup type 7, anything else type 5; both
						// offer success and failure, and only type 5 adds the request for more
						// time.
						if ("1".equals(detailArticle.getGuoqiChange())) {
							popupMenu.show(7, otherButton);
						} else {
							popupMenu.show(5, otherButton);
						}

						break;
					case R.id.otherLayout:
						// getMenuButton() "2" picks the share-plus-report menu, any other value
						// the share-only one.
						if (detailArticle.getMenuButton().equals("2")) {
							actionPopupMenu.show(2, otherLayout);
						} else {
							actionPopupMenu.show(1, otherLayout);
						}

						break;
					case R.id.againButton:
						showCustomDialog("是否重新发布债权", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										Intent intent = new Intent(
												CCBondDetailActivity.this,
												CCBondCreateActivity.class);
										intent.putExtra("detail",
												detailArticle);
										startActivityForResult(intent, 9999);
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case R.id.backoutButton:
						showCustomDialog("您确定撤销接单？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doAnnulOrderBond();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case R.id.orderButton:
						showCustomDialog("提交申请后，您的联系方式将提供给债权人。确定接单？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										// With the deposit toggle on, the order is finished in
										// onActivityResult for request 7000 with the amount
										// CCCashSettingActivity returns; otherwise doOrderBond
										// runs with no amount.
										if (isCash) {
											Intent intent = new Intent(
													CCBondDetailActivity.this,
													CCCashSettingActivity.class);
											intent.putExtra("zqId",
													detailArticle.getZqId());
											intent.putExtra(
													"ckId",
													AppsSessionCenter
													.getCurrentMemberId(CCBondDetailActivity.this));
											startActivityForResult(
													intent,
													7000);
											overridePendingTransition(
													R.anim.dialog_enter, -1);
										} else {
											mHelper.doOrderBond();
										}
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					// Tab 1 shows jieyxList and hides inviteButton; the list is copied into
					// datasource, the adapter is told the tab, and the visibility rules below
					// match those in updateUI.
					case R.id.bondTab1Layout:
						bondTab = 1;
						bondTab1TextView
						.setTextColor(getResources()
								.getColor(
										R.color.color_default_tab_text));
						bondTab2TextView.setTextColor(getResources()
								.getColor(R.color.color_default_lightgray));
						datasource.clear();
						datasource.addAll(jieyxList);
						adapter.setTab(bondTab);
						adapter.notifyDataSetChanged();
						dataListView.resetListViewHeightBasedOnChildren();
						bondTab1LineLayout.setVisibility(View.VISIBLE);
						bondTab2LineLayout.setVisibility(View.GONE);
						inviteButton.setVisibility(View.GONE);

						// More than 3 rows shows the list plus loadMoreButton, 0 rows shows only
						// the nockLayout placeholder, 1 to 3 rows the list alone; for example 4
						// rows shows the list and the button.
						if (jieyxList.size() > 3) {
							dataListView.setVisibility(View.VISIBLE);
							loadMoreButton.setVisibility(View.VISIBLE);
							nockLayout.setVisibility(View.GONE);
						} else if (jieyxList.size() == 0) {
							nockLayout.setVisibility(View.VISIBLE);
							loadMoreButton.setVisibility(View.GONE);
							dataListView.setVisibility(View.GONE);
						} else {
							dataListView.setVisibility(View.VISIBLE);
							loadMoreButton.setVisibility(View.GONE);
							nockLayout.setVisibility(View.GONE);

						}
						break;
					// Same as tab 1 but with weiyxList, and inviteButton is shown.
					case R.id.bondTab2Layout:
						bondTab = 2;
						bondTab1TextView
						.setTextColor(getResources()
								.getColor(
										R.color.color_default_lightgray));
						bondTab2TextView
						.setTextColor(getResources()
								.getColor(
										R.color.color_default_tab_text));
						datasource.clear();
						datasource.addAll(weiyxList);
						adapter.setTab(bondTab);
						adapter.notifyDataSetChanged();
						dataListView.resetListViewHeightBasedOnChildren();
						bondTab1LineLayout.setVisibility(View.GONE);
						bondTab2LineLayout.setVisibility(View.VISIBLE);
						inviteButton.setVisibility(View.VISIBLE);

						if (weiyxList.size() > 3) {
							dataListView.setVisibility(View.VISIBLE);
							loadMoreButton.setVisibility(View.VISIBLE);
							nockLayout.setVisibility(View.GONE);
						} else if (weiyxList.size() == 0) {
							nockLayout.setVisibility(View.VISIBLE);
							loadMoreButton.setVisibility(View.GONE);
							dataListView.setVisibility(View.GONE);

						} else {
							dataListView.setVisibility(View.VISIBLE);
							loadMoreButton.setVisibility(View.GONE);
							nockLayout.setVisibility(View.GONE);

						}
						break;
					// Sends the current tab's rows, the claim id, a tab-specific title, the tab
					// and the whole claim to the full list screen; request 1000 makes its OK
					// return reload the detail.
					case R.id.loadMoreButton:
						intent = new Intent(CCBondDetailActivity.this,
								CCBondDetailDataListViewActivity.class);
						intent.putExtra("datasource",
								(Serializable) datasource);
						intent.putExtra("zqId", detailArticle.getZqId());
						intent.putExtra("title",
								(bondTab == 1) ? "想要接单的催客" : "我委托的催客");
						intent.putExtra("tab", bondTab);
						intent.putExtra("detail", detailArticle);
						startActivityForResult(intent, 1000);
						break;
					// An analytics event is logged for the direction of the change, then
					// changeCall sends the inverse of isCall; isCall itself only changes when the
					// reloaded detail arrives.
					case R.id.canCallImage:
						if (!isCall) {
							MobclickAgent.onEvent(CCBondDetailActivity.this,
									"zdlx_number");
						} else {
							MobclickAgent.onEvent(CCBondDetailActivity.this,
									"zdlx_close ");
						}
						changeCall(!isCall);
						break;
					// Changes only local state and the icon; no request is sent, and isCash is
					// read later by the order and accept-invite confirmations.
					case R.id.cashImageView:
						if (isCash) {
							isCash = false;
							cashImageView
							.setBackgroundResource(R.drawable.off_icon);
						} else {
							isCash = true;
							cashImageView
							.setBackgroundResource(R.drawable.on_icon);
						}

						break;
					// Member type "1" in status 3 with an extension pending can refuse the
					// extension, and in status 4 can report the debt as not recovered; member type
					// "2" in status 3 with a collector change pending can refuse the change. Other
					// combinations do nothing, matching the fragment7 texts set in updateUI.
					case R.id.failButton:
						if ("1".equals(AppsSessionCenter
								.getCurrentMemberType(CCBondDetailActivity.this))) { // 债权人操作
							if ("3".equals(detailArticle.getDebtStatus())) {
								// 延期操作
								if ("1".equals(detailArticle.getGuoqiChange())) {
									showCustomDialog("不同意同意延期？", "确定", "取消",
											new DialogCallbackWithCancel() {

												@Override
												public void positiveCallBack() {
													mHelper.doDisagreeDealy();
												}

												@Override
												public void negativeCallBack() {

												}
											});
								}
							} else if ("4".equals(detailArticle.getDebtStatus())) {
								// 欠款收回情况
								showCustomDialog("确认您没收回欠款？", "确定", "取消",
										new DialogCallbackWithCancel() {

											@Override
											public void positiveCallBack() {
												mHelper.doFailGetMoney();
											}

											@Override
											public void negativeCallBack() {

											}
										});

							}

						} else if ("2".equals(AppsSessionCenter
								.getCurrentMemberType(CCBondDetailActivity.this))) { // 催客方操作
							if ("3".equals(detailArticle.getDebtStatus())) {
								if ("1".equals(detailArticle.getChangeCk())) {
									// 更换催客申请
									showCustomDialog("不同意更换？", "确定", "取消",
											new DialogCallbackWithCancel() {

												@Override
												public void positiveCallBack() {
													mHelper.doDisagreeChangeCk();
												}

												@Override
												public void negativeCallBack() {

												}
											});
								}
							}
						}
						break;
					// The counterpart of failButton: the creditor agrees to an extension by
					// picking a new deadline (request 6000, sent by doAgreeDealy in
					// onActivityResult) or confirms recovery, and the collector agrees to being
					// replaced.
					case R.id.successButton:
						if ("1".equals(AppsSessionCenter
								.getCurrentMemberType(CCBondDetailActivity.this))) { // 债权人操作
							if ("3".equals(detailArticle.getDebtStatus())) {
								// 延期操作
								if ("1".equals(detailArticle.getGuoqiChange())) {
									showCustomDialog("同意延期？", "选择截止时间", "取消",
											new DialogCallbackWithCancel() {

												@Override
												public void positiveCallBack() {
													Intent i = new Intent(
															getApplicationContext(),
															AppsDateWheelActivity.class);
													i.putExtra(
															"selectTime",
															detailArticle
															.getGuoqiTime());
													startActivityForResult(i,
															6000);
													overridePendingTransition(
															R.anim.dialog_enter,
															-1);
												}

												@Override
												public void negativeCallBack() {

												}
											});
								}
							} else if ("4".equals(detailArticle.getDebtStatus())) {
								// 欠款收回情况
								showCustomDialog("确认您已经收回欠款？", "确定", "取消",
										new DialogCallbackWithCancel() {

											@Override
											public void positiveCallBack() {
												mHelper.doSureGetMoney();
											}

											@Override
											public void negativeCallBack() {

											}
										});
							}

						} else if ("2".equals(AppsSessionCenter
								.getCurrentMemberType(CCBondDetailActivity.this))) { // 催客方操作
							if ("3".equals(detailArticle.getDebtStatus())) {
								if ("1".equals(detailArticle.getChangeCk())) {
									// 更换催客申请
									showCustomDialog(
											"同意更换后，您与债权人的委托协议将自动解除。同意更换？",
											"确定", "取消",
											new DialogCallbackWithCancel() {

												@Override
												public void positiveCallBack() {
													mHelper.doAgreeChangeCk();
												}

												@Override
												public void negativeCallBack() {

												}
											});
								}
							}
						}
						break;
					default:
						break;
					}
				}
			}
		};
		inviteButton.setOnClickListener(listener);
		callButton.setOnClickListener(listener);
		backoutButton.setOnClickListener(listener);
		orderButton.setOnClickListener(listener);
		revokeButton.setOnClickListener(listener);
		otherButton.setOnClickListener(listener);
		changeButton.setOnClickListener(listener);
		delayButton.setOnClickListener(listener);
		recoveryButton.setOnClickListener(listener);
		contractButton.setOnClickListener(listener);
		sureChangeButton.setOnClickListener(listener);
		inviteOperButton.setOnClickListener(listener);
		againButton.setOnClickListener(listener);
		imButton.setOnClickListener(listener);
		canCallImage.setOnClickListener(listener);
		loadMoreButton.setOnClickListener(listener);
		bondTab1Layout.setOnClickListener(listener);
		bondTab2Layout.setOnClickListener(listener);
		cashImageView.setOnClickListener(listener);
		questionLayout.setOnClickListener(listener);
		otherLayout.setOnClickListener(listener);
		failButton.setOnClickListener(listener);
		successButton.setOnClickListener(listener);
		closeLayout.setOnClickListener(listener);

		// Tapping any guide image hides all three and their container; which one is shown comes
		// from getFirstPage() in updateUI.
		View.OnClickListener promptListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.prompt1:
				case R.id.prompt2:
				case R.id.prompt3:
					prompt1.setVisibility(View.GONE);
					prompt2.setVisibility(View.GONE);
					prompt3.setVisibility(View.GONE);
					promptLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		prompt1.setOnClickListener(promptListner);
		prompt2.setOnClickListener(promptListner);
		prompt3.setOnClickListener(promptListner);

		// Type 1 is the share-only menu; type 2 puts share at position 0 and report at position 1.
		actionPopupMenu
		.setOnItemClickListener(new AppsActionPopupMenu.OnItemClickListener() {

			@Override
			public void OnClick(int type, int position) {
				switch (type) {
				case 1: {
					Intent intent = new Intent(CCBondDetailActivity.this,
							CCShareMenuActivity.class);
					intent.putExtra("params", detailArticle);
					startActivity(intent);
					overridePendingTransition(R.anim.dialog_enter, -1);
					break;
				}
				case 2:
					switch (position) {
					case 0:
						// 分享
						Intent intent = new Intent(CCBondDetailActivity.this,
								CCShareMenuActivity.class);
						intent.putExtra("params", detailArticle);
						startActivity(intent);
						overridePendingTransition(R.anim.dialog_enter, -1);
						break;
					case 1:
						// 举报
						if (AppsCommonUtil.stringIsEmpty(detailArticle
								.getReportMsg())) {
							if ("1".equals(AppsSessionCenter
									.getCurrentMemberType(CCBondDetailActivity.this))) {
								Intent intent2 = new Intent(
										CCBondDetailActivity.this,
										CCReportCKActivity.class);
								intent2.putExtra("ckUid",
										detailArticle.getCkUid());
								startActivity(intent2);
							} else if ("2".equals(AppsSessionCenter
									.getCurrentMemberType(CCBondDetailActivity.this))) {
								Intent intent2 = new Intent(
										CCBondDetailActivity.this,
										CCReportZQActivity.class);
								intent2.putExtra("zqId",
										detailArticle.getZqId());
								startActivity(intent2);
							}
						} else {
							showAlert(detailArticle.getReportMsg());
						}

						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		});
		// Items arrive with the type passed to show() and the row position; each confirmed choice
		// calls one CCBondHttpHelper method, whose success reloads the detail.
		popupMenu.setOnItemClickListener(new AppsPopupMenu.OnItemClickListener() {

			@Override
			public void OnClick(int type, int position, String str) {
				switch (type) {
				case 2:// 联系人选择框
					switch (position) {
					case 0:
						// 债权人或催客IM沟通
						if ("1".equals(memberArticle.getUserType())) {
							ChatActivity.doIm(CCBondDetailActivity.this,
									detailArticle.getCkUid(), detailArticle.getCkName(), detailArticle.getCkHxUserImg());
						} else if ("2".equals(memberArticle.getUserType())) {
							ChatActivity.doIm(CCBondDetailActivity.this,
									detailArticle.getZqUid(), detailArticle.getZqName(), detailArticle.getZqHxUserImg());
						}
						break;
					case 1:
						// 拨打电话
						if ("1".equals(memberArticle.getUserType())) {
							doCallPhone(detailArticle.getCkPhone());
						} else if ("2".equals(memberArticle.getUserType())) {
							doCallPhone(detailArticle.getZqphone());
						}

						break;
					default:
						break;
					}
					break;
				// Accepting an invite follows the same deposit rule as orderButton; with isCash
				// set it goes through request 7000, where getIsWeituo() "1" routes the amount to
				// doAcceptInviteBond.
				case 4: // 接受邀请
					switch (position) {
					case 0:
						showCustomDialog("确定受邀之后，债权人将获得您的联系方式。确定接受邀请吗？", "确定",
								"取消", new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										if (isCash) {
											Intent intent = new Intent(
													CCBondDetailActivity.this,
													CCCashSettingActivity.class);
											intent.putExtra("zqId",
													detailArticle.getZqId());
											intent.putExtra(
													"ckId",
													AppsSessionCenter
													.getCurrentMemberId(CCBondDetailActivity.this));
											startActivityForResult(
													intent,
													7000);
											overridePendingTransition(
													R.anim.dialog_enter, -1);
										} else {
											mHelper.doAcceptInviteBond();
										}

									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case 1:
						// 拒绝邀请
						showCustomDialog("拒绝邀请后，您将无法联系债权人。确定拒绝邀请吗？", "确定",
								"取消", new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doAnnulInviteBond();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					default:
						break;
					}
					break;
				// Type 5 is opened when no extension is pending: position 0 reports success, 1
				// failure, and 2 asks for more time.
				case 5:// 欠款收回情况
					switch (position) {
					case 0:
						showCustomDialog("确认您已经催款成功且债权人收回欠款？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doCollectionBond();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case 1:
						showCustomDialog(
								"确认之后您与债权人的催款协议将自动解除，确定您催款失败？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doUnCollectionBond();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case 2:
						showCustomDialog("延期时间需债权人同意后方可更改。您确定申请延期？", "确定",
								"取消", new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doDealyDeadline();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					default:
						break;
					}
					break;
				// Type 6 answers a collector-change request and calls the same helper methods as
				// successButton and failButton do for that case.
				case 6:
					switch (position) {
					case 0:
						showCustomDialog("同意更换后，您与债权人的委托协议将自动解除。同意更换？",
								"确定", "取消", new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doAgreeChangeCk();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case 1:
						showCustomDialog("不同意更换？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doDisagreeChangeCk();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					default:
						break;
					}
					break;
				// Type 7 takes the place of type 5 while an extension is pending, so only success
				// and failure are offered.
				case 7:
					switch (position) {
					case 0:
						showCustomDialog("确认您已经催款成功并收到佣金？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doCollectionBond();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case 1:
						showCustomDialog(
								"确认之后您与债权人的催款协议将自动解除，确定您催款失败？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doUnCollectionBond();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					default:
						break;
					}
					break;
				// Type 8 answers an extension request: agreeing opens the date wheel seeded with
				// the current deadline and finishes in onActivityResult for request 6000.
				case 8:
					switch (position) {
					case 0:
						showCustomDialog("同意延期？", "选择截止时间", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										Intent i = new Intent(
												getApplicationContext(),
												AppsDateWheelActivity.class);
										i.putExtra("selectTime",
												detailArticle.getGuoqiTime());
										startActivityForResult(i, 6000);
										overridePendingTransition(
												R.anim.dialog_enter, -1);
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case 1:
						showCustomDialog("不同意同意延期？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doDisagreeDealy();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					default:
						break;
					}
					break;
				// Type 9 reports recovery with the same two helper calls that successButton and
				// failButton make in status 4.
				case 9:
					switch (position) {
					case 0:
						showCustomDialog("确认您已经收回欠款？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doSureGetMoney();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case 1:
						showCustomDialog("确认您没收回欠款？", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doFailGetMoney();
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/*****************************************************************************************************************************************/

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results act, keyed by request code; a cancel matters only for the comment
		// screen.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1000) {
				initData(false);
			} else if (requestCode == 6000) { // 选择时间
				// The date wheel returns the chosen deadline under date, which is sent as the
				// agreed extension.
				String yuqiTime = (String) data.getExtras().get("date");
				mHelper.doAgreeDealy(yuqiTime);
			} else if (requestCode == 7000) { // 保证金操作
				// The deposit amount comes back under cash; getIsWeituo() "1" sends it with an
				// invite acceptance, any other value with an order.
				String cash = (String) data.getExtras().get("cash");
				MobclickAgent.onEvent(this, "bzj_use");
				if ("1".equals(detailArticle.getIsWeituo())) {
					mHelper.doAcceptInviteBond(cash);
				} else {
					mHelper.doOrderBond(cash);
				}
			} else if (requestCode == 9999) {
				// An OK return from the re-post screen closes this one.
				finish();
			} else if (requestCode == 11111) { // 强制刷新
				// The comment screen opened by updateUI returns here; OK forces a reload with the
				// loading dialog, and a cancel (below) closes this screen.
				initData(true);
			}
		} else {
			if (resultCode == Activity.RESULT_CANCELED) {
				if (requestCode == 11111) {
					finish();
				}
			}

		}
	}

	/*****************************************************************************************************************************************/

	/**
	 * 改变联系方式
	 */
	public void changeCall(final boolean changeCall) {

		if (httpRequest.isLoading()) {

			return;
		}
		showLoading2(this, "切换中...");

		Map<String, String> param = new HashMap<String, String>();

		param.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		param.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
		param.put("app", AppsDeviceUtil.getInstance().getPlatform());
		param.put("zqId", detailArticle.getZqId());
		// status "2" means on and "1" off, the same coding updateUI reads from getContact(); for
		// example with isCall false a tap sends "2".
		param.put("status", changeCall ? "2" : "1");

		// The JSON is converted in the background callback and checked in the foreground one;
		// error 0 reloads the detail, which refreshes isCall and the icon, and any other code
		// shows the server message.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, final String responseData, String key) {

				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

					public Object callback() {

						return AppsArticle
								.toArticle(responseData);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					public void callback(Object obj) {
						try {
							if (obj != null) {
								AppsArticle result = (AppsArticle) obj;

								int error = AppsCommonUtil.objToInt(result
										.getError());
								if (error == 0) {

									initData(false);
								} else {
									AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT, result.getMsg());
								}
							} else {
								AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT, "切换失败，请检查网络");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String key) {
				stopLoading2();
				AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT, "切换失败，请检查网络");
			}
		}, "Debt/shiftContact", param, "Debt/shiftContact");

	}

	/**
	 * 进入页面初始化函数
	 *
	 * @param showLoading
	 *            是否显示加载框
	 */
	public void initData(final boolean showLoading) {

		// Returns at once while any shared request is loading, so a reload asked for meanwhile,
		// for example by a push, is dropped.
		if (httpRequest.isLoading()) {

			return;
		}

		if (showLoading) {
			showLoading2(this, "加载中...");
		}

		Map<String, String> params = new HashMap<String, String>();

		// The claim id comes from paramArticle rather than detailArticle, so this works before the
		// first load.
		params.put("zqId", paramArticle.getZqId());
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));

		// Only on the very first load is the cached response shown, looked up by the URL toUrl
		// builds from the same action and parameters; it is parsed with isCache false, so it is
		// not written back and cannot open the comment screen.
		if (detailArticle == null) {
			String url = httpRequest.toUrl("Debt/debtDetails", params);

			String json = AppsCacheManager.defaultManager().getJsonFromCache(
					this, url, "");
			if (!AppsCommonUtil.stringIsEmpty(json)) {
				parseJson(true, url, json, false);
			}
		}

		// The live response is parsed with isCache true, which saves it under request.absoluteUrl
		// and marks the data as from the server; a failure only stops the dialog and keeps what is
		// shown.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, String responseData, String key) {
				parseJson(showLoading, request.absoluteUrl, responseData, true);
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String key) {

				stopLoading2();
			}
		}, "Debt/debtDetails", params, "Debt/debtDetails");
	}

	/*****************************************************************************************************************************************/

	/**
	 * 解析服务器返回的json字符串.
	 *
	 * @param isCache
	 *            是否写入缓存
	 */
	public void parseJson(final boolean showLoading, final String url,
			final String json, final boolean isCache) {

		// toArticle runs in the background callback and the result is handled in the foreground
		// callback; a null result is ignored with no message.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			public void callback(Object obj) {
				if (obj != null) {
					try {
						// isCache decides both whether the JSON is saved through AppsCacheManager
						// and, passed on as isFromServer, whether updateUI may open the comment
						// screen.
						if (isCache) {
							AppsCacheManager.defaultManager().save(
									CCBondDetailActivity.this, url, "", json, 1);
						}
						AppsArticle result = (AppsArticle) obj;

						int error = AppsCommonUtil.objToInt(result.getError());
						// error 0 hands result.getData() to updateUI; any other code shows the
						// server's msg and leaves the screen as it was.
						if (error == 0) {
							AppsArticle data = result.getData();

							updateUI(data, isCache);
						} else {
							AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT, result.getMsg());
						}

					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}
		});
		stopLoading2();
	}

	/*****************************************************************************************************************************************/

	/**
	 * 刷新主要数据的界面.
	 *
	 * @param article
	 *            数据
	 * @param isFromServer
	 *            数据是否来自服务器
	 */
	private void updateUI(final AppsArticle article,
			final boolean isFromServer) {
		if (article != null) {

			// Stored first because the role checks, button handlers and the push receiver all read
			// detailArticle.
			detailArticle = article;
			// A non-empty getIsComment() from a live response opens the comment screen with
			// request 11111; cached data skips this so the copy shown first does not open it a
			// second time.
			if (!AppsCommonUtil.stringIsEmpty(detailArticle.getIsComment()) && isFromServer) {
				Intent intent = new Intent(CCBondDetailActivity.this,
						CCCommentCreateActivity.class);
				intent.putExtra("params", detailArticle);
				startActivityForResult(intent, 11111);
			}
			// getFirstPage() picks the guide image: 0 hides all, 1 shows prompt3, 2 shows prompt1,
			// 3 shows prompt2; any other value leaves them unchanged.
			int firstPage = AppsCommonUtil.objToInt(article.getFirstPage());
			switch (firstPage) {
			case 0:
				prompt1.setVisibility(View.GONE);
				prompt2.setVisibility(View.GONE);
				prompt3.setVisibility(View.GONE);
				promptLayout.setVisibility(View.GONE);
				break;
			case 1:
				prompt1.setVisibility(View.GONE);
				prompt2.setVisibility(View.GONE);
				prompt3.setVisibility(View.VISIBLE);
				promptLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				prompt3.setVisibility(View.GONE);
				prompt1.setVisibility(View.VISIBLE);
				prompt2.setVisibility(View.GONE);
				promptLayout.setVisibility(View.VISIBLE);

				break;
			case 3:
				prompt3.setVisibility(View.GONE);
				prompt1.setVisibility(View.GONE);
				prompt2.setVisibility(View.VISIBLE);
				promptLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

			// The favorite icon changes only when a profile is loaded; getColl() "1" selects
			// collection2, anything else collection.
			if (memberArticle != null) {
				if ("1".equals(detailArticle.getColl())) {
					rightImageView.setBackgroundResource(R.drawable.collection2);
				} else {
					rightImageView.setBackgroundResource(R.drawable.collection);
				}
			}

			// initRightListener gets false when getCollStatus() is "1" and true otherwise.
			if ("1".equals(detailArticle.getCollStatus())) {
				initRightListener(false);
			} else {
				initRightListener(true);
			}

			zqSnTextView.setText(detailArticle.getZqSn());
			qzNameTextView.setText(detailArticle.getQzName());
			zqphoneTextView.setText(detailArticle.getZqphone());
			zqMoneyTextView.setText(detailArticle.getZqMoney());
			commisionTextView.setText(detailArticle.getCommision());
			yuqiTimeTextView.setText(detailArticle.getYuqiTime());
			zqAddressTextView.setText(detailArticle.getZqAddress());
			qzAddressTextView.setText(detailArticle.getQzAddress());
			reasonTextView.setText(detailArticle.getReason());
			// An empty deadline shows a fixed placeholder text in light orange at size 14 instead
			// of the date in dark gray at size 16.
			jiezhiTimeTextView
			.setText(AppsCommonUtil.stringIsEmpty(detailArticle
					.getGuoqiTime()) ? "需双方电话沟通后确认" : detailArticle
							.getGuoqiTime());
			if (AppsCommonUtil.stringIsEmpty(detailArticle.getGuoqiTime())) {
				jiezhiTimeTextView
				.setTextColor(getResources().getColor(R.color.color_default_light_orange));
				jiezhiTimeTextView.setTextSize(14);
			} else {
				jiezhiTimeTextView
				.setTextColor(getResources().getColor(R.color.color_default_darkgray));
				jiezhiTimeTextView.setTextSize(16);
			}
			// The claim's file names are collected in order and marked selected among fileList's
			// tags; getFile() must return a list, and an empty one selects none.
			List<AppsArticle> file = detailArticle.getFile();
			String[] fileNames = new String[file.size()];
			for (int i = 0; i < file.size(); i++) {
				String name = file.get(i).getFileName();
				fileNames[i] = name;
			}
			tagView.setSelectedDataSource(null, fileNames);

			// Success count over agreement count plus a suffix, with only the count part red and
			// 20dp; for example 3 and 5 give "3/5" styled over indexes 0 to 3 and the suffix
			// plain.
			String record = detailArticle.getSuccessTimes() + "/"
					+ detailArticle.getXieyiTimes();
			SpannableString sp1 = new SpannableString(record + "次");
			sp1.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.color_default_light_red)), 0, record.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp1.setSpan(new AbsoluteSizeSpan(20, true), 0, record.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			recordTextView.setText(sp1);
			ckNameTextView.setText(detailArticle.getCkName());
			ckAddressTextView.setText(detailArticle.getCkAddress());
			// getSurplusTime() is converted by objToInt and shown as days and hours by
			// filterDeadline.
			SpannableString ss = filterDeadline(AppsCommonUtil
					.objToInt(detailArticle.getSurplusTime()));
			restTimeTextView.setText(ss);
			debtStatusTextView.setText(detailArticle.getStatusName());
			// getContact() "2" sets isCall, the on icon and the direct-contact note; any other
			// value clears all three.
			if ("2".equals(detailArticle.getContact())) {
				isCall = true;
				canCallImage.setBackgroundResource(R.drawable.on_icon);
				statusTextView.setText("本债权支持直接联系债权人");
			} else {
				isCall = false;
				canCallImage.setBackgroundResource(R.drawable.off_icon);
				statusTextView.setText("");
			}
			otherLayout.setVisibility(View.VISIBLE);
			// Both lists are refilled from the claim, then the block below copies the selected
			// tab's list into datasource with the same 0, 1 to 3 and more-than-3 rules as the tab
			// taps.
			weiyxList.clear();
			jieyxList.clear();
			weiyxList.addAll(detailArticle.getWeiyxList());
			jieyxList.addAll(detailArticle.getJieyxList());

			// The badge shows whenever getShouyaoStatus() is non-empty; INVISIBLE keeps its space
			// in the layout.
			if (!AppsCommonUtil.stringIsEmpty(detailArticle.getShouyaoStatus())) {
				unread_msg_number.setVisibility(View.VISIBLE);
			} else {
				unread_msg_number.setVisibility(View.INVISIBLE);
			}
			// 债权人被标记情况
			if (AppsCommonUtil.stringIsEmpty(detailArticle.getReportNum()) || AppsCommonUtil.stringIsEmpty(detailArticle.getReportType())) {
				// fragment8 appears only when both the report count and the report type are
				// present; the type is mapped to a stamp image by AppsFilter.filterReportType.
				fragment8.setVisibility(View.GONE);
			} else {
				fragment8.setVisibility(View.VISIBLE);
				stampTitleTextView.setText("债权人被" + detailArticle.getReportNum() + "人标记为");
				stampDescTextView.setText(detailArticle.getReportName());
				stampImageView.setBackgroundResource(AppsFilter.filterReportType(detailArticle.getReportType()));
			}
			// The alert panel shows getAlertMsg() when it is non-empty; closeLayout dismisses it
			// through closeWaring.
			if (AppsCommonUtil.stringIsEmpty(detailArticle.getAlertMsg())) {
				waringLayout.setVisibility(View.GONE);
			} else {
				waringLayout.setVisibility(View.VISIBLE);
				waringTextView.setText(detailArticle.getAlertMsg());
			}

			if (bondTab == 1) {
				bondTab1TextView
				.setTextColor(getResources()
						.getColor(
								R.color.color_default_tab_text));
				bondTab2TextView.setTextColor(getResources()
						.getColor(R.color.color_default_lightgray));
				datasource.clear();
				datasource.addAll(jieyxList);
				adapter.notifyDataSetChanged();
				dataListView.resetListViewHeightBasedOnChildren();
				bondTab1LineLayout.setVisibility(View.VISIBLE);
				bondTab2LineLayout.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
				if (jieyxList.size() > 3) {
					dataListView.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.VISIBLE);
					nockLayout.setVisibility(View.GONE);
				} else if (jieyxList.size() == 0) {
					nockLayout.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.GONE);
					dataListView.setVisibility(View.GONE);
				} else {
					dataListView.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.GONE);
					nockLayout.setVisibility(View.GONE);
				}
			} else if (bondTab == 2) {
				bondTab1TextView.setTextColor(getResources()
						.getColor(R.color.color_default_lightgray));
				bondTab2TextView
				.setTextColor(getResources()
						.getColor(
								R.color.color_default_tab_text));
				datasource.clear();
				datasource.addAll(weiyxList);
				adapter.notifyDataSetChanged();
				dataListView.resetListViewHeightBasedOnChildren();
				bondTab1LineLayout.setVisibility(View.GONE);
				bondTab2LineLayout.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.VISIBLE);
				if (weiyxList.size() > 3) {
					dataListView.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.VISIBLE);
					nockLayout.setVisibility(View.GONE);
				} else if (weiyxList.size() == 0) {
					nockLayout.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.GONE);
					dataListView.setVisibility(View.GONE);
				} else {
					dataListView.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.GONE);
					nockLayout.setVisibility(View.GONE);
				}
			}

			// Logged-out viewers get the read-only layout in the else branch; logged-in viewers
			// are split by ownership and user type below.
			if (AppsSessionCenter.isLogin(this)) {

				// isMyBond() also changes the layout: when the viewer is not the creditor it first
				// applies the read-only layout, which the collector branch then adjusts. An owner
				// whose user type is not "1" changes nothing, and a non-owner whose type is not
				// "2" keeps the read-only layout.
				int status = AppsCommonUtil.objToInt(detailArticle
						.getDebtStatus());

				// 查看是否是我的债权
				if (isMyBond()) {
					// 债权人进入
					if ("1".equals(memberArticle.getUserType())) {
						callButton.setText("联系催客");
						otherButton.setVisibility(View.GONE);
						backoutButton.setVisibility(View.GONE);
						sureChangeButton.setVisibility(View.GONE);
						orderButton.setVisibility(View.GONE);
						inviteOperButton.setVisibility(View.GONE);
						imButton.setVisibility(View.GONE);
						ckInfoLayout.setVisibility(View.VISIBLE);
						// Creditor layout by status: 1 and 2 show revokeButton with fragment3 and
						// fragment4; 3 depends on a pending change or extension; 4 shows fragment7
						// with the recovery question; 5 and 7 also hide cuishouLayout; values
						// outside 1 to 7 leave the views as they were.
						switch (status) {
						case 1:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.GONE);
							fragment3.setVisibility(View.VISIBLE);
							fragment4.setVisibility(View.VISIBLE);
							fragment5.setVisibility(View.GONE);
							fragment6.setVisibility(View.GONE);
							fragment7.setVisibility(View.GONE);
							callButton.setVisibility(View.GONE);
							revokeButton.setVisibility(View.VISIBLE);
							changeButton.setVisibility(View.GONE);
							delayButton.setVisibility(View.GONE);
							recoveryButton.setVisibility(View.GONE);
							againButton.setVisibility(View.GONE);
							contractButton.setVisibility(View.GONE);
							debtStatusTextView.setVisibility(View.VISIBLE);
							break;
						case 2:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.GONE);
							fragment3.setVisibility(View.VISIBLE);
							fragment4.setVisibility(View.VISIBLE);
							fragment5.setVisibility(View.GONE);
							fragment6.setVisibility(View.GONE);
							fragment7.setVisibility(View.GONE);
							callButton.setVisibility(View.GONE);
							revokeButton.setVisibility(View.VISIBLE);
							changeButton.setVisibility(View.GONE);
							delayButton.setVisibility(View.GONE);
							recoveryButton.setVisibility(View.GONE);
							againButton.setVisibility(View.GONE);
							contractButton.setVisibility(View.GONE);
							debtStatusTextView.setVisibility(View.VISIBLE);
							break;
						case 3:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.VISIBLE);
							fragment3.setVisibility(View.GONE);
							fragment4.setVisibility(View.GONE);
							fragment5.setVisibility(View.GONE);
							fragment6.setVisibility(View.GONE);
							fragment7.setVisibility(View.GONE);
							callButton.setVisibility(View.VISIBLE);
							revokeButton.setVisibility(View.GONE);
							recoveryButton.setVisibility(View.GONE);
							againButton.setVisibility(View.GONE);
							// A pending collector change (getChangeCk() "1") takes priority over a
							// pending extension (getGuoqiChange() "1"); only the extension case
							// opens fragment7 with accept and refuse buttons.
							if ("1".equals(detailArticle.getChangeCk())) {
								changeButton.setVisibility(View.GONE);
								delayButton.setVisibility(View.GONE);
								debtStatusTextView.setVisibility(View.VISIBLE);
								contractButton.setVisibility(View.GONE);
							} else if ("1".equals(detailArticle.getGuoqiChange())) {
								changeButton.setVisibility(View.GONE);
								delayButton.setVisibility(View.GONE);
								debtStatusTextView.setVisibility(View.GONE);
								contractButton.setVisibility(View.VISIBLE);
								fragment7.setVisibility(View.VISIBLE);
								handleTitleTextView.setText("催客申请延长催收时间");
								failButton.setText("不同意延期");
								successButton.setText("同意延期");
							} else {
								changeButton.setVisibility(View.VISIBLE);
								delayButton.setVisibility(View.GONE);
								debtStatusTextView.setVisibility(View.GONE);
								contractButton.setVisibility(View.VISIBLE);
							}
							break;
						// fragment7 here asks whether the money is back; failButton and
						// successButton then act on status 4 in the click listener.
						case 4:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.VISIBLE);
							fragment3.setVisibility(View.GONE);
							fragment4.setVisibility(View.GONE);
							fragment5.setVisibility(View.GONE);
							fragment6.setVisibility(View.GONE);
							fragment7.setVisibility(View.VISIBLE);
							callButton.setVisibility(View.VISIBLE);
							revokeButton.setVisibility(View.GONE);
							changeButton.setVisibility(View.GONE);
							delayButton.setVisibility(View.GONE);
							recoveryButton.setVisibility(View.GONE);
							againButton.setVisibility(View.GONE);
							contractButton.setVisibility(View.VISIBLE);
							debtStatusTextView.setVisibility(View.GONE);
							handleTitleTextView
							.setText("催客已确认完成催收，您是否已收回欠款？\n");
							failButton.setText("暂未收回");
							successButton.setText("确定收回");
							break;
						case 5:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.VISIBLE);
							fragment3.setVisibility(View.GONE);
							fragment4.setVisibility(View.GONE);
							fragment5.setVisibility(View.GONE);
							fragment6.setVisibility(View.GONE);
							fragment7.setVisibility(View.GONE);
							cuishouLayout.setVisibility(View.GONE);
							callButton.setVisibility(View.VISIBLE);
							revokeButton.setVisibility(View.GONE);
							changeButton.setVisibility(View.GONE);
							delayButton.setVisibility(View.GONE);
							recoveryButton.setVisibility(View.GONE);
							againButton.setVisibility(View.GONE);
							contractButton.setVisibility(View.GONE);
							debtStatusTextView.setVisibility(View.VISIBLE);
							break;
						case 6:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.GONE);
							fragment3.setVisibility(View.GONE);
							fragment4.setVisibility(View.GONE);
							fragment5.setVisibility(View.GONE);
							fragment6.setVisibility(View.GONE);
							fragment7.setVisibility(View.GONE);
							callButton.setVisibility(View.GONE);
							revokeButton.setVisibility(View.GONE);
							changeButton.setVisibility(View.GONE);
							delayButton.setVisibility(View.GONE);
							recoveryButton.setVisibility(View.GONE);
							againButton.setVisibility(View.GONE);
							contractButton.setVisibility(View.GONE);
							debtStatusTextView.setVisibility(View.VISIBLE);
							break;
						case 7:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.VISIBLE);
							fragment3.setVisibility(View.GONE);
							fragment4.setVisibility(View.GONE);
							fragment5.setVisibility(View.GONE);
							fragment6.setVisibility(View.GONE);
							fragment7.setVisibility(View.GONE);
							cuishouLayout.setVisibility(View.GONE);
							callButton.setVisibility(View.VISIBLE);
							revokeButton.setVisibility(View.GONE);
							changeButton.setVisibility(View.GONE);
							delayButton.setVisibility(View.GONE);
							recoveryButton.setVisibility(View.GONE);
							contractButton.setVisibility(View.GONE);
							debtStatusTextView.setVisibility(View.VISIBLE);
							// Re-posting is offered unless getIsAnew() is "2"; confirming opens
							// CCBondCreateActivity with request 9999, whose OK result closes this
							// screen.
							if ("2".equals(detailArticle.getIsAnew())) {
								againButton.setVisibility(View.GONE);
							} else {
								againButton.setVisibility(View.VISIBLE);
							}
							break;
						default:
							break;

						}
					}
				} else {
					// Reached by a non-owner with user type "2", after isMyBond applied the
					// read-only layout. Statuses 1 and 2 choose among ordering, withdrawing and
					// answering an invite; statuses 3 to 7 change anything only when isMyCK()
					// confirms the viewer is the assigned collector.
					if ("2".equals(memberArticle.getUserType())) {
						callButton.setText("联系债权人");
						revokeButton.setVisibility(View.GONE);
						changeButton.setVisibility(View.GONE);
						delayButton.setVisibility(View.GONE);
						recoveryButton.setVisibility(View.GONE);
						againButton.setVisibility(View.GONE);
						ckInfoLayout.setVisibility(View.GONE);
						switch (status) {
						case 1:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.GONE);
							fragment3.setVisibility(View.GONE);
							fragment4.setVisibility(View.GONE);
							fragment7.setVisibility(View.GONE);
							callButton.setVisibility(View.GONE);
							contractButton.setVisibility(View.GONE);
							debtStatusTextView.setVisibility(View.VISIBLE);
							orderButton.setVisibility(View.VISIBLE);
							otherButton.setVisibility(View.GONE);
							backoutButton.setVisibility(View.GONE);
							sureChangeButton.setVisibility(View.GONE);
							inviteOperButton.setVisibility(View.GONE);
							// Contact value "2" shows the chat button and fragment5 with the note
							// set earlier from getContact().
							if ("2".equals(detailArticle.getContact())) {// 直接联系
								imButton.setVisibility(View.VISIBLE);
								fragment5.setVisibility(View.VISIBLE);
							} else {
								imButton.setVisibility(View.GONE);
								fragment5.setVisibility(View.GONE);
							}

							// getBzjWindow() "2" shows fragment6; otherwise a positive
							// getFrontMoney() replaces the note in fragment5 with the deposit
							// amount already set.
							if ("2".equals(detailArticle.getBzjWindow())) {
								fragment6.setVisibility(View.VISIBLE);
							} else {
								fragment6.setVisibility(View.GONE);
								if (AppsCommonUtil.objToInt(detailArticle.getFrontMoney()) > 0) {
									statusTextView.setText("您已设置本单保证金"
											+ detailArticle.getFrontMoney()
											+ "元");
									fragment5.setVisibility(View.VISIBLE);
								}
							}
							break;
						case 2:
							fragment1.setVisibility(View.VISIBLE);
							fragment2.setVisibility(View.GONE);
							fragment3.setVisibility(View.GONE);
							fragment4.setVisibility(View.GONE);
							fragment7.setVisibility(View.GONE);
							contractButton.setVisibility(View.GONE);
							debtStatusTextView.setVisibility(View.VISIBLE);
							otherButton.setVisibility(View.GONE);
							sureChangeButton.setVisibility(View.GONE);

							// getWeituo() "1" shows callButton and inviteOperButton; else
							// getJiedan() "1" shows backoutButton; otherwise orderButton is shown,
							// and in the last two cases the contact value controls the chat
							// button.
							if ("1".equals(detailArticle.getWeituo())) {

								callButton.setVisibility(View.VISIBLE);
								backoutButton.setVisibility(View.GONE);
								inviteOperButton.setVisibility(View.VISIBLE);
								imButton.setVisibility(View.GONE);
								orderButton.setVisibility(View.GONE);
							} else if ("1".equals(detailArticle.getJiedan())) {
								callButton.setVisibility(View.GONE);
								backoutButton.setVisibility(View.VISIBLE);
								inviteOperButton.setVisibility(View.GONE);
								orderButton.setVisibility(View.GONE);
								if ("2".equals(detailArticle.getContact())) {// 直接联系
									imButton.setVisibility(View.VISIBLE);
									fragment5.setVisibility(View.VISIBLE);
								} else {
									imButton.setVisibility(View.GONE);
									fragment5.setVisibility(View.GONE);
								}
							} else {
								callButton.setVisibility(View.GONE);
								orderButton.setVisibility(View.VISIBLE);
								backoutButton.setVisibility(View.GONE);
								inviteOperButton.setVisibility(View.GONE);
								if ("2".equals(detailArticle.getContact())) {// 直接联系
									imButton.setVisibility(View.VISIBLE);
									fragment5.setVisibility(View.VISIBLE);
								} else {
									imButton.setVisibility(View.GONE);
									fragment5.setVisibility(View.GONE);
								}
							}

							if ("2".equals(detailArticle.getBzjWindow())) {
								fragment6.setVisibility(View.VISIBLE);
							} else {
								fragment6.setVisibility(View.GONE);
								if (AppsCommonUtil.objToInt(detailArticle.getFrontMoney()) > 0) {
									statusTextView.setText("您已设置本单保证金"
											+ detailArticle.getFrontMoney()
											+ "元");
									fragment5.setVisibility(View.VISIBLE);
								}
							}

							break;
						case 3:
							// isMyCK() applies the read-only layout when false, so other
							// collectors see only the basic panel and status text in statuses 3 to
							// 7.
							if (isMyCK()) {
								fragment1.setVisibility(View.VISIBLE);
								fragment2.setVisibility(View.VISIBLE);
								fragment3.setVisibility(View.GONE);
								fragment4.setVisibility(View.GONE);
								fragment5.setVisibility(View.GONE);
								fragment6.setVisibility(View.GONE);
								fragment7.setVisibility(View.GONE);
								imButton.setVisibility(View.GONE);
								callButton.setVisibility(View.VISIBLE);
								orderButton.setVisibility(View.GONE);
								backoutButton.setVisibility(View.GONE);
								sureChangeButton.setVisibility(View.GONE);
								inviteOperButton.setVisibility(View.GONE);
								// 如果是债权人申请换催客的操作
								if ("1".equals(detailArticle.getChangeCk())) {
									// A change request opens fragment7 with agree and refuse, and
									// sureChangeButton offers the same choice through popup type
									// 6.
									sureChangeButton.setVisibility(View.VISIBLE);
									otherButton.setVisibility(View.GONE);
									contractButton.setVisibility(View.VISIBLE);
									debtStatusTextView.setVisibility(View.GONE);
									fragment7.setVisibility(View.VISIBLE);
									handleTitleTextView.setText("债权人请求更换催客");
									failButton.setText("不同意更换");
									successButton.setText("同意更换");
								} else if ("1".equals(detailArticle
										.getGuoqiChange())) {
									contractButton.setVisibility(View.GONE);
									debtStatusTextView.setVisibility(View.VISIBLE);
								} else {
									sureChangeButton.setVisibility(View.GONE);
									otherButton.setVisibility(View.VISIBLE);
									debtStatusTextView
									.setVisibility(View.GONE);
									contractButton.setVisibility(View.VISIBLE);
								}
							}
							break;
						case 4:
							if (isMyCK()) {
								fragment1.setVisibility(View.VISIBLE);
								fragment2.setVisibility(View.VISIBLE);
								fragment3.setVisibility(View.GONE);
								fragment4.setVisibility(View.GONE);
								fragment5.setVisibility(View.GONE);
								fragment6.setVisibility(View.GONE);
								fragment7.setVisibility(View.GONE);
								imButton.setVisibility(View.GONE);
								callButton.setVisibility(View.VISIBLE);
								contractButton.setVisibility(View.GONE);
								debtStatusTextView.setVisibility(View.VISIBLE);
								orderButton.setVisibility(View.GONE);
								otherButton.setVisibility(View.GONE);
								backoutButton.setVisibility(View.GONE);
								sureChangeButton.setVisibility(View.GONE);
								inviteOperButton.setVisibility(View.GONE);
							}
							break;
						case 5:
							if (isMyCK()) {
								fragment1.setVisibility(View.VISIBLE);
								fragment2.setVisibility(View.GONE);
								fragment3.setVisibility(View.GONE);
								fragment4.setVisibility(View.GONE);
								fragment5.setVisibility(View.GONE);
								fragment6.setVisibility(View.GONE);
								fragment7.setVisibility(View.GONE);
								imButton.setVisibility(View.GONE);
								callButton.setVisibility(View.VISIBLE);
								contractButton.setVisibility(View.GONE);
								debtStatusTextView.setVisibility(View.VISIBLE);
								orderButton.setVisibility(View.GONE);
								otherButton.setVisibility(View.GONE);
								backoutButton.setVisibility(View.GONE);
								sureChangeButton.setVisibility(View.GONE);
								inviteOperButton.setVisibility(View.GONE);
							}
							break;
						case 6:
							if (isMyCK()) {
								fragment1.setVisibility(View.VISIBLE);
								fragment2.setVisibility(View.GONE);
								fragment3.setVisibility(View.GONE);
								fragment4.setVisibility(View.GONE);
								fragment5.setVisibility(View.GONE);
								fragment6.setVisibility(View.GONE);
								fragment7.setVisibility(View.GONE);
								imButton.setVisibility(View.GONE);
								callButton.setVisibility(View.GONE);
								contractButton.setVisibility(View.GONE);
								debtStatusTextView.setVisibility(View.VISIBLE);
								orderButton.setVisibility(View.VISIBLE);
								otherButton.setVisibility(View.GONE);
								backoutButton.setVisibility(View.GONE);
								sureChangeButton.setVisibility(View.GONE);
								inviteOperButton.setVisibility(View.GONE);
							}
							break;
						case 7:
							if (isMyCK()) {
								fragment1.setVisibility(View.VISIBLE);
								fragment2.setVisibility(View.GONE);
								fragment3.setVisibility(View.GONE);
								fragment4.setVisibility(View.GONE);
								fragment5.setVisibility(View.GONE);
								fragment6.setVisibility(View.GONE);
								fragment7.setVisibility(View.GONE);
								imButton.setVisibility(View.GONE);
								callButton.setVisibility(View.VISIBLE);
								contractButton.setVisibility(View.GONE);
								debtStatusTextView.setVisibility(View.VISIBLE);
								orderButton.setVisibility(View.GONE);
								otherButton.setVisibility(View.GONE);
								backoutButton.setVisibility(View.GONE);
								sureChangeButton.setVisibility(View.GONE);
								inviteOperButton.setVisibility(View.GONE);

							}
							break;
						default:
							break;
						}
					}
				}
			} else {
				// Logged-out viewers see fragment1 and the status text, with the thirteen
				// role-dependent buttons hidden.
				fragment1.setVisibility(View.VISIBLE);
				fragment2.setVisibility(View.GONE);
				fragment3.setVisibility(View.GONE);
				fragment4.setVisibility(View.GONE);
				fragment5.setVisibility(View.GONE);
				fragment6.setVisibility(View.GONE);
				fragment7.setVisibility(View.GONE);
				debtStatusTextView.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.GONE);
				revokeButton.setVisibility(View.GONE);
				changeButton.setVisibility(View.GONE);
				delayButton.setVisibility(View.GONE);
				recoveryButton.setVisibility(View.GONE);
				againButton.setVisibility(View.GONE);
				contractButton.setVisibility(View.GONE);
				otherButton.setVisibility(View.GONE);
				backoutButton.setVisibility(View.GONE);
				sureChangeButton.setVisibility(View.GONE);
				orderButton.setVisibility(View.GONE);
				inviteOperButton.setVisibility(View.GONE);
				imButton.setVisibility(View.GONE);
			}
			// Scrolls back to the top and reveals the content and bottom bar, which are made
			// visible only here once data has been applied.
			containerScrollView.scrollTo(0, 0);
			contentLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 查看债权是否是债权人自身债权，不是则隐藏操作按钮.
	 */
	private boolean isMyBond() {
		// The viewer owns the claim when the session member id equals getZqUid().
		if (detailArticle != null && AppsSessionCenter.getCurrentMemberId(this).equals(
				detailArticle.getZqUid())) {
			return true;
		} else {
			// On false this applies the same read-only layout as the logged-out case, hiding
			// fragment2 to fragment7 and the same thirteen buttons.
			fragment1.setVisibility(View.VISIBLE);
			fragment2.setVisibility(View.GONE);
			fragment3.setVisibility(View.GONE);
			fragment4.setVisibility(View.GONE);
			fragment5.setVisibility(View.GONE);
			fragment6.setVisibility(View.GONE);
			fragment7.setVisibility(View.GONE);
			debtStatusTextView.setVisibility(View.VISIBLE);
			callButton.setVisibility(View.GONE);
			revokeButton.setVisibility(View.GONE);
			changeButton.setVisibility(View.GONE);
			delayButton.setVisibility(View.GONE);
			recoveryButton.setVisibility(View.GONE);
			againButton.setVisibility(View.GONE);
			contractButton.setVisibility(View.GONE);
			otherButton.setVisibility(View.GONE);
			backoutButton.setVisibility(View.GONE);
			sureChangeButton.setVisibility(View.GONE);
			orderButton.setVisibility(View.GONE);
			inviteOperButton.setVisibility(View.GONE);
			imButton.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * 查看当前是否是催客，不是则隐藏操作按钮
	 */
	private boolean isMyCK() {
		// Same test against getCkUid(), that is whether the viewer is the collector assigned to
		// the claim.
		if (detailArticle != null && AppsSessionCenter.getCurrentMemberId(this).equals(
				detailArticle.getCkUid())) {
			return true;
		} else {
			// On false this applies the read-only layout, except that fragment7 is left as it is.
			fragment1.setVisibility(View.VISIBLE);
			fragment2.setVisibility(View.GONE);
			fragment3.setVisibility(View.GONE);
			fragment4.setVisibility(View.GONE);
			fragment5.setVisibility(View.GONE);
			fragment6.setVisibility(View.GONE);
			debtStatusTextView.setVisibility(View.VISIBLE);
			callButton.setVisibility(View.GONE);
			revokeButton.setVisibility(View.GONE);
			changeButton.setVisibility(View.GONE);
			delayButton.setVisibility(View.GONE);
			recoveryButton.setVisibility(View.GONE);
			againButton.setVisibility(View.GONE);
			contractButton.setVisibility(View.GONE);
			otherButton.setVisibility(View.GONE);
			backoutButton.setVisibility(View.GONE);
			sureChangeButton.setVisibility(View.GONE);
			orderButton.setVisibility(View.GONE);
			inviteOperButton.setVisibility(View.GONE);
			imButton.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * Posts Cuicui/adCollection with wishStatus "1" to add the claim to favorites or "2" to remove
	 * it, and on error 0 shows a toast and reloads so getColl() and the icon update.
	 */
	public void collect(final String wishStatus, final String collectId) {

		if (httpRequest.isLoading()) {

			return;
		}

		// The loading and result texts depend on wishStatus: "1" for adding, any other value for
		// removing.
		showLoading2(this, "1".equals(wishStatus) ? "收藏中..." : "取消中...");

		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("objId", collectId);
		params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
		params.put("app", "android");
		params.put("wishStatus", wishStatus);

		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, final String responseData, String key) {

				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

					public Object callback() {

						return AppsArticle
								.toArticle(responseData);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					public void callback(Object obj) {
						try {
							if (obj != null) {
								AppsArticle result = (AppsArticle) obj;

								int error = AppsCommonUtil.objToInt(result
										.getError());
								if (error == 0) {

									AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT,
											"1".equals(wishStatus) ? "收藏成功"
													: "取消成功");
									initData(false);
								} else {
									AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT,
											result.getMsg());
								}
							} else {
								AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT,
										"1".equals(wishStatus) ? "收藏失败，请检查网络"
												: "取消失败，请检查网络");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						stopLoading2();

					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String key) {
				stopLoading2();

				AppsToast.toast(CCBondDetailActivity.this, Toast.LENGTH_SHORT,
						"1".equals(wishStatus) ? "收藏失败，请检查网络"
								: "取消失败，请检查网络");
			}
		}, "Cuicui/adCollection", params, "Cuicui/adCollection");

	}

	/**
	 * 关闭消息提示.
	 *
	 */
	public void closeWaring() {

		// Dismisses the server alert by posting Debt/closeMsg with this screen's page mark; the
		// response's error code is not acted on, and waringLayout is hidden on success and failure
		// alike.
		if (httpRequest.isLoading()) {

			return;
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
		params.put("app", "android");
		params.put("pageMark", "debtDetails");

		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, final String responseData, String key) {

				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

					public Object callback() {

						return AppsArticle
								.toArticle(responseData);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					public void callback(Object obj) {
						try {
							if (obj != null) {
								AppsArticle result = (AppsArticle) obj;
								AppsCommonUtil.objToInt(result.getError());
							}
							waringLayout.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						stopLoading2();

					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String key) {
				// Hidden on failure as well, so the alert goes away even without a network.
				waringLayout.setVisibility(View.GONE);
			}
		}, "Debt/closeMsg", params, "Debt/closeMsg");
	}

	/**
	 * 注冊广播.
	 *
	 * @param register
	 *            true表示注册，false表示注销
	 */
	public void registerSelectTabBoradcastReceiver(boolean register) {
		try {
			// The filter listens only for RECEIVE_BOND_CHANGE_STATUS; exceptions in either
			// direction, such as unregistering a receiver that is not registered, are caught and
			// printed.
			if (register) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter
				.addAction("RECEIVE_BOND_CHANGE_STATUS");
				AppsCommonUtil.registerAppReceiver(this, pushBrodcast, myIntentFilter);
			} else {
				unregisterReceiver(pushBrodcast);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 债权截止日处理
	 *
	 */
	public SpannableString filterDeadline(long s) {
		String m, h, d;
		// Splits a remaining time in seconds into whole days, hours within the day and minutes
		// within the hour; for example 200000 gives 2 days, 7 hours and 33 minutes.
		m = (int) ((s / 60) % 60) + "";
		h = (int) ((s / 60 / 60) % 24) + "";
		d = (int) (s / 60 / 60 / 24) + "";
		// Minutes are only logged; the returned text carries days and hours.
		AppsLog.e("==deadline==", "|" + d + "天" + h + "时" + m + "分");
		// 剩余时间:
		SpannableString ss = new SpannableString(d + "天" + h + "小 时");
		// Only the digits are styled red at 20dp: the day number from 0 to d.length(), and the
		// hour number starting just after the day character; for 200000 the spans cover indexes 0
		// to 1 and 2 to 3.
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.color_default_light_red)), 0, d.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(20, true), 0, d.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.color_default_light_red)),
						(d + "天").length(), (d + "天").length() + h.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new AbsoluteSizeSpan(20, true),
				(d + "天").length(),
				(d + "天").length() + h.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
