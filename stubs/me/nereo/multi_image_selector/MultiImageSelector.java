// Stand-in for the MultiImageSelector library's MultiImageSelector: only what this app calls.
package me.nereo.multi_image_selector;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;

/**
 * Collects the picker settings and opens MultiImageSelectorActivity, which answers with the chosen
 * file paths under MultiImageSelectorActivity.EXTRA_RESULT ("select_result").
 */
public class MultiImageSelector {

	private boolean showCamera = true;
	private int maxCount = 9;
	private int mode = MultiImageSelectorActivity.MODE_MULTI;
	private ArrayList<String> originList;

	private MultiImageSelector() {
	}

	public static MultiImageSelector create(Activity activity) {
		return new MultiImageSelector();
	}

	public MultiImageSelector showCamera(boolean show) {
		showCamera = show;
		return this;
	}

	public MultiImageSelector count(int count) {
		maxCount = count;
		return this;
	}

	public MultiImageSelector single() {
		mode = MultiImageSelectorActivity.MODE_SINGLE;
		return this;
	}

	public MultiImageSelector multi() {
		mode = MultiImageSelectorActivity.MODE_MULTI;
		return this;
	}

	/** Paths shown as already chosen when the picker opens. */
	public MultiImageSelector origin(ArrayList<String> images) {
		originList = images;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
		if (originList != null) {
			intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, originList);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
