/*
 * Robolectric tests of the package list screen, run against the local test server: they sign in a
 * user, open Create Package from More and use the add, edit and delete dialogs. rows() reads each
 * bound RecyclerView child as "package/user type", so whole lists compare as plain strings, and
 * row() finds the child that shows a given package name. Opening the screen again with the same
 * Intent reloads the list from the server, which is how a stored change is told apart from one
 * that only reached the view. Each user sees a different set of packages: dist starts with three,
 * admin with three including Retail Direct, and sdist has Dist Standard.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreatePackageTest {
    @BeforeClass
    public static void server() throws Exception { Backend.startServer(); }

    @AfterClass
    public static void stop() throws Exception { Backend.stopServer(); }

    @Test
    public void listsThePackagesAndAddsOneThroughTheDialog() throws Exception {
        CreatePackage screen = open(createPackage("dist"));
        // The server's order is kept, so a newly added package is expected at the end.
        assertEquals(Arrays.asList("Retail Gold/Retailer", "User Basic/User", "Retail Silver/Retailer"), rows(screen));

        screen.findViewById(R.id.bttnAddPackage).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etName)).setText("Retail Bronze");
        Backend.select(add.findViewById(R.id.spUsertype), "Retailer");
        // The add dialog submits through bttnAdd; on success it closes and shows the server's
        // confirmation.
        add.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Package Retail Bronze created", Backend.dialogText());
        assertFalse(add.isShowing());
        // The list refreshes after the reply arrives, so the test waits for the count to go from
        // three to four instead of reading it at once.
        Backend.waitUntil(() -> rows(screen).size() == 4);
        assertEquals("Retail Bronze/Retailer", rows(screen).get(3));
    }

    @Test
    public void editsTheNameAndUserTypeOfAPackage() throws Exception {
        Intent intent = createPackage("dist");
        CreatePackage screen = open(intent);
        row(screen, "Retail Silver").findViewById(R.id.ll_Edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        Spinner types = edit.findViewById(R.id.spUsertype);
        // The edit dialog's spinner starts with a placeholder and has the package's current user
        // type already selected.
        assertEquals(Arrays.asList(" - Select User Type - ", "Retailer", "User", "API User"), Backend.items(types));
        assertEquals("Retailer", types.getSelectedItem());
        assertEquals("Retail Silver", ((EditText) edit.findViewById(R.id.etName)).getText().toString());

        ((EditText) edit.findViewById(R.id.etName)).setText("Retail Platinum");
        Backend.select(types, "User");
        edit.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Package Retail Platinum updated", Backend.dialogText());
        assertFalse(edit.isShowing());
        // The view changes at once, and reopening checks that the server renamed the package
        // instead of adding a second one beside the old name.
        assertTrue(rows(screen).contains("Retail Platinum/User"));
        List<String> stored = rows(open(intent));
        assertTrue(stored.toString(), stored.contains("Retail Platinum/User") && !stored.contains("Retail Silver/Retailer"));
    }

    @Test
    public void aRefusedEditLeavesThePackageAsSaved() throws Exception {
        CreatePackage screen = open(createPackage("dist"));
        row(screen, "User Basic").findViewById(R.id.ll_Edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etName)).setText("Retail Gold");
        Backend.select(edit.findViewById(R.id.spUsertype), "Retailer");
        // A rename to a name that another package already has is refused with the server's
        // message.
        edit.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Package Retail Gold already exists", Backend.dialogText());
        edit.findViewById(R.id.dialog_close).performClick();

        // Reopening the edit dialog after closing it shows the saved name and type, so the refused
        // values were not kept in the row.
        row(screen, "User Basic").findViewById(R.id.ll_Edit).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("User Basic", ((EditText) again.findViewById(R.id.etName)).getText().toString());
        assertEquals("User", ((Spinner) again.findViewById(R.id.spUsertype)).getSelectedItem());
    }

    @Test
    public void deletesAPackageAfterYes() throws Exception {
        Intent intent = createPackage("admin");
        CreatePackage screen = open(intent);
        // Delete asks for confirmation first, and only the positive button sends it.
        row(screen, "Retail Direct").findViewById(R.id.ll_Delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to delete package?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Package Retail Direct deleted", Backend.dialogText());
        // The adapter drops the row at once, from three items to two, and reopening shows that the
        // server kept the other two in the same order.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("SD Standard/Super Distributor", "API Standard/API User"), rows(open(intent)));
    }

    @Test
    public void anEmptyPackageNameIsRefused() throws Exception {
        CreatePackage screen = open(createPackage("sdist"));
        // With a user type chosen but no name, the dialog puts an error on the name field instead
        // of sending.
        screen.findViewById(R.id.bttnAddPackage).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        Backend.select(add.findViewById(R.id.spUsertype), "Retailer");
        add.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Enter Package Name", ((EditText) add.findViewById(R.id.etName)).getError().toString());
        add.findViewById(R.id.dialog_close).performClick();

        row(screen, "Dist Standard").findViewById(R.id.ll_Edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etName)).setText("");
        edit.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Enter Package Name", ((EditText) edit.findViewById(R.id.etName)).getError().toString());
        assertTrue(edit.isShowing());
    }

    // Signs in, opens More and taps "Create Package"; returns what MoreFragment starts.
    private static Intent createPackage(String user) throws Exception {
        return Backend.more(Backend.login(user), "Create Package", CreatePackage.class);
    }

    private static CreatePackage open(Intent intent) throws Exception {
        assertEquals(CreatePackage.class.getName(), intent.getComponent().getClassName());
        CreatePackage screen = Backend.start(CreatePackage.class, intent);
        // Returns only once at least one row is bound, so the callers' first rows() read is not
        // empty.
        Backend.waitUntil(() -> !rows(screen).isEmpty());
        return screen;
    }

    /**
     * Reads only the children that are laid out, not the adapter's items, so rows scrolled off
     * screen are left out.
     */
    private static List<String> rows(CreatePackage screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(Backend.text(row, R.id.tv_package) + "/" + Backend.text(row, R.id.tv_usertype));
        }
        return rows;
    }

    /**
     * Returns null when no bound row shows that package name.
     */
    private static View row(CreatePackage screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.text(list.getChildAt(i), R.id.tv_package).equals(name)) return list.getChildAt(i);
        }
        return null;
    }
}
