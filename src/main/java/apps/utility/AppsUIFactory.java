/*
 * Finds views by id and returns them already typed as the requested widget, searching either the
 * content of an Activity passed as a Context or the subtree of a given View. Overloads that take
 * an OnClickListener also attach it before returning. One shared factory is created lazily by
 * defaultFactory, and it holds no other state, so every method works purely from its arguments.
 */
package apps.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AppsUIFactory {
	/**
	 * The single shared instance, null until the first defaultFactory call.
	 */
	static private AppsUIFactory factory;
	
	private AppsUIFactory() {}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later one.
	 */
	public static AppsUIFactory defaultFactory() {
		if(factory == null) {
			factory = new AppsUIFactory();
		}
		return factory;
	}
	
	/**
	 * Overloads that take a listener throw NullPointerException when the id is not found, because
	 * findViewById returns null. A view of a different type throws ClassCastException.
	 */
	public Button findButtonById(Context context,int buttonId, View.OnClickListener onClickListener) {
		// The Context overloads cast to Activity, so an application or service context throws
		// ClassCastException before any lookup.
		Button button = ((Activity)context).findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}
	
	/**
	 * Unlike the listener overloads, a missing id just returns null here, so callers must check
	 * the result before use.
	 */
	public Button findButtonById(Context context,int buttonId) {
		return ((Activity)context).findViewById(buttonId);
	}
	
	public Button findButtonById(View view,int buttonId, View.OnClickListener onClickListener) {
		// A View lookup searches only that view and its descendants, so an id placed in another
		// branch of the layout comes back as null.
		Button button = view.findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}
	
	public Button findButtonById(View view,int buttonId) {
		return view.findViewById(buttonId);
	}
	
	public LinearLayout findLinearLayoutById(Context context,int linearLayoutId) {
		return ((Activity)context).findViewById(linearLayoutId);
	}
	
	public LinearLayout findLinearLayoutById(View view,int linearLayoutId) {
		return view.findViewById(linearLayoutId);
	}
	
	public LinearLayout findLinearLayoutById(Context context,int linearLayoutId, View.OnClickListener onClickListener) {
		LinearLayout linearLayout = ((Activity)context).findViewById(linearLayoutId);
		linearLayout.setOnClickListener(onClickListener);
		return linearLayout;
	}
	
	public LinearLayout findLinearLayoutById(View view,int linearLayoutId, View.OnClickListener onClickListener) {
		LinearLayout linearLayout = view.findViewById(linearLayoutId);
		linearLayout.setOnClickListener(onClickListener);
		return linearLayout;
	}
	
	public RelativeLayout findRelativeLayoutById(Context context,int relativeLayoutId) {
		return ((Activity)context).findViewById(relativeLayoutId);
	}
	
	public RelativeLayout findRelativeLayoutById(View view,int relativeLayoutId) {
		return view.findViewById(relativeLayoutId);
	}
	
	public RelativeLayout findRelativeLayoutById(Context context,int relativeLayoutId, View.OnClickListener onClickListener) {
		RelativeLayout relativeLayout = ((Activity)context).findViewById(relativeLayoutId);
		relativeLayout.setOnClickListener(onClickListener);
		return relativeLayout;
	}
	
	public RelativeLayout findRelativeLayoutById(View view,int relativeLayoutId, View.OnClickListener onClickListener) {
		RelativeLayout relativeLayout = view.findViewById(relativeLayoutId);
		relativeLayout.setOnClickListener(onClickListener);
		return relativeLayout;
	}

	public ImageView findImageViewById(Context context,int imageViewId) {
		return ((Activity)context).findViewById(imageViewId);
	}
	
	public ImageView findImageViewById(View view,int imageViewId) {
		return view.findViewById(imageViewId);
	}	
	
	public ImageButton findImageButtonById(Context context,int imageButtonId, View.OnClickListener onClickListener) {
		// The ImageButton lookups have no listener-free form, so a plain lookup goes through
		// findImageViewById or findViewById instead.
		ImageButton imageView = ((Activity)context).findViewById(imageButtonId);
		imageView.setOnClickListener(onClickListener);
		return imageView;
	}
	public ImageButton findImageButtonById(View view,int imageButtonId, View.OnClickListener onClickListener ) {
		ImageButton imageView = view.findViewById(imageButtonId);
		imageView.setOnClickListener(onClickListener);
		return imageView;
	}	
	
	public TextView findTextViewById(Context context,int textViewId) {
		return ((Activity)context).findViewById(textViewId);
	}
	
	public TextView findTextViewById(View view,int textViewId) {
		return view.findViewById(textViewId);
	}
	
	public EditText findEditTextById(Context context,int editTextId) {
		return ((Activity)context).findViewById(editTextId);
	}
	
	public EditText findEditTextById(View view,int editTextId) {
		return view.findViewById(editTextId);
	}
	
	public ListView findListViewById(Context context,int listViewId) {
		return ((Activity)context).findViewById(listViewId);
	}
	
	public ListView findListViewById(View view,int listViewId) {
		return view.findViewById(listViewId);
	}
	
	/**
	 * Returns a plain View with no narrowing, so no ClassCastException can arise, whatever widget
	 * the id names.
	 */
	public View findViewById(View view,int id) {
		return view.findViewById(id);
	}
	
	public View findViewById(Context context,int id) {
		return ((Activity)context).findViewById(id);
	}
	
	/**
	 * Accepts any view type, so a click listener can be attached to widgets that have no typed
	 * overload here.
	 */
	public View findViewById(View view,int id,View.OnClickListener onClickListener) {
		View findView = view.findViewById(id);
		findView.setOnClickListener(onClickListener);
		return findView;
	}
	
	public View findViewById(Context context,int id,View.OnClickListener onClickListener) {
		View findView = ((Activity)context).findViewById(id);
		findView.setOnClickListener(onClickListener);
		return findView;
	}
	
	/**
	 * WebView and ScrollView lookups come only without a listener; attaching a click listener to
	 * them goes through the generic findViewById overloads.
	 */
	public WebView findWebViewById(Context context, int id) {
		return ((Activity)context).findViewById(id);
	}
	
	public WebView findWebViewById(View view,int id) {
		return view.findViewById(id);
	}

	public ScrollView findScrollViewById(Context context, int id) {
		return ((Activity)context).findViewById(id);
	}	
	/**
	 * Like every View overload, this works on an inflated layout that is not attached to an
	 * Activity, such as a list row or a dialog body.
	 */
	public ScrollView findScrollViewById(View view,int id) {
		return view.findViewById(id);
	}	
	
}
