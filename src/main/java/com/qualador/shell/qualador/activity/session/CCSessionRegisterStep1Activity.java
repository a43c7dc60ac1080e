/*
 * Lets the user choose between two account types before registering; each choice opens
 * CCSessionRegisterStep2Activity with that type, "1" or "2", and fromLogin set to true.
 */
package com.qualador.shell.qualador.activity.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsUIFactory;

import com.qualador.shell.qualador.R;

//注册流程 平台选择
public class CCSessionRegisterStep1Activity extends AppsRootActivity {

    private LinearLayout zaiquanLayout, cuikeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_register_step1);
        initBackListener(false);
        setNavigationBarTitle("注册");
        initView();
        initListener();
    }


    private void initView() {
        zaiquanLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.zaiquanLayout);
        cuikeLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.cuikeLayout);
    }

    private void initListener() {

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == zaiquanLayout) {
                    Intent intent = new Intent(CCSessionRegisterStep1Activity.this, CCSessionRegisterStep2Activity.class);
                    intent.putExtra("userType", "1");
                    intent.putExtra("fromLogin", true);
                    // Request code 1 links this launch to the check in onActivityResult.
                    startActivityForResult(intent, 1);
                } else if (v == cuikeLayout) {
                    Intent intent = new Intent(CCSessionRegisterStep1Activity.this, CCSessionRegisterStep2Activity.class);
                    intent.putExtra("userType", "2");
                    intent.putExtra("fromLogin", true);
                    startActivityForResult(intent, 1);
                }
            }
        };

        zaiquanLayout.setOnClickListener(listener);
        cuikeLayout.setOnClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful result from the next step is passed on unchanged and this screen closes, so
        // the whole chain returns to its caller. Cancelled results keep this screen open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
