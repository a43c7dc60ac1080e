/*
 * Shows a share sheet that sits at the bottom of a full-screen window and lets the user share one
 * AppsArticle. The article comes from the launching intent's extras under the key "params", and
 * its share title, image, content and URL go into a ShareControl set to URL sharing. Taps on the
 * four share rows call the matching ShareControl method, and the cancel button closes the sheet.
 * The activity is its own ShareCallBackListener, so success, failure, cancel and missing-app
 * callbacks each show a toast and close the sheet. Results returned to this activity are passed to
 * the same control.
 */
package com.qualador.shell.qualador.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;
import com.ixlario.sharelib.ShareControl;
import com.ixlario.sharelib.base.listener.ShareCallBackListener;
import com.ixlario.sharelib.constants.ShareConfig;

public class CCShareMenuActivity extends AppsRootActivity implements
		ShareCallBackListener {

	private static final String TAG = "CCShareMenuActivity";

	private LinearLayout shareWeChatePYQLayout;// 分享到微信朋友圈
	private LinearLayout shareWeChateFLayout;// 分享到微信朋友
	private LinearLayout shareWeiboLayout;// 分享到微博
	private LinearLayout shareQQLayout;// 分享到QQ
	private Button cancelBtn;// 取消

	private static int screenHeight;// 屏幕高度

	/**
	 * Built in initData. The click handler and onActivityResult both use it, so it has to exist
	 * before any tap or returned result arrives.
	 */
	private ShareControl control;
	
	/**
	 * Stays null when the intent has no extras or no "params" entry.
	 */
	private AppsArticle params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口格式为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share_menu);
		if (null != this.getIntent().getExtras()) {
			if (null != this.getIntent().getExtras().get("params")) {
				// The cast only works if the caller put an AppsArticle under "params".
				this.params = (AppsArticle) this.getIntent().getExtras().get("params");
			}

		}
		// initListener attaches to the views that initView looks up, so initView must run first.
		// Building control last is fine because clicks are only handled after onCreate returns.
		this.initView();
		this.initListener();
		this.initData();
	}
	
	private void initData() {
		// The share type is URL, so each target gets a link along with the article's title,
		// description and thumbnail.
		control = new ShareControl.Builder(this)
		.setTitle(params.getShareTitle())
		.setThumb(params.getShareImg())
		.setDesc(params.getShareContent())
		.setShareUrl(params.getShareUrl())
		.setShareType(ShareConfig.ShareType.URL)
		.setCallBackListener(this)
		.create();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 初始化控件
	private void initView() {
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// 重新设置窗口宽高
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		shareWeChatePYQLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareWeChatePYQLayout);
		shareWeChateFLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareWeChateFLayout);
		shareWeiboLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareWeiboLayout);
		shareQQLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareQQLayout);
		cancelBtn = AppsUIFactory.defaultFactory().findButtonById(this, R.id.cancel_btn);

	}

	// 初始化监听器
	private void initListener() {
		// All five views share this one listener, which chooses the action by the clicked view's
		// id.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.shareWeChateFLayout:
					control.ShareToWeChat();
					break;
				case R.id.shareWeChatePYQLayout:
					control.ShareToWeChatCircles();
					break;
				case R.id.shareWeiboLayout:
					control.ShareToWeiBo();
					break;
				case R.id.shareQQLayout:
					control.ShareToQQ();
					break;
				case R.id.cancel_btn:
					finish();
					break;
				default:
					break;
				}
			}
		};
		shareWeChateFLayout.setOnClickListener(listener);
		shareWeChatePYQLayout.setOnClickListener(listener);
		shareWeiboLayout.setOnClickListener(listener);
		shareQQLayout.setOnClickListener(listener);
		cancelBtn.setOnClickListener(listener);
	}

	// 退出动画
	@Override
	public void finish() {
		super.finish();
		// Passing 0 as the enter animation gives the screen underneath no animation, while this
		// sheet leaves with dialog_exit. The call has to come right after super.finish() to apply
		// to this transition.
		overridePendingTransition(0, R.anim.dialog_exit);
	}

	@Override
	public void uShareSuccess() {
		// Every share callback ends by calling finish(), so one share attempt, whatever its
		// outcome, closes the sheet.
		Toast.makeText(CCShareMenuActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void uShareFail() {
		Toast.makeText(CCShareMenuActivity.this, "分享失败，请稍后再试", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void uShareCancel() {
		Toast.makeText(CCShareMenuActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
		finish();
	}


	@Override
	public void notInstalledApp(String string) {
		// The message text comes from the share library and is shown as it is.
		Toast.makeText(CCShareMenuActivity.this, string, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	/**
	 * 将返回结果转交给分享控件处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share flow may go through another activity, so its result is handed to control to
		// complete.
		control.onActivityResult(requestCode, resultCode,data);
	}
}
