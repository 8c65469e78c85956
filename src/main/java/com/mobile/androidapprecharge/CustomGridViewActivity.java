/*
 * BaseAdapter for a grid of cells that each show a label and an icon, drawn from two parallel
 * arrays: position i takes gridViewString[i] and gridViewImageId[i]. The count comes from the
 * string array alone, so the image array must be at least as long.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomGridViewActivity extends BaseAdapter {

    private Context mContext;
    private final String[] gridViewString;
    private final int[] gridViewImageId;

    public CustomGridViewActivity(Context context, String[] gridViewString, int[] gridViewImageId) {
        mContext = context;
        this.gridViewString = gridViewString;
        this.gridViewImageId = gridViewImageId;
    }

    @Override
    public int getCount() {
        return gridViewString.length;
    }

    @Override
    public Object getItem(int i) {
        return gridViewString[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A recycled convertView is reused, and both the text and the image are overwritten, so no
     * content from the previous cell remains.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View gridViewAndroid = convertView;
        if (gridViewAndroid == null) {
            gridViewAndroid = LayoutInflater.from(mContext).inflate(R.layout.gridview_layout, parent, false);
        }
        TextView textViewAndroid = (TextView) gridViewAndroid.findViewById(R.id.android_gridview_text);
        ImageView imageViewAndroid = (ImageView) gridViewAndroid.findViewById(R.id.android_gridview_image);
        textViewAndroid.setText(gridViewString[i]);
        imageViewAndroid.setImageResource(gridViewImageId[i]);
        return gridViewAndroid;
    }
}
