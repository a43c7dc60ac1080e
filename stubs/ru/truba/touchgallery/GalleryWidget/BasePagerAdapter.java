// Stand-in for the TouchGallery library's BasePagerAdapter: only what this app calls.
package ru.truba.touchgallery.GalleryWidget;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a list of image addresses. It tells the item change listener each time a
 * different page becomes the current one, and gives subclasses the tap listener for their pages.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	public interface OnItemChangeListener {

		void onItemChange(int currentPosition);
	}

	public interface OnItemTapListener {

		void onItemTap(View view);
	}

	protected final Context mContext;
	protected final List<String> mResources;
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;
	protected OnItemTapListener mOnItemTapListener;

	public BasePagerAdapter(Context context, List<String> resources) {
		this.mContext = context;
		this.mResources = resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	public void setOnItemTapListener(OnItemTapListener listener) {
		mOnItemTapListener = listener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (mCurrentPosition != position) {
			mCurrentPosition = position;
			if (mOnItemChangeListener != null) {
				mOnItemChangeListener.onItemChange(position);
			}
		}
	}

	@Override
	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
