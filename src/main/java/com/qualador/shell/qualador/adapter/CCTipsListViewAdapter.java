/*
 * Fills a list with rows from adapter_tips_list_cell, each showing one AppsArticle's name. It uses
 * the view-holder pattern: the row's TextView is stored in the row's tag, so a recycled row skips
 * the lookup.
 */
package com.qualador.shell.qualador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCTipsListViewAdapter extends AppsBaseAdapter {

	private TextView title;
	
	public CCTipsListViewAdapter(Context context, int textViewResourceId,
			List dataSource) {
		super(context, textViewResourceId, dataSource);
	}

	public CCTipsListViewAdapter(Context context, int resource,
			int textViewResourceId, List dataSource) {
		super(context, resource, textViewResourceId, dataSource);
	}

	public CCTipsListViewAdapter(Context context, int resource,
			int textViewResourceId, List dataSource, View view) {
		super(context, resource, textViewResourceId, dataSource, view);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CCTipsListViewAdapterHodler holder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder is saved in the tag.
		if (convertView == null) {
			holder = new CCTipsListViewAdapterHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_tips_list_cell, null);
			holder.title = convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else{
			holder = (CCTipsListViewAdapterHodler)convertView.getTag();
		}
		// This field only ever holds the view of the row bound most recently. Every call
		// overwrites it.
		this.title = holder.title;
		// Every dataSource entry must be an AppsArticle, otherwise this cast throws.
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
        this.title.setText(article.getName());
		return convertView;
	}
	
	static class CCTipsListViewAdapterHodler{
		TextView title;
	}
}
