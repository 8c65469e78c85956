/*
 * Runs a credit card payment screen: it reads a card number and amount, confirms them in a dialog,
 * may ask for a PIN, then sends the request to the server. The stored "pinsecurity" value decides
 * whether the PIN dialog appears. creditbalance builds the request URL on a background thread and
 * passes it to mobile_recharge2. That method's WebService callback stores the reply in
 * responseMobile and posts message 1 to handler. The handler parses the XML reply and shows its
 * message, and on success it clears the inputs and closes the PIN dialog held in dialog1.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityCreditCard extends AppCompatActivity {
    EditText etAmount, etMobile;
    /**
     * Hands the raw server reply from the WebService callback to handler, which reads it when
     * message 1 arrives.
     */
    String responseMobile = "";
    Button bttnRecharge, bttnPlan, bttnOffer;
    TextView tvOperator;
    public static final int RequestPermissionCode = 1;
    String GPR = "", Mobile = "";
    ImageButton imgContact;
    CustomProgress customProgress;
    ProgressDialog progressDialog;
    SharedPreferences SharedPrefs;
    /**
     * Kept as a field so the handler's success branch can close the PIN dialog once the request
     * goes through.
     */
    AlertDialog dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // The "MyPrefs" store supplies the balance, the Username and Password sent with each
        // request, and the pinsecurity setting.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The action bar is hidden, so the layout's own title_text and imgBack act as the title
        // bar.
        getSupportActionBar().hide();
        TextView mTitleTextView = findViewById(R.id.title_text);
        ImageView imagBack = findViewById(R.id.imgBack);
        TextView tvBalance = findViewById(R.id.tvBalance);
        // The stored balance is trimmed and shown with a rupee prefix.
        tvBalance.setText("₹ " + SharedPrefs.getString("Balance", null).trim());
        mTitleTextView.setText(getResources().getString(R.string.CreditCard));
        imagBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etAmount = findViewById(R.id.etAmount);
        etMobile = findViewById(R.id.etMobile);
        
        bttnRecharge = findViewById(R.id.bttnRecharge);
        tvOperator = findViewById(R.id.tvOperator);
        
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is checked before the amount, and only for emptiness. Each message
                // reuses the field's hint text, so it follows whatever hint the layout sets.
                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter " + etMobile.getHint().toString());
                    etMobile.requestFocus();
                } else if (etAmount.getText().toString().equals("")) {
                    showCustomDialog("Please enter " + etAmount.getHint().toString());
                    etAmount.requestFocus();
                } else {
                    // Shows the amount and number for confirmation; nothing is sent until
                    // bttnSubmit1 is tapped.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCreditCard.this);
                    final View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge4, null);

                    ImageView imgLogo1 = (ImageView) dialogView.findViewById(R.id.imgLogo1);
                    final TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    final TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
                    tvAmount.setText("₹ " + etAmount.getText().toString());
                    tvNumber.setText("" + etMobile.getText().toString());

                    // With cancelling turned off, only bttnCancel or bttnSubmit1 closes this
                    // dialog.
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit1);
                    AlertDialog dialog = builder.create();

                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Defaults to "on" when nothing is stored, so the PIN prompt appears
                            // unless the preference holds some other value.
                            String value = SharedPrefs.getString("pinsecurity", "on");

                            if (value.equals("on")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCreditCard.this);
                                final View dialogView = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);

                                builder.setCancelable(false);
                                builder.setView(dialogView);

                                Button bttnCan = dialogView.findViewById(R.id.bttnCan);
                                Button bttnOK = dialogView.findViewById(R.id.bttnOK);

                                // A fresh PIN dialog is built on each submit and replaces any
                                // earlier reference in dialog1.
                                dialog1 = builder.create();

                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The PIN dialog stays open here. Each OK tap starts a new
                                        // request, and only a successful reply or Cancel closes
                                        // it, so a failed attempt can be retried.
                                        creditbalance(etRemarks2.getText().toString());
                                    }
                                });
                                bttnCan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        etRemarks2.getText().clear();
                                        dialog1.dismiss();
                                    }
                                });
                                dialog1.show();
                                // The confirmation dialog closes only after the PIN dialog is on
                                // screen.
                                dialog.cancel();
                            } else {
                                // With PIN security off, an empty PIN is sent.
                                creditbalance("");
                                dialog.cancel();
                            }

                        }
                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

    }

    /**
     * Shows the progress indicator before starting the thread; the handler hides it after a reply,
     * and onError hides it on failure.
     */
    private void creditbalance(final String pin) {
        customProgress.showProgress(ActivityCreditCard.this, getString(R.string.title_pleasewait), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base URL comes from clsVariables.DomailUrl, and circlecode=12 and
                    // operatorcode=CC are fixed. User values are percent-encoded in UTF-8, so a
                    // number typed as "12&3" is sent as "12%263" and cannot split into a new
                    // parameter.
                    mobile_recharge2(clsVariables.DomailUrl(getApplicationContext())+"MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=CC&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(etAmount.getText().toString(), "UTF-8") + "&PIN=" + URLEncoder.encode(pin, "UTF-8") + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) + "&rechargeType=Credit Card&dob=na");
                } catch (Exception ex) {
                    // Any exception while building the URL is only printed.
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void mobile_recharge2(final String myurl) {
        // Masks the secrets before logging. For example, "Password=abc&PIN=1234&x=1" prints as
        // "Password=***&PIN=***&x=1", because each match stops at the next '&'.
        System.out.println(myurl.replaceAll("(Password|PIN)=[^&]*", "$1=***"));
        try {
            new WebService(ActivityCreditCard.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // Stores the reply and posts message 1, leaving the parsing and all dialog
                    // work to handler.
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    // On a request error a toast is shown and the progress indicator is hidden; no
                    // message reaches handler.
                    Toast.makeText(ActivityCreditCard.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            // If the request cannot be started, the exception text becomes the "reply". The
            // handler then tries to parse it as XML and shows whatever error that raises.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so handleMessage runs on the UI thread and can touch views and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mobile_recharge2 sends what=1. Case 0 parses the reply the same way but leaves the
            // inputs and PIN dialog alone.
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        System.out.println("OUTPUT:......." + responseMobile);
                        // The reply is turned into bytes with the platform's default charset. It
                        // is expected to be XML whose first "data" element holds "status" and
                        // "message" children.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        // When no "data" element is present, nothing is shown; the progress
                        // indicator has already been hidden.
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;

                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);

                            if (strstatus.equals("Success")) {

                                showCustomDialog(strmessage);

                            } else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 1:
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {

                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;

                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);

                            // The match on "Success" is exact and case-sensitive. Any other status
                            // shows the message but keeps the inputs and PIN dialog so the user
                            // can correct them.
                            if (strstatus.equals("Success")) {

                                showCustomDialog(strmessage);
                                etMobile.getText().clear();
                                etAmount.getText().clear();

                                // dialog1 is still null if PIN security was off and no PIN dialog
                                // has been built yet.
                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }

                            } else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        // Malformed XML, or a missing status or message tag, ends up here, and the
                        // exception text is shown in the dialog.
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns the text of the first matching descendant, for example "Success" from
     * <status>Success</status>, or "" for an empty <message/>. If the tag is absent, item(0) is
     * null and the call throws; handleMessage catches that.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String OperatorRef = "";
        if (node != null) {
            // Only the first child node is read. The normalize() call in handleMessage merges
            // adjacent text nodes first, so a plain text body arrives whole.
            OperatorRef = nodeList.item(0).getNodeValue();
        }
        return OperatorRef;
    }

    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        // Inflating against the content view with attachToRoot false lets the layout's parameters
        // resolve without adding the view to the activity.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        // The listener is attached after show(), but it only dismisses this one dialog, and each
        // call builds a new one.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

}
