/*
 * Renders a list of child menu articles as text rows and colours the row that matches the current
 * selection. Callers set selected, pselected or both; getView compares each row's id with selected
 * and its parent id with pselected to choose light blue or dark gray, uses the title or else the
 * name as the label, and forwards row taps to an AppsChildMenuListViewAdapterListener. Row views
 * are reused through a tag holder.
 */
package com.qualador.shell.qualador.adapter.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.utility.AppsCommonUtil;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class AppsChildMenuListViewAdapter extends AppsBaseAdapter {

	private TextView titleTextView;
	private RelativeLayout itemLayout;
	private AppsChildMenuListViewAdapterListener listener;
	/**
	 * selected is matched against a row's id and pselected against its parent id; either may be
	 * null, and which ones are set decides the matching rule in getView.
	 */
	private AppsArticle selected;
	private AppsArticle pselected;
	private int menuFilter = 0;
	
	public AppsArticle getSelected() {
		return selected;
	}
	
	public AppsArticle getPselected() {
		return pselected;
	}

	public void setPselected(AppsArticle pselected) {
		this.pselected = pselected;
	}

	public void setSelected(AppsArticle selected) {
		this.selected = selected;
	}

	public void setMenuFilter(int menuFilter) {
		this.menuFilter = menuFilter;
	}

	public int getMenuFilter() {
		return menuFilter;
	}

	public AppsChildMenuListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public AppsChildMenuListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View cellView) {
		super(context, resource, textViewResourceId, objects, cellView);
	}

	public AppsChildMenuListViewAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		KTHouseMenuListViewAdapterHolder holder;
		if(convertView == null)
		{
			holder = new KTHouseMenuListViewAdapterHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_menu_child_cell, null);
			
			holder.titleTextView = convertView.findViewById(R.id.titleTextView);
			holder.itemLayout = convertView.findViewById(R.id.itemLayout);
						
			convertView.setTag(holder);
		}else
		{
			holder= (KTHouseMenuListViewAdapterHolder) convertView.getTag();
		}
		
		final AppsArticle article = (AppsArticle) this.dataSource.get(position);
				
		this.titleTextView = holder.titleTextView;
		this.itemLayout = holder.itemLayout;
		
		// With both set, a row is highlighted only when its id equals selected's id and its pid
		// equals pselected's id; for example selected id 5 and pselected id 2 highlight a row with
		// id 5 and pid 2 but not one with id 5 and pid 3.
		if(this.selected != null && this.pselected != null)
		{
			if(this.selected.getId().equals(article.getId()) && this.pselected.getId().equals(article.getPid()))
			{
				this.titleTextView.setTextColor( this.context.getResources().getColor(R.color.color_default_light_blue));
				
			}else
			{
				this.titleTextView.setTextColor(this.context.getResources().getColor(R.color.color_default_darkgray));
			}
		}else if(this.selected != null)
		{
			if(article.getId().equals(this.selected.getId()))
			{
				this.titleTextView.setTextColor(this.context.getResources().getColor(R.color.color_default_light_blue));
			}else
			{
				this.titleTextView.setTextColor(this.context.getResources().getColor(R.color.color_default_darkgray));
			}
		}else if(this.pselected != null)
		{
			if(this.pselected.getId().equals(article.getPid()) && AppsCommonUtil.stringIsEmpty(article.getId()))
			{
				this.titleTextView.setTextColor(this.context.getResources().getColor(R.color.color_default_light_blue));
			}else
			{
				this.titleTextView.setTextColor(this.context.getResources().getColor(R.color.color_default_darkgray));
			}
		}else
		{
			this.titleTextView.setTextColor(this.context.getResources().getColor(R.color.color_default_darkgray));
		}
			
		// An empty title falls back to the name.
		this.titleTextView.setText(AppsCommonUtil.stringIsEmpty(article.getTitle() ) ? article.getName(): article.getTitle());
		
		// Only taps on itemLayout reach the listener, carrying the article bound to this row; the
		// listener field is read when the tap happens.
		OnClickListener clictListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.itemLayout:
					
					if(listener != null)
					{
						listener.didClickItem(AppsChildMenuListViewAdapter.this, article);
					}
					break;

				default:
					break;
				}
			}
			
		};
		
		this.itemLayout.setOnClickListener(clictListener);
		
		return convertView;
	}

	static class KTHouseMenuListViewAdapterHolder
	{
		TextView titleTextView;
		RelativeLayout itemLayout;
	}
	
	public void setListener(AppsChildMenuListViewAdapterListener l) {
		listener = l;
	}
	
	public interface AppsChildMenuListViewAdapterListener{
		public void didClickItem(AppsChildMenuListViewAdapter adapter, AppsArticle article);
	}
}
