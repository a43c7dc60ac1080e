/*
 * Lets the user report the creditor whose id arrives in the "zqId" extra. The report reasons come
 * from the application object and are shown through CCReportZQListViewAdapter, and tapping one
 * enables the submit button. submit posts the reason id, description and session credentials to
 * "Cuicui/reportZqr", and a reply with error 0 closes the screen with RESULT_OK. A text watcher
 * caps the description, and a layout listener scrolls the form when the keyboard seems to open.
 */
package com.qualador.shell.qualador.activity.report;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsListView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCReportZQActivity extends AppsRootActivity implements View.OnLayoutChangeListener {

	private EditText mReportEditView;
	private TextView mNumTextView;
	private Button submitButton;

	/**
	 * Text as handed to beforeTextChanged; afterTextChanged measures this, not the edited
	 * Editable, to decide whether to trim.
	 */
	private CharSequence temp;// 监听前的文本
	private int selectionStart;
	private int selectionEnd;
	private static final int TEXT_LIMIT_LENGTH = 50;
	/**
	 * Trim threshold and counter denominator, compared against AppsCommonUtil.getWordCount, so its
	 * unit is whatever that method counts.
	 */
	private int maxLimitCount = TEXT_LIMIT_LENGTH;

	private String zqId;
	private AppsListView reportListView;
	private CCReportZQListViewAdapter adapter;
	/**
	 * Reason row last tapped; null until the first tap, and check() refuses to submit while it is
	 * null.
	 */
	private AppsArticle selected;

	private List<AppsArticle> reportList;

	private View rootLayout;
	private int screenHeight = 0;
	/**
	 * One third of the screen height, set in initView; only a drop of the root view's bottom edge
	 * larger than this is treated as the keyboard opening.
	 */
	private int keyHeight = 0;
	private ScrollView containerScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_zq);
		setNavigationBarTitle("举报债权人");

		// getExtras() can be null, and present extras can still lack the key; either way zqId
		// stays null and goes into the request map as is.
		if (getIntent().getExtras() != null && getIntent().getExtras().get("zqId") != null) {
			zqId = getIntent().getExtras().getString("zqId");
		}
		// Must be loaded before initView, which gives this list to the adapter; the click handler
		// then indexes the same list by position.
		reportList = AppsApplication.getInstance(CCReportZQActivity.this).getReportTypeList();
		// 添加返回功能
		initBackListener(false);
		// 初始化组件
		initView();
		// 添加监听
		initListener();

	}

	private void initView() {
		mReportEditView = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.reportEditView);
		mNumTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.numTextView);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton);
		if (adapter == null) {
			adapter = new CCReportZQListViewAdapter(this, 0, 0, reportList);
		}
		reportListView = (AppsListView) AppsUIFactory.defaultFactory().findViewById(this, R.id.reportListView);
		reportListView.setCacheColorHint(Color.parseColor("#00000000"));
		reportListView.setDivider(null);
		reportListView.setDividerHeight(0);
		reportListView.setFadingEdgeLength(0);
		reportListView.setFocusable(false);
		reportListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		reportListView.resetListViewHeightBasedOnChildren();

		containerScrollView = AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.containerScrollView);

		rootLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.rootLayout);

		screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度

		// Example: on a 1920-pixel-high display keyHeight is 640.
		keyHeight = screenHeight / 3;// 弹起高度为屏幕高度的1/3
	}

	@Override
	public void onResume() {
		super.onResume();
		rootLayout.addOnLayoutChangeListener(this);
	}

	private void initListener() {
		reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is given the chosen id and redrawn, so only the row with that id
				// shows the selected icon.
				selected = reportList.get(position);
				adapter.setSelectId(selected.getId());
				adapter.notifyDataSetChanged();
				reportListView.resetListViewHeightBasedOnChildren();
				// After any tap the button turns green and clickable; check() still rejects a null
				// selection.
				if (selected != null) {
					submitButton.setClickable(true);
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_green_bg_selector);
				} else {
					submitButton.setClickable(false);
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_gray_bg_selector);
				}
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.submitButton:
					check();
					break;
				}
			}
		};
		submitButton.setOnClickListener(listener);

		mReportEditView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 每次在textView中输入字符，都会调用
				int wordCount = AppsCommonUtil.getWordCount(s.toString());
				mNumTextView.setText(wordCount + "/" + maxLimitCount);
			}

			public void afterTextChanged(Editable s) {
				selectionStart = mReportEditView.getSelectionStart();
				selectionEnd = mReportEditView.getSelectionEnd();
				// Only when the pre-edit text already exceeded the limit is the range from one
				// character before the selection start to its end deleted, the text written back
				// and the cursor set to the start read before the delete.
				int len = AppsCommonUtil.getWordCount(temp.toString());
				if (len > maxLimitCount) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mReportEditView.setText(s);
					mReportEditView.setSelection(tempSelection);
				}
			}
		});
	}

	private void check() {
		String content = mReportEditView.getText().toString().trim();
		if (selected == null) {
			AppsToast.toast(this, "请选择举报原因");
		} else {
			submit(content, selected.getId());
		}
	}

	private void submit(String content, String reason) {
		// 如果还在加载中
		if (httpRequest.isLoading())
			return;
		// 显示加载动画
		showLoading2(this, "提交中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
		params.put("app", AppsDeviceUtil.getInstance().getPlatform());
		params.put("zqId", zqId);
		params.put("content", content);
		params.put("reason", reason);
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest appsHttpRequest, String action, final String responseData,
					String cacheKey) {
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toArticle(responseData);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object obj) {
						// 弹性容错机制,防止解析json出错导致应用崩溃
						try {
							if (obj != null) {
								AppsArticle article = (AppsArticle) obj;
								// Error 0 means success; any other value shows the server message
								// and leaves the form open for another try.
								int errorId = AppsCommonUtil.objToInt(article.getError());
								if (errorId == 0) {
									Toast.makeText(CCReportZQActivity.this, article.getMsg(), Toast.LENGTH_LONG)
											.show();
									// Posting defers setResult and finish until this callback
									// returns, so stopLoading2 below still runs first.
									new Handler().post(new Runnable() {
										public void run() {
											setResult(RESULT_OK, getIntent());
											finish();
										}
									});
								} else {
									AppsToast.toast(CCReportZQActivity.this, Toast.LENGTH_SHORT, article.getMsg());
								}
							} else {
								AppsToast.toast(CCReportZQActivity.this, Toast.LENGTH_SHORT, "提交失败");
							}
						} catch (Exception e) {
							// Cast or message failures are only logged, so control still reaches
							// stopLoading2 and the overlay is hidden.
							e.printStackTrace();
						}
						// 隐藏遮罩层
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest appsHttpRequest, String action, String cacheKey) {
				// 隐藏遮罩层
				stopLoading2();
				AppsToast.toast(CCReportZQActivity.this, Toast.LENGTH_SHORT, "提交失败，请检查网络");
			}
		}, "Cuicui/reportZqr", params, "Cuicui/reportZqr");
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		// 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起

		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			// Non-zero bottoms skip the first layout pass, where old values are 0; e.g. with
			// keyHeight 640, bottom going from 1800 to 1000 (a drop of 800) scrolls to the end of
			// the form and focuses the description box.
			containerScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			mReportEditView.requestFocus();

		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
		}
	}

}
