/*
 * Shows the detail page for one ck member within a zq. onCreate reads the ckUid and zqId extras,
 * builds the views, wires the listeners and then calls initData. initData loads "Ck/ckDetails",
 * first from the cache while nothing is shown yet and then from the network. parseJson turns the
 * JSON into an AppsArticle on a background callback and passes its inner data to updateUI, which
 * fills the page and picks which buttons to show. Clicks lead to collect, to mHelper's bond calls
 * or to other screens, whose results return through onActivityResult with request codes 1000 and
 * 2000.
 */
package com.qualador.shell.qualador.activity.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.filter.AppsActionPopupMenu;
import apps.filter.AppsDateWheelActivity;
import apps.filter.AppsPopupMenu;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsListView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.cash.CCCashProtocolActivity;
import com.qualador.shell.qualador.activity.comment.CCCommentListActivity;
import com.qualador.shell.qualador.activity.filter.CCBondChooseActivity;
import com.qualador.shell.qualador.activity.im.hyphenate.ui.ChatActivity;
import com.qualador.shell.qualador.activity.news.CCWebHtmlActivity;
import com.qualador.shell.qualador.activity.report.CCReportCKActivity;
import com.qualador.shell.qualador.activity.share.CCShareMenuActivity;
import com.qualador.shell.qualador.adapter.comment.CCCommentListAdatper;
import com.qualador.shell.qualador.httpHelper.bond.CCBondHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬赏接单人详情页
 * 
 */
public class CCMemberDetailActivity extends AppsRootActivity {
	/**
	 * Latest detail record, set by updateUI. The click and menu handlers read it, and initData
	 * reads the cache only while it is still null.
	 */
	private AppsArticle memberArticle;

	/**
	 * Both default to "" and are replaced only by non-null intent extras. They are sent as request
	 * params, and zqId is also handed to mHelper.
	 */
	private String ckUid = "";
	private String zqId = "";
	private View headLayout;
	private TextView recordTextView;
	private TextView ckNameTextView;
	private TextView ckAddressTextView;
	private TextView ckDesTextView;
	private Button weituoButton;
	private LinearLayout contentLayout;
	private ImageView rightImageView;
	private TextView companyNoTextView;
	private RelativeLayout statusLayout;
	private TextView statusTextView;
	private RelativeLayout operateLayout;
	private RelativeLayout companyNoLayout;
	private RelativeLayout companyImageLayout;
	private AppsCacheImageView companyImageView;
	private LinearLayout questionLayout;
	private RelativeLayout bailLayout;
	private TextView bailTextView;
	private TextView stepTextView;
	private Button callButton;
	private Button recallButton;
	private Button inviteButton;
	/**
	 * Runs the bond actions (sure, refuse, annul). Their outcome comes back through the
	 * BondHttpListener set in initListener.
	 */
	private CCBondHttpHelper mHelper;
	/**
	 * Shown with type 1 from weituoButton and type 2 from callButton. Its item listener branches
	 * on that same type.
	 */
	private AppsPopupMenu popupMenu;
	private RelativeLayout promptLayout;
	private ImageView prompt1;
	/**
	 * Design size of the prompt image, scaled by fitSize in initView. promptSize then holds the
	 * width at index 0 and the height at index 1.
	 */
	private int PROMPT_WIDHT = 320;
	private int PROMPT_HEIGHT = 568;
	private int[] promptSize = null;
	private TextView lastLoginTimeTextView;
	private TextView lastGetTimeTextView;
	/**
	 * The five rating star images, filled from the grade in updateUI.
	 */
	private ImageView start1;
	private ImageView start2;
	private ImageView start3;
	private ImageView start4;
	private ImageView start5;
	private AppsListView commentListView;
	private Button commentMoreButton;
	private CCCommentListAdatper adapter;
	private TextView ckName2TextView;
	/**
	 * Backs the comment adapter. updateUI clears and refills this same list instance, because the
	 * adapter was built on it.
	 */
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>();
	private RelativeLayout downLayout;
	private LinearLayout basicsLayout;
	private LinearLayout timeLayout;
	private LinearLayout commentLayout;
	private RelativeLayout otherLayout;
	/**
	 * Opened from otherLayout with type 1 or type 2, depending on the record's menuButton value.
	 */
	private AppsActionPopupMenu actionPopupMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_detail);
		// The navigation title below is fixed; only the extras vary between launches.
		initBackListener(false);

		actionPopupMenu = new AppsActionPopupMenu(this);

		setNavigationBarTitle("催客详情");
		// A missing extras bundle or a missing key leaves the "" defaults in place.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("ckUid") != null) {
				this.ckUid = getIntent().getExtras().getString("ckUid");
			}
			if (getIntent().getExtras().get("zqId") != null) {
				this.zqId = getIntent().getExtras().getString("zqId");
			}
		}
		// Order matters here. initView creates mHelper and the views that initListener attaches
		// to, and initData runs last with true so the loading dialog is shown.
		initView();
		initListener();
		initData(true);
	}

	private void initView() {
		// mHelper gets zqId here, so onCreate must read the intent extras before calling initView.
		mHelper = new CCBondHttpHelper(this);
		mHelper.setZqId(zqId);
		recordTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.recordTextView);
		ckNameTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.ckNameTextView);
		ckAddressTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.ckAddressTextView);
		ckDesTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.ckDesTextView);
		weituoButton = AppsUIFactory.defaultFactory()
				.findButtonById(this, R.id.weituoButton);
		contentLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.contentLayout);
		rightImageView = AppsUIFactory.defaultFactory()
				.findImageViewById(this, R.id.rightImageView);
		companyNoTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.companyNoTextView);
		statusLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.statusLayout);
		statusTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.statusTextView);
		operateLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.operateLayout);
		companyNoLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.companyNoLayout);
		companyImageLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.companyImageLayout);
		companyImageView = (AppsCacheImageView) AppsUIFactory.defaultFactory()
				.findViewById(this, R.id.companyImageView);
		questionLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.questionLayout);
		bailLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.bailLayout);
		bailTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.bailTextView);
		stepTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.stepTextView);
		callButton = AppsUIFactory.defaultFactory()
				.findButtonById(this, R.id.callButton);
		weituoButton = AppsUIFactory.defaultFactory()
				.findButtonById(this, R.id.weituoButton);
		recallButton = AppsUIFactory.defaultFactory()
				.findButtonById(this, R.id.recallButton);
		popupMenu = new AppsPopupMenu(this);
		inviteButton = AppsUIFactory.defaultFactory()
				.findButtonById(this, R.id.inviteButton);

		// Scales the 320x568 design size to the screen. The result is applied below as prompt1's
		// width and height.
		promptSize = AppsCommonUtil.fitSize(this, PROMPT_WIDHT, PROMPT_HEIGHT);
		promptLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.promptLayout);
		prompt1 = AppsUIFactory.defaultFactory().findImageViewById(
				this, R.id.prompt1);
		// The cast requires prompt1's parent in the layout to be a RelativeLayout.
		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) prompt1
				.getLayoutParams();
		p1.width = promptSize[0];
		p1.height = promptSize[1];
		prompt1.setLayoutParams(p1);

		lastLoginTimeTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.lastLoginTimeTextView);
		lastGetTimeTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.lastGetTimeTextView);

		start1 = AppsUIFactory.defaultFactory().findImageViewById(
				this, R.id.start1);
		start2 = AppsUIFactory.defaultFactory().findImageViewById(
				this, R.id.start2);
		start3 = AppsUIFactory.defaultFactory().findImageViewById(
				this, R.id.start3);
		start4 = AppsUIFactory.defaultFactory().findImageViewById(
				this, R.id.start4);
		start5 = AppsUIFactory.defaultFactory().findImageViewById(
				this, R.id.start5);
		commentMoreButton = AppsUIFactory.defaultFactory()
				.findButtonById(this, R.id.commentMoreButton);

		ckName2TextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.ckName2TextView);

		downLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.downLayout);
		basicsLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.basicsLayout);
		timeLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.timeLayout);
		commentLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.commentLayout);

		// The adapter is created only once, on the shared datasource list.
		if (adapter == null) {
			adapter = new CCCommentListAdatper(this, 0, 0, datasource);
			adapter.setInMember(true);
		}
		commentListView = (AppsListView) AppsUIFactory.defaultFactory()
				.findViewById(this, R.id.commentListView);
		// A transparent cache hint and no dividers. The list is not focusable, so it does not take
		// focus from the rest of the page.
		commentListView.setCacheColorHint(Color.parseColor("#00000000"));
		commentListView.setDivider(null);
		commentListView.setDividerHeight(0);
		commentListView.setFadingEdgeLength(0);
		commentListView.setFocusable(false);
		commentListView.setAdapter(adapter);

		otherLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.otherLayout);
		headLayout = AppsUIFactory.defaultFactory().findViewById(this,
				R.id.head);
	}

	private void initData(final boolean show) {
		// Skipped entirely while httpRequest is busy, so a call made during another request is
		// dropped rather than queued.
		if (!httpRequest.isLoading()) {
			if (show)
				showLoading2(this, "加载中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("ckUid", this.ckUid);
			params.put("zqId", zqId);
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token",
					AppsSessionCenter.getCurrentMemberIdKey(this));

			// The cache is read only on the first load. The key is the URL built from the same
			// params, and save=false stops this cached copy from being written back.
			if (memberArticle == null) {
				String url = httpRequest.toUrl("Ck/ckDetails", params);
				String json = AppsCacheManager.defaultManager()
						.getJsonFromCache(this, url, "");
				if (!AppsCommonUtil.stringIsEmpty(json)) {
					parseJson(true, url, json, false);
				}
			}

			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, String responseData, String key) {
					// A network result is parsed with save=true, so its raw JSON is cached under
					// the request's absolute URL.
					parseJson(show, request.absoluteUrl, responseData, true);
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					// On failure the loading dialog is only hidden. No message is shown, and any
					// content already drawn from the cache stays on screen.
					stopLoading2();
				}

			}, "Ck/ckDetails", params, "Ck/ckDetails");
		}
	}

	/**
	 * Parses the JSON on a background callback and applies the result on a foreground callback. An
	 * error code of 0 leads to updateUI with the inner data; any other code toasts the server's
	 * msg. A null parse result is ignored.
	 */
	public void parseJson(final boolean show, final String url,
			final String json, final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object obj) {
				if (obj != null) {
					try {
						// The cache write happens before the error code is checked, so any
						// response that parses is stored.
						if (save) {
							AppsCacheManager.defaultManager().save(
									CCMemberDetailActivity.this, url, "", json,
									1);
						}
						AppsArticle data = (AppsArticle) obj;
						int error = AppsCommonUtil.objToInt(data.getError());
						if (error == 0) {
							updateUI(data.getData(), show);
						} else {
							AppsToast.toast(CCMemberDetailActivity.this, Toast.LENGTH_SHORT,
									data.getMsg());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		stopLoading2();

	}

	private void updateUI(AppsArticle dataSource, boolean show) {
		// The field is replaced even when the new value is null. A null value skips every view
		// update below.
		memberArticle = dataSource;
		if (memberArticle != null) {
			// With successTimes 3 and xieyiTimes 5, record is "3/5" and the text is "3/5次". Both
			// spans cover indices 0 to 3, so only "3/5" is dark red at 20dp.
			String record = memberArticle.getSuccessTimes() + "/"
					+ memberArticle.getXieyiTimes();
			SpannableString sp1 = new SpannableString(record + "次");
			sp1.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.color_default_dark_red)), 0, record.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp1.setSpan(new AbsoluteSizeSpan(20, true), 0, record.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			recordTextView.setText(sp1);

			companyImageView.startLoadImage(memberArticle.getCompanyImgThumb(),
					0, true);
			// This status text is overwritten later, with a prefix, when fromType is "1" or "3".
			statusTextView
					.setText(AppsFilter.filterFromType(memberArticle
							.getFromType()));
			ckNameTextView.setText(memberArticle.getCkName());
			ckAddressTextView.setText(memberArticle.getCkCity());
			ckDesTextView
					.setText((AppsCommonUtil.stringIsEmpty(memberArticle
							.getDes())) ? "暂无简介" : memberArticle.getDes());
			contentLayout.setVisibility(View.VISIBLE);
			lastLoginTimeTextView.setText(memberArticle.getLoginTime());
			lastGetTimeTextView.setText(memberArticle.getJiedanLastTime());
			// The list is cleared before the new comments are added. Its height is reset after
			// notifyDataSetChanged, and the more button shows only when there is at least one
			// comment.
			datasource.clear();
			ckName2TextView.setText(memberArticle.getCkName());
			datasource.addAll(memberArticle.getCommentList());
			adapter.notifyDataSetChanged();
			commentListView.resetListViewHeightBasedOnChildren();
			if (datasource.size() > 0) {
				commentMoreButton.setVisibility(View.VISIBLE);
			} else {
				commentMoreButton.setVisibility(View.GONE);
			}

			// A firstPage of 0 hides the prompt overlay and 1 shows it. Any other value leaves its
			// visibility as it was.
			switch (AppsCommonUtil.objToInt(memberArticle.getFirstPage())) {
			case 0:// 已经提示过了或者不是第一页（撮客接单提示）
				prompt1.setVisibility(View.GONE);
				promptLayout.setVisibility(View.GONE);
				break;
			case 1:// 要提示撮客接单提示
				prompt1.setVisibility(View.VISIBLE);
				promptLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			otherLayout.setVisibility(View.VISIBLE);
			
			// A type of 1 hides the company image and number rows. Any other value shows both and
			// fills in the company number.
			if(AppsCommonUtil.objToInt(memberArticle.getType())==1) {
				companyImageLayout.setVisibility(View.GONE);
				companyNoLayout.setVisibility(View.GONE);
			} else {
				companyNoTextView.setText(memberArticle.getCompanyNumber());
				companyImageLayout.setVisibility(View.VISIBLE);
				companyNoLayout.setVisibility(View.VISIBLE);
			}

			// Member type "2" hides weituoButton here. The fromType branches below can set its
			// visibility again.
			if ("2".equals(AppsSessionCenter.getCurrentMemberType(this))) {
				weituoButton.setVisibility(View.GONE);
			} else {
				weituoButton.setVisibility(View.VISIBLE);
			}

			// A coll of "1" selects the collection2 icon. Separately, a collStatus of "1" calls
			// initRightListener(false); any other value calls it with true.
			if ("1".equals(memberArticle.getColl())) {
				rightImageView.setBackgroundResource(R.drawable.collection2);
			} else {
				rightImageView.setBackgroundResource(R.drawable.collection);
			}

			if ("1".equals(memberArticle.getCollStatus())) {
				initRightListener(false);
			} else {
				initRightListener(true);
			}

			// fromType sets the operate panel. "1" shows only recallButton. "2" and "3" show
			// weituo and call; "2" also hides the status row.
			if ("1".equals(memberArticle.getFromType())) {
				statusTextView.setText("催客接单状态"
						+ AppsFilter.filterFromType(memberArticle.getFromType()));
				stepTextView.setText(AppsFilter.filterStepFromType(memberArticle
						.getFromType()));
				statusLayout.setVisibility(View.VISIBLE);
				operateLayout.setVisibility(View.VISIBLE);
				recallButton.setVisibility(View.VISIBLE);
				weituoButton.setVisibility(View.GONE);
				callButton.setVisibility(View.GONE);
				bailLayout.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
			} else if ("2".equals(memberArticle.getFromType())) {
				stepTextView.setText(AppsFilter.filterStepFromType(memberArticle
						.getFromType()));
				statusLayout.setVisibility(View.GONE);
				operateLayout.setVisibility(View.VISIBLE);
				recallButton.setVisibility(View.GONE);
				weituoButton.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.VISIBLE);
				bailLayout.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
				// A frontMoney of "50" shows "50元" in a visible bail row. A value of 0 leaves the
				// row hidden, as set just above.
				if (AppsCommonUtil.objToInt(memberArticle.getFrontMoney()) > 0) {
					bailTextView.setText(memberArticle.getFrontMoney() + "元");
					bailLayout.setVisibility(View.VISIBLE);
				}
			} else if ("3".equals(memberArticle.getFromType())) {
				statusTextView.setText("催客接单状态"
						+ AppsFilter.filterFromType(memberArticle.getFromType()));
				stepTextView.setText(AppsFilter.filterStepFromType(memberArticle
						.getFromType()));
				statusLayout.setVisibility(View.VISIBLE);
				operateLayout.setVisibility(View.VISIBLE);
				recallButton.setVisibility(View.GONE);
				weituoButton.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.VISIBLE);
				bailLayout.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
				if (AppsCommonUtil.objToInt(memberArticle.getFrontMoney()) > 0) {
					bailTextView.setText(memberArticle.getFrontMoney() + "元");
					bailLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// For any other fromType, a guest or a logged-in member of type "1" sees only
				// inviteButton. Other logged-in member types get no operate panel.
				statusLayout.setVisibility(View.GONE);
				bailLayout.setVisibility(View.GONE);
				if (AppsSessionCenter.isLogin(this)) {
					if ("1".equals(AppsSessionCenter
							.getCurrentMemberType(this))) {
						stepTextView.setVisibility(View.GONE);
						statusLayout.setVisibility(View.GONE);
						recallButton.setVisibility(View.GONE);
						weituoButton.setVisibility(View.GONE);
						callButton.setVisibility(View.GONE);
						inviteButton.setVisibility(View.VISIBLE);
						operateLayout.setVisibility(View.VISIBLE);
					} else {
						operateLayout.setVisibility(View.GONE);
					}
				} else {
					stepTextView.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);
					recallButton.setVisibility(View.GONE);
					weituoButton.setVisibility(View.GONE);
					callButton.setVisibility(View.GONE);
					inviteButton.setVisibility(View.VISIBLE);
					operateLayout.setVisibility(View.VISIBLE);
				}
			}

			// The grade counts half stars: start is the number of full stars and half adds one
			// half star. A grade of 7 gives start 3 and half 1, so stars one to three are on, four
			// is half and five is off.
			int grade = AppsCommonUtil.objToInt(memberArticle.getGrade());
			int start = grade / 2;
			int half = grade % 2;
			// A start of 0 (grade 0 or 1) or above 5 falls to default. In that case the stars keep
			// their previous images.
			switch (start) {
			case 1:
				start1.setBackgroundResource(R.drawable.stars_on);
				start2.setBackgroundResource(R.drawable.stars_off);
				start3.setBackgroundResource(R.drawable.stars_off);
				start4.setBackgroundResource(R.drawable.stars_off);
				start5.setBackgroundResource(R.drawable.stars_off);
				if (half > 0)
					start2.setBackgroundResource(R.drawable.stars_half);
				break;
			case 2:
				start1.setBackgroundResource(R.drawable.stars_on);
				start2.setBackgroundResource(R.drawable.stars_on);
				start3.setBackgroundResource(R.drawable.stars_off);
				start4.setBackgroundResource(R.drawable.stars_off);
				start5.setBackgroundResource(R.drawable.stars_off);
				if (half > 0)
					start3.setBackgroundResource(R.drawable.stars_half);
				break;
			case 3:
				start1.setBackgroundResource(R.drawable.stars_on);
				start2.setBackgroundResource(R.drawable.stars_on);
				start3.setBackgroundResource(R.drawable.stars_on);
				start4.setBackgroundResource(R.drawable.stars_off);
				start5.setBackgroundResource(R.drawable.stars_off);
				if (half > 0)
					start4.setBackgroundResource(R.drawable.stars_half);
				break;
			case 4:
				start1.setBackgroundResource(R.drawable.stars_on);
				start2.setBackgroundResource(R.drawable.stars_on);
				start3.setBackgroundResource(R.drawable.stars_on);
				start4.setBackgroundResource(R.drawable.stars_on);
				start5.setBackgroundResource(R.drawable.stars_off);
				if (half > 0)
					start5.setBackgroundResource(R.drawable.stars_half);
				break;
			case 5:
				start1.setBackgroundResource(R.drawable.stars_on);
				start2.setBackgroundResource(R.drawable.stars_on);
				start3.setBackgroundResource(R.drawable.stars_on);
				start4.setBackgroundResource(R.drawable.stars_on);
				start5.setBackgroundResource(R.drawable.stars_on);
				if (half > 0)
					start5.setBackgroundResource(R.drawable.stars_half);
				break;
			default:
				break;
			}

			// A userDown of "1" shows only downLayout and hides the basics, time and comment
			// sections. Any other value does the reverse.
			if ("1".equals(memberArticle.getUserDown())) {
				downLayout.setVisibility(View.VISIBLE);
				basicsLayout.setVisibility(View.GONE);
				timeLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
			} else {
				downLayout.setVisibility(View.GONE);
				basicsLayout.setVisibility(View.VISIBLE);
				timeLayout.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * @param wishStatus
	 *            1收藏，2取消收藏
	 */
	public void collect(final String wishStatus, String collectId) {
		// Does nothing while another request is loading. A wishStatus of "1" collects and "2"
		// cancels, and it picks the loading, success and failure texts. collectId is sent as
		// objId.
		if (!httpRequest.isLoading()) {
			showLoading2(this, "1".equals(wishStatus) ? "收藏中..." : "取消中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId",
					AppsSessionCenter.getCurrentMemberId(CCMemberDetailActivity.this));
			params.put("objId", collectId);
			params.put("token",
					AppsSessionCenter.getCurrentMemberIdKey(this));
			params.put("app", "android");
			params.put("wishStatus", wishStatus);
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, String responseData, String key) {
					AppsSynCallback.call(
							new AppsSynCallback.BackgroundCallback() {

								@Override
								public Object callback() {
									// The response is parsed off the main thread, like in
									// parseJson.
									return AppsArticle.toArticle(responseData);
								}
							}, new AppsSynCallback.ForegroundCallback() {

								@Override
								public void callback(Object obj) {
									try {
										// A null parse result is treated as a network failure, and
										// the toast matches wishStatus.
										if (obj != null) {
											AppsArticle data = (AppsArticle) obj;
											int result = AppsCommonUtil
													.objToInt(data.getError());
											if (result == 0) {
												AppsToast
														.toast(CCMemberDetailActivity.this,
																Toast.LENGTH_SHORT, "1".equals(
																		wishStatus) ? "收藏成功"
																		: "取消成功");
												// After a success the details are reloaded without
												// the dialog, so the coll icon and the next toggle
												// reflect the new state.
												initData(false);
											} else {
												AppsToast.toast(CCMemberDetailActivity.this,
														Toast.LENGTH_SHORT,
														data.getMsg());
											}
										} else {
											AppsToast.toast(CCMemberDetailActivity.this,
												Toast.LENGTH_SHORT, "1".equals(wishStatus) ? "收藏失败，请检查网络"
														: "取消失败，请检查网络");
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}

									// Loading is hidden only after the result has been handled,
									// including the error and null paths.
									stopLoading2();
								}
							});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					stopLoading2();
					AppsToast.toast(CCMemberDetailActivity.this,
						Toast.LENGTH_SHORT, "1".equals(wishStatus) ? "收藏失败，请检查网络"
								: "取消失败，请检查网络");
				}
			}, "Cuicui/adCollection", params, "Cuicui/adCollection");
		}
	}

	private void initListener() {
		mHelper.setListener(new CCBondHttpHelper.BondHttpListener() {

			@Override
			public void OnSuccess(AppsArticle data) {
				// The response is unwrapped to its inner data first. A non-empty indentSn opens
				// the cash protocol screen with request 2000.
				data = data.getData();
				if (!AppsCommonUtil.stringIsEmpty(data.getIndentSn())) {
					Intent intent = new Intent(CCMemberDetailActivity.this,
							CCCashProtocolActivity.class);
					intent.putExtra("zqId", zqId);
					intent.putExtra("ckId", ckUid);
					intent.putExtra("order", data);
					startActivityForResult(intent, 2000);
				} else {
					// Without an order, the page waits one second and then returns RESULT_OK with
					// its own launch intent, then closes.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							setResult(RESULT_OK, getIntent());
							finish();
						}
					}, 1000);
				}
			}

			// The helper's lifecycle hooks work together. OnExecuteBefore shows the sending
			// dialog, onSuccessFinish and OnFail hide it, and onFailFinish adds the network toast.
			@Override
			public void OnFail() {
				stopLoading2();
			}

			@Override
			public void OnExecuteBefore() {
				showLoading2(CCMemberDetailActivity.this, "发送中...");

			}

			@Override
			public void onSuccessFinish() {
				stopLoading2();
			}

			@Override
			public void onFailFinish() {
				AppsToast.toast(CCMemberDetailActivity.this, Toast.LENGTH_SHORT,
						"发送失败，请检查网络");
			}
		});

		// The navigation right button toggles the collection. A coll of "1" sends "2" to cancel,
		// and any other value sends "1", both for the record's ckUid.
		AppsUIFactory.defaultFactory().findRelativeLayoutById(this,
				R.id.nav_rightButton_layout, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String coll = memberArticle.getColl();
						collect("1".equals(coll) ? "2" : "1",
								memberArticle.getCkUid());
					}

				});
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every click below runs only when checkDirectLogin returns true.
				if (AppsSessionCenter.checkDirectLogin(CCMemberDetailActivity.this)) {
					switch (v.getId()) {
					// Call opens popup type 2 (chat or phone). weituoButton further down opens
					// type 1 (set a deadline or refuse).
					case R.id.callButton:
						popupMenu.show(2, callButton);
						break;
					case R.id.inviteButton:
						Intent intent = new Intent(CCMemberDetailActivity.this,
								CCBondChooseActivity.class);
						intent.putExtra("ckId", memberArticle.getCkUid());
						startActivity(intent);
						overridePendingTransition(R.anim.dialog_enter, -1);
						break;
					case R.id.questionLayout:
						Intent intent2 = new Intent(CCMemberDetailActivity.this,
								CCWebHtmlActivity.class);
						intent2.putExtra("url",
								AppsHttpRequest.filterHost(CCMemberDetailActivity.this, "https://www.app-service.example/api.php/Article/whatPledge"));
						startActivity(intent2);
						break;
					case R.id.companyImageLayout:
						Intent intent3 = new Intent(CCMemberDetailActivity.this,
								AppsBrowsePhotoActivity.class);
						intent3.putExtra("urls", memberArticle.getCompanyImg());
						intent3.putExtra("currentImageUrl",
								memberArticle.getCompanyImg());
						startActivity(intent3);
						break;
					case R.id.commentMoreButton:
						Intent intent4 = new Intent(CCMemberDetailActivity.this,
								CCCommentListActivity.class);
						intent4.putExtra("ckUid", memberArticle.getCkUid());
						startActivity(intent4);
						break;
					case R.id.weituoButton:
						popupMenu.show(1, weituoButton);
						break;
					// Recall asks for confirmation, then annuls the bond for ckUid. The result
					// arrives at the helper listener above.
					case R.id.recallButton:
						showCustomDialog("确定撤销对本催客的邀请", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doAnnulBond(ckUid);
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case R.id.otherLayout:
						// A menuButton of "2" opens the two-item menu with share and report. Any
						// other value opens type 1, where every position opens the share screen.
						if (memberArticle.getMenuButton().equals("2")) {
							actionPopupMenu.show(2, otherLayout);
						} else {
							actionPopupMenu.show(1, otherLayout);
						}
						break;
					default:
						break;
					}
				}
			}
		};
		companyImageLayout.setOnClickListener(listener);
		questionLayout.setOnClickListener(listener);
		weituoButton.setOnClickListener(listener);
		callButton.setOnClickListener(listener);
		recallButton.setOnClickListener(listener);
		inviteButton.setOnClickListener(listener);
		commentMoreButton.setOnClickListener(listener);
		otherLayout.setOnClickListener(listener);
		actionPopupMenu.setOnItemClickListener(new AppsActionPopupMenu.OnItemClickListener() {

			@Override
			public void OnClick(int type, int position) {
				switch (type) {
				case 1:
					Intent intent2 = new Intent(CCMemberDetailActivity.this,
							CCShareMenuActivity.class);
					intent2.putExtra("params", memberArticle);
					startActivity(intent2);
					overridePendingTransition(R.anim.dialog_enter, -1);
					break;
				case 2:

					switch (position) {
					case 0:// 分享
						Intent intent = new Intent(CCMemberDetailActivity.this,
								CCShareMenuActivity.class);
						intent.putExtra("params", memberArticle);
						startActivity(intent);
						overridePendingTransition(R.anim.dialog_enter, -1);
						break;
					case 1:// 举报
						// Reporting opens the report screen only when reportMsg is empty and the
						// current member type is "1". A non-empty reportMsg is shown as an alert
						// instead.
						if (AppsCommonUtil.stringIsEmpty(memberArticle
								.getReportMsg())) {
							if ("1".equals(AppsSessionCenter
									.getCurrentMemberType(CCMemberDetailActivity.this))) {
								Intent intent3 = new Intent(
										CCMemberDetailActivity.this,
										CCReportCKActivity.class);
								intent3.putExtra("ckUid",
										memberArticle.getCkUid());
								startActivity(intent3);
							}
						} else {
							showAlert(memberArticle.getReportMsg());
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
		// Tapping the prompt image hides both the image and its overlay until updateUI shows them
		// again.
		View.OnClickListener promptListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.prompt1:
					prompt1.setVisibility(View.GONE);
					promptLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		prompt1.setOnClickListener(promptListner);

		popupMenu.setOnItemClickListener(new AppsPopupMenu.OnItemClickListener() {

			@Override
			public void OnClick(int type, int position, String data) {
				// For type 1, position 0 confirms and then opens the date picker, and position 1
				// confirms and refuses the bond. For type 2, position 0 opens chat and position 1
				// calls the record's phone.
				if (type == 1) {
					switch (position) {
					case 0:

						showCustomDialog("为了您的权益，请先与催客联系并确定催款截止时间", "选择截止时间", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										Intent intent = new Intent(
												getApplicationContext(),
												AppsDateWheelActivity.class);
										// The chosen date returns through onActivityResult under
										// request code 1000.
										startActivityForResult(intent, 1000);
										overridePendingTransition(
												R.anim.dialog_enter, -1);
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					case 1:
						showCustomDialog("是否拒绝催客接单请求", "确定", "取消",
								new DialogCallbackWithCancel() {

									@Override
									public void positiveCallBack() {
										mHelper.doRefuseBond(memberArticle
												.getCkUid());
									}

									@Override
									public void negativeCallBack() {

									}
								});
						break;
					default:
						break;
					}
				} else if (type == 2) {
					switch (position) {
					case 0:
						ChatActivity.doIm(CCMemberDetailActivity.this, ckUid,
								memberArticle.getCkName(),
								memberArticle.getCkHxUserImg());
						break;
					case 1:
						doCallPhone(memberArticle.getPhone());
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. Request 1000 passes the picked "date" to doSureBond, whose
		// success reaches OnSuccess. Request 2000 passes RESULT_OK up and closes the page.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				String yuqiTime = (String) data.getExtras().get("date");
				mHelper.doSureBond(ckUid, yuqiTime);
			} else if (requestCode == 2000) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
	}
}
