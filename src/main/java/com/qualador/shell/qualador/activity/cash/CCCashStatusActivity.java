/*
 * Reports whether a deposit payment succeeded and sends the user's next choice back to the caller.
 * onCreate reads isSuccess and the order from the intent, binds the views, and lets updateUI pick
 * the success or failure layout. On failure, the retry button returns RESULT_OK with again set to
 * true, and confirming the back-press dialog returns it with again set to false. On success, the
 * navigation bar's right button returns RESULT_OK without that flag.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

public class CCCashStatusActivity extends AppsRootActivity {
    /**
     * Defaults to false, so a launch without the isSuccess extra shows the failure screen.
     */
    private boolean isSuccess = false;
    private ImageView statusImageView;
    private TextView statusTextView;
    private TextView pledgeMoneyTextView;
    private RelativeLayout operateLayout;
    private Button againButton;
    /**
     * Required: updateUI reads the pledge money from it in both branches, so it must be sent as
     * the order extra.
     */
    private AppsArticle order;
    private LinearLayout nav_rightButton_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cash_status);
        this.setNavigationBarTitle("保证金缴纳");
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().get("isSuccess") != null) {
                this.isSuccess = this.getIntent().getExtras().getBoolean("isSuccess");
            }
            if (this.getIntent().getExtras().get("order") != null) {
                this.order = (AppsArticle) this.getIntent().getExtras().get("order");
            }

        }
        this.initView();
        this.initListener();
        this.updateUI();
    }

    private void initView() {
        this.statusImageView = AppsUIFactory.defaultFactory().findImageViewById(CCCashStatusActivity.this, R.id.statusImageView);
        this.againButton = AppsUIFactory.defaultFactory().findButtonById(CCCashStatusActivity.this, R.id.againButton);
        this.statusTextView = AppsUIFactory.defaultFactory().findTextViewById(CCCashStatusActivity.this, R.id.statusTextView);
        this.pledgeMoneyTextView = AppsUIFactory.defaultFactory().findTextViewById(CCCashStatusActivity.this, R.id.pledgeMoneyTextView);
        this.operateLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(CCCashStatusActivity.this, R.id.operateLayout);
        this.nav_rightButton_layout = AppsUIFactory.defaultFactory().findLinearLayoutById(CCCashStatusActivity.this, R.id.nav_rightButton_layout);
    }

    private void initListener() {
        this.againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // again=true on the launching intent tells the caller to start a new payment; the
                // original extras travel back with it.
                Intent intent = CCCashStatusActivity.this.getIntent();
                intent.putExtra("again", true);
                CCCashStatusActivity.this.setResult(RESULT_OK, intent);
                CCCashStatusActivity.this.finish();
            }
        });
        // This button is visible only on the success screen, and its reply carries no again extra.
        this.nav_rightButton_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCCashStatusActivity.this.setResult(RESULT_OK, CCCashStatusActivity.this.getIntent());
                CCCashStatusActivity.this.finish();
            }
        });
    }

    private void updateUI() {
        // Success hides the retry area and shows the right navigation button, while failure does
        // the reverse, so one way forward is offered in each state.
        if (this.isSuccess) {
            this.statusImageView.setBackgroundResource(R.drawable.icon_chenggong);
            this.statusTextView.setText("保证金缴纳完成，静等催客帮你催收!");
            // The amount is the order's pledge money followed by 元, e.g. 200 shows as "200元".
            this.pledgeMoneyTextView.setText(this.order.getPledgeMoney() + "元");
            this.operateLayout.setVisibility(View.GONE);
            this.nav_rightButton_layout.setVisibility(View.VISIBLE);
        } else {
            this.statusImageView.setBackgroundResource(R.drawable.icon_shibai);
            this.statusTextView.setText("保证金缴纳失败，请重新缴纳");
            this.pledgeMoneyTextView.setText(this.order.getPledgeMoney() + "元");
            this.operateLayout.setVisibility(View.VISIBLE);
            this.nav_rightButton_layout.setVisibility(View.GONE);
        }
    }

    /**
     * super is never called, so on the success screen back does nothing and the navigation button
     * is the way out; on failure the user is asked before leaving.
     */
    @Override
    public void onBackPressed() {
        if (!this.isSuccess) {
            this.showCustomDialog("是否取消支付", "确定", "取消", new DialogCallbackWithCancel() {
                @Override
                public void positiveCallBack() {
                    Intent intent = CCCashStatusActivity.this.getIntent();
                    // again=false tells the caller the user gave up paying instead of retrying.
                    intent.putExtra("again", false);
                    CCCashStatusActivity.this.setResult(RESULT_OK, intent);
                    CCCashStatusActivity.this.finish();
                }

                @Override
                public void negativeCallBack() {

                }
            });
        }
    }
}
