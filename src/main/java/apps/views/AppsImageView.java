package apps.views;

import android.content.Context;

/**
 * The banner image view: AppsImageView3's spinner-over-image view, loaded with
 * startLoadImage(url, position, isSave).
 */
public class AppsImageView extends AppsImageView3 {

	public AppsImageView(Context context) {
		super(context);
	}
}
