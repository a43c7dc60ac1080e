/*
 * Builds its two-button sheet in code, with no layout file, and reports the choice only through
 * the activity result and the launching intent.
 */
package apps.filter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qualador.shell.qualador.R;

/**
 * 添加照片
 * A bottom sheet with "添加照片" and "取消". "添加照片" answers RESULT_OK, after which the caller
 * opens its image selector (camera or album); "取消" or a touch outside just closes it.
 */
public class AppsAddPhotosActivity extends Activity {

	private Button button_add;
	private Button button_cancle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizes are given in dp and multiplied by density, e.g. at density 2.0 each button is 100
		// px tall and the gap between them is 12 px.
		float density = getResources().getDisplayMetrics().density;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xfff5f5f5);
		button_add = createButton("添加照片", 0xff333333);
		layout.addView(button_add, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
		button_cancle = createButton("取消", 0xff666666);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
		cancelParams.topMargin = (int) (6 * density);
		layout.addView(button_cancle, cancelParams);
		setContentView(layout);

		// The window is stretched to full width and anchored to the bottom so the activity shows
		// as a sheet rather than a centered dialog.
		LayoutParams lp = getWindow().getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		try {
			setFinishOnTouchOutside(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		View.OnClickListener listenr = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == button_add) {
					// Sends back the intent that started this activity, so the caller gets its own
					// extras back with RESULT_OK.
					setResult(RESULT_OK, getIntent());
					finish();
				} else if (v == button_cancle) {
					// No result is set, so the caller sees the default RESULT_CANCELED.
					finish();
				}
			}
		};
		button_add.setOnClickListener(listenr);
		button_cancle.setOnClickListener(listenr);
	}

	private Button createButton(String text, int textColor) {
		Button button = new Button(this);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(textColor);
		button.setBackgroundColor(Color.WHITE);
		return button;
	}

	@Override
	public void finish() {
		// Both buttons and a touch outside end here, so every way out plays the dialog_exit
		// animation with no enter animation.
		super.finish();
		// 加载动画
		overridePendingTransition(0, R.anim.dialog_exit);
	}
}
