package apps.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 进度等待框
 * AppsLoadingDialog with a message under the spinner; show(message) sets the message and shows
 * it. Closing it with Back tells this listener; closing it from code does not.
 */
public class AppsLoadingDialog2 extends AppsLoadingDialog {

	public interface AppsLoadingDialog2Listener {
		void onCancelLoadingDialog2();
	}

	private AppsLoadingDialog2Listener listener;
	private TextView messageTextView;

	public AppsLoadingDialog2(Context context, AppsLoadingDialog2Listener listener) {
		super(context, null);
		this.listener = listener;
		float density = context.getResources().getDisplayMetrics().density;
		layout.setMinimumWidth((int) (120 * density));
		messageTextView = new TextView(context);
		messageTextView.setTextColor(Color.WHITE);
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setPadding(0, (int) (10 * density), 0, 0);
		layout.addView(messageTextView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show(String message) {
		messageTextView.setText(message);
		show();
	}

	@Override
	void didCancelByBack() {
		if (listener != null) {
			listener.onCancelLoadingDialog2();
		}
	}
}
