/*
 * Turns a list of GridItem plans into rows of the given layout. Each row shows amount, plan type,
 * data, validity and a description whose height depends on the item's collapsed flag. The list is
 * given at construction. setGridData later swaps its contents in place and asks the view to
 * redraw, and getView fills each row through a ViewHolder cached on the row.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewAdapter extends ArrayAdapter<GridItem> {

    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem> mGridData = new ArrayList<>();
    ViewHolder holder;

    public ListViewAdapter(Context mContext, int layoutResourceId, ArrayList<GridItem> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
    }

    public void setGridData(ArrayList<GridItem> mGridData) {
        // The input is copied first because the caller may pass the very list this adapter holds.
        // Clearing that list would empty the source before addAll, leaving no rows.
        ArrayList<GridItem> items = new ArrayList<>(mGridData);
        this.mGridData.clear();
        this.mGridData.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // mContext must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            holder.tvPlanType = (TextView) row.findViewById(R.id.tvPlanType);
            holder.tvData = (TextView) row.findViewById(R.id.tvData);
            holder.tvValidity = (TextView) row.findViewById(R.id.tvValidity);
            holder.tvDesc = (TextView) row.findViewById(R.id.tvDesc);
            // The holder is stored as the row's tag, so a recycled row skips the findViewById
            // lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        GridItem item = mGridData.get(position);
        // An amount of "199" shows as "₹ 199". The validity line below shows the item's opcode
        // value.
        holder.tvAmount.setText("₹ " + item.getAmount());
        holder.tvPlanType.setText(item.getPlanType());
        holder.tvData.setText(item.getData());
        holder.tvValidity.setText("Validity : " + item.getOpcode());
        holder.tvDesc.setText(item.getTitle());
        // A collapsed item caps the description at its own line count. Otherwise the cap is lifted
        // to Integer.MAX_VALUE so the whole text shows.
        if (item.isCollapsed()) {
            holder.tvDesc.setMaxLines(item.getLines());
        } else {
            holder.tvDesc.setMaxLines(Integer.MAX_VALUE);
        }
        return row;
    }

    static class ViewHolder {
        TextView tvAmount;
        TextView tvPlanType;
        TextView tvData;
        TextView tvValidity;
        TextView tvDesc;
    }
}
