/*
 * Screen that only inflates the activity_term_and_privacy layout; it keeps no state and reacts to
 * no input itself.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityTermAndPrivacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_and_privacy);
    }
}
