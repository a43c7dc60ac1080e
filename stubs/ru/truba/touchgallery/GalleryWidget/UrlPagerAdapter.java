// Stand-in for the TouchGallery library's UrlPagerAdapter: only what this app calls.
package ru.truba.touchgallery.GalleryWidget;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import apps.utility.AppsImageLoader;

/**
 * One full-page ImageView per image address. Images come through the app's AppsImageLoader,
 * which keeps each downloaded image in its "cachedImages" folder. A tap on a page goes to the
 * item tap listener.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	private AppsImageLoader imageLoader = new AppsImageLoader();
	private boolean destroyed = false;

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemTapListener != null) {
					mOnItemTapListener.onItemTap(v);
				}
			}
		});
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		String url = mResources.get(position);
		Object cached = imageLoader.loadBitmap(mContext, url, url, new AppsImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Object obj, String imageUrl) {
				if (!destroyed && obj != null) {
					imageView.setImageBitmap((Bitmap) obj);
				}
			}
		});
		if (cached != null) {
			imageView.setImageBitmap((Bitmap) cached);
		}
		return imageView;
	}

	/**
	 * Drops the loaded images; loads still running are not shown any more.
	 */
	public void destroy() {
		destroyed = true;
		imageLoader.imageCache.clear();
	}
}
