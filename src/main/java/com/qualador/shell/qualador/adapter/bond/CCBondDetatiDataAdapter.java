/*
 * Fills a list with AppsArticle rows from adapter_bond_detail_data, each showing ckName,
 * provinceCity and a detail button. The button's text depends on tab: in tab 1 it is a fixed
 * label, and in tab 2 it shows AppsFilter.filterFromType of the article's fromType inside
 * brackets. A tap on the button reports the row's article to the registered
 * CCBondDetailDataOperateListener through didClickShowDetail. The other three interface methods
 * are never called from this file.
 */
package com.qualador.shell.qualador.adapter.bond;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.common.AppsFilter;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCBondDetatiDataAdapter extends AppsBaseAdapter {
	
	public CCBondDetailDataOperateListener listener;
	
	private TextView ckNameTextView;
	private TextView provinceCityTextView;
	private LinearLayout memberLayout;
	private Button detailButton;
	
	/**
	 * Defaults to 1. Rows that are already bound keep their button text until they are bound again
	 * after setTab.
	 */
	private int tab = 1;
	
	public CCBondDetatiDataAdapter(Context context, int resource,
			int textViewResourceId, List dataSource) {
		super(context, resource, textViewResourceId, dataSource);
	}

	public CCBondDetatiDataAdapter(Context context, int resource,
			int textViewResourceId, List dataSource, View view) {
		super(context, resource, textViewResourceId, dataSource, view);
	}

	public CCBondDetatiDataAdapter(Context context, int textViewResourceId,
			List dataSource) {
		super(context, textViewResourceId, dataSource);
	}
	
	public void setTab(int tab){
		this.tab = tab;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CCBondDetatiDataAdapterHolder holder = null;
		if (convertView == null) {
			holder = new CCBondDetatiDataAdapterHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_bond_detail_data, null);
			holder.ckNameTextView = convertView.findViewById(R.id.ckNameTextView);
			holder.provinceCityTextView = convertView.findViewById(R.id.provinceCityTextView);
			holder.memberLayout = convertView.findViewById(R.id.memberLayout);
			holder.detailButton = convertView.findViewById(R.id.detailButton);
			convertView.setTag(holder);
		}else{
			holder = (CCBondDetatiDataAdapterHolder)convertView.getTag();
		}
		
		this.ckNameTextView = holder.ckNameTextView;
		this.memberLayout = holder.memberLayout;
		this.provinceCityTextView = holder.provinceCityTextView;
		this.detailButton = holder.detailButton;
		
		// Declared final so the click listener below keeps this row's article.
		final AppsArticle article = (AppsArticle)this.dataSource.get(position);
		
		this.ckNameTextView.setText(article.getCkName());
		this.provinceCityTextView.setText(article.getProvinceCity());
		if (this.tab == 1) {
			this.detailButton.setText("查看详细");
		}else if(this.tab == 2){
			this.detailButton.setText("查看["+AppsFilter.filterFromType(article.getFromType())+"]");
		}
		// Each bind makes a new listener, which replaces the one on a recycled button. For
		// example, a view reused from position 3 for position 7 then reports article 7.
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.detailButton:
					// If no listener is set, taps on the detail button do nothing.
					if (CCBondDetatiDataAdapter.this.listener != null) {
						CCBondDetatiDataAdapter.this.listener.didClickShowDetail(CCBondDetatiDataAdapter.this, article);
					}
					break;

				default:
					break;
				}
			}
		};
		this.detailButton.setOnClickListener(clickListener);
		
		return convertView;
	}

	/**
	 * The public field can also be assigned directly. Both routes set the same callback.
	 */
	public void setListener(CCBondDetailDataOperateListener listener) {
		this.listener = listener;
	}

	public interface CCBondDetailDataOperateListener{
		public void didClickShowDetail(CCBondDetatiDataAdapter adapter, AppsArticle article);
		public void didClickChoose(CCBondDetatiDataAdapter adapter, AppsArticle article);
		public void didClickAnnulButton(CCBondDetatiDataAdapter adapter, AppsArticle article);
		public void didClickSureButton(CCBondDetatiDataAdapter adapter, AppsArticle article);
	}
	
	private class CCBondDetatiDataAdapterHolder{
		TextView ckNameTextView;
		TextView provinceCityTextView;
		LinearLayout memberLayout;
		Button detailButton;
	}
}
