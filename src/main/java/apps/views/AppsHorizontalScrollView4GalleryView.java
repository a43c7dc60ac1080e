/*
 * Holds gallery pages in one horizontal LinearLayout inside the scroller and turns paging hooks
 * into listener calls. addView puts each page into that container and records it in pointView.
 * invalidateUI then derives pointList offsets and subChildCount from the pages' layout widths, so
 * pages must be added first and paging needs invalidateUI to have run. On each selection the
 * listener is asked for the views of the selected page and its neighbours before the selection
 * itself is reported.
 */
package apps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AppsHorizontalScrollView4GalleryView extends AppsHorizontalScrollView4Gallery {    
    private LinearLayout containerLayout;
    private Context context;
    
    public AppsHorizontalScrollView4GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    public AppsHorizontalScrollView4GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
    public AppsHorizontalScrollView4GalleryView(Context context) {
        this(context, null);
        // this(context, null) has already run initialize, and the null check there keeps this
        // second call from adding another container.
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        if (containerLayout == null) {
        	containerLayout = new LinearLayout(this.context);
	        containerLayout.setOrientation(LinearLayout.HORIZONTAL);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	        // The two-argument addView is not overridden in this class, so the container goes to
	        // the scroll view itself rather than into containerLayout.
	        addView(containerLayout, params);
        }
    }
    
    /**
     * 添加视图
     * @param view
     */
    @Override
    public void addView(View view) {
        // Removing first moves a view that is already in the container to the end, but pointView
        // still gains a second entry for it.
        containerLayout.removeView(view);
        containerLayout.addView(view);
        pointView.add(view);
    }

    /**
     * 清空视图
     */
    public void clearViews() {
        // subChildCount keeps its old value until invalidateUI runs again.
        containerLayout.removeAllViews();
        pointView.clear();
        pointList.clear();
    }

    /**
     * 移除视图
     */
    @Override
    public void removeView(View view) {
        // Only the container changes; pointView and pointList keep the view's entry and offset.
        containerLayout.removeView(view);
    }

    /**
     * 根据各视图宽度计算每页的滚动位置
     */
    public void invalidateUI() {
        firstChild = (ViewGroup)getChildAt(0);
        subChildCount = pointView.size();
        int n = 0; // 记录每页上一页面的右坐标
        for (int i = 0; i < pointView.size(); i++) {
            View v = pointView.get(i);
            // Offsets are running sums of layout widths, so widths 300, 300 and 400 give 0, 300
            // and 600. The widths must be explicit pixels, because the wrap and match constants
            // are negative. pointList is appended to, so calling this again without clearViews
            // leaves the old offsets first.
            pointList.add(n);
            int width = v.getLayoutParams().width;
            n += width;
        }
    }
    
    @Override
    public void didSelectedItem(int position) {
    	
        // For position 0 with three pages, views 0 and 1 are requested, then selection 0 is
        // reported.
        if(position <= pointList.size() - 1 && listener != null){
            listener.appsHorizontalScrollView4GalleryViewGetView(this, position);
        }
    	
    	if(position-1 <= pointList.size()-1 && position-1 >= 0 && listener != null){
    		listener.appsHorizontalScrollView4GalleryViewGetView(this, position-1);
    	}
    	
    	if(position+1 <= pointList.size()-1 && position+1 >= 0 && listener != null) {
    		listener.appsHorizontalScrollView4GalleryViewGetView(this, position+1);
    	}
    	
    	if(listener != null) {
    		listener.appsHorizontalScrollView4GalleryViewDidSelected(this, position);
    	}
    }

    @Override
    public void didClickItem(int position){
    	    if(listener != null){
            listener.appsHorizontalScrollView4GalleryViewDidClick(this, position);
        }
    }

    @Override
    public void didUp(){
    	if(listener != null){
    	    listener.appsHorizontalScrollView4GalleryViewOnUp(this);
    	}
    }

    @Override
    public void didMove() {
    	if(listener != null){
    	    listener.appsHorizontalScrollView4GalleryViewOnMove(this);
    	}
    }

    public void reset(){
    	currentPage = 0;
        // With pages present, gotoPage already calls didSelectedItem, so the call below makes the
        // listener hear about page 0 twice.
        gotoPage(currentPage, false); 
        didSelectedItem(currentPage);
    }

    /**
     * Reports the current page without requesting any views.
     */
    public void startShow() {
    	if(listener != null){
    	    listener.appsHorizontalScrollView4GalleryViewDidSelected(this, currentPage);
    	}
    }


	public void turnTo(int position) { 
		// gotoPage sets currentPage only when position is a page.
		gotoPage(position);
	}
    
    public interface AppsHorizontalScrollView4GalleryViewListener {
        void appsHorizontalScrollView4GalleryViewOnUp(AppsHorizontalScrollView4GalleryView p);
        void appsHorizontalScrollView4GalleryViewOnMove(AppsHorizontalScrollView4GalleryView p);
        void appsHorizontalScrollView4GalleryViewGetView(AppsHorizontalScrollView4GalleryView p, int position);
        void appsHorizontalScrollView4GalleryViewDidSelected(AppsHorizontalScrollView4GalleryView p, int position);
        void appsHorizontalScrollView4GalleryViewDidClick(AppsHorizontalScrollView4GalleryView p, int position);
    }
    
    private AppsHorizontalScrollView4GalleryViewListener listener;
    
    public void setAppsHorizontalScrollView4GalleryViewListener(AppsHorizontalScrollView4GalleryViewListener listener) {
    	this.listener = listener;
    }
}
