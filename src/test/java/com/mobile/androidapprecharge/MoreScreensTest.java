/*
 * Robolectric tests of screens reached from the More grid, run against the local test server:
 * recharge history with share and complaint, the retailer and distributor lists with password
 * resend and credit transfer, and the payment request form. open() goes through More and starts
 * the screen, select() sets a spinner position and idles the main looper so its listener runs, and
 * error() reads the error text of a CustomTextInputLayout. Some checks read Backend.log or the
 * printed output to see which request reached the server and that the password shows as ***. One
 * test stops the server so that each network call takes its error path, then restarts it in a
 * finally block.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.startServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        Backend.stopServer();
    }

    @Test
    public void historyShowsAServerPaymentTakesAComplaintAndShares() throws Exception {
        String reply;
        String url = RuntimeEnvironment.getApplication().getString(R.string.domain_url);
        // The recharge is made straight through the server's HTTP endpoint rather than through the
        // app, so history has a known entry; the reply gives the new recharge id, which later
        // checks reuse.
        try (InputStream in = new URL(url + "MobRecharge.aspx?UserName=user&Password=user%40123&operatorcode=AT&number=9811122233&amount=99").openStream()) {
            reply = new String(in.readAllBytes(), "UTF-8");
        }
        Matcher id = Pattern.compile("Recharge id (\\d+)").matcher(reply);
        assertTrue(reply, id.find());
        Dashboard dashboard = Backend.login("user");
        Rechargehistory history = open(dashboard, "Recharge History", Rechargehistory.class);
        // Row 0 must show this recharge's operator and number, with a SUCCESS status.
        View row = Backend.row(history.findViewById(R.id.listView), 0);
        assertTrue(Backend.text(row, R.id.grid_item_title).contains("Airtel (Mobile)\n9811122233"));
        assertEquals("SUCCESS", Backend.text(row, R.id.tvStatus));
        // Before any complaint the row offers Complain and hides Details.
        assertEquals(View.VISIBLE, row.findViewById(R.id.bttnComplain).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.bttnDetails).getVisibility());

        // Share starts an ACTION_SEND Intent whose subject names the recharge id and whose text
        // lists the number and the amount with two decimals, e.g. 99 as 99.00.
        row.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Recharge details for RechargeId: " + id.group(1), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Number: 9811122233\nAmount: 99.00"));

        row.findViewById(R.id.bttnComplain).performClick();
        Dialog complain = ShadowDialog.getLatestDialog();
        assertEquals("Complain for recharge id: " + id.group(1) + "\nNumber: 9811122233", Backend.text(complain.getWindow().getDecorView(), R.id.tvDetails));
        ((EditText) complain.findViewById(R.id.etRemarks)).setText("Not credited");
        complain.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Complaint registered for recharge id " + id.group(1), Backend.message(true));
        assertFalse(complain.isShowing());
        // The logged form shows the password as *** and the remarks form-encoded, with + for the
        // space.
        assertTrue(Backend.log.toString().contains("dispute.aspx\n  form: UserName=user&Password=***&message=Not+credited&rechargeId=" + id.group(1)));

        // After the complaint, the reloaded row shows Details in place of Complain.
        row = Backend.row(open(dashboard, "Recharge History", Rechargehistory.class).findViewById(R.id.listView), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bttnDetails).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.bttnComplain).getVisibility());
    }

    @Test
    public void downlineListsShowUsersResendPasswordsAndOpenCreditBalance() throws Exception {
        Dashboard dashboard = Backend.login("sdist");
        // sdist's downline has exactly two retailers, in this order.
        ListView retailers = open(dashboard, "Retailer List", RetailerList.class).findViewById(R.id.listView);
        Backend.waitUntil(() -> retailers.getAdapter() != null);
        assertEquals(2, retailers.getAdapter().getCount());
        assertEquals("retailer", Backend.text(Backend.row(retailers, 0), R.id.tvUsername));
        assertEquals("retailer2", Backend.text(Backend.row(retailers, 1), R.id.tvUsername));

        DistributorList distributors = open(dashboard, "Distributor List", DistributorList.class);
        View row = Backend.row(distributors.findViewById(R.id.listView), 0);
        assertEquals("dist", Backend.text(row, R.id.tvUsername));
        assertEquals("9800000004", Backend.text(row, R.id.tvMobile));
        // The forgot icon asks for confirmation first; the positive button has the server send the
        // password, and its reply names the user.
        row.findViewById(R.id.imgForgot).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(distributors.getString(R.string.PasswordsendtoEmailAndMobileNumber), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.message(true).startsWith("Password sent to Dinesh Distributor on "));

        // Transfer opens CreditBalance with the row's user id as creditid, 104 for dist.
        row.findViewById(R.id.bttnTransfer).performClick();
        Intent credit = shadowOf(distributors).getNextStartedActivity();
        assertEquals(CreditBalance.class.getName(), credit.getComponent().getClassName());
        assertEquals("104", credit.getStringExtra("creditid"));
    }

    @Test
    public void paymentRequestListsBanksAndSendsTheRequest() throws Exception {
        Dashboard dashboard = Backend.login("retailer2");
        // Capture starts before the screen opens, so the bank-list request sent at startup is in
        // the output checked at the end.
        ByteArrayOutputStream out = Backend.printed();
        Paymentreq screen = open(dashboard, "Payment Request", Paymentreq.class);
        Spinner banks = screen.findViewById(R.id.spBanks);
        Backend.waitUntil(() -> banks.getAdapter() != null);
        assertEquals(4, banks.getAdapter().getCount());
        assertEquals("HDFC Bank 50100234567890", banks.getAdapter().getItem(2));
        // Payment-mode position 8 appears in the log as "Pay Order", and bank position 2 is sent
        // as bankid=2.
        select(screen.findViewById(R.id.spPaymentMode), 8);
        select(banks, 2);
        ((EditText) screen.findViewById(R.id.etAmount)).setText("2500");
        ((EditText) screen.findViewById(R.id.etReference)).setText("UTR778899");
        ((EditText) screen.findViewById(R.id.etRemarks)).setText("Cash deposit");
        ((RadioButton) screen.findViewById(R.id.rbDMR)).setChecked(true);
        // After a successful send the form resets: amount and reference are cleared, both spinners
        // go back to position 0 and the Main radio button is checked again.
        screen.findViewById(R.id.bttnAdd).performClick();
        assertTrue(Backend.message(true).endsWith(" of Rs 2500.00 (DMR) sent for approval"));
        assertTrue(Backend.log.toString().contains("user=retailer2, bank=HDFC Bank 50100234567890, mode=Pay Order, balancetype=DMR, amount=2500.0, refno=UTR778899, message=Cash deposit"));
        assertEquals("", Backend.text(screen.getWindow().getDecorView(), R.id.etAmount));
        assertEquals("", Backend.text(screen.getWindow().getDecorView(), R.id.etReference));
        assertEquals(0, banks.getSelectedItemPosition());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spPaymentMode)).getSelectedItemPosition());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbMain)).isChecked());
        // The printed URLs must carry *** in place of the password and must never contain the real
        // one.
        assertTrue(out.toString().contains("getbanks.aspx?UserName=retailer2&Password=***"));
        assertTrue(out.toString().contains("updatepayment.aspx?UserName=retailer2&Password=***&bankid=2"));
        assertFalse(out.toString().contains("retailer2%40123"));
    }

    @Test
    public void networkErrorsOfComplaintResendAndPaymentRequestSayErrorAndHideTheProgress() throws Exception {
        // The rows and the form are set up while the server is up, so only the actions after
        // stopServer meet the network error.
        View recharge = Backend.row(open(Backend.login("retailer"), "Recharge History", Rechargehistory.class).findViewById(R.id.listView), 1);
        View retailer = Backend.row(open(Backend.login("sdist"), "Retailer List", RetailerList.class).findViewById(R.id.listView), 0);
        Dashboard dashboard = Backend.login("retailer2");
        Paymentreq screen = open(dashboard, "Payment Request", Paymentreq.class);
        Spinner banks = screen.findViewById(R.id.spBanks);
        Backend.waitUntil(() -> banks.getAdapter() != null);
        select(screen.findViewById(R.id.spPaymentMode), 1);
        select(banks, 1);
        ((EditText) screen.findViewById(R.id.etAmount)).setText("100");
        ((EditText) screen.findViewById(R.id.etReference)).setText("UTR1");
        Backend.stopServer();
        try {
            recharge.findViewById(R.id.bttnComplain).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
            Backend.saysError();
            retailer.findViewById(R.id.imgForgot).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.saysError();
            screen.findViewById(R.id.bttnAdd).performClick();
            Backend.saysError();
            // Opening the form without a server makes the bank-list request fail, and its progress
            // bar must still end up hidden.
            View form = open(dashboard, "Payment Request", Paymentreq.class).findViewById(R.id.container);
            Backend.saysError();
            assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
        } finally {
            Backend.startServer();
        }
    }

    @Test
    public void paymentRequestNamesEachMissingField() throws Exception {
        Paymentreq screen = open(Backend.login("user"), "Payment Request", Paymentreq.class);
        Spinner banks = screen.findViewById(R.id.spBanks);
        Backend.waitUntil(() -> banks.getAdapter() != null);
        View add = screen.findViewById(R.id.bttnAdd);
        // Each press reports the first empty field in form order (mode, bank, amount, reference),
        // and filling that field moves the error on to the next one.
        add.performClick();
        assertEquals("Please select payment mode", error(screen, R.id.CustomTextInputLayout4));
        select(screen.findViewById(R.id.spPaymentMode), 1);
        add.performClick();
        assertEquals("Please select bank", error(screen, R.id.CustomTextInputLayout5));
        select(banks, 1);
        add.performClick();
        assertEquals("Please enter amount", error(screen, R.id.CustomTextInputLayout));
        ((EditText) screen.findViewById(R.id.etAmount)).setText("100");
        add.performClick();
        assertEquals("Please enter reference no", error(screen, R.id.CustomTextInputLayout2));
    }

    private static <T extends Activity> T open(Dashboard dashboard, String label, Class<T> screen) throws Exception {
        // Works only for labels that the signed-in user's More grid shows.
        return Backend.start(screen, Backend.more(dashboard, label, screen));
    }

    private static void select(Spinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        // The 100 ms idle runs the selection callbacks posted to the main looper before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String error(Activity screen, int layout) {
        CharSequence error = ((CustomTextInputLayout) screen.findViewById(layout)).getError();
        // Returns null when the layout shows no error.
        return error == null ? null : error.toString();
    }
}
