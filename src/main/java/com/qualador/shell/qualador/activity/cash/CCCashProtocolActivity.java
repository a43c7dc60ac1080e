/*
 * Shows the deposit agreement in an embedded web page and, for members of type "1", lets the user
 * go on to the investment screen. onCreate reads the ids and the order from the launching intent.
 * It then has initView hide the content, initListener wire the button, and updateUI load the page
 * and reveal the content. When the investment screen returns RESULT_OK, this activity also
 * finishes with RESULT_OK, so the success reaches its own caller.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import org.apache.http.util.EncodingUtils;

public class CCCashProtocolActivity extends AppsRootActivity {

    private RelativeLayout content_container_layout;
    private LinearLayout content_layout1;
    private RelativeLayout operateLayout;
    private Button nextButton;
    /**
     * zqId and ckId are optional extras; when absent they stay null and string concatenation sends
     * them as the text "null" in the post body.
     */
    private String zqId;
    private String ckId;
    /**
     * Not read on this screen; it is only handed on to the investment screen, so it stays null if
     * the caller did not send it.
     */
    private AppsArticle order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cash_protocol);
        this.setNavigationBarTitle("保证金协议");
        this.initBackListener(false);
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().get("zqId") != null) {
                this.zqId = this.getIntent().getExtras().getString("zqId");
            }
            if (this.getIntent().getExtras().get("ckId") != null) {
                this.ckId = this.getIntent().getExtras().getString("ckId");
            }
            if (this.getIntent().getExtras().get("order") != null) {
                this.order = (AppsArticle) this.getIntent().getExtras().get("order");
            }
        }


        // initView must run before updateUI, which uses content_layout1 and
        // content_container_layout assigned there.
        this.initView();
        this.initListener();
        this.updateUI(true);
    }

    private void updateUI(boolean show) {
        WebView detail_content_web_view = AppsUIFactory.defaultFactory().findWebViewById(this.content_layout1, R.id.detail_content_web_view);
        WebSettings ws = detail_content_web_view.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);

        ws.setDefaultTextEncodingName("UTF-8");
        ws.setAllowFileAccess(true);
        ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(false);

        detail_content_web_view.loadUrl(AppsHttpRequest.filterHost(this, "https://www.pledge-service.example/api.php/Article/pledgeProtocol"));
        // The same address is then requested as a POST whose form body is UTF-8 bytes of the
        // member id, its key as token, zqId and ckId as ckUid, e.g.
        // userId=7&token=k&zqId=3&ckUid=9.
        detail_content_web_view.postUrl(AppsHttpRequest.filterHost(this, "https://www.pledge-service.example/api.php/Article/pledgeProtocol"), EncodingUtils.getBytes("userId=" + AppsSessionCenter.getCurrentMemberId(this) +
                "&token=" +
                AppsSessionCenter.getCurrentMemberIdKey(this) +
                "&zqId=" +
                zqId +
                "&ckUid=" +
                ckId, "UTF-8"));

        // With show false the page still loads but the container keeps the GONE state set in
        // initView.
        if (show) {
            this.content_container_layout.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        this.content_container_layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(CCCashProtocolActivity.this, R.id.content_container_layout);
        this.content_layout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(CCCashProtocolActivity.this, R.id.content_layout1);
        // Kept hidden until updateUI(true) has started loading the agreement page.
        this.content_container_layout.setVisibility(View.GONE);
        this.operateLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(CCCashProtocolActivity.this, R.id.operateLayout);
        this.nextButton = AppsUIFactory.defaultFactory().findButtonById(CCCashProtocolActivity.this, R.id.nextButton);
        // 仅会员类型为 "1" 时显示操作区域
        if ("1".equals(AppsSessionCenter.getCurrentMemberType(this))) {
            this.operateLayout.setVisibility(View.VISIBLE);
        } else {
            this.operateLayout.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CCCashProtocolActivity.this, CCCashInvestActivity.class);
                intent.putExtra("order", order);
                // Request code 1000 is what onActivityResult matches to recognise the investment
                // screen's reply.
                startActivityForResult(intent,1000);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply from the investment screen closes this page; any other result leaves
        // the user on the agreement. Returning the original intent lets the caller read back the
        // extras it sent.
        if(resultCode == RESULT_OK && requestCode == 1000){
            this.setResult(RESULT_OK,this.getIntent());
            this.finish();
        }
    }
}
