/*
 * Reads the domain_url string resource through the given context.
 */
package com.mobile.androidapprecharge;

import android.content.Context;

public class clsVariables {
    public static String DomailUrl(Context context) {
        return context.getString(R.string.domain_url);
    }
}
