/*
 * A bottom-docked picker that searches bank names or branch names, chosen by the "type" extra, and
 * returns the user's choice to the launching screen. Every edit of the search box schedules a
 * search one second later. initList builds the request for the current type, shows cached JSON
 * first when the list is empty, then posts to the server. parseListJson turns either source into
 * strings in datasource, the same list the adapter displays, and saves fresh server responses to
 * the cache. Tapping a row or pressing the sure button puts "type" and "select" into the launching
 * intent and finishes with RESULT_OK.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsListView;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *  选择银行和银行支行信息
 *
 */
public class CCCashBankInfoActivity extends AppsRootActivity {

    /**
     * Values expected in the "type" extra; if the extra is absent, type stays 0, matches neither
     * constant, and no hint is set.
     */
    public static final int BANK_INFO = 1; //银行信息
    public static final int BANK_BRANCH_INFO = 2; //银行支行信息

    private int type;
    private String bankName;
    private String branchName;
    private static int screenHeight = 0;

    /**
     * Shared by the adapter, the row-click handler and parseListJson; clicked positions index
     * straight into it.
     */
    private ArrayList<String> datasource = new ArrayList<String>();
    private CCCashBankInfoAdapter adapter;
    private AppsListView searchListView;
    private EditText searchEditText;
    private Button cancelButton;
    private Button sureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_bank_info);

        //取值
        if(getIntent().getExtras()!= null){
            // Each key is checked before reading, so a missing key leaves type at 0 and bankName
            // at null.
            if(getIntent().getExtras().get("type")!= null){
                type = getIntent().getExtras().getInt("type");
            }
            if(getIntent().getExtras().get("bankName")!= null){
                // For branch searches, this bank name is sent with every request as the filter;
                // for bank searches it is replaced as soon as the user types.
                bankName = getIntent().getExtras().getString("bankName");
            }
        }
        initView();
        initListener();
    }

    private void initView(){
         /* 获取窗口高度 */
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        /* 获取窗口属性 */
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        /* 设置窗口属性 */
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width and gravity BOTTOM make the window sit at the bottom of the screen like a
        // sheet; finish pairs this with the dialog exit animation.
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        // Built once over datasource itself, so later mutations of that list appear after
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new CCCashBankInfoAdapter(CCCashBankInfoActivity.this, 0, 0, datasource);
        }
        searchListView = (AppsListView) AppsUIFactory.defaultFactory().findViewById(this, R.id.searchListView);
        searchListView.setCacheColorHint(Color.parseColor("#00000000"));
        searchListView.setDivider(null);
        searchListView.setDividerHeight(0);
        searchListView.setFadingEdgeLength(0);
        searchListView.setFocusable(false);
        searchListView.setAdapter(adapter);

        searchEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.searchEditText);
        cancelButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.cancelButton);
        sureButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.sureButton);

        if(type == BANK_INFO){
            searchEditText.setHint("请输入银行名称");
        }else if(type == BANK_BRANCH_INFO){
            searchEditText.setHint("请输入银行支行名称");
        }

    }

    private void initListener(){
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the displayed string as "select"; the row position is used as a direct
                // index into datasource.
                String select = datasource.get(position);

                // Reuses the launching intent as the result, so extras it already carried, such as
                // bankName, come back to the caller along with type and select.
                Intent intent = getIntent();
                intent.putExtra("type", type);
                intent.putExtra("select", select);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text, trimmed, is returned even when it matches no listed entry.
                String select = searchEditText.getText().toString().trim();

                Intent intent = getIntent();
                intent.putExtra("type", type);
                intent.putExtra("select", select);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text goes into the field for the active type, and initList reads it
                // later. Only branch mode swaps buttons: empty text shows cancel and hides sure,
                // non-empty text does the reverse; bank mode leaves both buttons as the layout
                // sets them.
                if(type == BANK_INFO){
                    bankName = s.toString().trim();
                }else if(type == BANK_BRANCH_INFO) {
                    branchName = s.toString().trim();

                    if(AppsCommonUtil.stringIsEmpty(branchName)){
                        cancelButton.setVisibility(View.VISIBLE);
                        sureButton.setVisibility(View.GONE);
                    }else{
                        cancelButton.setVisibility(View.GONE);
                        sureButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //查询列表数据
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         // Each edit posts its own delayed search, so typing three characters
                         // quickly queues three searches, each a second after its keystroke, each
                         // reading the field values current when it runs and each clearing the
                         // list.
                         initList(true);
                     }
                 }, 1000);
            }

        });
    }

    /**
     * 查询列表数据
     *
     * @param clear 是否清空DataSource
     */
    private void initList(boolean clear) {


        // A new search (clear) runs even while one is pending: its post replaces that request,
        // whose answer is then dropped. Any other call made while one is pending does nothing.
        if (clear || !httpRequest.isLoading()) {  //判断是否正在请求

            String api = "";
            // The page is fixed at 1, so each search fetches only the first page of 20; pageNum
            // carries that same value into the cache save.
            int page = 1;

            final Map<String, String> params = new HashMap<String, String>();

            // Bank mode sends only bankName as a filter; branch mode sends both bankName and
            // branchName, and either may still be null if nothing was passed in or typed.
            if(type == BANK_INFO){
                api = "Cuicui/bankSearch";

                params.put("page", "" + page);
                params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
                params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
                params.put("bankName", bankName);
                params.put("pageSize", "20");

            }else if(type == BANK_BRANCH_INFO){
                api = "Cuicui/branchSearch";

                params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
                params.put("token", AppsSessionCenter.getCurrentMemberIdKey(this));
                params.put("page", "" + page);
                params.put("pageSize", "20");
                params.put("bankName", bankName);
                params.put("branchName", branchName);
            }

            //生成请求的url地址，用作缓存的标示
            final String url = httpRequest.toUrl(api, params);

            //初始化网络请求的api地址和参数
            final String pageAPI = api;
            // Copied into finals so the anonymous callbacks below can capture them.
            final int pageNum = page;

            //开一条线程，获取缓存的数据
            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                //后台处理的逻辑，返回的数据将会在UI线程中处理
                @Override
                public Object callback() {
                    // The cache is read only while the list is empty; otherwise an empty string is
                    // returned, which the foreground callback skips before going straight to the
                    // network.
                    if (datasource.size() == 0)  { //判断数据源中是否有数据，如果没有，查询缓存中是否有数据
                        //获取缓存
                        return AppsCacheManager.defaultManager().getJsonFromCache(CCCashBankInfoActivity.this, url, "");
                    }
                    return "";
                }
            }, new AppsSynCallback.ForegroundCallback() {
                //UI线程中获取后台线程返回的数据
                @Override
                public void callback(Object result) {
                    if (result != null) {
                        String data = (String) result;
                        // Cached data is parsed with clear true and save false, so it replaces the
                        // list without being written back to the cache.
                        if (!AppsCommonUtil.stringIsEmpty(data)) {

                            //如果有缓存的json文件，则解析
                            parseListJson(true, url, data, pageNum, false);
                        }
                    }

                    //重新申请请求网络数据
                    httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                        @Override
                        public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action, String responseString,
                                                         String tag) {

                            // Fresh data is parsed with this call's clear flag and save true, and
                            // the cache is keyed by the request's absoluteUrl.
                            parseListJson(clear, httpRequest.absoluteUrl, responseString, pageNum, true);
                        }

                        @Override
                        public void httpRequestDidFail(AppsHttpRequest httpRequest, String errorMessage, String tag) {
                            // On failure the list keeps whatever rows it already had, such as
                            // cached ones, and is only redrawn.
                            adapter.notifyDataSetChanged();
                        }

                    }, pageAPI, params, pageAPI);//最后的参数是一个标示位
                }
            });
        }

    }

    /**
     * 解析json数据
     *
     * @param clear 是否清空数据源
     * @param url   如果是缓存的url，则和请求直接产生的url相同，用于判断并缓存json数据
     * @param json  json数据
     * @param pageNum 当前页码数
     * @param save  如果有新数据则需要重新缓存
     */
    public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
        // JSON parsing runs off the UI thread; datasource is changed only in the foreground
        // callback, on the UI thread the adapter reads from.
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                return AppsArticle.toArticle(json); //解析json字符串，得到根节点
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object result) {
                // A null parse result leaves the list and the adapter untouched.
                if (result != null) {
                    try {
                        // The cache write runs in its own background task with no foreground
                        // callback, so refreshing the list does not wait for it.
                        if (save) {  //缓存json数据
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                @Override
                                public Object callback() {
                                    AppsCacheManager.defaultManager().save(CCCashBankInfoActivity.this, url, "", json, pageNum);
                                    return null;
                                }
                            }, null);
                        }

                        AppsArticle node = (AppsArticle) result;
                        // Rows are the strings in the bank list under the root's data node.
                        node = node.getData();

                        List<String> nodeDataSource = node.getBankList();

                        // clear true replaces the rows, as every search does; false would append
                        // them as a further page.
                        if (clear) {
                            datasource.clear();
                        }
                        datasource.addAll(nodeDataSource);
                        AppsLog.e("banklist", "|" + nodeDataSource.size());

                        //分页数据
                        filterPageInfo(node);

                        //刷新数据源
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        // A payload that lacks the expected nodes ends up here; the error is
                        // printed and the adapter is not refreshed in this case.
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // Passing 0 gives no enter animation for the screen being revealed, while this window
        // leaves with dialog_exit.
        overridePendingTransition(0, R.anim.dialog_exit);
    }
}
