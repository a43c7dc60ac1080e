/*
 * Binds comment articles to list cells, reusing each cell's child views through a holder stored as
 * the view's tag. getView inflates a cell only when the list passes no view to reuse. It then
 * copies the holder's views into instance fields and fills them from the article at that position.
 * The star row is derived from the article's grade. The inMember flag set through setInMember
 * decides whether the first row gets an extra top margin.
 */
package com.qualador.shell.qualador.adapter.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCCommentListAdatper extends AppsBaseAdapter {

	/**
	 * These fields are overwritten from the holder on every getView call, so between calls they
	 * point at the views of the last row bound, not at any particular row.
	 */
	private TextView nameTextView;
	private ImageView start1;
	private ImageView start2;
	private ImageView start3;
	private ImageView start4;
	private ImageView start5;
	private TextView contentTextView;
	private LinearLayout rootLayout;
	private TextView timeTextView;
	/**
	 * Defaults to false, so unless setInMember(true) is called the first row gets the extra top
	 * margin.
	 */
	private boolean inMember = false;
	public CCCommentListAdatper(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	public CCCommentListAdatper(Context context, int resource, int textViewResourceId, List objects){
		super(context, resource, textViewResourceId, objects);
	}

	public CCCommentListAdatper(Context context, int resource, int textViewResourceId, List objects, View parentView){
		super(context, resource, textViewResourceId, objects, parentView);
	}
	
	/**
	 * Read only inside getView, so a change shows only on rows bound after it, such as after the
	 * list refreshes.
	 */
	public void setInMember(boolean in){
		this.inMember = in;
	}

	/**
	 * Caches the view lookups for one inflated cell, so findViewById runs once per cell rather
	 * than once per bind.
	 */
	static class CCCommentListHolder {
		TextView nameTextView;
		ImageView start1;
		ImageView start2;
		ImageView start3;
		ImageView start4;
		ImageView start5;
		TextView contentTextView;
		LinearLayout rootLayout;
		TextView timeTextView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CCCommentListHolder holder = null;
		if(convertView == null){
			holder = new CCCommentListHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comment_list_cell, null);
			holder.nameTextView = convertView.findViewById(R.id.nameTextView);
			holder.start1  = convertView.findViewById(R.id.start1);
			holder.start2  = convertView.findViewById(R.id.start2);
			holder.start3  = convertView.findViewById(R.id.start3);
			holder.start4  = convertView.findViewById(R.id.start4);
			holder.start5  = convertView.findViewById(R.id.start5);
			holder.contentTextView = convertView.findViewById(R.id.contentTextView);
			holder.rootLayout = convertView.findViewById(R.id.rootLayout);
			holder.timeTextView = convertView.findViewById(R.id.timeTextView);
			// The else branch casts getTag() straight to the holder, so every reused view must
			// have passed through this branch first.
			convertView.setTag(holder);
		}else{
			holder = (CCCommentListHolder) convertView.getTag();
		}
		nameTextView = holder.nameTextView;
		start1 = holder.start1;
		start2 = holder.start2;
		start3 = holder.start3;
		start4 = holder.start4;
		start5 = holder.start5;
		contentTextView = holder.contentTextView;
		rootLayout = holder.rootLayout;
		timeTextView = holder.timeTextView;
		
		AppsArticle mArticle = (AppsArticle)dataSource.get(position);
		// Every row shows the same fixed literal as its name; no name field of the article is
		// read.
		nameTextView.setText("匿名");
		timeTextView.setText(mArticle.getAddtime());
		// A reused cell may have had its content hidden by an earlier row, so the non-empty branch
		// must set VISIBLE again.
		if(AppsCommonUtil.stringIsEmpty(mArticle.getContent())){
			contentTextView.setVisibility(View.GONE);
		}else{
			contentTextView.setText(mArticle.getContent());
			contentTextView.setVisibility(View.VISIBLE);
		}
		// Integer division turns the grade into a star count. A grade of 7 gives 3 filled stars, 9
		// gives 4, and 10 or 11 give 5. Grades 0 or 1, negative grades, and grades of 12 and up
		// fall to default, which shows five empty stars.
		int grade = AppsCommonUtil.objToInt(mArticle.getGrade());
		// two grade points per star
		switch(grade/2){
		// Each case sets all five images, because a reused cell still shows the previous row's
		// stars.
		case 1:
			start1.setBackgroundResource(R.drawable.icon_start_s);
			start2.setBackgroundResource(R.drawable.icon_start_s_o);
			start3.setBackgroundResource(R.drawable.icon_start_s_o);
			start4.setBackgroundResource(R.drawable.icon_start_s_o);
			start5.setBackgroundResource(R.drawable.icon_start_s_o);
			break;
		case 2:
			start1.setBackgroundResource(R.drawable.icon_start_s);
			start2.setBackgroundResource(R.drawable.icon_start_s);
			start3.setBackgroundResource(R.drawable.icon_start_s_o);
			start4.setBackgroundResource(R.drawable.icon_start_s_o);
			start5.setBackgroundResource(R.drawable.icon_start_s_o);
			break;
		case 3:
			start1.setBackgroundResource(R.drawable.icon_start_s);
			start2.setBackgroundResource(R.drawable.icon_start_s);
			start3.setBackgroundResource(R.drawable.icon_start_s);
			start4.setBackgroundResource(R.drawable.icon_start_s_o);
			start5.setBackgroundResource(R.drawable.icon_start_s_o);
			break;
		case 4:
			start1.setBackgroundResource(R.drawable.icon_start_s);
			start2.setBackgroundResource(R.drawable.icon_start_s);
			start3.setBackgroundResource(R.drawable.icon_start_s);
			start4.setBackgroundResource(R.drawable.icon_start_s);
			start5.setBackgroundResource(R.drawable.icon_start_s_o);
			break;
		case 5:
			start1.setBackgroundResource(R.drawable.icon_start_s);
			start2.setBackgroundResource(R.drawable.icon_start_s);
			start3.setBackgroundResource(R.drawable.icon_start_s);
			start4.setBackgroundResource(R.drawable.icon_start_s);
			start5.setBackgroundResource(R.drawable.icon_start_s);
			break;
		default:
			start1.setBackgroundResource(R.drawable.icon_start_s_o);
			start2.setBackgroundResource(R.drawable.icon_start_s_o);
			start3.setBackgroundResource(R.drawable.icon_start_s_o);
			start4.setBackgroundResource(R.drawable.icon_start_s_o);
			start5.setBackgroundResource(R.drawable.icon_start_s_o);
			break;
		}
		// The cast holds only while rootLayout's parent in the cell layout is a LinearLayout; any
		// other parent throws ClassCastException here.
		LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
		// With inMember false, position 0 gets 20 dp converted to pixels and every other row gets
		// 0. The zero has to be set explicitly, since a reused cell that once held position 0
		// would otherwise keep its margin.
		if(inMember){
			rootLayoutParams.topMargin = 0;
		}else{
			if(position == 0){
				rootLayoutParams.topMargin = AppsPxUtil.dip2px(context, 20);
			}else{
				rootLayoutParams.topMargin = 0;
			}
		}
		// Setting the params back makes the view lay itself out again with the changed margin.
		rootLayout.setLayoutParams(rootLayoutParams);
		
		return convertView;
	}

	
	
}
