/*
 * Builds alert-style dialogs entirely in code. Builder.create makes a CustomDialog, gets the white
 * box from createBox, adds the optional bold title and the message, then calls addButtons and
 * showBox in that order; createBox has to run first because it requests the no-title feature,
 * which must happen before showBox sets the content view. The three package-level static helpers
 * are shared with SeekBarDialog so both dialogs look the same. Back presses reach a separate
 * CustomDialogListener, apart from the button listeners.
 */
package apps.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框
 * A white rounded box with a title, a message and up to two buttons (negative left, positive
 * right), built with CustomDialog.Builder. A button without a listener just closes the box.
 */
public class CustomDialog extends Dialog {

	public interface CustomDialogListener {
		void customDialogDidBackPressed(CustomDialog dialog);
	}

	private CustomDialogListener customDialogListener;

	public CustomDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
	}

	public void setCustomDialogListener(CustomDialogListener customDialogListener) {
		this.customDialogListener = customDialogListener;
	}

	/**
	 * Back closes the box as usual (when cancelable) and then tells the listener.
	 */
	@Override
	public void onBackPressed() {
		// Dialog closes the box here only when it is cancelable, but the listener below is told
		// either way.
		super.onBackPressed();
		if (customDialogListener != null) {
			customDialogListener.customDialogDidBackPressed(this);
		}
	}

	/**
	 * The white rounded box that this and SeekBarDialog draw their content in, on a dialog with
	 * no title.
	 */
	static LinearLayout createBox(Dialog dialog) {
		Context context = dialog.getContext();
		// Must come before setContentView in showBox; requesting a window feature after content is
		// set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window leaves only the rounded box visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		// An 8 dp radius, e.g. 24 px at density 3.
		background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
		layout.setBackgroundDrawable(background);
		return layout;
	}

	/**
	 * A line and the row of the buttons given (text not null) under the box's content. A button
	 * with no listener just closes the dialog.
	 */
	static void addButtons(Dialog dialog, LinearLayout layout, String negativeButtonText,
			DialogInterface.OnClickListener negativeButtonClickListener, String positiveButtonText,
			DialogInterface.OnClickListener positiveButtonClickListener) {
		Context context = dialog.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// With both texts null no line or row is added, so the box ends with its message.
		if (positiveButtonText != null || negativeButtonText != null) {
			View line = new View(context);
			line.setBackgroundColor(0xffdddddd);
			layout.addView(line, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(buttonLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (46 * density)));
			if (negativeButtonText != null) {
				// Width 0 with weight 1 lets one button fill the row, or two share it equally
				// around the divider.
				buttonLayout.addView(createButton(dialog, negativeButtonText, 0xff666666,
						negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE),
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			if (positiveButtonText != null && negativeButtonText != null) {
				View divider = new View(context);
				divider.setBackgroundColor(0xffdddddd);
				buttonLayout.addView(divider, new LinearLayout.LayoutParams(
						Math.max(1, (int) density), ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (positiveButtonText != null) {
				buttonLayout.addView(createButton(dialog, positiveButtonText, 0xff2f9bf0,
						positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE),
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}
	}

	static void showBox(Dialog dialog, LinearLayout layout) {
		// Four fifths of the screen width, e.g. 1080 px gives an 864 px box; multiplying before
		// dividing avoids losing the remainder early.
		int width = dialog.getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
		// The width is fixed here and the height follows the content.
		dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private static Button createButton(final Dialog dialog, String text, int textColor,
			final DialogInterface.OnClickListener listener, final int which) {
		Button button = new Button(dialog.getContext());
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(textColor);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A given listener takes over: the click does not close the dialog, so the
				// listener must dismiss it itself.
				if (listener != null) {
					// which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can tell the
					// two buttons apart.
					listener.onClick(dialog, which);
				} else {
					dialog.dismiss();
				}
			}
		});
		return button;
	}

	/**
	 * Holds the options until create; each call to create builds a new dialog from the current
	 * values.
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Starts true, so a touch outside closes the box unless turned off.
		 */
		private boolean canceledOnTouchOutside = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// The string resource is resolved now, not when the dialog is built.
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			LinearLayout layout = createBox(dialog);
			float density = context.getResources().getDisplayMetrics().density;

			if (title != null) {
				TextView titleTextView = new TextView(context);
				titleTextView.setText(title);
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				titleTextView.setTextColor(0xff333333);
				titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
				titleTextView.setGravity(Gravity.CENTER);
				titleTextView.setPadding(0, (int) (16 * density), 0, 0);
				layout.addView(titleTextView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			TextView messageTextView = new TextView(context);
			// The message view is always added, even when no message was set, leaving an empty
			// padded band.
			messageTextView.setText(message);
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			messageTextView.setTextColor(0xff666666);
			messageTextView.setGravity(Gravity.CENTER);
			int padding = (int) (16 * density);
			messageTextView.setPadding(padding, padding, padding, padding);
			layout.addView(messageTextView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			addButtons(dialog, layout, negativeButtonText, negativeButtonClickListener, positiveButtonText,
					positiveButtonClickListener);
			showBox(dialog, layout);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return dialog;
		}
	}
}
