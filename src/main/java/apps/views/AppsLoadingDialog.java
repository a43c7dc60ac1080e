/*
 * Builds the loading dialog's view in code on an untitled, transparent window: a centred vertical
 * LinearLayout with a mostly opaque dark rounded background holding a ProgressBar. The layout
 * field is package-visible so AppsLoadingDialog2 can add its message beneath the spinner. The
 * cancelable flag copies what setCancelable was given, so onBackPressed can decide whether Back
 * may close the dialog and fire the callback.
 */
package apps.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 等待框
 * A spinner on a dark rounded square. Closing it with Back tells the listener; closing it from
 * code (cancel or dismiss) does not. AppsLoadingDialog2 adds a message under the spinner.
 */
public class AppsLoadingDialog extends Dialog {

	public interface AppsLoadingDialogListener {
		void onCancelLoadingDialog();
	}

	private AppsLoadingDialogListener listener;
	/**
	 * Starts true, matching a new Dialog, which can be cancelled until told otherwise.
	 */
	private boolean cancelable = true;
	final LinearLayout layout;

	public AppsLoadingDialog(Context context, AppsLoadingDialogListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		float density = context.getResources().getDisplayMetrics().density;

		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		// Alpha 0xcc is 204 of 255, about 80% opaque.
		background.setColor(0xcc000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);
		int padding = (int) (20 * density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		cancelable = flag;
	}

	@Override
	public void onBackPressed() {
		// When not cancelable, Back is swallowed: the dialog stays open and no listener is told.
		if (cancelable) {
			super.onBackPressed();
			didCancelByBack();
		}
	}

	/**
	 * Package-private so AppsLoadingDialog2 can override it and call its own listener instead of
	 * this one.
	 */
	void didCancelByBack() {
		if (listener != null) {
			listener.onCancelLoadingDialog();
		}
	}
}
