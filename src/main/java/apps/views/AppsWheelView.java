package apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列滚动选择
 * A vertical ScrollView showing offset * 2 + 1 rows; the middle row is the selection. The item
 * list is padded with offset empty rows at each end, so every callback index counts that padding:
 * with offset 1, index 1 is the first real item.
 */
public class AppsWheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int ITEM_HEIGHT_DP = 40;
	private static final int COLOR_SELECTED = 0xff333333;
	private static final int COLOR_NORMAL = 0xffbbbbbb;
	private static final int COLOR_LINE = 0xffdddddd;

	private Context context;
	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int displayItemCount = 3;
	private int selectedIndex = 1;
	private int itemHeight = 0;
	private String extra = "";
	private int lastScrollY = -1;
	/**
	 * A selection made before the rows are laid out cannot scroll yet (ScrollView clamps to the
	 * old content height), so it is kept here and applied in onLayout.
	 */
	private int pendingScrollY = -1;
	private Paint linePaint;
	private OnWheelViewListener onWheelViewListener;

	/**
	 * After a touch ends the view keeps scrolling; this checks every 50 ms and, once the position
	 * has stopped changing, snaps to the nearest row and reports it.
	 */
	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (lastScrollY != y) {
				lastScrollY = y;
				postDelayed(scrollerTask, 50);
				return;
			}
			int divided = y / itemHeight;
			int remainder = y % itemHeight;
			if (remainder == 0) {
				selectedIndex = divided + offset;
			} else if (remainder > itemHeight / 2) {
				selectedIndex = divided + offset + 1;
				smoothScrollTo(0, y - remainder + itemHeight);
			} else {
				selectedIndex = divided + offset;
				smoothScrollTo(0, y - remainder);
			}
			onSeletedCallBack();
		}
	};

	/**
	 * Posted by setSeletion: scrolls to the selected row and reports it. Only the latest
	 * selection runs; setItems drops a pending one.
	 */
	private Runnable selectionTask = new Runnable() {
		@Override
		public void run() {
			int y = (selectedIndex - offset) * itemHeight;
			scrollTo(0, y);
			if (getScrollY() == y) {
				pendingScrollY = -1;
			}
			refreshItemView(y);
			onSeletedCallBack();
		}
	};

	public AppsWheelView(Context context) {
		super(context);
		init(context);
	}

	public AppsWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppsWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setWillNotDraw(false);
		linePaint = new Paint();
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));

		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Rows shown above and below the selected one. Call before setItems.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
		this.displayItemCount = offset * 2 + 1;
		requestLayout();
	}

	/**
	 * Unit appended to every shown row, e.g. "年"; the callback still gets the bare item.
	 */
	public void setExtra(String extra) {
		this.extra = extra == null ? "" : extra;
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			tv.setText(itemText(items.get(i)));
		}
	}

	/**
	 * The list is copied, so the caller may keep changing its own list. Selection goes back to
	 * the first item until setSeletion is called.
	 */
	public void setItems(List<String> list) {
		items.clear();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		removeCallbacks(scrollerTask);
		removeCallbacks(selectionTask);
		pendingScrollY = -1;
		views.removeAllViews();
		for (String item : items) {
			views.addView(createView(item));
		}
		selectedIndex = offset;
		scrollTo(0, 0);
		refreshItemView(0);
	}

	/**
	 * position is the index in the list given to setItems. The wheel scrolls there and then
	 * reports the row to the listener, so a listener set right after this call still hears it.
	 */
	public void setSeletion(int position) {
		selectedIndex = position + offset;
		pendingScrollY = position * itemHeight;
		removeCallbacks(selectionTask);
		post(selectionTask);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private TextView createView(String item) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(COLOR_NORMAL);
		tv.setText(itemText(item));
		return tv;
	}

	private String itemText(String item) {
		if (item == null || item.length() == 0) {
			return "";
		}
		return item + extra;
	}

	private void refreshItemView(int y) {
		int position = y / itemHeight + offset;
		int remainder = y % itemHeight;
		if (remainder > itemHeight / 2) {
			position = position + 1;
		}
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			tv.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	private void onSeletedCallBack() {
		if (onWheelViewListener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * displayItemCount, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingScrollY >= 0) {
			scrollTo(0, pendingScrollY);
			pendingScrollY = -1;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemView(t);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastScrollY = -1;
			removeCallbacks(scrollerTask);
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Two lines mark the selected row; the canvas is in content coordinates, so they follow the
	 * scroll position.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int top = getScrollY() + itemHeight * offset;
		int bottom = top + itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}
}
