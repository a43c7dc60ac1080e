/*
 * Builds a debt-publishing form: it copies province, city, reason and file lists from the
 * application object, optionally prefills every field from a "detail" extra, and asks
 * Debt/debtAddQuest for an alert message shown in a dismissible warning bar. Six has* flags track
 * which required inputs are filled, and every change to them goes through check(), which enables
 * the submit button only when all six are true. Address, reason and overdue-date choices come back
 * from wheel activities through onActivityResult. submit posts everything to Debt/debtAdd and,
 * once the user confirms the server's message, opens CCBondDetailActivity with the returned data
 * and finishes. All three requests share the inherited httpRequest and are skipped while it is
 * busy.
 */
package com.qualador.shell.qualador.activity.bond;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.filter.AppsCityWheelActivity;
import apps.filter.AppsDateWheelActivity;
import apps.filter.AppsWheelActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CMChooseTagView;
import apps.views.SeekBarDialog;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends AppsRootActivity, from which it uses httpRequest, showLoading2/stopLoading2, showAlert
 * and the navigation bar helpers.
 */
public class CCBondCreateActivity extends AppsRootActivity {

	private RelativeLayout commisionLayout; // 佣金百分比
	private RelativeLayout yuqiTimeLayout; // 逾期时间年月
	private RelativeLayout qzAddressLayout; // 清债地址
	private RelativeLayout reasonLayout; // 清债原因
	private Button submitButton; // 提交订单
	private ImageView callButton;

	private CMChooseTagView tagView;
	private EditText zqNameEditText;
	private EditText zqMoneyEditText;
	private TextView commisionTextView;
	private TextView yuqiTimeTextView;
	private TextView qzAddressTextView;
	private TextView reasonTextView;

	private RelativeLayout closeLayout; // 不再提示
	private RelativeLayout waringLayout;
	private TextView waringTextView;

	/**
	 * Sent as contact "2" when true and "1" when false, and a prefill whose contact is "2" turns
	 * it on.
	 */
	private boolean isCall = false; // 个人优先

	/**
	 * Starts at 25 and seeds the seek bar, but hasCommision stays false until the user confirms
	 * the dialog or a detail is prefilled, so the default alone never enables submit.
	 */
	private int commision = 25; // 佣金百分比
	/**
	 * When prefilled from detail these carry only ids; the wheel activities replace them with full
	 * selections.
	 */
	private AppsArticle province; // 所在省
	private AppsArticle city; // 所在市
	private AppsArticle reason; // 清债原因
	private AppsArticle member; // 用户信息
	private String yuqiTime;
	private String guoqiTime;
	private AppsArticle result;

	/**
	 * Copies of the application's lists, filled in onCreate before initView so tagView receives a
	 * populated fileList.
	 */
	private List<AppsArticle> provinceList = new ArrayList<AppsArticle>(); // 省列表
	private Map<String, List<AppsArticle>> cityMap = new HashMap<String, List<AppsArticle>>(); // 市列表
	private List<AppsArticle> reasonList = new ArrayList<AppsArticle>(); // 原因列表
	private List<AppsArticle> fileList = new ArrayList<AppsArticle>(); // 文件列表

	/**
	 * Each flag marks one required input as filled; check() reads all six together.
	 */
	private boolean hasName = false;
	private boolean hasMoney = false;
	private boolean hasCommision = false;
	private boolean hasYuqiTime = false;
	private boolean hasQzAddress = false;
	private boolean hasReason = false;

	/**
	 * Set from the "detail" extra when the form is opened with an existing entry; null for a new
	 * one.
	 */
	private AppsArticle detail = null;

	// 提示图片
	private ImageView prompt1;
	private RelativeLayout promptLayout;
	private int PROMPT_WIDHT = 320;
	private int PROMPT_HEIGHT = 568;
	/**
	 * Width at index 0 and height at index 1, from fitSize scaling the 320 by 568 base size.
	 */
	private int[] promptSize = null;
	private boolean firstCreate = false;
	private int clickId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bond_create);
		initBackListener(false);
		setNavigationBarTitle("发布债权");

		// Both checks guard against a missing extras bundle and a missing key, so starting without
		// extras leaves detail null.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("detail") != null) {
				detail = (AppsArticle) getIntent().getExtras().get("detail");
			}
		}
		member = AppsApplication.getInstance(this).getUserInfo(
				AppsSessionCenter.getCurrentMemberId(this));
		provinceList.addAll(AppsApplication.getInstance(this).getProvinceList());
		cityMap.putAll(AppsApplication.getInstance(this).getCityMap());
		reasonList.addAll(AppsApplication.getInstance(this).getReasonList());
		fileList.addAll(AppsApplication.getInstance(this).getFileList());

		// initListener must run before updateUI so the TextWatchers see the prefill setText calls
		// and raise hasName and hasMoney; initData only posts the request, and its answer reaches
		// updateUI later.
		initView();
		initListener();
		initData(true);
		updateUI(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 初始化视图对象
	private void initView() {
		zqMoneyEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.zqMoneyEditText);

		commisionLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(
				this, R.id.commisionLayout);
		yuqiTimeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(
				this, R.id.yuqiTimeLayout);
		qzAddressLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(
				this, R.id.qzAddressLayout);
		reasonLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(
				this, R.id.reasonLayout);

		submitButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.submitButton);

		tagView = (CMChooseTagView) AppsUIFactory.defaultFactory().findViewById(
				this, R.id.tagView);
		// Multi-select with a limit of 999 lets any number of attachments be chosen; getResult
		// later supplies their ids to submit.
		tagView.setIsAllowMulti(true);
		tagView.setUnClick(false);
		tagView.setLimit(999);

		tagView.setDataSource(fileList);

		zqNameEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.zqNameEditText);
		commisionTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.commisionTextView);
		yuqiTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.yuqiTimeTextView);
		qzAddressTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.qzAddressTextView);
		reasonTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.reasonTextView);
		callButton = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.callButton);

		promptSize = AppsCommonUtil
				.fitSize(this, PROMPT_WIDHT, PROMPT_HEIGHT);
		promptLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,
				R.id.promptLayout);
		prompt1 = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.prompt1);
		// 动态设置图片宽高
		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) prompt1
				.getLayoutParams();
		p1.width = promptSize[0];
		p1.height = promptSize[1];
		prompt1.setLayoutParams(p1);

		// 首次进入时显示提示图片
		firstCreate = (Boolean) AppsLocalConfig.readConfig(CCBondCreateActivity.this,
				"cuicui.data", "firstCreate", false, AppsLocalConfig.TYPE_BOOLEAN);
		if (!firstCreate) {
			AppsLocalConfig.saveConfig(CCBondCreateActivity.this, "cuicui.data",
					"firstCreate", true, AppsLocalConfig.TYPE_BOOLEAN, true);
			prompt1.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.VISIBLE);
		} else {
			prompt1.setVisibility(View.GONE);
			promptLayout.setVisibility(View.GONE);
		}

		closeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,
				R.id.closeLayout);
		waringLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,
				R.id.waringLayout);
		waringTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.waringTextView);

	}

	// 初始化视图数据
	private void initData(final boolean show) {
		// Skips the request while the shared httpRequest is still busy, so an earlier call still
		// in flight suppresses this alert lookup.
		if (httpRequest.isLoading()) {
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token",
					AppsSessionCenter.getCurrentMemberIdKey(this));

			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				public void httpRequestDidFinish(final AppsHttpRequest request,
						String action, final String responseData, String key) {
					// On failure only the loading state is cleared, and the warning bar stays as
					// updateUI(null) left it, hidden.
					parseJson(show, request.absoluteUrl, responseData, true);
				}

				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					stopLoading2();
				}
			}, "Debt/debtAddQuest",
					params, "Debt/debtAddQuest");
		}
	}

	/**
	 * 解析json字符串
	 * 
	 * @param url
	 * @param json
	 * @param save
	 */
	public void parseJson(final boolean show, final String url,
			final String json, final boolean save) {

		// Parsing runs in the background callback and the UI update in the foreground one; error 0
		// means success, while any other code or a null parse leaves the form unchanged.
		// Exceptions from a malformed response are printed and swallowed.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {

			public void callback(Object obj) {
				if (obj != null) {
					try {
						AppsArticle responseAr = (AppsArticle) obj;
						int error = AppsCommonUtil.objToInt(responseAr.getError());
						if (error == 0) {
							AppsArticle param = responseAr.getData();

							updateUI(param);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Called right after the callbacks are handed to AppsSynCallback, not from inside the
		// foreground callback.
		stopLoading2();
	}

	// 关闭提示
	public void closeWaring() {
		if (httpRequest.isLoading()) {
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token",
					AppsSessionCenter.getCurrentMemberIdKey(this));
			// Sends a fixed app value of android, unlike submit, which asks AppsDeviceUtil for the
			// platform.
			params.put("app", "android");
			params.put("pageMark", "debtAdd");
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				public void httpRequestDidFinish(final AppsHttpRequest request,
						String action, final String responseData, String key) {

					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						public Object callback() {
							return AppsArticle.toArticle(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						public void callback(Object obj) {
							try {
								if (obj != null) {
									AppsArticle responseAr = (AppsArticle) obj;
									AppsCommonUtil.objToInt(responseAr.getError()).intValue();
								}

								// The bar is hidden whatever error code the response holds, and
								// httpRequestDidFail hides it too, so the warning goes away even
								// without a server answer.
								waringLayout.setVisibility(View.GONE);
							} catch (final Exception e) {
								e.printStackTrace();
							}
							stopLoading2();
						}
					});
				}

				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					waringLayout.setVisibility(View.GONE);
				}
			}, "Debt/closeMsg",
					params, "Debt/closeMsg");
		}
	}

	private void updateUI(AppsArticle param) {
		// Only four flags are set directly here. hasName and hasMoney come from the TextWatchers
		// triggered by the setText calls below. The detail fills the form only on the first call,
		// from onCreate with null, so the answer's call keeps what was typed meanwhile.
		if (detail != null && param == null) {

			hasCommision = true;
			hasYuqiTime = true;
			hasQzAddress = true;
			hasReason = true;

			// The detail's commission text is also shown as-is in commisionTextView, so it is
			// passed through filterNumberCharacter before objToInt turns it into the seek bar
			// value.
			commision = AppsCommonUtil
					.objToInt(AppsCommonUtil.filterNumberCharacter(detail
							.getCommision()));
			// Fresh objects carrying only ids and no names, so the address and reason labels come
			// from the detail's own strings instead.
			province = new AppsArticle();
			city = new AppsArticle();
			reason = new AppsArticle();
			yuqiTime = detail.getYuqiTime();
			province.setId(detail.getQzProvince());
			city.setId(detail.getQzCity());
			reason.setId(detail.getOrReason());

			// Uses the same encoding that submit sends: "2" means the call toggle is on.
			isCall = "2".equals(detail.getContact());
			if (isCall) {
				callButton
						.setBackgroundResource(R.drawable.on_icon);
			} else {
				callButton
						.setBackgroundResource(R.drawable.off_icon);
			}
			zqNameEditText.setText(detail.getQzName());
			zqMoneyEditText.setText(AppsCommonUtil.filterNumberCharacter(detail
					.getZqMoney()));

			commisionTextView.setText(detail.getCommision());
			yuqiTimeTextView.setText(detail.getYuqiTime());
			qzAddressTextView.setText(detail.getQzAddress());
			reasonTextView.setText(detail.getReason());

			List<AppsArticle> file = detail.getFile();
			// These are parallel arrays: fileIds[i] holds the id and fileNames[i] the file name of the
			// same attached file.
			String[] fileIds = new String[file.size()];
			String[] fileNames = new String[file.size()];
			for (int i = 0; i < file.size(); i++) {
				String id = file.get(i).getId();
				String name = file.get(i).getFileName();
				fileIds[i] = id;
				fileNames[i] = name;
			}
			tagView.setSelectedDataSource(fileIds, fileNames);

		}

		// This runs on both calls: once from onCreate with null, and again when the debtAddQuest
		// response arrives.
		if (param != null) {
			result = param;
			// A non-empty alertMsg opens the warning bar and an empty one hides it, so the latest
			// response decides its state.
			if (!AppsCommonUtil.stringIsEmpty(result.getAlertMsg())) { // 有提示信息则显示
				waringLayout.setVisibility(View.VISIBLE);
				waringTextView.setText(result.getAlertMsg());
			} else {
				waringLayout.setVisibility(View.GONE);

			}
		} else {
			waringLayout.setVisibility(View.GONE);
		}

		// Re-evaluates the submit button after the prefill flags change; in a new form all flags
		// are still false, so it starts disabled.
		check();
	}

	// 初始化事件监听
	private void initListener() {
		// 点击事件
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// The 500 ms block and hiding both keyboards happen before any branch, so every
				// tap closes the soft keyboard first.
				AppsCommonUtil.disableViewForAWhile(v, 500); // 500毫秒点击屏蔽
				AppsCommonUtil.hideKeyboard(getApplicationContext(),
						zqNameEditText.getWindowToken());
				AppsCommonUtil.hideKeyboard(getApplicationContext(),
						zqMoneyEditText.getWindowToken());

				if (v == commisionLayout) { //佣金
					SeekBarDialog.Builder builder = new SeekBarDialog.Builder(
							CCBondCreateActivity.this);
					builder.setProgress(commision);
					// A one-element array lets the seek bar callback record the latest position
					// from inside an anonymous class; the value is copied into commision only on
					// confirm, so cancelling keeps the old percentage.
					final int[] picked = { commision };
					// The reminder threshold of 20 is the same figure the message below quotes.
					builder.setRemindProgress(20);
					builder.setMessage("目前银行的债权佣金已超过15%,\n低于20%佣金将难以被接单");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, int which) {
									commision = picked[0];
									commisionTextView.setText(commision + "%");
									hasCommision = true;
									check();
									dialog.dismiss();
								}
							});

					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setSeekbarCallBack(new SeekBarDialog.Builder.SeekbarCallBack() {

						@Override
						public void callBack(SeekBar seekBar, int chanage) {
							picked[0] = chanage;
						}
					});

					builder.create().show();

				} else if (v == yuqiTimeLayout) { //逾期时间
					Intent intent = new Intent(getApplicationContext(),
							AppsDateWheelActivity.class);
					intent.putExtra("selectTime", yuqiTime);
					// Request codes 4000, 2000 and 3000 are matched in onActivityResult to the
					// date, address and reason picks, and the current value is passed along so the
					// wheel can start there.
					startActivityForResult(intent, 4000);
					overridePendingTransition(R.anim.dialog_enter, -1);
				} else if (v == qzAddressLayout) { //清债地址
					Intent intent = new Intent(CCBondCreateActivity.this,
							AppsCityWheelActivity.class);
					intent.putExtra("filter", 1);
					intent.putExtra("province", province);
					intent.putExtra("city", city);
					startActivityForResult(intent, 2000);
					overridePendingTransition(R.anim.dialog_enter, -1);
				} else if (v == reasonLayout) { //清债原因
					Intent intent = new Intent(CCBondCreateActivity.this,
							AppsWheelActivity.class);
					intent.putExtra("filter", 1);
					intent.putExtra("selected", reason);
					intent.putExtra("dataList", (Serializable) reasonList);
					startActivityForResult(intent, 3000);
					overridePendingTransition(R.anim.dialog_enter, -1);
				} else if (v == submitButton) { //提交订单
					String zqName = zqNameEditText.getText().toString().trim();
					String zqMoney = zqMoneyEditText.getText().toString().trim();
					String tagIds = tagView.getResult();

					// reason, province and city are dereferenced here; the button is enabled only
					// once hasReason and hasQzAddress are true, which happens only after these
					// objects are set by a prefill or a non-null picker result.
					submit(zqMoney, commision, yuqiTime, tagIds, reason.getId(),
							province.getId(), city.getId(), guoqiTime, isCall,
							zqName);
				} else if (v == callButton) { //个人优先
					// Flips isCall and swaps the icon without touching any has* flag, since the
					// toggle is not a required input.
					if (isCall) {
						isCall = false;
						callButton
								.setBackgroundResource(R.drawable.off_icon);
					} else {
						isCall = true;
						callButton
								.setBackgroundResource(R.drawable.on_icon);
					}

				} else if (v == closeLayout) { //关闭提示
					closeWaring();
				}
			}
		};
		commisionLayout.setOnClickListener(listener); //佣金
		yuqiTimeLayout.setOnClickListener(listener); //逾期时间
		qzAddressLayout.setOnClickListener(listener); //清债地址
		reasonLayout.setOnClickListener(listener); //清债原因
		submitButton.setOnClickListener(listener); //提交订单
		callButton.setOnClickListener(listener);
		closeLayout.setOnClickListener(listener);

		View.OnClickListener promptListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only prompt1 is registered with this listener; tapping it hides the image and
				// its layout for this visit.
				switch (v.getId()) {
					case R.id.prompt1:
						prompt1.setVisibility(View.GONE);
						promptLayout.setVisibility(View.GONE);
						break;
				}
			}
		};
		prompt1.setOnClickListener(promptListner);

		zqNameEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change recomputes the flag from the whole text, so clearing the field
				// disables submit again.
				if (!AppsCommonUtil.stringIsEmpty(s.toString())) {
					hasName = true;
					check();
				} else {
					hasName = false;
					check();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		zqMoneyEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The amount is only tested for being non-empty here; submit sends it trimmed but
				// otherwise as typed.
				if (!AppsCommonUtil.stringIsEmpty(s.toString())) {
					hasMoney = true;
					check();
				} else {
					hasMoney = false;
					check();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 验证
	 */
	public void check() {
		// Logs all six flags at error level on every call, which is each time any input changes.
		AppsLog.e(
				"check",
				"|hasName:" + hasName + "   hasMoney:" + hasMoney
						+ "  hasCommision:" + hasCommision + "  hasYuqiTime:"
						+ hasYuqiTime + "  hasQzAddress:" + hasQzAddress
						+ "  hasReason:" + hasReason);

		// Example: name and money typed, commission confirmed, date and address picked, but no
		// reason yet gives false, so the button stays gray and disabled.
		if (hasName && hasMoney && hasCommision && hasYuqiTime && hasQzAddress
				&& hasReason) {
			submitButton.setClickable(true);
			submitButton.setEnabled(true);
			submitButton
					.setBackgroundResource(R.drawable.apps_base_touch_highlight_green_bg_selector);
		} else {
			submitButton.setClickable(false);
			submitButton.setEnabled(false);
			submitButton
					.setBackgroundResource(R.drawable.apps_base_touch_highlight_gray_bg_selector);
		}
	}

	public void submit(final String zqMoney, final int commision,
			final String yuqiTime, String tagIds, final String reason,
			final String province, final String city, final String guoqiTime,
			final boolean isCall, final String qzName) {
		if (httpRequest.isLoading()) {
		} else {
			// The loading dialog appears only when a request is actually posted, and both the
			// response path and the failure path call stopLoading2.
			showLoading2(this, "验证中...");

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("token",
					AppsSessionCenter.getCurrentMemberIdKey(this));
			params.put("app", AppsDeviceUtil.getInstance().getPlatform());

			params.put("zqMoney", zqMoney);
			// Commission goes out as a bare number such as 25, without the percent sign shown on
			// screen.
			params.put("commision", commision + "");
			params.put("yuqiTime", yuqiTime);
			params.put("qzProvince", province);
			params.put("qzCity", city);
			params.put("file", tagIds);
			params.put("reason", reason);
			params.put("contact", isCall ? "2" : "1");
			params.put("qzName", qzName);

			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				public void httpRequestDidFinish(final AppsHttpRequest request,
						String action, final String responseData, String key) {

					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						public Object callback() {
							return AppsArticle.toArticle(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						public void callback(Object obj) {
							try {
								if (obj != null) {
									AppsArticle responseAr = (AppsArticle) obj;
									int res = AppsCommonUtil.objToInt(responseAr
											.getError());
									if (res == 0) {
										final AppsArticle param = responseAr.getData();
										// Error 0 shows the server message in an alert and waits
										// for its button; any other code toasts the message, and a
										// null parse toasts a generic failure.
										showAlert(responseAr.getMsg(), "确定",
												new DialogCallback() {
													@Override
													public void callback() {
														// Posting to a Handler runs the navigation after the
														// dialog callback returns; the detail screen gets
														// the response data, and RESULT_OK with the starting
														// intent tells the caller the entry was sent.
														Handler handler = new Handler();
														Runnable runnable = new Runnable() {

															@Override
															public void run() {
																Intent intent = new Intent(
																		CCBondCreateActivity.this,
																		CCBondDetailActivity.class);
																intent.putExtra("param",
																		param);
																startActivity(intent);
																setResult(
																		RESULT_OK,
																		getIntent());
																finish();
															}
														};
														handler.post(runnable);

													}
												});

									} else {
										AppsToast.toast(CCBondCreateActivity.this,
												Toast.LENGTH_SHORT, responseAr.getMsg());
									}

								} else {
									AppsToast.toast(CCBondCreateActivity.this, Toast.LENGTH_SHORT,
											"提交失败");
								}
							} catch (final Exception e) {
								e.printStackTrace();
							}
							stopLoading2();
						}
					});
				}

				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					stopLoading2();
					AppsToast.toast(CCBondCreateActivity.this, Toast.LENGTH_SHORT,
							"提交失败，请检查网络");
				}
			}, "Debt/debtAdd", params, "Debt/debtAdd");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled wheel, leaves the previous choice and flags
		// untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2000) { // 清债地址
				// Both must come back non-null to count; otherwise the text is cleared and the
				// address flag drops, disabling submit.
				province = (AppsArticle) data.getExtras().get("province");
				city = (AppsArticle) data.getExtras().get("city");
				if (province != null && city != null) {
					qzAddressTextView.setText(province.getName() + " "
							+ city.getName());
					hasQzAddress = true;
				} else {
					qzAddressTextView.setText("");
					hasQzAddress = false;
				}
				check();
			} else if (requestCode == 3000) { // 清债原因
				reason = (AppsArticle) data.getExtras().get("selected");
				if (reason != null) {
					reasonTextView.setText(reason.getName());
					hasReason = true;
				} else {
					reasonTextView.setText("");
					hasReason = false;
				}
				check();
			} else if (requestCode == 4000) { // 逾期时间
				// The date string is shown and hasYuqiTime set without checking its value.
				yuqiTime = (String) data.getExtras().get("date");
				yuqiTimeTextView.setText(yuqiTime);
				hasYuqiTime = true;
				check();
			}

		}
	}
}
