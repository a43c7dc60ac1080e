/*
 * Overlays an image view on a small centred progress spinner inside a relative layout, and sizes
 * the image view so that a loaded bitmap covers a given container. startLoadImage shows the
 * spinner and hands the request to AppsImageLoader. The loader callback hides the spinner again
 * and passes any non-null bitmap to fitSize. The two direct setters also hide the spinner after
 * applying their image.
 */
package apps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import apps.utility.AppsImageLoader;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;

import java.util.Map;

public class AppsFitnessImageView extends RelativeLayout {
    
    private ProgressBar progressBar;
    public  ImageView   imageView;
    private LinearLayout    imageViewLayout;
    private Context context;
    public int              ImageHeigth = 0;
    public int              Imagewidth = 0;
    private AppsImageLoader imageLoader = new AppsImageLoader();
    
    public AppsFitnessImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    public AppsFitnessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public AppsFitnessImageView(Context context) {
        super(context);
        initView(context);
    }
    
    private void initView(Context context) {
    	this.context = context;

    	// The spinner layer is added first and the image layer second, so both fill this view and
    	// the image layer is drawn on top.
    	LinearLayout progressBarLinearLayout = new LinearLayout(this.context);
		LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(progressBarLinearLayout, params2);
		progressBarLinearLayout.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
		// The spinner is a fixed 20 dp square, converted to pixels for this context, and it stays
		// hidden until a load begins.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(this.context, 20), AppsPxUtil.dip2px(this.context, 20));
		progressBarLinearLayout.addView(progressBar, params3);
		progressBar.setVisibility(View.GONE);
		
		imageView = new ImageView(this.context);
		imageViewLayout = new LinearLayout(this.context);
		LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(imageViewLayout, params1);
		
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageViewLayout.addView(imageView, imageViewParams);
		
		progressBarLinearLayout.setBackgroundColor(0);
    }
    
    public void setImageViewBackgroundDrawable(Drawable drawable) {
		imageView.setBackgroundDrawable(drawable);
		stopLoading(true);
    }
    
    public void setImageViewBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		stopLoading(true);
    }
    
    /**
     * Matches the image view to the bitmap's aspect ratio so it covers the container both ways.
     * The side with the tighter ratio equals the container and the other side overflows.
     * containerSize holds width then height, and the bitmap height must be non-zero.
     */
    public void fitSize(Bitmap bitmap, int[] containerSize) {
    	int w = containerSize[0];
        int h = containerSize[1];
        float scale = w*1.0f/(h*1.0f);
        
        int bW = bitmap.getWidth();
        int bH = bitmap.getHeight();
        float bScale = bW*1.0f/(bH*1.0f);
        
        // A 1080x720 container (1.5) with an 800x800 bitmap (1.0) takes this branch and gets
        // 1080x1080. A 720x1080 container (about 0.67) with a 1600x900 bitmap (about 1.78) takes
        // the else branch and gets height 1080, width 1920.
        if(scale > bScale) {
        	bW = w;
        	bH = (int) (bW/bScale);
        } else {
        	bH = h;
        	bW = (int) (bH * bScale);
        }
        
        AppsLog.e("== bitmap1 ==", w+"= " + h + " = " + scale);
        AppsLog.e("== bitmap2 ==", bW + "= " + bH + " = " + bScale + " - " + imageView.getWidth() + " | " + imageView.getHeight());
        
		// The cast holds because initView added imageView to a LinearLayout with
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		p2.width = bW;
		p2.height = bH;
		imageView.setLayoutParams(p2);
    }

    /**
     * Loads the image while showing the progress bar, then fits it to the container size.
     * @param iconUrl
     */

    public void startLoadImage(String iconUrl, final int position, boolean local, final int[] containerSize) {
    	// Shows the spinner; the callback hides it whether or not a bitmap arrives, and only a
    	// non-null result is cast to Bitmap and sized.
    	stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, iconUrl, position, imageView, local, new AppsImageLoader.ImageCallback() {
            public void imageLoaded(Object obj, String imageUrl) {
            	stopLoading(true);
                if (obj != null) {
                	Bitmap b = (Bitmap)obj;
                	fitSize(b, containerSize);
                }
            }
        });
    }

    /**
     * Loads the image while showing the progress bar, stores the result in the map
     * under the position key, then fits it to the container size.
     * @param iconUrl
     */

    public void startLoadImage(String iconUrl, final int position, boolean local, final Map<String, Object> map, final int[] containerSize) {
    	stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, iconUrl, position, imageView, local, new AppsImageLoader.ImageCallback() {
            public void imageLoaded(Object obj, String imageUrl) {
            	stopLoading(true);
                if (map != null) {
                	 // This runs before the null check, so a null result is still stored under the
                	 // position as a string, for example "3" for position 3.
                	 map.put(position+"", obj);
                }
                if (obj != null) {
                	Bitmap b = (Bitmap)obj;
                	fitSize(b, containerSize);
                }
            }
        });
    }

    /**
     * true hides the spinner and false shows it.
     */
    public void stopLoading(boolean stop) {
        progressBar.setVisibility(stop ? View.GONE : View.VISIBLE);
    }
}
