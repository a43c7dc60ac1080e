/*
 * Pages a horizontal scroll view one page width at a time and reports gestures to a listener.
 * Touches are tracked both in onInterceptTouchEvent, which also receives events headed for child
 * views, and in onTouchEvent. Both reset totalX and totalY on down and add each move's step. On
 * release, onTouchEvent compares the last move step and the total drag with fixed limits to turn a
 * page, report a tap or snap back. currentPage is the index that page turns, snaps and listener
 * calls all read, and previousPage follows it after each position update.
 */
package apps.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;

import java.lang.reflect.Method;

/**
 * Paged horizontal scroller where each page is pageWidth pixels wide, the screen width unless
 * setPageWidth changes it. It reports taps, moves, releases and page selection to the listener.
 */
public class AppsHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Every page index is multiplied or divided by this, so it must be non-zero before any
	 * position is computed.
	 */
	int pageWidth = 0;
	/**
	 * Holds the x of the move event before the latest one, so at release mTouchStartX minus
	 * previousX is the last move step, or 0 when nothing moved.
	 */
	float previousX = 0;
	/**
	 * Net finger travel since down, summed from per-move steps and truncated to int at each step.
	 */
	int totalX = 0;
	int totalY = 0;
	boolean dragged = false;
	int currentPage = 0;
	int previousPage = 0;
	/**
	 * Page count used to clamp forward turns; 0 or less leaves them unclamped.
	 */
	int totalSize = 0;
	
	@SuppressLint("NewApi")
	public AppsHorizontalScrollView(Context context) {
		super(context);
        pageWidth = AppsCommonUtil.getScreenWidth(context);
		try {
			// Looked up by reflection so construction still succeeds where the method is missing.
			// getMethod throws rather than returning null, and the catch below handles that.
			Method method = getClass().getMethod("setOverScrollMode", new Class[]{Integer.TYPE});
			if(method != null) {
				method.invoke(this, OVER_SCROLL_NEVER);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public AppsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
        pageWidth = AppsCommonUtil.getScreenWidth(context);
		try {
			Method method = getClass().getMethod("setOverScrollMode", new Class[]{Integer.TYPE});
			if(method != null) {
				method.invoke(this, OVER_SCROLL_NEVER);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public AppsHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        pageWidth = AppsCommonUtil.getScreenWidth(context);
		try {
			Method method = getClass().getMethod("setOverScrollMode", new Class[]{Integer.TYPE});
			if(method != null) {
				method.invoke(this, OVER_SCROLL_NEVER);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		screenScrollOntouch(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	private float mTouchStartX;
	private float mTouchStartY;
	
    /**
     * Handles gestures seen through interception. On release it updates currentPage to the nearest
     * page and reports a tap when the finger moved under 5 px both ways since down.
     */
    private void screenScrollOntouch(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			totalX = 0;
			totalY = 0;
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float touchDistanceX = ev.getX()  - mTouchStartX;
            float touchDistanceY = ev.getY()  - mTouchStartY;
			totalX = (int) (totalX + touchDistanceX);
			totalY = (int) (totalY + touchDistanceY);
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
    		resetPosition();
    		AppsLog.e("UP", "UP" + totalX + " : " + totalY);
    		if(Math.abs(totalX) < 5 && Math.abs(totalY) < 5){
    			if(listener != null) {
    				listener.appsHorizontalScrollViewOnTap(this, currentPage);
    			}
    		}
		}
    }
    
    /**
     * Jumps to page 0 without animation and without notifying the listener; previousPage keeps its
     * old value.
     */
    public void reset() {
    	currentPage = 0;
    	scrollTo(currentPage*pageWidth, 0);
    }
    
    public void startShow() {
    	if(listener != null) {
    		listener.appsHorizontalScrollViewOnItemSelected(this, currentPage);
    	}
    }

    @Override
	public boolean onTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			totalX = 0;
			totalY = 0;
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
			previousX = mTouchStartX;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int width = AppsCommonUtil.getScreenWidth(getContext());
			AppsLog.e("111111", (mTouchStartX - previousX) + " | " + totalX + " | " + width/2);
			// A rightward finger means the previous page. With a 1080 px screen, a last step of 10
			// px passes 7, and a total drag of 600 px passes 540. The half-screen limit uses the
			// screen width, not pageWidth.
			if ((mTouchStartX - previousX) > 7 || totalX > width/2) {
				turnPage(true);
			} else if ((mTouchStartX - previousX) < -7 || totalX < -width/2) {
				turnPage(false);
			} else {
	    		// Neither limit was met, so this recomputes the nearest page and then either
	    		// reports a tap or scrolls back to that page.
	    		calPosition();
	    		if(Math.abs(totalX) < 5 && Math.abs(totalY) < 5){
	    			if(listener != null) {
	    				listener.appsHorizontalScrollViewOnTap(this, currentPage);
	    			}
	    		} else {
	    			resetPosition();
	    			turnTo(currentPage);
	    		}
			}
			// Receives currentPage before a posted turnPage scroll has run, so it still holds the
			// page from before the turn.
			if(listener != null) {
				listener.appsHorizontalScrollViewOnUp(this, currentPage);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float touchDistanceX = ev.getX()  - mTouchStartX;
            float touchDistanceY = ev.getY()  - mTouchStartY;
			totalX = (int) (totalX + touchDistanceX);
			totalY = (int) (totalY + touchDistanceY);
			previousX = mTouchStartX;
				
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
			if(listener != null) {
				listener.appsHorizontalScrollViewOnMove(this, currentPage);
			}
		}
		return super.onTouchEvent(ev);
	}

	public void resetPosition() {
		// Adding half a page rounds to the nearest page. For example, with pageWidth 1080 and
		// scrollX 1700, (1700+540)/1080 gives page 2. pageWidth must be non-zero.
		int scrollX = getScrollX() + pageWidth/2;
		int n = scrollX % pageWidth;
		currentPage = scrollX / pageWidth;
		AppsLog.e("===currentPage===", currentPage + " |");
		if (currentPage > previousPage) {

		} else if(currentPage < previousPage) {

		}
		previousPage = currentPage;
	}
	/**
	 * Sets the page without scrolling and reports it as selected; turnPage calls this from its
	 * posted runnable.
	 */
	public void resetScrollViewPosition(int position) {
		currentPage = position;
		previousPage = currentPage;
		int page = currentPage;
		if (listener != null) {
			listener.appsHorizontalScrollViewOnItemSelected(this, page);
		}
	}

	public void calPosition() {
		int scrollX = getScrollX() + pageWidth/2;
		currentPage = scrollX / pageWidth;
		previousPage = currentPage;
	}

	public void turn(boolean left){
		// left is not read: this reports the current page as selected and animates back to its
		// start.
		int page = currentPage;
		if (listener != null) {
			listener.appsHorizontalScrollViewOnItemSelected(this, page);
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				smoothScrollTo(page * pageWidth, 0);
			}
		}, 0);
	}
	
	
	public void turnPage(boolean left){
		int page = currentPage;
		if(left){
            page -- ;
            // Page 0 is the floor. The upper clamp applies only once totalSize is set, so with
            // totalSize 5 a forward turn from page 4 stays on page 4.
            if (page <= 0) page = 0;
		} else {
			page ++;
			if(page > totalSize - 1 && totalSize > 0){
				page = totalSize - 1;
			}
		}
		// currentPage changes only when the posted runnable runs, through resetScrollViewPosition.
		final int page2 = page;

		// With no delay, the scroll still runs only after the current event has been handled,
		// including the super.onTouchEvent call that follows turnPage there.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				smoothScrollTo(page2 * pageWidth, 0);
				resetScrollViewPosition(page2);
			}
		}, 0);
	}
	
	public void turnTo(int current){
		currentPage = current;
		if (listener != null) {
			listener.appsHorizontalScrollViewOnItemSelected(this, currentPage);
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Reads currentPage when the runnable runs, so a change made before then moves the
				// target.
				smoothScrollTo(currentPage * pageWidth, 0);
			}
		}, 0);
	}
	
	public void setTotalSize(int size){
		AppsLog.e("setTotalSize", "|" + size);
		this.totalSize = size;
	}
	
	public interface AppsHorizontalScrollViewListener {
        void appsHorizontalScrollViewOnTap(AppsHorizontalScrollView p, int currentPage);
        void appsHorizontalScrollViewOnItemSelected(AppsHorizontalScrollView p, int position);
        void appsHorizontalScrollViewOnMove(AppsHorizontalScrollView p, int currentPage);
        void appsHorizontalScrollViewOnUp(AppsHorizontalScrollView p, int currentPage);
    }
    
    private AppsHorizontalScrollViewListener listener;
    
    public void setListener(AppsHorizontalScrollViewListener listener) {
    	this.listener = listener;
    }
}
