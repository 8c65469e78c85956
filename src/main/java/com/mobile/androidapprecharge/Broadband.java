/*
 * Runs a screen that fetches and pays a broadband bill for the operator code passed in the
 * launching intent. The Fetch button sends the entered number to billinfo.aspx on a worker thread.
 * The reply comes back as handler message 3, whose JSON label/value rows fill the bill grid and
 * set the amount. The Recharge button opens a confirmation dialog, then an optional PIN dialog.
 * Next, creditbalance calls MobRecharge.aspx, and message 1 resets the form on success. The
 * subdivision icon loads an operator-specific code list (messages 2, 4 or 5) into a searchable
 * dialog that fills etSubdivisioncode. Requests and the handler share state through
 * responseMobile, amount and the message codes.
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
import android.view.Menu;
import android.view.MenuItem;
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

public class Broadband extends AppCompatActivity {

    /**
     * Preferences store "MyPrefs", read for Balance, Username, Password and pinsecurity. Balance
     * must already be stored, because its null default would make the trim call in onCreate throw.
     */
    SharedPreferences SharedPrefs;
    LinearLayout liBilldetails,lin2;
    Button bttnFetch,bttnRecharge;
    TextView tvOperator,tvIfsc,tvAmount;
    ImageView imgLogo,imgSubdivisioncode;
    EditText etAmount,etMobile,etSubdivisioncode,etField1;
    RecyclerView recyclerview;
    /**
     * Rebuilt from scratch on every successful bill fetch, so rows from an earlier fetch never mix
     * with new ones.
     */
    public ArrayList<GridItem> gridItems;
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    CustomProgress customProgress;
    Spinner sp;
    LinearLayout ll_amount,llSubdivision;
    ProgressDialog progressDialog;
    /**
     * responseMobile carries the raw body of the latest request from its callback to the handler,
     * and each request overwrites it. amount is the fetched bill amount: it stays "0.000" until a
     * fetch succeeds and goes back to "0.000" after a successful payment. field1 holds the chosen
     * loan payment mode.
     */
    String responseMobile = "", opcode = "", amount="0.000",field1 = "";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_broadband);
        // Plays the slide-in animation pair as this screen opens.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // Hides the action bar; the layout's own title text and back image take its place.
        getSupportActionBar().hide();

        TextView mTitleTextView = (TextView) findViewById(R.id.title_text);
        ImageView imagBack =  (ImageView) findViewById(R.id.imgBack);

        TextView tvBalance = (TextView) findViewById(R.id.tvBalance);

        // Shows the stored wallet balance with a rupee prefix, trimmed of surrounding spaces.
        tvBalance.setText("₹ "+SharedPrefs.getString("Balance",null).trim());

        mTitleTextView.setText(""+getResources().getString(R.string.Broadband));

        imagBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                finish();

            }
        });

        // The intent must carry opcode, because it is compared with equalsIgnoreCase a few lines
        // below and would throw if null. title may contain HTML and image is a URL loaded by
        // Picasso.
        final String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");

        customProgress = CustomProgress.getInstance();


        liBilldetails = (LinearLayout) findViewById(R.id.liBilldetails);
        tvOperator = (TextView)  findViewById(R.id.tvOperator);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        tvAmount = (TextView)  findViewById(R.id.tvAmount);
        ll_amount =  findViewById(R.id.ll_amount);
        etAmount =  findViewById(R.id.etAmount);
        etMobile =  findViewById(R.id.etMobile);
        etField1 =  findViewById(R.id.etField1);
        bttnFetch =  findViewById(R.id.bttnFetch);

        etSubdivisioncode = findViewById(R.id.etSubdivisioncode);
        imgSubdivisioncode = findViewById(R.id.imgSubdivisioncode);
        llSubdivision = findViewById(R.id.llSubdivision);
        bttnRecharge =  findViewById(R.id.bttnRecharge);
        lin2 =  findViewById(R.id.lin2);
        sp =  findViewById(R.id.sp);

        // Only operator code BAF gets the loan payment mode spinner filled from the service array.
        // For other codes the spinner has no adapter, so its listener never fires.
        if(opcode.equalsIgnoreCase("BAF")){
            spinnerArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_item, service);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);
        }

        // The first spinner entry is a placeholder that hides the number field. Any real mode
        // becomes the number field's hint; for example, choosing "Customer ID" sets field1 and the
        // hint to "Customer ID" and shows the field.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Matches the placeholder text exactly, including its spaces, ignoring case only.
                if(!adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(" - Loan Payment Mode - ")){
                    System.out.println("Payment: "+adapterView.getItemAtPosition(position).toString());
                    field1 = adapterView.getItemAtPosition(position).toString();
                    // Clears the number on every change so a value typed for one mode is never
                    // sent under another.
                    etMobile.getText().clear();
                    etMobile.setHint(""+field1);
                    etMobile.setVisibility(View.VISIBLE);
                }else {
                    field1 = "";
                    etMobile.getText().clear();
                    etMobile.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // BSNLL needs an account number plus a phone number with STD code. Making etField1 visible
        // makes it required by both button checks and adds it to the requests as field1.
        if(opcode.equals("BSNLL")){
            etMobile.setHint("Account Number");
            etField1.setHint("Number with STD Code (without 0)");
            etField1.setVisibility(View.VISIBLE);

        }
        else if(opcode.equals("ATL")){
            etMobile.setHint("Number with STD code");

        }

        // Checks run in order: number first, then etField1 only when visible. The first empty
        // field gets a dialog and the focus, and no request is sent.
        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(etMobile.getText().toString().equals("")){
                    showCustomDialog("Please enter "+etMobile.getHint());
                    etMobile.requestFocus();
                }else  if(etField1.getVisibility()==View.VISIBLE && etField1.getText().toString().equals("")){
                    showCustomDialog("Please enter "+etField1.getHint().toString());
                    etField1.requestFocus();
                }else {


                    try {

                        customProgress.showProgress(Broadband.this, getString(R.string.title_pleasewait), false);

                        // Builds the URL and starts the request off the main thread; the reply
                        // comes back through sendfillfetch to handler message 3.
                        Thread welcomeThread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    super.run();

                                    String otherUrl = "";
                                    // Only BSNLL adds the extra parameter; for other codes
                                    // otherUrl stays empty and nothing is appended.
                                    if(opcode.equals("BSNLL")){
                                        otherUrl += "&field1="+URLEncoder.encode(etField1.getText().toString(), "UTF-8");
                                    }


                                    // User name, password and number go through URLEncoder (a
                                    // space becomes "+"), while operatorcode is appended as it is.
                                    sendfillfetch(clsVariables.DomailUrl(getApplicationContext()) +
                                            "billinfo.aspx?" +
                                            "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                            "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                            "&operatorcode=" + opcode +
                                            "&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8")+otherUrl );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        welcomeThread.start();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            }
        });

        etMobile.setFocusable(true);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);


        // Renders any HTML markup in the title passed through the intent.
        tvOperator.setText(Html.fromHtml(title));
        Picasso.get().load(image).into(imgLogo);

        // confirm and submit the payment
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same checks as Fetch, plus an amount check that applies only when the
                // editable amount field is showing.
                if(etMobile.getText().toString().equals("")){
                    showCustomDialog("Please enter "+etMobile.getHint());
                    etMobile.requestFocus();
                }else  if(etField1.getVisibility()==View.VISIBLE && etField1.getText().toString().equals("")){
                    showCustomDialog("Please enter "+etField1.getHint().toString());
                    etField1.requestFocus();
                }
                else  if(etAmount.getVisibility()==View.VISIBLE && etAmount.getText().toString().equals("")){
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                }
                else {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(Broadband.this);

                    final View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);
                    ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = dialogView.findViewById(R.id.tvMobile);

                    tvOperator.setText(Html.fromHtml(title));
                    // Shows the typed amount when the amount field is editable, otherwise the
                    // fetched one. For example, a fetched amount of 499.00 with autoamount "yes"
                    // shows "₹ 499.00".
                    tvAmount.setText("₹ " + (etAmount.getVisibility()==View.VISIBLE?etAmount.getText().toString():amount));
                    tvMobile.setText(etMobile.getText().toString());

                    Picasso.get().load(image).into(imgLogo);

                    etSubdivisioncode.requestFocus();

                    // Not cancelable, so only its Cancel or Submit buttons close it.
                    builder.setCancelable(false);
                    builder.setView(dialogView);

                    final TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                    final TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = builder.create();

                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A missing pinsecurity value counts as "on", so the PIN dialog
                            // appears unless a different value has been stored.
                            String value =
                                    SharedPrefs.getString("pinsecurity", "on");

                            if (value.equals("on")) {

                                final AlertDialog.Builder builder = new AlertDialog.Builder(Broadband.this);


                                final View dialogView = getLayoutInflater().inflate(R.layout.input_dailog2, null);

                                final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);

                                builder.setCancelable(false);
                                builder.setView(dialogView);

                                final Button bttnCan = (Button) dialogView.findViewById(R.id.bttnCan);
                                final Button bttnOK = (Button) dialogView.findViewById(R.id.bttnOK);

                                // Kept in a field so handler case 1 can close the PIN dialog once
                                // the payment succeeds.
                                dialog1 = builder.create();

                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // OK leaves the PIN dialog open. If the payment fails, the
                                        // user can correct the PIN and try again; only a
                                        // successful reply closes it.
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
                                // The confirmation dialog closes once the PIN dialog is showing,
                                // so only one dialog stays up.
                                dialog.cancel();

                            }
                            else {

                                // Without PIN security an empty PIN is sent and the confirmation
                                // dialog closes right away.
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



        // Which list loads depends on the operator code: JHAR goes through mobile_recharge5 to
        // message 5, TPL through mobile_recharge3 to message 2, and MSEDC through mobile_recharge4
        // to message 4.
        imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    customProgress = CustomProgress.getInstance();

                    customProgress.showProgress(
                            Broadband.this,
                            getString(R.string.title_pleasewait), false);

                    Thread welcomeThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                super.run();

                                if(opcode.equals("JHAR")){
                                    mobile_recharge5(getString(R.string.offer_url) + "subdivision.aspx");
                                }
                                else if(opcode.equals("TPL")){
                                    // mobile_recharge3 reads the connection directly, so it must
                                    // run on this worker thread rather than the main thread.
                                    mobile_recharge3(clsVariables.DomailUrl(getApplicationContext()) +
                                            "getcity.aspx?" +
                                            "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                            "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));

                                }
                                else if(opcode.equalsIgnoreCase("MSEDC")){

                                    mobile_recharge4(getString(R.string.offer_url) + "billingunit.aspx");
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    welcomeThread.start();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

    }

    // PIN entry dialog, closed after a successful payment
    AlertDialog dialog1;
    /**
     * Sends the payment request on a worker thread with the given PIN, which is empty when PIN
     * security is off. The circle code is fixed at 12, the type is Broadband and dob is "na".
     * pinsecurity is appended from preferences as it is, so a missing value becomes the text
     * "null". The reply reaches handler message 1 through mobile_recharge2.
     */
    private void creditbalance(final String pin) {

        customProgress = CustomProgress.getInstance();

        customProgress.showProgress(
                Broadband.this,
                getString(R.string.title_pleasewait), false);

        Thread welcomeThread = new Thread() {
            @Override
            public void run() {
                try {
                    super.run();


                    String otherUrl = "";
                    // Only BSNLL adds the extra parameter, matching the bill fetch request.
                    if(opcode.equals("BSNLL")){
                        otherUrl += "&field1="+URLEncoder.encode(etField1.getText().toString(), "UTF-8");
                    }


                    mobile_recharge2(
                            clsVariables.DomailUrl(getApplicationContext()) +
                                    "MobRecharge.aspx?" +
                                    "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                    "&circlecode="+12+
                                    "&operatorcode=" + opcode +
                                    "&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8") +
                                    "&amount=" + URLEncoder.encode(etAmount.getVisibility()==View.VISIBLE?etAmount.getText().toString():amount, "UTF-8")  +
                                    "&PIN=" + URLEncoder.encode(pin, "UTF-8") +
                                    "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) +
                                    "&rechargeType=Broadband"+
                                    "&dob=na"+
                                    otherUrl
                    );


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        welcomeThread.start();
    }
    /**
     * Runs the payment request through WebService. On success the callback stores the body and
     * posts message 1. onError shows a toast and hides the progress without posting any message.
     * If starting the request throws, the exception text is stored as the response and message 1
     * is still posted; XML parsing of that text then fails and its error is shown in a dialog.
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
                    Toast.makeText(Broadband.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {

            responseMobile = ex.getMessage();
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
                    Toast.makeText(Broadband.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();


        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Follows the same request pattern, posting message 4 for the list whose Value tag supplies
     * the code.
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
                    Toast.makeText(Broadband.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(4);
        }
    }
    /**
     * Follows the same request pattern, posting message 5 for the list read in handler case 5.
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
                    Toast.makeText(Broadband.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Reads the response itself on the calling thread instead of going through a callback. Every
     * path stores something in responseMobile and posts message 2. On a non-200 status it stores
     * "Error in request", which then fails XML parsing in case 2 and is only printed.
     */
    private void mobile_recharge3(final String myurl) {

        try {

            HttpURLConnection urlConnection = WebService.open(myurl);

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader read = new InputStreamReader(it);
                BufferedReader buff = new BufferedReader(read);
                StringBuilder dta = new StringBuilder();
                String chunks ;
                // readLine drops line breaks, so the lines are joined without them. That is
                // harmless for the XML read afterwards.
                while ((chunks = buff.readLine()) != null) {
                    dta.append(chunks);
                }
                buff.close();
                responseMobile = dta.toString();

                handler.sendEmptyMessage(2);
            } else {
                responseMobile = "Error in request";
                handler.sendEmptyMessage(2);

            }
            urlConnection.disconnect();

        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * The first entry is the placeholder the spinner listener checks for; the others become the
     * hint for the number field.
     */
    String[] service = {
            " - Loan Payment Mode - "
            , "Customer ID"
            , "Loan Account Number"
            , "Mobile Number"
            , "Provisional RC No"
            , "Registration Number"
    };
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * Rebuilt by each list reply (messages 2, 4 and 5) before adapter1 is replaced to wrap the new
     * list.
     */
    private ArrayList<Product> mProductArrayList;
    private MyAdapter adapter1;
    /**
     * Opens a searchable list over adapter1, so adapter1 must be set first, as handler cases 2, 4
     * and 5 do. Tapping a row writes its code into tvIfsc, which is re-bound to each new dialog's
     * view. OK copies that text into etSubdivisioncode.
     */
    public void listSelect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Broadband.this);
        View dialogView = getLayoutInflater().inflate(R.layout.list_view, null);
        EditText search = dialogView.findViewById(R.id.search);

        ListView listView = dialogView.findViewById(R.id.listView);
        tvIfsc = dialogView.findViewById(R.id.tvIfsc);

        listView.setAdapter(adapter1);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke, keeping only rows whose shown name starts with the
                // typed text.
                adapter1.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setCancelable(false);
        builder.setView(dialogView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                etSubdivisioncode.setText(tvIfsc.getText().toString());

                // Puts the cursor after the copied code; for example, a four-character code puts
                // the selection at 4.
                int position= etSubdivisioncode.length();
                Editable etext = etSubdivisioncode.getText();
                Selection.setSelection(etext, position);



            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        // Dialog buttons exist only after the dialog is shown, so their color is set in the show
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(getResources().getColor(R.color.colorPrimary));
                Button nbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });
        dialog.show();
    }

    /**
     * Backs the searchable list. mOriginalValues keeps the full list, while mDisplayedValues is
     * replaced by each filter result. Both point to the same list until the first filter runs.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {

        private ArrayList<Product> mOriginalValues; // Original Values
        private ArrayList<Product> mDisplayedValues;    // Values to be displayed
        LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {
            this.mOriginalValues = mProductArrayList;
            this.mDisplayedValues = mProductArrayList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through ViewHolder. The click listener is set again on each
         * bind so it uses this row's current position in the filtered list.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {

                /************  Layout inflate  *****************/
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ifsc_row, null);

                /***** Inflated xml Id *****/

                holder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);

                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);


                /*************  Storing Holder Class to ConvertView  ***********/

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.tvName.setText(mDisplayedValues.get(position).Bank);

            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Copies the code held in the row's IFSCode slot; which response tag filled
                    // that slot depends on which list was loaded.
                    tvIfsc.setText(mDisplayedValues.get(position).IFSCode);

                }
            });
            return convertView;
        }

        /**
         * Each call builds a new Filter. Android runs performFiltering off the main thread and
         * publishResults on it, so the displayed list is swapped and redrawn on the UI thread.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mDisplayedValues = (ArrayList<Product>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                    // Falls back to copying the displayed list when no original list was set.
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
                        // Lower-cases both sides for a case-insensitive prefix match. For example,
                        // "sou" matches "South Zone" but not "North South".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {

                                // Adds a new Product copying the original's Id, Bank and IFSCode
                                // into the filtered list.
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

        /**
         * Caches the row's container and name views so a recycled row skips findViewById.
         */
        private class ViewHolder {

            LinearLayout llContainer;
            TextView tvName, tvPrice;

        }

    }
    // 1: payment result, 2/4/5: lists for the selection dialog, 3: fetched bill details
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every case hides the progress indicator first, since each message ends a request
            // that showed it.
            switch (msg.what) {

                // Parses a status/message reply and shows the message in a dialog. It also hides
                // the amount field but leaves the rest of the form as it is.
                case 0:

                    customProgress.hideProgress();

                    etAmount.setVisibility(View.GONE);

                    try {
                        DocumentBuilder documentBuilder =
                                DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = documentBuilder.parse(
                                new InputSource(
                                        new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();

                        // Only the first data element is read; a reply without one just ends with
                        // the progress hidden.
                        NodeList listOfPersons = document.getElementsByTagName("data");


                        if (listOfPersons.getLength() > 0) {

                            Node firstPersonNode = listOfPersons.item(0);

                            Element firstPersonElement = (Element) firstPersonNode;

                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage= getValue("message", firstPersonElement);



                            if (strstatus.equals("Success")) {


                                    showCustomDialog(strmessage);


                            }
                            else {
                                showCustomDialog(strmessage);


                            }

                        }

                    } catch (final Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;
                case 1:

                    // Logs the raw payment reply before parsing it.
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();

                    try {
                        DocumentBuilder documentBuilder =
                                DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = documentBuilder.parse(
                                new InputSource(
                                        new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();

                        NodeList listOfPersons = document.getElementsByTagName("data");


                        if (listOfPersons.getLength() > 0) {

                            Node firstPersonNode = listOfPersons.item(0);

                            Element firstPersonElement = (Element) firstPersonNode;

                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage= getValue("message", firstPersonElement);


                            // On success the form goes back to its state before the fetch: Fetch
                            // shown, Recharge and bill details hidden, inputs cleared and amount
                            // back to "0.000".
                            if (strstatus.equals("Success")) {

                                showCustomDialog("" + strmessage);

                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);

                                etAmount.getText().clear();
                                etMobile.getText().clear();
                                etField1.getText().clear();

                                etAmount.setVisibility(View.GONE);
                                amount = "0.000";


                                // dialog1 is null when PIN security is off, because only the PIN
                                // path creates it.
                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }


                            }
                            else {
                                // On failure the form and any open PIN dialog stay as they are, so
                                // the user can retry.
                                showCustomDialog(strmessage);
                            }

                        }

                    } catch (final Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                // A bill reply carries status, message, autoamount and amount. On success, message
                // holds JSON text such as {"data":[{"label":"Name ","value":" A"}]}, which becomes
                // one grid row "Name" / "A" after trimming.
                case 3:

                    customProgress.hideProgress();
                    try {
                        DocumentBuilder documentBuilder =
                                DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = documentBuilder.parse(
                                new InputSource(
                                        new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();

                        NodeList listOfPersons = document.getElementsByTagName("data");


                        if (listOfPersons.getLength() > 0) {

                            Node firstPersonNode = listOfPersons.item(0);

                            Element firstPersonElement = (Element) firstPersonNode;

                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);

                            String autoamount = getValue("autoamount", firstPersonElement);

                            // This local amount hides the field of the same name; the field is
                            // updated explicitly through Broadband.this below.
                            String amount = getValue("amount", firstPersonElement);

                            if (strstatus.equals("Success")) {

                                gridItems = new ArrayList<GridItem>();

                                try {
                                    JSONObject obj = new JSONObject(strmessage);
                                    JSONArray m_jArry = obj.getJSONArray("data");


                                    for (int i = 0; i < m_jArry.length(); i++) {
                                        JSONObject jo_inside = m_jArry.getJSONObject(i);

                                        String label = jo_inside.getString("label");
                                        String value = jo_inside.getString("value");

                                        GridItem gridItem = new GridItem();

                                        gridItem.setName(label.trim());
                                        gridItem.setValue(value.trim());
                                        gridItems.add(gridItem);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showCustomDialog(strmessage);
                                    break;
                                }

                                customAdapterFetchLabels = new CustomAdapterFetchLabels(Broadband.this, gridItems);
                                recyclerview.setAdapter(customAdapterFetchLabels);
                                recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

                                // The stored amount changes only after the JSON rows parsed, so a
                                // failed parse keeps the previous value.
                                Broadband.this.amount = amount;

                                tvAmount.setText("Amount ₹ " + amount);
                                bttnFetch.setVisibility(View.GONE);
                                bttnRecharge.setVisibility(View.VISIBLE);
                                liBilldetails.setVisibility(View.VISIBLE);
                                // With autoamount "yes" the fetched amount is shown read-only and
                                // used for payment. Otherwise an empty amount field is shown,
                                // focused, and required by the Recharge check.
                                if (autoamount.equalsIgnoreCase("yes")) {
                                    ll_amount.setVisibility(View.VISIBLE);
                                    etAmount.setVisibility(View.GONE);
                                } else {
                                    etAmount.setVisibility(View.VISIBLE);
                                    ll_amount.setVisibility(View.GONE);

                                    etAmount.requestFocus();
                                }
                            }else{
                                showCustomDialog(strmessage);
                            }

                        }

                    } catch (final Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;


                // Each Recharge element becomes one row: Name is shown, Value is the code copied
                // on selection, and Id is kept.
                case 4:
                    customProgress.hideProgress();

                    System.out.println(""+responseMobile);
                    try {
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder documentBuilder =
                                DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = documentBuilder.parse(
                                new InputSource(
                                        new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList listOfPersons =
                                document.getElementsByTagName("Recharge");
                        if (listOfPersons.getLength() > 0) {

                            for (int s = 0; s < listOfPersons.getLength(); s++) {

                                Node firstPersonNode = listOfPersons.item(s);

                                // Casts only nodes that are elements.
                                if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {


                                    Element firstPersonElement = (Element) firstPersonNode;

                                    String Bank = getValue("Name", firstPersonElement);
                                    String IFSCode = getValue("Value", firstPersonElement);
                                    String Id = getValue("Id", firstPersonElement);

                                    mProductArrayList.add(new Product(Id, Bank, IFSCode));



                                }


                            }
                        }
                        // The adapter is built even when no elements were found, so the dialog
                        // then opens with an empty list.
                        adapter1 = new MyAdapter(Broadband.this, mProductArrayList);

                        listSelect();


                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Reads list rows where the Name tag fills both the shown text and the value
                // copied into the subdivision field.
                case 5:
                    customProgress.hideProgress();

                    System.out.println(""+responseMobile);

                    try {
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder documentBuilder =
                                DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = documentBuilder.parse(
                                new InputSource(
                                        new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList listOfPersons =
                                document.getElementsByTagName("Recharge");
                        if (listOfPersons.getLength() > 0) {

                            for (int s = 0; s < listOfPersons.getLength(); s++) {

                                Node firstPersonNode = listOfPersons.item(s);

                                if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {


                                    Element firstPersonElement = (Element) firstPersonNode;

                                    String Bank = getValue("Name", firstPersonElement);
                                    String IFSCode = getValue("Name", firstPersonElement);
                                    String Id = getValue("Id", firstPersonElement);

                                    mProductArrayList.add(new Product(Id, Bank, IFSCode));



                                }


                            }
                        }
                        adapter1 = new MyAdapter(Broadband.this, mProductArrayList);

                        listSelect();


                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Reads list rows where Subdivision is the shown text and Code is the value copied
                // on selection.
                case 2:
                    customProgress.hideProgress();

                    System.out.println("output.........."+responseMobile);

                    try {
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder documentBuilder =
                                DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = documentBuilder.parse(
                                new InputSource(
                                        new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList listOfPersons =
                                document.getElementsByTagName("Recharge");
                        if (listOfPersons.getLength() > 0) {

                            for (int s = 0; s < listOfPersons.getLength(); s++) {

                                Node firstPersonNode = listOfPersons.item(s);

                                if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {


                                    Element firstPersonElement = (Element) firstPersonNode;

                                    String Bank = getValue("Subdivision", firstPersonElement);
                                    String IFSCode = getValue("Code", firstPersonElement);
                                    String Id = getValue("Id", firstPersonElement);

                                    mProductArrayList.add(new Product(Id, Bank, IFSCode));



                                }


                            }
                        }
                        adapter1 = new MyAdapter(Broadband.this, mProductArrayList);

                        listSelect();


                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

            }

        }
    };


    // function to return the particular value for the desired tag.
    private static String getValue(String tag, Element element) {
        // Takes the first descendant with the given tag and returns the value of its first child,
        // normally the text node. For example, <status>Success</status> gives "Success", and an
        // empty <message/> gives "". The tag must be present: otherwise item(0) is null, the call
        // throws, and the handler's catch deals with it.
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);

        String OperatorRef = "";

        if (node != null) {

            OperatorRef = nodeList.item(0).getNodeValue();
        }

        return OperatorRef;
    }





    /**
     * Shows a message in the my_dialog layout. Inflating against the content view supplies layout
     * parameters without attaching the view. The builder is left cancelable, so Back also closes
     * it besides OK.
     */
    private void showCustomDialog(String messagetxt) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Registering the click after show still works, because the button belongs to the inflated
        // view the dialog holds.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the dialog
                alertDialog.dismiss();
            }
        });

    }





    /**
     * The home item finishes the screen, as the back image does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }
}
