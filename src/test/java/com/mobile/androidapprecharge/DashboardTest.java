/*
 * Robolectric tests of the Dashboard that opens after sign-in. They cover the action-bar icons,
 * the navigation drawer, the home service tiles with their search box and More dialog, the
 * operator list, and the Recharge and More grids of the bottom navigation. Each test signs in
 * through Backend and uses Backend.next to check which screen a tap starts and what rechargetype
 * extra it carries. TILES is the table that tap() checks against: for each tile title it gives the
 * screen the tile must open and the expected extra. tile() scrolls a RecyclerView and runs the
 * main looper so that a position is bound, and show() switches the bottom-navigation tab and
 * checks which fragment then fills rootLayout.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    // title, screen, rechargetype: in the order of HomeFragment's full list
    private static final Object[][] TILES = {{"Add Money", Addmoney.class, null}, {"Prepaid Recharge", SelectOperator.class, "Mobile"},
            {"DTH", SelectOperator.class, "DTH"}, {"Postpaid Recharge", SelectOperator.class, "Postpaid"},
            {"Data Card", SelectOperator.class, "Data Card"}, {"DTH Connection", SelectOperator.class, "DTH Connection"},
            {"Electricity Bill", SelectOperator.class, "Electricity"}, {"FASTag", SelectOperator.class, "FASTag"},
            {"Landline", SelectOperator.class, "Landline"}, {"Broadband", SelectOperator.class, "Broadband"},
            {"Piped Gas", SelectOperator.class, "Piped Gas"}, {"Book A Cylinder", SelectOperator.class, "Book A Cylinder"},
            {"Insurance", SelectOperator.class, "Insurance"}, {"Water", SelectOperator.class, "Water"},
            {"Loan Repayment", SelectOperator.class, "Loan Repayment"}, {"Credit Card", ActivityCreditCard.class, null},
            {"Google Play", ActivityGooglePlay.class, null}, {"Cable TV", SelectOperator.class, "Cable TV"},
            {"Municipal Tax", SelectOperator.class, "Municipal Tax"}, {"Money transfer", SendMoney.class, "Insurance"}};

    @BeforeClass
    public static void server() throws Exception {
        Backend.startServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        Backend.stopServer();
    }

    @Test
    public void actionBarShowsTheUserAndItsIconsWork() throws Exception {
        // The custom action-bar view shows the user's name and user type, e.g. "Rakesh Retailer -
        // Retailer" for the retailer account.
        Dashboard dashboard = Backend.login("retailer");
        View bar = dashboard.getSupportActionBar().getCustomView();
        assertEquals("Rakesh Retailer - Retailer", ((TextView) bar.findViewById(R.id.tvHomeTitle2)).getText().toString());
        bar.findViewById(R.id.imgNotification).performClick();
        assertEquals("Insurance", Backend.next(dashboard, Notification.class).getStringExtra("rechargetype"));

        // The logout icon clears every stored preference, opens Signin and finishes the dashboard.
        bar.findViewById(R.id.imgLogout).performClick();
        assertTrue(Backend.prefs().getAll().isEmpty());
        Backend.next(dashboard, Signin.class);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void drawerOpensItsScreensAndItsLogoutEmptiesTheLocalTable() throws Exception {
        Dashboard dashboard = Backend.login("admin");
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays: each drawer entry must start the screen at the
        // same index.
        int[] items = {R.id.nav_profile, R.id.nav_changepwd, R.id.nav_notifications, R.id.nav_contact, R.id.nav_about,
                R.id.nav_privacy_policy};
        Class<?>[] screens = {EditProfile.class, ChangePwd.class, Notification.class, ContactUs.class, AboutUs.class,
                ActivityPrivacyPolicy.class};
        Intent privacy = null;
        // The loop keeps the last Intent it checks, which is the privacy-policy one, so that
        // screen can then be started and checked for the server's policy text.
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            privacy = Backend.next(dashboard, screens[i]);
        }
        ActivityPrivacyPolicy page = Backend.start(ActivityPrivacyPolicy.class, privacy);
        Backend.waitUntil(() -> ((TextView) page.findViewById(R.id.tvData)).getText().toString().contains("We never sell them"));

        // Two blank rows are put in the local table first, so the zero count after logout shows
        // that logout emptied it and that it wasn't empty already.
        myDbAdapter table = new myDbAdapter(dashboard);
        table.myhelper.getWritableDatabase().execSQL("INSERT INTO myTable DEFAULT VALUES");
        table.myhelper.getWritableDatabase().execSQL("INSERT INTO myTable DEFAULT VALUES");
        menu.performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(0, table.getData2().getCount());
        assertTrue(Backend.prefs().getAll().isEmpty());
        Backend.next(dashboard, Signin.class);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void homeTilesOpenWhatClickfnSaysAndMoreShowsThemAll() throws Exception {
        Dashboard dashboard = Backend.login("retailer");
        RecyclerView home = dashboard.findViewById(R.id.rvServices);
        // This user sees nine home tiles: eight services and then a More tile, whose large title
        // opens the full list in a dialog.
        assertEquals(9, home.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            tap(dashboard, tile(home, i));
        }
        View more = tile(home, 8).findViewById(R.id.tvTitleBig);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The dialog's list has one tile per TILES row in the same order, and the loop taps every
        // one of them.
        RecyclerView all = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rvAmenities2);
        assertEquals(TILES.length, all.getAdapter().getItemCount());
        for (int i = 0; i < TILES.length; i++) {
            assertEquals(TILES[i][0], tap(dashboard, tile(all, i)));
        }
    }

    @Test
    public void searchBoxFiltersTheTiles() throws Exception {
        Dashboard dashboard = Backend.login("retailer2");
        RecyclerView home = dashboard.findViewById(R.id.rvServices);
        ((EditText) dashboard.findViewById(R.id.etSearch)).setText("WAT");
        Backend.waitUntil(() -> home.getAdapter().getItemCount() == 1);
        assertEquals("Water", ((TextView) tile(home, 0).findViewById(R.id.tvTitle)).getText().toString());
        // The progress bar must be hidden once the filtered list is shown.
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void selectOperatorListsTheServersOperatorsAndOpensTheTypesScreen() throws Exception {
        Dashboard dashboard = Backend.login("retailer");
        // Home tile 4 leads to a list of two operators, and its first operator opens the Water
        // screen with title, opcode and image URL as extras.
        tile(dashboard.findViewById(R.id.rvServices), 4).findViewById(R.id.tvTitle).performClick();
        SelectOperator select = Backend.start(SelectOperator.class, Backend.next(dashboard, SelectOperator.class));
        ListView list = select.findViewById(R.id.listView);
        Backend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bangalore Water Supply", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tvName)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent water = Backend.next(select, Water.class);
        assertEquals("Delhi Jal Board", water.getStringExtra("title"));
        assertEquals("DJB", water.getStringExtra("opcode"));
        assertTrue(water.getStringExtra("image").endsWith("/images/djb.png"));
    }

    @Test
    public void selectOperatorOfATypeWithNoScreenSaysComingSoon() throws Exception {
        Dashboard dashboard = Backend.login("retailer");
        // Home tile 0 leads to a list of four operators whose type has no bill screen, so a tap
        // only shows a toast and starts nothing.
        tile(dashboard.findViewById(R.id.rvServices), 0).findViewById(R.id.tvTitle).performClick();
        SelectOperator select = Backend.start(SelectOperator.class, Backend.next(dashboard, SelectOperator.class));
        ListView list = select.findViewById(R.id.listView);
        Backend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).peekNextStartedActivity());
    }

    @Test
    public void rechargeItemsFollowTheGatewayEachWithItsIconAndScreen() throws Exception {
        // labels, icons and types are parallel arrays in grid order; a null type marks an item
        // that only shows a "Coming soon" toast.
        String[] labels = {"AddMoney", "PrepaidRecharge", "DTH", "DataCard", "Postpaid", "Electricity", "DTHConnection",
                "Landline", "Gas", "Insurance", "Bus", "PanCard", "Moneytransfer"};
        int[] icons = {R.drawable.ic_add_money_new, R.drawable.prepaid, R.drawable.dth, R.drawable.datacard,
                R.drawable.postpaid, R.drawable.electricity3, R.drawable.dthconn, R.drawable.landline2, R.drawable.gas2,
                R.drawable.insurance, R.drawable.bus, R.drawable.pancard, R.drawable.money_2};
        String[] types = {null, "Mobile", "DTH", "Data Card", "Postpaid", "Electricity", "DTH Connection", "Landline",
                "Gas", "Insurance", null, null, "Insurance"};
        Dashboard dashboard = Backend.login("retailer");
        GridView grid = show(dashboard, R.id.navigation_recharge, RechargeFragment.class).findViewById(R.id.grid_view_image_text);
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.android_gridview_text)).getText().toString());
            ImageView icon = cell.findViewById(R.id.android_gridview_image);
            assertEquals(labels[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // The toast record is reset so that a "Coming soon" check can't pass on a toast left
            // from an earlier item.
            ShadowToast.reset();
            grid.performItemClick(cell, i, i);
            if (types[i] == null) {
                assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(dashboard).peekNextStartedActivity());
            } else {
                // Moneytransfer opens SendMoney, and every other item that has a type opens
                // SelectOperator carrying that type.
                Class<?> screen = labels[i].equals("Moneytransfer") ? SendMoney.class : SelectOperator.class;
                assertEquals(types[i], Backend.next(dashboard, screen).getStringExtra("rechargetype"));
            }
        }

        // retailer2's grid has one item fewer than labels and starts with PrepaidRecharge instead
        // of AddMoney.
        Dashboard noGateway = Backend.login("retailer2");
        grid = show(noGateway, R.id.navigation_recharge, RechargeFragment.class).findViewById(R.id.grid_view_image_text);
        assertEquals(labels.length - 1, grid.getAdapter().getCount());
        assertEquals("PrepaidRecharge", label(grid, 0));
        // show() asserts the fragment class, so this also checks that the bottom navigation can go
        // back to HomeFragment.
        show(noGateway, R.id.navigation_home, HomeFragment.class);
    }

    @Test
    public void moreItemsFollowTheUsertypeOpenTheirScreensAndLogOut() throws Exception {
        // The distributor's grid has twelve items, and the loop taps the eleven before Logout,
        // each of which must start the screen at its index in screens.
        String[] labels = {"Create Package", "Add Users", "Credit & Debit", "Retailer List", "Commission", "Bank Details",
                "Recharge History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request", "Logout"};
        Class<?>[] screens = {CreatePackage.class, Adduser.class, CreditBalance.class, RetailerList.class, Comm.class,
                Bankdetails.class, Rechargehistory.class, DownlineReport.class, AccountReport.class, Paymentreq.class,
                UserPaymentRequest.class};
        Dashboard distributor = Backend.login("dist");
        GridView grid = show(distributor, R.id.navigation_more, MoreFragment.class).findViewById(R.id.grid_view_image_text);
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(labels[i], label(grid, i));
            grid.performItemClick(null, i, i);
            Backend.next(distributor, screens[i]);
        }

        Dashboard retailer = Backend.login("retailer");
        grid = show(retailer, R.id.navigation_more, MoreFragment.class).findViewById(R.id.grid_view_image_text);
        // A retailer sees only six items, with Logout at index 5, which is tapped to check that it
        // signs out like the action-bar icon.
        String[] retailerLabels = {"Commission", "Bank Details", "Recharge History", "Account Report", "Payment Request", "Logout"};
        for (int i = 0; i < retailerLabels.length; i++) {
            assertEquals(retailerLabels[i], label(grid, i));
        }
        assertEquals(retailerLabels.length, grid.getAdapter().getCount());
        grid.performItemClick(null, 5, 5);
        assertTrue(Backend.prefs().getAll().isEmpty());
        Backend.next(retailer, Signin.class);
        assertTrue(retailer.isFinishing());
    }

    private static View tile(RecyclerView grid, int position) {
        // Scrolling and then idling the main looper lays out the target, so the holder lookup
        // doesn't return null for a position that was off screen.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a tile's title and checks that it opens what TILES says for that title. */
    private static String tap(Activity host, View tile) throws Exception {
        // Returns the title so callers can check tiles in order; a title with no row in TILES
        // fails the test.
        String title = Backend.text(tile, R.id.tvTitle);
        tile.findViewById(R.id.tvTitle).performClick();
        for (Object[] t : TILES) {
            if (t[0].equals(title)) {
                Intent intent = Backend.next(host, (Class<?>) t[1]);
                assertEquals(title, t[2], intent.getStringExtra("rechargetype"));
                return title;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static View show(Dashboard dashboard, int item, Class<? extends Fragment> fragment) {
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        assertEquals(fragment, shown.getClass());
        return shown.getView();
    }

    private static String label(GridView grid, int i) {
        // getView with a null convertView inflates a fresh cell, so labels can be read even for
        // items not on screen.
        return Backend.text(grid.getAdapter().getView(i, null, grid), R.id.android_gridview_text);
    }
}
