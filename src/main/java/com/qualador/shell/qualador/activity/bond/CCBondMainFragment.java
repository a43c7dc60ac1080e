/*
 * Shows a pull-to-refresh list of debt entries loaded page by page from "Debt/debtList", filtered
 * by province, city, device location and type picked from one shared drop-down popup. onCreateView
 * builds or reuses the root view, initView binds adapters to the list and the three popup lists,
 * and initListener wires clicks, refreshes and menu picks. Picking a city, a type, the blank-id
 * province row or the location row calls reload, which starts a pull refresh that runs initList.
 * initList shows a cached copy when the list is empty, then posts the request, and parseListJson
 * turns both into rows. A broadcast receiver, live from onCreate to onDestroy, drives the unread
 * badge, location text and create button.
 */
package com.qualador.shell.qualador.activity.bond;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootFragment;
import apps.common.AppsApplication;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.constants.AppsConstants;
import apps.service.AppsLocationService;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsSynCallback;
import apps.views.AppsListView;
import apps.views.AppsPopupMenuView;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.chat.CCConversationListFragmentActivity;
import com.qualador.shell.qualador.activity.session.CCSessionMemberEditActivity;
import com.qualador.shell.qualador.adapter.bond.CCBondMainListViewAdater;
import com.qualador.shell.qualador.adapter.menu.AppsChildMenuListViewAdapter;
import com.qualador.shell.qualador.adapter.menu.AppsMenuListViewAdapter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCBondMainFragment extends AppsRootFragment {

	/**
	 * Root view kept across onCreateView calls, so the list, popup bindings and rows survive the
	 * fragment's view being torn down and rebuilt.
	 */
	private View	view;
	private AppsHttpRequest		httpRequest;
	private PullToRefreshListView bondListView;
	private LinearLayout mNoDataLayout;
	private RelativeLayout cityLayout;
	private TextView cityTextView;
	private RelativeLayout typeLayout;
	private TextView typeTextView;

	private LinearLayout mHead;
	private LinearLayout pop_layout1;
	private LinearLayout pop_layout2;
	private RelativeLayout chatLayout;

	private RelativeLayout createLayout;

	private CCBondMainListViewAdater	adapter;
	private List<AppsArticle>	datasource = new ArrayList<AppsArticle>();
	private AppsPopupMenuView popupMenuView;
	private AppsListView 	menuListView;
	private AppsMenuListViewAdapter pmenuAdapter;
	private AppsListView 	pmenuListView;
	private AppsChildMenuListViewAdapter cmenuAdapter;
	private AppsListView 	cmenuListView;
	private AppsChildMenuListViewAdapter menuAdapter;

	private TextView unreadMsgNumber;

	private RelativeLayout mLBSLayout;
	private TextView mLBSTextVew;

	/**
	 * Currently chosen filters; null means no filter and is sent to the server as an empty string
	 * in initList.
	 */
	private AppsArticle	province = null;
	private AppsArticle	city = null;
	private	AppsArticle	type = null;
	private List<AppsArticle> provinceList = new ArrayList<AppsArticle>();//省份列表
	private Map<String, List<AppsArticle>> cityMap =  new HashMap<String, List<AppsArticle>>();//城市列表
	private List<AppsArticle> zqTypeList = new ArrayList<AppsArticle>();//债权类型列表

	/**
	 * Lets onResume start the automatic first refresh only once, and only while the list is still
	 * empty.
	 */
	private boolean isFirstRefush = true;
	/**
	 * True from showAsDropDown until the dismiss listener runs, however the popup closed (item
	 * pick, outside touch or a second header tap).
	 */
	private boolean menuIsOpen = false;
	private boolean smenuIsOpen = false;
	/**
	 * Which panel the popup last showed: 1 for the area panel, 2 for the type panel, -1 before
	 * either. With menuIsOpen it makes a second tap on the same header close the popup instead of
	 * reopening it.
	 */
	private int isOpenId = -1;
	private AppsArticle member;
	/**
	 * Location strings filled by getLBSArea from local config or from a location broadcast; both
	 * must be non-empty before the location row does anything.
	 */
	private String LBSProvince;
	private String	LBSCity;

	/**
	 * Province rows shown in the area panel, led by the shared blank-id row added in
	 * filterMenuItem.
	 */
	private List<AppsArticle>	pmenuList = new ArrayList<AppsArticle>();
	/**
	 * City rows of the province currently highlighted; rebuilt whenever the province changes or
	 * the area panel opens.
	 */
	private List<AppsArticle>	cmenuList = new ArrayList<AppsArticle>();
	/**
	 * Type rows shown in the type panel, led by the same blank-id row.
	 */
	private	List<AppsArticle>	menuList = new ArrayList<AppsArticle>();
	/**
	 * When true, initList sends LBSCity as the location parameter; any manual area pick sets it
	 * back to false.
	 */
	private boolean	    useLocation = false;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The popup and request object are created once per fragment, not per view, so reopened
		// views reuse the same popup and the same in-flight state.
		httpRequest	= new AppsHttpRequest(getActivity());
		popupMenuView = new AppsPopupMenuView(getActivity(), R.layout.view_pop_up_menu2);
		popupMenuView.setMenuWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupMenuView.setFocusable(true);
		popupMenuView.setOutsideTouchable(true);
		popupMenuView.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupMenuView.setTouchOverView(R.id.pop_layout1);
		// Registration lasts for the whole fragment lifetime and is undone in onDestroy, so badge
		// and login events arrive even while the view is gone.
		registerChatCountBoradcastReceiver(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		registerChatCountBoradcastReceiver(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.activity_bond_main, container,
					false);

		}
		// A reused view may still be attached to the container of an earlier creation; Android
		// allows one parent per view, so it is detached before being returned.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		((TextView)view.findViewById(R.id.nav_titleTextView)).setText("债权列表");
		// initListener reads the fields initView sets, so this order must be kept; both run on
		// every view creation.
		initView(view);
		initListener();
		updateUI();
		return view;
	}

	private void updateUI(){
		// The create button is hidden only for a logged-in member whose type is not "1";
		// logged-out users see it, and tapping it then goes through the login check.
		if (AppsSessionCenter.isLogin(getActivity())){
				String currentMemberType = AppsSessionCenter.getCurrentMemberType(getActivity());
				if ("1".equals(currentMemberType)){
					createLayout.setVisibility(View.VISIBLE);
				}else{
					createLayout.setVisibility(View.GONE);
				}
		}else{
			createLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the first refresh, later resumes only refill the menus, so returning from a detail
		// screen keeps the loaded rows and scroll position.
		if (datasource.size() == 0 && isFirstRefush) {
			bondListView.doPullRefreshing(true, 500);
			isFirstRefush  = false;
		}
		filterMenuItem();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView(View v){
		// Adapters are created once and keep pointing at the same lists, so rows and menu items
		// persist when the view is rebuilt.
		if (adapter == null){
			adapter = new CCBondMainListViewAdater(getActivity(), 0, 0, datasource);
		}
		bondListView = v.findViewById(R.id.bondListView);
		bondListView.setScrollLoadEnabled(false);
		bondListView.getRefreshableView().setCacheColorHint(Color.parseColor("#F2F2F2"));
		bondListView.getRefreshableView().setDivider(null);
		bondListView.getRefreshableView().setDividerHeight(0);
		bondListView.getRefreshableView().setAdapter(adapter);
		bondListView.getRefreshableView().setFadingEdgeLength(0);
		// isLastPage comes from the base class and tells the list whether to allow loading another
		// page.
		bondListView.setIsLastPage(isLastPage());
		cityLayout = v.findViewById(R.id.cityLayout);
		cityTextView = v.findViewById(R.id.cityTextView);
		typeLayout = v.findViewById(R.id.typeLayout);
		typeTextView = v.findViewById(R.id.typeTextView);

		mNoDataLayout  = v.findViewById(R.id.no_data_layout);

		mHead = v.findViewById(R.id.head);
		// The type click shows pop_layout1 and hides pop_layout2, the area click the reverse, so
		// only one panel is visible at a time.
		pop_layout1 = (LinearLayout) popupMenuView.findMenuViewById(R.id.pop_layout1);
		pop_layout2 = (LinearLayout) popupMenuView.findMenuViewById(R.id.pop_layout2);

		if (menuAdapter == null){
			menuAdapter = new AppsChildMenuListViewAdapter(getActivity(), 0, 0,menuList);
		}
		menuListView = (AppsListView) popupMenuView.findMenuViewById(R.id.menuListView);
		menuListView.setCacheColorHint(Color.parseColor("#00000000"));
		menuListView.setDivider(null);
		menuListView.setDividerHeight(0);
		menuListView.setFadingEdgeLength(0);
		menuListView.setFocusable(false);
		menuListView.setAdapter(menuAdapter);

		if (pmenuAdapter == null){
			pmenuAdapter = new  AppsMenuListViewAdapter(getActivity(), 0, 0, pmenuList);
		}
		if (cmenuAdapter == null){
			cmenuAdapter = new AppsChildMenuListViewAdapter(getActivity(), 0, 0,cmenuList);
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
		chatLayout = v.findViewById(R.id.chat_layout);
		createLayout = v.findViewById(R.id.create_layout);
		unreadMsgNumber = v.findViewById(R.id.unread_msg_number);
		mLBSLayout = (RelativeLayout) popupMenuView.findMenuViewById(R.id.lbs_layout);
		mLBSTextVew = (TextView) popupMenuView.findMenuViewById(R.id.lbs_address_text_view);

		// Passing empty strings makes getLBSArea show a saved location if there is one, or start
		// the location service otherwise.
		mLBSLayout.setVisibility(View.VISIBLE);
		getLBSArea(mLBSTextVew,"","");

	}

	private void initListener(){
		bondListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// The tapped row is passed whole to the detail screen as the "param" extra.
				AppsArticle article = datasource.get(position);
				Intent intent = new Intent(getActivity(), CCBondDetailActivity.class);
				intent.putExtra("param", article);
				startActivity(intent);
			}
		});
		bondListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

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

		View.OnClickListener	listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v == cityLayout){
					// The location text is refreshed on every area tap, so a location saved since
					// the last open shows up.
					getLBSArea(mLBSTextVew,"","");
					if (isOpenId == 1 && menuIsOpen ){
						popupMenuView.dismiss();
					}else{
						pop_layout1.setVisibility(View.GONE);
						pop_layout2.setVisibility(View.VISIBLE);
						menuIsOpen = true;
						isOpenId = 1;
						// Reopening the area panel restores the highlighted province and city. A
						// province absent from cityMap, such as the blank-id row, gets a single
						// blank-id "全部" city row instead.
						if(province != null){
							pmenuAdapter.setSelected(province);
							pmenuAdapter.notifyDataSetChanged();
							//更新城市列表
							cmenuList.clear();
							if(cityMap.get(province.getId()) != null)
								cmenuList.addAll(cityMap.get(province.getId()));
							else{
								List<AppsArticle>	list = new ArrayList<AppsArticle>();
								AppsArticle			article = new AppsArticle();
								article.setId("");
								article.setTitle("全部");
								list.add(article);
								cmenuList.addAll(list);
							}
							cmenuAdapter.setSelected(city);
							cmenuAdapter.setPselected(province);
							cmenuAdapter.notifyDataSetChanged();
						}
						// Filter 1 tags the lists as the area panel; the city listener acts only
						// when it reads 1 back.
						pmenuAdapter.setMenuFilter(1);
						cmenuAdapter.setMenuFilter(1);
						popupMenuView.showAsDropDown(mHead);
						Log.e("mHead.getHeight()",""+mHead.getHeight());
					}
				}else if(v == typeLayout){
					if (isOpenId == 2 && menuIsOpen ){
						popupMenuView.dismiss();
					}
					else {
						pop_layout1.setVisibility(View.VISIBLE);
						pop_layout2.setVisibility(View.GONE);
						menuIsOpen = true;
						isOpenId = 2;
						// Filter 2 tags the shared child-menu adapter for the type panel; the type
						// listener ignores picks under any other filter.
						menuAdapter.setSelected(type);
						menuAdapter.setMenuFilter(2);
						popupMenuView.showAsDropDown(mHead);
						menuAdapter.notifyDataSetChanged();
					}
				}else if(v == createLayout){
					// Each branch below runs only when checkLogin returns true for the current
					// session.
					if(AppsSessionCenter.checkLogin(getActivity(), false, false)){
						member = AppsApplication.getInstance(getActivity()).getUserInfo(AppsSessionCenter.getCurrentMemberId(getActivity()));
						// User status "1" offers a dialog leading to the member-edit screen, "4"
						// only shows an alert, and any other status opens the create screen.
						if ("1".equals(member.getUserStatus())){
							showCustomDialog("未实名认证不能操作，是否前往?","前往","取消",new AppsRootFragment.DialogCallbackWithCancel(){

								@Override
								public void positiveCallBack() {
									Intent  intent = new Intent(getActivity(), CCSessionMemberEditActivity.class);
									startActivity(intent);
								}

								@Override
								public void negativeCallBack() {

								}

							});
						}else if("4".equals(member.getUserStatus())){
							showAlert("实名认证审核中，稍后再试","确认");
						}else{
							Intent  intent = new Intent(getActivity(), CCBondCreateActivity.class);
							getActivity().startActivity(intent);
						}
					}
				}else if(v == chatLayout){
					if(AppsSessionCenter.checkLogin(getActivity(), false, false)){
						Intent intent = new Intent(getActivity(),CCConversationListFragmentActivity.class);
						getActivity().startActivity(intent);
					}
				}else if(v==mLBSLayout){
					// Without both saved location parts the tap does nothing and the popup stays
					// open. The province and city fields are left as they were, so they are sent
					// alongside the location.
					if (!AppsCommonUtil.stringIsEmpty(LBSProvince)&&!AppsCommonUtil.stringIsEmpty(LBSCity)){
						useLocation = true;
						cityTextView.setText(LBSCity);
						reload(true);
						popupMenuView.dismiss();
					}
				}
			}
		};
		cityLayout.setOnClickListener(listener);
		typeLayout.setOnClickListener(listener);
		createLayout.setOnClickListener(listener);
		chatLayout.setOnClickListener(listener);
		mLBSLayout.setOnClickListener(listener);

		popupMenuView.setDismissListener(new AppsPopupMenuView.AppsPopupMenuDismissListener() {

			@Override
			public void didMenuDismiss() {
				menuIsOpen =false;
			}
		});
		// A blank-id province (the leading row) clears the city and location filters and reloads
		// at once. Any other province only swaps in its city list and waits for a city pick.
		pmenuAdapter.setListener(new  AppsMenuListViewAdapter.AppsMenuListViewAdapterListener(){

			@Override
			public void didClickItem(AppsMenuListViewAdapter adapter,AppsArticle item) {
				province = item;
				adapter.setSelected(province);
				pmenuAdapter.notifyDataSetChanged();
				if(AppsCommonUtil.stringIsEmpty(province.getId())){
					cityTextView.setText("区域选择");
					reload(true);
					city = null;
					useLocation = false;
					popupMenuView.dismiss();
				}else{
					//更新城市列表
					cmenuList.clear();
					if(cityMap.get(province.getId()) != null)
						cmenuList.addAll(cityMap.get(province.getId()));
					cmenuAdapter.notifyDataSetChanged();
				}
			}

		});
		cmenuAdapter.setListener(new AppsChildMenuListViewAdapter.AppsChildMenuListViewAdapterListener() {

			@Override
			public void didClickItem(AppsChildMenuListViewAdapter adapter,AppsArticle item) {
				// With a city already chosen, picking that same city again changes nothing and
				// only closes the popup; picking the blank-id row clears the area filter.
				int filter = cmenuAdapter.getMenuFilter();
				if (filter == 1){
					if(city != null){
						if(AppsCommonUtil.stringIsEmpty(item.getId())){
							cityTextView.setText("区域选择");
							reload(true);
							city = null;
							useLocation = false;
							popupMenuView.dismiss();
						}else if(!item.getId().equals(city.getId())){
							cityTextView.setText(item.getName());
							city = item;
							useLocation = false;
							reload(true);
						}
					}else{
						if(AppsCommonUtil.stringIsEmpty(item.getId())){
							cityTextView.setText("区域选择");
							reload(true);
							city = null;
							useLocation = false;
							popupMenuView.dismiss();
						}else{
							cityTextView.setText(item.getName());
							city = item;
							useLocation = false;
							reload(true);
						}
					}
				}
				// Reached for every pick, so the popup closes even when the filter did not change.
				popupMenuView.dismiss();
			}
		});
		menuAdapter.setListener(new AppsChildMenuListViewAdapter.AppsChildMenuListViewAdapterListener(){

			@Override
			public void didClickItem(AppsChildMenuListViewAdapter adapter,AppsArticle item) {
				int filter = menuAdapter.getMenuFilter();
				if (filter == 2){
					// The blank-id row clears the type filter; any other row becomes the type and
					// its name replaces the header label.
					if(AppsCommonUtil.stringIsEmpty(item.getId())){
						typeTextView.setText("类型");
						type = null;
						reload(true);
					}else{
						typeTextView.setText(item.getName());
						type = item;
						reload(true);
					}
					popupMenuView.dismiss();
				}
			}

		});
	}

	private	void initList(final boolean clear){
		// Only one list request runs at a time; a load-more started while one is in flight is
		// dropped, and a refresh posts anew, the newer request replacing it.
		if(httpRequest.isLoading() && !clear){
			return ;
		}
		// A refresh always asks for page 1; load-more asks for the next page, e.g. with the
		// inherited currentPage at 3 it requests 4.
		final int pageNum =  clear? 1 : currentPage + 1;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(getActivity()));
		params.put("token", AppsSessionCenter.getCurrentMemberIdKey(getActivity()));
		params.put("page", pageNum + "");//当前页码
		// Unset filters become empty strings, so the server always receives all five filter keys.
		params.put("province",province!=null?province.getId():"");
		params.put("city", city!=null?city.getId():"");
		params.put(AppsConstants.PARAMS_LOCATION,useLocation?LBSCity:"");
		params.put("type",type!=null?type.getId():"");

		// The URL built from these exact parameters is also the cache key, so each filter
		// combination and page is cached separately.
		final String url = httpRequest.toUrl("Debt/debtList", params);
		AppsSynCallback.call(new  AppsSynCallback.BackgroundCallback(){

			@Override
			public Object callback() {
				// The cache is read only when no rows are shown; otherwise an empty string comes
				// back and the foreground step skips straight to the request.
				return datasource.size() == 0? AppsCacheManager.defaultManager().getJsonFromCache(getActivity(), url, "") : "";
			}
		}, new AppsSynCallback.ForegroundCallback(){

			@Override
			public void callback(Object obj) {

				if(obj != null){
					final String  json = (String) obj;
					if(!AppsCommonUtil.stringIsEmpty(json)){
						// A cached page replaces the rows (clear true) and is not written back
						// (save false), giving instant content while the live request runs.
						parseListJson(true,url,json,pageNum,false);
					}
				}
				httpRequest.post(new  AppsHttpRequest.AppsHttpRequestListener(){

					@Override
					public void httpRequestDidFinish(AppsHttpRequest request,
							String action, String responseData, String error) {
						// The live response uses the caller's clear flag, so load-more appends,
						// and it is saved to the cache.
						parseListJson(clear,request.absoluteUrl,responseData,pageNum,true);
					}

					@Override
					public void httpRequestDidFail(AppsHttpRequest request,
							String action, String error) {
						// On failure the rows already shown stay; only the spinner, last-page
						// state and empty view are brought up to date.
						bondListView.stopRefreshing();
						bondListView.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
						if (datasource.size() > 0) {
							mNoDataLayout.setVisibility(View.GONE);
						} else {
							mNoDataLayout.setVisibility(View.VISIBLE);
						}
					}

				}, "Debt/debtList", params, "Debt/debtList");
			}

		});
	}

	/**
	 * Parses the JSON off the main thread, then updates rows and views on the main thread,
	 * optionally caching the raw text keyed by URL and page.
	 */
	public void parseListJson(final boolean clear,final String url,final String json,final int pageNum,final boolean save){
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){

			@Override
			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback(){

			@Override
			public void callback(Object obj) {
				if(obj != null){
					try{
						if(save){
							AppsSynCallback.call(new  AppsSynCallback.BackgroundCallback(){

								@Override
								public Object callback() {
									// Saving happens in its own background step with no foreground
									// callback, so the list updates without waiting for the write.
									AppsCacheManager.defaultManager().save(getActivity(), url, "", json, pageNum);
									return null;
								}

							}, null);
						}

						AppsArticle	article = (AppsArticle) obj;
						AppsArticle data = article.getData();
						List<AppsArticle>	debtList = data.getDebtList();
						// Old rows are cleared only when the response carries a list; if debtList
						// is missing, the exception is caught below and the old rows stay.
						if (clear && debtList != null){
							datasource.clear();
						}
						datasource.addAll(debtList);
						// The response data goes to the inherited filterPageInfo before isLastPage
						// is read further down.
						filterPageInfo(data);
						adapter.notifyDataSetChanged();
						if (datasource.size() > 0) {
							mNoDataLayout.setVisibility(View.GONE);
						} else {
							mNoDataLayout.setVisibility(View.VISIBLE);
						}

					}catch(Exception	ex){
						ex.printStackTrace();
					}
				}
				// Runs even when parsing yielded nothing or threw, so the pull spinner always
				// stops.
				bondListView.stopRefreshing();
				bondListView.setIsLastPage(isLastPage());

			}

		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 刷新省份市区
	 */
	public void updateProvinceAndCity(){
		// The label shows a city name only when both a province and a city are chosen; otherwise
		// it falls back to "城市".
		if(province != null  && city != null){
			cityTextView.setText(city.getName());
		}else{
			cityTextView.setText("城市");
		}
	}
	/**
	 * 刷新类型
	 */
	public void updateType(){
		if(type != null)
			typeTextView.setText(type.getName());
		else
			typeTextView.setText("类型");
	}

	/**
	 * 过滤菜单项目
	 */
	private void filterMenuItem(){
		// Menus are filled from the application's lists only while one of them is still empty. The
		// shared blank-id "全部" row leads both the type and province menus, and the listeners treat
		// it as clearing that filter.
		if(zqTypeList.size() == 0 || provinceList.size() == 0 || cityMap.size() == 0){
			AppsArticle	all = new AppsArticle();
			all.setId("");
			all.setName("全部");
			//加载债权类别
			if(zqTypeList.size() == 0){
				menuList.clear();
				zqTypeList.addAll(AppsApplication.getInstance(getActivity()).getZqTypeList());
				menuList.add(all);
				menuList.addAll(zqTypeList);

			}
			//加载区域列表
			if(provinceList.size() == 0 || cityMap.size() == 0){
				pmenuList.clear();
				cmenuList.clear();
				provinceList.clear();
				provinceList.addAll(AppsApplication.getInstance(getActivity()).getProvinceList());
				pmenuList.add(all);
				pmenuList.addAll(provinceList);
				cityMap = AppsApplication.getInstance(getActivity()).getCityMap();
			}
		}
		// Defaults the province to the leading blank-id row, so the area panel opens with "all"
		// highlighted.
		if(province == null && pmenuList.size() > 0){
			province = pmenuList.get(0);
		}
	}


	boolean	shouldReload = false;
	/**
	 * 刷新页面
	 */
	public void reload(boolean refreshNow){
		// With refreshNow false only the flag is set and no request starts.
		shouldReload  = true;
		if(refreshNow){
			if (datasource.size() > 0){
				// Jumps to the top first, so the refreshed page 1 is seen from its start.
				bondListView.getRefreshableView().setSelection(0);
			}
			bondListView.doPullRefreshing(true, 500);
			shouldReload = false;
		}
	}

	public void registerChatCountBoradcastReceiver( boolean	register){
		try{
			// All five actions go to the same receiver, which branches on the action name.
			if (register) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("REVEIVE_CHAT_NEW_MSG");
				AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, myIntentFilter);

				IntentFilter myIntentFilter1 = new IntentFilter();
				myIntentFilter1.addAction("REVEIVE_CHAT_NO_MSG");
				AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, myIntentFilter1);

				IntentFilter lbsFilter = new IntentFilter();
				lbsFilter.addAction("RECEIVE_GET_LBS_REFRESH");
				AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, lbsFilter);

				IntentFilter loginFilter = new IntentFilter();
				loginFilter.addAction("RECEIVE_LOGIN_NOTIFICATION");
				AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, loginFilter);

				IntentFilter logoutFilter = new IntentFilter();
				logoutFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
				AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, logoutFilter);

			} else {
				// One unregister call removes the receiver for every action registered above.
				getActivity().unregisterReceiver(badgeReceiver);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("REVEIVE_CHAT_NEW_MSG")) {
				unreadMsgNumber.setVisibility(View.VISIBLE);

			}else if(action.equals("REVEIVE_CHAT_NO_MSG")){
				unreadMsgNumber.setVisibility(View.INVISIBLE);

			}else if(action.equals("RECEIVE_GET_LBS_REFRESH")){
				// A location result from the broadcast is passed on; getLBSArea uses it only when
				// no location is saved yet.
				String lbsp = (String) intent.getExtras().get("province");
				String lbsc = (String) intent.getExtras().get("city");
				getLBSArea(mLBSTextVew,lbsp,lbsc);
			}else if (action.equals("RECEIVE_LOGIN_NOTIFICATION")
					||action.equals("RECEIVE_LOGOUT_NOTIFICATION")){
				// Login and logout can change the member type, so the create button's visibility
				// is worked out again.
				updateUI();
			}
		}
	};
	/**
	 * 获取定位地址
	 */
	public void getLBSArea(TextView lbsTextView,String lbsp,String lbsc){
		// A saved location always wins over the arguments. The arguments are used and saved only
		// when nothing is saved yet; e.g. saved parts empty and arguments "A" and "B" save both
		// and show "当前定位区域:AB".
		LBSProvince = (String) AppsLocalConfig.readConfig(getActivity(),"UserLocationProvince","",AppsLocalConfig.TYPE_STRING);
		LBSCity = (String) AppsLocalConfig.readConfig(getActivity(),"UserLocationCity","",AppsLocalConfig.TYPE_STRING);
		if (!AppsCommonUtil.stringIsEmpty(LBSProvince)&&!AppsCommonUtil.stringIsEmpty(LBSCity)){
			lbsTextView.setText("当前定位区域:"+LBSProvince+LBSCity);
		}else{
			// With no saved location and empty arguments, the location service is started and the
			// text shows a waiting message until a RECEIVE_GET_LBS_REFRESH broadcast calls back
			// here with values.
			if(AppsCommonUtil.stringIsEmpty(lbsp)&&AppsCommonUtil.stringIsEmpty(lbsc)){
				Intent intent = new Intent();
				intent.setClass(getActivity(), AppsLocationService.class);
				getActivity().startService(intent);
				lbsTextView.setText("正在定位当前区域");
			}else{
				LBSProvince = lbsp;
				LBSCity = lbsc;
				AppsLocalConfig.saveConfig(getActivity(),"UserLocationProvince",""+lbsp,AppsLocalConfig.TYPE_STRING);
				AppsLocalConfig.saveConfig(getActivity(),"UserLocationCity",""+lbsc,AppsLocalConfig.TYPE_STRING);
				lbsTextView.setText("当前定位区域:"+LBSProvince+LBSCity);
			}
		}
	}
}
