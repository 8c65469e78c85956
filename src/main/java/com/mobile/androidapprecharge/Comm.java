/*
 * Has no layout of its own: it only decides where to go and then finishes. Administrator and Super
 * Admin first call getapi.aspx with the saved Username and Password and show the shared progress
 * dialog meanwhile. Every other user type opens ActivitySetComm at once. On a network error it
 * shows a toast and closes without opening either screen.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

// Opens the commission screen for the signed-in user type: the admin one (with the API list cached as APIData) or the user one
public class Comm extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        // Usertype must already be stored in MyPrefs. The comparison is exact and case-sensitive,
        // so any other spelling takes the non-admin branch.
        if (SharedPrefs.getString("Usertype", null).equals("Administrator") || SharedPrefs.getString("Usertype", null).equals("Super Admin")) {
            getAPI();
        } else {
            startActivity(new Intent(Comm.this, ActivitySetComm.class));
            finish();
        }
    }

    private void getAPI() {
        customProgress.showProgress(Comm.this, getString(R.string.app_name), false);

        try {
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "getapi.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            new WebService(Comm.this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    customProgress.hideProgress();

                    // commit writes synchronously, so the raw reply is stored before the next
                    // screen is started.
                    SharedPreferences.Editor editor = SharedPrefs.edit();
                    editor.putString("APIData", responseData);
                    editor.commit();

                    startActivity(new Intent(Comm.this, ActivitySetCommAdmin.class));
                    finish();
                }

                @Override
                public void onError() {
                    Toast.makeText(Comm.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                    finish();
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
