/*
 * Shows one member's profile screen: it first paints any cached response for the
 * "Cuicui/userDetails" request, then posts the same request over the network and repaints with the
 * fresh result. Both responses take the same path: parseJson parses the text in the background,
 * then updateUI fills the views on the foreground callback. The member field and the datasource
 * list are the state shared between these steps and the comment adapter. onCreate calls the steps
 * in a fixed order, because the listener and the data code use views that initView looks up. The
 * user type in the record picks one section: type "2" gets a star rating and comment list, and
 * type "1" gets a report stamp.
 */
package com.qualador.shell.qualador.activity.session;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsListView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.comment.CCCommentListActivity;
import com.qualador.shell.qualador.adapter.comment.CCCommentListAdatper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员资料
 */
public class CCSessionMemberDataActivity extends AppsRootActivity {

	/**
	 * Backing list for the comment adapter; updateUI changes this same list in place so the
	 * adapter sees the new rows.
	 */
	private List<AppsArticle> datasource = new ArrayList<AppsArticle>();

	// 界面控件
	private ScrollView containerScrollView;
	private LinearLayout contentLayout;
	private TextView nameTextView, cardNumTextView, cityTextView,
			companyNameTextView, companyNoTextView, companyPhoneTextView,
			descTextView;

	private LinearLayout companyLayout, descLayout;
	private RelativeLayout companyImgLayout;
	private AppsCacheImageView companyImageView;
	/**
	 * The five rating star images, filled from left to right by the grade in updateUI.
	 */
	private ImageView start1, start2, start3, start4, start5;

	private LinearLayout commentLayout;
	private AppsListView commentListView;
	private CCCommentListAdatper adapter;
	private Button commentMoreButton;

	/**
	 * Report stamp section, shown only for user type "1" when both report fields are present.
	 */
	private LinearLayout signLayout;
	private ImageView stampImageView;
	private TextView stampTitleTextView;
	private TextView stampDescTextView;

	/**
	 * Last record passed to updateUI; it stays null until the first successful parse, which is
	 * what lets initData read the cache only once.
	 */
	private AppsArticle member;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_session_member_data);

		// The title extra is optional; without it the navigation bar is given a null title.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().get("title") != null) {
			this.title = getIntent().getExtras().getString("title");
		}
		this.setNavigationBarTitle(this.title);
		this.initBackListener(false);

		// Views must be bound before initListener attaches to commentMoreButton and before any
		// data arrives to fill them.
		this.initView();

		this.initListener();

		this.initData(true);
	}

	/**
	 * The button opens the full comment list for the member now shown, passing that member's user
	 * id as "ckUid".
	 */
	private void initListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.commentMoreButton:
					intent = new Intent(CCSessionMemberDataActivity.this,
							CCCommentListActivity.class);
					// Reads the member field that updateUI sets, so the id is always that of the
					// most recently shown record.
					intent.putExtra("ckUid", member.getUserId());
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		this.commentMoreButton.setOnClickListener(listener);
	}

	/**
	 * Binds every view once; the adapter is built only when absent and wraps datasource, so later
	 * list updates go through that shared list.
	 */
	private void initView() {
		this.containerScrollView = AppsUIFactory.defaultFactory()
				.findScrollViewById(this, R.id.containerScrollView);
		this.contentLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.contentLayout);

		this.nameTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.nameTextView);
		this.cardNumTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.cardNumTextView);
		this.cityTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.cityTextView);
		this.companyNameTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.companyNameTextView);
		this.companyNoTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.companyNoTextView);
		this.companyPhoneTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.companyPhoneTextView);
		this.companyImgLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.companyImgLayout);
		this.companyImageView = (AppsCacheImageView) AppsUIFactory
				.defaultFactory()
				.findViewById(this, R.id.companyImageView);
		this.companyLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.companyLayout);
		this.descLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(
				this, R.id.descLayout);
		this.descTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.descTextView);
		this.start1 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start1);
		this.start2 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start2);
		this.start3 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start3);
		this.start4 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start4);
		this.start5 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start5);

		this.commentLayout = AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.commentLayout);
		this.signLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(
				this, R.id.signLayout);

		if (this.adapter == null) {
			this.adapter = new CCCommentListAdatper(this, 0, 0,
					this.datasource);
			this.adapter.setInMember(true);
		}
		
		this.commentListView = (AppsListView) AppsUIFactory.defaultFactory()
				.findViewById(this, R.id.commentListView);
		// The list has a transparent cache hint, no dividers, no fading edge, and it does not take
		// focus.
		this.commentListView.setCacheColorHint(Color.parseColor("#00000000"));
		this.commentListView.setDivider(null);
		this.commentListView.setDividerHeight(0);
		this.commentListView.setFadingEdgeLength(0);
		this.commentListView.setFocusable(false);
		this.commentListView.setAdapter(this.adapter);

		this.commentMoreButton = AppsUIFactory.defaultFactory().findButtonById(
				this, R.id.commentMoreButton);

		this.stampImageView = AppsUIFactory.defaultFactory().findImageViewById(
				this, R.id.stampImageView);
		this.stampTitleTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.stampTitleTextView);
		this.stampDescTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.stampDescTextView);
	}

	/**
	 * The whole load is skipped while a request is still in flight, so no second loading dialog or
	 * duplicate post is started.
	 */
	private void initData(final boolean show) {
		if (this.httpRequest.isLoading()) {
			// 正在加载
		} else {
			this.showLoading2(this, "加载中...");

			// The same parameters are used for the cache key and the network post, so a cached
			// reply is found under the same URL the request will use.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
			params.put("app", AppsDeviceUtil.getInstance().getPlatform());

			// 加载缓存
			if (this.member == null) {
				// The cache is read only on the first load (member still null), and its result is
				// parsed with save false so it is not written back.
				String absoluteUrl = this.httpRequest.toUrl(
						"Cuicui/userDetails", params);
				String json = AppsCacheManager.defaultManager()
						.getJsonFromCache(this, absoluteUrl, "");

				if (!AppsCommonUtil.stringIsEmpty(json)) {
					this.parseJson(true, absoluteUrl, json, false);
				}
			}

			// 加载网络
			this.httpRequest
					.post(new AppsHttpRequest.AppsHttpRequestListener() {
						@Override
						public void httpRequestDidFinish(
								AppsHttpRequest request, String action,
								String responseData, String key) {
							// A network reply is parsed with save true, so it replaces the cached
							// copy for this URL.
							CCSessionMemberDataActivity.this.parseJson(show,
									request.absoluteUrl, responseData, true);
						}

						@Override
						public void httpRequestDidFail(AppsHttpRequest request,
								String action, String key) {
							// On failure only the loading dialog is closed; any cached data
							// already shown stays on screen.
							CCSessionMemberDataActivity.this.stopLoading2();
						}
					}, "Cuicui/userDetails", params, "Cuicui/userDetails");
		}
	}

	/**
	 * Parses json in the background, then on the foreground callback it saves the raw text when
	 * save is true and either updates the UI or shows the server message as a toast.
	 */
	public void parseJson(boolean show, final String url, final String json,
			final boolean save) {
		// 解析json
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// Parsing runs in the background callback, away from the foreground callback that
				// touches views.
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object obj) {
				// A null parse result is ignored: nothing is saved and the screen is left
				// unchanged.
				if (obj != null) {
					try {
						// 保存缓存
						if (save) {
							AppsCacheManager.defaultManager().save(
									CCSessionMemberDataActivity.this, url, "",
									json, 1);
						}

						AppsArticle root = (AppsArticle) obj;
						// An error code of 0 means success; any other value shows root.getMsg()
						// instead.
						int error = AppsCommonUtil.objToInt(root.getError());
						if (error == 0) {
							// 成功

							CCSessionMemberDataActivity.this.updateUI(root.getData());
						} else {
							// 失败
							AppsToast.toast(CCSessionMemberDataActivity.this,
									Toast.LENGTH_SHORT, root.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// This call sits after AppsSynCallback.call, not inside the foreground callback, so it
		// runs once the parse has been handed off.
		this.stopLoading2();
	}

	/**
	 * A null member is ignored; otherwise the member is stored and the sections are shown or
	 * hidden by type, user type, grade and report fields.
	 */
	private void updateUI(AppsArticle member) {
		if (member != null) {
			this.member = member;

			// Type 1 hides the company block and picks the description block by user type; any
			// type above 1 shows the company block. Type 0 or below leaves both blocks as they
			// were.
			int type = AppsCommonUtil.objToInt(member.getType());
			if (type == 1) {
				this.companyLayout.setVisibility(View.GONE);
				if ("2".equals(member.getUserType())) {
					this.descLayout.setVisibility(View.VISIBLE);
				} else if ("1".equals(member.getUserType())) {
					this.descLayout.setVisibility(View.GONE);
				}
			} else if (type > 1) {
				this.companyLayout.setVisibility(View.VISIBLE);
				this.descLayout.setVisibility(View.GONE);
			}

			// The name compares the raw type string with "1", so it shows userName for that value
			// and companyUsername for any other.
			this.nameTextView.setText("1".equals(member.getType()) ? member
					.getUserName() : member.getCompanyUsername());
			this.cardNumTextView.setText(member.getCardId());
			this.cityTextView.setText(member.getUserAddress());
			this.companyNameTextView.setText(member.getUserName());
			this.companyNoTextView.setText(member.getCompanyNumber());
			this.companyPhoneTextView.setText(member.getUserName());
			this.descTextView.setText(member.getDes());
			this.companyPhoneTextView.setText(member.getCompanyPhone());
			this.companyImageView.startLoadImage(member.getCompanyImgThumb(), 0,
					true);

			this.companyImgLayout.setVisibility(View.VISIBLE);

			// User type "2" gets the rating and comments, user type "1" gets the report stamp, and
			// other values leave both sections untouched.
			if ("2".equals(member.getUserType())) {
				int grade = AppsCommonUtil.objToInt(this.member.getGrade());
				// The grade counts half stars: for example, grade 7 gives level 3 and part 1, so
				// stars one to three are on, star four is half and star five is off.
				int part = grade % 2; // 0－完整，>0－半个
				int level = grade / 2;

				// Levels outside 1 to 5 fall to default and leave the stars as they were, so grade
				// 1 (level 0, part 1) shows no half star.
				switch (level) {
				case 1:
					this.start1.setBackgroundResource(R.drawable.stars_on);
					this.start2.setBackgroundResource(R.drawable.stars_off);
					this.start3.setBackgroundResource(R.drawable.stars_off);
					this.start4.setBackgroundResource(R.drawable.stars_off);
					this.start5.setBackgroundResource(R.drawable.stars_off);
					if (part > 0) {
						this.start2.setBackgroundResource(R.drawable.stars_half);
					}
					break;
				case 2:
					this.start1.setBackgroundResource(R.drawable.stars_on);
					this.start2.setBackgroundResource(R.drawable.stars_on);
					this.start3.setBackgroundResource(R.drawable.stars_off);
					this.start4.setBackgroundResource(R.drawable.stars_off);
					this.start5.setBackgroundResource(R.drawable.stars_off);
					if (part > 0) {
						this.start3.setBackgroundResource(R.drawable.stars_half);
					}
					break;
				case 3:
					this.start1.setBackgroundResource(R.drawable.stars_on);
					this.start2.setBackgroundResource(R.drawable.stars_on);
					this.start3.setBackgroundResource(R.drawable.stars_on);
					this.start4.setBackgroundResource(R.drawable.stars_off);
					this.start5.setBackgroundResource(R.drawable.stars_off);
					if (part > 0) {
						this.start4.setBackgroundResource(R.drawable.stars_half);
					}
					break;
				case 4:
					this.start1.setBackgroundResource(R.drawable.stars_on);
					this.start2.setBackgroundResource(R.drawable.stars_on);
					this.start3.setBackgroundResource(R.drawable.stars_on);
					this.start4.setBackgroundResource(R.drawable.stars_on);
					this.start5.setBackgroundResource(R.drawable.stars_off);
					if (part > 0) {
						this.start5.setBackgroundResource(R.drawable.stars_half);
					}
					break;
				// At level 5 every star is on and part is not checked, so grades 10 and 11 look
				// the same.
				case 5:
					this.start1.setBackgroundResource(R.drawable.stars_on);
					this.start2.setBackgroundResource(R.drawable.stars_on);
					this.start3.setBackgroundResource(R.drawable.stars_on);
					this.start4.setBackgroundResource(R.drawable.stars_on);
					this.start5.setBackgroundResource(R.drawable.stars_on);
					break;
				default:
					break;
				}

				this.signLayout.setVisibility(View.GONE);
				this.commentLayout.setVisibility(View.VISIBLE);

				// The comment rows are replaced rather than appended, so a repeat refresh does not
				// duplicate them.
				this.datasource.clear();
				this.datasource.addAll(member.getCommentList());
				this.adapter.notifyDataSetChanged();
				// Called after the data change so the list height is reset from its new rows.
				this.commentListView.resetListViewHeightBasedOnChildren();
				// The more button is offered only when the record carries at least one comment.
				if (this.datasource.size() > 0) {
					this.commentMoreButton.setVisibility(View.VISIBLE);
				} else {
					this.commentMoreButton.setVisibility(View.GONE);
				}
			} else if ("1".equals(member.getUserType())) {
				this.commentLayout.setVisibility(View.GONE);
				// Both reportNum and reportType must be non-empty for the stamp to show; if either
				// is missing the section is hidden.
				if (!AppsCommonUtil.stringIsEmpty(this.member.getReportNum())
						&& !AppsCommonUtil.stringIsEmpty(this.member
								.getReportType())) {
					this.signLayout.setVisibility(View.VISIBLE);
					// The title reads "creditor marked by N people as", followed by the report
					// name in the line below.
					this.stampTitleTextView.setText("债权人被"
							+ this.member.getReportNum() + "人标记为");
					this.stampDescTextView.setText(this.member.getReportName());
					// AppsFilter.filterReportType maps the report type string to the drawable used
					// as the stamp background.
					this.stampImageView
							.setBackgroundResource(AppsFilter
									.filterReportType(this.member
											.getReportType()));
				} else {
					this.signLayout.setVisibility(View.GONE);
				}
			}

			// The content area is made visible at the end of each update with a non-null record.
			this.contentLayout.setVisibility(View.VISIBLE);
		}
	}
}
