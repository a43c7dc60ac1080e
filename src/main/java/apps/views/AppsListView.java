package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be sized to show all its rows, for lists placed inside a ScrollView.
 */
public class AppsListView extends ListView {

	public AppsListView(Context context) {
		super(context);
	}

	public AppsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Measures every row of the adapter and sets the list's height to their sum plus dividers and
	 * padding. Rows are measured at the list's width once it is laid out, so wrapping text counts.
	 */
	public void resetListViewHeightBasedOnChildren() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = adapter.getView(i, null, this);
			listItem.measure(widthSpec, heightSpec);
			totalHeight += listItem.getMeasuredHeight();
		}
		if (count > 1) {
			totalHeight += getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = totalHeight + getPaddingTop() + getPaddingBottom();
		setLayoutParams(params);
	}
}
