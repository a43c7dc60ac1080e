/*
 * Treats a view's pressed state as its selected flag, setting clickability alongside it.
 */
package apps.views;

import android.view.View;

public class AppsViewUtil {

	public static void setSelected(View view, boolean selected, boolean clicable) {
		view.setClickable(clicable);
		view.setPressed(selected);
	}

	public static boolean isSelected(View view) {
		return view.isPressed();
	}
}
