/*
 * Reads its extras in onCreate, finds the views, fills the wheel with a leading "未选择" row followed
 * by each article's name, then tracks the highlighted row. The field selected is shared by the
 * steps: it starts as the incoming article, the wheel listener replaces it on each reported
 * selection, and the confirm button returns it. Until the wheel reports a selection, confirming
 * returns the incoming article unchanged.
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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import apps.utility.AppsLog;
import apps.views.AppsWheelView;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列滚动选择
 * Extras: "filter" (1 fills the wheel), "selected" (the current AppsArticle, preselected by id)
 * and "dataList" (the List<AppsArticle> to choose from). The chosen article, or null for
 * "未选择", goes back as "selected".
 */
@SuppressLint("NewApi")
public class AppsWheelActivity extends Activity {

	public static final String TAG = AppsWheelActivity.class.getSimpleName();

	private AppsWheelView wheelView;
	private List<String> itemList = new ArrayList<String>();
	private List<AppsArticle> dataList = new ArrayList<AppsArticle>();
	private Button button_sure;
	private Button button_cancle;
	private int filter = 0;
	/**
	 * Index in itemList to preselect; it stays 0, the "未选择" row, when no article matches.
	 */
	private int postion = 0;
	private AppsArticle selected = null;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
		setContentView(R.layout.activity_dialog_wheel);
		// Each extra is optional; without "filter" it stays 0 and updateUI leaves the wheel empty.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("filter") != null) {
				// "filter" must be put as an int; another type fails this cast.
				filter = (Integer) getIntent().getExtras().get("filter");
			}
			if (getIntent().getExtras().get("selected") != null) {
				selected = (AppsArticle) getIntent().getExtras().get("selected");
			}
			if (getIntent().getExtras().get("dataList") != null) {
				dataList.addAll((List<AppsArticle>) getIntent().getExtras().get("dataList"));
			}
		}

		// initView must run first, since updateUI and initListener use the views it looks up.
		initView();
		updateUI();
		initListener();
	}

	private void initView() {
		LayoutParams lp = getWindow().getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		wheelView = findViewById(R.id.whellView);
		wheelView.setOffset(1);

		button_sure = findViewById(R.id.sureButton);
		button_cancle = findViewById(R.id.cancelButton);

		try {
			setFinishOnTouchOutside(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initListener() {
		wheelView.setOnWheelViewListener(new AppsWheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				AppsLog.e(TAG, "selectedIndex: " + selectedIndex + ", item: " + item);
				// Index 1 is the "未选择" row; index 2 is dataList[0].
				if (selectedIndex > 1 && selectedIndex - 2 < dataList.size()) {
					// E.g. with dataList [A, B], index 2 gives A and index 3 gives B; indexes 0
					// and 1, or any past the list, give null.
					selected = dataList.get(selectedIndex - 2);
				} else {
					selected = null;
				}
			}
		});

		View.OnClickListener listenr = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == button_sure) {
					Intent intent = getIntent();
					// Writes into the launching intent, so the caller also gets back the filter
					// and dataList it sent; selected is null for "未选择".
					intent.putExtra("selected", selected);
					setResult(RESULT_OK, intent);
					finish();
				} else if (v == button_cancle) {
					// Cancel sets no result, so the caller sees RESULT_CANCELED and keeps its old
					// choice.
					finish();
				}
			}
		};
		button_sure.setOnClickListener(listenr);
		button_cancle.setOnClickListener(listenr);
	}

	public void updateUI() {
		if (filter == 1) {
			itemList.clear();
			itemList.add("未选择");
			for (int i = 0; i < dataList.size(); i++) {
				AppsArticle article = dataList.get(i);
				// Articles are matched by id, so an article with a null id is never preselected;
				// if several match, the last one wins.
				if (selected != null && article.getId() != null && article.getId().equals(selected.getId())) {
					// The +1 skips the "未选择" row at itemList[0].
					postion = i + 1;
				}
				itemList.add(article.getName());
			}
			wheelView.setItems(itemList);
			wheelView.setSeletion(postion); //指定默认选中项
		}
	}

	@Override
	public void finish() {
		// Confirm, cancel and a touch outside all end here, so each plays the dialog_exit
		// animation.
		super.finish();
		// 加载动画
		overridePendingTransition(0, R.anim.dialog_exit);
	}
}
