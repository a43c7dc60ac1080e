/*
 * Home tab screen that loads the "Index/index" JSON and shows it as a slide banner, four counter
 * texts and a tips list. Each resume first shows any cached JSON for the request url, then posts
 * the request and shows and caches the response. JSON is parsed to an AppsArticle off the main
 * thread, and the views are filled from its data on the foreground callback. Tapping a slide or a
 * tip opens CCWebHtmlActivity with that item's url and title. Tapping one of the four tab layouts
 * broadcasts RECEIVE_SELECT_TAB_NOTIFICATION with a tab index.
 */
package com.qualador.shell.qualador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootFragment;
import apps.common.AppsCacheManager;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsHorizontalScrollView;
import apps.views.AppsImageView;
import apps.views.AppsListView;
import apps.views.AppsPageControl;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.news.CCWebHtmlActivity;
import com.qualador.shell.qualador.adapter.CCTipsListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCHomeMainFragment extends AppsRootFragment {

	private View view;
	private LinearLayout tabLayout;
	private TextView textView1, textView2, textView3, textView4;
	private RelativeLayout tab1, tab2, tab3, tab4;
	/**
	 * Width and height for one slide, from fitSize on the 320x176 design size; index 0 is each
	 * slide's width and index 1 the banner height.
	 */
	private int[] advSize = null;
	/**
	 * Holds one image view per entry of advDataSource at the same index; setAdvDataSource rebuilds
	 * both lists together, and the tap and selection handlers rely on that pairing.
	 */
	private List<AppsImageView> advImageViewsList = new ArrayList<>();
	private List<AppsArticle> advDataSource = new ArrayList<>();
	private AppsHttpRequest httpRequest;
	private LinearLayout advContentLayout;
	private RelativeLayout advLayout;
	private AppsHorizontalScrollView advScrollView;
	private LinearLayout nav_rightButton_layout;
	private AppsPageControl advPageControl;



	private LinearLayout projectLayout;
	private AppsListView tipsListView;
	private CCTipsListViewAdapter tipsListViewAdapater = null;
	/**
	 * The adapter is built on this list object, so updates clear and refill it in place rather
	 * than assigning a new list.
	 */
	private List<AppsArticle> tipsList = new ArrayList<>();
	private AppsArticle detailArticle;
	/**
	 * -1 means no slide is selected yet.
	 */
	private int currentAdvPos = -1;
	private static final int ADV_WIDTH = 320;
	private static final int ADV_HEIGHT = 176;
	private static final int TAB_WIDTH = 150;
	private static final int TAB_HEIGHT = 130;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Computed once here, before any data arrives; setAdvDataSource reads both entries when it
		// sizes the banner.
		advSize = AppsCommonUtil.fitSize(getActivity(), ADV_WIDTH, ADV_HEIGHT);
		httpRequest = new AppsHttpRequest(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and kept, so the tab shows the same view when it is attached again.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_home_main, container, false);
		}
		// A View can have only one parent, so the kept view leaves its old container first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		// Runs on every onCreateView, even when the kept view is reused, so the fields and
		// listeners point at that same view tree again.
		initView(view);
		initListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, not only the first, so the screen refreshes each time the tab
		// comes back.
		initData();
	}

	private void initView(View v) {
		textView1 = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.textview1);
		textView2 = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.textview2);
		textView3 = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.textview3);
		textView4 = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.textview4);
		tab1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.tab1);
		tab2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.tab2);
		tab3 = AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.tab3);
		tab4 = AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.tab4);
		nav_rightButton_layout = AppsUIFactory.defaultFactory().findLinearLayoutById(v, R.id.nav_rightButton_layout);

		advLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.advLayout);
		advContentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(v, R.id.advContentLayout);
		advScrollView = (AppsHorizontalScrollView) AppsUIFactory.defaultFactory().findViewById(v, R.id.advScrollView);
		advPageControl = (AppsPageControl) AppsUIFactory.defaultFactory().findViewById(v, R.id.advPageControl);

		// The tips list shows data.guide; a tap opens its url.
		tipsListView = (AppsListView) AppsUIFactory.defaultFactory().findViewById(v, R.id.tipsListView);
		// Built once and kept, so the tips already loaded survive the view being attached again.
		if (tipsListViewAdapater == null) {
			tipsListViewAdapater = new CCTipsListViewAdapter(getActivity(), 0, 0, tipsList);
		}
		tipsListView.setAdapter(tipsListViewAdapater);


	}



	/**
	 * Rebuilds the banner for a new slide list: it copies the articles, makes one blank image view
	 * per article, and sizes and adds them to the content layout. Images are not loaded here; that
	 * happens when the scroll view reports a selected item. With an empty list no image views are
	 * added and the page control is left as it was, but setSelection(0) still runs.
	 */
	public void setAdvDataSource(List<AppsArticle> dataSource) {
		advImageViewsList.clear();
		advDataSource.clear();
		advDataSource.addAll(dataSource);
		// Reset so the block below always restarts the scroll view's show when there is at least
		// one slide.
		currentAdvPos = -1;
		for (int i = 0; i < dataSource.size(); i++) {
			AppsImageView imageView = new AppsImageView(getActivity());
			advImageViewsList.add(imageView);
		}
		advContentLayout.removeAllViews();
		// The cast requires advLayout's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) advLayout.getLayoutParams();
		layoutParams.height = advSize[1];
		advLayout.setLayoutParams(layoutParams);
		advScrollView.setTotalSize(advImageViewsList.size());
		for (int i = 0; i < advImageViewsList.size(); i++) {
			AppsImageView imageView = advImageViewsList.get(i);
			advContentLayout.removeView(imageView);
			// Each slide is advSize[0] wide and fills the banner's height.
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(advSize[0], LinearLayout.LayoutParams.MATCH_PARENT);
			advContentLayout.addView(imageView, imageLayoutParams);
		}
		if (advImageViewsList.size() > 0) {
			if (currentAdvPos == -1) {
				currentAdvPos = 0;
				advScrollView.reset();
				advScrollView.startShow();
			}
			advPageControl.setPageSize(advImageViewsList.size());
			advPageControl.setCurrentPage(currentAdvPos);
		}
		setSelection(0);
	}

	/**
	 * Moves the scroll view, the page indicator and the stored position to pos together; pos is
	 * not range-checked here.
	 */
	public void setSelection(int pos) {
		currentAdvPos = pos;
		advScrollView.turnTo(pos);
		advPageControl.setCurrentPage(pos);
		advScrollView.startShow();
	}

	private void initListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tab1, tab2 and tab3 all send index 1 and tab4 sends 2; the receiver of the
				// broadcast decides what those indexes select.
				if (v == tab1) {
					Intent selectTabIntent = new Intent("RECEIVE_SELECT_TAB_NOTIFICATION");
					selectTabIntent.putExtra("tabIndex", 1);
					getActivity().sendBroadcast(selectTabIntent);

				} else if (v == tab2) {
					Intent selectTabIntent = new Intent("RECEIVE_SELECT_TAB_NOTIFICATION");
					selectTabIntent.putExtra("tabIndex", 1);
					getActivity().sendBroadcast(selectTabIntent);

				} else if (v == tab3) {
					Intent selectTabIntent = new Intent("RECEIVE_SELECT_TAB_NOTIFICATION");
					selectTabIntent.putExtra("tabIndex", 1);
					getActivity().sendBroadcast(selectTabIntent);

				} else if (v == tab4) {
					Intent selectTabIntent = new Intent("RECEIVE_SELECT_TAB_NOTIFICATION");
					selectTabIntent.putExtra("tabIndex", 2);
					getActivity().sendBroadcast(selectTabIntent);

				}
			}
		};
		tab1.setOnClickListener(listener);
		tab2.setOnClickListener(listener);
		tab3.setOnClickListener(listener);
		tab4.setOnClickListener(listener);

		advScrollView.setListener(new AppsHorizontalScrollView.AppsHorizontalScrollViewListener() {
			public void appsHorizontalScrollViewOnTap(AppsHorizontalScrollView scrollView, int tabViewPos) {
				// tabViewPos indexes advDataSource directly, which relies on the slide views being
				// in the same order as the articles.
				AppsArticle article = advDataSource.get(tabViewPos);
				String url = article.getUrl();
				Intent intent = new Intent(getActivity(), CCWebHtmlActivity.class);
				intent.putExtra("title", article.getTitle());
				intent.putExtra("url", url);
				startActivity(intent);
			}
			public void appsHorizontalScrollViewOnUp(AppsHorizontalScrollView scrollView, int pos) {
			}
			public void appsHorizontalScrollViewOnMove(AppsHorizontalScrollView scrollView, int pos) {
			}
			// Only the selected slide and its neighbours start loading. For example, with five
			// slides and pos 3, the loop skips indexes 0 to 2, loads image 3, then images 2 and 4,
			// and returns. A pos outside the list matches no index, so nothing loads.
			public void appsHorizontalScrollViewOnItemSelected(AppsHorizontalScrollView scrollView, int pos) {
				currentAdvPos = pos;
				if (advPageControl != null) advPageControl.setCurrentPage(currentAdvPos);
				// Load the selected image and its neighbours
				for (int i = 0; i < advDataSource.size(); i++) {
					AppsArticle article = advDataSource.get(i);
					AppsImageView imageView = advImageViewsList.get(i);
					if (i != pos) continue;
					String image = article.getImg();
					imageView.startLoadImage(image, i, true);
					int lastPos = i - 1;
					int nextPos = i + 1;
					if (lastPos > 0 && lastPos < advDataSource.size()) {
						AppsArticle articleLeft = advDataSource.get(lastPos);
						String imageLeft = articleLeft.getImg();
						AppsImageView imageViewLeft = advImageViewsList.get(lastPos);
						imageViewLeft.startLoadImage(imageLeft, lastPos, true);
					}
					if (nextPos > 0 && nextPos < advDataSource.size()) {
						AppsArticle articleRight = advDataSource.get(nextPos);
						String imageRight = articleRight.getImg();
						AppsImageView imageViewRight = advImageViewsList.get(nextPos);
						imageViewRight.startLoadImage(imageRight, nextPos, true);
					}
					return;
				}
			}
		});


		tipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
									int pos, long id) {
				// Tips use getName for the page title, while slides use getTitle.
				AppsArticle article = tipsList.get(pos);
				Intent intent = new Intent(getActivity(), CCWebHtmlActivity.class);
				intent.putExtra("url", article.getUrl());
				intent.putExtra("title", article.getName());
				startActivity(intent);
			}
		});

	}

	private void initData() {
		// onResume calls this each time the tab shows, so a request already in flight makes later
		// calls return at once, and only one load runs at a time.
		if (httpRequest.isLoading()) return;
		Map<String, String> params = new HashMap<>();
		// The built url also serves as the cache key for the read below.
		final String url = httpRequest.toUrl("Index/index", params);
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			// Runs off the main thread; it yields an empty string when detailArticle is set or the
			// cache has nothing, and the foreground step then skips rendering.
			public Object callback() {
				String localJson = "";
				if (detailArticle == null) {
					localJson = AppsCacheManager.defaultManager().getJsonFromCache(getActivity(), url, "");
				}
				return localJson;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			public void callback(Object obj) {
				if (obj != null) {
					String localJson = (String) obj;
					if (!AppsCommonUtil.stringIsEmpty(localJson)) {
						// Cached JSON is shown with save false, so it is not written back to the
						// cache.
						parseListJson(true, url, localJson, 1, false);
					}
				}
				// Posted from the foreground callback, so the network load starts only after the
				// cached step has finished; a failure does nothing and leaves whatever the cache
				// showed.
				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
					public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
					}
					public void httpRequestDidFinish(AppsHttpRequest request, String action, String json, String key) {
						// Network JSON is rendered and saved, keyed by request.absoluteUrl.
						parseListJson(true, request.absoluteUrl, json, 1, true);
					}
				}, "Index/index", params, "Index/index");
			}
		});
	}



	/**
	 * Parses json to an AppsArticle on a background thread, then on the foreground callback
	 * optionally saves the raw json under url with pageNum and updates the views from the
	 * article's data. A null parse result changes nothing.
	 */
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			public Object callback() {
				return AppsArticle.toArticle(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			public void callback(Object obj) {
				if (obj != null) {
					try {
						if (save) {
							// The save runs on its own background callback with no foreground
							// step, so the UI update below does not wait for it.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								public Object callback() {
									AppsCacheManager.defaultManager().save(getActivity(), url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						AppsArticle data = ((AppsArticle) obj).getData();
						upateUI(data);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Fills the banner, the four counters and the tips list from one parsed data object; it runs
	 * on the foreground callback because it touches views.
	 */
	private void upateUI(AppsArticle data) {
		setAdvDataSource(data.getSlide());
		List<AppsArticle> tipsArticleList = data.getGuide();
		textView1.setText(data.getSuccessTimes());
		textView2.setText(data.getSuccessMoney());
		textView3.setText(data.getDebtMoney());
		textView4.setText(data.getCuikeTimes());

		// Cleared and refilled in place, then the adapter is told to redraw from the same list.
		tipsList.clear();
		tipsList.addAll(tipsArticleList);
		tipsListViewAdapater.notifyDataSetChanged();
	}



}
