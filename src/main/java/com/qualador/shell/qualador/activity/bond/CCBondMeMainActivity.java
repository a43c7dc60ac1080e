/*
 * Hosts three bond list pages, one per status channel, in a ViewPager with a custom three-tab bar
 * above it. initView builds the pager, its adapter and the indicator while the channel lists are
 * still empty. initChannelData then fills channelList and fragmentList together and notifies the
 * adapter so the pages appear. Tab clicks select a page through the indicator, and page changes
 * update currentChannel and restyle the tabs through changeCurrentTab. The pager adapter gives
 * each fragment its channel as an argument, and the fragment reads it to pick the status it
 * requests.
 */
package com.qualador.shell.qualador.activity.bond;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootFragmentActivity;
import apps.utility.AppsLog;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CCBondMeMainActivity extends AppsRootFragmentActivity
{
    private TabPageIndicator indicator;


    // 此界面的栏目
    private List<AppsArticle> channelList = new ArrayList<AppsArticle>();
    /**
     * Kept in the same order as channelList: the fragment at an index shows that index's channel,
     * and getItem reads both lists with one position.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * The selected page index, 0 to 2; changeCurrentTab styles the tab at this index.
     */
    private int currentChannel = 0;
    private ViewPager pager;

    private RelativeLayout tabLayout1;
    private RelativeLayout tabLayout2;
    private RelativeLayout tabLayout3;
    private TextView tabTextView1;
    private TextView tabTextView2;
    private TextView tabTextView3;
    private LinearLayout lineLayout1;
    private LinearLayout lineLayout2;
    private LinearLayout lineLayout3;
    private FragmentPagerAdapter adapter;

    private String title;
    private int type = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bond_me_main);
        this.initBackListener(false);
        // Without a "title" extra, title stays null and the navigation bar is given null.
        if(getIntent().getExtras()!= null && getIntent().getExtras().get("title")!= null){
            title = (String)this.getIntent().getExtras().get("title");
        }
        this.setNavigationBarTitle(title);
        initView();
        initListener();
        // 初始化栏目数据
        initChannelData();
        // Runs after both lists are filled, so selecting item 0 has pages to move to.
        changeCurrentTab();
    }

    private void initView() {
        tabLayout1 = AppsUIFactory.defaultFactory()
                .findRelativeLayoutById(this, R.id.tabLayout1);
        tabLayout2 = AppsUIFactory.defaultFactory()
                .findRelativeLayoutById(this, R.id.tabLayout2);
        tabLayout3 = AppsUIFactory.defaultFactory()
                .findRelativeLayoutById(this, R.id.tabLayout3);
        tabTextView1 = AppsUIFactory.defaultFactory()
                .findTextViewById(this, R.id.tabTextView1);
        tabTextView2 = AppsUIFactory.defaultFactory()
                .findTextViewById(this, R.id.tabTextView2);
        tabTextView3 = AppsUIFactory.defaultFactory()
                .findTextViewById(this, R.id.tabTextView3);
        lineLayout1 = AppsUIFactory.defaultFactory()
                .findLinearLayoutById(this, R.id.lineLayout1);
        lineLayout2 = AppsUIFactory.defaultFactory()
                .findLinearLayoutById(this, R.id.lineLayout2);
        lineLayout3 = AppsUIFactory.defaultFactory()
                .findLinearLayoutById(this, R.id.lineLayout3);

        // The adapter is set before initChannelData runs, so getCount is 0 at first and the pager
        // shows no page until the lists are filled.
        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Swipes reach changeCurrentTab through onPageSelected, which keeps the custom tab bar
        // matched to the page.
        indicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentChannel = position;
                        changeCurrentTab();
                    }
                });
        pager.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }

    private void initListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Styles the clicked tab the same way changeCurrentTab does for that index, then
                // moves the indicator, and with it the pager, to that page.
                if (v == tabLayout1) {
                    tabTextView1.setTextColor(getResources().getColor(R.color.color_tab_selected_text));
                    tabTextView2.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                    tabTextView3.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                    lineLayout1.setVisibility(View.VISIBLE);
                    lineLayout2.setVisibility(View.INVISIBLE);
                    lineLayout3.setVisibility(View.INVISIBLE);
                    indicator.setCurrentItem(0);
                } else if (v == tabLayout2) {
                    tabTextView2.setTextColor(getResources().getColor(R.color.color_tab_selected_text));
                    tabTextView1.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                    tabTextView3.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                    lineLayout2.setVisibility(View.VISIBLE);
                    lineLayout1.setVisibility(View.INVISIBLE);
                    lineLayout3.setVisibility(View.INVISIBLE);
                    indicator.setCurrentItem(1);
                } else if (v == tabLayout3) {
                    tabTextView3.setTextColor(getResources().getColor(R.color.color_tab_selected_text));
                    tabTextView1.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                    tabTextView2.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                    lineLayout3.setVisibility(View.VISIBLE);
                    lineLayout1.setVisibility(View.INVISIBLE);
                    lineLayout2.setVisibility(View.INVISIBLE);
                    indicator.setCurrentItem(2);
                }
            }
        };
        tabLayout1.setOnClickListener(onClickListener);
        tabLayout2.setOnClickListener(onClickListener);
        tabLayout3.setOnClickListener(onClickListener);
    }

    /**
     * 加载频道数据
     */
    private void initChannelData() {
        AppsArticle article1 = new AppsArticle();
        // Each list fragment sends itype as its status filter, so the order here fixes which
        // status each page shows: index 0 is "1", index 1 is "2" and index 2 is "5".
        article1.setItype("1");
        article1.setItypeName("等待接单");

        AppsArticle article2 = new AppsArticle();
        article2.setItype("2");
        article2.setItypeName("进行中");

        AppsArticle article3 = new AppsArticle();
        article3.setItype("5");
        article3.setItypeName("已完成");
        channelList.add(article1);
        channelList.add(article2);
        channelList.add(article3);

        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for a
        // position; a fragment it restores instead keeps the arguments getItem gave it.
        CCBondMeListViewFragment fragment1 = new CCBondMeListViewFragment();
        CCBondMeListViewFragment fragment2= new CCBondMeListViewFragment();
        CCBondMeListViewFragment fragment3 = new CCBondMeListViewFragment();
        // Added in the same order as the channels, so index i in both lists belongs to one tab.
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);

        pager.setVisibility(View.VISIBLE);
        // getCount now goes from 0 to 3, so the pager and indicator rebuild with three pages and
        // titles.
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }

    /**
     * 点击以后切换栏目
     */
    private void changeCurrentTab() {
        // An index outside 0 to 2 changes nothing.
        switch (currentChannel) {
            case 0:
                tabTextView1.setTextColor(getResources().getColor(R.color.color_tab_selected_text));
                tabTextView2.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                tabTextView3.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                lineLayout1.setVisibility(View.VISIBLE);
                lineLayout2.setVisibility(View.INVISIBLE);
                lineLayout3.setVisibility(View.INVISIBLE);
                indicator.setCurrentItem(0);
                break;
            case 1:
                tabTextView2.setTextColor(getResources().getColor(R.color.color_tab_selected_text));
                tabTextView1.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                tabTextView3.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                lineLayout2.setVisibility(View.VISIBLE);
                lineLayout1.setVisibility(View.INVISIBLE);
                lineLayout3.setVisibility(View.INVISIBLE);
                indicator.setCurrentItem(1);
                break;
            case 2:
                tabTextView3.setTextColor(getResources().getColor(R.color.color_tab_selected_text));
                tabTextView1.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                tabTextView2.setTextColor(getResources().getColor(R.color.color_tab_unselected_text));
                lineLayout3.setVisibility(View.VISIBLE);
                lineLayout1.setVisibility(View.INVISIBLE);
                lineLayout2.setVisibility(View.INVISIBLE);
                indicator.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Backs the pager with the prebuilt fragments and attaches each one's channel when it is first
     * requested. Page count and titles come from channelList, so fragmentList must be at least as
     * long.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            AppsLog.e("position", "|" + position);
            AppsArticle article = channelList.get(position);
            CCBondMeListViewFragment fragment = (CCBondMeListViewFragment) fragmentList.get(position);
            // The channel goes in the fragment's arguments, which a restored fragment keeps; its
            // onCreate sets channelArticle from them, and initList reads it later.
            Bundle args = new Bundle();
            args.putSerializable("channelArticle", article);
            // setArguments must be called before the fragment is added, and the key
            // "channelArticle" must match what the fragment's onCreate reads.
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            AppsArticle article = channelList.get(position);
            // These titles feed the TabPageIndicator, for example "进行中" for position 1.
            return article.getItypeName();
        }
        @Override
        public int getCount() {
            return channelList.size();
        }
    }
}
