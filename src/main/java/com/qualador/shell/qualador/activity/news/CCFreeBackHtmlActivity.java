/*
 * Shows a help and feedback page in a WebView and lets that page close the screen. onCreate reads
 * an optional "url" extra and sets the title. It then calls initView, which hides the content
 * container, and updateUI(true), which configures the WebView, registers a JavaScript object named
 * "daidai", requests the help address and shows the container. The page learns who the user is
 * from a form POST carrying the session member id and key as userId and token. mHandler is created
 * in onCreate before updateUI runs, so the JavaScript callback always has a main-thread handler to
 * post to.
 */
package com.qualador.shell.qualador.activity.news;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsUIFactory;

import com.qualador.shell.qualador.R;

import org.apache.http.util.EncodingUtils;

public class CCFreeBackHtmlActivity extends AppsRootActivity {

    /**
     * Created in onCreate, so it is bound to the main thread's looper; the JavaScript bridge posts
     * work through it.
     */
    private Handler mHandler = null;
    private String url;

    private RelativeLayout content_container_layout;
    private LinearLayout content_layout1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_html);
        initBackListener(false);
        mHandler = new Handler();

        if(getIntent().getExtras()!=null) {
            if (getIntent().getExtras().get("url") != null) {
                url = (String) getIntent().getExtras().get("url");

            }
        }

        setNavigationBarTitle("帮助与反馈");

        initView();

        updateUI(true);

    }


    private void initView() {

        content_container_layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.content_container_layout);
        content_layout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.content_layout1);


        // The container stays hidden until updateUI(true) makes it visible.
        content_container_layout.setVisibility(View.GONE);

    }



    @SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
    @SuppressWarnings("deprecation")
    public void updateUI(boolean loadContent) {

        // The WebView is looked up inside content_layout1, so initView must run before this method
        // or the lookup has no parent.
        WebView detail_content_web_view = AppsUIFactory.defaultFactory().findWebViewById(content_layout1, R.id.detail_content_web_view);


        WebSettings settings = detail_content_web_view.getSettings();
        // JavaScript must be on for the page to reach the daidai bridge registered below.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);

        detail_content_web_view.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        detail_content_web_view.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

        });

        // Exposed to the page as window.daidai, so script calls daidai.appUser() to leave the
        // screen. Bridge methods run on a WebView thread rather than the UI thread, which is why
        // onBackPressed is posted through mHandler instead of being called directly.
        detail_content_web_view.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void appUser(){

                mHandler.post(new Runnable() {
                    public void run()
                    {
                        onBackPressed();
                    }

                });

            }
        },"daidai");



        detail_content_web_view.loadUrl(
                AppsHttpRequest.filterHost(this, "https://www.service.example/api.php/Help/index") );

        //用户信息加入到webview
        String postData = "userId="+AppsSessionCenter.getCurrentMemberId(this)+"&token="+AppsSessionCenter.getCurrentMemberIdKey(this);
        // The body is form-encoded text turned into UTF-8 bytes; for example, member id 42 and key
        // abc give "userId=42&token=abc". Both addresses pass through AppsHttpRequest.filterHost
        // first.
        detail_content_web_view.postUrl(AppsHttpRequest.filterHost(this, "https://www.service.example/api.php/Help/index"), EncodingUtils.getBytes(postData, "UTF-8"));


        // With loadContent false the container keeps whatever visibility it already had.
        if(loadContent) {
            content_container_layout.setVisibility(View.VISIBLE);
        }

    }

}
