/*
 * Shows the current member's real-name registration form: a name, an ID card number, an area
 * picked on a city wheel screen and, for member type "2", a short self-description. onCreate loads
 * the member record, then initView sets visibility, initListener attaches text watchers and one
 * shared click listener, and updateUI runs again whenever a field's filled state changes. If the
 * record already has a user name, the fields are filled from it and locked, the submit button is
 * hidden and clicks do nothing. Otherwise check validates the input and submit posts it; on
 * success user data is reloaded and the screen finishes with RESULT_OK after one second.
 */
package com.qualador.shell.qualador.activity.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.filter.AppsCityWheelActivity;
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

public class CCSessionMemberEditActivity2 extends AppsRootActivity {
	private ImageView nameClearImageView, idcardClearImageView;
	private RelativeLayout areaLayout;
	private LinearLayout descLayout;
	private EditText nameEditTextView, idcardEditText, areaEditTextView, descEditText;
	private TextView descNumTextView;
	private Button submitButton;
	
	/**
	 * Read once in onCreate; whether its user name is empty decides editable or read-only mode in
	 * initView, initListener, the click listener and updateUI.
	 */
	private AppsArticle memberArticle;
	/**
	 * These three flags are set by the name and ID watchers and by onActivityResult; updateUI
	 * enables submit only when all three are true, so the description never gates the button.
	 */
	private boolean isName = false;
	private boolean isIdCard = false;
	private boolean isArea = false;

	// 修改前的简介文字
	private CharSequence temp;
	/**
	 * Cursor positions saved in afterTextChanged so the character just before the cursor can be
	 * removed when the limit is exceeded.
	 */
	private int selectionStart = 0;
	private int selectionEnd = 0;
	// 最大字数
	private int maxLimitCount = 30;
	/**
	 * Last province and city returned by the wheel screen; they are sent back to it as the
	 * starting selection, and their ids go into the request.
	 */
	private AppsArticle province, city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_member_edit2);

		setNavigationBarTitle("个人信息");
		initBackListener(false);

		// Must run before initView, because initView, initListener and updateUI all call
		// getUserName on this record.
		memberArticle = AppsApplication.getInstance(this).getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
		
		initView();
		initListener();
		// updateUI runs last, once the views are found and the listeners attached, so the submit
		// button starts grey, or the read-only fields are filled.
		updateUI();
	}

	private void initView() {
		nameEditTextView = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nameEditTextView);
		idcardEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.idcardEditText);
		areaEditTextView = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.areaEditTextView);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		nameClearImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.nameClearImageView);
		idcardClearImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.idcardClearImageView);
		descNumTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.descNumTextView);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton);
		areaLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.areaLayout);
		descLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.descLayout);
		// Type "1" hides the description, type "2" shows it; any other type keeps the layout's
		// default visibility.
		if("1".equals(AppsSessionCenter.getCurrentMemberType(this))){
			descLayout.setVisibility(View.GONE);
			descNumTextView.setVisibility(View.GONE);
		}else if ("2".equals(AppsSessionCenter.getCurrentMemberType(this))){
			descEditText.setVisibility(View.VISIBLE);
			descLayout.setVisibility(View.VISIBLE);
			descNumTextView.setVisibility(View.VISIBLE);
		}
		
		// Submit is only offered while no user name is on record; in read-only mode the word
		// counter is hidden as well.
		if(AppsCommonUtil.stringIsEmpty(memberArticle.getUserName())){
			submitButton.setVisibility(View.VISIBLE);
		}else{
			submitButton.setVisibility(View.GONE);
			descNumTextView.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		// Watchers are attached only in editable mode, so the setText calls in read-only updateUI
		// fire none of them and the three flags stay false.
		if(AppsCommonUtil.stringIsEmpty(memberArticle.getUserName())){
			// 姓名
			nameEditTextView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Trimmed text is checked, so input of only spaces counts as empty: the clear
					// icon turns INVISIBLE (still taking space) and isName goes false.
					String name = nameEditTextView.getText().toString().trim();
					if (!AppsCommonUtil.stringIsEmpty(name)) {
						nameClearImageView.setVisibility(View.VISIBLE);
						isName = true;
						updateUI();
					} else {
						nameClearImageView.setVisibility(View.INVISIBLE);
						isName = false;
						updateUI();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){

				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// 身份证
			idcardEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String idCard = idcardEditText.getText().toString().trim();
					if (!AppsCommonUtil.stringIsEmpty(idCard)) {
						idcardClearImageView.setVisibility(View.VISIBLE);
						isIdCard = true;
						updateUI();
					} else {
						idcardClearImageView.setVisibility(View.INVISIBLE);
						isIdCard = false;
						updateUI();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// 输入文字监听
			descEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Counts the words in temp, the sequence given to beforeTextChanged; above
					// maxLimitCount it deletes the range from one before the cursor to the
					// selection end, e.g. cursor at 31 deletes 30 to 31, then resets the text and
					// reapplies the saved start as the cursor.
					selectionStart = descEditText.getSelectionStart();
					selectionEnd = descEditText.getSelectionEnd();
					int len = AppsCommonUtil.getWordCount(temp.toString());
					if (len> maxLimitCount) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						descEditText.setText(s);
						descEditText.setSelection(tempSelection);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					temp = s;
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Shows the live count against the limit, e.g. "12/30".
					int wordCount = AppsCommonUtil.getWordCount(s.toString());
					descNumTextView.setText(wordCount + "/" + maxLimitCount);
				}
			});
		}
		
		
		// 点击监听
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached in both modes, so this check is what makes every click
				// do nothing once a user name exists.
				if(AppsCommonUtil.stringIsEmpty(memberArticle.getUserName())){
					if (v == nameClearImageView) {
						// 清空姓名
						nameEditTextView.setText("");
					} else if (v == idcardClearImageView) {
						// 清空身份证
						idcardEditText.setText("");
					} else if (v == submitButton) {
						// 提交
						check();
					} else if (v == areaLayout) {
						// Opens the city wheel with filter 1 and the current picks; request code
						// 1000 is what onActivityResult matches.
						Intent intent = new Intent(CCSessionMemberEditActivity2.this, AppsCityWheelActivity.class);
						intent.putExtra("filter", 1);
						intent.putExtra("province", province);
						intent.putExtra("city", city);
						startActivityForResult(intent, 1000);
						overridePendingTransition(R.anim.dialog_enter, 0);
					}
				}
			}
		};
		nameClearImageView.setOnClickListener(listener);
		idcardClearImageView.setOnClickListener(listener);
		submitButton.setOnClickListener(listener);
		areaLayout.setOnClickListener(listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1000 with data is handled; the area counts as set only
		// when both province and city come back, shown as their names joined.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
			province = (AppsArticle) data.getExtras().get("province");
			city = (AppsArticle) data.getExtras().get("city");
			if(province != null && city != null){
				areaEditTextView.setText(province.getName() + city.getName());
				isArea = true;
				updateUI();
			}else{
				areaEditTextView.setText("");
				isArea = false;
				updateUI();
			}
		} 
	}

	// 验证
	private void check() {
		// Rules are checked in order: name, ID present, ID format via matchIdCard, area, then a
		// description for type "2"; the first failure shows its toast and nothing is sent.
		String name = nameEditTextView.getText().toString().trim();
		String idCard = idcardEditText.getText().toString().trim();
		String area = areaEditTextView.getText().toString().trim();
		String desc = descEditText.getText().toString().trim();
		if (AppsCommonUtil.stringIsEmpty(name)) {
			AppsToast.toast(this, Toast.LENGTH_SHORT, "请输入名字");
		} else if (AppsCommonUtil.stringIsEmpty(idCard)) {
			AppsToast.toast(this, Toast.LENGTH_SHORT, "请输入身份证");
		} else if (!AppsCommonUtil.matchIdCard(idCard)) {
			AppsToast.toast(this, Toast.LENGTH_SHORT, "身份证格式不正确");
		} else if (AppsCommonUtil.stringIsEmpty(area)) {
			AppsToast.toast(this, Toast.LENGTH_SHORT, "请选着地区");
		} else if ("2".equals(AppsSessionCenter.getCurrentMemberType(this)) && AppsCommonUtil.stringIsEmpty(desc)) {
			AppsToast.toast(this, Toast.LENGTH_SHORT, "简单介绍一下自己吧");
		} else {
			// 隐藏输入法
			AppsCommonUtil.hideKeyboard(getApplicationContext(), nameEditTextView.getWindowToken());
			AppsCommonUtil.hideKeyboard(getApplicationContext(), idcardEditText.getWindowToken());
			AppsCommonUtil.hideKeyboard(getApplicationContext(), areaEditTextView.getWindowToken());
			AppsCommonUtil.hideKeyboard(getApplicationContext(), descEditText.getWindowToken());
			// The area text itself is not passed on; submit sends the province and city ids held
			// in the fields instead.
			submit(name, idCard, desc);
		}
	}

	public void submit(final String name, final String idCard, String desc) {
		// httpRequest comes from the base activity; while a request is loading, further taps are
		// ignored, so a double tap sends one request.
		if (!httpRequest.isLoading()) {
			showLoading2(this, "提交中...");
			// 拼接请求参数
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Besides the form values, the request carries the session member id, its token and
			// the platform; a missing province or city is sent as an empty string.
			paramsMap.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			paramsMap.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
			paramsMap.put("app", AppsDeviceUtil.getInstance().getPlatform());
			paramsMap.put("trueName", name);
			paramsMap.put("cardId", idCard);
			paramsMap.put("province", province != null?province.getId():"");
			paramsMap.put("city", city != null?city.getId():"");
			paramsMap.put("des", desc);

			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, final String json, String key) {
					// The JSON reply is parsed into an AppsArticle in the background callback and
					// handled in the foreground callback.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						
						@Override
						public Object callback() {
							return AppsArticle.toArticle(json);
						}
					}, new AppsSynCallback.ForegroundCallback() {

						@Override
						public void callback(Object obj) {
							try {
								if (obj != null) {
									AppsArticle article = (AppsArticle) obj;
									// The error field converted to an int decides the outcome: 0
									// is success, anything else shows the server's message, and a
									// null parse result shows a generic failure toast.
									int result = AppsCommonUtil.objToInt(article.getError());
									// 登记成功
									if (result == 0) {
										AppsToast.toast(CCSessionMemberEditActivity2.this, Toast.LENGTH_SHORT, "实名登记成功");
										// Reloads the current member's user data so other screens
										// see the new registration.
										AppsApplication.getInstance(CCSessionMemberEditActivity2.this).initUserData(AppsSessionCenter.getCurrentMemberId(CCSessionMemberEditActivity2.this),true,null);
										// Waits 1000 ms so the success toast can show before the
										// screen returns RESULT_OK with its launching intent.
										new Handler().postDelayed(new Runnable() {
											public void run() {
												setResult(Activity.RESULT_OK, getIntent());
												finish();
											}
										}, 1000);
									} else {
										AppsToast.toast(CCSessionMemberEditActivity2.this, Toast.LENGTH_SHORT, article.getMsg());
									}
								} else {
									AppsToast.toast(CCSessionMemberEditActivity2.this, Toast.LENGTH_SHORT, "登记失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Placed after the try/catch, so the loading indicator is stopped even
							// when handling the reply throws.
							stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
					// On a network failure the indicator is stopped first, then the error toast is
					// shown.
					stopLoading2();
					AppsToast.toast(CCSessionMemberEditActivity2.this, Toast.LENGTH_SHORT, "登录失败，请检查网络");
				}
			}, "Cuicui/trueName", paramsMap, "Cuicui/trueName");
		}
	}
	
	/**
	 * In editable mode the fields are enabled and submit turns red and enabled only when name, ID
	 * and area are all set, grey and disabled otherwise; in read-only mode every field is disabled
	 * and filled from the member record.
	 */
	private void updateUI(){
		if(AppsCommonUtil.stringIsEmpty(memberArticle.getUserName())){
			nameEditTextView.setClickable(true);
			idcardClearImageView.setClickable(true);
			nameEditTextView.setEnabled(true);
			idcardEditText.setEnabled(true);
			descEditText.setClickable(true);
			descEditText.setClickable(true);
			if(isName && isIdCard && isArea){
				submitButton.setClickable(true);
				submitButton.setEnabled(true);
				submitButton.setBackgroundResource(R.drawable.apps_base_red_button_selector);
			}else{
				submitButton.setClickable(false);
				submitButton.setEnabled(false);
				submitButton.setBackgroundResource(R.drawable.apps_base_lightgary_button_selector);
			}
		}else{
			nameEditTextView.setClickable(false);
			nameEditTextView.setEnabled(false);
			idcardEditText.setClickable(false);
			idcardEditText.setEnabled(false);
			descEditText.setClickable(false);
			descEditText.setEnabled(false);
			nameEditTextView.setText(memberArticle.getUserName());
			idcardEditText.setText(memberArticle.getCardId());
			areaEditTextView.setText(memberArticle.getUserAddress());
			// An empty description on record shows placeholder text instead of a blank field.
			if(!AppsCommonUtil.stringIsEmpty(memberArticle.getDes())){
				descEditText.setVisibility(View.VISIBLE);
				descEditText.setText(memberArticle.getDes());
			}else{
				descEditText.setText("暂无简介");
			}
		}
		
	}
}
