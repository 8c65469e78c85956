/*
 * Activity that shows its layout and puts a new OneFragment in its container view.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class Paymentreq extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentreq);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replacing drops any fragment already in the container, including one restored after
        // recreation.
        ft.replace(R.id.container, new OneFragment());
        ft.commit();
    }
}
