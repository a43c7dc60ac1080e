/*
 * Renders a history list of articles in which each entry is either a heading row or a content row,
 * chosen by whether its ZqId is empty. Cells are reused through a holder kept as the view's tag,
 * and both row layouts live in one cell, with only one visible at a time. Content rows choose
 * their icon from the numeric value of ZqId and show a badge only when the status is "1".
 */
package com.qualador.shell.qualador.adapter.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.utility.AppsCommonUtil;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCInformationHistoryListViewAdapter extends AppsBaseAdapter {

	/**
	 * Reassigned from the holder at each getView call, so these fields refer only to the most
	 * recently bound row's views.
	 */
	private RelativeLayout headLayout;
	private TextView headTextView;
	private TextView timeTextView;
	private TextView titleTextView;
	private TextView descTextView;
	private TextView badgeTextView;
	private RelativeLayout rootLayout;
	private RelativeLayout timeTitleLayout;
	private TextView timeTitleTextView;

	public CCInformationHistoryListViewAdapter(Context context, int resource, int textViewResourceId, List objects, View parentView){
		super(context, resource, textViewResourceId, objects, parentView);
	}
	
	public CCInformationHistoryListViewAdapter(Context context, int resource, int textViewResourceId, List objects){
		super(context, resource, textViewResourceId, objects);
	}
	
	public CCInformationHistoryListViewAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Holds one cell's child views, attached as the cell's tag so reused cells skip the lookups.
	 */
	static class CCInformationListViewAdapterHolder {
		RelativeLayout headLayout;
		TextView headTextView;
		TextView timeTextView;
		TextView titleTextView;
		TextView descTextView;
		TextView badgeTextView;
		RelativeLayout rootLayout;
		RelativeLayout timeTitleLayout;
		TextView timeTitleTextView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CCInformationListViewAdapterHolder holder = null;
		if(convertView == null){
			holder = new CCInformationListViewAdapterHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_information_history_list_cell, null);
			holder.headLayout = convertView.findViewById(R.id.headLayout);
			holder.headTextView = convertView.findViewById(R.id.headTextView);
			holder.titleTextView = convertView.findViewById(R.id.titleTextView);
			holder.timeTextView = convertView.findViewById(R.id.timeTextView);
			holder.descTextView = convertView.findViewById(R.id.descTextView);
			holder.badgeTextView = convertView.findViewById(R.id.badgeTextView);
			holder.rootLayout = convertView.findViewById(R.id.rootLayout);
			holder.timeTitleLayout = convertView.findViewById(R.id.timeTitleLayout);
			holder.timeTitleTextView = convertView.findViewById(R.id.timeTitleTextView);
			convertView.setTag(holder);
		}else{
			// This cast works because reused views only ever come from the inflate branch above,
			// which sets this tag.
			holder = (CCInformationListViewAdapterHolder) convertView.getTag();
		}
		headLayout = holder.headLayout;
		headTextView = holder.headTextView;
		timeTextView = holder.timeTextView;
		titleTextView = holder.titleTextView;
		descTextView = holder.descTextView;
		badgeTextView = holder.badgeTextView;
		rootLayout = holder.rootLayout;
		timeTitleLayout = holder.timeTitleLayout;
		timeTitleTextView = holder.timeTitleTextView;
		AppsArticle mArticle = (AppsArticle)dataSource.get(position);
		// An empty ZqId marks a heading entry: the whole content block is hidden and only the
		// article's title is shown in the heading bar.
		if(AppsCommonUtil.stringIsEmpty(mArticle.getZqId())){
			rootLayout.setVisibility(View.GONE);
			timeTitleLayout.setVisibility(View.VISIBLE);
			timeTitleTextView.setText(mArticle.getTitle());
		}else{
			
			// Both visibilities are set in each branch, because the reused cell may last have
			// shown the other kind of row.
			rootLayout.setVisibility(View.VISIBLE);
			timeTitleLayout.setVisibility(View.GONE);
			
			// A ZqId of "15" gives icon_zhai, while "0" or a negative value gives icon_news.
			if(AppsCommonUtil.objToInt(mArticle.getZqId())>0){
				headLayout.setBackgroundResource(R.drawable.icon_zhai);
			}else{
				headLayout.setBackgroundResource(R.drawable.icon_news);
			}
			// Calling equals on the literal means a null status hides the badge instead of
			// throwing.
			if("1".equals(mArticle.getStatus())){
				badgeTextView.setVisibility(View.VISIBLE);
			}else{
				badgeTextView.setVisibility(View.GONE);
			}
			headTextView.setText(mArticle.getName());
			timeTextView.setText(mArticle.getHour());
			titleTextView.setText(mArticle.getNewTitle());
			descTextView.setText(mArticle.getMsg());
		}
			
		return convertView;
	}

	
	
}
