/*
 * Shows one status channel's bonds for the current member as a pull-to-refresh list grouped by
 * update time. Pull-down calls initList(true) for page 1, and pull-up calls initList(false) for
 * the next page; initList first shows cached JSON when the list is empty, then posts the request.
 * parseListJson turns the JSON into articles, caches network replies, clears on reset and hands
 * the bond list to filterDate. filterDate adds the bonds to dataMap and rebuilds datasource, the
 * flat list of header and bond rows the adapter shows. onResume and reload start a pull-down
 * refresh when the list is empty or a reload is pending.
 */
package com.qualador.shell.qualador.activity.bond;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import apps.activity.base.AppsRootFragment;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.adapter.bond.CCBondMeListViewAdapter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description  我的债券列表Fragment
 */
public class CCBondMeListViewFragment extends AppsRootFragment{

    private PullToRefreshListView bondListView;
    private CCBondMeListViewAdapter adapter;//适配器

    /**
     * Set from the "channelArticle" argument in onCreate. Its itype is sent as the status filter,
     * and while it is null initList sends nothing.
     */
    public AppsArticle channelArticle;

    /**
     * Flat rows for the adapter: one header row per time key, followed by that key's bonds. The
     * adapter is built over this list and the code only clears and refills it, so the field must
     * not be reassigned.
     */
    private List<AppsArticle> datasource = new ArrayList<AppsArticle>();
    /**
     * Groups every loaded bond by its update time string, in reverse string order. For keys "10"
     * and "9", "9" comes first because the comparison is by character, not by number. Earlier
     * pages stay here so datasource can be rebuilt whole after each page.
     */
    private Map<String,List<AppsArticle>> dataMap = new TreeMap<String, List<AppsArticle>>(new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return rhs.compareTo(lhs);
        }
    });

    private AppsHttpRequest httpRequest;
    private LinearLayout mNoDatelayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        httpRequest = new AppsHttpRequest(getActivity());
        // Requires arguments to have been set, as the activity's pager adapter does in getItem; a
        // fragment created without arguments fails on this line.
        channelArticle = (AppsArticle) getArguments().getSerializable("channelArticle");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bond_me_list, container, false);
        // The adapter is reused when the view is recreated, so it keeps pointing at the same
        // datasource and the loaded rows survive.
        if(adapter == null) {
            adapter = new CCBondMeListViewAdapter(getActivity(), 0, 0, datasource);
        }

        bondListView = view.findViewById(R.id.bondListView);
        bondListView.setPullLoadEnabled(true);
        bondListView.setScrollLoadEnabled(false);
        bondListView.getRefreshableView().setCacheColorHint(Color.parseColor("#F2F2F2"));
        bondListView.getRefreshableView().setDivider(null);
        bondListView.getRefreshableView().setDividerHeight(0);
        bondListView.getRefreshableView().setAdapter(adapter);
        bondListView.getRefreshableView().setFadingEdgeLength(0);
        // isLastPage and currentPage are inherited from AppsRootFragment, so the pull-up state
        // reflects whatever pages are already loaded.
        bondListView.setIsLastPage(isLastPage());
        mNoDatelayout = view.findViewById(R.id.no_data_layout);
        initListener();
        return view;
    }

    private void initListener(){
        bondListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                bondListView.setIsRefreshing();
                initList(true);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                bondListView.setIsRefreshingPullMore();
                initList(false);
            }
        });
        bondListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto datasource, header rows included. Rows with an empty
                // zqId open nothing, and bond rows pass the whole article to CCBondDetailActivity
                // as "param".
                AppsArticle article = CCBondMeListViewFragment.this.datasource.get(position);
                if (AppsCommonUtil.stringIsEmpty(article.getZqId())) {
                    return;
                }

                Intent data = new Intent(getActivity(),CCBondDetailActivity.class);
                data.putExtra("param", article);
                startActivity(data);
            }
        });
    }

    /**
     * 获取列表数据
     */
    public void initList(boolean refresh) {
        // Only one request runs at a time: a pull made while httpRequest is loading is dropped.
        if (httpRequest.isLoading()) {
            return;
        }
        // channelArticle comes from the arguments set by the pager adapter's getItem. Without it
        // no request is sent and only the refresh UI is ended.
        if(channelArticle==null){
            bondListView.stopRefreshing();
            bondListView.setIsLastPage(isLastPage());
            adapter.notifyDataSetChanged();
            return;
        }

        final boolean clear = refresh;
        // Pull-up asks for the page after the inherited currentPage, so with currentPage 2 it
        // requests page 3; a pull-down always requests page 1.
        int page = currentPage + 1;
        if (clear) {
            page = 1;
        }

        final int pageNum = page;
        Map<String, String> params = new HashMap<String, String>();
        String columnId = channelArticle.getItype();
        params.put("userId", AppsSessionCenter.getCurrentMemberId(getActivity()));
        params.put("page",pageNum+"");
        params.put("token", AppsSessionCenter.getCurrentMemberIdKey(getActivity()));//会员或用户Key
        // The channel's itype (1, 2 or 5 as set by CCBondMeMainActivity) filters the bonds by
        // status.
        params.put("status", columnId);

        // The same url is the key for the cache lookup below.
        final String url = httpRequest.toUrl("Cuicui/myZq",params);
        AppsSynCallback.call(
                new AppsSynCallback.BackgroundCallback() {

                    // 后台线程执行
                    public Object callback() {

                        // The cache is read only when nothing is shown yet, so a first display can
                        // show stored data before the reply arrives. Otherwise the empty string
                        // returned here makes the foreground step skip parsing.
                        if (CCBondMeListViewFragment.this.datasource.size() == 0) {
                            return AppsCacheManager
                                    .defaultManager()
                                    .getJsonFromCache(
                                            getActivity(),
                                            url, "");
                        } else {
                            return "";
                        }

                    }
                },
                new AppsSynCallback.ForegroundCallback() {

                    // 前台线程执行
                    public void callback(Object message) {

                        if (message != null) {//如果有缓存
                            String json = (String) message;
                            if (!AppsCommonUtil.stringIsEmpty(json)) {
                                // Cached data is parsed with reset true, which is harmless because
                                // the list was empty. It uses save false so the data is not
                                // written back to the cache.
                                parseListJson(true, url, json, pageNum, false);
                            }
                        }

                        //网络请求数据
                        httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                            @Override
                            public void httpRequestDidFinish(AppsHttpRequest request, String action, String json, String otherInfo) {
                                // clear decides whether this page replaces the list or extends it,
                                // and save true caches the reply.
                                parseListJson(clear, request.absoluteUrl, json, pageNum, true);
                            }

                            @Override
                            public void httpRequestDidFail(AppsHttpRequest request, String action, String err) {
                                // On failure the rows already shown stay; only the refresh state
                                // and the empty layout are updated.
                                bondListView.stopRefreshing();
                                bondListView.setIsLastPage(isLastPage());
                                adapter.notifyDataSetChanged();

                                if(datasource.size()>0)
                                {
                                    mNoDatelayout.setVisibility(View.GONE);
                                }else{
                                    mNoDatelayout.setVisibility(View.VISIBLE);
                                }

                            }
                        }, "Cuicui/myZq", params,"Cuicui/myZq");

                    }
                });
    }





    /**
     * 解析列表数据
     */
    public void parseListJson(final boolean reset, final String url, final String json, final int pageNum, final boolean save) {

        // Parsing runs in the background callback. A null result skips every list change but still
        // ends the refresh below.
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

            @Override
            // 后台线程执行
            public Object callback() {
                //实例化
                return AppsArticle.toArticle(json);
            }

        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            // 前台线程执行
            public void callback(Object message) {
                if (message !=null){
                    try{
                        // Only network replies are cached, each under its url and page number, in
                        // a separate background call whose result is ignored.
                        if (save) {//网络返回数据再保存缓存
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

                                // 后台线程执行
                                public Object callback() {
                                    //保存数据
                                    AppsCacheManager.defaultManager().save(getActivity(), url, "",json, pageNum);
                                    return null;
                                }
                            }, null);
                        }
                        //解析列表数据
                        AppsArticle result = (AppsArticle) message;
                        AppsArticle datatArticle = result.getData();
                        // Any exception from here on, such as one from a missing data object or
                        // debt list, lands in the catch below.
                        List<AppsArticle> articles = datatArticle.getDebtList();

                        //如果刷新则清空内容
                        if (reset) {
                            // Pull-down clears both the rows and the groups, dropping every
                            // earlier page; without clearing dataMap, old bonds would come back on
                            // the rebuild.
                            CCBondMeListViewFragment.this.datasource.clear();
                            CCBondMeListViewFragment.this.dataMap.clear();
                        }
                       //过滤分页ID
                        filterPageInfo(datatArticle);

                        //过滤时间分组
                        filterDate(articles);

                        //更新列表显示
                        adapter.notifyDataSetChanged();

                        if(datasource.size()>0)
                        {
                            mNoDatelayout.setVisibility(View.GONE);
                        }else{
                            mNoDatelayout.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // The list may already be cleared, so the adapter and the empty state
                        // learn what it holds now.
                        adapter.notifyDataSetChanged();
                        mNoDatelayout.setVisibility(datasource.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                }
                //刷新完成
                bondListView.stopRefreshing();
                bondListView.setIsLastPage(isLastPage());
            }
        });
    }
    /**
     * Adds one page of bonds to dataMap, then rebuilds datasource from all groups. Example:
     * dataMap holds key "9" with [A], and the page brings B at "9" and C at "10". The groups
     * become "9":[A,B] and "10":[C], and datasource becomes header "9", A(1), B(2), header "10",
     * C(2).
     */
    private void filterDate(List<AppsArticle> articles){

        for(AppsArticle article:articles){
            List<AppsArticle> newArticles = dataMap.get(article.getUpdatetime());
            if(newArticles==null){
                newArticles = new ArrayList<AppsArticle>();
                // These item types are provisional; the rebuild below sets every bond's type
                // again.
                article.setItemType(1);
                newArticles.add(article);
                dataMap.put(article.getUpdatetime(),newArticles);      //以时间为key，存入Map
            }else{
                newArticles = dataMap.get(article.getUpdatetime());
                article.setItemType(3);
                newArticles.add(article);
            }
        }
        //dataMap保存全部已加载分组，重建列表前先清空
        datasource.clear();
        //将对应时间分组增加到List中
        for(String key :dataMap.keySet()){
            AppsArticle header = new AppsArticle();
            // Type -1 marks a header row whose title is the group's time key.
            header.setItemType(-1);
            header.setTitle(key);
            datasource.add(header);
            List<AppsArticle> newArticles = dataMap.get(key);
            for(int i=0;i<newArticles.size();i++){
                AppsArticle article = newArticles.get(i);
                // The last-item check comes first, so a group with one bond gets type 2, not 1.
                if(i==(newArticles.size()-1)){
                    article.setItemType(2);
                }else{
                    // an earlier page's last item is no longer last once its group grows
                    article.setItemType(i==0 ? 1 : 3);
                }
                datasource.add(article);
            }
        }
    }
    /**
     * Set by reload(false) and consumed by the next onResume, which then refreshes after a longer
     * delay.
     */
    boolean shouldReload = false;
    @Override
    public void onResume() {
        super.onResume();

        // An empty list, as on first display, always triggers a refresh, and in that case
        // shouldReload is left as it is.
        if (datasource.size()==0){
            //如果列表数据为空,则触发刷新
            bondListView.doPullRefreshing(true,500);
        }else if (shouldReload){
            //如果有重载需求,则触发刷新
            bondListView.doPullRefreshing(true, 1500);
            shouldReload = false;
        }
    }

    /**
     * 重加载刷新 reloadNow: 是否立即刷新
     */
    public void reload(boolean reloadNow){
        // reload(false) only marks the list for the next onResume, while reload(true) refreshes
        // now and clears the mark. The view must already exist, because bondListView is used
        // directly.
        shouldReload = true;
        if (reloadNow){
            //如果立即刷新,则触发下拉刷新
            bondListView.doPullRefreshing(true, 500);
            shouldReload = false;
        }
    }

}
