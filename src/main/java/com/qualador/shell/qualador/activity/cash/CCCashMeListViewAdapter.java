/*
 * Draws the rows of the pledge-money list from the flat list the list screen builds. A row without
 * an indent id is a time title; every other row is a record card. Views are looked up once per
 * inflated row and kept in a holder attached as the view's tag, so recycled rows skip
 * findViewById. Card spacing comes from each record's item type and, for a group's last record,
 * also from the row before it.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCCashMeListViewAdapter extends AppsBaseAdapter {

	public CCCashMeListViewAdapter(Context context, int textViewResourceId,	List objects) {
		super(context, textViewResourceId, objects);
	}

	public CCCashMeListViewAdapter(Context context, int resource, int textViewResourceId, List objects, View parentView) {
		super(context, resource, textViewResourceId, objects, parentView);
	}

	/**
	 * The list screen uses this form, passing 0 for both resource ids, because getView inflates
	 * its own layout.
	 */
	public CCCashMeListViewAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	/**
	 * Copies of the current row's holder views, overwritten on every getView call.
	 */
	LinearLayout rootLayout;
	LinearLayout bgLayout;
	RelativeLayout timeTitleLayout;	
	TextView commisionTextView;
	TextView timeTitleTextView;
	TextView bondMoneyTextView;
	TextView ckNameTextView;
	TextView cashTextView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CCCashMeListViewAdapterHolder holder;
		if (convertView == null) {
			holder = new CCCashMeListViewAdapterHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cash_me_list_cell,null);

			holder.rootLayout = convertView.findViewById(R.id.rootLayout);
			holder.bgLayout = convertView.findViewById(R.id.bgLayout);			
			holder.commisionTextView = convertView.findViewById(R.id.commisionTextView);
			holder.bondMoneyTextView = convertView.findViewById(R.id.bondMoneyTextView);
			holder.ckNameTextView = convertView.findViewById(R.id.ckNameTextView);
			holder.cashTextView = convertView.findViewById(R.id.cashTextView);
			holder.timeTitleLayout = convertView.findViewById(R.id.timeTitleLayout);
			holder.timeTitleTextView = convertView.findViewById(R.id.timeTitleTextView);

			convertView.setTag(holder);
		} else {
			holder = (CCCashMeListViewAdapterHolder) convertView.getTag();
		}

		rootLayout = holder.rootLayout;
		bgLayout = holder.bgLayout;
		bondMoneyTextView = holder.bondMoneyTextView;
		commisionTextView = holder.commisionTextView;
		ckNameTextView = holder.ckNameTextView;
		cashTextView = holder.cashTextView;
		timeTitleLayout = holder.timeTitleLayout;
		timeTitleTextView = holder.timeTitleTextView;

		AppsArticle obj = (AppsArticle) dataSource.get(position);

		// Both row kinds share one layout and each branch hides the other part, so a recycled view
		// never shows both.
		if(AppsCommonUtil.stringIsEmpty(obj.getIndentId())){
			// 时间title
			rootLayout.setVisibility(View.GONE);
			timeTitleLayout.setVisibility(View.VISIBLE);
			timeTitleTextView.setText(obj.getTitle());
		}
		else{	
			// 保证金		
			rootLayout.setVisibility(View.VISIBLE);
			timeTitleLayout.setVisibility(View.GONE);
			commisionTextView.setText(obj.getCommision());
			ckNameTextView.setText(obj.getUserName());
			cashTextView.setText(obj.getPledgeMoney());
			bondMoneyTextView.setText(obj.getPledgeMoney());

			//设置数据间距
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
			// Reset first because the params object belongs to a recycled view and may still hold
			// the bottom margin from its previous position.
			rp.bottomMargin = 0;

			// Top margins by type, in dp: type 1 gets 0, type 3 gets 10, and type 2 gets 0 after a
			// title or 10 after a type 1 or 3 row. Example: a group of three records gets top
			// margins 0, 10 and 10.
			if(obj.getItemType() == 1){// 第一条数据
				rp.topMargin = 0;
			}
			else if(obj.getItemType() == 3){// 中间数据
				rp.topMargin = AppsPxUtil.dip2px(context, 10);
			}
			else if(obj.getItemType() == 2){// 最后条数据

				// position - 1 is valid here because every group in the screen's list starts with
				// a title row, so a type-2 record is never at position 0.
				AppsArticle objLst = (AppsArticle) dataSource.get(position - 1);
				if(objLst.getItemType() == -1){//上条数据是title
					// 保证金距离顶部的距离
					rp.topMargin = AppsPxUtil.dip2px(context, 0);
				}
				else{
					if(objLst.getItemType() == 1 || objLst.getItemType() == 3){//上条数据不是title
						rp.topMargin = AppsPxUtil.dip2px(context, 10);
					}
					else{
						rp.topMargin = AppsPxUtil.dip2px(context, 0);
					}
				}

				// Only the very last row of the list gets a 10dp bottom margin; every row starts
				// at 0 above.
				if(position == dataSource.size() - 1){
					// 保证金距离底部的距离
					rp.bottomMargin = AppsPxUtil.dip2px(context, 10);
				}
				else{
					rp.bottomMargin = AppsPxUtil.dip2px(context, 0);
				}
			}

			// Setting the params back makes the view lay itself out again with the new margins.
			rootLayout.setLayoutParams(rp);
		}		

		return convertView;
	}

	/**
	 * Holds one inflated row's views; it is stored as that row's tag.
	 */
	private class CCCashMeListViewAdapterHolder {
		LinearLayout rootLayout;
		LinearLayout bgLayout;
		RelativeLayout timeTitleLayout;
		TextView commisionTextView;
		TextView timeTitleTextView;
		TextView bondMoneyTextView;
		TextView ckNameTextView;
		TextView cashTextView;
	}
}
