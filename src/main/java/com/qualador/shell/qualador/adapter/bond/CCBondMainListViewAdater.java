/*
 * Fills a list with AppsArticle rows from adapter_bond_list_cell. Each row shows zqMoney,
 * commision, statusName, trueName, reason, yuqiTime and qzAddress. A holder stored in each row's
 * tag keeps its views, and getView copies them into fields, fills them from the article at that
 * position, and then sets the row's top margin. Only the first row gets a 10 dp top margin, which
 * leaves a gap above the list. Each constructor also calls AppsCommonUtil.fitSize with a 320 by
 * 130 base size.
 */
package com.qualador.shell.qualador.adapter.bond;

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

public class CCBondMainListViewAdater extends AppsBaseAdapter {
	
	private TextView zqMoneyTextView;//托管金额
	private TextView commisionTextView;//收益率
	private TextView statusNameTextView;//状态名称
	private TextView trueNameTextView;//真实姓名
	private TextView reasonTextView;//发标理由
	private TextView yuqiTimeTextView;//预期时间
	private TextView addressTextView;//地址
	private LinearLayout rootLayout;//父布局
	
	/**
	 * These base dimensions are passed to AppsCommonUtil.fitSize in each constructor.
	 */
	private static int BG_WIDTH = 320;
	private static int BG_HEIGHT = 130;
	
	/**
	 * Holds what fitSize returns. It is set by every constructor, whichever one is used.
	 */
	private int[] size = null;	
	
	public CCBondMainListViewAdater(Context context, int resource,
			int textViewResourceId, List dataSource, View view) {
		super(context, resource, textViewResourceId, dataSource, view);
		this.size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
	}
	
	public CCBondMainListViewAdater(Context context, int resource,
			int textViewResourceId, List dataSource) {
		super(context, resource, textViewResourceId, dataSource);
		this.size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
	}

	public CCBondMainListViewAdater(Context context, int textViewResourceId,
			List dataSource) {
		super(context, textViewResourceId, dataSource);
		this.size = AppsCommonUtil.fitSize(context, BG_WIDTH, BG_HEIGHT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CCBondMainListViewAdapterHolder holder = null;
		if (convertView == null) {
			holder = new CCBondMainListViewAdapterHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bond_list_cell, null);
			
			//父布局
			holder.rootLayout = convertView.findViewById(R.id.rootLayout);
			
			//托管金额
			holder.zqMoneyTextView = convertView.findViewById(R.id.zqMoneyTextView);
			
			//收益率
			holder.commisionTextView = convertView.findViewById(R.id.commisionTextView);
			
			//状态
			holder.statusNameTextView = convertView.findViewById(R.id.statusNameTextView);
			
			//真实姓名
			holder.trueNameTextView = convertView.findViewById(R.id.trueNameTextView);
			
			//发标理由
			holder.reasonTextView = convertView.findViewById(R.id.reasonTextView);
			
			//预期时间
			holder.yuqiTimeTextView = convertView.findViewById(R.id.yuqiTimeTextView);
			
			//状态图标
			holder.statusImageView = convertView.findViewById(R.id.statusImageView);
			
			//地址
			holder.addressTextView = convertView.findViewById(R.id.addressTextView);
			
			// Saving the holder in the tag lets later binds of this row skip findViewById.
			convertView.setTag(holder);
		}else{
			holder = (CCBondMainListViewAdapterHolder)convertView.getTag();
		}
		
		//父布局
		this.rootLayout = holder.rootLayout;
		//托管金额
		this.zqMoneyTextView = holder.zqMoneyTextView;
		//收益率
		this.commisionTextView = holder.commisionTextView;
		//状态名称
		this.statusNameTextView = holder.statusNameTextView;
		//真实姓名
		this.trueNameTextView = holder.trueNameTextView;
		//发标理由
		this.reasonTextView = holder.reasonTextView;
		//预期时间
		this.yuqiTimeTextView = holder.yuqiTimeTextView;
		//地址
		this.addressTextView = holder.addressTextView;
		
		// The cast assumes every dataSource entry is an AppsArticle.
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
		this.zqMoneyTextView.setText(article.getZqMoney());
		
		this.commisionTextView.setText(article.getCommision());
		
		this.statusNameTextView.setText(article.getStatusName());
		
		this.trueNameTextView.setText(article.getTrueName());
		
		this.reasonTextView.setText(article.getReason());
		
		this.yuqiTimeTextView.setText(article.getYuqiTime());
		
		this.addressTextView.setText(article.getQzAddress());
		
		
		// The cast requires rootLayout's parent in the cell layout to be a LinearLayout. Calling
		// setLayoutParams afterwards makes the new margin take effect.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.rootLayout.getLayoutParams();
		// Both branches set the margin because rows are recycled. For example, the view for
		// position 0 can be reused at position 12, and resetting to 0 removes the 10 dp gap it
		// carried.
		if (position == 0) {
			p.topMargin = AppsPxUtil.dip2px(this.context, 10);
		}else{
			p.topMargin = 0;
		}
		this.rootLayout.setLayoutParams(p);
		
		return convertView;
	}

	private class CCBondMainListViewAdapterHolder{
		private LinearLayout rootLayout;//父布局
		private TextView zqMoneyTextView;//托管金额
		private TextView commisionTextView;//收益
		private TextView statusNameTextView;//状态名
		private TextView trueNameTextView;//真实姓名
		private TextView reasonTextView;//筹款理由
		private TextView yuqiTimeTextView;//预期
		private TextView addressTextView;//地址
		private ImageView statusImageView;//状态图标
	}
}
