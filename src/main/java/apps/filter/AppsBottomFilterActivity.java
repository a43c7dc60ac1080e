/*
 * Shows a full-width list of choices at the bottom of the window and returns the picked one to the
 * caller. onCreate reads the "filter" extra to choose the list and the "radio" extra to decide
 * whether a leading blank row hinted 全部 is added, then builds one row per entry with dividers
 * between rows. Tapping a row sets RESULT_OK with the row text under "key" and its position under
 * "index"; tapping cancel or the background closes without setting a result.
 */
package apps.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utility.AppsImageFactory;
import apps.utility.AppsPxUtil;
import apps.utility.AppsUIFactory;

import com.qualador.shell.qualador.R;

@SuppressLint("NewApi")
public class AppsBottomFilterActivity extends Activity {

	private LinearLayout contentLayout;
	private RelativeLayout rootLayout;
	private Button cancelButton;
	/**
	 * Static, so each onCreate overwrites the one value shared by all instances.
	 */
	private static int screenHeight;
	/**
	 * -1 matches no case below, so without a "filter" extra strs stays empty and only the optional
	 * blank row is shown.
	 */
	int type = -1;
	/**
	 * Defaults to true, so the blank 全部 row is added unless the caller passes radio as false.
	 */
	boolean radio = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.filter_bottom_single);
		rootLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.rootLayout);
		contentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.contentLayout);
		cancelButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.cancelButton);
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("filter") != null) {
				type = (Integer) getIntent().getExtras().get("filter");
			}
			if (getIntent().getExtras().get("radio") != null) {
				radio = (Boolean) getIntent().getExtras().get("radio");
			}
		}
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == cancelButton||v == rootLayout) {
					finish();
				} else {
					TextView buttonView = (TextView) v;
					Integer index = (Integer) buttonView.getTag();
					// The result reuses the launching intent, so its original extras, filter and
					// radio included, come back alongside key and index.
					Intent intent = getIntent();
					intent.putExtra("key", buttonView.getText().toString());
					intent.putExtra("index", index);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		};
		cancelButton.setOnClickListener(listener);
		rootLayout.setOnClickListener(listener);

		String[] strs = new String[0];
		
		
		if (type == 1) {
			strs = getResources().getStringArray(R.array.city);
		} else if (type == 2) {
			strs = getResources().getStringArray(R.array.gender);
		} else if (type == 3) {
			strs = new String[] { "分享", "举报" };
		} else if (type == 4) {
			strs = new String[] { "与频道不相关", "虚假广告信息", "违反国家法律" };
		} else if (type == 5) {
			strs = new String[] { "我收藏的项目", "我收藏的资讯", "我收藏的沙龙" };
		} else if (type == 6) {
			strs = new String[] { "新浪微博", "腾讯微博" };
		} else if (type == 7) {
			strs = new String[] { "分享", "保存到相册" };
		} else  if(type==8){
			strs = new String[] { "广告骚扰", "欺诈骗钱", "色情暴力", "违法信息" };
		} else if(type==9){
			strs = new String[] {"分享" };
		}else if(type==10){
			strs = new String[]{"开启","关闭"};
		}else if(type==11){
			strs = new String[]{"开启","关闭"};
		}else if(type==12){
			strs = new String[]{"正在创业","准备创业"};
		}else if(type==13){
			strs = new String[]{"拍照","从相册中选择"};
		}else if(type==14){
			strs = new String[]{"手机号码注册","邮箱注册"};
		}else if(type==15){
			strs = new String[]{"在线支付","货到付款"};
		}else if(type==16){
			strs = new String[]{"不使用","使用"};
		}else if(type==17){
			strs = new String[]{"确认委托","拒绝委托","联系对方"};
		}else if(type==18){
			strs = new String[]{"即时聊天","电话联系"};
		}else if(type==19){
			strs = new String[]{"确认委托","联系对方"};
		}else if(type==20){
			strs = new String[]{"接受邀请","拒绝邀请","联系对方"};
		}
		// The array is one longer when radio is true and noNeedSelectNone is false, and entries
		// then shift up by one: for type 18 with radio true the rows are the blank row at 0, 即时聊天
		// at 1 and 电话联系 at 2, and picking row 0 returns an empty key.
		String[] tempStrs = new String[strs.length + ((noNeedSelectNone() ? false : radio) ? 1 : 0)];
		for (int i = 0; i < strs.length; i++) {
			if (radio && !noNeedSelectNone()) {
				tempStrs[i + 1] = strs[i];
			} else {
				tempStrs[i] = strs[i];
			}
		}
		if (radio && !noNeedSelectNone()) {
			tempStrs[0] = "";
		}
		for (int i = 0; i < tempStrs.length; i++) {
			TextView button = new TextView(this);
			// The tag is the row's position in tempStrs and is returned as index, so it counts the
			// blank row when present.
			button.setTag(new Integer(i));
			button.setPadding(0, 0, 0, 0);
			if (radio && i == 0 && !noNeedSelectNone()) {
				button.setHint("全部");
			}
			button.setGravity(Gravity.CENTER);
			button.setTextSize(16);
			button.setHintTextColor(getResources().getColor(R.color.color_default_darkgray));
			button.setTextColor(getResources().getColor(R.color.color_default_darkgray));
			button.setBackgroundResource(R.drawable.apps_base_text_white_round_bg_selector);
			button.setText(tempStrs[i]);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppsPxUtil.dip2px(this, 44));
			contentLayout.addView(button, p1);
			button.setOnClickListener(listener);
			if (i != tempStrs.length - 1) {
				TextView line = new TextView(this);
				LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppsPxUtil.dip2px(this, 1));
				line.setBackgroundDrawable(
						AppsImageFactory.getInstance().getDrawable(this, R.drawable.apps_base_edit_text_border_shape));
				contentLayout.addView(line, p2);
			}
		}
		// A failure here only prints its stack trace and leaves the built list in place.
		try {
			setFinishOnTouchOutside(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public and returning false, so the blank row depends only on radio; a subclass can override
	 * it to drop that row.
	 */
	public boolean noNeedSelectNone() {
		return false;
	}

	/**
	 * Every close path ends here, so the dialog_exit animation plays whether a row, cancel or the
	 * background was tapped.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.dialog_exit);
	}
}
