/*
 * Collects a deposit amount in a full-screen window pinned to the bottom of the display and
 * returns it to the caller. The confirm button validates the typed amount. When the amount is
 * positive, it is put as the "cash" extra on the launching intent and the activity finishes with
 * RESULT_OK; cancel finishes without a result. The protocol link opens the agreement screen with
 * the zqId and ckId received at launch, and every finish plays the dialog exit animation.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsUIFactory;

import com.qualador.shell.qualador.R;

public class CCCashSettingActivity extends AppsRootActivity {
    private static int screenHeight = 0;//屏幕高度

    private EditText cashEditText;
    private Button cancel_btn;
    private Button confirm_btn;
    private TextView protocolTextVeiw;
    /**
     * Received only to be forwarded to the agreement screen.
     */
    private String zqId;
    private String ckId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_cash_setting);
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().get("zqId") != null) {
                this.zqId = this.getIntent().getExtras().getString("zqId");
            }
            if (this.getIntent().getExtras().get("ckId") != null) {
                this.ckId = this.getIntent().getExtras().getString("ckId");
            }
        }
        this.initView();
        this.initListener();
    }

    private void initView() {
        // 获取屏幕高度
        screenHeight = this.getWindow().getWindowManager()
                .getDefaultDisplay().getHeight();
        // Full width plus bottom gravity makes the activity sit as a sheet along the bottom edge;
        // setAttributes is needed for the changed params to take effect.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(lp);
        this.cashEditText = AppsUIFactory.defaultFactory().findEditTextById(CCCashSettingActivity.this, R.id.cashEditText);
        this.cancel_btn = AppsUIFactory.defaultFactory().findButtonById(CCCashSettingActivity.this, R.id.cancel_btn);
        this.confirm_btn = AppsUIFactory.defaultFactory().findButtonById(CCCashSettingActivity.this, R.id.confirm_btn);
        this.protocolTextVeiw = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.protocolTextVeiw);
    }

    private void initListener() {
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == confirm_btn) {
                    // Input is trimmed, so "  " counts as empty and " 50 " is returned as "50".
                    String cash = cashEditText.getText().toString().trim();
                    if (AppsCommonUtil.stringIsEmpty(cash)) {
                        Toast.makeText(CCCashSettingActivity.this, "请输入保证金金额", Toast.LENGTH_SHORT).show();
                    } else if (AppsCommonUtil.objToInt(cash) <= 0) {
                        Toast.makeText(CCCashSettingActivity.this, "保证金必须大于0", Toast.LENGTH_SHORT).show();
                    } else {
                        // The result reuses the launching intent, so zqId and ckId go back along
                        // with cash, which is kept as the trimmed string rather than a number.
                        Intent intent = CCCashSettingActivity.this.getIntent();
                        intent.putExtra("cash", cash);
                        CCCashSettingActivity.this.setResult(RESULT_OK, intent);
                        CCCashSettingActivity.this.finish();
                    }
                } else if (v == cancel_btn) {
                    // Finishing without setResult gives the caller RESULT_CANCELED.
                    CCCashSettingActivity.this.finish();
                } else if (v == protocolTextVeiw) {
                    Intent intent = new Intent(CCCashSettingActivity.this, CCCashProtocolActivity.class);
                    intent.putExtra("zqId", zqId);
                    intent.putExtra("ckId", ckId);
                    // Started without a request code, so nothing comes back from the agreement
                    // screen, and no order extra is passed to it.
                    startActivity(intent);
                }
            }
        };
        this.confirm_btn.setOnClickListener(click);
        this.cancel_btn.setOnClickListener(click);
        this.protocolTextVeiw.setOnClickListener(click);

    }

    /**
     * Overridden so that confirm and cancel both close with the dialog exit animation;
     * overridePendingTransition is called right after super.finish() so it applies to this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }
}
