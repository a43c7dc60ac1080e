package apps.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			float density = context.getResources().getDisplayMetrics().density;
			int padding = (int) (16 * density);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(8 * density);
			layout.setBackgroundDrawable(background);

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
			messageTextView.setVisibility(progress < remindProgress ? View.VISIBLE : View.GONE);
			layout.addView(messageTextView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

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

			int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
			dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private Button createButton(final SeekBarDialog dialog, String text, int textColor,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setTextColor(textColor);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
