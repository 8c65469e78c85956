/*
 * Runs the ActivityCreditCard and ActivityGooglePlay screens against the server Backend starts for
 * the class. Each payment test signs in and starts its screen directly, checks the prompts for an
 * empty number and then an empty amount, and pays 1000 through the confirm and PIN dialogs. It
 * then checks the result message and the cleared fields. The card test also copies System.out
 * during payment to check that the password and PIN appear only masked. A third test builds the
 * two plan-list adapters on a bare Activity and checks what they show after setGridData.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CardAndPlayTest {
    @BeforeClass
    public static void server() throws Exception { Backend.startServer(); }

    @AfterClass
    public static void stop() throws Exception { Backend.stopServer(); }

    @Test
    public void creditCardAsksForItsFieldsThenPaysWithThePinAndPrintsNeither() throws Exception {
        // sdist signs in with sdist@123; its PIN, typed below, is 3333.
        Activity a = open("sdist", ActivityCreditCard.class);
        assertPrompts(a, "Please enter Credit Card Number", "Please enter Amount");
        // Copying starts before pay(), so every request the app prints during payment is captured.
        ByteArrayOutputStream out = Backend.printed();
        Dialog pin = pay(a, "4111111111111111", R.id.tvNumber, "3333");
        String done = Backend.message(false);
        // The result amount has two decimals though "1000" was typed; the recharge id may be any
        // digits.
        assertTrue(done, done.matches("Recharge of Rs 1000.00 to 4111111111111111 \\(Credit Card Bill\\) successful\\. Recharge id \\d+, balance Rs 24004.00"));
        assertFalse(pin.isShowing());
        assertCleared(a);
        String printed = out.toString();
        // "sdist%40123" is the password with '@' URL-encoded as it appears in a request. The
        // printed text must instead hold both Password and PIN as "***", each followed by '&'.
        assertFalse(printed, printed.contains("sdist%40123") || printed.contains("PIN=3333"));
        assertTrue(printed, printed.contains("Password=***&") && printed.contains("PIN=***&"));
    }

    @Test
    public void googlePlayAsksForItsFieldsThenPaysWithThePin() throws Exception {
        Activity a = open("dist", ActivityGooglePlay.class);
        // The amount prompt here is lower-case "amount", unlike the card screen's.
        assertPrompts(a, "Please enter Mobile Number", "Please enter amount");
        Dialog pin = pay(a, "9876501234", R.id.tvMobile, "4444");
        String done = Backend.message(false);
        assertTrue(done, done.matches("Recharge of Rs 1000.00 to 9876501234 \\(Google Play Recharge\\) successful\\. Recharge id \\d+, balance Rs 9035.00"));
        assertFalse(pin.isShowing());
        assertCleared(a);
    }

    // The plan browsers' adapters (nothing here hosts them) show the list that setGridData gives them.
    @Test
    public void planAdaptersShowTheListThatSetGridDataGives() {
        // A bare Activity as host; getView gets a FrameLayout parent so the row layouts inflate
        // against a real parent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both adapters start empty; setGridData replaces their data with the given list.
        ListViewAdapter mobile = new ListViewAdapter(host, R.layout.row_layout3, new ArrayList<>());
        ListViewDTHAdapter dth = new ListViewDTHAdapter(host, R.layout.row_dth_layout, new ArrayList<>(), null);
        GridItem plan = new GridItem();
        plan.setAmount("299");
        plan.setTitle("HD Pack");
        ArrayList<GridItem> plans = new ArrayList<>();
        plans.add(plan);
        mobile.setGridData(plans);
        dth.setGridData(plans);
        assertEquals(1, mobile.getCount());
        // getItem hands back the very object that was passed in.
        assertSame(plan, mobile.getItem(0));
        // The mobile row shows the amount with a "₹ " prefix; the DTH row is checked by its title.
        assertEquals("₹ 299", Backend.text(mobile.getView(0, null, new FrameLayout(host)), R.id.tvAmount));
        assertEquals(1, dth.getCount());
        assertEquals("HD Pack", Backend.text(dth.getView(0, null, new FrameLayout(host)), R.id.tvName));
    }

    // Logs in through Signin (which writes the prefs), then opens the screen as its home tile does.
    private static <T extends Activity> T open(String user, Class<T> screen) throws Exception {
        // Waiting until Signin is finishing means the login answered and its prefs are written
        // before the screen starts.
        Backend.waitUntil(Backend.signIn(user, user + "@123", false)::isFinishing);
        // An empty intent: these screens are started with no extras.
        return Backend.start(screen, new Intent());
    }

    private static void assertPrompts(Activity a, String number, String amount) throws Exception {
        a.findViewById(R.id.bttnRecharge).performClick();
        assertEquals(number, Backend.message(false));
        ((EditText) a.findViewById(R.id.etMobile)).setText("1");
        a.findViewById(R.id.bttnRecharge).performClick();
        assertEquals(amount, Backend.message(false));
    }

    // Confirms 1000 to the number, then enters the PIN; returns the PIN dialog.
    private static Dialog pay(Activity a, String number, int numberView, String pin) {
        ((EditText) a.findViewById(R.id.etMobile)).setText(number);
        ((EditText) a.findViewById(R.id.etAmount)).setText("1000");
        a.findViewById(R.id.bttnRecharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the typed amount with a "₹ " prefix and the number in
        // numberView (tvNumber on the card screen, tvMobile on the other).
        assertEquals("₹ 1000", Backend.text(confirm.getWindow().getDecorView(), R.id.tvAmount));
        assertEquals(number, Backend.text(confirm.getWindow().getDecorView(), numberView));
        // These screens' confirm button is bttnSubmit1, where the bill screens use bttnSubmit.
        confirm.findViewById(R.id.bttnSubmit1).performClick();
        assertFalse(confirm.isShowing());
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.etRemarks2)).setText(pin);
        pinDialog.findViewById(R.id.bttnOK).performClick();
        // Returns without waiting; callers wait for the reply through Backend.message.
        return pinDialog;
    }

    private static void assertCleared(Activity a) {
        assertEquals("", ((EditText) a.findViewById(R.id.etMobile)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.etAmount)).getText().toString());
    }
}
