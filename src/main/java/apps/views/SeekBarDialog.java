/*
 * Builds a dialog for picking a percentage, reusing CustomDialog's box, button row and sizing
 * helpers so both dialogs match. create stacks the percent label, a SeekBar from 0 to 100 and the
 * reminder message, then adds the buttons and sets the content. One SeekBar listener keeps the
 * label and the message's visibility in step with each change and forwards the change to the
 * callback.
 */
package apps.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 百分比选择框
 * A percentage (0-100) chosen with a SeekBar, shown above it as "N%". The message is a reminder:
 * it is shown while the value is below the remind progress. Every move is passed to the
 * SeekbarCallBack; the buttons work as in CustomDialog.
 */
public class SeekBarDialog extends Dialog {

	public SeekBarDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
	}

	/**
	 * Both progress and remindProgress start at 0, so without setRemindProgress the test progress
	 * < remindProgress never holds and the message stays hidden.
	 */
	public static class Builder {

		public interface SeekbarCallBack {
			void callBack(SeekBar seekBar, int progress);
		}

		private Context context;
		private String message;
		private int progress = 0;
		private int remindProgress = 0;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private SeekbarCallBack seekbarCallBack;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Not checked here: the SeekBar keeps its value within 0 to 100, while the first label
		 * text uses the number as given.
		 */
		public Builder setProgress(int progress) {
			this.progress = progress;
			return this;
		}

		public Builder setRemindProgress(int remindProgress) {
			this.remindProgress = remindProgress;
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

		public Builder setSeekbarCallBack(SeekbarCallBack seekbarCallBack) {
			this.seekbarCallBack = seekbarCallBack;
			return this;
		}

		public SeekBarDialog create() {
			final SeekBarDialog dialog = new SeekBarDialog(context);
			LinearLayout layout = CustomDialog.createBox(dialog);
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

			final TextView progressTextView = new TextView(context);
			progressTextView.setText(progress + "%");
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			progressTextView.setTextColor(0xff333333);
			progressTextView.setGravity(Gravity.CENTER);
			progressTextView.setPadding(0, padding, 0, 0);
			layout.addView(progressTextView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			SeekBar seekBar = new SeekBar(context);
			seekBar.setMax(100);
			seekBar.setProgress(progress);
			seekBar.setPadding(padding * 2, padding, padding * 2, padding);
			layout.addView(seekBar, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			final TextView messageTextView = new TextView(context);
			messageTextView.setText(message);
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			messageTextView.setTextColor(0xffe84c3d);
			messageTextView.setGravity(Gravity.CENTER);
			messageTextView.setPadding(padding, 0, padding, padding);
			// Same test as in the listener: starting at 20 with a remind progress of 30 opens with
			// the message shown, and dragging to 30 hides it.
			messageTextView.setVisibility(progress < remindProgress ? View.VISIBLE : View.GONE);
			layout.addView(messageTextView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Attached after setProgress, so the starting value is not reported to the callback;
			// only later changes are.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					progressTextView.setText(progress + "%");
					messageTextView.setVisibility(progress < remindProgress ? View.VISIBLE : View.GONE);
					if (seekbarCallBack != null) {
						seekbarCallBack.callBack(seekBar, progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			// The button listeners get only the dialog and which button, not the progress, so a
			// caller that needs the chosen value takes it from the SeekbarCallBack.
			CustomDialog.addButtons(dialog, layout, negativeButtonText, negativeButtonClickListener, positiveButtonText,
					positiveButtonClickListener);
			CustomDialog.showBox(dialog, layout);
			return dialog;
		}
	}
}
