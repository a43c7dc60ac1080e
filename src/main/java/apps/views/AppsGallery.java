package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that moves one page per fling, for the guide pages. A forward fling on the last page
 * cannot move any further; it tells the listener that the gallery is about to be left.
 */
public class AppsGallery extends Gallery {

	public interface AppsGalleryListener {
		void appsGalleryWillDisappear(AppsGallery gallery);
	}

	private AppsGalleryListener listener;

	public AppsGallery(Context context) {
		super(context);
	}

	public AppsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(AppsGalleryListener listener) {
		this.listener = listener;
	}

	/**
	 * A finger moving left (negative velocity) goes to the next page, moving right to the previous
	 * one.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (velocityX < 0) {
			if (getAdapter() != null && getSelectedItemPosition() >= getAdapter().getCount() - 1) {
				if (listener != null) {
					listener.appsGalleryWillDisappear(this);
				}
			} else {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			}
		} else if (velocityX > 0) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		}
		return true;
	}
}
