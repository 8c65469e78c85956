package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardAndPlayTest {
    @BeforeClass
    public static void server() throws Exception { Backend.startServer(); }

    @AfterClass
    public static void stop() throws Exception { Backend.stopServer(); }

    @Test
    public void creditCardAsksForItsFieldsThenPaysWithThePin() throws Exception {
        Activity a = open("sdist", ActivityCreditCard.class);
        assertPrompts(a, "Please enter Credit Card Number", "Please enter Amount");
        Dialog pin = pay(a, "4111111111111111", R.id.tvNumber, "3333");
        String done = message();
        assertTrue(done, done.matches("Recharge of Rs 1000.00 to 4111111111111111 \\(Credit Card Bill\\) successful\\. Recharge id \\d+, balance Rs 24004.00"));
        assertFalse(pin.isShowing());
        assertCleared(a);
    }

    @Test
    public void googlePlayAsksForItsFieldsThenPaysWithThePin() throws Exception {
        Activity a = open("dist", ActivityGooglePlay.class);
        assertPrompts(a, "Please enter Mobile Number", "Please enter amount");
        Dialog pin = pay(a, "9876501234", R.id.tvMobile, "4444");
        String done = message();
        assertTrue(done, done.matches("Recharge of Rs 1000.00 to 9876501234 \\(Google Play Recharge\\) successful\\. Recharge id \\d+, balance Rs 9035.00"));
        assertFalse(pin.isShowing());
        assertCleared(a);
    }

    // Logs in through Signin (which writes the prefs), then opens the screen as its home tile does.
    private static <T extends Activity> T open(String user, Class<T> screen) throws Exception {
        Signin signin = Backend.start(Signin.class, new Intent());
        ((EditText) signin.findViewById(R.id.etUsername)).setText(user);
        ((EditText) signin.findViewById(R.id.etPassword)).setText(user + "@123");
        signin.findViewById(R.id.bttnLogin).performClick();
        Backend.waitUntil(signin::isFinishing);
        return Backend.start(screen, new Intent());
    }

    private static void assertPrompts(Activity a, String number, String amount) throws Exception {
        a.findViewById(R.id.bttnRecharge).performClick();
        assertEquals(number, message());
        ((EditText) a.findViewById(R.id.etMobile)).setText("1");
        a.findViewById(R.id.bttnRecharge).performClick();
        assertEquals(amount, message());
    }

    // Confirms 1000 to the number, then enters the PIN; returns the PIN dialog.
    private static Dialog pay(Activity a, String number, int numberView, String pin) {
        ((EditText) a.findViewById(R.id.etMobile)).setText(number);
        ((EditText) a.findViewById(R.id.etAmount)).setText("1000");
        a.findViewById(R.id.bttnRecharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("₹ 1000", text(confirm, R.id.tvAmount));
        assertEquals(number, text(confirm, numberView));
        confirm.findViewById(R.id.bttnSubmit1).performClick();
        assertFalse(confirm.isShowing());
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.etRemarks2)).setText(pin);
        pinDialog.findViewById(R.id.bttnOK).performClick();
        return pinDialog;
    }

    private static String message() throws Exception {
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogText) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        return text(d, R.id.tvDialogText);
    }

    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    private static void assertCleared(Activity a) {
        assertEquals("", ((EditText) a.findViewById(R.id.etMobile)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.etAmount)).getText().toString());
    }
}
