/*
 * Binds messages to chat-style list cells that each hold two bubble layouts, one per side. The
 * direction field decides which bubble is shown, and that bubble's header, text and time are
 * filled with the name, message and time. Cells are reused through a holder stored as the view's
 * tag.
 */
package com.qualador.shell.qualador.adapter.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.utility.AppsCommonUtil;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCInformationListViewAdapter extends AppsBaseAdapter {

	/**
	 * Copied from the holder on every getView call, so these fields reflect only the last row
	 * bound.
	 */
	LinearLayout popLayout1;
	LinearLayout popLayout2;
	TextView chat_time_text_view1;
	TextView chat_time_text_view2;
	TextView chat_content_text_view1;
	TextView chat_content_text_view2;
	TextView headTextView;
	TextView headTextView2;

	public CCInformationListViewAdapter(Context context, int resource, int textViewResourceId, List objects, View parentView){
		super(context, resource, textViewResourceId, objects, parentView);
	}
	
	public CCInformationListViewAdapter(Context context, int resource, int textViewResourceId, List objects){
		super(context, resource, textViewResourceId, objects);
	}
	
	public CCInformationListViewAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Caches one cell's eight child views so rebinding a reused cell does no view lookups.
	 */
	static class CCInformationListViewAdapterHolder {
		LinearLayout popLayout1;
		LinearLayout popLayout2;
		TextView chat_time_text_view1;
		TextView chat_time_text_view2;
		TextView chat_content_text_view1;
		TextView chat_content_text_view2;
		TextView headTextView;
		TextView headTextView2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    CCInformationListViewAdapterHolder holder = null;

		if(convertView == null){
			holder = new CCInformationListViewAdapterHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_information_list_cell, null);
			holder.popLayout1 = convertView.findViewById(R.id.popLayout1);
			holder.popLayout2 = convertView.findViewById(R.id.popLayout2);
			holder.chat_time_text_view1 = convertView.findViewById(R.id.chat_time_text_view1);
			holder.chat_time_text_view2 = convertView.findViewById(R.id.chat_time_text_view2);
			holder.chat_content_text_view1 = convertView.findViewById(R.id.chat_content_text_view1);
			holder.chat_content_text_view2 = convertView.findViewById(R.id.chat_content_text_view2);
			holder.headTextView = convertView.findViewById(R.id.headTextView);
			holder.headTextView2 = convertView.findViewById(R.id.headTextView2);
			convertView.setTag(holder);
		}else{
			// The holder cast relies on every reused view having been created and tagged in the
			// branch above.
			holder = (CCInformationListViewAdapterHolder) convertView.getTag();
		}
		popLayout1 = holder.popLayout1;
		popLayout2 = holder.popLayout2;
		chat_content_text_view1 = holder.chat_content_text_view1;
		chat_content_text_view2 = holder.chat_content_text_view2;
		chat_time_text_view1 = holder.chat_time_text_view1;
		chat_time_text_view2 = holder.chat_time_text_view2;
		headTextView = holder.headTextView;
		headTextView2 = holder.headTextView2;
		
		AppsArticle mArticle = (AppsArticle)dataSource.get(position);
		// Only a direction of 1 uses the first bubble. Direction 0, 2 or any other value uses the
		// second, so a new direction value would render on the second bubble's side.
		if(AppsCommonUtil.objToInt(mArticle.getDirection()) == 1){
			// The unused bubble is hidden in both branches, because a reused cell may still be
			// showing the side used by its previous row.
			popLayout1.setVisibility(View.VISIBLE);
			popLayout2.setVisibility(View.GONE);
			headTextView.setText(mArticle.getName());
			chat_content_text_view1.setText(mArticle.getMsg());
			chat_time_text_view1.setText(mArticle.getTime());
		}else{
			popLayout1.setVisibility(View.GONE);
			popLayout2.setVisibility(View.VISIBLE);
			headTextView2.setText(mArticle.getName());
			chat_content_text_view2.setText(mArticle.getMsg());
			chat_time_text_view2.setText(mArticle.getTime());
		}
			
		return convertView;
	}

	
	
}
