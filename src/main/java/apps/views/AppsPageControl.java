/*
 * A horizontal row of dot buttons that shows which page is current. setPageSize rebuilds one 9 dp
 * ImageButton per page, all drawn with the second drawable id. setCurrentPage then redraws each
 * button: the second id for the matching index and the first id for all others. Drawable ids
 * passed to setPageControlDots are used by later setPageSize and setCurrentPage calls, so set them
 * before building the dots.
 */
package apps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import apps.utility.AppsImageFactory;
import apps.utility.AppsPxUtil;

import com.qualador.shell.qualador.R;

import java.util.ArrayList;
import java.util.List;

public class AppsPageControl extends LinearLayout {
    private List<ImageButton> pageButtons = new ArrayList<ImageButton>();
    private int pageSize = 0;
    private int currentPage = 0;
    /**
     * Index 0 is the non-current dot, and index 1 is the current dot and the look of freshly built
     * dots.
     */
    private int[] pageControlBgids = {R.drawable.index_icon2,
            R.drawable.index_icon1};
    private Bitmap[] topPageControlBitmap = new Bitmap[2];

    private Context context;

    public AppsPageControl(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AppsPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 设置drawable-id
     *
     * @param pageControlBgids
     */
    public void setPageControlDots(int[] pageControlBgids) {
        // The array needs at least two ids, because indexes 0 and 1 are read when dots are built
        // or redrawn.
        this.pageControlBgids = pageControlBgids;
    }

    public void initViews() {
        setGravity(Gravity.CENTER);
        topPageControlBitmap[0] = AppsImageFactory.getInstance().getBitmap(context, pageControlBgids[0]);
        topPageControlBitmap[1] = AppsImageFactory.getInstance().getBitmap(context, pageControlBgids[1]);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        // Clearing both the child views and the list keeps them in step, so list index i always
        // matches dot i.
        this.removeAllViews();
        pageButtons.clear();

        for (int i = 0; i < this.pageSize; i++) {
            ImageButton imageButton = new ImageButton(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppsPxUtil.dip2px(context, 9), AppsPxUtil.dip2px(context,
                    9));

            // Every dot gets an 8 dp left margin, and only the last one also gets an 8 dp right
            // margin. With three pages the row is 8+9+8+9+8+9+8 dp. With one page the i == 0
            // branch wins, so that single dot gets no right margin.
            params.leftMargin = AppsPxUtil.dip2px(context, 8);
            if (i == 0) {

            } else if (i == this.pageSize - 1) {
                params.rightMargin = AppsPxUtil.dip2px(context, 8);
            }
            imageButton.setBackgroundDrawable(new BitmapDrawable(AppsImageFactory.getInstance().getBitmap(context, pageControlBgids[1])));
            pageButtons.add(imageButton);
            this.addView(imageButton, params);
        }

        // INVISIBLE rather than GONE, so an empty control still keeps its place in the layout.
        if (this.pageSize == 0) {
            this.setVisibility(View.INVISIBLE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has an effect only after setPageSize has built the buttons. A page outside 0 to size-1
     * leaves every dot on the first drawable id.
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
        for (int i = 0; i < pageButtons.size(); i++) {
            ImageButton imageButton = pageButtons.get(i);
            if (i == this.currentPage) {
                imageButton.setBackgroundDrawable(new BitmapDrawable(AppsImageFactory.getInstance().getBitmap(context, pageControlBgids[1])));
            } else {
                imageButton.setBackgroundDrawable(new BitmapDrawable(AppsImageFactory.getInstance().getBitmap(context, pageControlBgids[0])));
            }
        }
    }
}
