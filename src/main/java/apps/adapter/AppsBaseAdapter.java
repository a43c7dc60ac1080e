/*
 * Adapts a list of items for a ListView or GridView through ArrayAdapter, keeping the list, an
 * image loader and an optional parent view that can be resized to fit every row. Each constructor
 * stores the list and builds a default image loader. resetHeight builds rows with getView,
 * measures them and writes the total into the parent's layout params. One loading dialog is
 * created on first use, then shown or cancelled by the showLoading2 and stopLoading2 calls.
 */
package apps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import apps.utility.AppsImageLoader;
import apps.views.AppsLoadingDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用数据适配器
 */
public class AppsBaseAdapter<T> extends ArrayAdapter<T> implements AppsLoadingDialog2.AppsLoadingDialog2Listener
{
    protected Context context;

    /**
     * Same list object that is passed to ArrayAdapter, so changes made through either are seen by
     * both.
     */
    protected List<T> dataSource;

    protected View parentView;//父视图, 用于调整父视图大小

    protected AppsImageLoader imageLoader;

    protected int baseOptionSize = 2;

    /**
     * Filled only by setDataSourceViews, which copies the given views in.
     */
    protected List<View> dataSourceViews = new ArrayList<View>();

    public AppsBaseAdapter(Context context, int resource, int textViewResourceId,
                       List<T> objects)
    {
        super(context, resource, textViewResourceId, objects);

        this.context = context;
        this.dataSource = objects;

        initLoader();
    }

    public AppsBaseAdapter(Context context, int resource, int textViewResourceId,
                       List<T> objects, View parentView)
    {
        super(context, resource, textViewResourceId, objects);

        this.context = context;
        this.parentView = parentView;
        this.dataSource = objects;

        initLoader();
    }

    public AppsBaseAdapter(Context context, int textViewResourceId, List<T> objects)
    {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.dataSource = objects;

        initLoader();
    }

    /**
     * Called by every constructor; initLoader(int) can later replace this loader with one built
     * for pixDimens.
     */
    public void initLoader()
    {
        imageLoader = new AppsImageLoader();
    }

    public void initLoader(int pixDimens)
    {
        imageLoader = new AppsImageLoader(pixDimens);
    }

    public void setParentView(View parentView)
    {
        this.parentView = parentView;
    }

    public int resetHeight()
    {
        int totalHeight = 0;
        View listItem = null;
        int count = this.getCount();

        // Each row is built fresh with a null convertView and measured with spec 0, which is
        // UNSPECIFIED, so it reports its natural height.
        for (int i = 0; i < count; i++) {
            listItem = null;

            if (this.parentView instanceof ListView) {
                listItem = this.getView(i, null, (ListView) this.parentView);
            } else if (this.parentView instanceof GridView) {
                listItem = this.getView(i, null, (GridView) this.parentView);
            }

            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        if (this.parentView instanceof ListView) {
            ViewGroup.LayoutParams params = ((ListView) parentView).getLayoutParams();
            // Adds one pixel for each gap between rows: three rows measuring 40 each give 120 + 2
            // = 122.
            params.height = totalHeight + ((count - 1) * 1);

            ((ListView) parentView).setLayoutParams(params);
        } else if (this.parentView instanceof GridView) {
            ViewGroup.LayoutParams params = ((GridView) parentView).getLayoutParams();
            params.height = totalHeight + ((count - 1) * 1);

            ((GridView) parentView).setLayoutParams(params);
        }

        // Returns the summed row heights without the added gap pixels.
        return totalHeight;
    }

    /**
     * Needs parentView to be a ListView, since the casts throw otherwise. Rows are still built and
     * measured, but the height is count times itemHeight, truncated: 5 rows of 48.5 give 242.
     */
    public int resetHeight(double itemHeight)
    {
        View listItem = null;
        int count = this.getCount();

        for (int i = 0; i < count; i++) {
            listItem = this.getView(i, null, (ListView) this.parentView);
            listItem.measure(0, 0);
        }

        ViewGroup.LayoutParams params = ((ListView) parentView).getLayoutParams();
        params.height = (int)(count * itemHeight);

        ((ListView) parentView).setLayoutParams(params);

        return params.height;
    }

    public void setDataSourceViews(List<View> dataSourceViews)
    {
        // Copying instead of keeping the caller's list means later edits to that list do not reach
        // the adapter.
        this.dataSourceViews.clear();
        this.dataSourceViews.addAll(dataSourceViews);
    }

    public void destroyBitmaps()
    {
        this.imageLoader.destroyBitmaps();
    }


    /**
     * 数据请求中加载控件
     */
    AppsLoadingDialog2 loadingDialog2;

    public void showLoading2(Context context, String msg)
    {
        // The dialog is created once with the first context and listener; later calls reuse it
        // even if they pass others.
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        // Keeps the current message when the dialog is already visible.
        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show(msg);
        }
    }

    public void showLoading2(Context context, String msg, AppsLoadingDialog2.AppsLoadingDialog2Listener listener)
    {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, listener);
        }

        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show(msg);
        }
    }

    public void showLoading2(Context context)
    {
        if (loadingDialog2 == null) {
            loadingDialog2 = new AppsLoadingDialog2(context, this);
        }

        if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
    }

    /**
     * Does nothing if the dialog is hidden or was never shown.
     */
    public void stopLoading2()
    {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            // cancel keeps the instance, so the next showLoading2 shows it again instead of
            // building a new one.
            loadingDialog2.cancel();
        }
    }

    /**
     * Empty by default; the overloads without a listener register this adapter with the dialog, so
     * subclasses override this to react.
     */
    @Override
    public void onCancelLoadingDialog2()
    {

    }
}
