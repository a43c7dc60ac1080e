/*
 * Renders each entry row with its zqSn and zqMoney text. It highlights in orange the row whose
 * zqId equals the id given to setSelected, and uses default colours for every other row. Rows are
 * recycled through a holder stored in the view tag, so each inflated cell looks up its child views
 * only once.
 */
package com.qualador.shell.qualador.activity.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCBondChooseListViewAdapter extends AppsBaseAdapter{
	
	private LinearLayout rootLayout;
	private TextView zqSnTextView;
	private TextView zqMoneyTextView;
	
	/**
	 * Holds the zqId of the highlighted row. getView calls equals on it, so it must not be null.
	 */
	private String selected = "";

	public CCBondChooseListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	public CCBondChooseListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View emptyView) {
		super(context, resource, textViewResourceId, objects, emptyView);
	}

	public CCBondChooseListViewAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}
	
	public void setSelected(String s){
		selected = s;
	}

	  
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CCBondChooseListViewAdapterHolder holder = null;
		// A new cell is inflated and its views cached only when no recycled view is passed in.
		// Otherwise the holder comes back from the tag.
		if (view == null) {
			
			holder = new CCBondChooseListViewAdapterHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_bond_choose_list_cell, null);

			holder.zqSnTextView = view.findViewById(R.id.zqSnTextView);
			holder.zqMoneyTextView = view.findViewById(R.id.zqMoneyTextView);
			holder.rootLayout = view.findViewById(R.id.rootLayout);
			view.setTag(holder);
		} else {
			holder = (CCBondChooseListViewAdapterHolder)view.getTag();
		}

		// These fields only ever hold the views of the row most recently bound; getView uses them
		// right after setting them.
		zqMoneyTextView = holder.zqMoneyTextView;
		zqSnTextView = holder.zqSnTextView;
		rootLayout = holder.rootLayout;
		
		 
		AppsArticle item = (AppsArticle) dataSource.get(position);
		zqSnTextView.setText(item.getZqSn());
		zqMoneyTextView.setText(item.getZqMoney());
		
		// Both branches set both text colours, so a recycled cell never keeps the orange highlight
		// from an earlier row.
		if(selected.equals(item.getZqId())){
			zqSnTextView.setTextColor(context.getResources().getColor(R.color.orange2));
			zqMoneyTextView.setTextColor(context.getResources().getColor(R.color.orange2));
		}else{
			zqSnTextView.setTextColor(context.getResources().getColor(R.color.color_list_item_text));
			zqMoneyTextView.setTextColor(context.getResources().getColor(R.color.color_default_red));
		}
		return view;
	}
	static class CCBondChooseListViewAdapterHolder{
		TextView zqSnTextView;
		TextView zqMoneyTextView;
		LinearLayout rootLayout;
	}
}
