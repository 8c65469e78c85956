package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommissionTest {
    @BeforeClass
    public static void server() throws Exception { Backend.startServer(); }

    @AfterClass
    public static void stop() throws Exception { Backend.stopServer(); }

    @Test
    public void commissionOpensTheAdminScreenForAdministratorsAndTheUserScreenForOthers() throws Exception {
        Intent admin = commission("admin");
        assertEquals(ActivitySetCommAdmin.class.getName(), admin.getComponent().getClassName());
        String apiData = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("APIData", "");
        assertTrue(apiData, apiData.contains("\"API\":\"PayFast\""));
        assertEquals(ActivitySetComm.class.getName(), commission("dist").getComponent().getClassName());
    }

    @Test
    public void setCommissionSendsARowAndShowsTheStoredValueOnReload() throws Exception {
        Intent intent = commission("dist");
        ActivitySetComm screen = open(ActivitySetComm.class, intent, "Retailer", "Retail Gold");
        RecyclerView.ViewHolder airtel = row(screen, 0);
        assertEquals("Airtel", text(airtel, R.id.tv_opName));
        assertEquals("Percentage", text(airtel, R.id.tv_charge));
        ((EditText) airtel.itemView.findViewById(R.id.etComm)).setText("3.25");
        airtel.itemView.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Commission for Airtel in Retail Gold set to 3.25%", dialogText());

        RecyclerView.ViewHolder reloaded = row(open(ActivitySetComm.class, intent, "Retailer", "Retail Gold"), 0);
        assertEquals("3.25", ((EditText) reloaded.itemView.findViewById(R.id.etComm)).getText().toString());
    }

    @Test
    public void aUserTypeWithNoPackageSaysSo() throws Exception {
        ActivitySetComm screen = Backend.start(ActivitySetComm.class, commission("dist"));
        pick(screen, R.id.spUsertype, "API User");
        Backend.waitUntil(() -> "No Package found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_comm_package).getVisibility());
    }

    @Test
    public void adminCommissionNeedsApi1AndStoresTheApis() throws Exception {
        Intent intent = commission("superadmin");
        ActivitySetCommAdmin screen = open(ActivitySetCommAdmin.class, intent, "Super Distributor", "SD Standard");
        RecyclerView.ViewHolder airtel = row(screen, 0);
        Spinner api1 = airtel.itemView.findViewById(R.id.sp_api1);
        assertEquals(Arrays.asList("Select", "RechargeHub", "PayFast", "BillDesk"), items(api1));
        assertEquals("RechargeHub", api1.getSelectedItem());
        assertEquals("Percentage", ((Spinner) airtel.itemView.findViewById(R.id.sp_charge_type)).getSelectedItem());

        select(api1, 0);
        airtel.itemView.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Select API 1", ShadowToast.getTextOfLatestToast());

        select(api1, 2);
        select(airtel.itemView.findViewById(R.id.sp_api2), 3);
        select(airtel.itemView.findViewById(R.id.sp_charge_type), 2);
        ((EditText) airtel.itemView.findViewById(R.id.etComm)).setText("5");
        airtel.itemView.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Commission for Airtel in SD Standard set to 5 Rs", dialogText());

        View reloaded = row(open(ActivitySetCommAdmin.class, intent, "Super Distributor", "SD Standard"), 0).itemView;
        assertEquals("PayFast", ((Spinner) reloaded.findViewById(R.id.sp_api1)).getSelectedItem());
        assertEquals("BillDesk", ((Spinner) reloaded.findViewById(R.id.sp_api2)).getSelectedItem());
        assertEquals("Rs", ((Spinner) reloaded.findViewById(R.id.sp_charge_type)).getSelectedItem());
        assertEquals("5", ((EditText) reloaded.findViewById(R.id.etComm)).getText().toString());
    }

    // Signs in, opens More and taps "Commission"; returns what Comm starts.
    private Intent commission(String user) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Signin signin = Backend.start(Signin.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        ((EditText) signin.findViewById(R.id.etUsername)).setText(user);
        ((EditText) signin.findViewById(R.id.etPassword)).setText(user + "@123");
        signin.findViewById(R.id.bttnLogin).performClick();
        Intent[] next = new Intent[1];
        Backend.waitUntil(() -> (next[0] = shadowOf(signin).getNextStartedActivity()) != null);
        Dashboard dashboard = Backend.start(Dashboard.class, next[0]);
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_more);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = dashboard.findViewById(R.id.grid_view_image_text);
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getAdapter().getItem(i).equals("Commission")) grid.performItemClick(null, i, i);
        }
        Comm comm = Backend.start(Comm.class, shadowOf(dashboard).getNextStartedActivity());
        Backend.waitUntil(() -> (next[0] = shadowOf(comm).getNextStartedActivity()) != null);
        assertTrue(comm.isFinishing());
        return next[0];
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent, String usertype, String pkg) throws Exception {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Backend.start(screen, intent);
        pick(activity, R.id.spUsertype, usertype);
        Backend.waitUntil(() -> activity.findViewById(R.id.ll_comm_package).getVisibility() == View.VISIBLE);
        pick(activity, R.id.spCommPackage, pkg);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        Backend.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    private void pick(Activity activity, int spinnerId, String item) throws Exception {
        Spinner spinner = activity.findViewById(spinnerId);
        Backend.waitUntil(() -> spinner.getAdapter() != null);
        select(spinner, items(spinner).indexOf(item));
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.List<Object> items(Spinner spinner) {
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
        return items;
    }

    private static RecyclerView.ViewHolder row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static String dialogText() throws Exception {
        TextView[] text = new TextView[1];
        Backend.waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && (text[0] = d.findViewById(R.id.tvDialogText)) != null));
        return text[0].getText().toString();
    }
}
