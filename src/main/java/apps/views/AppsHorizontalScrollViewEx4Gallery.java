/*
 * Gives a HorizontalScrollView a smooth scroll of chosen length by animating its scrollX and
 * scrollY properties together with one ObjectAnimator, which sets both on each frame from the
 * current position to the target.
 */
package apps.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose smooth scroll takes a duration; 0 jumps at once.
 */
public class AppsHorizontalScrollViewEx4Gallery extends HorizontalScrollView {

	public AppsHorizontalScrollViewEx4Gallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AppsHorizontalScrollViewEx4Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsHorizontalScrollViewEx4Gallery(Context context) {
		super(context);
	}

	public void smoothScrollTo(int x, int y, int duration) {
		// Negative durations take the immediate path too, since an animator does not accept a
		// negative duration.
		if (duration <= 0) {
			scrollTo(x, y);
			return;
		}
		ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", x),
				PropertyValuesHolder.ofInt("scrollY", y)).setDuration(duration).start();
	}
}
