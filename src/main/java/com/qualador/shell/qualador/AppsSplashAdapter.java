/*
 * Supplies the guide pages for the splash gallery: each getView inflates or reuses adapter_splash,
 * sizes its images, and shows only the layout that matches the position (0, 1 or 2). The login and
 * continue buttons report to the listener set through setListener, calling splashAdapterDidClick
 * and splashAdapterDidSkip; with no listener set, the taps do nothing.
 */
package com.qualador.shell.qualador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import apps.adapter.AppsBaseAdapter;
import apps.utility.AppsCommonUtil;

import java.util.List;

public class AppsSplashAdapter extends AppsBaseAdapter {
	
	/**
	 * Set after construction and may be null, which both button paths check before calling it.
	 */
	private IDSplashAdapterListener listener;

	
	public AppsSplashAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		
	}
	
	public AppsSplashAdapter(Context context, int resource,
			int textViewResourceId, List objects, View _selectedView) {
		super(context, resource, textViewResourceId, objects, _selectedView);
		
	}
	
	public AppsSplashAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled view is reused when one is passed in, so visibility and sizes are reset on
		// every call below.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_splash, null);
		}
		
		RelativeLayout layout1 = convertView.findViewById(R.id.layout1);
		RelativeLayout layout2 = convertView.findViewById(R.id.layout2);
		RelativeLayout layout4 = convertView.findViewById(R.id.layout4);
		
		Button loginButton = convertView.findViewById(R.id.loginButton);
		Button goonButton = convertView.findViewById(R.id.goonButton);
		
		ImageView font1 = convertView.findViewById(R.id.font1);
		ImageView font2 = convertView.findViewById(R.id.font2);
		ImageView font3 = convertView.findViewById(R.id.font3);
		
		ImageView illustrator1 = convertView.findViewById(R.id.illustrator1);
		ImageView illustrator2 = convertView.findViewById(R.id.illustrator2);
		ImageView illustrator3 = convertView.findViewById(R.id.illustrator3);
		
		ImageView bottom1 = convertView.findViewById(R.id.bottom1);
		ImageView bottom2 = convertView.findViewById(R.id.bottom2);
		ImageView bottom3 = convertView.findViewById(R.id.bottom3);
		
		// font2 and font3 receive font1's params object and bottom2 receives bottom1's, so the
		// fonts share one instance and resizing it resizes all three; bottom3 keeps its own
		// params, given the same size.
		RelativeLayout.LayoutParams fontParam = (RelativeLayout.LayoutParams) font1.getLayoutParams();
		RelativeLayout.LayoutParams illustratorParam = (RelativeLayout.LayoutParams) illustrator1.getLayoutParams();
		RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottom1.getLayoutParams();
		RelativeLayout.LayoutParams bottom3Param = (RelativeLayout.LayoutParams) bottom3.getLayoutParams();
		
		// Each fitSize call takes a base width and height, e.g. 166x46 for the text images, and
		// returns the width at index 0 and the height at index 1.
		int[] fontSize = AppsCommonUtil.fitSize(context, 166, 46);
		int[] illustratorSize = AppsCommonUtil.fitSize(context, 262, 275);
		int[] bottomSize = AppsCommonUtil.fitSize(context, 88, 8);
		
		fontParam.width = fontSize[0];
		fontParam.height = fontSize[1];
		
		illustratorParam.width = illustratorSize[0];
		illustratorParam.height = illustratorSize[1];
		
		bottomParam.width = bottomSize[0];
		bottomParam.height = bottomSize[1];
		
		bottom3Param.width = bottomSize[0];
		bottom3Param.height = bottomSize[1];
		
		font1.setLayoutParams(fontParam);
		font2.setLayoutParams(fontParam);
		font3.setLayoutParams(fontParam);
		
		illustrator1.setLayoutParams(illustratorParam);
		illustrator2.setLayoutParams(illustratorParam);
		illustrator3.setLayoutParams(illustratorParam);
		
		bottom1.setLayoutParams(bottomParam);
		bottom2.setLayoutParams(bottomParam);
		bottom3.setLayoutParams(bottom3Param);
		
		// One listener serves both buttons and dispatches on the view id.
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
					case R.id.loginButton:{
						
						if (listener != null) {
							listener.splashAdapterDidClick(AppsSplashAdapter.this);
						}
					}
						break;
					case R.id.goonButton:{
						
						if (listener != null) {
							listener.splashAdapterDidSkip(AppsSplashAdapter.this);
						}
					}
						break;
					default:
						break;
				}
			}
		};
		
		loginButton.setOnClickListener(l);
		goonButton.setOnClickListener(l);
		
		// All three layouts are hidden first because the view may be recycled from another
		// position; a position outside 0 to 2 leaves all of them hidden.
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout4.setVisibility(View.GONE);
		
		if (position == 0) {
			layout1.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			layout2.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			layout4.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public void setListener(IDSplashAdapterListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Implemented by AppsSplashActivity, which maps each callback to a navigation handler.
	 */
	public interface IDSplashAdapterListener {
		
		public void splashAdapterDidRegister(AppsSplashAdapter adapter);
		public void splashAdapterDidSkip(AppsSplashAdapter adapter);
		public void splashAdapterDidClick(AppsSplashAdapter adapter);
	}
}
