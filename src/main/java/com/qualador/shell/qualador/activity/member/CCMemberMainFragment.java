/*
 * Shows a pull-to-refresh list of entries loaded page by page from the "Ck/ckList" endpoint,
 * narrowed by an optional province and city picked in a wheel screen. A pull-down or a new filter
 * calls initList with clear set: it first shows any cached JSON for that URL while the list is
 * empty, then posts the request. parseListJson turns each reply into AppsArticle objects off the
 * main thread and fills datasource, the list the adapter was built with. Row buttons open either a
 * bond-choice screen or a detail screen, and login or logout broadcasts only redraw the rows.
 * Picking a province clears the city, and a city can only be picked after a province.
 */
package com.qualador.shell.qualador.activity.member;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootFragment;
import apps.common.AppsApplication;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.filter.AppsWheelActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.filter.CCBondChooseActivity;
import com.qualador.shell.qualador.adapter.member.CCMemberMainListViewAdapter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance keeps its view, adapter and datasource across onCreateView calls, so a returning
 * tab keeps its rows and does not repeat its first automatic refresh.
 */
public class CCMemberMainFragment extends AppsRootFragment {

    private View view;
    private AppsHttpRequest httpRequest;

    // listView
    private PullToRefreshListView memberListView;

    private CCMemberMainListViewAdapter adapter;
    /**
     * Only ever cleared or appended to, never reassigned; initList also uses its size to decide
     * whether to read the cache first.
     */
    private List<AppsArticle> datasource = new ArrayList<AppsArticle>();

    // 过滤
    private RelativeLayout provinceLayout;
    private RelativeLayout cityLayout;
    private TextView provinceTextView;
    private TextView cityTextView;

    /**
     * Current filter choices, where null means no filter and is sent as an empty string; city is
     * reset to null whenever a new province arrives.
     */
    private AppsArticle province = null;
    private AppsArticle city = null;

    /**
     * Replaced in onCreate by the application-wide lists; cityMap is keyed by province id, which
     * the city picker uses to find its options.
     */
    private List<AppsArticle> provinceList = new ArrayList<AppsArticle>();
    private Map<String, List<AppsArticle>> cityMap = new HashMap<String, List<AppsArticle>>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One request object serves every page, so its isLoading state is what initList checks to
        // drop overlapping pull-ups.
        httpRequest = new AppsHttpRequest(getActivity());

        provinceList = AppsApplication.getInstance(getActivity()).getProvinceList();
        cityMap = AppsApplication.getInstance(getActivity()).getCityMap();

        // 注册检查的广播
        registerRefreshBoradcastReceiver(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so the list and its rows survive when the tab is attached again.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_member_main, container, false);
        }
        // A View can have only one parent, so the kept view leaves its old container first.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        ((TextView) view.findViewById(R.id.nav_titleTextView)).setText("催客列表");

        // initView and initListener run on every attach, even when the view is reused, but the
        // adapter is created only once.
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 仅首次进入时自动刷新
        if (datasource.size() == 0 && isFirstRefush) {
            // Starts a pull-down refresh after a 500 delay; the flag then keeps the automatic
            // refresh to one time, even if the list is still empty on a later resume.
            memberListView.doPullRefreshing(true, 500);
            isFirstRefush = false;
        }
     }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Stays true until the first onResume that finds the list empty starts a refresh.
     */
    private boolean isFirstRefush = true;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate; any failure is caught and printed inside the
        // helper.
        registerRefreshBoradcastReceiver(false);
    }
    private void initView(View v) {
        // adapter
        if (adapter == null)
            adapter = new CCMemberMainListViewAdapter(getActivity(), 0, 0, datasource);
        // listview
        memberListView = (PullToRefreshListView)AppsUIFactory.defaultFactory().findViewById(v, R.id.memberListView);
        // Automatic loading at the bottom of the list is off, so further pages come through
        // onPullUpToRefresh.
        memberListView.setScrollLoadEnabled(false);
        memberListView.getRefreshableView().setCacheColorHint(Color.parseColor("#F2F2F2"));
        memberListView.getRefreshableView().setDivider(null);
        memberListView.getRefreshableView().setDividerHeight(0);
        memberListView.getRefreshableView().setAdapter(adapter);
        memberListView.getRefreshableView().setFadingEdgeLength(0);
        // Reapplied on each attach so the footer matches the last-page state of the rows already
        // loaded.
        memberListView.setIsLastPage(isLastPage());

        // 展示
        provinceLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.provinceLayout);
        cityLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.cityLayout);
        provinceTextView = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.provinceTextView);
        cityTextView = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.cityTextView);
    }

    private void initListener() {
        adapter.setListener(new CCMemberMainListViewAdapter.CCMemberMainClickListener() {
            @Override
            public void didClickByTrust(CCMemberMainListViewAdapter adapter, AppsArticle article) {
                // 催收
                if (AppsSessionCenter.checkDirectLogin(getActivity())) {
                    String memberType = AppsSessionCenter.getCurrentMemberType(getActivity());
                    // Member type "2" only gets a dialog with an OK button; every other type opens
                    // the bond-choice screen with this row's ckUid under the extra key ckId. When
                    // checkDirectLogin returns false, nothing happens here.
                    if ("2".equals(memberType)) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                        builder.setTitle(R.string.prompt);
                        builder.setMessage("您不是债权人");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        Intent intent = new Intent(getActivity(), CCBondChooseActivity.class);
                        intent.putExtra("ckId", article.getCkUid());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void didClickToDetail(CCMemberMainListViewAdapter adapter, AppsArticle article) {
                // 详情
                Intent intent = new Intent(getActivity(), CCMemberDetailActivity.class);
                // The detail screen receives the same id under the key ckUid, not ckId.
                intent.putExtra("ckUid", article.getCkUid());
                startActivity(intent);
            }
        });

        memberListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppsArticle article = datasource.get(position);
            }
        });

        memberListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the list as refreshing, then reloads from page 1 with clear set, so the
                // new rows replace the old ones.
                memberListView.setIsRefreshing();
                initList(true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page and appends it; initList drops this call if a request is
                // already running.
                memberListView.setIsRefreshingPullMore();
                initList(false);
            }
        });

        // listener
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both filter bars, which it tells apart by comparing against
                // the kept layouts.
                if (v == provinceLayout) {
                    Intent intent = new Intent(getActivity(), AppsWheelActivity.class);
                    intent.putExtra("filter", 1);
                    intent.putExtra("selected", province);
                    // The current choice goes in as selected and the options as dataList, cast to
                    // Serializable for the extra. Request code 1000 marks a province result and
                    // 2000 a city result in onActivityResult.
                    intent.putExtra("dataList", (Serializable) provinceList);
                    startActivityForResult(intent, 1000);
                    getActivity().overridePendingTransition(R.anim.dialog_enter, -1);
                } else if (v == cityLayout) {
                    // City options exist only per province, so without a province the user is
                    // asked to pick one first.
                    if (province == null) {
                        AppsToast.toast(getActivity(), Toast.LENGTH_SHORT, "请先选择省份");
                    } else {
                        List<AppsArticle> cityList = cityMap.get(province.getId());
                        Intent intent = new Intent(getActivity(), AppsWheelActivity.class);
                        intent.putExtra("filter", 1);
                        intent.putExtra("selected", city);
                        intent.putExtra("dataList", (Serializable) cityList);
                        startActivityForResult(intent, 2000);
                        getActivity().overridePendingTransition(R.anim.dialog_enter, 0);
                    }
                }
            }

        };
        provinceLayout.setOnClickListener(listener);
        cityLayout.setOnClickListener(listener);
    }

    private void initList(final boolean clear) {
        // A pull-up while loading is dropped, not queued. A pull-down or filter change posts anew,
        // and the newer request replaces the one in flight.
        if (httpRequest.isLoading() && !clear) return;

        // Example: with currentPage 3, a pull-up asks for page 4, while any clear request asks for
        // page 1.
        int page = currentPage + 1;
        if (clear) {
            page = 1;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AppsSessionCenter.getCurrentMemberId(getActivity()));
        params.put("page", "" + page);

        // Empty strings stand for no filter, so the same parameter keys are sent every time.
        params.put("province", province != null ? province.getId() : "");
        params.put("city", city != null ? city.getId() : "");

        final int pageNum = page;
        // Built from the same params, this URL is the key used to read the cache.
        final String url = httpRequest.toUrl("Ck/ckList", params);

        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                // The cache is read off the main thread, and only while the list is empty;
                // otherwise an empty string comes back and the foreground step skips parsing.
                return datasource.size() == 0 ? AppsCacheManager.defaultManager().getJsonFromCache(getActivity(), url, "") : "";
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object result) {
                if (result != null) {
                    final String json = (String) result;
                    if (!AppsCommonUtil.stringIsEmpty(json)) {
                        // Cached rows are parsed with clear set and save off, so they fill the
                        // empty list without being written back to the cache.
                        parseListJson(true, url, json, pageNum, false);
                    }
                }

                // The network request is posted after the cache step whether or not cached data
                // was found; when clear is set, its reply replaces the cached rows.
                httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                    @Override
                    public void httpRequestDidFinish(AppsHttpRequest request, String action, String json, String key) {
                        parseListJson(clear, request.absoluteUrl, json, pageNum, true);
                    }

                    @Override
                    public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                        // On failure the spinner stops and the rows stay as they were; the
                        // last-page state is reapplied and the list redrawn.
                        memberListView.stopRefreshing();
                        memberListView.setIsLastPage(isLastPage());

                        adapter.notifyDataSetChanged();
                    }
                }, "Ck/ckList", params, "Ck/ckList");
            }
        });
    }


    /**
     * Parses json in the background, then on the main thread may write it to the cache and update
     * datasource and page info. It ends the refresh indicator whether or not parsing succeeded.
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
                        // Only network replies are saved, keyed by url with pageNum, in a further
                        // background step whose result is ignored.
                        if (save) {
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                @Override
                                public Object callback() {
                                    AppsCacheManager.defaultManager().save(getActivity(), url, "", json, pageNum);
                                    return null;
                                }
                            }, null);
                        }

                        AppsArticle article = (AppsArticle) result;
                        // A missing data object, a missing list or a bad cast lands in the catch,
                        // which prints it. The rows are then left unchanged, unless clear had
                        // already emptied them before the failure.
                        AppsArticle data = article.getData();

                        List<AppsArticle> ckList = data.getCkList();
                        if (clear) {
                            datasource.clear();
                        }
                        // With clear, the page replaces all rows; without it, the page is added
                        // after the rows already shown.
                        datasource.addAll(ckList);
                        filterPageInfo(data);

                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                memberListView.stopRefreshing();
                memberListView.setIsLastPage(isLastPage());
            }
        });
    }


    // 省份、城市选择
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result counts only when it is OK and carries data; the picked item comes back in the
        // selected extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000 && data != null) {
                province = (AppsArticle)data.getExtras().get("selected");
                // A new province makes the old city invalid, so the city is cleared before the
                // labels update.
                city = null;
                updateProvinceAndCity();
                // Either choice reloads from page 1 with the new filter applied.
                memberListView.doPullRefreshing(true, 500);
            } else if (requestCode == 2000 && data != null) {
                city = (AppsArticle)data.getExtras().get("selected");
                updateProvinceAndCity();
                memberListView.doPullRefreshing(true, 500);
            }
        }
    }

    /**
     * Labels fall back to placeholder text when nothing is picked; the city label shows a name
     * only while a province is set.
     */
    public void updateProvinceAndCity() {
        if (province != null) {
            provinceTextView.setText(province.getName());
            if (city != null) {
                cityTextView.setText(city.getName());
            } else {
                cityTextView.setText("城市");
            }
        } else {
            provinceTextView.setText("省份");
            cityTextView.setText("城市");
        }
    }

    /**
     * Both actions go to one receiver through two separate registrations; the unregister branch
     * removes that receiver, and any exception is printed and ignored.
     */
    public void registerRefreshBoradcastReceiver(boolean register) {
        try {
            if (register) {
                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("RECEIVE_LOGIN_NOTIFICATION");
                AppsCommonUtil.registerAppReceiver(getActivity(), refreshReceiver, myIntentFilter);

                myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
                AppsCommonUtil.registerAppReceiver(getActivity(), refreshReceiver, myIntentFilter);
            } else {
                getActivity().unregisterReceiver(refreshReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A login or logout only redraws the existing rows, without fetching again.
            if (action.equals("RECEIVE_LOGIN_NOTIFICATION") || action.equals("RECEIVE_LOGOUT_NOTIFICATION")) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
