/*
 * Runs the second registration step: the user enters a phone number, an SMS code and a password,
 * requests the code through "User/userGetCode" and submits everything through "User/userReg". A
 * successful code request starts a countdown kept in count, which the phone text watcher, handler
 * and doUpdate all read or change. A successful registration stores the returned session values,
 * and only then does registerDone run. registerDone logs in with the stored values, sends two
 * broadcasts and, after a delay, opens the member edit screen and finishes this one. When the
 * phone is already registered, the screen finishes with RESULT_OK and the phone in the result
 * intent.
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
import android.widget.TextView;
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

public class CCSessionRegisterStep2Activity extends AppsRootActivity {
    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private Button codeButton;
    private Button registerButton;
    private Button statementButton;
    /**
     * Has its own request object, separate from the inherited httpRequest, so a pending code
     * request and a pending registration each have their own isLoading guard and do not block each
     * other.
     */
    private AppsHttpRequest codeHttpRequest;
    /**
     * Taken from the "fromLogin" extra. When true, a successful registration also saves the
     * password as remembered, the phone as current user and the logged-in flag.
     */
    private boolean fromLogin = false;
    /**
     * Taken from the "userType" extra and may stay null. "1" and "2" choose the header in
     * initView, and the value is sent as the userType parameter of the registration request.
     */
    private String userType;
    private ImageView typeImageView;
    private TextView typeTitleTextView;
    private TextView typeDescTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeHttpRequest = new AppsHttpRequest(this);
        // Each extra is read only when present. The casts expect a Boolean and a String, so an
        // extra of another type throws ClassCastException here.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("fromLogin") != null) {
                fromLogin = (Boolean) getIntent().getExtras().get("fromLogin");
            }
            if (getIntent().getExtras().get("userType") != null) {
                userType = (String) getIntent().getExtras().get("userType");
            }
        }
        // The layout must be set before initView, because every view lookup there searches it.
        setContentView(R.layout.activity_session_register_step2);
        setNavigationBarTitle("注册");

        initBackListener(false);
        initView();
        initListener();
    }

    private void initView() {
        phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
        codeEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.codeEditText);
        passwordEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.passwordEditText);
        codeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.codeButton);
        registerButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.registerButton);
        statementButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.statementButton);
        typeImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.typeImageView);
        typeTitleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.typeTitleTextView);
        typeDescTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.typeDescTextView);
        // Comparing from the literal side keeps a null userType safe. Any value other than "1" or
        // "2" leaves the image and title as the layout defines them.
        if ("1".equals(userType)) {
            typeImageView.setBackgroundResource(R.drawable.img_zqr_register);
            typeTitleTextView.setText("你将注册的是债权人");
            typeTitleTextView.setTextColor(getResources().getColor(R.color.color_default_lightgreen));
        } else if ("2".equals(userType)) {
            typeImageView.setBackgroundResource(R.drawable.img_ck_register);
            typeTitleTextView.setText("你将注册的是催客");
            typeTitleTextView.setTextColor(getResources().getColor(R.color.color_default_blue));
        }
    }

    private void initListener() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code button is enabled only while the trimmed phone passes matchPhone, and
                // is re-checked on every edit. A running resend countdown keeps it as it is.
                if (CCSessionRegisterStep2Activity.this.count > 0) {
                    return;
                }
                String phone = phoneEditText.getText().toString().trim();
                if (AppsCommonUtil.matchPhone(phone)) {
                    codeButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_round_green_bg_selector);
                    codeButton.setEnabled(true);
                    codeButton.setClickable(true);
                } else {
                    codeButton.setBackgroundResource(R.drawable.apps_base_session_round_drakgray_shap3);
                    codeButton.setEnabled(false);
                    codeButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // One listener serves all three buttons and tells them apart by comparing the clicked
        // view's identity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == codeButton) {
                    AppsLog.e("=====", "|OK");
                    // getCode does not check the number again. It relies on the text watcher
                    // enabling the button only while the trimmed phone matches.
                    String phone = phoneEditText.getText().toString().trim();
                    getCode(phone);
                } else if (view == registerButton) {
                    check();
                }  else if (view == statementButton) {
                    // The agreement URL comes from the application object and is opened in the web
                    // page activity with a fixed title.
                    String xieyi = AppsApplication.getInstance
                            (CCSessionRegisterStep2Activity.this).getXieyi();
                    Intent intent = new Intent(CCSessionRegisterStep2Activity.this, CCWebHtmlActivity.class);
                    intent.putExtra("url", xieyi);
                    intent.putExtra("title", "用户协议");
                    startActivity(intent);
                }
            }
        };
        codeButton.setOnClickListener(listener);
        registerButton.setOnClickListener(listener);
        statementButton.setOnClickListener(listener);
    }

    /**
     * The checks run in order, and the first failure shows its toast and stops. Only input that
     * passes all five reaches register. For example, a matching phone, a code and the password
     * "12345" stop at the length check, with the 6 and 12 bounds the toast names.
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
            } else {
                // Concatenating with "" turns a null userType into the text "null" rather than
                // passing null into the map.
                register(phone, code, pwd, userType + "");
            }
        }
    }

    private void register(String phone, String code, String pwd, String userType) {
        // A tap while httpRequest reports loading does nothing, so repeated taps during a pending
        // registration send nothing new.
        if (!httpRequest.isLoading()) {
            showLoading2(this, "验证中...");
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("app", AppsDeviceUtil.getInstance().getPlatform());
            params.put("password", pwd);
            params.put("userType", userType);
            // The stored location is read as strings, and "0.0" is used when nothing was saved.
            String latitude = (String) AppsLocalConfig.readConfig(getApplicationContext(), "UserLocationLatitude", "0.0", AppsLocalConfig.TYPE_STRING);
            String longitude = (String) AppsLocalConfig.readConfig(getApplicationContext(), "UserLocationLongitude", "0.0", AppsLocalConfig.TYPE_STRING);
            String model = "";
            String systemName = "";
            String system = "";
            try {
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                model = Build.MODEL; // 手机型号
                systemName = Build.VERSION.RELEASE;  //操作系统版本
                system = Build.VERSION.SDK; //手机操作系统SDK 版本号

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            params.put("version", AppsCommonUtil.getString(this, R.string.app_version));
            params.put("token", AppsDeviceUtil.getInstance().getIMEI(this));
            params.put("system", system);
            params.put("systemName", systemName);
            params.put("model", model);
            params.put("latitude", latitude);
            params.put("mobileId", JPushInterface.getRegistrationID(this));
            // Longitude is added only when both stored values convert to non-zero doubles. With
            // the "0.0" defaults, the request carries latitude "0.0" and no longitude.
            if (AppsCommonUtil.objToDouble(latitude, 0) != 0 &&
                    AppsCommonUtil.objToDouble(longitude, 0) != 0) {
                params.put("latitude", latitude);
                params.put("longitude", longitude);
            }

            httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                @Override
                public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
                    // The response is parsed into an AppsArticle in the first callback. The second
                    // callback receives that result, or null, and updates the screen.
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
                                    AppsArticle article = (AppsArticle) obj;
                                    // The error field is converted to an int, and only 0 counts as
                                    // success. Any other value shows the server's message.
                                    int result = AppsCommonUtil.objToInt(article.getError());
                                    if (result == 0) {
                                        AppsArticle data = article.getData();
                                        String userId = data.getUserId();
                                        String userIdKey = data.getToken();
                                        String userType = data.getUserType();
                                        String hxPassword = data.getHxPassword();
                                        // These four values must be stored before registerDone
                                        // runs, because registerDone reads the member id and the
                                        // hx password back from AppsSessionCenter.
                                        AppsSessionCenter.setCurrentMemberId(getApplicationContext(), userId);
                                        AppsSessionCenter.setCurrentMemberIdKey(getApplicationContext(), userIdKey);
                                        AppsSessionCenter.setCurrentMemberType(getApplicationContext(), userType);
                                        AppsSessionCenter.setCurrentMemberHxPassword(getApplicationContext(), hxPassword);
                                        // pwd and phone are the method parameters captured by this
                                        // callback, so the values saved are the ones just
                                        // submitted.
                                        if (fromLogin) {
                                            AppsSessionCenter.setRemember(getApplicationContext(), pwd, true);
                                            AppsSessionCenter.setCurrentUser(getApplicationContext(), phone);
                                            AppsSessionCenter.setIsLogin(getApplicationContext(), phone + "", true);
                                        }
                                        registerDone();
                                    } else {
                                        AppsToast.toast(CCSessionRegisterStep2Activity.this, Toast.LENGTH_SHORT, article.getMsg());
                                    }
                                } else {
                                    AppsToast.toast(CCSessionRegisterStep2Activity.this, Toast.LENGTH_SHORT, "注册失败");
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
                    AppsToast.toast(CCSessionRegisterStep2Activity.this, Toast.LENGTH_SHORT, "注册失败，请检查网络");
                }
            }, "User/userReg", params,"User/userReg");
        }
    }

    /**
     * Uses the session values that register just stored: it logs in with the member id and hx
     * password, stores an empty "PhotoUrl" entry keyed by that id, initialises user data and shows
     * the success toast. The two broadcasts are sent at once, while the screen change waits for
     * the delayed runnable.
     */
    public void registerDone() {

        AppsApplication.getInstance(this).hxLogin(AppsSessionCenter.getCurrentMemberId(this), AppsSessionCenter.getCurrentMemberHxPassword(this));
        AppsLocalConfig.saveConfig(getApplicationContext(), "PhotoUrl" + AppsSessionCenter.getCurrentMemberId(getApplicationContext()), "", AppsLocalConfig.TYPE_STRING);
        AppsApplication.getInstance(this).initUserData(AppsSessionCenter.getCurrentMemberId(this), true, null);
        AppsToast.toast(CCSessionRegisterStep2Activity.this, Toast.LENGTH_SHORT, "注册成功");
        // The no-argument Handler posts to the looper of the thread running registerDone. After
        // 1000 ms, the runnable resets the countdown, opens member editing with request code 1000,
        // sets RESULT_OK and finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopCount();
                Intent intent = new Intent(CCSessionRegisterStep2Activity.this, CCSessionMemberEditActivity.class);
                intent.putExtra("isFromRegister", true);
                startActivityForResult(intent, 1000);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }, 1000);
        // Broadcasts carrying tabIndex 3 and a login notification, for receivers listening on
        // these action strings.
        Intent intent = new Intent("RECEIVE_SELECT_TAB_NOTIFICATION");
        intent.putExtra("tabIndex", 3);
        sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.setAction("RECEIVE_LOGIN_NOTIFICATION");
        sendBroadcast(intent2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 1000, the member edit screen, passes RESULT_OK back and
        // finishes. Other results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * Guarded by codeHttpRequest, so a code request already in flight makes further taps do
     * nothing.
     */
    private void getCode(final String phone) {
        if (!codeHttpRequest.isLoading()) {
            showLoading2(this, "发送中...");
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("app", AppsDeviceUtil.getInstance().getPlatform());
            codeHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                @Override
                public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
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
                                    AppsArticle article = (AppsArticle) obj;
                                    int result = AppsCommonUtil.objToInt(article.getError());
                                    if (result == 0) {
                                        // Only a successful send starts the countdown, so a failed
                                        // request leaves the button usable for an immediate retry.
                                        showAlert("发送成功，请留意手机收到的短信验证码", "确定");
                                        startCount();
                                    } else if (result == 10003){
                                        AppsToast.toast(CCSessionRegisterStep2Activity.this,
                                                Toast.LENGTH_SHORT, "该手机已注册\n为您转到登录页");
                                        Intent intent = getIntent();
                                        intent.putExtra("phone", phone);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        AppsToast.toast(CCSessionRegisterStep2Activity.this, Toast.LENGTH_SHORT, article.getMsg());
                                    }
                                } else {
                                    // A null parse result means the response could not be turned
                                    // into an article, and it is reported as a send failure.
                                    AppsToast.toast(CCSessionRegisterStep2Activity.this, Toast.LENGTH_SHORT, "发送失败,请重试");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            stopLoading2();
                        }
                    });
                }

                @Override
                public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                    stopLoading2();
                    AppsToast.toast(CCSessionRegisterStep2Activity.this, Toast.LENGTH_SHORT, "发送失败，请检查网络");
                }
            }, "User/userGetCode", params, "User/userGetCode");
        }
    }

    /**
     * Seconds left in the resend countdown. A value above 0 makes the phone text watcher leave the
     * code button untouched.
     */
    private int count = 0;
    /**
     * Created while the activity is constructed, so it runs on the thread that built the activity.
     * Each message shows count followed by "s". At 0 it replaces that text with the label, enables
     * the button, restores the green background and calls startUpdate(false, 0, 0).
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            codeButton.setText(count + "s");
            if (count == 0) {
                codeButton.setText("获取验证码");
                codeButton.setEnabled(true);
                codeButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_round_green_bg_selector);
                startUpdate(false, 0, 0);
            }
        }
    };

    /**
     * Sets count to 60 and disables the button with the gray background, after asking the base
     * class for updates via startUpdate(true, 1000, 1000). Each doUpdate then lowers count, so 60
     * calls bring it to 0.
     */
    public void startCount() {

        startUpdate(true, 1000, 1000);
        count = 60;
        codeButton.setEnabled(false);
        codeButton.setText(count + "s");
        codeButton.setBackgroundResource(R.drawable.apps_base_session_round_drakgray_shap3);
    }

    /**
     * Called from registerDone's delayed runnable before leaving the screen. It restores the
     * button text and enabled state and calls startUpdate(false, 0, 0).
     */
    public void stopCount() {

        count = 60;
        codeButton.setText("验证码");
        codeButton.setEnabled(true);
        startUpdate(false, 0, 0);
    }

    /**
     * Lowers count, then sends an empty message so the button changes happen in the handler's
     * handleMessage. For example, when count goes from 1 to 0, the handler briefly sets "0s" and
     * then replaces it with the label.
     */
    @Override
    public void doUpdate() {
        count--;
        handler.sendMessage(new Message());
    }
}
