/*
 * Builds and shows a popup menu whose item labels are fixed per menu type, inside an
 * AppsPopupMenuView inflated from view_pop_up_menu. show stores the type, rebuilds the item rows
 * with setContent, and places the popup relative to the anchor view. A tapped row reports the
 * type, its index and its label to the registered OnItemClickListener and then dismisses the
 * popup.
 */
package apps.filter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;
import apps.views.AppsPopupMenuView;

import com.qualador.shell.qualador.R;

/**
 * PopupWindow 工具类
 */
public class AppsPopupMenu {
    /**
     * These are the menu types accepted by show(). Each selects a fixed set of item labels in
     * setContent.
     */
    public static final int POPUP_MENU_TYPE_WEITUO = 1;
    public static final int POPUP_MENU_TYPE_LIANXI = 2;
    public static final int POPUP_MENU_TYPE_YANQI = 3;
    public static final int POPUP_MENU_TYPE_YAOQING = 4;
    public static final int POPUP_MENU_TYPE_CK_OTHER = 5;
    public static final int POPUP_MENU_TYPE_CHANGE_CK = 6;//更换催回专员
    public static final int POPUP_MENU_TYPE_CK_OTHER2 = 7;
    public static final int POPUP_MENU_TYPE_DELAY = 8;//延期申请
    public static final int POPUP_MENU_TYPE_RECOVERY = 9;//确定回收

    /**
     * Built once in the constructor and reused by every show; only contentLayout's rows change
     * between shows.
     */
    private AppsPopupMenuView popupMenuView;
    private Context context;
    private View contentView;
    private OnItemClickListener onItemClickListener;

    private LinearLayout containerLayout;
    private LinearLayout contentLayout;

    /**
     * Read by setContent to pick the labels and by the click handler to report which menu was
     * used; it stays 0 until show is called.
     */
    private int type = 0;


    /**
     * context must be an Activity, since it is cast for AppsPopupMenuView; any other Context
     * throws ClassCastException.
     */
    public AppsPopupMenu(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_up_menu, null);
        popupMenuView = new AppsPopupMenuView((Activity) context, contentView);
        popupMenuView.setFocusable(true);
        popupMenuView.setAnimationStyle(R.style.popBottomMenuStyle);
        popupMenuView.setOutsideTouchable(true);
        popupMenuView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shadow));
        popupMenuView.setTouchOverView(R.id.containerLayout);
        init();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void init() {
        containerLayout = (LinearLayout) popupMenuView.findMenuViewById(R.id.containerLayout);
        contentLayout = (LinearLayout) popupMenuView.findMenuViewById(R.id.contentLayout);
    }

    private void setContent() {
        // Old rows are removed first, so a new type never keeps the previous type's items.
        contentLayout.removeAllViews();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txv = (TextView) v;
                // With no listener set, a tap only dismisses the popup.
                if(onItemClickListener != null) {
                    onItemClickListener.OnClick(type, (int) txv.getTag(), txv.getText().toString().trim());
                }
                popupMenuView.dismiss();
            }
        };

        // A type outside 1 to 9 keeps this empty array, so the popup shows with no rows.
        String[] strs = new String[]{};
        if(type == POPUP_MENU_TYPE_WEITUO) {
            strs = new String[]{"确认委托","拒绝委托"};
        } else if(type == POPUP_MENU_TYPE_LIANXI) {
            strs = new String[]{"即时聊天","电话联系"};
        } else if(type == POPUP_MENU_TYPE_YANQI) {
            strs = new String[]{"接受申请","拒绝申请"};
        } else if(type == POPUP_MENU_TYPE_YAOQING) {
            strs = new String[]{"接受邀请","拒绝邀请"};
        } else if(type == POPUP_MENU_TYPE_CK_OTHER) {
            strs = new String[]{"催收成功","催收失败","申请延期"};
        } else if(type == POPUP_MENU_TYPE_CHANGE_CK) {
            strs = new String[]{"同意更换","拒绝更换"};
        } else if(type == POPUP_MENU_TYPE_CK_OTHER2) {
            strs = new String[]{"催收成功","催收失败"};
        } else if(type == POPUP_MENU_TYPE_DELAY) {
            strs = new String[]{"同意延期","不同意延期"};
        } else if(type == POPUP_MENU_TYPE_RECOVERY) {
            strs = new String[]{"确定回收","暂未回收"};
        }

        for(int i=0;i<strs.length; i++) {
            TextView item = new TextView(context);
            item.setText(strs[i]);
            // The tag carries the item's array index, which the click handler reports as index:
            // for POPUP_MENU_TYPE_CK_OTHER, 申请延期 is 2.
            item.setTag(i);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 0, 0, 0);
            item.setTextSize(16);
            item.setHintTextColor(context.getResources().getColor(R.color.color_default_darkgray));
            item.setTextColor(context.getResources().getColor(R.color.color_default_darkgray));
            item.setBackgroundResource(R.drawable.apps_base_text_white_round_bg_selector);
            item.setText(strs[i]);
            // Each row is full width and 44 dp tall, converted to pixels for the layout.
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, AppsPxUtil.dip2px(context, 44));
            contentLayout.addView(item, p);
            item.setOnClickListener(listener);
            // A separator goes after every row but the last, so three items get two lines.
            if(i != strs.length - 1) {
                AppsLog.e("=====", "|OK");
                LinearLayout line = new LinearLayout(context);
                LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT, AppsPxUtil.px2dip(context, 2));
                line.setBackgroundResource(R.color.color_background);
                contentLayout.addView(line, p2);

            }
        }
    }

    public void show(int type, View anchorView){
        // type must be set before setContent, which reads it.
        this.type = type;
        setContent();
        // getLocationOnScreen fills location with the anchor's screen x and y.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        AppsLog.e("===-popupMenuView.getHeight()===", "|"+ (location[1] - popupMenuView.getHeight() - anchorView.getHeight()));
        AppsLog.e("===-popupMenuView.getWidth()===", "|"+ location[0]);
        // Under Gravity.BOTTOM, x is the anchor's screen x minus the popup's current width, and y
        // is the anchor's height less 30, counted from the bottom.
        popupMenuView.showAtLocation(anchorView, Gravity.BOTTOM,  location[0] - popupMenuView.getWidth(), anchorView.getHeight() - 30);
    }

    public void dismiss() {
        popupMenuView.dismiss();
    }

    public interface OnItemClickListener {
        /**
         * type echoes the value passed to show, index is the row's position in that type's label
         * array, and val is the row's trimmed text.
         */
        void OnClick(int type, int index, String val);
    }
}
