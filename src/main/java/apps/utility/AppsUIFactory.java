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

/**
 * Typed view lookups. Context overloads cast to Activity, so a non-Activity context throws
 * ClassCastException. View overloads search only that view's subtree.
 */
public class AppsUIFactory {
	static private AppsUIFactory factory;
	
	private AppsUIFactory() {}
	
	/**
	 * Created on first use and reused afterwards.
	 */
	public static AppsUIFactory defaultFactory() {
		if(factory == null) {
			factory = new AppsUIFactory();
		}
		return factory;
	}
	
	/**
	 * Overloads that take a listener throw NullPointerException when the id is not found, because
	 * findViewById returns null. The cast throws ClassCastException if the view has a different
	 * type.
	 */
	public Button findButtonById(Context context,int buttonId, View.OnClickListener onClickListener) {
		Button button = (Button) ((Activity)context).findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}
	
	/**
	 * Overloads without a listener return null for an unknown id instead of throwing.
	 */
	public Button findButtonById(Context context,int buttonId) {
		Button button = (Button) ((Activity)context).findViewById(buttonId);
		return button;
	}
	
	public Button findButtonById(View view,int buttonId, View.OnClickListener onClickListener) {
		Button button = (Button) view.findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}
	
	public Button findButtonById(View view,int buttonId) {
		Button button = (Button) view.findViewById(buttonId);
		return button;
	}
	
	public LinearLayout findLinearLayoutById(Context context,int linearLayoutId) {
		LinearLayout linearLayout = (LinearLayout) ((Activity)context).findViewById(linearLayoutId);
		return linearLayout;
	}
	
	public LinearLayout findLinearLayoutById(View view,int linearLayoutId) {
		LinearLayout linearLayout = (LinearLayout) view.findViewById(linearLayoutId);
		return linearLayout;
	}
	
	public LinearLayout findLinearLayoutById(Context context,int linearLayoutId, View.OnClickListener onClickListener) {
		LinearLayout linearLayout = (LinearLayout) ((Activity)context).findViewById(linearLayoutId);
		linearLayout.setOnClickListener(onClickListener);
		return linearLayout;
	}
	
	public LinearLayout findLinearLayoutById(View view,int linearLayoutId, View.OnClickListener onClickListener) {
		LinearLayout linearLayout = (LinearLayout) view.findViewById(linearLayoutId);
		linearLayout.setOnClickListener(onClickListener);
		return linearLayout;
	}
	
	public RelativeLayout findRelativeLayoutById(Context context,int relativeLayoutId) {
		RelativeLayout relativeLayout = (RelativeLayout) ((Activity)context).findViewById(relativeLayoutId);
		return relativeLayout;
	}
	
	public RelativeLayout findRelativeLayoutById(View view,int relativeLayoutId) {
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(relativeLayoutId);
		return relativeLayout;
	}
	
	public RelativeLayout findRelativeLayoutById(Context context,int relativeLayoutId, View.OnClickListener onClickListener) {
		RelativeLayout relativeLayout = (RelativeLayout) ((Activity)context).findViewById(relativeLayoutId);
		relativeLayout.setOnClickListener(onClickListener);
		return relativeLayout;
	}
	
	public RelativeLayout findRelativeLayoutById(View view,int relativeLayoutId, View.OnClickListener onClickListener) {
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(relativeLayoutId);
		relativeLayout.setOnClickListener(onClickListener);
		return relativeLayout;
	}

	public ImageView findImageViewById(Context context,int imageViewId) {
		ImageView imageView = (ImageView) ((Activity)context).findViewById(imageViewId);
		return imageView;
	}
	
	public ImageView findImageViewById(View view,int imageViewId) {
		ImageView imageView = (ImageView) view.findViewById(imageViewId);
		return imageView;
	}	
	
	/**
	 * ImageButton lookups exist only with a listener, so a missing id always throws here.
	 */
	public ImageButton findImageButtonById(Context context,int imageButtonId, View.OnClickListener onClickListener) {
		ImageButton imageView = (ImageButton) ((Activity)context).findViewById(imageButtonId);
		imageView.setOnClickListener(onClickListener);
		return imageView;
	}
	public ImageButton findImageButtonById(View view,int imageButtonId, View.OnClickListener onClickListener ) {
		ImageButton imageView = (ImageButton) view.findViewById(imageButtonId);
		imageView.setOnClickListener(onClickListener);
		return imageView;
	}	
	
	public TextView findTextViewById(Context context,int textViewId) {
		TextView textView = (TextView) ((Activity)context).findViewById(textViewId);
		return textView;
	}
	
	public TextView findTextViewById(View view,int textViewId) {
		TextView textView = (TextView) view.findViewById(textViewId);
		return textView;
	}
	
	public EditText findEditTextById(Context context,int editTextId) {
		EditText editText = (EditText) ((Activity)context).findViewById(editTextId);
		return editText;
	}
	
	public EditText findEditTextById(View view,int editTextId) {
		EditText editText = (EditText) view.findViewById(editTextId);
		return editText;
	}
	
	public ListView findListViewById(Context context,int listViewId) {
		ListView listView = (ListView) ((Activity)context).findViewById(listViewId);
		return listView;
	}
	
	public ListView findListViewById(View view,int listViewId) {
		ListView listView = (ListView) view.findViewById(listViewId);
		return listView;
	}
	
	/**
	 * No cast is done, so any view type is accepted. The result is null when the id is absent.
	 */
	public View findViewById(View view,int id) {
		View findView = view.findViewById(id);
		return findView;
	}
	
	public View findViewById(Context context,int id) {
		View findView = ((Activity)context).findViewById(id);
		return findView;
	}
	
	/**
	 * Throws NullPointerException when the id is absent, since the listener is set without a
	 * check.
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
	
	public WebView findWebViewById(Context context, int id) {
		WebView webview = (WebView)((Activity)context).findViewById(id);
		return webview;
	}
	
	public WebView findWebViewById(View view,int id) {
		WebView webview = (WebView) view.findViewById(id);
		return webview;
	}

	public ScrollView findScrollViewById(Context context, int id) {
		ScrollView scrollview = (ScrollView)((Activity)context).findViewById(id);
		return scrollview;
	}	
	public ScrollView findScrollViewById(View view,int id) {
		ScrollView scrollview = (ScrollView) view.findViewById(id);
		return scrollview;
	}	
	
}
