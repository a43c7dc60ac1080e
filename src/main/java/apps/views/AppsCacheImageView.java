package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import apps.utility.AppsImageLoader;

/**
 * An ImageView that shows a picture from a URL through AppsImageLoader, which reads the disk
 * cache first and, with isSave, writes a downloaded picture back to it.
 */
public class AppsCacheImageView extends ImageView {

	private AppsImageLoader imageLoader = new AppsImageLoader();

	public AppsCacheImageView(Context context) {
		super(context);
	}

	public AppsCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsCacheImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The tag is set to position before loading; the loader only applies a result while the tag
	 * still matches, so the latest call wins.
	 */
	public void startLoadImage(String imageUrl, int position, boolean isSave) {
		setTag(Integer.valueOf(position));
		imageLoader.synImage(getContext(), imageUrl, position, this, isSave, null);
	}
}
