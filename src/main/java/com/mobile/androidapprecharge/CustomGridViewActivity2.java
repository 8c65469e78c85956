package com.mobile.androidapprecharge;

import android.content.Context;

/** The Recharge grid's adapter: the same cells as the More grid's. */
public class CustomGridViewActivity2 extends CustomGridViewActivity {
    public CustomGridViewActivity2(Context context, String[] gridViewString, int[] gridViewImageId) {
        super(context, gridViewString, gridViewImageId);
    }
}
