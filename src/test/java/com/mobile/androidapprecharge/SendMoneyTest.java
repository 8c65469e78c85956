/*
 * Drives the money-transfer screen through Robolectric against a backend that the class starts
 * once before its tests and stops after them. Each test signs in through moneyTransfer, which taps
 * the dashboard's "Money transfer" tile and starts SendMoney from the intent it fires. The search
 * helper then looks up a sender's mobile number and returns the beneficiary list. The checks
 * follow clicks on row buttons into confirmation dialogs, reply messages and the intents started
 * for TransferMoney and DeleteBene, and follow the add-beneficiary form through its IFSC picker
 * dialog. The helpers poll with Backend.waitUntil for a new adapter, a showing dialog or a list
 * count, rather than asserting straight after a click.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendMoneyTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.startServer();
    }

    /**
     * Stops the server once all tests are done; beneficiaryCallsSayErrorWhenTheServerIsDown also
     * stops it midway and restarts it itself.
     */
    @AfterClass
    public static void stop() throws Exception {
        Backend.stopServer();
    }

    /**
     * Checks one row's three actions in turn: validate goes through a confirmation dialog,
     * transfer hands the row to TransferMoney, and delete names the beneficiary in its
     * confirmation before DeleteBene is started. A second search must then list one row instead of
     * two.
     */
    @Test
    public void senderListsBeneficiariesToVerifyTransferAndDelete() throws Exception {
        SendMoney send = moneyTransfer("retailer");
        ListView list = search(send, "9876543210");
        // Sender 9876543210 is expected to have exactly two beneficiaries, Ramesh Kumar first and
        // Sita Devi second.
        assertEquals(2, list.getAdapter().getCount());
        View ramesh = Backend.row(list, 0);
        assertEquals("Ramesh Kumar", Backend.text(ramesh, R.id.tvAccountName));
        assertEquals("SBIN0000300", Backend.text(ramesh, R.id.tvIFSC));

        ramesh.findViewById(R.id.bttnValidate).performClick();
        // Validate only asks first; the request goes out when the dialog's positive button is
        // clicked, and the reply text is then read with Backend.message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Account 30211122233 verified at State Bank of India. Account holder: Ramesh Kumar", Backend.message(true));

        ramesh.findViewById(R.id.bttnTransfer).performClick();
        Intent transfer = Backend.next(send, TransferMoney.class);
        // The extras helper joins id, name, bank, IFSC and account with spaces, so the whole
        // intent is checked in one comparison.
        assertEquals("B1 Ramesh Kumar State Bank of India SBIN0000300 30211122233", extras(transfer));

        // The row comes from the same list view, whose adapter has not been replaced since the
        // search above.
        View sita = Backend.row(list, 1);
        sita.findViewById(R.id.bttnDelete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sita Devi", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("B2 Sita Devi HDFC Bank HDFC0000001 50100123456789", extras(Backend.next(send, DeleteBene.class)));
        // Searching the same number again still waits for a fresh reply, because search waits for
        // a new adapter object, not for a changed count.
        list = search(send, "9876543210");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ramesh Kumar", Backend.text(Backend.row(list, 0), R.id.tvAccountName));
    }

    /**
     * Uses a mobile number with no beneficiaries, so the add form is shown. Checks that the IFSC
     * picker can be filtered, cancelled and reopened unfiltered, that choosing a bank fills the
     * form's IFSC field, and that the submitted beneficiary is listed and can be validated.
     */
    @Test
    public void addBenePicksTheIfscFromTheBankListAndAddsTheBeneficiary() throws Exception {
        SendMoney send = moneyTransfer("dist");
        assertEquals(0, search(send, "9000000011").getAdapter().getCount());
        assertEquals(View.VISIBLE, send.findViewById(R.id.addBeneContainer).getVisibility());

        Dialog picker = ifscPicker(send);
        ListView banks = picker.findViewById(R.id.listView);
        assertEquals(7, banks.getAdapter().getCount());
        // Typing "state" must narrow the seven banks to one row.
        filter(picker, "state", 1);
        assertEquals("State Bank of India", Backend.text(Backend.row(banks, 0), R.id.tvName));
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A reopened picker must list all seven banks again, so the filter typed into the
        // cancelled dialog does not carry over.
        Dialog again = ifscPicker(send);
        ListView banksAgain = again.findViewById(R.id.listView);
        assertEquals(7, banksAgain.getAdapter().getCount());
        filter(again, "ax", 1);
        // The click goes to the row's llContainer; the picked IFSC must show in the dialog's
        // tvIfsc before the positive button copies it to the form.
        Backend.row(banksAgain, 0).findViewById(R.id.llContainer).performClick();
        assertEquals("UTIB0000004", Backend.text(again.getWindow().getDecorView(), R.id.tvIfsc));
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // etIFSC is read only after the dialog has closed.
        Backend.waitUntil(() -> !again.isShowing());
        assertEquals("UTIB0000004", Backend.text(send.getWindow().getDecorView(), R.id.etIFSC));

        ((EditText) send.findViewById(R.id.etAccountNo)).setText("918273645501");
        ((EditText) send.findViewById(R.id.etName)).setText("Kapoor & Sons");
        send.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Beneficiary added", Backend.message(true));
        // A successful add is expected to clear the name field.
        assertEquals("", Backend.text(send.getWindow().getDecorView(), R.id.etName));
        View added = Backend.row(search(send, "9000000011"), 0);
        assertEquals("Kapoor & Sons", Backend.text(added, R.id.tvAccountName));
        assertEquals("Axis Bank", Backend.text(added, R.id.tvBank));
        assertEquals("918273645501", Backend.text(added, R.id.tvAccountNo));

        added.findViewById(R.id.bttnValidate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Account 918273645501 verified at Axis Bank. Account holder: Kapoor & Sons", Backend.message(true));
        // The ampersand in "Kapoor & Sons" must be sent as %26 and the spaces as +, so the request
        // keeps name and bank as separate parameters. The test polls because the log line may not
        // be written yet when the message shows.
        Backend.waitUntil(() -> Backend.log.toString().contains("&name=Kapoor+%26+Sons&bank=Axis+Bank&"));
    }

    /**
     * Besides the final filter this test asserts nothing. It passes when typing into a picker
     * whose list is empty leaves the count at 0 without throwing.
     */
    @Test
    public void ifscSearchTypedWhenNoBankIsListed() throws Exception {
        SendMoney send = moneyTransfer("user");
        search(send, "9123456780");
        Backend.prefs().edit().putString("Password", "changed@123").commit(); // changed elsewhere since this sign-in: getifsc lists none
        filter(ifscPicker(send), "state", 0);
    }

    /**
     * With the server stopped, each of validate, delete, the IFSC picker and submit must report an
     * error. The form is filled first so submit gets past its empty-field checks and really makes
     * a request.
     */
    @Test
    public void beneficiaryCallsSayErrorWhenTheServerIsDown() throws Exception {
        SendMoney send = moneyTransfer("retailer");
        View ramesh = Backend.row(search(send, "9876543210"), 0);
        ((EditText) send.findViewById(R.id.etAccountNo)).setText("918273645501");
        ((EditText) send.findViewById(R.id.etIFSC)).setText("UTIB0000004");
        ((EditText) send.findViewById(R.id.etName)).setText("Anil Kapoor");
        Backend.stopServer();
        try {
            ramesh.findViewById(R.id.bttnValidate).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.saysError();
            ramesh.findViewById(R.id.bttnDelete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.saysError();
            send.findViewById(R.id.imgIfsc).performClick();
            Backend.saysError();
            send.findViewById(R.id.bttnSubmit).performClick();
            Backend.saysError();
        } finally {
            // Restarting in finally keeps the server up for the rest of the class even when one of
            // the error checks fails.
            Backend.startServer();
        }
    }

    /**
     * The form is checked field by field in the order account number, IFSC, name; each click names
     * the first field still empty.
     */
    @Test
    public void addBeneAsksForEachEmptyField() throws Exception {
        SendMoney send = moneyTransfer("user");
        search(send, "9123456780");
        View submit = send.findViewById(R.id.bttnSubmit);
        submit.performClick();
        assertEquals("Please enter account no", Backend.message(true));
        ((EditText) send.findViewById(R.id.etAccountNo)).setText("123456789");
        submit.performClick();
        assertEquals("Please enter IFSC", Backend.message(true));
        ((EditText) send.findViewById(R.id.etIFSC)).setText("HDFC0000001");
        submit.performClick();
        assertEquals("Please enter name", Backend.message(true));
    }

    /**
     * Scans only the tiles the RecyclerView currently has as children, so the Money transfer tile
     * must be laid out on the first screen. It clicks the tile's title view and then starts
     * SendMoney from the intent the dashboard sent.
     */
    private static SendMoney moneyTransfer(String user) throws Exception {
        Dashboard dashboard = Backend.login(user);
        RecyclerView tiles = dashboard.findViewById(R.id.rvServices);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView title = tiles.getChildAt(i).findViewById(R.id.tvTitle);
            if (title.getText().toString().equals("Money transfer")) {
                title.performClick();
            }
        }
        return Backend.start(SendMoney.class, Backend.next(dashboard, SendMoney.class));
    }

    /**
     * Keeps the adapter that was set before the click and waits until the list holds a different
     * adapter object, so the method returns only after the screen has handled the reply. A reply
     * that updated the old adapter in place would not end the wait.
     */
    private static ListView search(SendMoney send, String mobile) throws Exception {
        ListView list = send.findViewById(R.id.lvBene);
        ListAdapter before = list.getAdapter();
        ((EditText) send.findViewById(R.id.etSenderMobile)).setText(mobile);
        send.findViewById(R.id.bttnSearch).performClick();
        Backend.waitUntil(() -> list.getAdapter() != before);
        return list;
    }

    private static Dialog ifscPicker(SendMoney send) throws Exception {
        send.findViewById(R.id.imgIfsc).performClick();
        // Waits until the latest dialog is both showing and contains the search field, so a dialog
        // without that field is never returned as the picker.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.search) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The expected count doubles as the check: filter returns only once the list shows exactly
     * count banks, e.g. 1 for "state" out of seven.
     */
    private static void filter(Dialog picker, String text, int count) throws Exception {
        ((EditText) picker.findViewById(R.id.search)).setText(text);
        ListView banks = picker.findViewById(R.id.listView);
        Backend.waitUntil(() -> banks.getAdapter().getCount() == count);
    }

    /**
     * String.join turns a missing extra into the text null, so a wrong key shows up in the
     * assertion message.
     */
    private static String extras(Intent intent) {
        return String.join(" ", intent.getStringExtra("id"), intent.getStringExtra("name"), intent.getStringExtra("bank"),
                intent.getStringExtra("ifsc"), intent.getStringExtra("account"));
    }
}
