/*
 * Loads one debt's collector summary from "Debt/commentCkPage" with the zqId from the "params"
 * extra and shows it, then lets the user pick a 1 to 5 star grade, write a comment and post both
 * to "Debt/commentCk". onCreate reads the extra before initData, because both requests read
 * this.params.getZqId(). Each response is turned into an AppsArticle in a BackgroundCallback and
 * applied in a ForegroundCallback of AppsSynCallback. A successful submit sets RESULT_OK and
 * finishes; back press sets RESULT_CANCELED. A layout listener on the root view scrolls the form
 * down when the root's bottom edge rises by more than a third of the screen height.
 */
package com.qualador.shell.qualador.activity.comment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnLayoutChangeListener itself so onResume can register this activity on rootLayout.
 */
public class CCCommentCreateActivity extends AppsRootActivity implements
		View.OnLayoutChangeListener {

	private View rootLayout;

	private ImageView statusImageView;
	private ImageView headImageView;
	private TextView statusTextView;
	private TextView nameTextView;
	private TextView addressTextView;
	private TextView countTextView;

	private LinearLayout startLayout1;
	private LinearLayout startLayout2;
	private LinearLayout startLayout3;
	private LinearLayout startLayout4;
	private LinearLayout startLayout5;

	private ImageView start1;
	private ImageView start2;
	private ImageView start3;
	private ImageView start4;
	private ImageView start5;

	private EditText commentEditView;
	private TextView numTextView;

	private Button submitButton;

	private ScrollView containerScrollView;

	/**
	 * Star grade chosen by the user, 0 until a star row is tapped and then 1 to 5; check() enables
	 * the submit button only when it is above 0, and submit sends it as a string.
	 */
	private int start = 0;
	private int screenHeight = 0;
	/**
	 * A third of screenHeight, set in initView; for example a 1920 px display gives 640 px, the
	 * rise that onLayoutChange treats as a keyboard opening.
	 */
	private int keyHeight = 0;

	/**
	 * Set by beforeTextChanged and read in afterTextChanged to count the text.
	 */
	private CharSequence temp;// 监听前的文本
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Upper bound for the count from AppsCommonUtil.getWordCount, shown in numTextView as, for
	 * example, "12/50".
	 */
	private int maxLimitCount = 50;
	private LinearLayout contentLayout;

	/**
	 * Filled from the "params" extra in onCreate; initData and submit both call getZqId on it, so
	 * the caller must pass it.
	 */
	private AppsArticle params;
	/**
	 * Last data shown by update.
	 */
	private AppsArticle result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commnet_create);
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().get("params") != null) {
			params = (AppsArticle) getIntent().getExtras().get("params");
		}
		// initView has to run before initListener, which attaches listeners to the views it finds;
		// initData runs last, once the views exist for update.
		initBackListener(false);
		setNavigationBarTitle("评论催客");
		initView();
		initListener();
		initData(true);
	}

	private void initView() {
		statusImageView = AppsUIFactory.defaultFactory()
				.findImageViewById(this, R.id.statusImageView);
		headImageView = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.headImageView);
		statusTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.statusTextView);
		nameTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.nameTextView);
		addressTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.addressTextView);
		countTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.countTextView);

		startLayout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(
				this, R.id.startLayout1);
		startLayout2 = AppsUIFactory.defaultFactory().findLinearLayoutById(
				this, R.id.startLayout2);
		startLayout3 = AppsUIFactory.defaultFactory().findLinearLayoutById(
				this, R.id.startLayout3);
		startLayout4 = AppsUIFactory.defaultFactory().findLinearLayoutById(
				this, R.id.startLayout4);
		startLayout5 = AppsUIFactory.defaultFactory().findLinearLayoutById(
				this, R.id.startLayout5);

		start1 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start1);
		start2 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start2);
		start3 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start3);
		start4 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start4);
		start5 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.start5);

		commentEditView = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.commentEditView);
		numTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.numTextView);

		containerScrollView = AppsUIFactory.defaultFactory()
				.findScrollViewById(this, R.id.containerScrollView);

		submitButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.submitButton);
		contentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(
				this, R.id.contentLayout);
		rootLayout = AppsUIFactory.defaultFactory().findViewById(this,
				R.id.rootLayout);

		// keyHeight depends on this, so it is fixed at creation and not updated after a rotation.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		keyHeight = screenHeight / 3;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume, so layout changes before the first resume are not seen.
		rootLayout.addOnLayoutChangeListener(this);
	}

	// 显示催客信息
	@SuppressWarnings("deprecation")
	public void update(AppsArticle result) {
		if (result != null) {
			this.result = result;
			headImageView.setBackgroundResource(AppsFilter.filterHeader("2",
					this.result.getType()));
			nameTextView.setText(this.result.getCkName());
			addressTextView.setText(this.result.getCkAddress());
			// With 3 successes and 5 agreements this yields "3/5", shown as "3/5次"; both spans end
			// at number.length(), so only "3/5" is colored and resized and "次" keeps the default
			// style.
			String number = this.result.getSuccessTimes() + "/"
					+ this.result.getXieyiTimes();
			SpannableString spannable = new SpannableString(number + "次");
			int color = getResources().getColor(R.color.color_default_light_red);
			spannable.setSpan(new ForegroundColorSpan(color), 0,
					number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The true flag makes 14 a dp value rather than pixels.
			spannable.setSpan(new AbsoluteSizeSpan(14, true), 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			countTextView.setText(spannable);
			// Values other than "1", "2" and "3" leave the status icon and text as they were.
			switch (this.result.getIsComment()) {
			case "1":
				statusImageView.setBackgroundResource(R.drawable.icon_green);
				statusTextView.setText("催收成功");
				statusTextView.setTextColor(this.getResources().getColor(
						R.color.color_light_green_txt));
				break;
			case "2":
				statusImageView.setBackgroundResource(R.drawable.icon_red);
				statusTextView.setText("催收失败");
				statusTextView.setTextColor(this.getResources().getColor(
						R.color.color_light_red_txt));
				break;
			case "3":
				statusImageView.setBackgroundResource(R.drawable.icon_blue);
				statusTextView.setText("更换催客成功");
				statusTextView.setTextColor(this.getResources().getColor(
						R.color.color_light_blue_txt));
				break;
			}
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		// One listener serves all five star rows and the submit button, choosing its action by
		// view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				// Row n sets start to n, lights stars 1 to n and dims the rest; for example row 3
				// lights stars 1 to 3 and dims 4 and 5. check() then refreshes the button.
				case R.id.startLayout1:
					start = 1;
					start1.setBackgroundResource(R.drawable.stars_on);
					start2.setBackgroundResource(R.drawable.stars_off);
					start3.setBackgroundResource(R.drawable.stars_off);
					start4.setBackgroundResource(R.drawable.stars_off);
					start5.setBackgroundResource(R.drawable.stars_off);
					check();
					break;
				case R.id.startLayout2:
					start = 2;
					start1.setBackgroundResource(R.drawable.stars_on);
					start2.setBackgroundResource(R.drawable.stars_on);
					start3.setBackgroundResource(R.drawable.stars_off);
					start4.setBackgroundResource(R.drawable.stars_off);
					start5.setBackgroundResource(R.drawable.stars_off);
					check();
					break;
				case R.id.startLayout3:
					start = 3;
					start1.setBackgroundResource(R.drawable.stars_on);
					start2.setBackgroundResource(R.drawable.stars_on);
					start3.setBackgroundResource(R.drawable.stars_on);
					start4.setBackgroundResource(R.drawable.stars_off);
					start5.setBackgroundResource(R.drawable.stars_off);
					check();
					break;
				case R.id.startLayout4:
					start = 4;
					start1.setBackgroundResource(R.drawable.stars_on);
					start2.setBackgroundResource(R.drawable.stars_on);
					start3.setBackgroundResource(R.drawable.stars_on);
					start4.setBackgroundResource(R.drawable.stars_on);
					start5.setBackgroundResource(R.drawable.stars_off);
					check();
					break;
				case R.id.startLayout5:
					start = 5;
					start1.setBackgroundResource(R.drawable.stars_on);
					start2.setBackgroundResource(R.drawable.stars_on);
					start3.setBackgroundResource(R.drawable.stars_on);
					start4.setBackgroundResource(R.drawable.stars_on);
					start5.setBackgroundResource(R.drawable.stars_on);
					check();
					break;
				case R.id.submitButton:
					// The comment is trimmed and may be empty; submit sends it along with the
					// grade, for example grade "4".
					String editContent = commentEditView.getText().toString()
							.trim();
					submit(start + "", editContent);
					break;
				}
			}
		};
		startLayout1.setOnClickListener(onClickListener);
		startLayout2.setOnClickListener(onClickListener);
		startLayout3.setOnClickListener(onClickListener);
		startLayout4.setOnClickListener(onClickListener);
		startLayout5.setOnClickListener(onClickListener);
		submitButton.setOnClickListener(onClickListener);

		commentEditView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Refreshes the counter on every edit, before afterTextChanged trims any excess.
				int num = AppsCommonUtil.getWordCount(s.toString());
				numTextView.setText(num + "/" + maxLimitCount);
			}

			@Override
			public void afterTextChanged(Editable s) {
				/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
				selectionStart = commentEditView.getSelectionStart();
				selectionEnd = commentEditView.getSelectionEnd();
				// temp is the field's own text, as beforeTextChanged stored it, so this is s's count.
				int sum = AppsCommonUtil.getWordCount(temp.toString());
				// Only a count above the limit triggers a delete; one extra character typed at a
				// count of 50 brings it to 51 and removes that character.
				if (sum > maxLimitCount) {
					// Removes the character just before the cursor. The delete runs this watcher
					// again, which stores the cursor after it in selectionStart; setText then moves
					// the cursor, so that position is restored afterwards.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					commentEditView.setText(s);
					commentEditView.setSelection(tempSelection);
				}
			}
		});

	}

	/**
	 * Keeps the button's clickable state, enabled state and background in step with whether a
	 * grade is chosen.
	 */
	public void check() {
		if (start > 0) {
			submitButton.setClickable(true);
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_green_bg_selector);
		} else {
			submitButton.setClickable(false);
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_gray_bg_selector);
		}

	}

	/**
	 * Skipped while httpRequest is already loading; show only decides whether the loading dialog
	 * appears.
	 */
	private void initData(final boolean show) {
		if (!httpRequest.isLoading()) {
			if (show) {
				showLoading2(this, "加载中...");
			}
			AppsHttpRequest.AppsHttpRequestListener requestListener = new AppsHttpRequest.AppsHttpRequestListener() {
				public void httpRequestDidFinish(
						AppsHttpRequest httpRequest, String action,
						String responseData, String tag) {
					// Passes save as true, so the raw page JSON is cached under the request URL.
					parseJson(show, httpRequest.absoluteUrl, responseData, true);
				}

				public void httpRequestDidFail(AppsHttpRequest httpRequest,
						String action, String tag) {
					// A failed load only hides the dialog; contentLayout is not made visible and
					// no message is shown.
					stopLoading2();
				}
			};
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token",
					AppsSessionCenter.getCurrentMemberIdKey(this));
			// Reads the zqId from the intent article; the local map named params shadows the
			// field, hence the this. prefix.
			params.put("zqId", this.params.getZqId());
			params.put("app", AppsDeviceUtil.getInstance().getPlatform());
			httpRequest.post(requestListener, "Debt/commentCkPage", params,
					"Debt/commentCkPage");
		}
	}

	/**
	 * Parses json via AppsArticle.toArticle, shows the data when error is 0 or toasts msg
	 * otherwise; stopLoading2 runs as soon as AppsSynCallback.call returns.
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
						// The cache is written before error is checked, so a response that reports
						// an error is cached too.
						if (save) {
							AppsCacheManager.defaultManager().save(
									CCCommentCreateActivity.this, url, "", json, 1);
						}
						AppsArticle result = (AppsArticle) obj;
						// objToInt turns the server's error field into an int, and 0 means
						// success.
						int error = AppsCommonUtil.objToInt(result.getError());
						if (error == 0) {
							AppsArticle data = result.getData();
							update(data);
						} else {
							AppsToast.toast(CCCommentCreateActivity.this, Toast.LENGTH_SHORT,
									result.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		stopLoading2();
	}

	/**
	 * Posts the grade and comment; repeated taps are ignored while a request is loading, and each
	 * outcome ends with stopLoading2 and a message.
	 */
	private void submit(String grade, String content) {
		if (!httpRequest.isLoading()) {
			showLoading2(this, "提交中...");
			AppsHttpRequest.AppsHttpRequestListener requestListener = new AppsHttpRequest.AppsHttpRequestListener() {
				public void httpRequestDidFinish(
						AppsHttpRequest httpRequest, String action,
						String responseData, String tag) {
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							return AppsArticle.toArticle(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object obj) {
							try {
								if (obj != null) {
									AppsArticle result = (AppsArticle) obj;
									int error = AppsCommonUtil.objToInt(result
											.getError());
									if (error == 0) {
										Toast.makeText(
												CCCommentCreateActivity.this,
												result.getMsg(),
												Toast.LENGTH_LONG).show();
										// Posted to a Handler so setResult and finish run after
										// this callback returns, after stopLoading2 below has run.
										new Handler().post(new Runnable() {
											@Override
											public void run() {
												// Returns the intent it was started with, so the
												// caller gets its own extras back with RESULT_OK.
												CCCommentCreateActivity.this.setResult(RESULT_OK, getIntent());
												finish();
											}
										});
									} else {
										AppsToast.toast(
												CCCommentCreateActivity.this, Toast.LENGTH_SHORT,
												result.getMsg());
									}
								} else {
									// A null parse result is reported as a generic submit failure.
									AppsToast.toast(CCCommentCreateActivity.this, Toast.LENGTH_SHORT,
											"提交失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							stopLoading2();
						}
					});
				}

				public void httpRequestDidFail(AppsHttpRequest httpRequest,
						String action, String tag) {
					// A network failure hides the dialog and asks the user to check the network;
					// the activity stays open for another try.
					stopLoading2();
					AppsToast.toast(CCCommentCreateActivity.this, Toast.LENGTH_SHORT,
							"提交失败，请检查网络");
				}
			};
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token",
					AppsSessionCenter.getCurrentMemberIdKey(this));
			params.put("app", AppsDeviceUtil.getInstance().getPlatform());
			params.put("zqId", this.params.getZqId());
			params.put("grade", grade);
			params.put("content",content);
			httpRequest.post(requestListener, "Debt/commentCk", params,
					"Debt/commentCk");
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, which finishes the activity.
		setResult(RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

	/**
	 * Compares the root's new and old bottom edges; a drop of more than keyHeight is read as the
	 * keyboard opening. For example 1920 to 1100 is 820, above 640, so the view scrolls to the
	 * bottom and focuses the comment field. A zero edge, as on the first layout pass, is ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			containerScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			commentEditView.requestFocus();
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
		}
	}
}
