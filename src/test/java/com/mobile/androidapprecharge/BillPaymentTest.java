/*
 * Drives the app's bill-payment screens end to end under Robolectric, against the server process
 * that Backend starts for the class. open() signs in, picks an operator on SelectOperator and
 * starts the bill screen it names. Tests then type a number, tap Fetch, and read prompts from
 * dialogs or field errors and bill rows from the RecyclerView. Payment tests pass through the
 * confirm dialog and, where one appears, the PIN dialog, then check the result message and that
 * the form resets. Network-error tests stop the server around a single tap and restart it in a
 * finally block, so later tests find it running.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {
    /**
     * One server process serves every test of the class.
     */
    @BeforeClass
    public static void server() throws Exception { Backend.startServer(); }

    @AfterClass
    public static void stop() throws Exception { Backend.stopServer(); }

    @Test
    public void broadbandFetchesABillWithATypedAmount() throws Exception {
        // Signs in as retailer with the seeded password retailer@123.
        Activity a = open("retailer", "Broadband", "ATL", Broadband.class);
        // Empty number: Broadband shows its prompt in a my_dialog, read by message(false), which
        // dismisses it.
        fetch(a, "");
        assertEquals("Please enter Number with STD code", Backend.message(false));
        // "999" has no bill with this operator; the reply names the operator.
        assertUnknown(a, "Airtel Broadband");
        fetchBill(a, "04023456789", "Anita Sharma", "999.00");
        // Typed amount: etAmount is visible and ll_amount hidden, while tvAmount still shows the
        // bill amount with its "Amount ₹ " prefix.
        assertAmount(a, false, "Amount ₹ 999.00");
    }

    @Test
    public void cableTvFetchesABillWithItsFixedAmount() throws Exception {
        Activity a = open("retailer", "Cable TV", "HATH", CableTV.class);
        fetch(a, "");
        // Cable TV puts its prompt on etMobile as a field error rather than in a dialog.
        assertEquals("Please Enter Customer ID", error(a));
        assertUnknown(a, "Hathway Cable");
        fetchBill(a, "5005005001", "Neha Gupta", "350.00");
        // Fixed amount: ll_amount is shown and etAmount hidden.
        assertAmount(a, true, "₹ 350.00");
    }

    @Test
    public void waterFetchesABillWithATypedAmount() throws Exception {
        Activity a = open("retailer", "Water", "BWSSB", Water.class);
        fetch(a, "");
        assertEquals("Please Enter Consumer number", error(a));
        assertUnknown(a, "Bangalore Water Supply");
        fetchBill(a, "2002003002", "Arjun Rao", "515.00");
        assertAmount(a, false, "₹ 515.00");
    }

    @Test
    public void municipalTaxFetchesABillWithItsFixedAmount() throws Exception {
        Activity a = open("retailer", "Municipal Tax", "PMC", MunicipalTax.class);
        fetch(a, "");
        assertEquals("Please Enter Property ID", error(a));
        assertUnknown(a, "Pune Municipal Corporation");
        fetchBill(a, "7007007001", "Sanjay Kulkarni", "4200.00");
        assertAmount(a, true, "₹ 4200.00");
    }

    @Test
    public void fastagFetchesABillAndLocksTheVehicleNumber() throws Exception {
        Activity a = open("retailer", "FASTag", "ICFT", FastagRecharge.class);
        fetch(a, "");
        assertEquals("Please Enter Vehicle number", Backend.message(false));
        assertUnknown(a, "ICICI Bank FASTag");
        fetchBill(a, "MH12AB1234", "Vikram Shah", "500.00");
        // After a fetched bill the vehicle number field is disabled; fastagPaysWithoutAPin checks
        // that it is enabled again after the form resets.
        assertFalse(a.findViewById(R.id.etMobile).isEnabled());
    }

    @Test
    public void loanRepaymentModeSpinnerShowsTheNumberFieldAndSendsTheMode() throws Exception {
        Activity a = open("retailer", "Loan Repayment", "BAF", LoanRepayment.class);
        EditText number = a.findViewById(R.id.etMobile);
        // The number field stays hidden until a payment mode is chosen, so tapping Fetch first
        // gives the mode prompt.
        assertEquals(View.GONE, number.getVisibility());
        a.findViewById(R.id.bttnFetch).performClick();
        assertEquals("Please select Loan Payment Type", Backend.message(false));
        ((Spinner) a.findViewById(R.id.sp)).setSelection(2);
        // waitUntil idles the main looper, which lets the spinner's selection reach the screen and
        // show the field.
        Backend.waitUntil(() -> number.getVisibility() == View.VISIBLE);
        fetch(a, "");
        assertEquals("Please enter Loan Account Number", Backend.message(false));
        assertUnknown(a, "Bajaj Finance");
        fetchBill(a, "4004004001", "Amit Desai", "12500.00");
        // The chosen mode comes back as a bill row between the name and amount rows, which
        // fetchBill does not check.
        assertTrue(rows(a).contains("Payment Mode: Loan Account Number\n"));
        assertAmount(a, true, "₹ 12500.00");
    }

    @Test
    public void loanRepaymentSubdivisionPickerListsFiltersAndFillsTheCode() throws Exception {
        Activity a = open("retailer", "Loan Repayment", "JHAR", LoanRepayment.class);
        // With JHAR the subdivision row is visible as soon as the screen opens.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSubdivision).getVisibility());
        a.findViewById(R.id.imgSubdivisioncode).performClick();
        // The picker's names arrive from a call, so the test waits until the latest dialog holds
        // the list.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listView);
        assertEquals("Ranchi Urban, Dhanbad, Jamshedpur, Bokaro", names(list));
        ((EditText) picker.findViewById(R.id.search)).setText("j");
        Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Jamshedpur", names(list));
        // Tapping a row's container puts its name in tvIfsc; the positive button then copies it
        // into etSubdivisioncode.
        list.getAdapter().getView(0, null, list).findViewById(R.id.llContainer).performClick();
        assertEquals("Jamshedpur", ((TextView) picker.findViewById(R.id.tvIfsc)).getText().toString());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText code = a.findViewById(R.id.etSubdivisioncode);
        Backend.waitUntil(() -> code.getText().toString().equals("Jamshedpur"));
    }

    @Test
    public void loanRepaymentModePickerWithNoListHidesTheProgress() throws Exception {
        // BAF22 also shows the subdivision row, but no list comes back for it.
        Activity a = open("retailer", "Loan Repayment", "BAF22", LoanRepayment.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSubdivision).getVisibility());
        a.findViewById(R.id.imgSubdivisioncode).performClick();
        // Checked right after the tap, before the looper runs, so the progress dialog is up while
        // the call is outstanding.
        assertTrue(Backend.progressShown());
        // Once the empty reply is handled the progress dialog must be gone, not left open.
        Backend.waitUntil(() -> !Backend.progressShown());
    }

    @Test
    public void loanRepaymentSubdivisionPickerWithTheServerDownSaysError() throws Exception {
        Activity a = open("retailer", "Loan Repayment", "JHAR", LoanRepayment.class);
        assertNetworkError(() -> a.findViewById(R.id.imgSubdivisioncode).performClick());
    }

    @Test
    public void broadbandPaymentWithTheServerDownSaysError() throws Exception {
        assertPaymentNetworkError(open("retailer", "Broadband", "ATL", Broadband.class), "04023456789", "Anita Sharma", "999.00");
    }

    @Test
    public void loanRepaymentPaymentWithTheServerDownSaysError() throws Exception {
        assertPaymentNetworkError(open("retailer", "Loan Repayment", "HDB", LoanRepayment.class), "3003003001", "Karan Malhotra", "6400.00");
    }

    @Test
    public void cableTvPaysAfterTheRightPinAndResetsTheForm() throws Exception {
        Activity a = open("retailer", "Cable TV", "DEN", CableTV.class);
        fetchBill(a, "6006006001", "Rahul Verma", "299.00");
        ((EditText) a.findViewById(R.id.etAmount)).setText("299");
        a.findViewById(R.id.bttnRecharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("₹ 299", Backend.text(confirm.getWindow().getDecorView(), R.id.tvAmount));
        assertEquals("6006006001", Backend.text(confirm.getWindow().getDecorView(), R.id.tvMobile));
        // Submit closes the confirm dialog and opens the PIN dialog.
        confirm.findViewById(R.id.bttnSubmit).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertFalse(confirm.isShowing());
        ((EditText) pin.findViewById(R.id.etRemarks2)).setText("0000");
        pin.findViewById(R.id.bttnOK).performClick();
        // A wrong PIN leaves the PIN dialog open for another try; message(false) dismisses only
        // the message dialog.
        assertEquals("Invalid PIN", Backend.message(false));
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.etRemarks2)).setText("1234");
        pin.findViewById(R.id.bttnOK).performClick();
        // The recharge id may be any digits. The amount comes back with two decimals ("299.00")
        // although "299" was typed.
        assertMatches(Backend.message(false), "Recharge of Rs 299.00 to 6006006001 \\(DEN Networks\\) successful\\. Recharge id \\d+, balance Rs 4703.00");
        assertFalse(pin.isShowing());
        // After success the screen goes back to its Fetch state with an empty number.
        assertResetForm(a);
    }

    @Test
    public void cableTvFetchAndPaymentReportANetworkError() throws Exception {
        assertFetchAndPaymentNetworkErrors(open("retailer", "Cable TV", "HATH", CableTV.class), "5005005001", "Neha Gupta", "350.00");
    }

    @Test
    public void waterFetchAndPaymentReportANetworkError() throws Exception {
        assertFetchAndPaymentNetworkErrors(open("retailer", "Water", "DJB", Water.class), "1001002001", "Kavita Singh", "342.00");
    }

    @Test
    public void municipalTaxFetchAndPaymentReportANetworkError() throws Exception {
        assertFetchAndPaymentNetworkErrors(open("retailer", "Municipal Tax", "PMC", MunicipalTax.class), "7007007001", "Sanjay Kulkarni", "4200.00");
    }

    @Test
    public void fastagPaymentReportsANetworkError() throws Exception {
        Activity a = open("retailer", "FASTag", "ICFT", FastagRecharge.class);
        // No PIN dialog is opened in this path: tapping Submit on the confirm dialog sends the
        // payment itself.
        fetchBill(a, "MH12AB1234", "Vikram Shah", "500.00");
        ((EditText) a.findViewById(R.id.etAmount)).setText("500");
        assertNetworkError(() -> {
            a.findViewById(R.id.bttnRecharge).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
        });
    }

    // With the server down the bill fetch fails; then the same bill is fetched and its payment fails the same way.
    private static void assertFetchAndPaymentNetworkErrors(Activity a, String number, String customer, String amount) throws Exception {
        // The fetch fails while the server is stopped; assertNetworkError restarts the server, so
        // the fetch in assertPaymentNetworkError succeeds.
        assertNetworkError(() -> fetch(a, number));
        assertPaymentNetworkError(a, number, customer, amount);
    }

    // Fetches the bill and types its amount (where the screen asks for one), then with the server down taps Pay,
    // Submit on the confirm dialog, types retailer's PIN and taps OK.
    private static void assertPaymentNetworkError(Activity a, String number, String customer, String amount) throws Exception {
        // Fetches while the server is up, so only the payment tap runs with it stopped.
        fetchBill(a, number, customer, amount);
        ((EditText) a.findViewById(R.id.etAmount)).setText(amount);
        assertNetworkError(() -> {
            a.findViewById(R.id.bttnRecharge).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
            Dialog pin = ShadowDialog.getLatestDialog();
            ((EditText) pin.findViewById(R.id.etRemarks2)).setText("1234");
            pin.findViewById(R.id.bttnOK).performClick();
        });
    }

    // With the server down the tapped call fails: the screen must say "Error" and hide its progress. The server then starts afresh.
    private static void assertNetworkError(Runnable tap) throws Exception {
        // startServer runs in finally, so even a failed assertion leaves a running server; it
        // returns only once the process prints "listening".
        Backend.stopServer();
        try {
            tap.run();
            Backend.saysError();
        } finally {
            Backend.startServer();
        }
    }

    @Test
    public void fastagPaysWithoutAPin() throws Exception {
        // Same payment path as above, but the confirm Submit ends in the result message directly,
        // with no PIN step.
        Activity a = open("dist", "FASTag", "PTFT", FastagRecharge.class); // dist has PIN security on
        fetchBill(a, "DL01CD5678", "Pooja Mehta", "300.00");
        ((EditText) a.findViewById(R.id.etAmount)).setText("300");
        a.findViewById(R.id.bttnRecharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
        // The balance Rs 9703.00 is dist's, as the server reports after this payment.
        assertMatches(Backend.message(false), "Recharge of Rs 300.00 to DL01CD5678 \\(Paytm FASTag\\) successful\\. Recharge id \\d+, balance Rs 9703.00");
        assertResetForm(a);
        assertTrue(a.findViewById(R.id.etMobile).isEnabled());
    }

    // Logs in through Signin, then picks the operator on SelectOperator, which opens the bill screen.
    private static <T extends Activity> T open(String user, String type, String opcode, Class<T> screen) throws Exception {
        // signIn returns at once; waiting until Signin is finishing means the login answered and
        // Signin wrote the prefs that later screens read.
        Backend.waitUntil(Backend.signIn(user, user + "@123", false)::isFinishing);
        // Starts SelectOperator directly with the type label as the "rechargetype" extra.
        SelectOperator select = Backend.start(SelectOperator.class, new Intent().putExtra("rechargetype", type));
        ListView list = select.findViewById(R.id.listView);
        // The operator list is filled by a call, so the test waits for the adapter.
        Backend.waitUntil(() -> list.getAdapter() != null);
        // Clicks every row with that opcode. If none matches, getNextStartedActivity returns null
        // and the next line throws a NullPointerException.
        for (int i = 0; i < list.getCount(); i++) {
            if (((GridItem) list.getItemAtPosition(i)).getOpcode().equals(opcode)) list.performItemClick(null, i, i);
        }
        // Read at once, with no looper run in between.
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Starts the bill screen with the intent SelectOperator built, so it gets whatever extras
        // that screen put in it.
        return Backend.start(screen, next);
    }

    /**
     * Does not wait for the reply; callers wait through message(), fetchBill or saysError.
     */
    private static void fetch(Activity a, String number) {
        ((EditText) a.findViewById(R.id.etMobile)).setText(number);
        a.findViewById(R.id.bttnFetch).performClick();
    }

    private static void assertUnknown(Activity a, String operator) throws Exception {
        fetch(a, "999");
        assertEquals("No bill found for 999 with " + operator, Backend.message(false));
    }

    // Fetches a seeded bill and reads the label/value rows that CustomAdapterFetchLabels shows.
    private static void fetchBill(Activity a, String number, String customer, String amount) throws Exception {
        fetch(a, number);
        // bttnRecharge turning visible marks the answered fetch; Fetch is then hidden and the bill
        // details shown.
        Backend.waitUntil(() -> a.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.bttnFetch).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.liBilldetails).getVisibility());
        String rows = rows(a);
        // Checks only the first two rows and the last, with the rows as the failure message. For
        // example "Customer Name: X\nConsumer Number: N\n...Bill Amount: 999.00\n".
        assertTrue(rows, rows.startsWith("Customer Name: " + customer + "\nConsumer Number: " + number + "\n"));
        assertTrue(rows, rows.endsWith("Bill Amount: " + amount + "\n"));
    }

    private static String rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // The RecyclerView creates row children only when measured and laid out. The width is
        // exactly 1000 and the height unspecified, so every row is laid out; three bill rows give
        // three children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.tvLabel)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.tvValue)).getText()).append('\n');
        }
        return sb.toString();
    }

    private static void assertAmount(Activity a, boolean fixed, String shown) {
        // fixed picks which of the two amount views is visible; tvAmount is checked either way.
        assertEquals(fixed, a.findViewById(R.id.ll_amount).getVisibility() == View.VISIBLE);
        assertEquals(!fixed, a.findViewById(R.id.etAmount).getVisibility() == View.VISIBLE);
        assertEquals(shown, ((TextView) a.findViewById(R.id.tvAmount)).getText().toString());
    }

    private static void assertResetForm(Activity a) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.bttnFetch).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bttnRecharge).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.liBilldetails).getVisibility());
        // The number field is cleared on reset.
        assertEquals("", ((EditText) a.findViewById(R.id.etMobile)).getText().toString());
    }

    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Makes each row through the adapter's getView rather than reading ListView children,
            // which are never laid out here, and joins the tvName texts with ", ".
            sb.append(i > 0 ? ", " : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvName)).getText());
        }
        return sb.toString();
    }

    private static void assertMatches(String text, String regex) { assertTrue(text, text.matches(regex)); }

    /**
     * Throws a NullPointerException if etMobile has no error set.
     */
    private static String error(Activity a) { return ((EditText) a.findViewById(R.id.etMobile)).getError().toString(); }
}
