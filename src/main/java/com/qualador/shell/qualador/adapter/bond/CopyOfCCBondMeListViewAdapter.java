/*
 * Fills a list from adapter_bond_me_list_cell, drawing every AppsArticle as a card. The card shows
 * zqSn after the label "编号：", plus zqMoney, commision and statusName. The constructors call
 * AppsCommonUtil.fitSize once with a 302 by 87 base, and every bind applies the result to bgLayout
 * as its width and height, so all cards share one background size. Only the first row gets a 10 dp
 * top margin.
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

public class CopyOfCCBondMeListViewAdapter extends AppsBaseAdapter {
	
	LinearLayout rootLayout;
	LinearLayout bgLayout;
	TextView numTextView;
	TextView commisionTextView;
	TextView statusTextView;
	TextView zqMoneyTextView;
	
	/**
	 * getView reads index 0 as the width and index 1 as the height, so fitSize must return at
	 * least two values.
	 */
	private int[] size = null;	

	private static int BG_WIDTH = 302;
	private static int BG_HEIGHT = 87;

	public CopyOfCCBondMeListViewAdapter(Context context,
			int textViewResourceId, List dataSource) {
		super(context, textViewResourceId, dataSource);
		this.size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
	}

	public CopyOfCCBondMeListViewAdapter(Context context, int resource,
			int textViewResourceId, List dataSource) {
		super(context, resource, textViewResourceId, dataSource);
		this.size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
	}

	public CopyOfCCBondMeListViewAdapter(Context context, int resource,
			int textViewResourceId, List dataSource, View view) {
		super(context, resource, textViewResourceId, dataSource, view);
		this.size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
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
		
		// The cast requires bgLayout's parent to be a LinearLayout. The same size is applied on
		// every bind, including to views just inflated without a parent.
		LinearLayout.LayoutParams bgP =  (LinearLayout.LayoutParams)this.bgLayout.getLayoutParams();
		bgP.width = this.size[0];
		bgP.height = this.size[1];
		this.bgLayout.setLayoutParams(bgP);
		
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
		this.numTextView.setText("编号："+article.getZqSn());
		this.zqMoneyTextView.setText(article.getZqMoney());
		this.commisionTextView.setText(article.getCommision());
		this.statusTextView.setText(article.getStatusName());
		
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)this.rootLayout.getLayoutParams();
		// Both branches set the margin so a recycled first-row view does not keep its 10 dp gap at
		// a later position.
		if (position == 0) {
			p.topMargin = AppsPxUtil.dip2px(this.context, 10);
		}else{
			p.topMargin = 0;
		}
		this.rootLayout.setLayoutParams(p);
		return convertView;
	}

	private class CCBondMainMeListViewAdapterHolder{
		LinearLayout rootLayout;
		LinearLayout bgLayout;
		TextView numTextView;
		TextView commisionTextView;
		TextView statusTextView;
		TextView zqMoneyTextView;
	}
}
