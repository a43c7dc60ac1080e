/*
 * Binds each member article to a list row showing name, money, a success ratio and city, and sizes
 * every row from a fixed 320 by 130 reference. getView reuses inflated rows through a tag holder,
 * fills the views, picks the button label from login state and member type, and installs one click
 * handler that forwards row and button taps to a listener set from outside. Row width and height
 * come from the size array computed in each constructor.
 */
package com.qualador.shell.qualador.adapter.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.List;

public class CCMemberMainListViewAdapter extends AppsBaseAdapter {
	private TextView ckNameTextView;
	private TextView successMoneyTextView;
	private TextView analyzeTextView;
	private Button trustButton;
	private TextView addressTextView;
	
	private LinearLayout rootLayout;
	
	private CCMemberMainClickListener listener;
	/**
	 * Row width at index 0 and height at index 1, computed by every constructor from BG_WIDTH and
	 * BG_HEIGHT; getView reads both entries.
	 */
	private int[] size = null;
	private static int BG_WIDTH = 320;
	private static int BG_HEIGHT = 130;
	
	public CCMemberMainListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
	}

	public CCMemberMainListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View cellView) {
		super(context, resource, textViewResourceId, objects, cellView);
		size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
	}

	public CCMemberMainListViewAdapter(Context context,
			int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CCMemberMainListViewAdapterHolder holder;
		// A new row is inflated without a parent and its views are looked up once and stored as
		// the tag; a recycled row gets them back from the tag.
		if(convertView == null)
		{
			holder = new CCMemberMainListViewAdapterHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_member_list_cell, null);
			
			holder.rootLayout = convertView.findViewById(R.id.rootLayout);
			holder.bgLayout = convertView.findViewById(R.id.bgLayout);
			holder.ckNameTextView = convertView.findViewById(R.id.ckNameTextView);
			holder.successMoneyTextView = convertView.findViewById(R.id.successMoneyTextView);
			holder.analyzeTextView = convertView.findViewById(R.id.analyzeTextView);
			holder.trustButton = convertView.findViewById(R.id.trustButton);
			holder.addressTextView = convertView.findViewById(R.id.addressTextView);
			
			convertView.setTag(holder);
		}else
		{
			holder= (CCMemberMainListViewAdapterHolder) convertView.getTag();
		}
		
		// These instance fields are overwritten on every call and point only to the row currently
		// being bound.
		this.rootLayout = holder.rootLayout;
		this.ckNameTextView = holder.ckNameTextView;
		this.successMoneyTextView = holder.successMoneyTextView;
		this.analyzeTextView = holder.analyzeTextView;
		this.trustButton = holder.trustButton;
		this.addressTextView = holder.addressTextView;
		
		final AppsArticle article = (AppsArticle)this.dataSource.get(position);
		this.ckNameTextView.setText(article.getCkName());
		this.successMoneyTextView.setText(article.getSuccessMoney());
		// Shows the percent followed by the two counts in parentheses; for example a percent of
		// 80%, 4 successes and 5 of the other count give 80%(4/5).
		this.analyzeTextView.setText(article.getSuccessPercent()+"("+article.getSuccessTimes()+"/"+article.getXieyiTimes()+")" );
		this.addressTextView.setText(article.getCkCity());
		
		// Only a logged-in member whose type equals "2" gets the first label; logged-out users and
		// every other type get the second.
		if(AppsSessionCenter.isLogin(context))
		{
			if("2".equals(AppsSessionCenter.getCurrentMemberType(this.context)))
			{
				this.trustButton.setText("查  看");
			}else
			{
				this.trustButton.setText("邀  请");
			}
		}else
		{
			this.trustButton.setText("邀  请");
		}
		
		// The article is captured at bind time, but the listener field is read at click time, so a
		// listener set after rows are shown still receives taps; with no listener a tap does
		// nothing.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.trustButton:
					if(listener != null)
					{
						listener.didClickByTrust(CCMemberMainListViewAdapter.this, article);
					}
					break;
				case R.id.rootLayout:
					if(listener != null)
					{
						listener.didClickToDetail(CCMemberMainListViewAdapter.this, article);
					}	
					break;
				default:
					break;
				}
			}
		};

		this.trustButton.setOnClickListener(clickListener);
		this.rootLayout.setOnClickListener(clickListener);
		
		// The cast assumes rootLayout sits inside a LinearLayout in the cell layout; the params
		// are changed in place and then set back to apply them.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.rootLayout.getLayoutParams();
		
		// Only the first row gets a 10dp top margin; others are reset to 0 so a recycled first row
		// does not carry its margin elsewhere.
		if(position == 0)
		{
			p.topMargin = AppsPxUtil.dip2px(this.context, 10);
		}else
		{
			p.topMargin = 0;
		}
		
		p.width = this.size[0];
		p.height = this.size[1];
		
		this.rootLayout.setLayoutParams(p);
		
		return convertView;
	}
	
	public void setListener(CCMemberMainClickListener l)
	{
		this.listener = l;
	}
	
	static class CCMemberMainListViewAdapterHolder
	{
		public LinearLayout rootLayout;
		public LinearLayout bgLayout;
		public TextView ckNameTextView;
		public TextView successMoneyTextView;
		public TextView analyzeTextView;
		public Button trustButton;
		public TextView addressTextView;
	}
	
	/**
	 * Callbacks receive this adapter and the tapped row's article: didClickByTrust for the button,
	 * didClickToDetail for the rest of the row.
	 */
	public interface CCMemberMainClickListener
	{
		public void didClickByTrust(CCMemberMainListViewAdapter adapter, AppsArticle article);
		public void didClickToDetail(CCMemberMainListViewAdapter adapter, AppsArticle article);
	}
	
}
