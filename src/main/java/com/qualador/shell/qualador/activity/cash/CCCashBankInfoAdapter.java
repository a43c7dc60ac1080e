/*
 * Renders each string in the list as one row showing its text. Each row view is inflated once and
 * reused, with its TextView cached in a holder stored in the view's tag. The constructors pass
 * their arguments straight to AppsBaseAdapter.
 */
package com.qualador.shell.qualador.activity.cash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.adapter.AppsBaseAdapter;

import com.qualador.shell.qualador.R;

import java.util.List;

/**
 *
 *   银行信息列表适配器
 */
public class CCCashBankInfoAdapter extends AppsBaseAdapter {

    private TextView titleTextView;
    private int tab = 1;

    public CCCashBankInfoAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CCCashBankInfoAdapter(Context context, int resource, int textViewResourceId, List objects, View headerView) {
        super(context, resource, textViewResourceId, objects, headerView);
    }

    public CCCashBankInfoAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CCCashBankInfoAdapterHolder holder = null;
        // A new row is inflated only when there is no recycled view, so findViewById runs once per
        // row view instead of on every bind.
        if (convertView == null) {

            holder = new CCCashBankInfoAdapterHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bank_info_cell, null);

            holder.titleTextView = convertView.findViewById(R.id.titleTextView);

            convertView.setTag(holder);
        } else {
            holder = (CCCashBankInfoAdapterHolder) convertView.getTag();
        }

        titleTextView = holder.titleTextView;
        // Items are cast to String, so the list given to this adapter must hold only strings, as
        // the bank picker's datasource does.
        String name = (String) dataSource.get(position);
        titleTextView.setText(name);

        return convertView;
    }

    private class CCCashBankInfoAdapterHolder {
        TextView titleTextView;
    }

}
