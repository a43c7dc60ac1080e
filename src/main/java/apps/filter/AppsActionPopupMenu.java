/*
 * Builds and shows an action menu in a popup anchored to a view. The constructor inflates the menu
 * layout, wraps it in an AppsPopupMenuView and looks up the row container; show then stores the
 * menu type, rebuilds the rows for that type and places the popup. A row click reports the stored
 * type and the row's index to the registered listener and then closes the popup.
 */
package apps.filter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;
import apps.views.AppsPopupMenuView;

import com.qualador.shell.qualador.R;

public class AppsActionPopupMenu {

	/**
	 * Type codes passed to show; any other value builds no rows.
	 */
	public static final int POPUP_MENU_ACTION_SHARE = 1;//分享
	public static final int POPUP_MENU_ACTION_SHARE_AND_REPORT = 2;//分享 举报
	private Context context;
	private AppsPopupMenuView popupMenuView;
	private View contentView;
	private LinearLayout containerLayout;
	private LinearLayout contentLayout;
	/**
	 * Set only by show and read by setContent and the click listener, so clicks always report the
	 * type of the most recent show call.
	 */
	private int type = 0;
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	/**
	 * The context is cast to Activity here and again for the width, so passing any other kind of
	 * Context throws ClassCastException.
	 */
	public AppsActionPopupMenu(Context context) {
		this.context = context;
		//动态加载视图
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_pop_up_menu, null);
		
		//实例化加载视图到弹窗里
		popupMenuView = new AppsPopupMenuView((Activity) context, contentView);
		// 需要设置一下此参数，点击外边可消失
		popupMenuView.setFocusable(true);
			//设置弹窗的动画 
		popupMenuView.setAnimationStyle(R.style.popTopMenuStyle);
		
		// The width set next is half the screen width minus dip2px(context, 30): on a 1080 px
		// screen where dip2px returns 90 it is 540 - 90 = 450 px.
		popupMenuView.setOutsideTouchable(true);
	
		//设置弹框的宽度
		popupMenuView.setWidth(((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() / 2-AppsPxUtil.dip2px(context, 30));
		//设置弹框的背景
		popupMenuView.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.shadow_dark));
		popupMenuView.setTouchOverView(R.id.containerLayout);
		init();//初始化
	}
	
	/**
	 * Must run after popupMenuView exists, because both layouts are found through it, and
	 * setContent needs contentLayout set here.
	 */
	private void init() {
		containerLayout = (LinearLayout)popupMenuView.findMenuViewById(R.id.containerLayout);//最大的视图
		contentLayout = (LinearLayout) popupMenuView.findMenuViewById(R.id.contentLayout);//添加cell的视图
	}
	/**
	 * Clears contentLayout first, so repeated show calls replace the old rows instead of stacking
	 * them.
	 */
	private void setContent() {
		contentLayout.removeAllViews();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onItemClickListener != null){
					// The index is the tag set on each row below, counted from 0 in the order of
					// strs; the popup is dismissed even when no listener is registered.
					onItemClickListener.OnClick(type, (Integer) view.getTag());
				}
				popupMenuView.dismiss();
			}
		};

		String[] strs = new String[0];
		int[] ids = new int[0];
		if (type == AppsActionPopupMenu.POPUP_MENU_ACTION_SHARE) {
			strs = new String[] { "分享" };
			ids = new int[] { R.drawable.list_menu_share};
		} else if (type == AppsActionPopupMenu.POPUP_MENU_ACTION_SHARE_AND_REPORT) {
			strs = new String[] { "分享","举报" };
			ids = new int[] { R.drawable.list_menu_share, R.drawable.list_menu_report};
		} 
		LayoutInflater mInflater = LayoutInflater.from(context);
		for (int i = 0; i < strs.length; i++) {
			View view = mInflater.inflate(R.layout.view_popup_menu_cell, null);
			view.setTag(i);
			ImageView menuImageView = view.findViewById(R.id.menuImageView);
			menuImageView.setBackgroundResource(ids[i]);
			TextView menuTextView = view.findViewById(R.id.menuTextView);
			menuTextView.setText(strs[i]);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, AppsPxUtil.dip2px(context, 44));
			contentLayout.addView(view, p1);
			view.setOnClickListener(listener);
			// A divider goes between rows but not after the last, so the two-row menu gets one
			// divider and the one-row menu none.
			if (i != strs.length - 1) {
				AppsLog.e("=====", "|OK");
				LinearLayout line = new LinearLayout(context);
				LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, AppsPxUtil.px2dip(context, 2));
				p2.leftMargin = AppsPxUtil.dip2px(context, 15);
				p2.rightMargin = AppsPxUtil.dip2px(context, 15);
				line.setBackgroundResource(R.color.color_line_drak_gray);
				contentLayout.addView(line, p2);
			}
		}
	}

	public void show(int type, View view) {
		// The type must be stored before setContent runs, because setContent builds the rows from
		// it and the click listener reports it.
		this.type = type;
		setContent();
		// location[0] is the anchor's left edge on screen; the x offset subtracts the popup width
		// from it, so an anchor at 900 px with a 450 px popup gives 450, while y is the anchor's
		// height plus 20 rather than its screen top.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		AppsLog.e("===-popupMenuView.getHeight()===", "|" + (location[1]-popupMenuView.getHeight()-view.getHeight()));
		AppsLog.e("===-popupMenuView.getWidth()===", "|" + location[0] );
		//选中按钮显示的位置
		popupMenuView.showAtLocation(view, Gravity.TOP , location[0] - popupMenuView.getWidth(), view.getHeight()+20);
	}
	public void dismiss(){
		popupMenuView.dismiss();
	}
	public interface OnItemClickListener{
		void OnClick(int type,int index);
	}
}
