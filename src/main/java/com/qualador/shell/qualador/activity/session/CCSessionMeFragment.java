/*
 * Shows the member's own page: a header that swaps between a signed-out and a signed-in layout,
 * and a menu of rows that each open another screen. refreshUserInfo reads the cached member record
 * for the current session id, then sets the header text, the avatar and which rows are visible
 * from the record's user type and type. When no record is cached, it asks AppsApplication to load
 * one and runs again from the callback. It runs on every resume, after a RESULT_OK for request
 * 1000, and whenever badgeReceiver gets a login, logout or remote-login broadcast.
 */
package com.qualador.shell.qualador.activity.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.activity.base.AppsRootFragment;
import apps.common.AppsApplication;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.bond.CCBondCreateActivity;
import com.qualador.shell.qualador.activity.bond.CCBondListViewActivity;
import com.qualador.shell.qualador.activity.bond.CCBondMeMainActivity;
import com.qualador.shell.qualador.activity.cash.CCCashMeListViewActivity;
import com.qualador.shell.qualador.activity.chat.CCConversationListFragmentActivity;
import com.qualador.shell.qualador.activity.information.CCInformationHistoryActivity;
import com.qualador.shell.qualador.activity.member.CCMemberListViewActivity;
import com.qualador.shell.qualador.activity.news.CCFreeBackHtmlActivity;
import com.qualador.shell.qualador.activity.share.CCShareMenuActivity;

public class CCSessionMeFragment extends AppsRootFragment {

    /**
     * Only refreshUserInfo assigns this, and clearUserInfo leaves it as it is; the click branches
     * for userLayout, menuLayout6 and createLayout do nothing while it is null.
     */
    private AppsArticle member = null;

    private RelativeLayout userLayout;
    /**
     * refreshUserInfo and clearUserInfo always set both this and afterLayout together, so only one
     * header state shows at a time.
     */
    private LinearLayout beforeLayout;
    private RelativeLayout afterLayout;
    private TextView afterTextView;
    private ImageView headImageView;
    private TextView userNameTextView;
    private TextView badgeTextview;

    private RelativeLayout menuLayout3;
    private RelativeLayout menuLayout4;
    private RelativeLayout menuLayout5;
    private RelativeLayout menuLayout6;
    private RelativeLayout menuLayout7;
    private RelativeLayout menuLayout8;
    private RelativeLayout menuLayout9;
    private ScrollView containerScrollView;
    private RelativeLayout chatLayout;
    private RelativeLayout createLayout;
    private TextView unreadMsgNumber;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.activity_session_main, container, false);
        ((TextView) view.findViewById(R.id.nav_titleTextView)).setText("我的");

        // Registers badgeReceiver on the host activity for five actions each time a view is built;
        // onDestroyView removes it again.
        registerChatCountBoradcastReceiver(true);

        // initView must run before initListener, because the listeners are attached to the fields
        // that initView fills.
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers the receiver again with the next view.
        registerChatCountBoradcastReceiver(false);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Passing false redraws from the cached record without a network reload, so changes that
        // other screens have already cached show up on return.
        refreshUserInfo(false);
    }

    /**
     * With loadAgain true, the cached data is drawn first, then initUserData fetches again and the
     * callback redraws with false, so one call starts at most one extra load. With no cached
     * record, a load starts and the signed-out header shows until the callback redraws.
     */
    public void refreshUserInfo(boolean loadAgain) {
        if (!AppsSessionCenter.isLogin(getActivity())) {
            clearUserInfo();
        } else {
            member = AppsApplication.getInstance(getActivity()).getUserInfo(AppsSessionCenter.getCurrentMemberId(getActivity()));
            if (member != null) {
                beforeLayout.setVisibility(View.GONE);
                afterLayout.setVisibility(View.VISIBLE);
                // Falls back to the phone number when the user name is empty, so the header never
                // shows a blank name for a loaded record.
                userNameTextView.setText(AppsCommonUtil.stringIsEmpty(member.getUserName()) ? member.getPhone() : member.getUserName());
                headImageView.setBackgroundResource(AppsFilter.filterHeader(member.getUserType(), member.getType()));
                // User type "1" always shows row 8 and the create row. Type "2" hides the create
                // row and shows row 8 only when objToInt(type) exceeds 1, e.g. type "3" shows it
                // and type "1" hides it. Any other user type leaves both rows as they were.
                if ("1".equals(member.getUserType())) {
                    afterTextView.setText("我的债权");
                    menuLayout8.setVisibility(View.VISIBLE);
                    createLayout.setVisibility(View.VISIBLE);
                } else if ("2".equals(member.getUserType())) {
                    afterTextView.setText("我的接单");
                    if (AppsCommonUtil.objToInt(member.getType()) > 1) {
                        menuLayout8.setVisibility(View.VISIBLE);
                    } else {
                        menuLayout8.setVisibility(View.GONE);
                    }
                    createLayout.setVisibility(View.GONE);
                }
                // A read flag of "1" shows the badge; any other value, null included, hides it.
                if ("1".equals(member.getRead())) {
                    badgeTextview.setVisibility(View.VISIBLE);
                } else {
                    badgeTextview.setVisibility(View.GONE);
                }

                // The callback passes false, so the refreshed data does not trigger yet another
                // fetch.
                if (loadAgain) {
                    AppsApplication.getInstance(getActivity()).initUserData(AppsSessionCenter.getCurrentMemberId(getActivity()), true, new AppsApplication.AppsSenderQueueCallback() {
                        @Override
                        public void callback(AppsArticle result, boolean isCashe) {
                            refreshUserInfo(false);
                        }
                    });
                }
            } else {
                // Each rerun that still finds no cached record starts one more load through this
                // same branch.
                AppsApplication.getInstance(getActivity()).initUserData(AppsSessionCenter.getCurrentMemberId(getActivity()), true, new AppsApplication.AppsSenderQueueCallback() {
                    @Override
                    public void callback(AppsArticle result, boolean isCashe) {
                        refreshUserInfo(false);
                    }
                });
                // Runs right after the load request, so the signed-out header shows while the load
                // is pending.
                clearUserInfo();
            }
        }
    }

    /**
     * Also hides row 8, since only some signed-in members get it; the create row's visibility is
     * not changed here.
     */
    public void clearUserInfo() {
        beforeLayout.setVisibility(View.VISIBLE);
        afterLayout.setVisibility(View.GONE);
        menuLayout8.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                refreshUserInfo(true);
            }
        }
    }

    /**
     * menuLayout4 and menuLayout9 are bound here but get their own listeners in initListener
     * rather than the shared one.
     */
    private void initView(View v) {
        menuLayout3 = v.findViewById(R.id.menuLayout3);
        menuLayout4 = v.findViewById(R.id.menuLayout4);
        menuLayout5 = v.findViewById(R.id.menuLayout5);
        menuLayout6 = v.findViewById(R.id.menuLayout6);
        menuLayout7 = v.findViewById(R.id.menuLayout7);
        menuLayout8 = v.findViewById(R.id.menuLayout8);
        menuLayout9 = v.findViewById(R.id.menuLayout9);
        badgeTextview = v.findViewById(R.id.badgeTextview);
        headImageView = v.findViewById(R.id.headImageView);
        userLayout = v.findViewById(R.id.userLayout);
        beforeLayout = v.findViewById(R.id.beforeLayout);
        afterLayout = v.findViewById(R.id.afterLayout);
        afterTextView = v.findViewById(R.id.afterTextView);
        chatLayout = v.findViewById(R.id.chat_layout);
        unreadMsgNumber = v.findViewById(R.id.unread_msg_number);
        userNameTextView = v.findViewById(R.id.userNameTextView);
        containerScrollView = v.findViewById(R.id.containerScrollView);
        createLayout = v.findViewById(R.id.createLayout);
    }

    private void initListener() {

        // Compares the clicked view by identity against the bound fields, so each row takes only
        // one branch.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every target on this shared listener needs a login, so this check comes first.
                // The branches that read member do nothing until refreshUserInfo has set it.
                if (AppsSessionCenter.checkDirectLogin(getActivity())) {
                    if (v == userLayout && member != null) {
                        // The title extra follows the user type; any other type opens the screen
                        // without a title.
                        Intent intent = new Intent(getActivity(), CCBondMeMainActivity.class);
                        if ("1".equals(member.getUserType())) {
                            intent.putExtra("title", "我的债权");
                        } else if ("2".equals(member.getUserType())) {
                            intent.putExtra("title", "我接的单");
                        }
                        startActivity(intent);
                    } else if (v == menuLayout3) {
                        Intent intent = new Intent(getActivity(), CCInformationHistoryActivity.class);
                        startActivity(intent);
                    } else if (v == menuLayout5) {
                        Intent intent = new Intent(getActivity(), CCSessionSettingActivity.class);
                        startActivity(intent);
                    } else if (v == menuLayout6 && member != null) {
                        // User type "1" opens the member list and type "2" opens the bond list,
                        // both flagged isFromMyCollect; any other type does nothing.
                        if ("1".equals(member.getUserType())) {
                            Intent intent = new Intent(getActivity(), CCMemberListViewActivity.class);
                            intent.putExtra("isFromMyCollect", true);
                            startActivity(intent);
                        } else if ("2".equals(member.getUserType())) {
                            Intent intent = new Intent(getActivity(), CCBondListViewActivity.class);
                            intent.putExtra("isFromMyCollect", true);
                            startActivity(intent);
                        }

                    } else if (v == menuLayout7) {
                        Intent intent = new Intent(getActivity(), CCFreeBackHtmlActivity.class);
                        startActivity(intent);
                    } else if (v == chatLayout) {
                        Intent intent = new Intent(getActivity(), CCConversationListFragmentActivity.class);
                        getActivity().startActivity(intent);

                    } else if (v == menuLayout8) {
                        Intent intent = new Intent(getActivity(), CCCashMeListViewActivity.class);
                        startActivity(intent);
                    } else if (v == createLayout && member != null) {
                        // A further checkLogin with both flags false must also pass before the
                        // status checks run.
                        if (AppsSessionCenter.checkLogin(getActivity(), false, false)) {
                            // User status "1" offers a dialog that leads to the member edit
                            // screen, "4" shows a waiting alert, and any other status opens the
                            // bond create screen.
                            if ("1".equals(member.getUserStatus())) {
                                showCustomDialog("未实名认证不能操作，是否前往?", "前往", "取消", new DialogCallbackWithCancel() {
                                    @Override
                                    public void positiveCallBack() {
                                        Intent intent = new Intent(getActivity(), CCSessionMemberEditActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void negativeCallBack() {

                                    }
                                });
                            } else if ("4".equals(member.getUserStatus())) {
                                showAlert("实名认证审核中，稍后再试", "确认");
                            } else {
                                Intent intent = new Intent(getActivity(), CCBondCreateActivity.class);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                }
            }
        };
        menuLayout3.setOnClickListener(listener);
        menuLayout5.setOnClickListener(listener);
        menuLayout6.setOnClickListener(listener);
        menuLayout7.setOnClickListener(listener);
        menuLayout8.setOnClickListener(listener);
        userLayout.setOnClickListener(listener);
        chatLayout.setOnClickListener(listener);
        createLayout.setOnClickListener(listener);
        // This row and the dial row have their own listeners with no login check, so they work
        // while signed out.
        menuLayout9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppsArticle params = AppsApplication.getInstance(getActivity()).getShare();
                Intent intent = new Intent(getActivity(), CCShareMenuActivity.class);
                intent.putExtra("params", params);
                startActivity(intent);
                // Swaps in the dialog_enter animation for the share screen's entrance, replacing
                // the default activity transition.
                getActivity().overridePendingTransition(R.anim.dialog_enter, -1);

            }
        });
        menuLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with the service_tel number filled in; it does
                // not place the call.
                Uri uri = Uri.parse("tel:" + AppsCommonUtil.getString(getActivity(), R.string.service_tel));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Registers the one receiver under five separate filters, one action each; unregisterReceiver
     * removes every registration of that receiver at once. Exceptions are printed and swallowed,
     * so a failure here does not break onCreateView or onDestroyView.
     */
    public void registerChatCountBoradcastReceiver(boolean isRegister) {
        try {
            if (isRegister) {

                IntentFilter myIntentFilter3 = new IntentFilter();
                myIntentFilter3.addAction("REVEIVE_CHAT_NEW_MSG");
                AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, myIntentFilter3);

                IntentFilter myIntentFilter6 = new IntentFilter();
                myIntentFilter6.addAction("REVEIVE_CHAT_NO_MSG");
                AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, myIntentFilter6);

                IntentFilter myIntentFilter4 = new IntentFilter();
                myIntentFilter4.addAction("RECEIVE_LOGIN_NOTIFICATION");
                AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, myIntentFilter4);

                IntentFilter myIntentFilter5 = new IntentFilter();
                myIntentFilter5.addAction("RECEIVE_LOGOUT_NOTIFICATION");
                AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, myIntentFilter5);

                IntentFilter myIntentFilter7 = new IntentFilter();
                myIntentFilter7.addAction("RECEIVE_REMOTE_LOGIN");
                AppsCommonUtil.registerAppReceiver(getActivity(), badgeReceiver, myIntentFilter7);


            } else {
                getActivity().unregisterReceiver(badgeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The two chat actions toggle the unread dot: INVISIBLE, rather than GONE, keeps its space in
     * the layout. The three session actions redraw the header from the cache without forcing a
     * reload.
     */
    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("REVEIVE_CHAT_NEW_MSG")) {
                unreadMsgNumber.setVisibility(View.VISIBLE);
            } else if (action.equals("REVEIVE_CHAT_NO_MSG")) {
                unreadMsgNumber.setVisibility(View.INVISIBLE);
            } else if (action.equals("RECEIVE_LOGIN_NOTIFICATION") || action.equals("RECEIVE_LOGOUT_NOTIFICATION") || action.equals("RECEIVE_REMOTE_LOGIN")) {
                refreshUserInfo(false);
            }
        }
    };
}
