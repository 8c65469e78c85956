/*
 * The inherited list screen with usertype set to "Distributor"; the field is assigned before
 * super.onCreate, so that call already sees it.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;

public class DistributorList extends RetailerList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        usertype = "Distributor";
        super.onCreate(savedInstanceState);
    }
}
