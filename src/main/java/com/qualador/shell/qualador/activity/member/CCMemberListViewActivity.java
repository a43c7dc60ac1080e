/*
 * Shows a paged list of members loaded from one of two endpoints: the general list, which can be
 * filtered by region and type, or the user's collection. The filters share one popup menu.
 * onCreate reads the intent extras, then initView builds the list and popup views and initListener
 * wires them, in that order. Each pull-down or filter choice calls initList, which may show cached
 * JSON first and then posts the request. parseListJson merges the parsed rows into datasource,
 * which the list adapter shares. The filter fields province, city and type are read each time a
 * request is built, and reload starts a fresh page-one fetch.
 */
package com.qualador.shell.qualador.activity.member;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsApplication;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsSynCallback;
import apps.views.AppsListView;
import apps.views.AppsPopupMenuView;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.filter.CCBondChooseActivity;
import com.qualador.shell.qualador.adapter.member.CCMemberMainListViewAdapter;
import com.qualador.shell.qualador.adapter.menu.AppsChildMenuListViewAdapter;
import com.qualador.shell.qualador.adapter.menu.AppsMenuListViewAdapter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请催客页面
 */
public class CCMemberListViewActivity extends AppsRootActivity {

    /**
     * Pull-to-refresh wrapper whose inner ListView shows datasource through adapter; pull-down
     * reloads page one and pull-up fetches the next page.
     */
    private PullToRefreshListView memberListView;
    private CCMemberMainListViewAdapter adapter;
    /**
     * Rows shown by the list, held by reference by adapter. A page-one result replaces them and
     * later pages are appended. Its being empty decides whether onResume starts a refresh and
     * whether initList reads the cache.
     */
    private List<AppsArticle> datasource = new ArrayList<>();

    private LinearLayout mNoDataLayout;
    private LinearLayout pop_layout1;//没有地区信息的布局
    private LinearLayout pop_layout2;//有地区信息的布局

    private RelativeLayout cityLayout;
    private RelativeLayout typeLayout;
    private LinearLayout areLayout;
    private RelativeLayout mLBSLayout;
    private RelativeLayout mHead;
    private TextView cityTextView;
    private TextView typeTextView;
    private TextView mLBSTextVew;


    private String zqId;
    private String LBSProvince;
    private String LBSCity;
    /**
     * Selected province, sent as the province parameter. An empty id or null sends an empty
     * string. filterMenuItem sets it to the leading "全部" entry when it is still null.
     */
    private AppsArticle province = null;
    /**
     * Selected city, or null for no city filter; the city menu's "全部" entry resets it to null.
     */
    private AppsArticle city = null;
    /**
     * Selected member type, or null when "全部" is chosen; sent as the type parameter.
     */
    private AppsArticle type = null;
    private List<AppsArticle> provinceList = new ArrayList<>();
    /**
     * City lists keyed by province id. It is replaced by the application's map in filterMenuItem,
     * so a province missing from it gets a single "全部" city entry.
     */
    private Map<String, List<AppsArticle>> cityMap = new HashMap<>();
    private boolean isFirstRefush = true;
    private List<AppsArticle> ckTypeList = new ArrayList<>();   //催客牛人类型列表
    private List<AppsArticle> typeList = new ArrayList<>();

    private AppsPopupMenuView popupMenuView;
    private AppsListView menuListView;
    private AppsListView pmenuListView;
    private AppsListView cmenuListView;
    private AppsMenuListViewAdapter pmenuAdapter;
    private AppsChildMenuListViewAdapter cmenuAdapter;
    private AppsChildMenuListViewAdapter menuAdapter;
    /**
     * Set when either panel opens and cleared by the popup's dismiss listener; together with
     * isOpenId it decides whether a tab tap opens or closes the popup.
     */
    private boolean menuIsOpen = false;
    private boolean smenuIsOpen = false;
    /**
     * Which panel was opened last: 1 for region, 2 for type, -1 before any has opened.
     */
    private int isOpenId = -1;
    /**
     * Province menu rows: a "全部" entry with empty id followed by the application's provinces.
     */
    private List<AppsArticle> pmenuList = new ArrayList<>();
    /**
     * City menu rows, rebuilt from cityMap whenever a province is highlighted.
     */
    private List<AppsArticle> cmenuList = new ArrayList<>();
    /**
     * Type menu rows: a "全部" entry with empty id followed by ckTypeList.
     */
    private List<AppsArticle> menuList = new ArrayList<>();

    /**
     * Collection mode, read from the intent extras. It switches the title and the endpoint, and it
     * hides the filter bar because that request sends no filter parameters.
     */
    private boolean isFromMyCollect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_listview);
        initBackListener(false);
        // Extras are read only when present; without them the screen opens in list mode with no
        // zqId.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("zqId") != null) {
                zqId = (String) getIntent().getExtras().get("zqId");
            }

            if (getIntent().getExtras().get("isFromMyCollect") != null) {
                isFromMyCollect = getIntent().getExtras().getBoolean("isFromMyCollect");
            }
        }
        if(isFromMyCollect){
            setNavigationBarTitle("我的收藏");
        }else{
            setNavigationBarTitle("邀请催客");
        }

        LBSProvince = (String) AppsLocalConfig.readConfig(CCMemberListViewActivity.this, "UserLocationProvince", "", AppsLocalConfig.TYPE_STRING);
        LBSCity = (String) AppsLocalConfig.readConfig(CCMemberListViewActivity.this, "UserLocationCity", "", AppsLocalConfig.TYPE_STRING);

        // initView must run first because initListener attaches to adapters and views created
        // there.
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing only when nothing is loaded keeps the rows and scroll position when the user
        // returns from a detail screen.
        if (datasource.size() == 0) {
            memberListView.doPullRefreshing(true, 500);
        }
        // Fills the menu data on the first resume and retries on later resumes while the
        // application's lists were still empty.
        filterMenuItem();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {

        // The popup uses an ARGB background, black with alpha 0xb0, so the screen behind shows
        // dimmed; both filter panels live inside this one popup.
        popupMenuView = new AppsPopupMenuView(this, R.layout.view_pop_up_menu2);
        popupMenuView.setMenuWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupMenuView.setFocusable(true);
        popupMenuView.setOutsideTouchable(true);
        popupMenuView.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupMenuView.setTouchOverView(R.id.pop_layout1);
        // Adapters are created only once and wrap the backing lists, so later changes to those
        // lists show after notifyDataSetChanged.
        if (adapter == null) {
            adapter = new CCMemberMainListViewAdapter(this, 0, 0, datasource);
        }

        memberListView = findViewById(R.id.memberListView);
        // Automatic loading on scroll is off; more pages come only from pull-up, and setIsLastPage
        // uses the inherited paging state.
        memberListView.setScrollLoadEnabled(false);
        memberListView.getRefreshableView().setCacheColorHint(Color.parseColor("#F2F2F2"));
        memberListView.getRefreshableView().setDivider(null);
        memberListView.getRefreshableView().setDividerHeight(0);
        memberListView.getRefreshableView().setAdapter(adapter);
        memberListView.getRefreshableView().setFadingEdgeLength(0);
        memberListView.setIsLastPage(isLastPage());


        cityLayout = findViewById(R.id.cityLayout);
        cityTextView = findViewById(R.id.cityTextView);
        typeLayout = findViewById(R.id.typeLayout);
        typeTextView = findViewById(R.id.typeTextView);
        mNoDataLayout = findViewById(R.id.no_data_layout);
        areLayout = findViewById(R.id.areLayout);
        mHead = findViewById(R.id.head);

        // These panels belong to the popup's own view hierarchy, so they are found through
        // popupMenuView instead of the activity.
        pop_layout1 = (LinearLayout) popupMenuView.findMenuViewById(R.id.pop_layout1);
        pop_layout2 = (LinearLayout) popupMenuView.findMenuViewById(R.id.pop_layout2);


        if (menuAdapter == null) {
            menuAdapter = new AppsChildMenuListViewAdapter(this, 0, 0, menuList);
        }
        menuListView = (AppsListView) popupMenuView.findMenuViewById(R.id.menuListView);
        menuListView.setCacheColorHint(Color.parseColor("#00000000"));
        menuListView.setDivider(null);
        menuListView.setDividerHeight(0);
        menuListView.setFadingEdgeLength(0);
        menuListView.setFocusable(false);
        menuListView.setAdapter(menuAdapter);


        if (pmenuAdapter == null) {
            pmenuAdapter = new AppsMenuListViewAdapter(this, 0, 0, pmenuList);
        }
        if (cmenuAdapter == null) {
            cmenuAdapter = new AppsChildMenuListViewAdapter(this, 0, 0, cmenuList);
        }
        pmenuListView = (AppsListView) popupMenuView.findMenuViewById(R.id.pmenuListView);
        pmenuListView.setCacheColorHint(Color.parseColor("#00000000"));
        pmenuListView.setDivider(null);
        pmenuListView.setDividerHeight(0);
        pmenuListView.setFadingEdgeLength(0);
        pmenuListView.setFocusable(false);
        pmenuListView.setAdapter(pmenuAdapter);

        cmenuListView = (AppsListView) popupMenuView.findMenuViewById(R.id.cmenuListView);
        cmenuListView.setCacheColorHint(Color.parseColor("#00000000"));
        cmenuListView.setDivider(null);
        cmenuListView.setDividerHeight(0);
        cmenuListView.setFadingEdgeLength(0);
        cmenuListView.setFocusable(false);
        cmenuListView.setAdapter(cmenuAdapter);

        // The region and type bar is hidden in collection mode, where initList ignores those
        // filters.
        areLayout.setVisibility(isFromMyCollect ? View.GONE :View.VISIBLE);

    }

    private void initListener() {
        // Trust requires a direct login. Member type "2" goes to the member detail screen, and
        // others go to bond selection with the member's id under the "ckId" key.
        adapter.setListener(new CCMemberMainListViewAdapter.CCMemberMainClickListener() {
            @Override
            public void didClickByTrust(CCMemberMainListViewAdapter adapter, AppsArticle data) {
                if (AppsSessionCenter.checkDirectLogin(CCMemberListViewActivity.this)) {
                    if ("2".equals(AppsSessionCenter.getCurrentMemberType(CCMemberListViewActivity.this))) {
                        Intent intent = new Intent(CCMemberListViewActivity.this, CCMemberDetailActivity.class);
                        intent.putExtra("ckUid", data.getCkUid());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CCMemberListViewActivity.this, CCBondChooseActivity.class);
                        intent.putExtra("ckId", data.getCkUid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.dialog_enter, -1);
                    }
                }
            }

            @Override
            public void didClickToDetail(CCMemberMainListViewAdapter adapter, AppsArticle data) {
                Intent intent = new Intent(CCMemberListViewActivity.this, CCMemberDetailActivity.class);
                intent.putExtra("ckUid", data.getCkUid());
                startActivity(intent);
            }
        });
        memberListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppsArticle data = datasource.get(position);
            }
        });
        //刷新
        memberListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新
                memberListView.setIsRefreshing();
                initList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新
                memberListView.setIsRefreshingPullMore();
                initList(false);
            }
        });

        // One listener serves both filter tabs. Tapping the tab whose panel is already open
        // dismisses the popup, and any other tap shows the matching panel under the filter bar.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v == cityLayout) {
                    if (isOpenId == 1 && menuIsOpen) {
                        //如果地区菜单是打开的,则关闭
                        popupMenuView.dismiss();
                    } else {
                        pop_layout1.setVisibility(View.GONE);
                        pop_layout2.setVisibility(View.VISIBLE);
                        menuIsOpen = true;
                        isOpenId = 1;
                        // When the region panel reopens, it restores the highlighted province and
                        // rebuilds its city list, so the panel matches the current filter.
                        if (province != null) {
                            pmenuAdapter.setSelected(province);
                            pmenuAdapter.notifyDataSetChanged();
                            cmenuList.clear();
                            if (cityMap.get(province.getId()) != null) {
                                cmenuList.addAll(cityMap.get(province.getId()));
                            } else {
                                // A province without entries in cityMap gets a single "全部" city
                                // with an empty id, which selects the province without a city.
                                List<AppsArticle> noCitylist = new ArrayList<AppsArticle>();
                                AppsArticle article = new AppsArticle();
                                article.setId("");
                                article.setTitle("全部");
                                noCitylist.add(article);
                                cmenuList.addAll(noCitylist);
                            }

                            cmenuAdapter.setSelected(city);
                            cmenuAdapter.setPselected(province);
                            cmenuAdapter.notifyDataSetChanged();
                        }
                        // Menu filter 1 marks the adapters as the region panel; the city listener
                        // acts only when the filter is 1, and the type panel uses 2.
                        pmenuAdapter.setMenuFilter(1);
                        cmenuAdapter.setMenuFilter(1);

                        popupMenuView.showAsDropDown(areLayout, 0, 0);
                    }
                } else if (v == typeLayout) {
                    if (isOpenId == 2 && menuIsOpen) {
                        //如果催客类型菜单是打开的,则关闭
                        popupMenuView.dismiss();
                    } else {
                        pop_layout1.setVisibility(View.VISIBLE);
                        pop_layout2.setVisibility(View.GONE);
                        menuIsOpen = true;
                        isOpenId = 2;
                        // The current type, or null, is highlighted before the panel shows.
                        menuAdapter.setSelected(type);
                        menuAdapter.setMenuFilter(2);
                        popupMenuView.showAsDropDown(areLayout, 0, 0);
                        menuAdapter.notifyDataSetChanged();
                    }
                }

            }
        };

        cityLayout.setOnClickListener(listener);
        typeLayout.setOnClickListener(listener);
        // Clearing menuIsOpen on any dismissal, including a touch outside the popup, makes the
        // next tab tap open a panel again.
        popupMenuView.setDismissListener(new AppsPopupMenuView.AppsPopupMenuDismissListener() {
            @Override
            public void didMenuDismiss() {
                menuIsOpen = false;
            }
        });

        // Choosing "全部" (empty id) clears the region label and reloads at once. Any other province
        // only fills the city list and keeps the popup open; the province is stored now but the
        // list reloads after a city is picked.
        pmenuAdapter.setListener(new AppsMenuListViewAdapter.AppsMenuListViewAdapterListener() {
            @Override
            public void didClickItem(AppsMenuListViewAdapter adapter, AppsArticle data) {
                province = data;
                adapter.setSelected(province);
                pmenuAdapter.notifyDataSetChanged();
                if (AppsCommonUtil.stringIsEmpty(province.getId())) {
                    cityTextView.setText("区域选择");
                    //全部
                    reload(true);
                    city = null;
                    popupMenuView.dismiss();
                } else {
                    cmenuList.clear();
                    // As when the menu opens, a province with no cities gets a single "全部"
                    // entry, which applies the province alone.
                    if (cityMap.get(province.getId()) != null) {
                        cmenuList.addAll(cityMap.get(province.getId()));
                    } else {
                        AppsArticle article = new AppsArticle();
                        article.setId("");
                        article.setTitle("全部");
                        cmenuList.add(article);
                    }
                    cmenuAdapter.notifyDataSetChanged();
                }
            }
        });

        // Picking a city applies the region filter. An empty id clears the city and reloads. If
        // the chosen city equals the current one, say A is selected and A is tapped again, nothing
        // reloads and the popup just closes. The popup is dismissed in every case.
        cmenuAdapter.setListener(new AppsChildMenuListViewAdapter.AppsChildMenuListViewAdapterListener() {
            @Override
            public void didClickItem(AppsChildMenuListViewAdapter adapter, AppsArticle data) {
                int menuFilter = cmenuAdapter.getMenuFilter();
                // 区域选择
                if (menuFilter == 1) {
                    if (city != null) {
                        if (AppsCommonUtil.stringIsEmpty(data.getId())) {
                            cityTextView.setText("区域选择");
                            //全部
                            reload(true);
                            city = null;
                            popupMenuView.dismiss();
                        } else if (!data.getId().equals(city.getId())) {
                            cityTextView.setText(data.getName());
                            city = data;
                            reload(true);
                        }
                    } else {
                        if (AppsCommonUtil.stringIsEmpty(data.getId())) {
                            cityTextView.setText("区域选择");
                            //全部
                            reload(true);
                            city = null;
                            popupMenuView.dismiss();
                        } else {
                            cityTextView.setText(data.getName());
                            city = data;
                            reload(true);
                        }
                    }
                }
                popupMenuView.dismiss();
            }
        });

        // Type choices apply only when the adapter is tagged 2; an empty id clears the type
        // filter, and either branch reloads page one and closes the popup.
        menuAdapter.setListener(new AppsChildMenuListViewAdapter.AppsChildMenuListViewAdapterListener() {
            @Override
            public void didClickItem(AppsChildMenuListViewAdapter adapter, AppsArticle data) {

                int menuFilter = menuAdapter.getMenuFilter();
                //催客牛人类型
                if (menuFilter == 2) {
                    if (AppsCommonUtil.stringIsEmpty(data.getId())) {
                        typeTextView.setText("类型");
                        type = null;
                        reload(true);
                    } else {
                        typeTextView.setText(data.getName());
                        type = data;
                        reload(true);
                    }
                    popupMenuView.dismiss();
                }
            }
        });
    }

    private void initList(final boolean clear) {
        // Only one request runs at a time. A pull-up made while a request is loading is dropped,
        // not queued; a pull-down or filter change posts anew, and the newer request replaces it.
        if (httpRequest.isLoading() && !clear) return;
        // Pull-down always asks for page 1; a pull-up with currentPage 2 asks for page 3.
        final int page = clear ? 1 : currentPage + 1;
        String api;
        final Map<String, String> params = new HashMap<>();
        // Collection mode sends the login token and wishStatus "1" instead of the filter fields,
        // so the region and type choices have no effect there.
        if (isFromMyCollect) {
            api = "Cuicui/myCollection";
            params.put("page", page + "");
            params.put("userId", AppsSessionCenter.getCurrentMemberId(CCMemberListViewActivity.this));
            params.put("token", AppsSessionCenter.getCurrentMemberIdKey(CCMemberListViewActivity.this));
            params.put("wishStatus", "1");
        } else {
            api = "Ck/ckList";
            // Unset filters are sent as empty strings rather than left out.
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
            params.put("page", page + "");
            params.put("province", province == null ? "" : province.getId());
            params.put("city", city == null ? "" : city.getId());
            params.put("type", type == null ? "" : type.getId());
        }

        // The URL built from the same endpoint and parameters is the cache key, so each page and
        // filter combination is cached separately.
        final String url = httpRequest.toUrl(api, params);

        // The cache is read off the main thread, and only when no rows are shown, so a first visit
        // can show stored data before the network answers. Otherwise an empty string skips this
        // step.
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                if (datasource.size() == 0)
                    return AppsCacheManager.defaultManager().getJsonFromCache(CCMemberListViewActivity.this, url, "");
                return "";
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object result) {
                if (result != null) {
                    final String json = (String) result;
                    if (!AppsCommonUtil.stringIsEmpty(json)) {
                        // Cached data is parsed as page one with clear set and save off, so it
                        // replaces the list and is not written back.
                        parseListJson(true, url, json, page, false);
                    }
                }
                // The request is always posted after the cache step, using the endpoint name as
                // both action and key.
                httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                    @Override
                    public void httpRequestDidFinish(AppsHttpRequest http, String action, String json, String key) {
                        // Network data is parsed with the caller's clear flag and saved to the
                        // cache.
                        parseListJson(clear, http.absoluteUrl, json, page, true);
                    }

                    @Override
                    public void httpRequestDidFail(AppsHttpRequest http, String action, String key) {
                        // On failure, the rows already loaded stay. The spinner stops, and the
                        // empty view shows only if nothing is loaded.
                        memberListView.stopRefreshing();
                        memberListView.setIsLastPage(isLastPage());
                        adapter.notifyDataSetChanged();
                        if (datasource.size() > 0) {
                            mNoDataLayout.setVisibility(View.GONE);
                        } else {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, api, params, api);
            }
        });
    }

    /**
     * Parses the JSON off the main thread, then merges it on the main thread. The outcome is one
     * of three cases: rows are replaced or appended, nothing changes on a null parse result, or an
     * exception is printed. In each case the spinner stops and the last-page state is refreshed.
     */
    public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {

        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                return AppsArticle.toArticle(json);
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object result) {
                if (result != null) {
                    try {
                        // The raw JSON is saved in the background under its URL and page number;
                        // passing no foreground callback means nothing waits for the write.
                        if (save) {
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                @Override
                                public Object callback() {
                                    AppsCacheManager.defaultManager().save(CCMemberListViewActivity.this, url, "", json, pageNum);
                                    return null;
                                }
                            }, null);
                        }

                        // The rows are read from data.ckList, and the same inner object carries
                        // the paging fields used by filterPageInfo.
                        AppsArticle data = (AppsArticle) result;
                        AppsArticle article = data.getData();
                        List<AppsArticle> list = article.getCkList();
                        // Clearing happens only after parsing succeeds, so a failed page-one
                        // response keeps the old rows on screen.
                        if (clear) {
                            datasource.clear();
                        }
                        datasource.addAll(list);
                        filterPageInfo(article);
                        adapter.notifyDataSetChanged();
                        if (datasource.size() > 0) {
                            mNoDataLayout.setVisibility(View.GONE);
                        } else {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                memberListView.stopRefreshing();
                memberListView.setIsLastPage(isLastPage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    boolean shouldReload = false;

    /**
     * With directly false only the flag is set and no request starts. With true, the list scrolls
     * to the top and a pull-down refresh starts, which requests page one with the current filters.
     */
    public void reload(boolean directly) {
        shouldReload = true;
        if (directly) {
            // Scrolling is skipped when the list is empty.
            if (datasource.size() > 0) {
                memberListView.getRefreshableView().setSelection(0);
            }
            memberListView.doPullRefreshing(true, 500);
            shouldReload = false;
        }
    }

    private void filterMenuItem() {
        // Each menu is filled from application-wide data only while its source list is empty, so
        // repeated calls from onResume do nothing once both are loaded.
        if (ckTypeList.size() == 0 || provinceList.size() == 0 || cityMap.size() == 0) {
            //全部
            AppsArticle allItem = new AppsArticle();
            allItem.setId("");
            allItem.setName("全部");
            if (ckTypeList.size() == 0) {
                menuList.clear();
                ckTypeList.addAll(AppsApplication.getInstance(CCMemberListViewActivity.this).getCkTypeList());
                menuList.add(allItem);
                menuList.addAll(ckTypeList);
            }
            // Province and city data reload together; provinceList, pmenuList and cmenuList are
            // cleared first so the "全部" entry is not added twice.
            if (provinceList.size() == 0 || cityMap.size() == 0) {
                pmenuList.clear();
                cmenuList.clear();
                provinceList.clear();
                provinceList.addAll(AppsApplication.getInstance(CCMemberListViewActivity.this).getProvinceList());
                pmenuList.add(allItem);
                pmenuList.addAll(provinceList);
                cityMap = AppsApplication.getInstance(CCMemberListViewActivity.this).getCityMap();
            }
        }
        // Defaulting to the "全部" entry gives the region panel a highlighted province on first open
        // while still sending an empty province parameter.
        if (province == null && pmenuList.size() > 0) {
            province = pmenuList.get(0);
        }
    }
}
