/*
 * Robolectric tests of the commission screens, run against a local test server that Backend starts
 * once for the class and stops after the last test. Each test signs in a user, taps Commission in
 * the More grid and follows the Intent that Comm starts: an administrator lands on
 * ActivitySetCommAdmin, anyone else on ActivitySetComm. open() then picks a user type, waits for
 * the package section to appear, picks a package and waits for the first commission row to be
 * bound. Tests edit that row, press Update, then open the screen again with the same Intent to
 * check that the server kept the value.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        // Routing an administrator to the admin screen also leaves the API list, as JSON, in the
        // APIData preference, which the next check reads.
        Intent admin = commission("admin");
        assertEquals(ActivitySetCommAdmin.class.getName(), admin.getComponent().getClassName());
        String apiData = Backend.prefs().getString("APIData", "");
        assertTrue(apiData, apiData.contains("\"API\":\"PayFast\""));
        // A distributor gets the plain user screen instead.
        assertEquals(ActivitySetComm.class.getName(), commission("dist").getComponent().getClassName());
    }

    @Test
    public void setCommissionSendsARowAndShowsTheStoredValueOnReload() throws Exception {
        Intent intent = commission("dist");
        // Row 0 of the Retail Gold package is expected to be Airtel with a Percentage charge type.
        ActivitySetComm screen = open(ActivitySetComm.class, intent, "Retailer", "Retail Gold");
        RecyclerView.ViewHolder airtel = row(screen, 0);
        assertEquals("Airtel", Backend.text(airtel.itemView, R.id.tv_opName));
        assertEquals("Percentage", Backend.text(airtel.itemView, R.id.tv_charge));
        ((EditText) airtel.itemView.findViewById(R.id.etComm)).setText("3.25");
        // The confirmation names the operator and the package, and puts a percent sign after the
        // value because this row's charge type is Percentage.
        airtel.itemView.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Commission for Airtel in Retail Gold set to 3.25%", Backend.dialogText());

        // A fresh screen reloads its rows from the server, so seeing 3.25 here shows the value was
        // stored and did not just stay in the old view.
        RecyclerView.ViewHolder reloaded = row(open(ActivitySetComm.class, intent, "Retailer", "Retail Gold"), 0);
        assertEquals("3.25", ((EditText) reloaded.itemView.findViewById(R.id.etComm)).getText().toString());
    }

    @Test
    public void aUserTypeWithNoPackageSaysSo() throws Exception {
        // open() can't be used here, because it waits for the package section to become visible;
        // API User has no package, so a toast appears and the section stays hidden.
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
        // The API spinners start with a Select placeholder, and RechargeHub is the row's saved API
        // 1 before this test changes it.
        assertEquals(Arrays.asList("Select", "RechargeHub", "PayFast", "BillDesk"), Backend.items(api1));
        assertEquals("RechargeHub", api1.getSelectedItem());
        assertEquals("Percentage", ((Spinner) airtel.itemView.findViewById(R.id.sp_charge_type)).getSelectedItem());

        // Choosing the Select placeholder for API 1 stops the update with a toast.
        Backend.select(api1, "Select");
        airtel.itemView.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Select API 1", ShadowToast.getTextOfLatestToast());

        // With the Rs charge type the confirmation shows the value followed by Rs rather than a
        // percent sign, e.g. "set to 5 Rs".
        Backend.select(api1, "PayFast");
        Backend.select(airtel.itemView.findViewById(R.id.sp_api2), "BillDesk");
        Backend.select(airtel.itemView.findViewById(R.id.sp_charge_type), "Rs");
        ((EditText) airtel.itemView.findViewById(R.id.etComm)).setText("5");
        airtel.itemView.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Commission for Airtel in SD Standard set to 5 Rs", Backend.dialogText());

        // Reloading shows that both APIs, the charge type and the value were all stored.
        View reloaded = row(open(ActivitySetCommAdmin.class, intent, "Super Distributor", "SD Standard"), 0).itemView;
        assertEquals("PayFast", ((Spinner) reloaded.findViewById(R.id.sp_api1)).getSelectedItem());
        assertEquals("BillDesk", ((Spinner) reloaded.findViewById(R.id.sp_api2)).getSelectedItem());
        assertEquals("Rs", ((Spinner) reloaded.findViewById(R.id.sp_charge_type)).getSelectedItem());
        assertEquals("5", ((EditText) reloaded.findViewById(R.id.etComm)).getText().toString());
    }

    // Signs in, opens More and taps "Commission"; returns what Comm starts.
    private Intent commission(String user) throws Exception {
        Comm comm = Backend.start(Comm.class, Backend.more(Backend.login(user), "Commission", Comm.class));
        // The one-element array lets the lambda keep the Intent it finds, since a lambda can't
        // assign a local variable.
        Intent[] next = new Intent[1];
        Backend.waitUntil(() -> (next[0] = shadowOf(comm).getNextStartedActivity()) != null);
        // Comm only routes: it must finish itself once it has started the next screen.
        assertTrue(comm.isFinishing());
        return next[0];
    }

    /**
     * Checks that the Intent targets the expected screen, starts it, picks the user type, waits
     * for the package section, picks the package, and returns once the list is visible with row 0
     * bound.
     */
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

    /**
     * The spinner's items come from the server after the screen starts, so this waits for an
     * adapter before selecting.
     */
    private void pick(Activity activity, int spinnerId, String item) throws Exception {
        Spinner spinner = activity.findViewById(spinnerId);
        Backend.waitUntil(() -> spinner.getAdapter() != null);
        Backend.select(spinner, item);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that isn't laid out, so this is
     * only used for row 0, which open() has already waited for.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position);
    }
}
