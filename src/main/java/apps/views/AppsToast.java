/*
 * Shows a toast centered on screen whose view is inflated from view_base_toast_mesage, holding an
 * image and a text. The first overload fills both. The other two hide the image by setting its
 * height to 0 and drop the text's top margin, one with a caller-given duration and one with
 * Toast.LENGTH_SHORT.
 */
package apps.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualador.shell.qualador.R;

public class AppsToast {

	/**
	 * drawable is a resource id set as the image's background; duration goes unchanged to
	 * setDuration.
	 */
	public static void toast(Activity context, int duration, String msg,
			int drawable) {
		View view = context.getLayoutInflater().inflate(
				R.layout.view_base_toast_mesage, null);
		Toast toast = new Toast(context);

		ImageView toast_image_view = view.findViewById(R.id.toast_image_view);
		TextView toast_text_view = view.findViewById(R.id.toast_text_view);
		toast_image_view.setBackgroundResource(drawable);
		toast_text_view.setText(msg);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}

	public static void toast(Activity context, int duration, String msg) {
		View view = context.getLayoutInflater().inflate(
				R.layout.view_base_toast_mesage, null);
		Toast toast = new Toast(context);

		ImageView toast_image_view = view.findViewById(R.id.toast_image_view);
		TextView toast_text_view = view.findViewById(R.id.toast_text_view);
		// The casts need both views to sit in a LinearLayout in that layout, otherwise
		// ClassCastException.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) toast_image_view.getLayoutParams();
		// Zero height collapses the image so only the text shows.
		p.height = 0;
		toast_image_view.setLayoutParams(p);

		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) toast_text_view.getLayoutParams();
		p1.topMargin = 0;
		toast_text_view.setLayoutParams(p1);

		toast_text_view.setText(msg);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Same as the text-only overload above, with LENGTH_SHORT fixed.
	 */
	public static void toast(final Activity context, String msg) {
		View view = context.getLayoutInflater().inflate(
				R.layout.view_base_toast_mesage, null);
		Toast toast = new Toast(context);

		ImageView toast_image_view = view.findViewById(R.id.toast_image_view);
		TextView toast_text_view = view.findViewById(R.id.toast_text_view);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) toast_image_view.getLayoutParams();
		p.height = 0;
		toast_image_view.setLayoutParams(p);

		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) toast_text_view.getLayoutParams();
		p1.topMargin = 0;
		toast_text_view.setLayoutParams(p1);

		toast_text_view.setText(msg);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
