/*
 * Runs a two-step FASTag recharge screen. The user enters a vehicle number and fetches bill
 * details from billinfo.aspx, then confirms an amount that is sent to MobRecharge.aspx. Both
 * requests carry the Username and Password stored in MyPrefs and the opcode from the launching
 * intent. A successful fetch fills the RecyclerView with label/value rows, swaps the fetch button
 * for the recharge button and locks the vehicle field, and a successful recharge reverses those
 * changes so a new fetch can start. Every reply is XML whose first data element holds status and
 * message, read with getValue, and messages and errors are shown through showCustomDialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FastagRecharge extends AppCompatActivity {

    EditText etAmount, etMobile;
    TextView tvOperator;
    ImageView imgLogo;
    Button bttnRecharge, bttnFetch;
    RecyclerView recyclerview;
    LinearLayout liBilldetails;

    private CustomAdapterFetchLabels customAdapterFetchLabels;
    /**
     * Rebuilt from scratch on each successful fetch, with one entry per label/value pair in the
     * bill JSON.
     */
    public ArrayList<GridItem> gridItems;

    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    ProgressDialog progressDialog;
    public static final int RequestPermissionCode = 1;
    /**
     * Raw reply of the last recharge request. It is written by mobile_recharge2's callback or its
     * exception path and read by the handler, so it must be set before message 1 is sent.
     */
    String responseMobile = "";
    AlertDialog alertDialog;

    /**
     * opcode goes unchanged into both request URLs. If the intent extra is missing, string
     * concatenation appends the literal text null.
     */
    String opcode = "", no1="", operator1="";

    /**
     * Wires both buttons and fills the header; no request is made until the user taps Fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fastag_recharge);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        getSupportActionBar().hide();

        TextView mTitleTextView = (TextView)findViewById(R.id.title_text);
        ImageView imagBack = (ImageView)findViewById(R.id.imgBack);
        TextView tvBalance = (TextView)findViewById(R.id.tvBalance);
        // Requires a Balance entry in MyPrefs: getString returns null when the key is absent, and
        // trim would then throw and stop onCreate.
        tvBalance.setText("\u20b9 " + SharedPrefs.getString("Balance", null).trim());

        mTitleTextView.setText(getResources().getString(R.string.fastagname));

        imagBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        customProgress = CustomProgress.getInstance();

        // title is rendered as HTML and image is loaded by Picasso, both here and again in the
        // confirmation dialog.
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");

        tvOperator = (TextView) findViewById(R.id.tvOperator);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAmount = (EditText) findViewById(R.id.etAmount);
        bttnRecharge = (Button) findViewById(R.id.bttnRecharge);
        bttnFetch = (Button) findViewById(R.id.bttnFetch);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        liBilldetails = (LinearLayout) findViewById(R.id.liBilldetails);

        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        tvOperator.setText(Html.fromHtml(title));
        Picasso.get().load(image).into(imgLogo);


        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; any other text, including spaces, is sent as
                // the number.
                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please Enter Vehicle number");
                    etMobile.requestFocus();
                } else {
                    getFetch();
                }
            }
        });
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order and the first failure sets the message and focus: empty
                // vehicle number, then empty amount, then an amount starting with 0, which rejects
                // both 0 and 050 but lets 50 through.
                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter vehicle number");
                    etMobile.requestFocus();
                } else if (etAmount.getText().toString().equals("")) {
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                } else if (etAmount.getText().toString().startsWith("0")) {
                    showCustomDialog("Please enter valid amount");
                    etAmount.requestFocus();
                } else {

                    // The confirmation dialog repeats operator, amount and vehicle number so they
                    // can be checked before any request is sent.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FastagRecharge.this);
                    final View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);
                    ImageView imgLogo = (ImageView) dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);

                    tvOperator.setText(Html.fromHtml(title));
                    tvAmount.setText("\u20b9 " + etAmount.getText().toString());
                    tvMobile.setText(etMobile.getText().toString());

                    Picasso.get().load(image).into(imgLogo);

                    // Not cancelable, so only Submit or Cancel closes it.
                    builder.setCancelable(false);
                    builder.setView(dialogView);

                    final TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                    final TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);
                    // Kept in the dialog1 field so the submit listener and the handler's success
                    // branch can both reach it.
                    dialog1 = builder.create();

                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the confirmation before the progress overlay appears; the
                            // handler or onError hides the overlay later.
                            dialog1.cancel();

                            customProgress.showProgress(FastagRecharge.this, getString(R.string.title_pleasewait), false);

                            // The URL is built and passed to mobile_recharge2 on a new background
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // circlecode is fixed at 12, rechargeType at FASTag and
                                        // dob at na, so only credentials, operator code, number
                                        // and amount vary. The user-supplied parts are
                                        // URL-encoded, so characters such as & or spaces cannot
                                        // split the query.
                                        mobile_recharge2(clsVariables.DomailUrl(getApplicationContext())+"MobRecharge.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8") + "&circlecode=12&operatorcode="+opcode+"&number="+URLEncoder.encode(etMobile.getText().toString(),"UTF-8")+"&amount="+URLEncoder.encode(etAmount.getText().toString(),"UTF-8")+"&rechargeType=FASTag&dob=na");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }).start();
                        }

                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing here sends nothing and leaves the form as it was.
                            dialog1.dismiss();
                        }
                    });

                    dialog1.show();
                }
            }
        });
    }

    /**
     * Shows the overlay, then requests bill details for the entered number. The reply goes to
     * setFetch, and a failure shows a toast; both paths hide the overlay.
     */
    private void getFetch() {
        try {
            customProgress.showProgress(FastagRecharge.this, getString(R.string.title_pleasewait), false);

            // The logged copy replaces the password value up to the next &, so
            // Password=abc&operatorcode=5 is printed as Password=***&operatorcode=5.
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext())
                    + "billinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&operatorcode=" + opcode+"&number="+URLEncoder.encode(etMobile.getText().toString(), "UTF-8");

            // The password is masked before logging
            System.out.println("" + FEED_URL.replaceAll("Password=[^&]*", "Password=***"));

            // execute returns at once, and setFetch runs later when the reply arrives.
            new WebService(getApplicationContext(), FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    setFetch(responseData);
                }

                @Override
                public void onError() {
                    Toast.makeText(FastagRecharge.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the overlay first, so it is cleared on every path including parse failures. Only an
     * exact, case-sensitive Success opens the recharge step, and then message is itself JSON:
     * {"data":[{"label":"Name","value":"A"}]} gives one row named Name with value A. Any other
     * status shows message in a dialog, a reply with no data element shows nothing, and a parse or
     * missing-tag exception shows its message.
     */
    private void setFetch(String result) {
        customProgress.hideProgress();
        System.out.println(result);

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = builder.parse(is);
            doc.getDocumentElement().normalize();
            NodeList listOfPersons = doc.getElementsByTagName("data");


            if (listOfPersons.getLength() > 0) {
                Node node = listOfPersons.item(0);
                Element firstPersonElement = (Element) node;

                String strstatus = getValue("status", firstPersonElement);
                String strmessage = getValue("message", firstPersonElement);

                if (strstatus.equals("Success")) {
                    gridItems = new ArrayList<GridItem>();

                    // A JSON error is only printed; rows parsed before it stay in gridItems and
                    // the bill section is still shown.
                    try {
                        JSONObject obj = new JSONObject(strmessage);
                        JSONArray m_jArry = obj.getJSONArray("data");

                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i);

                            String label = jo_inside.getString("label");
                            String value = jo_inside.getString("value");

                            GridItem gridItem = new GridItem();

                            gridItem.setName(label);
                            gridItem.setValue(value);
                            gridItems.add(gridItem);
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    // A new adapter replaces the old one on each fetch instead of updating it.
                    customAdapterFetchLabels = new CustomAdapterFetchLabels(FastagRecharge.this, gridItems);
                    recyclerview.setAdapter(customAdapterFetchLabels);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

                    bttnFetch.setVisibility(View.GONE);
                    bttnRecharge.setVisibility(View.VISIBLE);
                    liBilldetails.setVisibility(View.VISIBLE);
                    // The vehicle field stays locked until a successful recharge re-enables it, so
                    // the recharge uses the number whose bill is shown.
                    etMobile.setEnabled(false);
                } else {
                    showCustomDialog(strmessage);
                }
            }
        } catch (Exception ex) {
            showCustomDialog(ex.getMessage());
        }
    }

    /**
     * Sends the recharge request. The raw reply is stored in responseMobile, and message 1 hands
     * it to the handler. If building or starting the request throws, the exception text is stored
     * in its place and still goes through message 1.
     */
    private void mobile_recharge2(final String myurl) {
        try {
            // The password is masked before logging
            System.out.println("output:....." + myurl.replaceAll("Password=[^&]*", "Password=***"));

            new WebService(this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    Toast.makeText(FastagRecharge.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it is bound to the
     * main thread. handleMessage can therefore update views even though mobile_recharge2 is called
     * from a background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 parses the same XML reply and shows its message for either status,
                // without resetting the form.
                case 0:
                    customProgress.hideProgress();

                    try {
                        System.out.println("OUTPUT:......."+responseMobile);
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = builder.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");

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
                // Hides the overlay before parsing, so it goes away whatever the reply contains.
                case 1:
                    System.out.println("output: " + responseMobile);

                    customProgress.hideProgress();

                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = builder.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");

                        if (listOfPersons.getLength() > 0) {

                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;

                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);

                            // rechargestatus is read and its value discarded; the try keeps a
                            // missing tag from aborting the status handling.
                            try {
                                getValue("rechargestatus", firstPersonElement);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Here the status is compared ignoring case, unlike the exact match in
                            // setFetch. On success the form returns to its pre-fetch state: both
                            // fields are cleared and enabled, the fetch button is back, and the
                            // recharge button and bill section are hidden.
                            if (strstatus.equalsIgnoreCase("Success")) {
                                showCustomDialog(strmessage);

                                etMobile.setEnabled(true);
                                etAmount.setEnabled(true);

                                etMobile.getText().clear();
                                etAmount.getText().clear();

                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);

                                // The null check guards the cancel call; cancelling a dialog that
                                // Submit already cancelled has no further effect.
                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }
                            } else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }

                    break;
            }
        }

    };

    /**
     * Returns the text of the first descendant of element named tag, or an empty string when that
     * tag has no child node, so <status>Success</status> gives Success. The tag must exist: if it
     * is missing, item(0) is null and the call throws NullPointerException, which the callers'
     * catch blocks turn into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String strTemp = "";
        if (node != null) {
            strTemp = nodes.item(0).getNodeValue();
        }
        return strTemp;
    }

    /**
     * The current confirmation dialog. It is set in the recharge listener and closed by Submit,
     * Cancel or a successful recharge.
     */
    AlertDialog dialog1;

    /**
     * Shows messagetxt in the my_dialog layout with an OK button that dismisses it. The content
     * view is passed only so the inflated root gets layout parameters; attachToRoot is false, so
     * the dialog owns the view. The builder keeps its default cancelable setting, so back also
     * closes it.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        // Inflate the custom dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        // Create a builder and set the custom dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Create the AlertDialog
        final AlertDialog alertDialog = builder.create();

        // Show the dialog
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home/up item finishes the activity; any other item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without adding any items, so the options menu stays empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
