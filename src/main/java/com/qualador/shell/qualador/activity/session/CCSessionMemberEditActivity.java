/*
 * Lets the logged-in member fill in real-name verification details, either as an individual or as
 * one of two organisation kinds, or view them read-only, and posts them to the server. onCreate
 * reads the cached profile and picks the title. It then binds the views, attaches one shared click
 * listener and calls updateUI(true) once to fill the fields. The type field drives the screen: tab
 * clicks change it and call updateUI(false), while check and submit read it to decide which fields
 * are required and how they are sent. province, city and imageUrl are shared state, written by the
 * city picker result, the stored profile and the upload callback, and read by submit.
 */
package com.qualador.shell.qualador.activity.session;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.filter.AppsAddPhotosActivity;
import apps.filter.AppsCityWheelActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are editable only when the stored user status equals USER_STATUS_FAIL. In every other
 * status they are locked, and the submit button either shows a pending label or is hidden.
 */
public class CCSessionMemberEditActivity extends AppsRootActivity {

    private EditText nameEditTextView;
    private EditText descEditText;
    private CharSequence temp;

    private Button submitButton;
    private int selectionStart = 0;
    private int selectionEnd = 0;
    private int maxLimitCount = 30;
    private AppsArticle memberArticle;

    private LinearLayout descLayout;

    private LinearLayout typeTabLayout;
    private RelativeLayout typeTab1;
    private RelativeLayout typeTab2;
    /**
     * Current identity kind: 1 is the individual tab, while 2 and 3 are the two organisation kinds
     * under the second tab. updateUI, check and uploadDidSuccess treat any value above 1 as an
     * organisation. It starts at 1, and onCreate replaces it with the profile type when that
     * converts to a positive number.
     */
    private int type = 1;

    private EditText cardNoEditText;
    private TextView cityTextView;
    /**
     * Region from the city picker, or built in updateUI from the stored ids. check submits only
     * when both are non-null. The objects built from the profile carry an id and no name, which is
     * enough because submit sends only the ids.
     */
    private AppsArticle province;
    private AppsArticle city;

    private RelativeLayout cityLayout;

    /**
     * Values of the profile user status. FAIL is the only value that unlocks editing in updateUI,
     * and WAITT shows the grey pending button.
     */
    protected static final String USER_STATUS_FAIL = "1";//实名校验失败
    protected static final String USER_STATUS_SUCCESS = "3";
    protected static final String USER_STATUS_WAITT = "4";//审核中
    private RelativeLayout errorLayout;
    private TextView errorTextView;
    /**
     * Read from the intent extra in onCreate; it only changes the navigation title.
     */
    private boolean isFromRegister = false;

    private TextView companyTitleTextView;
    private EditText companyNameEditText;
    private TextView companyTypeTextView;
    private EditText companyIdEditText;
    private AppsCacheImageView companyImageView;
    private RelativeLayout companyTakePhotoLayout;

    private LinearLayout companyTypeLayout;
    private LinearLayout companyLayout;
    private ScrollView containerScrollView;
    private EditText phoneEditTextView;

    private LinearLayout companyTypeTab1Layout, accountLayout;
    private LinearLayout companyTypeTab2Layout;
    private ImageView companyType1ImageView;
    private ImageView companyType2ImageView;
    private TextView typeTextview1;
    private TextView typeTextview2;

    /**
     * Licence image path. The first updateUI call fills it from the profile and uploadDidSuccess
     * replaces it. check requires it for organisation types, and submit sends it as companyImg for
     * every type.
     */
    private String imageUrl = "";
    private int uploadType = 0;
    private boolean isForUserPhoto = false;
    private TextView companyImageTitleTextView;

    private RelativeLayout companyImgLayout;
    private AppsCacheImageView cardImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_member_edit);
        initBackListener(false);
        // Both checks guard against an intent with no extras bundle. If the key is absent, the
        // default false stays.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("isFromRegister") != null) {
            isFromRegister = getIntent().getExtras().getBoolean("isFromRegister");
        }
        // Profile of the current member from the application cache; everything below dereferences
        // it without a null check.
        memberArticle = AppsApplication.getInstance(this).getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
        // If the stored type converts to 0 or less, type keeps its default of 1 and the individual
        // tab is shown.
        int t = AppsCommonUtil.objToInt(memberArticle.getType());
        if (t > 0) {
            type = t;
        }
        // Title choice: the register flow and the failed status both get the completion title.
        // Otherwise the raw profile type "1" gives the personal title and any other value gives
        // the organisation title. This reads the profile value, not the adjusted type field.
        if (isFromRegister) {
            setNavigationBarTitle("完善信息");
        } else {
            if (USER_STATUS_FAIL.equals(memberArticle.getUserStatus())) {
                setNavigationBarTitle("完善信息");
            } else {
                if ("1".equals(memberArticle.getType())) {
                    setNavigationBarTitle("个人信息");
                } else {
                    setNavigationBarTitle("机构信息");
                }
            }
        }
        // Views must be bound before initListener attaches handlers and before updateUI changes
        // them.
        initView();
        initListener();
        updateUI(true);
    }

    private void initView() {
        nameEditTextView = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nameEditTextView);
        descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
        submitButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton);
        descLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.descLayout);
        typeTabLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.typeTabLayout);
        companyLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.companyLayout);
        typeTab1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.typeTab1);
        typeTab2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.typeTab2);
        companyTypeLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.companyTypeLayout);

        companyNameEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.companyNameEditText);
        companyIdEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.companyIdEditText);
        companyTakePhotoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.companyTakePhotoLayout);
        companyImageView = (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.companyImageView);
        cardImageView = (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.cardImageView);

        cardNoEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.cardNoEditText);
        phoneEditTextView = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditTextView);
        cityTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.cityTextView);
        cityLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.cityLayout);
        errorLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.errorLayout);
        errorTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.errorTextView);

        companyTypeTab1Layout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.companyTypeTab1Layout);
        companyTypeTab2Layout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.companyTypeTab2Layout);
        accountLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.accountLayout);

        companyType1ImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.companyType1ImageView);
        companyType2ImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.companyType2ImageView);


        typeTextview1 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.typeTextview1);
        typeTextview2 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.typeTextview2);
        descLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.descLayout);
        companyImgLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.companyImgLayout);

    }

    /**
     * Sets enabled state, tab styling and section visibility from the user status, type and
     * profile user type. With fillFromProfile set, it also copies stored values into the fields.
     * onCreate calls it once with true and every tab click calls it with false, so its styling
     * part must be safe to repeat.
     */
    private void updateUI(boolean fillFromProfile) {
        // Failed verification is the editable state: show the server's reason when there is one,
        // enable every input, and make the type and city rows clickable.
        if (USER_STATUS_FAIL.equals(memberArticle.getUserStatus())) {
            if (AppsCommonUtil.stringIsEmpty(memberArticle.getVerifyErrmsg())) {
                errorLayout.setVisibility(View.GONE);
            } else {
                errorTextView.setText(memberArticle.getVerifyErrmsg());
                errorLayout.setVisibility(View.VISIBLE);
            }
            nameEditTextView.setEnabled(true);
            companyNameEditText.setEnabled(true);
            companyIdEditText.setEnabled(true);
            phoneEditTextView.setEnabled(true);
            cardNoEditText.setEnabled(true);
            descEditText.setEnabled(true);
            companyTypeLayout.setClickable(true);
            cityLayout.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.apps_base_touch_highlight_light_green_bg_selector);
            submitButton.setVisibility(View.VISIBLE);
            // The tabs become visible only in this branch, so switching between individual and
            // organisation is possible only while editing.
            typeTabLayout.setVisibility(View.VISIBLE);
            if (type == 1) {
                typeTab1.setBackgroundResource(R.drawable.apps_base_tab_bg_green_border_left_shape);
                typeTextview1.setTextColor(getResources().getColor(R.color.color_select_tab_text));
                typeTab2.setBackgroundResource(R.drawable.apps_base_tab_bg_white_border_right_shape);
                typeTextview2.setTextColor(getResources().getColor(R.color.color_noselect_tab_bg));

                companyLayout.setVisibility(View.GONE);
                companyTypeLayout.setVisibility(View.GONE);
                // Profile user type "2" shows the description block and "1" hides it. Any other
                // value leaves its visibility as it was.
                if ("2".equals(memberArticle.getUserType())) {
                    descLayout.setVisibility(View.VISIBLE);
                } else if ("1".equals(memberArticle.getUserType())) {
                    descLayout.setVisibility(View.GONE);
                }
            } else if (type > 1) {
                typeTab2.setBackgroundResource(R.drawable.apps_base_tab_bg_green_border_right_shape);
                typeTextview2.setTextColor(getResources().getColor(R.color.color_select_tab_text));
                typeTab1.setBackgroundResource(R.drawable.apps_base_tab_bg_white_border_left_shape);
                typeTextview1.setTextColor(getResources().getColor(R.color.color_noselect_tab_bg));

                companyLayout.setVisibility(View.VISIBLE);
                // For organisations, user type "2" also shows the kind selector and marks type 2
                // or type 3 as chosen. User type "1" hides the selector and the description.
                if ("2".equals(memberArticle.getUserType())) {
                    companyTypeLayout.setVisibility(View.VISIBLE);
                    descLayout.setVisibility(View.VISIBLE);
                    if (type == 2) {
                        companyType1ImageView.setBackgroundResource(R.drawable.btn_h_c_50px);
                        companyType2ImageView.setBackgroundResource(R.drawable.btn_h_n_50px);
                    } else if (type == 3) {
                        companyType2ImageView.setBackgroundResource(R.drawable.btn_h_c_50px);
                        companyType1ImageView.setBackgroundResource(R.drawable.btn_h_n_50px);
                    }
                } else if ("1".equals(memberArticle.getUserType())) {
                    companyTypeLayout.setVisibility(View.GONE);
                    descLayout.setVisibility(View.GONE);
                }
                // An empty imageUrl hides the image row. A non-empty one leaves the row as it is,
                // because uploadDidSuccess and the fill block below already make it visible.
                if (AppsCommonUtil.stringIsEmpty(imageUrl)) {
                    companyImgLayout.setVisibility(View.GONE);
                }

            }
            // Province and city are seeded from the stored ids only while both are still null.
            // This keeps a region picked in the city picker from being overwritten by the updateUI
            // calls that tab clicks trigger.
            if (province == null && city == null && !AppsCommonUtil.stringIsEmpty(memberArticle.getProvince()) && !AppsCommonUtil.stringIsEmpty(memberArticle.getCity())) {
                AppsArticle province = new AppsArticle();
                province.setId(memberArticle.getProvince());
                AppsArticle city = new AppsArticle();
                city.setId(memberArticle.getCity());
                this.province = province;
                this.city = city;
            }
        } else {
            // Any status other than failed: lock all inputs, the region row, the kind selector and
            // the photo row, and hide the error row.
            nameEditTextView.setEnabled(false);
            companyNameEditText.setEnabled(false);
            companyIdEditText.setEnabled(false);
            phoneEditTextView.setEnabled(false);
            cardNoEditText.setEnabled(false);
            descEditText.setEnabled(false);
            cityLayout.setClickable(false);
            companyTypeTab1Layout.setClickable(false);
            companyTypeTab2Layout.setClickable(false);
            companyTakePhotoLayout.setClickable(false);

            submitButton.setClickable(false);
            errorLayout.setVisibility(View.GONE);


            // Hiding the tabs here means type cannot change while read-only, but the matching tab
            // styling is still applied.
            typeTabLayout.setVisibility(View.GONE);
            if (type == 1) {
                typeTab1.setBackgroundResource(R.drawable.apps_base_tab_bg_green_border_left_shape);
                typeTextview1.setTextColor(getResources().getColor(R.color.color_select_tab_text));
                typeTab2.setBackgroundResource(R.drawable.apps_base_tab_bg_white_border_right_shape);
                typeTextview2.setTextColor(getResources().getColor(R.color.color_noselect_tab_bg));
                companyLayout.setVisibility(View.GONE);
                companyTypeLayout.setVisibility(View.GONE);
                if ("2".equals(memberArticle.getUserType())) {
                    descLayout.setVisibility(View.VISIBLE);
                } else if ("1".equals(memberArticle.getUserType())) {
                    descLayout.setVisibility(View.GONE);
                }
                descEditText.setHint("填写个人简介方便接单，字数限制100个字符");
            } else if (type > 1) {
                typeTab2.setBackgroundResource(R.drawable.apps_base_tab_bg_green_border_right_shape);
                typeTextview2.setTextColor(getResources().getColor(R.color.color_select_tab_text));
                typeTab1.setBackgroundResource(R.drawable.apps_base_tab_bg_white_border_left_shape);
                typeTextview1.setTextColor(getResources().getColor(R.color.color_noselect_tab_bg));
                companyLayout.setVisibility(View.VISIBLE);
                if ("2".equals(memberArticle.getUserType())) {
                    companyTypeLayout.setVisibility(View.VISIBLE);
                    descLayout.setVisibility(View.VISIBLE);
                    if (type == 2) {
                        companyType1ImageView.setBackgroundResource(R.drawable.btn_h_c_50px);
                        companyType2ImageView.setBackgroundResource(R.drawable.btn_h_n_50px);
                    } else if (type == 3) {
                        companyType2ImageView.setBackgroundResource(R.drawable.btn_h_c_50px);
                        companyType1ImageView.setBackgroundResource(R.drawable.btn_h_n_50px);
                    }
                } else if ("1".equals(memberArticle.getUserType())) {
                    companyTypeLayout.setVisibility(View.GONE);
                    descLayout.setVisibility(View.GONE);
                }
                if (AppsCommonUtil.stringIsEmpty(imageUrl)) {
                    companyImgLayout.setVisibility(View.GONE);
                } else {
                    // In read-only mode the current imageUrl is loaded straight into the company
                    // view. On the first call imageUrl is still empty here, and the fill block
                    // below loads the thumbnail instead.
                    companyImageView.startLoadImage(imageUrl, 1000, true);
                    companyImgLayout.setVisibility(View.VISIBLE);
                }
                descEditText.setHint("填写机构简介方便接单，字数限制100个字符");
            }
            // Pending review shows a grey, non-clickable button with the waiting label. Every
            // other locked status hides the button.
            if (USER_STATUS_WAITT.equals(memberArticle.getUserStatus())) {
                submitButton.setBackgroundResource(R.drawable.apps_base_lightgary_round_button_selector);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText("审核中");
            } else {
                submitButton.setVisibility(View.GONE);
            }
        }
        // Only the first call fills the fields from the stored profile; the calls made by tab
        // clicks keep what was typed and uploaded.
        if (!fillFromProfile) {
            return;
        }
        // The personal name field shows the user name for type 1 and the company contact name for
        // organisations. This matches check, which sends this field back as companyUsername when
        // type is above 1.
        nameEditTextView.setText(type == 1 ? memberArticle.getUserName() : memberArticle.getCompanyUsername());
        cardNoEditText.setText(memberArticle.getCardId());
        cityTextView.setText(AppsCommonUtil.stringIsEmpty(memberArticle.getUserAddress()) ? "" : memberArticle.getUserAddress());

        // For organisation types the stored user name holds the company name, because check sends
        // companyName as trueName for them.
        companyNameEditText.setText(type > 1 ? memberArticle.getUserName() : "");
        companyIdEditText.setText(memberArticle.getCompanyNumber());
        // The first updateUI call sets imageUrl to the stored company image. It also decides the
        // first visibility of the image row, whatever the branches above set.
        imageUrl = memberArticle.getCompanyImg();
        if (!AppsCommonUtil.stringIsEmpty(imageUrl)) {
            companyImageView.startLoadImage(memberArticle.getCompanyImgThumb(), 0, true);

            companyImgLayout.setVisibility(View.VISIBLE);
        } else {
            companyImgLayout.setVisibility(View.GONE);
        }
        phoneEditTextView.setText(memberArticle.getCompanyPhone());
        descEditText.setText(memberArticle.getDes());
    }

    /**
     * Records the uploaded path as imageUrl, so the next check and submit use it, and previews it.
     * Type 1 previews in cardImageView and organisation types in companyImageView. Both branches
     * make the image row visible, and the key argument is not used.
     */
    @Override
    public void uploadDidSuccess(String uploadPath, String key) {
        imageUrl = uploadPath;
        if (type == 1) {
            cardImageView.startLoadImage(uploadPath, 1000, true);
            companyImgLayout.setVisibility(View.VISIBLE);
        } else if (type > 1) {
            companyImageView.startLoadImage(uploadPath, 1000, true);
            companyImgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles only RESULT_OK results, by request code: 1000 is the city picker, 2000 the
     * add-photos screen, and 13 returns an index choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000 && data != null) {
                // The label joins the province and city names with no separator, so names "A" and
                // "B" show "AB". If either one is missing, the label is cleared and the null stays
                // in the field, so check then asks for a region.
                province = (AppsArticle) data.getExtras().get("province");
                city = (AppsArticle) data.getExtras().get("city");
                if (province != null && city != null) {
                    cityTextView.setText(province.getName() + city.getName());
                } else {
                    cityTextView.setText("");
                }
            } else if (requestCode == 13) {
                Integer index = (Integer) data.getExtras().get("index");
                // Index 0 takes a photo and index 1 picks from the gallery. uploadType is never
                // reassigned in this class, so the branch that sets isForUserPhoto and calls
                // showPhotoOptions(3) is the one that runs.
                if (index == 0) {
                    if (uploadType == 0) {
                        isForUserPhoto = true;
                        showPhotoOptions(3);
                        super.doTakePhoto();
                    } else {
                        isForUserPhoto = false;
                        doTakePhoto();
                    }
                } else if (index == 1) {
                    if (uploadType == 0) {
                        isForUserPhoto = true;
                        showPhotoOptions(3);
                        super.doSelectPhoto2();
                    } else {
                        isForUserPhoto = false;
                        super.doSelectPhoto2();
                    }
                }
            } else if (requestCode == 2000) {
                // After the add-photos screen returns, single-image selection opens, here with the
                // arguments 320 and 320.
                showSingleImageSeleted(true, false, 320, 320);
            }

        }
    }

    @Override
    public void didSelectImage(Bitmap bitmap, String localPath) {
        // Passes the picked image's local path to uploadFile with key "0"; the bitmap is not used.
        uploadFile(localPath, "0");
    }

    /**
     * One listener serves every clickable view and tells them apart by identity. It first hides
     * the keyboard for all six text fields, so none stays open over a picker, a toast or the
     * submit call.
     */
    private void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppsCommonUtil.hideKeyboard(getApplicationContext(), nameEditTextView.getWindowToken());
                AppsCommonUtil.hideKeyboard(getApplicationContext(), cardNoEditText.getWindowToken());
                AppsCommonUtil.hideKeyboard(getApplicationContext(), descEditText.getWindowToken());
                AppsCommonUtil.hideKeyboard(getApplicationContext(), companyNameEditText.getWindowToken());
                AppsCommonUtil.hideKeyboard(getApplicationContext(), companyIdEditText.getWindowToken());
                AppsCommonUtil.hideKeyboard(getApplicationContext(), phoneEditTextView.getWindowToken());
                if (v == submitButton) {
                    check();
                } else if (v == cityLayout) {
                    Intent intent = new Intent(CCSessionMemberEditActivity.this, AppsCityWheelActivity.class);
                    intent.putExtra("filter", 1);
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    startActivityForResult(intent, 1000);
                    overridePendingTransition(R.anim.dialog_enter, 0);
                } else if (v == companyTakePhotoLayout) {
                    Intent intent = new Intent(CCSessionMemberEditActivity.this, AppsAddPhotosActivity.class);
                    startActivityForResult(intent, 2000);
                    overridePendingTransition(R.anim.dialog_enter, 0);

                } else if (v == typeTab1) {
                    // Tab clicks only change type and redraw with fillFromProfile false, so typed
                    // text, the chosen region and imageUrl survive the switch. typeTab2 and
                    // companyTypeTab1Layout both set type 2, so the organisation tab always opens
                    // on the first kind.
                    type = 1;
                    updateUI(false);
                } else if (v == typeTab2) {
                    type = 2;
                    updateUI(false);
                } else if (v == companyTypeTab1Layout) {
                    type = 2;
                    updateUI(false);
                } else if (v == companyTypeTab2Layout) {
                    type = 3;
                    updateUI(false);
                } else if (v == companyImageView) {
                    // Opens the photo browser on the single current image, passed both as the list
                    // and as the current item.
                    Intent intent = new Intent(CCSessionMemberEditActivity.this, AppsBrowsePhotoActivity.class);
                    intent.putExtra("urls", imageUrl);
                    intent.putExtra("currentImageUrl", imageUrl);
                    startActivity(intent);
                }
            }
        };
        companyTakePhotoLayout.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
        cityLayout.setOnClickListener(listener);
        typeTab1.setOnClickListener(listener);
        typeTab2.setOnClickListener(listener);
        companyTypeTab1Layout.setOnClickListener(listener);
        companyTypeTab2Layout.setOnClickListener(listener);
        companyImageView.setOnClickListener(listener);

    }

    /**
     * After the base class handles the permission result, single-image selection opens with the
     * arguments 0 and 0 instead of the 320 values used after the add-photos screen.
     */
    @Override
    protected void onPermissionsResult() {
        super.onPermissionsResult();
        showSingleImageSeleted(true, false, 0, 0);
    }

    /**
     * Checks the inputs in a fixed order and stops at the first failure with a toast. The
     * organisation fields come first, then name, ID card, phone, region and description. submit
     * runs only after every check passes.
     */
    private void check() {
        String name = nameEditTextView.getText().toString().trim();
        String cardNo = cardNoEditText.getText().toString().trim();
        String desc = descEditText.getText().toString().trim();

        String companyName = companyNameEditText.getText().toString().trim();
        String companyId = companyIdEditText.getText().toString().trim();
        String phone = phoneEditTextView.getText().toString().trim();
        // Organisation types 2 and 3 need a company name, a number and an uploaded image. The two
        // kinds differ only in the wording of the prompts.
        if (type > 1) {
            if (AppsCommonUtil.stringIsEmpty(companyName)) {
                AppsToast.toast(this, Toast.LENGTH_SHORT, "请输入公司名称");
                return;
            }
            if (AppsCommonUtil.stringIsEmpty(companyId)) {
                AppsToast.toast(this, Toast.LENGTH_SHORT, (type == 2 ? "请输入营业执照注册号" : "请输入执业许可证号"));
                return;
            }
            if (AppsCommonUtil.stringIsEmpty(imageUrl)) {
                AppsToast.toast(this, Toast.LENGTH_SHORT, (type == 2 ? "请上传营业执照" : "请上传执业许可证"));
                return;
            }
        }
        if (AppsCommonUtil.stringIsEmpty(name)) {
            AppsToast.toast(this, Toast.LENGTH_SHORT, "请输入名字");
        } else if (AppsCommonUtil.stringIsEmpty(cardNo)) {
            AppsToast.toast(this, Toast.LENGTH_SHORT, "请输入身份证号码");
        } else if (!AppsCommonUtil.matchIdCard(cardNo)) {
            AppsToast.toast(this, Toast.LENGTH_SHORT, "身份证格式不正确");
        } else if (type > 1 && AppsCommonUtil.stringIsEmpty(phone)) {
            AppsToast.toast(this, Toast.LENGTH_SHORT, "请输入电话号码");
        } else if (province != null && city != null) {
            // The description rule reads the member type from the session, not from the profile
            // user type that controls whether the description row is shown.
            if ("2".equals(AppsSessionCenter.getCurrentMemberType(this)) && AppsCommonUtil.stringIsEmpty(desc)) {
                AppsToast.toast(this, Toast.LENGTH_SHORT, "简单介绍一下自己吧");
                return;
            }
            AppsCommonUtil.hideKeyboard(getApplicationContext(), nameEditTextView.getWindowToken());
            AppsCommonUtil.hideKeyboard(getApplicationContext(), cardNoEditText.getWindowToken());
            AppsCommonUtil.hideKeyboard(getApplicationContext(), descEditText.getWindowToken());
            AppsCommonUtil.hideKeyboard(getApplicationContext(), companyNameEditText.getWindowToken());
            AppsCommonUtil.hideKeyboard(getApplicationContext(), companyIdEditText.getWindowToken());
            AppsCommonUtil.hideKeyboard(getApplicationContext(), phoneEditTextView.getWindowToken());
            // Argument mapping: type 1 sends the personal name as trueName and an empty
            // companyUsername. Types 2 and 3 send the company name as trueName and the personal
            // name as companyUsername. For example, type 2 with name "N" and company "C" sends
            // trueName "C", companyUsername "N" and type "2".
            submit(type == 1 ? name : companyName, cardNo, desc, type + "", type > 1 ? name : "", companyId, phone, imageUrl);
        } else {
            AppsToast.toast(this, Toast.LENGTH_SHORT, "请选着地区");
        }
    }

    /**
     * 提交接口
     */
    public void submit(String name, String idCard, String desc, String type, String companyUsername, String companyNumber, String companyPhone, String companyImg) {
        // While the shared request is still loading, the call does nothing, so repeated taps send
        // one request.
        if (!httpRequest.isLoading()) {
            showLoading2(this, "提交中...");
            Map<String, String> params = new HashMap<>();
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
            params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
            params.put("app", AppsDeviceUtil.getInstance().getPlatform());
            params.put("trueName", name);
            params.put("cardId", idCard);
            // When no region object is set, the profile's stored ids are used. check calls submit
            // only when both objects are set.
            params.put("province", province != null ? province.getId() : memberArticle.getProvince());
            params.put("city", city != null ? city.getId() : memberArticle.getCity());
            params.put("des", desc);
            params.put("type", type);
            params.put("companyUsername", companyUsername);
            params.put("companyNumber", companyNumber);
            params.put("companyPhone", companyPhone);
            params.put("companyImg", companyImg);
            AppsHttpRequest.AppsHttpRequestListener listener = new AppsHttpRequest.AppsHttpRequestListener() {

                @Override
                public void httpRequestDidFinish(AppsHttpRequest httpRequest,
                                                 String action, final String json, String key) {
                    // The reply JSON is parsed into an AppsArticle in the background callback, and
                    // the result is handled in the foreground callback.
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
                                    AppsArticle result = (AppsArticle) obj;
                                    int error = AppsCommonUtil.objToInt(result.getError());
                                    // Error 0 means success: refresh the cached user data, then
                                    // after 1000 ms return RESULT_OK with the original intent and
                                    // close the screen. The screen stays open for that second
                                    // after the success toast.
                                    if (error == 0) {
                                        AppsToast.toast(CCSessionMemberEditActivity.this, Toast.LENGTH_SHORT, "实名登记成功,等待审核");
                                        AppsApplication.getInstance(CCSessionMemberEditActivity.this).initUserData(AppsSessionCenter.getCurrentMemberId(CCSessionMemberEditActivity.this), true, null);
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                setResult(RESULT_OK, getIntent());
                                                finish();
                                            }

                                        }, 1000);
                                    } else {
                                        // Any other error code shows the message the server
                                        // returned.
                                        AppsToast.toast(CCSessionMemberEditActivity.this, Toast.LENGTH_SHORT, result.getMsg());
                                    }
                                } else {
                                    // A null parse result, such as an unreadable reply, shows the
                                    // generic failure toast.
                                    AppsToast.toast(CCSessionMemberEditActivity.this, Toast.LENGTH_SHORT, "登记失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after every outcome, including a caught exception, so the
                            // loading dialog closes whatever the reply was.
                            stopLoading2();
                        }

                    });
                }

                @Override
                public void httpRequestDidFail(
                        AppsHttpRequest httpRequest, String action, String key) {
                    // Transport failure: close the loading dialog and show the network error
                    // toast. The form keeps its values, so the user can submit again.
                    stopLoading2();
                    AppsToast.toast(CCSessionMemberEditActivity.this, Toast.LENGTH_SHORT, "登录失败，请检查网络");
                }

            };
            // The same path string is passed as both the action and the key; the listener
            // callbacks receive them back.
            httpRequest.post(listener, "Cuicui/trueName", params, "Cuicui/trueName");
        }
    }

}
