/*
 * Pages a horizontal gallery whose page start offsets are kept in pointList and whose page count
 * is subChildCount. Both must be filled before paging, as AppsHorizontalScrollView4GalleryView
 * does in invalidateUI. On release, the horizontal distance since down, measured in dp, chooses a
 * page turn, a tap on the current page or a snap back. Each path scrolls to the chosen offset with
 * a fixed duration of 300. The empty did methods are hooks that subclasses override to learn of
 * selections, taps, moves and releases.
 */
package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import apps.utility.AppsPxUtil;

import java.util.ArrayList;

public class AppsHorizontalScrollView4Gallery extends AppsHorizontalScrollViewEx4Gallery {
    private static final int  SCROLL_FACTOR    = 8;
    
    protected int subChildCount = 0;                                       // 孩子数目
    protected ViewGroup firstChild = null;                                  // 第一个孩子
    private int downX = 0, downY = 0;
    
    public int currentPage = 0;                                    // 当前页在集合中位置
    public int previousCurrentPage = -1;                                    // 上一次选中页在集合中位置
    
    private Context context;
    protected ArrayList<Integer>    pointList = new ArrayList<Integer>();              // 页点位置

    protected ArrayList<View>       pointView = new ArrayList<View>();              // 页面视图
    
    public AppsHorizontalScrollView4Gallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    
    public AppsHorizontalScrollView4Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public AppsHorizontalScrollView4Gallery(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    private void init() {
        setHorizontalScrollBarEnabled(false);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int)ev.getX();
                downY = (int)ev.getY();
                break;
            }
            // There is no break, so a release first calls didUp and then runs the same handling as
            // a cancel.
            case MotionEvent.ACTION_UP:
                didUp();
            	
            case MotionEvent.ACTION_CANCEL: {
                int width = getWidth();
                int spec = width / SCROLL_FACTOR;
                
                int clickMaxX = AppsPxUtil.dip2px(context, 15);
                int clickMaxY = AppsPxUtil.dip2px(context, 5);
                int turnMinX = AppsPxUtil.dip2px(context, 30);
                float distanceX = Math.abs(ev.getX() - downX);
                float distanceY = Math.abs(ev.getY() - downY);
                // With density 2, turnMinX is 60 px. A drag from x 300 to 220 covers 80 px
                // leftward and moves to the next page, while a rightward drag moves back.
                if (distanceX > turnMinX) {
                    if (ev.getX() - downX > 0) {
                        smoothScrollToPrePage();
                    } else {
                        smoothScrollToNextPage();
                    }
                } else if (distanceX >= 0 && distanceX < clickMaxX) {
                	if(distanceY >= 0 && distanceY < clickMaxY) {
                		didClickItem(currentPage);
                	}
                    smoothScrollToCurrent();
                } else {
                    smoothScrollToCurrent();
                }
                // Returning true without calling super keeps the superclass from handling the
                // release or cancel.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
            	didMove();
            	break;
            }
        }
        return super.onTouchEvent(ev);
    }
    
    /**
     * Notifies only when the page differs from the last one reported, and does nothing while
     * pointList is empty.
     */
    private void smoothScrollToCurrent() {
        if (pointList.size() > 0) {
            smoothScrollTo2(pointList.get(currentPage), 0);
	        if (currentPage != previousCurrentPage) {
	            didSelectedItem(currentPage);
	            previousCurrentPage = currentPage;
	        }
        }
    }
    
    private void smoothScrollToNextPage() {
        // At the last page nothing moves and no selection is reported; paging does not wrap.
        if (currentPage < subChildCount - 1) {
            currentPage += 1;
            smoothScrollTo2(pointList.get(currentPage), 0);
            didSelectedItem(currentPage);
            previousCurrentPage = currentPage;
        }
    }
    
    private void smoothScrollToPrePage() {
        if (currentPage > 0) {
            currentPage -= 1;
            smoothScrollTo2(pointList.get(currentPage), 0);
            didSelectedItem(currentPage);
            previousCurrentPage = currentPage;
        }
    }
    
    /**  
     * 切换到下一页
     */
    public void nextPage() {
        smoothScrollToNextPage();
    }
    
    /**
     * 切换到上一页
     */
    public void prePage() {
        smoothScrollToPrePage();
    }

    /**  
     * 转移到特定页面
     */
    public boolean gotoPage(int page, boolean animated) {
        boolean status = false;
        // Out-of-range pages return false and change nothing; a valid page is reported as selected
        // even when it is already current.
        if (page >= 0 && page <= subChildCount - 1) {
            smoothScrollTo2(pointList.get(page), 0, animated);
            currentPage = page;
            didSelectedItem(currentPage);
            previousCurrentPage = currentPage;
            status = true;
        }
        return status;
    }
    
    /**
     * 返回到下一个位置
     */
    public int getNextPosition() {
        // Wraps to 0 after the last entry of pointList, without scrolling; with 5 offsets, page 4
        // gives 0.
        int currentPage = this.currentPage + 1;
        if (currentPage >= pointList.size()) {
            currentPage = 0;
        }
        return currentPage;
    }

    /**
     * 转移到特定页面
     */
    public boolean gotoPage(int page) {
        // Behaves as gotoPage(page, true), since both paths pass 300 to smoothScrollTo.
        boolean status = false;
        if (page >= 0 && page <= subChildCount - 1) {
            smoothScrollTo2(pointList.get(page), 0);
            currentPage = page;
            didSelectedItem(currentPage);
            previousCurrentPage = currentPage;
            status = true;
        }
        return status;
    }
    
    /**
     * 以固定时长平滑滚动
     * @param x
     * @param y
     */
    public void smoothScrollTo2(int x, int y) {
        smoothScrollTo(x, y, 300);
    }

    /**
     * 以固定时长平滑滚动，不带动画时直接跳转
     * @param x
     * @param y
     */
    public void smoothScrollTo2(int x, int y, boolean animated) {
        smoothScrollTo(x, y, animated ? 300 : 0);
    }
    
    /**
     * 选择页面事件
     */
    public void didSelectedItem(int position) {

    }

    /**
     * Receives currentPage, not the child under the finger.
     */
    public void didClickItem(int position) {

    }

    /**
     * Called on every move event before the superclass handles it.
     */
    public void didMove() {

    }

    public void didUp() {

    }
}
