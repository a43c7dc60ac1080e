/*
 * Shows the detail screen for one article. onCreate reads the article id from the intent, finds
 * the layout views and starts loading. initDetailData first renders any cached JSON for the
 * request URL, then posts the same request to the server. Both paths go through parseJson, which
 * converts the JSON on a background thread and then, on the foreground callback, stores it in
 * detailArticle and calls updateUI. Only network replies are written back to the cache, and the
 * content container stays hidden until an article has been parsed.
 */
package com.qualador.shell.qualador.activity.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle2;

import com.qualador.shell.qualador.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class DDNewsDetaiActivity extends AppsRootActivity {
	
	/**
	 * Taken from the "articleId" extra. It stays null when the extra is absent, and then
	 * initDetailData sends no request.
	 */
	private String id;
	
	private RelativeLayout content_container_layout;
	private LinearLayout contentLayout;
	private LinearLayout content_layout1;
	
	private AppsArticle2 detailArticle;//自动化的解析jsonString ->AppsArticle2
	
	private AppsArticle2 params;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_study_detail);
        //修改导航栏标题
        this.setNavigationBarTitle("资讯详细");
		//添加返回事件
        initBackListener(false);
		// Both checks are needed: the extras bundle itself can be null, and the key may be
		// missing. The cast assumes the extra is a String.
		if(this.getIntent().getExtras() != null && this.getIntent().getExtras().get("articleId") != null) {
			id = (String)this.getIntent().getExtras().get("articleId");
		}

		AppsLog.e("articleId","|"+id);
		
		// Runs before loading because parseJson's callback writes into the view fields found here.
		initView();
		initDetailData(true);
	}
	private void initView() {
		content_container_layout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.content_container_layout);
		content_container_layout.setPadding(0, 0,0 ,AppsPxUtil.dip2px(this, 10));
		contentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.contentLayout);
		content_layout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.content_layout1);
		// Kept hidden so an empty layout is not shown before updateUI makes it visible.
		content_container_layout.setVisibility(View.GONE);
		
	}

	/**
	 * show decides whether the loading indicator is started here and stopped when the reply or
	 * failure arrives.
	 */
	private void initDetailData(boolean show) {
		
		if (!AppsCommonUtil.stringIsEmpty(id)) {
			if (show) {
				showLoading2(this, "加载中...");
			}
			Map<String,String> params = new HashMap<String,String>();
			params.put("article_id",  id);
			// Cache is read only while no article is held yet, giving a quick first display. save
			// is false so the cached JSON is not written again.
			if (detailArticle == null) {
				String url = httpRequest.toUrl("article/banner", params);
				String json = AppsCacheManager.defaultManager().getJsonFromCache(this, url, "");
				if (!AppsCommonUtil.stringIsEmpty(json)) {
					parseJson(true, url, json, false);
				}
			}
			// Sent even after a cache hit, so the server reply replaces the cached content and
			// refreshes the cache.
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, String json, String key) {
					parseJson(show,request.absoluteUrl,json,true);
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String error, String key) {
					// On failure only the indicator is stopped; content already shown from cache
					// stays on screen.
					if (show){
						stopLoading2();
					}
				}
			}, "article/banner",params,"article/banner");
		}
	}
	
	public void parseJson(final boolean show,final String url,final String json,final boolean save){
		AppsSynCallback.call(
				new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle2.toAppsArticle(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object result) {
						// A null result means the JSON could not be converted: nothing is saved or
						// shown, but the indicator is still stopped.
						if (result != null) {
							try {
								if(save) {
									// The save runs on a background thread with no foreground
									// step. It uses the request URL as key, the same key
									// initDetailData reads.
									AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
										@Override
										public Object callback() {
											AppsCacheManager.defaultManager().save(DDNewsDetaiActivity.this, url, "", json,1);
											return null;
										}
									}, null);
								}
								//返回对象，转成AppsArticle2
								detailArticle = (AppsArticle2)result;
								updateUI(true);
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						}
						if (show) {
							stopLoading2();
						}
					}
				});
	}

	/**
	 * Reads detailArticle, so it must only be called after parseJson has set it.
	 */
	public void updateUI(boolean firstInit){
		
		AppsLog.e("update","====updateUi====");
		String name = detailArticle.getName();
		String publish = detailArticle.getPublish();
		String contents = detailArticle.getContents();
		if (firstInit) {
			content_container_layout.setVisibility(View.VISIBLE);
			
		}
		
		//detail_info//////////////////////////////////////////////////////
		TextView detail_title_text_view 	= AppsUIFactory.defaultFactory().findTextViewById(content_layout1,R.id.detail_title_text_view);
		TextView detail_time_text_view 	= AppsUIFactory.defaultFactory().findTextViewById(content_layout1,R.id.detail_time_text_view);
		WebView detail_content_web_view		= AppsUIFactory.defaultFactory().findWebViewById(content_layout1,R.id.detail_content_web_view);

//处理html////////////////////////////////////////////////////////////////////
		WebSettings ws = detail_content_web_view.getSettings();
		ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setAllowFileAccess(false);
        ws.setPluginsEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(false);//不使用内置的缩放机制
   
        contents = AppsCommonUtil.filterHtmlEncoding2(contents);
		detail_title_text_view.setText(name);
		detail_time_text_view.setText(publish);
    	AppsLog.e("contents","|"+contents);

		// Renders the filtered HTML string directly rather than loading it from a URL.
		detail_content_web_view.loadDataWithBaseURL("", contents, "text/html", "UTF-8", "");
	}

}
