package apps.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度等待框
 * A spinner above a message on a dark rounded square; show(message) sets the message and shows
 * it. Closing it with Back tells the listener; closing it from code does not.
 */
public class AppsLoadingDialog2 extends Dialog {

	public interface AppsLoadingDialog2Listener {
		void onCancelLoadingDialog2();
	}

	private AppsLoadingDialog2Listener listener;
	private TextView messageTextView;
	private boolean cancelable = true;

	public AppsLoadingDialog2(Context context, AppsLoadingDialog2Listener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xcc000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);
		int padding = (int) (20 * density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth((int) (120 * density));
		layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		messageTextView = new TextView(context);
		messageTextView.setTextColor(Color.WHITE);
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setPadding(0, (int) (10 * density), 0, 0);
		layout.addView(messageTextView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void show(String message) {
		messageTextView.setText(message);
		show();
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		cancelable = flag;
	}

	@Override
	public void onBackPressed() {
		if (cancelable) {
			super.onBackPressed();
			if (listener != null) {
				listener.onCancelLoadingDialog2();
			}
		}
	}
}
