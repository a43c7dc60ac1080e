/*
 * Opens a web page whose address and title arrive as Intent extras, and can offer a download link
 * beside it. onCreate collects the url, title and download extras, and an AppsArticle passed as
 * "param" overrides the url and title. initView then sets up the hidden content container and the
 * download button, and updateUI(true) loads the page. The extras must be read first, because
 * initView uses download and updateUI uses url. Links tapped inside the page open in the same
 * WebView.
 */
package com.qualador.shell.qualador.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

public class CCWebHtmlActivity extends AppsRootActivity {

    private String url;
    private String title;
    private String download;
    private AppsArticle param;

    private RelativeLayout content_container_layout;
    private LinearLayout content_layout1;


    //下载
    private RelativeLayout downloadLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_html);
        initBackListener(false);


        // "param" is checked last, so its values win: a url extra "a" plus a param whose url is
        // "b" loads "b". A param also replaces any title extra.
        if(getIntent().getExtras()!=null) {
            if (getIntent().getExtras().get("url") != null) {
                url = (String) getIntent().getExtras().get("url");
            }


            if (getIntent().getExtras().get("title") != null) {
                title = (String) getIntent().getExtras().get("title");
            }
            if (getIntent().getExtras().get("download") != null) {
                download = (String) getIntent().getExtras().get("download");

            }
            if (getIntent().getExtras().get("param") != null) {
                // The cast requires the extra to be an AppsArticle; any other type throws
                // ClassCastException here.
                param = (AppsArticle) getIntent().getExtras().get("param");
                url = param.getUrl();
                title = param.getTitle();
            }
        }


        setNavigationBarTitle(title);

        initView();

        updateUI(true);
    }


    private void initView() {

        content_container_layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.content_container_layout);
        content_layout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.content_layout1);
        // Hidden until updateUI(true) shows it after the load starts.
        content_container_layout.setVisibility(View.GONE);


        downloadLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.download);
        // The download button appears only when a non-empty download link arrived. A tap shows an
        // alert first, and only the alert's callback opens the link.
        if(!AppsCommonUtil.stringIsEmpty(download)) {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlert("文件打开密码为您的手机号码", "下载", new DialogCallback() {
                        @Override
                        public void callback() {
                            // ACTION_VIEW hands the link to whichever installed app handles it; if
                            // none does, startActivity throws ActivityNotFoundException.
                            Uri uri = Uri.parse(download);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    });
                }
            });
        }else{
            downloadLayout.setVisibility(View.GONE);
        }
    }



    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @SuppressWarnings("deprecation")
    public void updateUI(boolean loadContent) {

        WebView detail_content_web_view = AppsUIFactory.defaultFactory().findWebViewById(content_layout1, R.id.detail_content_web_view);

        WebSettings settings = detail_content_web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // These three settings turn off local file access and file-URL cross-origin access for the
        // loaded page.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);

        // Loading the URL in this view and returning true keeps navigation inside this WebView
        // rather than passing it to another app.
        detail_content_web_view.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });



        detail_content_web_view.loadUrl(url);

        if(loadContent) {
            content_container_layout.setVisibility(View.VISIBLE);
        }

    }

}
