/*
 * Lists the current member's messages from the Cuicui/myMsgNew endpoint under day header rows, and
 * lets a row open its thread or be deleted. initList picks the page, shows cached JSON for that
 * URL while the list is empty, then posts the request. parseListJson parses off the main thread,
 * caches fresh responses and hands the messages to filterDate. filterDate keeps every loaded
 * message in dataMap by day and rebuilds datasource, the adapter's list, from the whole map, so
 * pages build up until a clearing load empties dataMap. removeHistory deletes through the server
 * and, on success, starts a pull-down refresh.
 */
package com.qualador.shell.qualador.activity.information;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.adapter.information.CCInformationHistoryListViewAdapter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CCInformationHistoryActivity extends AppsRootActivity {

    private PullToRefreshListView msgListView;
    private CCInformationHistoryListViewAdapter adapter;

    /**
     * A flat list with one header row per day followed by that day's messages. filterDate rebuilds
     * it from dataMap on each parse.
     */
    private List<AppsArticle> datasource = new ArrayList<AppsArticle>();
    /**
     * Maps a day string to its messages, with the reversed comparator putting larger keys first.
     * compare("a", "b") returns "b".compareTo("a"), a positive value, so "b" comes before "a". A
     * null day makes the comparator throw NullPointerException.
     */
    private Map<String,List<AppsArticle>> dataMap = new TreeMap<String,List<AppsArticle>>(new Comparator<String>(){
        @Override
        public int compare(String obj1, String obj2) {
            // 降序排序
            return obj2.compareTo(obj1);
        }});

    /**
     * Shown when datasource is empty after a parse or a failed request.
     */
    private LinearLayout no_data_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_history_listview);
        initBackListener(false);
        setNavigationBarTitle("我的消息");
        // initView runs first because initListener attaches to the msgListView it finds.
        initView();
        initListener();
    }

    private void initListener(){
        msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                msgListView.setIsRefreshing();
                // Pull-down reloads page 1, which empties dataMap and the rows.
                initList(true);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                msgListView.setIsRefreshingPullMore();
                // Pull-up asks for currentPage + 1 and merges it into the day groups already held.
                initList(false);
            }
        });

        msgListView.getRefreshableView().setOnItemClickListener(new  AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes datasource directly, header rows included.
                final AppsArticle article = datasource.get(position);

                // Opens the thread screen with the zqId and title extras that
                // CCInformationActivity.onCreate reads. Rows without a zqId do nothing.
                if (!AppsCommonUtil.stringIsEmpty(article.getZqId())){
                    Intent intent = new Intent(CCInformationHistoryActivity.this,CCInformationActivity.class);
                    intent.putExtra("zqId",article.getZqId());
                    intent.putExtra("title",article.getNewTitle());
                    startActivity(intent);
                }

            }
        });

        msgListView.getRefreshableView().setOnItemLongClickListener(new  AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long arg3) {

                final AppsArticle article = datasource.get(position);
                // A day header row has no zqId and nothing to delete.
                if (AppsCommonUtil.stringIsEmpty(article.getZqId())) return false;
                CustomDialog.Builder builder = new CustomDialog.Builder(CCInformationHistoryActivity.this);
                builder.setTitle(R.string.prompt);
                builder.setMessage("确定删除该消息？");
                builder.setPositiveButton("确定",  new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // removeHistory does nothing while a list load is using httpRequest, yet
                        // the dialog closes either way.
                        removeHistory(article.getZqId());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消",  new  DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
    }

    private void initView(){
        if(adapter==null){
            adapter = new CCInformationHistoryListViewAdapter(this,0,0,datasource);
        }

        msgListView = (PullToRefreshListView) AppsUIFactory.defaultFactory().findViewById(this,R.id.msgListView);
        msgListView.setScrollLoadEnabled(false);
        msgListView.getRefreshableView().setCacheColorHint(Color.parseColor("#F2F2F2"));
        msgListView.getRefreshableView().setDivider(null);
        msgListView.getRefreshableView().setDividerHeight(0);
        msgListView.getRefreshableView().setAdapter(adapter);
        msgListView.getRefreshableView().setFadingEdgeLength(0);
        msgListView.setIsLastPage(isLastPage());

        no_data_layout = AppsUIFactory.defaultFactory().findLinearLayoutById(this,R.id.no_data_layout);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(datasource.size()==0) {
            // An empty list is loaded through the widget's doPullRefreshing, with 500 as its
            // second argument.
            msgListView.doPullRefreshing(true, 500);
        }else{
            // A filled list reloads page 1 with clear set, so each return to this screen keeps
            // only page 1.
            initList(true);
        }
    }

    /**
     * Deletes the entry for zqId through Cuicui/delMsg and reloads the list when the server
     * reports success. It does nothing while httpRequest is busy, including during a list load,
     * because both use the same request object.
     */
    public void removeHistory(String zqId){


        if(!httpRequest.isLoading()) {//如果不在等待响应则进行初始化网络请求
            // The loading dialog is closed on every path that gets an answer: after the result is
            // handled on finish, or at once on failure.
            showLoading2(this, "删除中...");
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
            params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
            params.put("zqId", zqId);
            httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                @Override
                public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {

                    //解析json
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
                                    // An error value that objToInt reads as 0 means success.
                                    // Either way the server's message is shown.
                                    int result = AppsCommonUtil.objToInt(article.getError());
                                    if (result == 0) {
                                        AppsToast.toast(CCInformationHistoryActivity.this,Toast.LENGTH_SHORT,article.getMsg());
                                        // Queued on the current thread's looper, so the refresh
                                        // starts after this callback returns, by which time
                                        // stopLoading2 below has closed the dialog.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                msgListView.doPullRefreshing(true, 500);
                                            }
                                        });
                                    }else{
                                        AppsToast.toast(CCInformationHistoryActivity.this,Toast.LENGTH_SHORT,article.getMsg());
                                    }
                                } else {
                                    // A null parse result counts as a failed delete.
                                    AppsToast.toast(CCInformationHistoryActivity.this,Toast.LENGTH_SHORT,"删除失败");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Placed after the try so the dialog closes even when handling the
                            // result threw.
                            stopLoading2();
                        }
                    });
                }

                @Override
                public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                    stopLoading2();
                    AppsToast.toast(CCInformationHistoryActivity.this,Toast.LENGTH_SHORT,"删除失败，请检查网络");
                }
            }, "Cuicui/delMsg", params, "Cuicui/delMsg");
        }
    }

    private void initList(final boolean clear){

        if(!httpRequest.isLoading()) {//如果不在等待响应则进行初始化网络请求

            // Example: currentPage 3 gives page 4 for a pull-up, while clear always asks for page
            // 1.
            int page = currentPage + 1;//当前页+1
            if(clear) page = 1;
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
            params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));

            // This request carries only the member id, token and page, with no zqId.
            params.put("page", page+"");
            final int pageNum = page;

            final String url = httpRequest.toUrl("Cuicui/myMsgNew", params);
            //进入页面加载数据之前，先从缓存里面读取，异步执行，加快用户交互界面更新，优化用户体验。
            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                @Override
                public Object callback() {
                    // The cache is read only while the list is empty. Otherwise an empty string
                    // comes back instead of cached JSON.
                    return datasource.size() == 0 ? AppsCacheManager.defaultManager().getJsonFromCache(CCInformationHistoryActivity.this, url, "") : "";
                }
            }, new AppsSynCallback.ForegroundCallback() {
                @Override
                public void callback(Object obj) {
                    //更新界面
                    if(obj!=null){
                        String json = (String)obj;
                        if(!AppsCommonUtil.stringIsEmpty(json)){
                            // A cached page is parsed with clear true and without saving, which
                            // also empties dataMap before the page is grouped.
                            parseListJson(true,url, json, pageNum, false);
                        }
                    }
                    //执行网络请求
                    httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                        @Override
                        public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
                            // Network results use the caller's clear flag and are saved under
                            // request.absoluteUrl with pageNum.
                            parseListJson(clear,request.absoluteUrl, responseData, pageNum, true);
                        }

                        @Override
                        public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                            // A failed request keeps the rows already shown, and the empty view
                            // appears only when nothing was loaded before.
                            msgListView.stopRefreshing();
                            msgListView.setIsLastPage(isLastPage());
                            adapter.notifyDataSetChanged();
                            if(datasource.size()<=0){
                                no_data_layout.setVisibility(View.VISIBLE);
                            }else{
                                no_data_layout.setVisibility(View.GONE);
                            }
                        }
                    }, "Cuicui/myMsgNew", params, "Cuicui/myMsgNew");
                }
            });
        }
    }
    //解析json
    public void parseListJson(final boolean clear,final String url,final String json, final int pageNum, final boolean save) {
        // Parsing runs off the main thread, and the callback merges the page into dataMap and
        // rebuilds datasource.
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                return AppsArticle.toArticle(json);
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object obj) {
                if(obj!=null){
                    try {
                        // The save runs in its own background call with no foreground callback, so
                        // the list update does not wait for it.
                        if (save)
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                @Override
                                public Object callback() {
                                    AppsCacheManager.defaultManager().save(CCInformationHistoryActivity.this, url, "", json, pageNum);
                                    return null;
                                }
                            }, null);
                        AppsArticle article = (AppsArticle) obj;
                        AppsArticle data = article.getData();
                        List<AppsArticle> msgList = data.getMsgList();
                        // Only a clearing load empties dataMap. Otherwise filterDate adds this
                        // page's messages to the days already held.
                        if(clear){
                            datasource.clear();
                            dataMap.clear();
                        }
                        filterPageInfo(data);//更新页码
                        filterDate(msgList);// 处理数据

                        adapter.notifyDataSetChanged();
                        if(datasource.size()<=0){
                            no_data_layout.setVisibility(View.VISIBLE);
                        }else{
                            no_data_layout.setVisibility(View.GONE);
                        }

                    }catch(Exception ex){
                        // A missing data object or message list ends here, and the indicator below
                        // is still stopped.
                        ex.printStackTrace();
                    }
                }
                // These run even when obj is null or an exception was caught, so the pull
                // indicator stops in both cases.
                msgListView.stopRefreshing();
                msgListView.setIsLastPage(isLastPage());
            }
        });
    }

    /**
     * @Title: filterDate
     * @Description: 按时间处理数据
     */
    private void filterDate(List<AppsArticle> msgList) {
        //前端处理，清空以前数据
        datasource.clear();

        // Groups this page into dataMap by getDay(), adding to a day already present so a day
        // split across pages stays one group. The item types set in this loop are provisional,
        // because the loop below gives every message its final type.
        for (AppsArticle data : msgList) {
            if (dataMap.get(data.getDay()) == null) { // 如果按不存在存储日期
                List<AppsArticle> articles = new ArrayList<AppsArticle>();
                data.setItemType(1);
                articles.add(data);
                dataMap.put(data.getDay(), articles);
            } else {// 如果按存在存储日期
                List<AppsArticle> articles = dataMap.get(data.getDay());
                data.setItemType(3);
                articles.add(data);
            }
        }
        // Rebuilds datasource from every day in dataMap in descending key order, each day led by a
        // header row of type -1 titled with the day string. Example: m1 on day "b", m2 on "a" and
        // m3 on "b" give dataMap b=[m1, m3], a=[m2], and datasource becomes [header b, m1 type 1,
        // m3 type 2, header a, m2 type 2].
        for (String key : dataMap.keySet()) {
            // Header rows are created anew on each call, unlike the message objects kept in
            // dataMap.
            AppsArticle titleArticle = new AppsArticle();
            titleArticle.setItemType(-1);
            titleArticle.setTitle(key);
            datasource.add(titleArticle);
            List<AppsArticle> articles = dataMap.get(key);
            for (int i = 0; i < articles.size(); i++) {
                AppsArticle data = articles.get(i);
                // The last message of each day is set to type 2, the others 1 (first) or 3, as a
                // later page may have added to the day. A day with one message is type 2.
                if (i == articles.size() - 1) {
                    data.setItemType(2);
                } else {
                    data.setItemType(i == 0 ? 1 : 3);
                }
                datasource.add(data);
            }
        }
    }
}
