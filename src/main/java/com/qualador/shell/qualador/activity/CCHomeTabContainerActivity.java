/*
 * Hosts the app's main screen: four tabs built from parallel arrays, plus start-up and push
 * handling around them. Launch intents and new intents carry the extras fromBondActive,
 * fromLogout, param and goto into fields. onResume then runs handlePush, which acts on those
 * fields after a short delay and clears them. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, switches tabs or shows a remote-login message. One second after
 * creation, checkVersion fetches the latest version and download decides whether to offer an
 * update or force one.
 */
package com.qualador.shell.qualador.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import apps.activity.base.AppsRootFragmentActivity;
import apps.common.AppsActivityManager;
import apps.common.AppsApplication;
import apps.common.AppsSessionCenter;
import apps.service.AppsUpdateService;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsPushBand;
import apps.utility.AppsSynCallback;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.jpush.android.api.JPushInterface;

import com.qualador.shell.qualador.R;
import com.qualador.shell.qualador.activity.bond.CCBondDetailActivity;
import com.qualador.shell.qualador.activity.bond.CCBondMainFragment;
import com.qualador.shell.qualador.activity.member.CCMemberMainFragment;
import com.qualador.shell.qualador.activity.session.CCSessionLoginActivity;
import com.qualador.shell.qualador.activity.session.CCSessionMeFragment;
import com.qualador.shell.qualador.activity.session.CCSessionRegisterStep1Activity;

import java.util.Map;

public class CCHomeTabContainerActivity extends AppsRootFragmentActivity {

    private FragmentTabHost mTabHost;
    private LayoutInflater inflater;

    /**
     * The four arrays are parallel: entry i of each describes tab i. initMainView loops to
     * framgentArray.length, so the other three must be at least that long, and this order is the
     * index used by the tabIndex broadcast.
     */
    private Class framgentArray[] = { CCHomeMainFragment.class, CCBondMainFragment.class, CCMemberMainFragment.class, CCSessionMeFragment.class };
    private int mImageViewArray[] = { R.drawable.index,R.drawable.zaiquan, R.drawable.zaiquan, R.drawable.zaiquan };
    private String mTextViewArray[] = { "首页", "债权", "催客", "我的催催" };
    private String mTagViewArray[] = { "home", "bond", "member", "session" };

    protected AppsHttpRequest httpRequest = null;
    /**
     * Set from intent extras in onCreate or onNewIntent and consumed by handlePush. param carries
     * the article for the bond detail screen or the message for the logout dialog.
     */
    private boolean fromBondActive = false;
    private boolean fromLogout = false;
    private AppsArticle param = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.activity_main);
        // Each extra is read only when present, so a launch without extras keeps the defaults
        // false and null. The casts expect Boolean values for the flags and an AppsArticle for
        // param.
        if(this.getIntent().getExtras() != null){
            if(this.getIntent().getExtras().get("fromBondActive") != null) {
                this.fromBondActive = (Boolean)this.getIntent().getExtras().get("fromBondActive");
            }
            if(this.getIntent().getExtras().get("fromLogout") != null) {
                this.fromLogout = (Boolean)this.getIntent().getExtras().get("fromLogout");
            }
            if(this.getIntent().getExtras().get("param") != null) {
                this.param = (AppsArticle)this.getIntent().getExtras().get("param");
            }
        }
        this.httpRequest = new AppsHttpRequest(this.getApplicationContext());
        this.initMainView();
        // NoticeIsOn defaults to true when never saved. Turning it off stops AppsUpdateService,
        // including an instance left running from before.
        boolean noticeIsOn = (Boolean) AppsLocalConfig.readConfig(this, "NoticeIsOn", true, AppsLocalConfig.TYPE_BOOLEAN);
        if (noticeIsOn) {
            Intent intent = new Intent();
            intent.setClass(this, AppsUpdateService.class);
            this.startService(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, AppsUpdateService.class);
            this.stopService(intent);
        }
        AppsSessionCenter.isFirstInstalled(this);
        // checkVersion runs one second later through a Handler, after onCreate has returned and
        // the tabs exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, 1000);
        // Registered here and unregistered in onDestroy, so both broadcasts reach this activity
        // for its whole life, including while it is paused.
        this.registerSelectTabBoradcastReceiver(true);
        AppsApplication.getInstance(this).initUserData(AppsSessionCenter.getCurrentMemberId(this), false, null);
        AppsApplication.getInstance(this).initBaseData();
        // The goto extra opens a session screen on top of the tabs: 1 opens login, 2 opens
        // registration, and any other value does nothing. The extra must be an Integer.
        if(this.getIntent().getExtras() != null && this.getIntent().getExtras().get("goto") != null) {
            Integer go = (Integer) this.getIntent().getExtras().get("goto");
            if(go == 1) {
                Intent intent = new Intent(this, CCSessionLoginActivity.class);
                startActivity(intent);
            }else if(go == 2) {
                Intent intent = new Intent(this, CCSessionRegisterStep1Activity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.registerSelectTabBoradcastReceiver(false);
    }

    /**
     * Runs when this existing instance receives a new intent. setIntent makes later getIntent
     * calls, including the resets in handlePush, act on the new intent. As in onCreate, only
     * extras that are present overwrite the fields. onResume follows, so handlePush sees the
     * updated flags.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        if(intent.getExtras() != null) {
            if(intent.getExtras().get("fromBondActive") != null) {
                this.fromBondActive = (Boolean)intent.getExtras().get("fromBondActive");
            }
            if(intent.getExtras().get("fromLogout") != null) {
                this.fromLogout = (Boolean)intent.getExtras().get("fromLogout");
            }
            if(intent.getExtras().get("param") != null) {
                this.param = (AppsArticle)intent.getExtras().get("param");
            }
        }
    }

    /**
     * On every return to the foreground, registers this activity with AppsActivityManager,
     * refreshes user data with true (onCreate passes false), then lets handlePush act on pending
     * flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppsActivityManager.getInstance().setManActivity(this);
        AppsApplication.getInstance(this).initUserData(AppsSessionCenter.getCurrentMemberId(this), true, null);
        AppsLog.e("=-=-==--=-=-=-=-=-=", "|推送服务识别");
        this.handlePush();
    }

    /**
     * Acts on at most one pending push per call, and fromBondActive takes precedence over
     * fromLogout. The work runs 200 ms later. Each branch resets both its field and its intent
     * extra, so the next onResume, which calls this again, does not repeat the work.
     */
    public void handlePush() {
        if(fromBondActive) {
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    // The bond detail opens only for a logged-in user. Notifications are cleared
                    // and the flag is reset either way.
                    if(AppsSessionCenter.isLogin(CCHomeTabContainerActivity.this)) {
                        Intent intent = new Intent(CCHomeTabContainerActivity.this, CCBondDetailActivity.class);
                        intent.putExtra("param", param);
                        startActivity(intent);
                    }
                    JPushInterface.clearAllNotifications(CCHomeTabContainerActivity.this);
                    JPushInterface.clearLocalNotifications(CCHomeTabContainerActivity.this);
                    fromBondActive = false;
                    getIntent().putExtra("fromBondActive", false);
                }
            }, 200);
        }else if(fromLogout) {
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    CustomDialog.Builder builder = new CustomDialog.Builder(CCHomeTabContainerActivity.this);
                    builder.setTitle(R.string.prompt);
                    // The dialog text comes from param, so a fromLogout intent is expected to
                    // carry param as well.
                    builder.setMessage(param.getMsg());
                    builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    JPushInterface.clearAllNotifications(CCHomeTabContainerActivity.this);
                    JPushInterface.clearLocalNotifications(CCHomeTabContainerActivity.this);
                    fromLogout = false;
                    getIntent().putExtra("fromLogout", false);
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds tab index's indicator from the icon and label at the same position. It is inflated
     * without a parent so the tab host can attach it.
     */
    private View getTabItemView(int index){
        View view = inflater.inflate(R.layout.view_base_tab_item, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(mTextViewArray[index]);
        return view;
    }

    /**
     * Must run after setContentView, because it looks up android.R.id.tabhost in that layout.
     * Fragments go into R.id.realtabcontent, and the tags from mTagViewArray are what onTabChanged
     * receives.
     */
    public void initMainView() {
        inflater = LayoutInflater.from(this);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int count = framgentArray.length;
        for(int i = 0; i < count; i++){
            TabHost.TabSpec  tabSpec = mTabHost.newTabSpec(mTagViewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, this.framgentArray[i], null);
        }
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                AppsLog.e("======", "|" + tag);
                // Only the session tab consults AppsSessionCenter.checkDirectLogin; other tab
                // changes are just logged.
                if("session".equals(tag)) {
                    if(!AppsSessionCenter.checkDirectLogin(CCHomeTabContainerActivity.this)) {
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers badgeReceiver once per action, using two filters, or unregisters it. An exception
     * from either path, such as unregistering a receiver that is not registered, is printed
     * instead of propagating out of onCreate or onDestroy.
     */
    public void registerSelectTabBoradcastReceiver(boolean register) {
        try{
            if(register) {
                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("RECEIVE_SELECT_TAB_NOTIFICATION");
                AppsCommonUtil.registerAppReceiver(this, this.badgeReceiver, myIntentFilter);
                myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("RECEIVE_REMOTE_LOGIN");
                AppsCommonUtil.registerAppReceiver(this, this.badgeReceiver, myIntentFilter);
            }else {
                this.unregisterReceiver(this.badgeReceiver);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For RECEIVE_SELECT_TAB_NOTIFICATION, the tabIndex extra must be present, because unboxing a
     * missing one throws. Values 0 to 3 select that tab and any other value is ignored.
     * RECEIVE_REMOTE_LOGIN replaces param with the broadcast's article, shows its message at once,
     * then clears notifications.
     */
    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("RECEIVE_SELECT_TAB_NOTIFICATION")) {
                int tabIndex = (Integer)intent.getExtras().get("tabIndex");
                if(tabIndex == 0) {
                    mTabHost.setCurrentTab(0);
                }else if(tabIndex == 1) {
                    mTabHost.setCurrentTab(1);
                }else if(tabIndex == 2) {
                    mTabHost.setCurrentTab(2);
                }else if(tabIndex == 3) {
                    mTabHost.setCurrentTab(3);
                }
            }else if(action.equals("RECEIVE_REMOTE_LOGIN")){
                param = (AppsArticle)intent.getExtras().get("param");
                CustomDialog.Builder builder = new CustomDialog.Builder(CCHomeTabContainerActivity.this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(param.getMsg());
                builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                JPushInterface.clearAllNotifications(CCHomeTabContainerActivity.this);
                JPushInterface.clearLocalNotifications(CCHomeTabContainerActivity.this);
            }
        }
    };

    @Override
    public void doUpdate() {
        AppsCommonUtil.isApplicationBroughtToBackground(this);
    }

    /**
     * The callback passes values on only when the result map has a version entry. The download,
     * forced and fVersion entries go through objToString and may be absent.
     */
    public void checkVersion() {
        AppsPushBand.getInstance(this).checkVersion(new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object obj) {
                if(obj != null) {
                    Map<String, Object> result = (Map<String, Object>)obj;
                    if(result.get("version") != null) {
                        String version = AppsCommonUtil.objToString(result.get("version"));
                        String url = AppsCommonUtil.objToString(result.get("download"));
                        String forced = AppsCommonUtil.objToString(result.get("forced"));
                        String fversion = AppsCommonUtil.objToString(result.get("fVersion"));
                        download(url, version, forced, fversion);
                    }
                }
            }
        });
    }

    /**
     * Versions are compared as numbers from objToDouble. With app_version 1.2, version 1.3 and a
     * non-empty url, 1.2 < 1.3 and the prompt shows. If forced is "1" and fVersion is also above
     * 1.2, say 1.3, the update is forced; otherwise it may be postponed. With equal versions or an
     * empty url, nothing is shown.
     */
    public void download(String url, String version, String forced, String fversion) {
        double currentVersion = AppsCommonUtil.objToDouble(this.getResources().getString(R.string.app_version));
        double maxVersion = AppsCommonUtil.objToDouble(version);
        double forcedVersion = AppsCommonUtil.objToDouble(fversion);
        if(!AppsCommonUtil.stringIsEmpty(url) && currentVersion < maxVersion) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.prompt);
            builder.setMessage("检测到新版本，是否更新?");
            builder.setPositiveButton("更新版本", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    dialog.dismiss();
                    // A forced update closes the app once the download page is opened
                    if("1".equals(forced) && currentVersion < forcedVersion) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                exit();
                            }
                        }, 1000);
                    }
                }
            });
            CustomDialog dialog = null;
            // Forced case: no negative button and not cancelable, so the update button is the only
            // way out. Otherwise a postpone button just dismisses the dialog, and back may cancel
            // it.
            if("1".equals(forced) && currentVersion < forcedVersion) {
                dialog = builder.create();
                dialog.setCancelable(false);
            }else {
                builder.setNegativeButton("回头再说", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.setCancelable(true);
            }
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
