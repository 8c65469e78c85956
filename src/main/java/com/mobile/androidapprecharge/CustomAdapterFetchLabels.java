/*
 * RecyclerView adapter that shows each GridItem as one row of its name and value, inflating
 * layout_fetch_labels_rv and binding by position. It keeps the list by reference, so later changes
 * to that list appear only after the owner notifies the adapter.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomAdapterFetchLabels extends RecyclerView.Adapter<CustomAdapterFetchLabels.MyViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<GridItem> gridItems;

    public CustomAdapterFetchLabels(Context ctx, ArrayList<GridItem> gridItems) {
        inflater = LayoutInflater.from(ctx);
        this.gridItems = gridItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_fetch_labels_rv, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvLabel.setText(gridItems.get(position).getName());
        holder.tvValue.setText(gridItems.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return gridItems.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding a position only sets their
     * text.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        TextView tvValue;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}
