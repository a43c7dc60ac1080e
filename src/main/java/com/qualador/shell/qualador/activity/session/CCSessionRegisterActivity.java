/*
 * Runs the phone sign-up screen: the user picks one of two account types, enters a phone number,
 * asks for an SMS code, then submits phone, code and password. Sending the code and registering
 * each use their own request object, and each action is skipped while its own request is still
 * loading. Both server replies are parsed off the UI thread with AppsSynCallback and handled back
 * on it. A successful code request starts a 60-second countdown; the base class's periodic
 * doUpdate ticks it, and the handler redraws the button. A successful registration stores the
 * session, sends two broadcasts and finishes the screen.
 */
package com.qualador.shell.qualador.activity.session;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.jpush.android.api.JPushInterface;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.news.CCWebHtmlActivity;

import java.util.HashMap;
import java.util.Map;

public class CCSessionRegisterActivity extends AppsRootActivity {

    private EditText phoneEditText, codeEditText, passwordEditText;
    private Button codeButton, registerButton;
    /**
     * Stays 0 until one of the two type layouts is tapped, so registering without picking a type
     * sends "0".
     */
    private int userType = 0;
    private LinearLayout zqLayout, ckLayout;
    private Button statementButton;
    private ImageView zqImageView, ckImageView, imgView;
    /**
     * When true, a successful registration also stores the password, the current user and the
     * logged-in flag, not just the member id, key and type.
     */
    private boolean fromLogin = false;
    /**
     * Kept apart from the inherited httpRequest used by register, so a pending code request does
     * not block registering and the reverse.
     */
    private AppsHttpRequest codeHttpRequest;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeHttpRequest = new AppsHttpRequest(this);
        // The extra is read only when present, so the flag stays false for callers that leave it
        // out.
        if(getIntent().getExtras() != null && getIntent().getExtras().get("fromLogin") != null) {
            fromLogin = (boolean)getIntent().getExtras().get("fromLogin");
        }
        setContentView(R.layout.activity_session_register);
        initBackListener(false);
        // The views must be looked up before initListener attaches watchers and click handlers to
        // them.
        initView();
        initListener();
    }

    private void initView() {
        phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
        codeEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.codeEditText);
        passwordEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.passwordEditText);
        codeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.codeButton);
        registerButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.registerButton);
        zqLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.zqLayout);
        ckLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.ckLayout);
        statementButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.statementButton);
        zqImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.zqImageView);
        ckImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.ckImageView);
        imgView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.imageView);
    }

    private void initListener() {

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-evaluated on every edit, so the code button is clickable only while the
                // trimmed text passes matchPhone. A running resend countdown keeps it as it is.
                if (count > 0) {
                    return;
                }
                String phone = phoneEditText.getText().toString().trim();
                if (AppsCommonUtil.matchPhone(phone)) {
                    codeButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_round_bg_selector3);
                    codeButton.setTextColor(getResources().getColor(R.color.white));
                    codeButton.setEnabled(true);
                    codeButton.setClickable(true);
                } else {
                    codeButton.setBackgroundResource(R.drawable.apps_base_session_button_round_lightgray_selector);
                    codeButton.setTextColor(getResources().getColor(R.color.color_default_lightgray));
                    codeButton.setEnabled(false);
                    codeButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A single listener serves all five clickable views and tells them apart by comparing the
        // clicked view's identity.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == zqLayout) {
                    // Type 1 and type 2 are exclusive: each branch highlights its own image and
                    // clears the other's, so the last tap wins.
                    userType = 1;
                    zqImageView.setBackgroundResource(R.drawable.list_style_hover);
                    ckImageView.setBackgroundResource(R.drawable.list_style);
                } else if (v == ckLayout) {
                    userType = 2;
                    zqImageView.setBackgroundResource(R.drawable.list_style);
                    ckImageView.setBackgroundResource(R.drawable.list_style_hover);
                } else if (v == codeButton) {
                    AppsLog.e("=====", "|OK");
                    String phone = phoneEditText.getText().toString().trim();
                    // The button can only be enabled here after the phone passes matchPhone, so
                    // getCode normally receives a well-formed number.
                    getCode(phone);
                } else if (v == registerButton) {
                    check();
                } else if (v == statementButton) {
                    String xieyi = AppsApplication.getInstance(CCSessionRegisterActivity.this).getXieyi();
                    Intent intent = new Intent(CCSessionRegisterActivity.this, CCWebHtmlActivity.class);
                    intent.putExtra("url", xieyi);
                    intent.putExtra("title", "用户协议");
                    startActivity(intent);
                }
            }
        };
        zqLayout.setOnClickListener(listener);
        ckLayout.setOnClickListener(listener);
        codeButton.setOnClickListener(listener);
        registerButton.setOnClickListener(listener);
        statementButton.setOnClickListener(listener);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast. For example,
     * "123" is not empty but fails matchPhone and gets the format message. A valid phone with code
     * and password "12345" passes the empty checks but is rejected by matchLength(pwd, 6, 12).
     */
    private void check() {
        String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        String pwd = passwordEditText.getText().toString().trim();

        if (AppsCommonUtil.stringIsEmpty(phone)) {
            AppsToast.toast(this, "请输入手机号码");
        } else if (!AppsCommonUtil.matchPhone(phone)) {
            AppsToast.toast(this, "手机号码格式不对");
        } else if (AppsCommonUtil.stringIsEmpty(code)) {
            AppsToast.toast(this, "请输入验证码");
        } else if (AppsCommonUtil.stringIsEmpty(pwd)) {
            AppsToast.toast(this, "请输入密码");
        } else {
            if (!AppsCommonUtil.matchLength(pwd, 6, 12)) {
                AppsToast.toast(this, "密码必须为6~12位");
                return;
            }

            // The numeric type is sent as text, for example 1 becomes "1".
            register(phone, code, pwd, userType + "");
        }
    }

    /**
     * Ignored while the inherited httpRequest is loading, so repeated taps do not send a second
     * registration. The loading indicator shown here is closed by stopLoading2 on success, on a
     * server error and on a network failure.
     */
    private void register(final String phone, String code, final String pwd, String userType) {
        if (!httpRequest.isLoading()) {
            showLoading2(this, "验证中...");
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("app", AppsDeviceUtil.getInstance().getPlatform());
            params.put("password", pwd);
            params.put("userType", userType);
            // Both coordinates come from local config and default to the text "0.0" when none has
            // been saved.
            String latitude = (String)AppsLocalConfig.readConfig(getApplicationContext(), "UserLocationLatitude", "0.0", AppsLocalConfig.TYPE_STRING);
            String longitude = (String)AppsLocalConfig.readConfig(getApplicationContext(), "UserLocationLongitude", "0.0", AppsLocalConfig.TYPE_STRING);

            String model = "";
            String systemName = "";
            String system = "";
            try{
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                model = Build.MODEL;
                systemName = Build.VERSION.RELEASE;
                system = Build.VERSION.SDK;
            }catch (Exception e){
                e.printStackTrace();
            }
            params.put("version", AppsCommonUtil.getString(this, R.string.app_version));
            // The "token" field carries the device IMEI, and "mobileId" carries the JPush
            // registration id.
            params.put("token", AppsDeviceUtil.getInstance().getIMEI(this));
            params.put("system", system);
            params.put("systemName", systemName);
            params.put("model", model);
            params.put("latitude", latitude);
            params.put("mobileId", JPushInterface.getRegistrationID(this));

            // The "latitude" key is always set above. "longitude" is added only when both values
            // parse to a non-zero double, so with the "0.0" defaults no longitude is sent.
            if (AppsCommonUtil.objToDouble(latitude, 0) != 0
                    && AppsCommonUtil.objToDouble(longitude, 0) != 0) {
                params.put("latitude", latitude);
                params.put("longitude", longitude);
            }

            // The same string is passed as both the path and the key.
            this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                @Override
                public void httpRequestDidFinish(AppsHttpRequest request, String action, final String json, String key) {
                    // The JSON is turned into an AppsArticle in the background, and the foreground
                    // callback receives that object, which may be null.
                    AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                        public Object callback() {
                            return AppsArticle.toArticle(json);
                        }
                    }, new AppsSynCallback.ForegroundCallback() {
                        @Override
                        public void callback(Object data) {
                            try {
                                if (null != data) {
                                    AppsArticle article = (AppsArticle) data;
                                    // An error value of 0 means success; any other value shows the
                                    // server's message as a toast.
                                    int result = AppsCommonUtil.objToInt(article.getError());
                                    if (0 == result) {
                                        // 注册成功
                                        AppsArticle userObject = article.getData();
                                        String userId = userObject.getUserId();
                                        String userIdKey = userObject.getToken();
                                        String userType = userObject.getUserType();

                                        AppsSessionCenter.setCurrentMemberId(getApplicationContext(), userId);
                                        AppsSessionCenter.setCurrentMemberIdKey(getApplicationContext(), userIdKey);
                                        AppsSessionCenter.setCurrentMemberType(getApplicationContext(), userType);
                                        // Without fromLogin only the member id, key and type are
                                        // stored; the remembered password, current user and login
                                        // flag are left as they were.
                                        if (fromLogin) {
                                            AppsSessionCenter.setRemember(getApplicationContext(), pwd, true);
                                            AppsSessionCenter.setCurrentUser(getApplicationContext(), phone);
                                            AppsSessionCenter.setIsLogin(getApplicationContext(), phone + "", true);
                                        }

                                        registerDone();
                                    } else {
                                        AppsToast.toast(CCSessionRegisterActivity.this, Toast.LENGTH_SHORT, article.getMsg());
                                    }
                                } else {
                                    AppsToast.toast(CCSessionRegisterActivity.this, Toast.LENGTH_SHORT, "注册失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            stopLoading2();
                        }
                    });
                }

                @Override
                public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                    // Reached when the request itself fails; the loading indicator is closed
                    // before the toast.
                    stopLoading2();

                    AppsToast.toast(CCSessionRegisterActivity.this, Toast.LENGTH_SHORT, "注册失败，请检查网络");
                }
            }, "User/userReg", params, "User/userReg");
        }
    }

    /**
     * Clears the saved photo URL for the new member id, loads that member's data, then closes the
     * screen one second later. Both broadcasts below are sent right away, before the delayed
     * finish runs.
     */
    public void registerDone() {
        AppsLocalConfig.saveConfig(getApplicationContext(), "PhotoUrl" + AppsSessionCenter.getCurrentMemberId(getApplicationContext()), "", AppsLocalConfig.TYPE_STRING);
        AppsApplication.getInstance(this).initUserData(AppsSessionCenter.getCurrentMemberId(this), true, null);

        AppsToast.toast(this, Toast.LENGTH_SHORT, "注册成功");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the resend countdown so no more timer ticks reach the handler after the
                // screen closes.
                stopCount();
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }, 1000);

        //切换到第 3 个标签页，并发送登录通知
        Intent tabIntent = new Intent("RECEIVE_SELECT_TAB_NOTIFICATION");
        tabIntent.putExtra("tabIndex", 3);
        sendBroadcast(tabIntent);

        Intent loginIntent =  new Intent();
        loginIntent.setAction("RECEIVE_LOGIN_NOTIFICATION");
        sendBroadcast(loginIntent);
    }

    /**
     * Guarded by codeHttpRequest's loading state. On a reply, 0 shows a confirmation and starts
     * the countdown. 10003 means the phone is already registered: the phone is put into this
     * screen's own intent, returned with RESULT_OK, and the screen finishes. Any other code shows
     * the server's message.
     */
    private void getCode(final String phone) {
        if (!codeHttpRequest.isLoading()) {
            showLoading2(this, "发送中...");
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("app", AppsDeviceUtil.getInstance().getPlatform());
            this.codeHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                @Override
                public void httpRequestDidFinish(AppsHttpRequest request, String action, final String json, String key) {
                    AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                        public Object callback() {
                            return AppsArticle.toArticle(json);
                        }
                    }, new AppsSynCallback.ForegroundCallback() {
                        @Override
                        public void callback(Object data) {
                            try {
                                if (null != data) {
                                    AppsArticle article = (AppsArticle) data;
                                    int result = AppsCommonUtil.objToInt(article.getError());
                                    if (0 == result) {
                                        //发送信息成功
                                        showAlert("发送成功，请留意手机收到的短信验证码", "确定");
                                        startCount();
                                    } else if (10003 == result) {
                                        //已注册
                                        AppsToast.toast(CCSessionRegisterActivity.this, Toast.LENGTH_SHORT, "该手机已注册\n为您转到登录页");
                                        // The phone is added to the intent that started this
                                        // screen and handed back as the result data.
                                        Intent intent = getIntent();
                                        intent.putExtra("phone", phone);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        AppsToast.toast(CCSessionRegisterActivity.this, Toast.LENGTH_SHORT, article.getMsg());
                                    }
                                } else {
                                    AppsToast.toast(CCSessionRegisterActivity.this, Toast.LENGTH_SHORT, "发送失败,请重试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            stopLoading2();
                        }
                    });
                }

                @Override
                public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                    stopLoading2();
                    AppsToast.toast(CCSessionRegisterActivity.this, Toast.LENGTH_SHORT, "发送失败，请检查网络");
                }
            }, "User/userGetCode", params, "User/userGetCode");
        }
    }

    /**
     * Seconds left before the code can be requested again; any value above 0 makes the phone
     * watcher leave the button alone.
     */
    int count = 0;

    public void startCount() {
        // Turns on the base class's periodic doUpdate calls, here 1000 ms apart after a 1000 ms
        // delay.
        startUpdate(true, 1000, 1000);
        // The button shows "60s" at once; each tick lowers it by one, so it reaches 0 after about
        // 60 ticks.
        count = 60;
        codeButton.setEnabled(false);
        codeButton.setText(count + "s");
    }

    public void stopCount() {
        count = 60;
        codeButton.setText("验证码");
        codeButton.setEnabled(true);
        // Passing false with zero intervals turns off the periodic doUpdate calls that startCount
        // turned on.
        startUpdate(false, 0, 0);

    }

    @Override
    public void doUpdate() {
        // The counter changes here, but the label is redrawn only in the handler, which runs on
        // the thread it was created on.
        count--;
        handler.sendMessage(new Message());
    }

    /**
     * Created when the activity is built, so it is tied to the main thread and can safely touch
     * the button.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            codeButton.setText(count + "s");
            // At 0 the label and enabled state are restored and the timer stops. count stays 0, so
            // the phone watcher works again.
            if (count == 0) {
                codeButton.setText("验证码");
                codeButton.setEnabled(true);
                startUpdate(false, 0, 0);
            }
        }
    };
}
