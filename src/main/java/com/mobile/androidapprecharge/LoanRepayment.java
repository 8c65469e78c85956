/*
 * Runs a loan repayment screen: the user enters an account identifier, fetches the bill, then
 * confirms and pays it. Button handlers check the form, show a progress indicator and start a
 * worker thread that calls a server URL. Each network helper stores the raw reply in
 * responseMobile and posts a numbered message to handler, which parses the XML on the main thread
 * and updates the views. The fetch must come first, because its reply sets amount and swaps the
 * Fetch button for the Recharge button; a successful payment swaps them back. The opcode extra
 * decides which inputs appear and which code list the picker icon loads.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fields are shared between the click handlers, the worker threads and handler, so most of them
 * are fields rather than locals.
 */
public class LoanRepayment extends AppCompatActivity {

    CustomProgress customProgress;
    ImageView imgLogo,imgSubdivisioncode;
    EditText etAmount,etSubdivisioncode,etMobile;
    TextView tvOperator,tvAmount;
    Button bttnFetch,bttnRecharge;
    Handler handler;
    /**
     * Carries each reply from a network callback to handler. Each helper writes it just before
     * posting its message, so a case reads whatever reply arrived last.
     */
    String responseMobile="";
    LinearLayout liBilldetails,ll_amount,lin2,llSubdivision;
    SharedPreferences SharedPrefs;
    AlertDialog dialog1;
    TextView tvIfsc;
    private MyAdapter adapter1;
    private ArrayList<Product> mProductArrayList;
    ProgressDialog progressDialog;
    Spinner sp;
    ArrayAdapter<String> spinnerArrayAdapter;
    RecyclerView recyclerview;
    /**
     * opcode comes from the launching intent. amount holds the bill amount from the last fetch and
     * goes back to "0.000" after a successful payment. field1 holds the chosen spinner mode and is
     * sent only when opcode is BAF.
     */
    String opcode="",amount="0.000",field1="";
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    public ArrayList<GridItem> gridItems;
    /**
     * Spinner entries, used only for opcode BAF. Entry 0 is a placeholder: the Fetch and Recharge
     * handlers reject it, and the selection listener treats it as no mode.
     */
    String service[] = {
            " - Loan Payment Mode - ",
            "Customer ID",
            "Loan Account Number",
            "Mobile Number",
            "Provisional RC No",
            "Registration Number"
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_repayment);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        customProgress= customProgress.getInstance();
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        getSupportActionBar().hide();

        TextView mTitleTextView = findViewById(R.id.title_text);
        ImageView imagBack=findViewById(R.id.imgBack);
        TextView tvBalance=findViewById(R.id.tvBalance);
        // Balance must already be stored in MyPrefs. The value is trimmed and prefixed with the
        // rupee sign, so " 500.00 " is shown as "₹ 500.00".
        tvBalance.setText("\u20B9 " +SharedPrefs.getString("Balance",null).trim());

        mTitleTextView.setText(getResources().getString(R.string.LoanRepayment));

        imagBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // title is HTML rendered with Html.fromHtml and image is loaded with Picasso. opcode must
        // be non-null, because it is compared with equals in every opcode-specific branch below.
        String title= getIntent().getStringExtra("title");
        String image=getIntent().getStringExtra("image");
        opcode=getIntent().getStringExtra("opcode");

        liBilldetails=findViewById(R.id.liBilldetails);
        tvOperator=findViewById(R.id.tvOperator);
        recyclerview=findViewById(R.id.recyclerview);
        tvAmount=findViewById(R.id.tvAmount);
        ll_amount=findViewById(R.id.ll_amount);
        etAmount=findViewById(R.id.etAmount);
        etMobile=findViewById(R.id.etMobile);
        bttnFetch=findViewById(R.id.bttnFetch);
        etSubdivisioncode=findViewById(R.id.etSubdivisioncode);
        imgSubdivisioncode=findViewById(R.id.imgSubdivisioncode);
        llSubdivision=findViewById(R.id.llSubdivision);
        bttnRecharge=findViewById(R.id.bttnRecharge);
        lin2=findViewById(R.id.lin2);
        sp=findViewById(R.id.sp);

        // Only BAF is given the mode list, so only that opcode can choose a value for field1.
        if(opcode.equalsIgnoreCase("BAF")){
            spinnerArrayAdapter = new ArrayAdapter<String>(
                    getApplicationContext(), android.R.layout.simple_spinner_item,
                    service) ;

            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);
        }

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is found by its text, not its index. Choosing a real mode stores
                // it in field1, clears any typed number and makes the mode the input hint, so
                // validation later says, for example, "Please enter Loan Account Number".
                if(!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Loan Payment Mode - ")) {
                    System.out.println("Payment: "+parent.getItemAtPosition(position).toString());
                    field1 = parent.getItemAtPosition(position).toString();
                    etMobile.getText().clear();
                    etMobile.setHint(""+field1);
                    etMobile.setVisibility(View.VISIBLE);
                }else{
                    // Going back to the placeholder clears field1 and hides the number field, so
                    // no old value is left to send.
                    field1 ="";
                    etMobile.getText().clear();
                    etMobile.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // BAF22 and JHAR show the code row with different hints. BAF shows the spinner row and
        // keeps the number field hidden until a mode is picked.
        if(opcode.equals("BAF22")){
            llSubdivision.setVisibility(View.VISIBLE);
            etSubdivisioncode.setHint("Loan Payment Mode");
        }else if(opcode.equals("JHAR")){
            etSubdivisioncode.setHint("SubDivision Code");
            llSubdivision.setVisibility(View.VISIBLE);
        }else if(opcode.equals("BAF")){
            lin2.setVisibility(View.VISIBLE);
            etMobile.setVisibility(View.GONE);
        }

        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks stop at the first failure: first the mode for BAF, then the number field,
                // whose current hint becomes part of the message.
                if(opcode.equals("BAF")){
                    if(sp.getSelectedItemPosition()==0){
                        showCustomDialog("Please select Loan Payment Type");
                        sp.requestFocus();
                        return;
                    }
                }

                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter " + etMobile.getHint());
                    etMobile.requestFocus();
                    return;
                }

                try {
                    // Progress is shown on the main thread before the worker starts. It is hidden
                    // by handler case 3, or by the request's onError callback.
                    customProgress.showProgress(LoanRepayment.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String otherUrl = "";
                                // For BAF the chosen mode is appended as field1, for example
                                // "&field1=Customer ID".
                                if(opcode.equals("BAF")){
                                    otherUrl +="&field1="+field1;
                                }
                                // Username and Password come from MyPrefs and are URL-encoded,
                                // like the number. The reply is handled as handler message 3,
                                // which reads it as bill details.
                                sendfillfetch(getString(R.string.offer_url) + "billinfodirect.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                        "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&operatorcode=" + opcode + "&number="
                                        + URLEncoder.encode(etMobile.getText().toString(), "UTF-8")+ otherUrl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        etMobile.setFocusable(true);

        imgLogo=findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        Picasso
                .get()
                .load(image)
                .into(imgLogo);

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same checks as the Fetch button, repeated because the user can change the mode
                // or the number after fetching.
                if (opcode.equals("BAF")) {
                    if (sp.getSelectedItemPosition() == 0) {
                        showCustomDialog("Please select Loan Payment Type");
                        sp.requestFocus();
                        return;
                    }
                }

                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter " + etMobile.getHint());
                    etMobile.requestFocus();
                    return;
                }

                // An amount is required only when the fetch reply asked for manual entry, which is
                // when case 3 made etAmount visible.
                if (etAmount.getVisibility() == View.VISIBLE) {
                    if (etAmount.getText().toString().equals("")) {
                        showCustomDialog("Please enter amount");
                        etAmount.requestFocus();
                        return;
                    }
                }

                // Builds a confirmation dialog that shows the operator, logo, number and amount.
                // Nothing is sent until Submit is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(LoanRepayment.this);
                View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);

                ImageView imgLogo = (ImageView) dialogView.findViewById(R.id.imgLogo);
                TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);

                tvOperator.setText(Html.fromHtml(title));
                // Shows the typed amount when etAmount is visible, otherwise the fetched amount.
                // For example, an autoamount bill of 1250.00 shows "₹ 1250.00".
                tvAmount.setText("\u20B9 " + ((etAmount.getVisibility() == View.VISIBLE) ? etAmount.getText().toString() : amount));
                tvMobile.setText(etMobile.getText().toString());

                Picasso
                        .get()
                        .load(image)
                        .into(imgLogo);

                etSubdivisioncode.requestFocus();

                builder.setCancelable(false);
                builder.setView(dialogView);
                final TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                final TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);
                final AlertDialog dialog = builder.create();

                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // PIN entry is on unless pinsecurity is stored with some other value; a
                        // missing key counts as "on".
                        String value = SharedPrefs.getString("pinsecurity", "on");
                        if (value.equals("on")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoanRepayment.this);
                            View dialogView = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                            final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);
                            builder.setCancelable(false);
                            builder.setView(dialogView);
                            Button bttnCan = (Button) dialogView.findViewById(R.id.bttnCan);
                            Button bttnOK = (Button) dialogView.findViewById(R.id.bttnOK);
                            // dialog1 is kept in a field so that handler case 1 can close the PIN
                            // dialog after a successful payment. After a failure the dialog stays
                            // open, so the PIN can be entered again.
                            dialog1 = builder.create();


                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // OK does not close the dialog here; closing waits for the
                                    // payment result.
                                    creditbalance(etRemarks2.getText().toString());
                                }
                            });

                            bttnCan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    etRemarks2.getText().clear();
                                    dialog1.dismiss();
                                }
                            });

                            dialog1.show();
                            // The confirmation dialog is cancelled once the PIN dialog is showing,
                            // so only one dialog stays on screen.
                            dialog.cancel();
                        } else {
                            // Without PIN security, an empty string is sent as the PIN.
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
        });

        imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The picker icon loads a code list that depends on opcode. The reply is shown
                    // by handler cases 2, 4 or 5 as a searchable list dialog.
                    customProgress =customProgress.getInstance();
                    customProgress.showProgress(LoanRepayment.this, getString(R.string.title_pleasewait), false);

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // JHAR uses subdivision.aspx (message 5). TPL reads getcity.aspx
                                // directly on this worker thread (message 2). MSEDC, matched
                                // without regard to case, uses billingunit.aspx (message 4).
                                if(opcode.equals("JHAR")){
                                    mobile_recharge5(getString(R.string.offer_url) + "subdivision.aspx");}
                                else if(opcode.equals("TPL")) {
                                    mobile_recharge3(clsVariables.DomailUrl(getApplicationContext())+"getcity.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                            "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                                }
                                else if(opcode.equalsIgnoreCase("MSEDC")){
                                    mobile_recharge4(getString(R.string.offer_url) + "billingunit.aspx");
                                }
                                else {
                                    // Other opcodes have no code list, so the progress shown above
                                    // is simply hidden again.
                                    customProgress.hideProgress();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // 1: recharge result, 2/4/5: code lists to pick from, 3: fetched bill details
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // handler was created on the main thread in onCreate, so every case runs there and
                // may touch views. Each case reads the reply its sender left in responseMobile.
                switch (msg.what) {
                    case 0:
                        // Shows the status message from the first data element and hides the
                        // amount field.
                        customProgress.hideProgress();
                        etAmount.setVisibility(View.GONE);
                        try {
                            Document doc = DocumentBuilderFactory.newInstance()
                                    .newDocumentBuilder().parse(new InputSource(
                                            new ByteArrayInputStream(responseMobile.getBytes()))); //parse output string in Document object

                            doc.getDocumentElement().normalize();

                            // Only the first data element is read. If there is none, nothing is
                            // shown apart from the progress being hidden.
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

                    case 1:
                        // Payment result, posted by mobile_recharge2. A reply that is not XML
                        // throws in the parse, and the catch shows the exception message.
                        System.out.println("output: " + responseMobile);
                        customProgress.hideProgress();

                        try {
                            Document doc = DocumentBuilderFactory.newInstance()
                                    .newDocumentBuilder().parse(new InputSource(
                                            new ByteArrayInputStream(responseMobile.getBytes()))); //parse output string in Document object

                            doc.getDocumentElement().normalize();

                            NodeList listOfPersons = doc.getElementsByTagName("data");
                            if (listOfPersons.getLength() > 0) {
                                Node firstPersonNode = listOfPersons.item(0);
                                Element firstPersonElement = (Element) firstPersonNode;
                                String strstatus = getValue("status", firstPersonElement);
                                String strmessage = getValue("message", firstPersonElement);

                                // Success puts the screen back to its state before a fetch: Fetch
                                // shown, Recharge and bill details hidden, typed amount cleared
                                // and amount back to "0.000". The next payment therefore needs a
                                // new fetch.
                                if (strstatus.equals("Success")) {
                                    showCustomDialog(strmessage);
                                    bttnFetch.setVisibility(View.VISIBLE);
                                    bttnRecharge.setVisibility(View.GONE);
                                    liBilldetails.setVisibility(View.GONE);
                                    etAmount.getText().clear();
                                    etAmount.setVisibility(View.GONE);
                                    amount= "0.000";
                                    // dialog1 is null when PIN security was off, because then no
                                    // PIN dialog was ever built.
                                    if(dialog1!=null) {
                                        dialog1.cancel();
                                    }
                                } else {
                                    showCustomDialog(strmessage);
                                }
                            }
                        } catch (Exception ex) {
                            showCustomDialog(ex.getMessage());
                        }
                        break;

                    case 2:
                        customProgress.hideProgress();
                        System.out.println("output.........." + responseMobile);

                        try {
                            // A new list is built for each reply, so entries from an earlier
                            // picker never carry over.
                            mProductArrayList = new ArrayList<>();
                            Document doc = DocumentBuilderFactory.newInstance()
                                    .newDocumentBuilder().parse(new InputSource(
                                            new ByteArrayInputStream(responseMobile.getBytes()))); //parse output string in Document object

                            doc.getDocumentElement().normalize();

                            // Each Recharge element becomes one Product with Id, display text
                            // (Subdivision) and code (Code); nodes that are not elements are
                            // skipped. If the reply is error text instead of XML, the exception is
                            // only printed and no picker opens.
                            NodeList listOfPersons = doc.getElementsByTagName("Recharge");
                            if (listOfPersons.getLength() > 0) {
                                for (int s = 0; s < listOfPersons.getLength(); s++) {
                                    Node firstPersonNode = listOfPersons.item(s);

                                    if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {

                                        Element firstPersonElement = (Element) firstPersonNode;

                                        String Bank = getValue("Subdivision", firstPersonElement);
                                        String IFSCode = getValue("Code", firstPersonElement);
                                        String Id = getValue("Id", firstPersonElement);

                                        mProductArrayList.add(new Product(Id, Bank, IFSCode));

                                    } // end of if clause
                                }
                            }
                            // adapter1 must be set before listSelect, because the dialog attaches
                            // it to its ListView.
                            adapter1 = new MyAdapter(LoanRepayment.this, mProductArrayList);
                            listSelect();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;


                    case 3:
                        // Bill details, posted by sendfillfetch.
                        customProgress.hideProgress();

                        try {
                            Document doc = DocumentBuilderFactory.newInstance()
                                    .newDocumentBuilder().parse(new InputSource(
                                            new ByteArrayInputStream(responseMobile.getBytes()))); //parse output string in Document object

                            doc.getDocumentElement().normalize();

                            NodeList listOfPersons = doc.getElementsByTagName("data");
                            if (listOfPersons.getLength() > 0) {
                                Node firstPersonNode = listOfPersons.item(0);
                                Element firstPersonElement = (Element) firstPersonNode;
                                String strstatus = getValue("status", firstPersonElement);
                                String strmessage = getValue("message", firstPersonElement);

                                // autoamount decides whether the fetched amount is fixed or typed
                                // by the user. amount is the bill value the server returned.
                                String autoamount = getValue("autoamount", firstPersonElement);
                                String amount1 = getValue("amount", firstPersonElement);

                                if (strstatus.equals("Success")) {
                                    gridItems=new ArrayList<>();
                                    try {
                                        // On success, message holds JSON rather than plain text,
                                        // shaped like {"data":[{"label":"...","value":"..."}]}.
                                        // Each pair becomes one GridItem row with trimmed label
                                        // and value.
                                        JSONObject obj = new JSONObject(strmessage);
                                        JSONArray m_jArry = obj.getJSONArray("data");

                                        for (int i = 0; i < m_jArry.length(); i++) {
                                            JSONObject jo_inside = m_jArry.getJSONObject(i);
                                            String label = jo_inside.getString("label");
                                            String value = jo_inside.getString("value");

                                            GridItem gridItem=new GridItem();
                                            gridItem.setName(label.trim());
                                            gridItem.setValue(value.trim());
                                            gridItems.add(gridItem);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showCustomDialog(strmessage);
                                        // Malformed JSON shows the raw message and leaves the
                                        // switch, so the buttons and bill details stay as they
                                        // were.
                                        break;
                                    }
                                    customAdapterFetchLabels = new CustomAdapterFetchLabels(LoanRepayment.this, gridItems);
                                    recyclerview.setAdapter(customAdapterFetchLabels);
                                    recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

                                    // The fetched amount is kept for the confirmation dialog and
                                    // the payment URL, and is replaced in both only while etAmount
                                    // is visible.
                                    amount = amount1;
                                    tvAmount.setText("\u20B9 " + amount1);
                                    bttnFetch.setVisibility(View.GONE);
                                    bttnRecharge.setVisibility(View.VISIBLE);

                                    liBilldetails.setVisibility(View.VISIBLE);

                                    // "yes" in any letter case shows the fixed amount. Any other
                                    // value, including an empty one, opens the editable field and
                                    // focuses it.
                                    if (autoamount.equalsIgnoreCase("yes")) {
                                        ll_amount.setVisibility(View.VISIBLE);
                                        etAmount.setVisibility(View.GONE);
                                    } else {
                                        etAmount.setVisibility(View.VISIBLE);
                                        ll_amount.setVisibility(View.GONE);
                                        etAmount.requestFocus();
                                    }

                                } else {
                                    showCustomDialog(strmessage);
                                }
                            }
                        } catch (Exception ex) {
                            showCustomDialog(ex.getMessage());
                        }
                        break;

                    case 4:
                        // Billing unit list, posted by mobile_recharge4.
                        customProgress.hideProgress();
                        System.out.println("" + responseMobile);

                        try {
                            mProductArrayList = new ArrayList<>();
                            Document doc = DocumentBuilderFactory.newInstance()
                                    .newDocumentBuilder().parse(new InputSource(
                                            new ByteArrayInputStream(responseMobile.getBytes()))); //parse output string in Document object

                            doc.getDocumentElement().normalize();

                            NodeList listOfPersons = doc.getElementsByTagName("Recharge");
                            if (listOfPersons.getLength() > 0) {
                                for (int s = 0; s < listOfPersons.getLength(); s++) {
                                    Node firstPersonNode = listOfPersons.item(s);

                                    if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {

                                        Element firstPersonElement = (Element) firstPersonNode;

                                        // Here Name is the text shown in the list, and Value is
                                        // what the picker copies into the code field.
                                        String Bank = getValue("Name", firstPersonElement);
                                        String IFSCode = getValue("Value", firstPersonElement);
                                        String Id = getValue("Id", firstPersonElement);

                                        mProductArrayList.add(new Product(Id, Bank, IFSCode));

                                    } // end of if clause
                                }
                            }
                            adapter1 = new MyAdapter(LoanRepayment.this, mProductArrayList);
                            listSelect();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;


                    case 5:
                        // Subdivision list, posted by mobile_recharge5.
                        customProgress.hideProgress();
                        System.out.println("" + responseMobile);

                        try {
                            mProductArrayList = new ArrayList<>();
                            Document doc = DocumentBuilderFactory.newInstance()
                                    .newDocumentBuilder().parse(new InputSource(
                                            new ByteArrayInputStream(responseMobile.getBytes()))); //parse output string in Document object

                            doc.getDocumentElement().normalize();

                            NodeList listOfPersons = doc.getElementsByTagName("Recharge");
                            if (listOfPersons.getLength() > 0) {
                                for (int s = 0; s < listOfPersons.getLength(); s++) {
                                    Node firstPersonNode = listOfPersons.item(s);

                                    if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {

                                        Element firstPersonElement = (Element) firstPersonNode;

                                        // Name is used both as the text shown and as the code
                                        // copied into the field.
                                        String Bank = getValue("Name", firstPersonElement);
                                        String IFSCode = getValue("Name", firstPersonElement);
                                        String Id = getValue("Id", firstPersonElement);

                                        mProductArrayList.add(new Product(Id, Bank, IFSCode));

                                    } // end of if clause
                                }
                            }
                            adapter1 = new MyAdapter(LoanRepayment.this, mProductArrayList);
                            listSelect();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;
                }
            }
        };
    }

    /**
     * Sends the payment on a worker thread, and the reply comes back as handler message 1. The
     * amount is the typed value when etAmount is visible, otherwise the fetched amount; a fixed
     * bill of 1250 sends amount=1250. circlecode=12, rechargeType and dob=na are always sent with
     * these fixed values, and field1 is added only for BAF.
     */
    private void creditbalance(final String pin) {
        customProgress=customProgress.getInstance();
        customProgress.showProgress(LoanRepayment.this, getString(R.string.title_pleasewait), false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    String otherUrl = "";
                    if(opcode.equals("BAF")){
                        otherUrl +="&field1="+field1;
                    }
                    mobile_recharge2(clsVariables.DomailUrl(getApplicationContext())+"MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                            "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8")+
                            "&amount=" + URLEncoder.encode((etAmount.getVisibility() == View.VISIBLE) ? etAmount.getText().toString() : amount, "UTF-8")+
                            "&PIN=" + URLEncoder.encode(pin, "UTF-8") + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) + "&rechargeType=Loan Repayment&dob=na" + otherUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Passes the URL to WebService. On success the reply is stored and message 1 is posted.
     * onError shows a toast and hides the progress without posting. An exception while starting
     * the request posts 1 with the exception text as the reply, which case 1 reports through its
     * catch block.
     */
    private void mobile_recharge2(String myurl) {

        try {
            new WebService(this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }
                @Override
                public void onError() {
                    Toast.makeText(LoanRepayment.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            responseMobile=ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Follows the same pattern as mobile_recharge2 but posts message 3, so the reply is read as
     * bill details.
     */
    private void sendfillfetch(String myurl) {
        try {
            new WebService(this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(3);
                }
                @Override
                public void onError() {
                    Toast.makeText(LoanRepayment.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            responseMobile=ex.getMessage();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Follows the same pattern but posts message 4, so the reply is read as a Name/Value code
     * list.
     */
    private void mobile_recharge4(String myurl) {
        System.out.println(myurl);
        try {
            new WebService(this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(4);
                }
                @Override
                public void onError() {
                    Toast.makeText(LoanRepayment.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            responseMobile=ex.getMessage();
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Follows the same pattern but posts message 5, so the reply is read as a list where Name is
     * both the text and the code.
     */
    private void mobile_recharge5(String myurl) {
        System.out.println(myurl);
        try {
            new WebService(this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(5);
                }
                @Override
                public void onError() {
                    Toast.makeText(LoanRepayment.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            responseMobile=ex.getMessage();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Blocks while it reads the response, so it must run on a worker thread, as it does from the
     * picker handler. Every outcome posts message 2: the body on HTTP 200, "Error in request" for
     * other status codes, or the exception message. This way the progress is always hidden.
     */
    private void mobile_recharge3(String myurl) {
        try {
            HttpURLConnection urlConnection = WebService.open(myurl);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader read = new InputStreamReader(it);
                BufferedReader buff = new BufferedReader(read);
                StringBuilder dta = new StringBuilder();
                String chunks;

                // readLine drops line breaks, so the lines are joined with nothing between them
                // before the XML is parsed.
                while ((chunks = buff.readLine()) != null) {
                    dta.append(chunks);
                }
                buff.close();
                responseMobile = dta.toString();
                handler.sendEmptyMessage(2);
            } else {
                responseMobile="Error in request";
                handler.sendEmptyMessage(2);
            }
            urlConnection.disconnect();
        } catch (Exception ex) {
            responseMobile=ex.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * List adapter for the code picker, with a prefix filter on the display text that ignores
     * letter case. mOriginalValues keeps the full list and mDisplayedValues holds what the
     * ListView shows. Both start as the same list object, and filtering only replaces
     * mDisplayedValues.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {

        LayoutInflater inflater;
        private ArrayList<Product> mOriginalValues; // Original Values
        private ArrayList<Product> mDisplayedValues;    // Values to be displayed

        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {
            this.mOriginalValues = mProductArrayList;
            this.mDisplayedValues = mProductArrayList;
            inflater = LayoutInflater.from(context);
        }

        private class ViewHolder {
            TextView tvName, tvPrice;
            LinearLayout llContainer;
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        /**
         * Returns the position itself, not the Product; rows read their data directly from
         * mDisplayedValues.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated once and reused through the ViewHolder stored in the view's tag, so
         * findViewById runs only for new rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ifsc_row, null);

                holder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);

            // The listener is set again on every bind because a reused row shows a new position.
            // It copies that row's code into the open dialog's tvIfsc, which the OK button reads
            // later.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvIfsc.setText(mDisplayedValues.get(position).IFSCode);
                }
            });


            return convertView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                    // Only happens if the adapter was created with a null list; the current
                    // displayed list is then copied as the full list.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Both sides are lower-cased, so typing "Ea" keeps "East Zone" but not
                        // "North East", which does not start with those letters.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id,mOriginalValues.get(i).Bank,mOriginalValues.get(i).IFSCode));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }


    }

    /**
     * Shows the picker dialog for adapter1, which the handler cases set just before calling this.
     * tvIfsc is rebound to this dialog's view, so row taps and OK act on the newest dialog. OK
     * copies the last tapped code into etSubdivisioncode; Cancel leaves the field as it was.
     */
    public void listSelect(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.list_view, null);

        EditText search=(EditText)dialogView.findViewById(R.id.search);
        final ListView listView=(ListView) dialogView.findViewById(R.id.listView);
        tvIfsc=(TextView) dialogView.findViewById(R.id.tvIfsc);
        listView.setAdapter(adapter1);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change runs the filter on the adapter's full list, so deleting characters
                // widens the results again.
                adapter1.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        builder.setCancelable(false);
        builder.setView(dialogView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no row was tapped, this copies whatever text tvIfsc has from the layout.
                etSubdivisioncode.setText(tvIfsc.getText().toString());
                // Moves the cursor after the last character; for a 6-character code it lands at
                // index 6.
                int position = etSubdivisioncode.length();
                Editable etext = etSubdivisioncode.getText();
                Selection.setSelection(etext, position);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        // The dialog buttons exist only after the dialog is shown, so their colours are set in the
        // show listener rather than straight after create.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        dialog.show();
    }

    /**
     * Returns the text of the first child of the first tag element under element, or "" when that
     * tag is empty, such as <message/>. The tag must exist: if it is absent, item(0) is null, the
     * call throws, and the caller's catch block handles it.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String OperatorRef = "";
        if (node != null) {
            OperatorRef = nodeList.item(0).getNodeValue();
        }
        return OperatorRef;
    }

    /**
     * Builds a new my_dialog for each message. The content view is passed as parent only so the
     * layout's root parameters apply; attachToRoot is false, so the dialog hosts the view. OK
     * dismisses it.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(LoanRepayment.this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);

        tvDialogText.setText(messagetxt);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(LoanRepayment.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
