/*
 * Shows the message thread for the zqId passed in the starting Intent, loading pages from the
 * Cuicui/zqMsg endpoint into a pull-to-refresh list. initList picks the page number. When the list
 * is empty, it first shows any cached JSON for that URL, then posts the request. parseListJson
 * turns the JSON into AppsArticle rows off the main thread, saves fresh responses to the cache,
 * and either replaces datasource or prepends the page to it before notifying the adapter. inButton
 * opens the bond detail screen for the same zqId.
 */
package com.qualador.shell.qualador.activity.information;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.bond.CCBondDetailActivity;
import com.qualador.shell.qualador.adapter.information.CCInformationListViewAdapter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCInformationActivity extends AppsRootActivity {

    private PullToRefreshListView msgListView;
    private CCInformationListViewAdapter adapter;

    /**
     * The adapter draws from this list, which is changed in place and never reassigned, so the
     * adapter keeps seeing every update.
     */
    private List<AppsArticle> datasource = new ArrayList<AppsArticle>();

    private RelativeLayout userLayout;
    private Button inButton;

    /**
     * Stays empty unless the Intent carries it. It is sent as the zqId parameter in each list
     * request and decides whether userLayout is shown.
     */
    private String zqId="";//债权id
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_listview);
        initBackListener(false);


        // Both extras are optional, and a missing one keeps the field's empty default. The String
        // casts throw ClassCastException if a caller stores another type under either key.
        if(getIntent().getExtras()!=null)
        {
            if(getIntent().getExtras().get("zqId")!=null)
            {
                zqId = (String) getIntent().getExtras().get("zqId");
            }
            if(getIntent().getExtras().get("title")!=null)
            {
                title = (String) getIntent().getExtras().get("title");
            }
        }
        setNavigationBarTitle(title);
        // initView must run before initListener, because initListener attaches listeners to
        // msgListView and inButton, which initView looks up. In the other order both would still
        // be null.
        initView();
        initListener();
    }

    private void initListener(){
        msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down asks for page currentPage + 1 and prepends it above the rows already
                // shown.
                msgListView.setIsRefreshing();
                initList(false);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up reloads page 1 and replaces the whole list.
                msgListView.setIsRefreshingPullMore();
                initList(true);
            }
        });

        inButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives only zqId, carried on an otherwise empty article
                // under the "param" extra.
                AppsArticle article = new AppsArticle();
                article.setZqId(zqId);
                Intent intent = new Intent(CCInformationActivity.this, CCBondDetailActivity.class);
                intent.putExtra("param",article );
                startActivity(intent);
            }
        });
    }

    private void initView(){
        // The adapter is created once over datasource, so a repeated initView reuses it.
        if(adapter==null){
            adapter = new CCInformationListViewAdapter(this,0,0,datasource);
        }

        msgListView = (PullToRefreshListView) AppsUIFactory.defaultFactory().findViewById(this,R.id.msgListView);
        msgListView.setScrollLoadEnabled(false);
        msgListView.setPullLoadEnabled(false);
        msgListView.getRefreshableView().setCacheColorHint(Color.parseColor("#F2F2F2"));
        msgListView.getRefreshableView().setDivider(null);
        msgListView.getRefreshableView().setDividerHeight(0);
        msgListView.getRefreshableView().setAdapter(adapter);
        msgListView.getRefreshableView().setFadingEdgeLength(0);
        msgListView.setIsLastPage(isLastPage());

        userLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.userLayout);
        inButton = AppsUIFactory.defaultFactory().findButtonById(this,R.id.inButton);

        // userLayout is shown only when objToInt turns zqId into a positive number. Without the
        // extra, zqId is the empty string.
        if (AppsCommonUtil.objToInt(zqId)>0){
            userLayout.setVisibility(View.VISIBLE);
        }else{
            userLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Loads page 1 only when nothing is shown yet, so coming back from the detail screen keeps
        // the rows already loaded.
        if(datasource.size()==0) {
           initList(true);
        }
    }

    private void initList(final boolean clear){
        AppsLog.e("======","|"+clear);
        if(!httpRequest.isLoading()) {//如果不在等待响应则进行初始化网络请求

            // Example: with currentPage 2, a non-clearing call asks for page 3, while clear forces
            // page 1 whatever currentPage holds.
            int page = currentPage + 1;//当前页+1
            if(clear) page = 1;
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
            params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
            params.put("zqId", zqId);
            params.put("page", page+"");
            // A final copy for the anonymous callbacks. It is also the page number the cache save
            // records.
            final int pageNum = page;

            // Built from the same params as the request and used as the cache lookup key below.
            final String url = httpRequest.toUrl("Cuicui/zqMsg", params);
            //进入页面加载数据之前，先从缓存里面读取，异步执行，加快用户交互界面更新，优化用户体验。
            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                @Override
                public Object callback() {
                    // The cache is read only while the list is empty. Otherwise an empty string
                    // comes back instead of cached JSON.
                    return datasource.size() == 0 ? AppsCacheManager.defaultManager().getJsonFromCache(CCInformationActivity.this, url, "") : "";
                }
            }, new AppsSynCallback.ForegroundCallback() {
                @Override
                public void callback(Object obj) {
                    //更新界面
                    if(obj!=null){
                        String json = (String)obj;
                        if(!AppsCommonUtil.stringIsEmpty(json)){
                            // Cached JSON is always parsed with clear true and save false: it
                            // replaces the list and is not written back to the cache.
                            parseListJson(true,url, json, pageNum, false);
                        }
                    }
                    //执行网络请求
                    httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                        @Override
                        public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
                            // Network results use the caller's clear flag and are saved under
                            // request.absoluteUrl together with pageNum.
                            parseListJson(clear,request.absoluteUrl, responseData, pageNum, true);
                        }

                        @Override
                        public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                            // On failure the rows stay as they were; only the indicator, the
                            // last-page state and the adapter are refreshed.
                            msgListView.stopRefreshing();
                            msgListView.setIsLastPage(isLastPage());
                            adapter.notifyDataSetChanged();
                        }
                    }, "Cuicui/zqMsg", params, "Cuicui/zqMsg");
                }
            });
        }
    }
    //解析json
    public void parseListJson(final boolean clear,final String url,final String json, final int pageNum, final boolean save) {
        // toArticle runs off the main thread and the foreground callback applies the result. A
        // null result leaves datasource untouched, but the refresh indicator is still stopped
        // below.
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                return AppsArticle.toArticle(json);
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object obj) { int selected = 0;
                if(obj!=null){
                    try {
                        // The save runs in its own background call with a null foreground
                        // callback, so writing the cache does not hold up the list update.
                        if (save)
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                @Override
                                public Object callback() {
                                    AppsCacheManager.defaultManager().save(CCInformationActivity.this, url, "", json, pageNum);
                                    return null;
                                }
                            }, null);
                        AppsArticle article = (AppsArticle) obj;
                        AppsArticle data = article.getData();
                        List<AppsArticle> msgList = data.getMsgList();
                        // Prepending walks msgList backwards so the page keeps its order at the
                        // head. Example: datasource [c, d] and msgList [a, b] insert b and then a,
                        // giving [a, b, c, d]. selected becomes 2, the index of c.
                        if(!clear){
                            selected=msgList.size();
                            if(msgList.size()>0){
                                for(int i=msgList.size()-1;i>=0;i--){
                                    datasource.add(0,msgList.get(i));

                                }
                            }

                        }else{
                            datasource.clear();
                            datasource.addAll(msgList);
                        }
                        filterPageInfo(data);//更新页码
                        adapter.notifyDataSetChanged();

                    }catch(Exception ex){
                        // A missing data object or message list throws inside the try and ends
                        // here, and the indicator below is still stopped.
                        ex.printStackTrace();
                    }

                }
                // After a replace, the list scrolls to its last row. After a prepend, it is marked
                // as the last page and scrolls to the row that was first before the new page went
                // in.
                if (clear) {
                    msgListView.stopRefreshing();
                    if(datasource.size()>0){
                        msgListView.getRefreshableView().setSelection(datasource.size()-1);
                    }
                } else {
                    msgListView.stopRefreshing();
                    msgListView.setIsLastPage(true);
                    msgListView.getRefreshableView().setSelection(selected);
                }
            }
        });
    }
}
