/*
 * Binds each report reason to a row showing its name and a radio icon. The icon is filled only for
 * the row whose id equals the one last passed to setSelectId. Rows are recycled through a holder
 * kept in the view's tag. The host must call notifyDataSetChanged after changing the selection, or
 * the icons will not update.
 */
package com.qualador.shell.qualador.activity.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCReportZQListViewAdapter extends AppsBaseAdapter {

	/**
	 * Null until set; String.equals(null) is false, so every row starts unselected.
	 */
	private String selectId;
	
	public void setSelectId(String selectId) {
		this.selectId = selectId;
	}

	@SuppressWarnings("unchecked")
	public CCReportZQListViewAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	@SuppressWarnings("unchecked")
	public CCReportZQListViewAdapter(Context context, int resource, int textViewResourceId, List objects, View parentView) {
		super(context, resource, textViewResourceId, objects, parentView);
	}

	@SuppressWarnings("unchecked")
	public CCReportZQListViewAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResportZqHolder holder;
		if (convertView == null) {
			holder = new ResportZqHolder();
			// Only a fresh row inflates and looks up its children; recycled rows reuse the holder
			// stored by setTag below.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_report_zq_list_cell, null);
			holder.radio = convertView.findViewById(R.id.radioImageView);
			holder.reportTypeTextView = convertView.findViewById(R.id.reportTypeTextView);

			convertView.setTag(holder);
		} else {
			holder = (ResportZqHolder) convertView.getTag();
		}
		// These fields are overwritten on every call and read only for the rest of this call.
		radio  = holder.radio;
		reportTypeTextView = holder.reportTypeTextView;
		
		AppsArticle article = (AppsArticle) dataSource.get(position);
		
		reportTypeTextView.setText(article.getName());
		if(article.getId().equals(selectId)){
			radio.setBackgroundResource(R.drawable.icon_selected);
		}else{
			radio.setBackgroundResource(R.drawable.icon_unselected);
		}

		return convertView;
	}
	private ImageView radio;
	private TextView reportTypeTextView;

	static class ResportZqHolder {
		ImageView radio;
		TextView reportTypeTextView;
	}

}
