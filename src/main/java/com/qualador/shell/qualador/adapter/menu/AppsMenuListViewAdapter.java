/*
 * Renders top-level menu articles as rows and styles the row whose id matches the selected article
 * with a white background and light-blue text, giving the others a touch-highlight background and
 * dark-gray text. getView reuses row views through a tag holder, sets the name as the label, and
 * forwards taps on the row to an AppsMenuListViewAdapterListener.
 */
package com.qualador.shell.qualador.adapter.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class AppsMenuListViewAdapter extends AppsBaseAdapter {

	private TextView titleTextView;
	private LinearLayout selectLayout;
	private LinearLayout itemLayout;
	private AppsMenuListViewAdapterListener listener;
	/**
	 * Compared by id with each row in getView; while it is null, getView leaves row background and
	 * text colour as they were.
	 */
	private AppsArticle selected;
	
	private int menuFilter = 0;
	
	public AppsArticle getSelected() {
		return selected;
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

	public AppsMenuListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public AppsMenuListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View cellView) {
		super(context, resource, textViewResourceId, objects, cellView);
	}

	public AppsMenuListViewAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		KTHouseMenuListViewAdapterHolder holder;
		// New rows are inflated without a parent and their views are cached in a holder set as the
		// tag; recycled rows read the holder back.
		if(convertView == null)
		{
			holder = new KTHouseMenuListViewAdapterHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_menu_cell, null);
			
			holder.selectLayout = convertView.findViewById(R.id.selectLayout);
			holder.titleTextView = convertView.findViewById(R.id.titleTextView);
			holder.itemLayout = convertView.findViewById(R.id.itemLayout);
						
			convertView.setTag(holder);
		}else
		{
			holder= (KTHouseMenuListViewAdapterHolder) convertView.getTag();
		}
		
		final AppsArticle article = (AppsArticle) this.dataSource.get(position);
		
		this.selectLayout = holder.selectLayout;
		this.titleTextView = holder.titleTextView;
		this.itemLayout = holder.itemLayout;
		
		if(this.selected != null)
		{
			// Ids are compared with equals, so a different article object with the same id still
			// counts as selected.
			if(article.getId().equals(this.selected.getId()))
			{
				this.itemLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
				this.titleTextView.setTextColor(this.context.getResources().getColor(R.color.color_default_light_blue));
			}else
			{
				this.itemLayout.setBackgroundResource(R.drawable.apps_base_touch_highlight_opposite_bg_selector);
				this.titleTextView.setTextColor(this.context.getResources().getColor(R.color.color_default_darkgray));
			}
		}
		
		// Unlike the child menu adapter, the label here is always the name, never the title.
		this.titleTextView.setText(article.getName());
		
		// The handler is recreated on each bind so it captures this row's article; only itemLayout
		// taps are forwarded, and only when a listener has been set.
		OnClickListener clictListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.itemLayout:
					
					if(listener != null)
					{
						listener.didClickItem(AppsMenuListViewAdapter.this, article);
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
		LinearLayout selectLayout;
		TextView titleTextView;
		LinearLayout itemLayout;
	}
	
	public void setListener(AppsMenuListViewAdapterListener l) {
		listener = l;
	}
	
	public interface AppsMenuListViewAdapterListener{
		public void didClickItem(AppsMenuListViewAdapter adapter, AppsArticle article);
	}
}
