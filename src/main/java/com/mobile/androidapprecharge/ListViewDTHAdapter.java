package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists offers with one button per GridItemInner. Tapping a button hands that amount to the owning
 * OfferDTHFragment through getfinish.
 */
public class ListViewDTHAdapter extends ArrayAdapter<GridItem> {

    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem> mGridData = new ArrayList<>();
    private OfferDTHFragment fragment;
    ViewHolder holder;

    public ListViewDTHAdapter(Context mContext, int layoutResourceId, ArrayList<GridItem> mGridData, OfferDTHFragment fragment) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.fragment = fragment;
    }

    /**
     * Copies the incoming list first because it may be the very list this adapter holds. Clearing
     * first would then empty both lists before addAll ran.
     */
    public void setGridData(ArrayList<GridItem> mGridData) {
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
            holder.tvName = (TextView) row.findViewById(R.id.tvName);
            holder.tvDesc = (TextView) row.findViewById(R.id.tvDesc);
            holder.llAmounts = (LinearLayout) row.findViewById(R.id.llAmounts);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        GridItem item = mGridData.get(position);
        holder.tvName.setText(item.getTitle());
        holder.tvDesc.setText(item.getOpcode());
        // A recycled row still holds the previous item's buttons, so they are removed before the
        // new ones are added.
        holder.llAmounts.removeAllViews();
        // A null inner list leaves the row with no amount buttons.
        if (item.getGridItemInners() != null) {
            for (final GridItemInner inner : item.getGridItemInners()) {
                Button bttnAmount = new Button(mContext);
                bttnAmount.setText(inner.getTitle() + "  ₹ " + inner.getAmount());
                // Each listener captures its own final inner, so every button reports its own
                // amount.
                bttnAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.getfinish(inner.getAmount());
                    }
                });
                holder.llAmounts.addView(bttnAmount);
            }
        }
        return row;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvDesc;
        LinearLayout llAmounts;
    }
}
