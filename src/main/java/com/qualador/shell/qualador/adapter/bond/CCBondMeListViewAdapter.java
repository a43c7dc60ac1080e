/*
 * Fills a sectioned list from adapter_bond_me_list_cell. An article with an empty zqId is shown as
 * a header with its title. Any other article is shown as a card with zqSn, zqMoney, commision and
 * statusName. Card spacing comes from the article's itemType and, for type 2, from the previous
 * article's itemType and whether the row is last. Because headers and cards share one cell layout
 * and rows are recycled, every bind sets the visibility of both parts and recalculates the
 * margins.
 */
package com.qualador.shell.qualador.adapter.bond;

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

public class CCBondMeListViewAdapter extends AppsBaseAdapter {
	
	/**
	 * These package-private fields only hold the views of the row bound most recently. Every
	 * getView call overwrites them.
	 */
	LinearLayout rootLayout;
	LinearLayout bgLayout;
	TextView numTextView;
	TextView commisionTextView;
	TextView statusTextView;
	TextView zqMoneyTextView;
	
	RelativeLayout timeTitleLayout;
	TextView timeTitleTextView;
	

	private static int BG_WIDTH = 302;
	private static int BG_HEIGHT = 87;

	public CCBondMeListViewAdapter(Context context, int textViewResourceId,
			List dataSource) {
		super(context, textViewResourceId, dataSource);
	}

	public CCBondMeListViewAdapter(Context context, int resource,
			int textViewResourceId, List dataSource) {
		super(context, resource, textViewResourceId, dataSource);
	}

	public CCBondMeListViewAdapter(Context context, int resource,
			int textViewResourceId, List dataSource, View view) {
		super(context, resource, textViewResourceId, dataSource, view);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CCBondMainMeListViewAdapterHolder holder = null;
		if (convertView == null) {
			holder = new CCBondMainMeListViewAdapterHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bond_me_list_cell, null);
			holder.rootLayout = convertView.findViewById(R.id.rootLayout);
			holder.bgLayout = convertView.findViewById(R.id.bgLayout);
			holder.numTextView = convertView.findViewById(R.id.numTextView);
			holder.commisionTextView = convertView.findViewById(R.id.commisionTextView);
			holder.statusTextView = convertView.findViewById(R.id.statusTextView);
			holder.zqMoneyTextView = convertView.findViewById(R.id.zqMoneyTextView);
			holder.timeTitleLayout = convertView.findViewById(R.id.timeTitleLayout);
			holder.timeTitleTextView = convertView.findViewById(R.id.timeTitleTextView);
			convertView.setTag(holder);
		}else{
			holder = (CCBondMainMeListViewAdapterHolder)convertView.getTag();
		}
		
		this.rootLayout = holder.rootLayout;
		this.bgLayout = holder.bgLayout;
		this.numTextView = holder.numTextView;
		this.commisionTextView = holder.commisionTextView;
		this.statusTextView = holder.statusTextView;
		this.zqMoneyTextView = holder.zqMoneyTextView;
		this.timeTitleLayout = holder.timeTitleLayout;
		this.timeTitleTextView = holder.timeTitleTextView;
		
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
		// 没有债权编号的条目作为时间分组标题显示
		if (AppsCommonUtil.stringIsEmpty(article.getZqId())) {
			// Both visibilities are set because a recycled row may last have shown a card, or a
			// header.
			this.rootLayout.setVisibility(View.GONE);
			this.timeTitleLayout.setVisibility(View.VISIBLE);
			this.timeTitleTextView.setText(article.getTitle());
		}else{
			this.rootLayout.setVisibility(View.VISIBLE);
			this.timeTitleLayout.setVisibility(View.GONE);
			// The card shows zqSn, but the header-or-card test above checks zqId.
			this.numTextView.setText("编号："+article.getZqSn());
			this.zqMoneyTextView.setText(article.getZqMoney());
			this.commisionTextView.setText(article.getCommision());
			this.statusTextView.setText(article.getStatusName());
			// The cast requires rootLayout's parent in the cell layout to be a RelativeLayout.
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)this.rootLayout.getLayoutParams();
			// Only the list's last row keeps a bottom gap; a recycled view may have been that row.
			p.bottomMargin = 0;
			int itemType = article.getItemType();
			if(itemType == 1){
				// A type 1 card sits directly under whatever is above it.
				p.topMargin = 0;
			}else if(itemType == 3){
				p.topMargin = AppsPxUtil.dip2px(this.context, 10);
			}else if(itemType == 2){
				// A type 2 row reads the row before it, so it must never be at position 0.
				AppsArticle previous = (AppsArticle)this.dataSource.get(position - 1);
				// The -1 branch and the else branch both give 0, so a 10 dp gap appears only after
				// a type 1 or type 3 row. For example, types 3, 2, 2 give top margins of 10, 10
				// and 0 dp.
				if (previous.getItemType() == -1) {
					p.topMargin = AppsPxUtil.dip2px(this.context, 0);
				}else if(previous.getItemType() == 1 || previous.getItemType() == 3){
					p.topMargin = AppsPxUtil.dip2px(this.context, 10);
				}else{
					p.topMargin = AppsPxUtil.dip2px(this.context, 0);
				}
				// Only the final row gets a bottom gap. With five rows, the type 2 row at position
				// 4 gets a 10 dp bottom margin.
				if (position == this.dataSource.size() - 1) {
					p.bottomMargin = AppsPxUtil.dip2px(this.context, 10);
				}else{
					p.bottomMargin = AppsPxUtil.dip2px(this.context, 0);
				}
			}
			// Setting the params again makes the changed margins take effect.
			this.rootLayout.setLayoutParams(p);
		}
		
		return convertView;
	}

	private class CCBondMainMeListViewAdapterHolder{
		LinearLayout rootLayout;
		LinearLayout bgLayout;
		TextView numTextView;
		TextView commisionTextView;
		TextView statusTextView;
		TextView zqMoneyTextView;
		
		RelativeLayout timeTitleLayout;
		TextView timeTitleTextView;
	}
}
