/*
 * Hosts the main screen after sign-in: it applies the saved language, builds a toolbar with a
 * custom title view showing a welcome line plus the stored name and user type, and swaps fragments
 * in one container as bottom navigation items are picked. Drawer items open other screens, and
 * both logout paths clear the "MyPrefs" store before returning to sign-in. On create it asks the
 * Play in-app update service for an immediate update, on resume it resumes an update already
 * running, and a failed or cancelled update flow triggers the check again.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

public class Dashboard extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener  {

    View customView;
    TextView tvSubtitle,tvName;
    /**
     * The "MyPrefs" store read here supplies lang, Name and Usertype; logout clears every key in
     * it, including the language.
     */
    SharedPreferences SharedPrefs;
    /**
     * Written by mobile_recharge2, either with the web response or with an exception message.
     */
    String responseMobile="";
    /**
     * Assigned in checkForAppUpdate; checkNewAppVersionState dereferences it, which works because
     * onCreate calls checkForAppUpdate before the first onResume.
     */
    private AppUpdateManager appUpdateManager;
    private static final String TAG = "MainActivity";

    /**
     * Lets onActivityResult tell update-flow results apart from other requests started here with
     * code 2000.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    private InstallStateUpdatedListener installStateUpdatedListener;

    /**
     * Sets the default locale and pushes it into the base context's resources, so strings resolved
     * afterwards come from the chosen language, e.g. "en".
     */
    public void setLocale(String lang) {

        Locale locale = new Locale(lang);

        Locale.setDefault(locale);

        Configuration config = new Configuration();

        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config,

                getBaseContext().getResources().getDisplayMetrics());



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        System.out.println(SharedPrefs.getString("lang","en"));
        // Runs before setContentView so the inflated layout and the Welcome string already use the
        // stored language; "en" is the fallback when no lang is saved.
        setLocale(SharedPrefs.getString("lang","en"));
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        checkForAppUpdate();
        // Home is shown first, and the bottom bar's final branch also falls back to Home for any
        // other item id.
        pushFragment(new HomeFragment());
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Each tap builds a fresh fragment instance; returning true marks the tapped item as
        // selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.navigation_recharge) {
                pushFragment(new RechargeFragment());
            } else if (item.getItemId() == R.id.navigation_more) {
                pushFragment(new MoreFragment());
            } else {
                pushFragment(new HomeFragment());
            }
            return true;
        });

        // The default title and icon are hidden so only the custom view below appears in the bar.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customView = mInflater.inflate(R.layout.custom_imageview, null);
        TextView textView = (TextView) customView.findViewById(R.id.tvHomeTitle);
        TextView tvSubtitle = (TextView) customView.findViewById(R.id.tvHomeTitle2);
        textView.setText(getResources().getString(R.string.Welcome));
        // Name and user type are joined by " - "; if a key is absent, its null default appears as
        // the text null.
        tvSubtitle.setText(SharedPrefs.getString("Name",null)+" - "+SharedPrefs.getString("Usertype",null));
        // Selecting the view is what lets a TextView with marquee ellipsizing scroll long text.
        tvSubtitle.setSelected(true);
        actionBar.setCustomView(customView);

        ImageView imgLogout = customView.findViewById(R.id.imgLogout);
        imgLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so the store is already empty when the sign-in
                // screen starts.
                SharedPreferences.Editor preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
                preferences.clear().commit();

                Toast.makeText(Dashboard.this,"Logout successfully", Toast.LENGTH_LONG).show();
                Intent LoginPage = new Intent(Dashboard.this, Signin.class);
                startActivityForResult(LoginPage, 2000);
                // Finishing removes this screen from the back stack, so Back from sign-in does not
                // return here.
                finish();
            }
        });

        ImageView imgNotification = customView.findViewById(R.id.imgNotification);
        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent NotificationPage = new Intent(Dashboard.this, Notification.class);
                // The Notification screen receives this extra; the drawer path opens the same
                // screen without it.
                NotificationPage.putExtra("rechargetype","Insurance");
                startActivityForResult(NotificationPage, 2000);
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so leaving the app during an immediate update does not abandon
        // it.
        checkNewAppVersionState();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_VERSION_UPDATE) {
            // Any result other than RESULT_OK shows a toast and reruns the check, which may
            // relaunch the immediate flow.
            if (resultCode != RESULT_OK) { //RESULT_OK / RESULT_CANCELED / RESULT_IN_APP_UPDATE_FAILED
                Toast.makeText(this, "Update flow failed!", Toast.LENGTH_SHORT).show();
                checkForAppUpdate();// If the update is cancelled or fails,
                // you can request to start the update again.
            }
        }
    }

    /**
     * Creates a fresh manager on each call, replacing the field, then queries Play for update info
     * asynchronously.
     */
    private void checkForAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Returns an intent object that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Create a listener to track request state updates.
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                // The install status is read but not acted upon.
                installState.installStatus();
            }
        };
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Both conditions must hold: an update exists and the immediate (blocking) type is
            // allowed; otherwise nothing happens.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // Request the update.
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startAppUpdateImmediate(appUpdateInfo);
            }

        });
    }

    /**
     * Launches the full-screen Play update flow; its outcome returns through onActivityResult
     * under REQ_CODE_VERSION_UPDATE.
     */
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,  // The current activity making the update request.
                    REQ_CODE_VERSION_UPDATE); // Include a request code to later monitor this update request.
        } catch (IntentSender.SendIntentException e) {
            // A send failure is only printed, so no update screen appears and no result comes
            // back.
            e.printStackTrace();
        }
    }

    /**
     * Reuses the manager from checkForAppUpdate; only the in-progress state relaunches the flow,
     * and other states are ignored.
     */
    private void checkNewAppVersionState() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                // If an in-app update is already running, resume the update.
                                startAppUpdateImmediate(appUpdateInfo);
                            }
                        });
    }
    /**
     * Replaces whatever fragment sits in rootLayout with the given one; a null fragment leaves the
     * screen unchanged.
     */
    protected void pushFragment(Fragment fragment) {

        if (fragment == null)

            return;

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null) {

            FragmentTransaction ft = fragmentManager.beginTransaction();

            if (ft != null) {

                ft.replace(R.id.rootLayout, fragment);

                // commit schedules the transaction rather than applying it at once.
                ft.commit();
            }
        }
    }
    /**
     * Sends myurl through WebService and stores the reply in responseMobile through the callback;
     * an exception while starting stores its message instead.
     */
    private void mobile_recharge2(String myurl) {

        try {
            System.out.println("url:........."+myurl);
            WebService webService = new WebService(Dashboard.this,myurl, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                }

                @Override
                public void onError() {
                }
            });
            webService.execute();

        } catch (Exception ex) {
            responseMobile = ex.getMessage();
        }
        // Prints whatever responseMobile holds at this moment, which may be the earlier value if
        // the callback has not yet run.
        System.out.println("token ooutput:........."+responseMobile);
    }
    /**
     * Shows a modal dialog with the given title and message that closes only through its Update
     * view.
     */
    private void showCustomDialog(String titletxt, String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();

        // The content view is passed as parent only for layout parameters; false keeps the dialog
        // view unattached to it.
        View dialogView = LayoutInflater.from(Dashboard.this).inflate(R.layout.my_dialog1, viewGroup, false);

        // Add message text view
        TextView tvDialogTextTitle = dialogView.findViewById(R.id.tvDialogTextTitle);
        tvDialogTextTitle.setText(titletxt);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        TextView buttonCancel = dialogView.findViewById(R.id.Update);

        AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
        // With cancelable off, Back and outside taps do not close the dialog.
        builder.setCancelable(false);
        // add the custom layout
        builder.setView(dialogView);

        // create and show
        // the alert dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // set a listener on our custom cancel button
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Drawer handler: known ids each start a screen; logout also wipes local data. Every path
     * returns true, so the item always counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            startActivity(new Intent(Dashboard.this, EditProfile.class));
            return true;
        }  else if (id == R.id.nav_changepwd) {
            startActivity(new Intent(Dashboard.this, ChangePwd.class));
            return true;
        }  else if (id == R.id.nav_notifications) {
            startActivity(new Intent(Dashboard.this, Notification.class));
            return true;
        }  else if (id == R.id.nav_contact) {
            startActivity(new Intent(Dashboard.this, ContactUs.class));
            return true;
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(Dashboard.this, AboutUs.class));
            return true;
        } else if (id == R.id.nav_privacy_policy) {
            startActivity(new Intent(Dashboard.this, ActivityPrivacyPolicy.class));
            return true;
        }else if (id == R.id.nav_logout) {
            // Clears the preference store first, then deletes each row returned by getData2, then
            // goes to sign-in.
            SharedPreferences.Editor preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();

            preferences.clear().commit();
            String addid;
            myDbAdapter helper = new myDbAdapter(Dashboard.this);
            Cursor cursor = helper.getData2();
            // moveToFirst returns false for an empty cursor, so the loop is skipped and no rows
            // are deleted.
            if(cursor.moveToFirst())
            {
                do {
                    // Each row's Id column value is passed to helper.delete, one row per pass.
                    addid = (cursor.getString(cursor.getColumnIndex("Id")));
                    System.out.println("adddate......:" + addid);
                    helper.delete(addid);
                } while (cursor.moveToNext());
            }
            // Closed after the loop on both the empty and non-empty paths.
            cursor.close();

            Toast.makeText(Dashboard.this,"Logout successfully", Toast.LENGTH_LONG).show();
            Intent LoginPage = new Intent(Dashboard.this, Signin.class);
            startActivityForResult(LoginPage, 2000);
            finish();

        }
        return true;
    }
}
