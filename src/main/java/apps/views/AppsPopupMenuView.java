/*
 * A PopupWindow that wraps a menu content view, either inflated from a layout id or passed in. It
 * is sized to half the screen width minus 50 dp and has a translucent black background. Helpers
 * look up child views by id inside that content view to set titles, attach click handlers and
 * install a dismiss-on-release touch handler. Clicks are reported through
 * AppsPopupMenuItemClickListener, and dismissal is forwarded to an optional
 * AppsPopupMenuDismissListener. The layout-id constructor makes the popup focusable and
 * outside-touchable; the view constructor makes it not focusable.
 */
package apps.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import apps.utility.AppsPxUtil;

public class AppsPopupMenuView extends PopupWindow {

    
    /**
     * The view that every lookup helper searches, assigned by both constructors.
     */
    private View mMenuView;
    private AppsPopupMenuDismissListener dismissListener;

    /**
     * Inflating with a null parent means the root element's layout_ attributes are not applied.
     * Width example: a 1080 px wide screen at density 3 gives 540 - 150 = 390 px.
     */
    public AppsPopupMenuView(Activity context,int layout) {

        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(layout, null);
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(mMenuView);
        this.setWidth(w / 2 - AppsPxUtil.dip2px(context, 50));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a background drawable set, let a touch outside the
        // popup dismiss it.
        this.setFocusable(true);
        // ARGB black with alpha 0xB0, about 69 percent opaque.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        // dismissListener is read when the popup closes, not when this is set up, so it can be
        // assigned any time before dismissal.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.didMenuDismiss();
                }
            }
        });
    }

    public AppsPopupMenuView(Activity context,View contentView) {

        // The size given here is WRAP_CONTENT, but the width is replaced two lines below with the
        // same half-screen formula as the other constructor.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuView = contentView;
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setWidth(w / 2 - AppsPxUtil.dip2px(context, 50));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, and unlike the layout-id constructor it does not enable outside touch.
        this.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.didMenuDismiss();
                }
            }
        });
    }
    
    public void setMenuAnimationStyle(int style){
        this.setAnimationStyle(style);
    }
    
    /**
     * Any ACTION_UP on the content view closes the popup. The dismissal is posted through a
     * Handler so it runs after the current touch dispatch has finished. Returning true consumes
     * every event the listener receives.
     */
    public void setTouchOverView(final int id){
        if(mMenuView != null){
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int menu_top = mMenuView.findViewById(id).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        new Handler().post(new Runnable() {           
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    }         
                    return true;
                }
            });
        }
    }
    
    public void setMenuFocusable(boolean isFocusable) {
        this.setFocusable(isFocusable);
    }
    
    public void setMenuWidth(int width){
        this.setWidth(width);
    }
    
    public void setMenuHeight(int height){
        this.setHeight(height);
    }
    
    public View getMenuContentView(){
        return mMenuView;
    }
    
    /**
     * id must name a TextView in the content view. The call does nothing if there is no content
     * view.
     */
    public void setMenuItemTextView(int id,String title){
        if(mMenuView != null){
        TextView view = mMenuView.findViewById(id);
        view.setText(title);
        }
    }
    
    /**
     * The click is reported with the clicked view and a null text view.
     */
    public void setItemClickListener(final int id,final AppsPopupMenuItemClickListener listener) {
        if(mMenuView != null){
        final View view = mMenuView.findViewById(id);
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.didMenuItemClick(view, null);
                }
            }
        });
        }
    }

    /**
     * The text view is looked up once, when the listener is registered, and the same instance is
     * passed on every click.
     */
    public void setItemClickListener(final int id,final int textViewId,final AppsPopupMenuItemClickListener listener) {
        if(mMenuView != null){
        final View view = mMenuView.findViewById(id);
        final TextView textview = mMenuView.findViewById(textViewId);
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.didMenuItemClick(view, textview);
                }
            }
        });
        }
    }
    
    /**
     * Unlike the other helpers, this does not check for a null content view.
     */
    public View findMenuViewById(int id){
        return mMenuView.findViewById(id);
    }

    public interface AppsPopupMenuItemClickListener {
        public void didMenuItemClick(View itemView, TextView textView);
    }
    
    public interface AppsPopupMenuDismissListener{
        public void didMenuDismiss();
    }

    public void setDismissListener(
            AppsPopupMenuDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    
}
