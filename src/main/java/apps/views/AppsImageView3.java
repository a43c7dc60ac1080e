/*
 * A RelativeLayout that puts a small centered progress spinner under a full-size ImageView and
 * shows the spinner while an image request is pending. Each startLoadImage overload shows the
 * spinner, tags the image view with the list position, and passes the URL, position and image view
 * to an AppsImageLoader synImage overload. That call's callback hides the spinner again. Some
 * overloads also pass the result on to a caller callback or store the loaded object in a caller
 * map keyed by position. Setting a drawable or bitmap directly also hides the spinner, and fitSize
 * resizes the image view to cover a target box while keeping the bitmap's aspect ratio.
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
import apps.utility.AppsImageLoader.ImageCallback;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;

import java.util.Map;

public class AppsImageView3 extends RelativeLayout {

    private ProgressBar progressBar;
    /**
     * Public so callers can reach it directly, but every startLoadImage call overwrites its tag
     * with an Integer position.
     */
    public ImageView imageView;

    private Context context;
    /**
     * One loader per view, shared by every startLoadImage overload.
     */
    private AppsImageLoader imageLoader = new AppsImageLoader();

    public int ImageHeigth = 0;
    public int Imagewidth = 0;

    public AppsImageView3(Context context) {
        super(context);
        initView(context);
    }

    public AppsImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppsImageView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Adds the children in a fixed order: first a full-size layer that centers the spinner, then
     * the ImageView. RelativeLayout draws later children over earlier ones, so the image covers
     * the spinner layer wherever it draws content.
     */
    private void initView(Context context) {
        this.context = context;
        LinearLayout progressBarLinearLayout = new LinearLayout(this.context);
        LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        this.addView(progressBarLinearLayout, params2);
        progressBarLinearLayout.setGravity(Gravity.CENTER);

        // progressBarStyleSmall is passed as the default style attribute, and dip2px turns 20 dp
        // into pixels so the spinner keeps the same physical size on every density. It starts
        // GONE, so nothing spins until a load begins.
        progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                AppsPxUtil.dip2px(this.context, 20),
                AppsPxUtil.dip2px(this.context, 20));
        progressBarLinearLayout.addView(progressBar, params3);
        progressBar.setVisibility(View.GONE);

        imageView = new ImageView(this.context);
        LayoutParams params1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // CENTER draws the bitmap at its own pixel size without scaling. A bitmap larger than the
        // view is cropped to its bounds, which is why fitSize changes the view's size rather than
        // the scale type.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        this.addView(imageView, params1);

        // Alpha zero, so the spinner layer itself draws nothing behind the spinner.
        progressBarLinearLayout.setBackgroundColor(0x00000000);
    }

    /**
     * Sets the background, not the image content. The spinner is hidden because content was
     * supplied directly, but the loader is not called, so a request started earlier can still
     * complete afterwards.
     */
    public void setImageViewBackgroundDrawable(Drawable drawable) {
        imageView.setBackgroundDrawable(drawable);
        stopLoading(true);
    }

    public void setImageViewBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        stopLoading(true);
    }


    /**
     * Order per call: show the spinner, tag the view, then start the request. The spinner is
     * hidden only inside imageLoaded, so it stays visible until the loader invokes that callback.
     */
    public void startLoadImage(final String imageUrl, final int position) {
        stopLoading(false);
        // The tag is set before synImage so it is already in place when the loader receives this
        // view and position.
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, imageUrl, position, imageView, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);

            }
        });
    }

    public void startLoadImage(final String imageUrl, final int position, boolean isSave) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, imageUrl, position, imageView, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);

            }
        });
    }

    /**
     * The spinner is hidden before the caller's callback runs, so that callback sees the final
     * spinner state. A null callback is allowed.
     */
    public void startLoadImage(final String imageUrl, final int position, boolean isSave, final ImageCallback callback) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, imageUrl, position, imageView, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
                if (callback != null) {
                    callback.imageLoaded(obj, imagePath);
                }
            }
        });
    }


    /**
     * Makes the same synImage call as the overload above and forwards to the caller callback the
     * same way.
     */
    public void startLoadImage(final String imageUrl, final int position, boolean isSave, final ImageCallback callback, int optionSize) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, imageUrl, position, imageView, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
                if (callback != null) {
                    callback.imageLoaded(obj, imagePath);
                }
            }
        });
    }


    /**
     * Uses the synImage overload that also takes a default image resource id.
     */
    public void startLoadImage(final String imageUrl, final int position, int defaultImageId, boolean isSave, final ImageCallback callback, int optionSize, boolean rouond) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, imageUrl, position, imageView, defaultImageId, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
                if (callback != null) {
                    callback.imageLoaded(obj, imagePath);
                }
            }
        });
    }

    public void startLoadImage(String sURL, int position, boolean isSave, boolean round) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
            }
        });
    }

    /**
     * Passes the drawable id to the synImage overload that takes an int after the image view.
     */
    public void startLoadImage(String sURL, int position, int drawable) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, drawable, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
            }
        });
    }

    public void startLoadImage(String sURL, int position, int defaultImageId, boolean isSave) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, defaultImageId, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
            }
        });
    }

    /**
     * Records the loaded object under the position as a string. For example, position 3 gives key
     * "3". A later load for the same position replaces the entry. A null map only skips the
     * recording.
     */
    public void startLoadImage(final String sURL, final int position, final Map<String, Object> imageMap) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
                if (imageMap != null) {
                    imageMap.put("" + position, obj);
                }
            }
        });
    }

    /**
     * The cache flag goes into the same boolean slot that other overloads fill with isSave.
     */
    public void startLoadImage(final String sURL, final int position, boolean cache, final Map<String, Object> imageMap) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, cache, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
                if (imageMap != null) {
                    imageMap.put("" + position, obj);
                }
            }
        });
    }

    public void startLoadImage(final String sURL, final int position, int defaultImageId, final Map<String, Object> imageMap) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, defaultImageId, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
                if (imageMap != null) {
                    imageMap.put("" + position, obj);
                }
            }
        });
    }


    /**
     * 适配
     *
     * @param bitmap
     */
    public void fitSize(Bitmap bitmap, int[] size) {
        // size[0] is the target width and size[1] the target height, so the array needs at least
        // two entries.
        int w = size[0];
        int h = size[1];
        float scale = w * 1.0f / (h * 1.0f);

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float bScale = bw * 1.0f / (bh * 1.0f);
        // Chooses a cover fit. If the target is wider than the bitmap, the width is matched;
        // otherwise the height is matched. Example: target 100x50 (scale 2.0) with a 200x200
        // bitmap (bScale 1.0) gives 100x100. Target 50x100 (scale 0.5) with a 200x100 bitmap
        // (bScale 2.0) gives 200x100. The int casts truncate toward zero.
        if (scale > bScale) {
            bw = w;
            bh = (int) (bw / bScale);
        } else {
            bh = h;
            bw = (int) (bh * bScale);
        }
        AppsLog.e("== bitmap1 ==", "" + w + "= " + h + " = " + scale);
        AppsLog.e("== bitmap2 ==", "" + bw + "= " + bh + " = " + bScale + " - " + imageView.getWidth() + " | " + imageView.getHeight());
        // The cast holds because initView added imageView with RelativeLayout params.
        // setLayoutParams makes the new size take effect on the next layout pass.
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = bw;
        params.height = bh;
        imageView.setLayoutParams(params);

    }


    public void startLoadImage(final String sURL, final int position, int defaultImageId, boolean isSave, final Map<String, Object> imageMap) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, defaultImageId, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
                if (imageMap != null) {
                    imageMap.put("" + position, obj);
                }
            }
        });
    }


    public void startLoadImage(String sURL, int position, int defaultImageId, boolean isSave, boolean round) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, defaultImageId, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
            }
        });
    }


    public void startLoadImage(String sURL, int position, int defaultImageId, boolean isSave, int option, boolean rouond) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, defaultImageId, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
            }
        });
    }


    public void startLoadImage(String sURL, int position, boolean isSave, int option, boolean rouond, int cirle) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
            }
        });
    }


    public void startLoadImage(String sURL, int position, int defaultImageId, boolean isSave, int option, boolean rouond, int cirle) {
        stopLoading(false);
        imageView.setTag(new Integer(position));
        imageLoader.synImage(context, sURL, position, imageView, defaultImageId, isSave, new ImageCallback() {
            @Override
            public void imageLoaded(Object obj, String imagePath) {
                stopLoading(true);
            }
        });
    }


    /**
     * true hides the spinner with GONE, so it takes no layout space; false shows it. Every load
     * calls this with false first and with true from its callback.
     */
    public void stopLoading(boolean isGone) {
        progressBar.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }

}
