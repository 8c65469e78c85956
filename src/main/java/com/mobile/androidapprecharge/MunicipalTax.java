/*
 * Lets a user look up a municipal-tax bill for an entered number and then pay it. The Fetch button
 * sends the number to billinfo.aspx from a worker thread through sendfillfetch. The reply is
 * stored in responseMobile and posted to the handler as message 3, which parses the XML, lists the
 * label/value pairs and decides whether the amount is fixed or typed. The Recharge button opens a
 * confirmation and an optional PIN prompt, then creditbalance sends MobRecharge.aspx. Its reply
 * comes back as message 1, which on success resets the form to its fetch state. The stored amount,
 * responseMobile and dialog1 are shared across these steps, and the stored amount is only filled
 * by a successful fetch.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

/**
 * Holds the form views and the state passed between the fetch and payment round trips; network
 * calls start off the main thread and their replies are turned into view updates by the handler
 * field.
 */
public class MunicipalTax extends AppCompatActivity {

    ImageView imgLogo;
    /**
     * field1 is set from a real spinner choice and sName from a tapped MyAdapter row.
     */
    String field1="",sName;
    CustomProgress customProgress;
    TextView tvOperator,tvAmount,tvValue;
    EditText etMobile,etAmount;
    Button bttnFetch,bttnRecharge;
    LinearLayout lin2,liBilldetails,ll_amount;
    RecyclerView recyclerview;
    SharedPreferences SharedPrefs;
    AlertDialog dialog1,alertDialog;
    /**
     * Sole entry of the booking-type spinner for the INDANE operator; the spinner listener
     * compares against this exact text, spaces included, to ignore it.
     */
    String[] service2 ={" - Select Booking Type - "};
    ArrayAdapter<String> spinnerArrayAdapter;
    Spinner sp;
    /**
     * responseMobile carries the raw server reply from a WebService callback to the handler, so
     * each fetch or payment reply overwrites it; opcode comes from the launching intent and
     * selects operator-specific steps.
     */
    String responseMobile = "",opcode = "";

    private MyAdapter adapter1;
    private ArrayList<Product> mProductArrayList;
    ProgressDialog progressDialog;
    public ArrayList<GridItem> gridItems;
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    /**
     * Amount sent when the amount box is hidden; a fetch whose reply has autoamount yes stores the
     * bill amount here, and a successful payment resets it to 0.000.
     */
    String amount = "0.000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_municipal_tax);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Balance, Username, Password and pinsecurity are all read from this preferences file.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        androidx.appcompat.app.ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
        }
        // The action bar is hidden; the layout supplies its own title, balance and back image
        // instead.
        getSupportActionBar().hide();
        TextView mTitleTextView = (TextView) findViewById(R.id.title_text);
        ImageView imagBack = (ImageView) findViewById(R.id.imgBack);
        TextView tvBalance = (TextView) findViewById(R.id.tvBalance);
        // Shows the stored balance after the rupee sign; the Balance entry is expected to be
        // present.
        tvBalance.setText("\u20B9 "+SharedPrefs.getString("Balance", null).trim());
        mTitleTextView.setText(getResources().getString(R.string.MunicipalTax));
        imagBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        customProgress = CustomProgress.getInstance();

        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");
        recyclerview = findViewById(R.id.recyclerview);
        ll_amount = findViewById(R.id.ll_amount);
        liBilldetails = findViewById(R.id.liBilldetails);
        tvOperator = findViewById(R.id.tvOperator);
        tvAmount = findViewById(R.id.tvAmount);
        etAmount = findViewById(R.id.etAmount);
        etMobile = findViewById(R.id.etMobile);
        bttnFetch = findViewById(R.id.bttnFetch);
        bttnRecharge = findViewById(R.id.bttnRecharge);
        lin2 = findViewById(R.id.lin2);
        sp = findViewById(R.id.sp);
        tvValue = findViewById(R.id.tvValue);
        // Only the INDANE operator gets the placeholder adapter; for other codes the spinner keeps
        // what the layout gives it.
        if (opcode.equalsIgnoreCase("INDANE")){
            spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_spinner_item,service2);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);
        }

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Picking the placeholder leaves field1 unchanged, so it keeps any earlier real
                // choice.
                if(!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select Booking Type - ")) {
                    field1 = parent.getItemAtPosition(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        bttnFetch.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // An empty number stops the fetch and shows an error built from the field's hint,
                // e.g. a hint of Consumer Number gives Please Enter Consumer Number.
                if (etMobile.getText().toString().equals("")){
                    etMobile.requestFocus();
                    etMobile.setError("Please Enter " + etMobile.getHint().toString());
                    return;
                }
                try {
                    // This wait indicator is hidden by the handler for message 3 or by the error
                    // callback in sendfillfetch.
                    customProgress.showProgress(MunicipalTax.this, getString(R.string.title_pleasewait), false);
                    // The URL is built and the request started on a new thread; exceptions there
                    // are only printed.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String otherUrl = "";
                                // Only the HPG operator adds field1, taken from the text in
                                // tvValue, which a tap on a MyAdapter row fills with that row's
                                // IFSCode.
                                if (opcode.equalsIgnoreCase("HPG")){
                                    otherUrl = otherUrl + "&field1=" + URLEncoder.encode(tvValue.getText().toString(), "UTF-8");
                                }
                                // Credentials and the number are URL-encoded as UTF-8, while
                                // opcode is appended as it came from the intent.
                                sendfillfetch(clsVariables.DomailUrl(getApplicationContext()) + "billinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&operatorcode="+opcode+"&number="+URLEncoder.encode(etMobile.getText().toString(), "UTF-8")+otherUrl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        etMobile.setFocusable(true);
        imgLogo = findViewById(R.id.imgLogo);

        // The title from the intent is rendered as HTML here and again in the confirmation dialog.
        tvOperator.setText(Html.fromHtml(title));
        Picasso.get()
                .load(image)
                .into(imgLogo);

        // Pressing Recharge only opens a confirmation dialog; the payment starts from that
        // dialog's submit button.
        bttnRecharge.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                if (etMobile.getText().toString().equals("")){
                    etMobile.requestFocus();
                    etMobile.setError("Please enter " + etMobile.getHint().toString());
                    return;
                }
                // An amount is required only while the box is visible, which the fetch handler
                // arranges when autoamount is not yes; otherwise the stored fetched amount is
                // used.
                if(etAmount.getVisibility() == View.VISIBLE && etAmount.getText().toString().equals("")){
                    etAmount.requestFocus();
                    etAmount.setError("Please enter amount");
                    return;
                }
                ViewGroup viewGroup = findViewById(android.R.id.content);
                Rect displayRectangle = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                AlertDialog.Builder builder = new AlertDialog.Builder(MunicipalTax.this,R.style.NewDialog);
                final View dialogView = LayoutInflater.from(MunicipalTax.this).inflate(R.layout.confirm_recharge, viewGroup, false);

                ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = dialogView.findViewById(R.id.tvMobile);

                tvOperator.setText(Html.fromHtml(title));
                // Shows the same amount creditbalance will send: the typed text when the box is
                // visible, else the stored amount field.
                tvAmount.setText("\u20B9 "+(etAmount.getVisibility() == View.VISIBLE? etAmount.getText().toString():amount));
                tvMobile.setText(etMobile.getText().toString());

                Picasso.get()
                        .load(image)
                        .into(imgLogo);

                builder.setCancelable(false);
                builder.setView(dialogView);

                TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit);

                // Created before the button listeners are set so that submit and cancel can close
                // it.
                final AlertDialog dialog = builder.create();
                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pinsecurity counts as on when unset, so a PIN is asked for unless the
                        // stored value is something other than on.
                        String value = SharedPrefs.getString("pinsecurity","on");
                        if (value.equals("on")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MunicipalTax.this);
                            final View dialogView  = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                            final EditText etRemarks2 = dialogView.findViewById(R.id.etRemarks2);
                            builder.setCancelable(false);
                            builder.setView(dialogView);
                            Button bttnCan = dialogView.findViewById(R.id.bttnCan);
                            Button bttnOK = dialogView.findViewById(R.id.bttnOK);
                            // Kept in a field so the message 1 handler can close the PIN dialog
                            // after a successful payment; a failed payment leaves it open for
                            // another attempt.
                            dialog1 = builder.create();
                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The typed PIN is passed as entered; an empty box sends an
                                    // empty PIN.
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
                            // The confirmation dialog is closed as soon as the PIN dialog opens.
                            dialog.cancel();
                        }
                        else{
                            // Without PIN security the payment goes out at once with an empty PIN.
                            creditbalance("");
                            dialog.cancel();
                        }
                    }
                });
                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sends the payment on a new thread, reading the number and amount views at that moment, so
     * they must still hold the confirmed values; the reply reaches the handler as message 1
     * through mobile_recharge2.
     */
    private void creditbalance(final String pin){
        customProgress.showProgress(MunicipalTax.this, getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String otherUrl = "";
                    if (opcode.equalsIgnoreCase("HPG")){
                        otherUrl = otherUrl + "&field1=" + URLEncoder.encode(tvValue.getText().toString(), "UTF-8");
                    }
                    // Circle code 12, rechargeType and dob are fixed values; the amount follows
                    // the same visible-box rule as the confirmation dialog, and the HPG field1 is
                    // appended last.
                    mobile_recharge2(clsVariables.DomailUrl(getApplicationContext())+"MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode="+opcode+"&number="+URLEncoder.encode(etMobile.getText().toString(), "UTF-8")+"&amount=" + URLEncoder.encode(etAmount.getVisibility() == View.VISIBLE? etAmount.getText().toString():amount, "UTF-8") + "&PIN=" + URLEncoder.encode(pin, "UTF-8") +"&pinsecurity="+SharedPrefs.getString("pinsecurity",null)+"&rechargeType=Municipal Tax&dob=na"+otherUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Shows the wait indicator and then hides it again from a new thread; no request is made.
     */
    private void SearchList(){
        try {
            customProgress.showProgress(MunicipalTax.this, getString(R.string.title_pleasewait), false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        customProgress.hideProgress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the payment request through WebService: a reply is stored and posted as message 1, a
     * failure shows an Error toast and hides the indicator.
     */
    private void mobile_recharge2(final String myurl) {
        try {
            new WebService(MunicipalTax.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }
                @Override
                public void onError() {
                    Toast.makeText(MunicipalTax.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            // If starting the call throws, the exception text stands in for the reply; the handler
            // then tries to parse it as XML and, when that fails, shows the parser's message.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Same pattern as mobile_recharge2 for the bill fetch, posting message 3 so the handler shows
     * bill details instead of a payment result.
     */
    private void sendfillfetch(final String myurl) {
        try {
            new WebService(MunicipalTax.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(3);
                }
                @Override
                public void onError() {
                    Toast.makeText(MunicipalTax.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(3);
        }
    }

    /* Handles server responses: 1 for the recharge result, 3 for the fetched bill details */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both cases read responseMobile, so each message is sent right after that field is
            // set; other message codes are ignored.
            switch (msg.what) {
                case 1:
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();
                    try{
                        Document doc = null;
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // The reply bytes come from getBytes with the platform default charset;
                        // only the first data element is read, and a reply without one shows
                        // nothing.
                        doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);
                            // Status must equal Success exactly, case included; any other value
                            // just shows the server message.
                            if (strstatus.equals("Success"))
                            {
                                showCustomDialog(strmessage);
                                // On success the form returns to its fetch state: number and
                                // amount cleared, bill details hidden, stored amount reset, and
                                // the PIN dialog closed if one was opened.
                                etMobile.getText().clear();
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);
                                etAmount.getText().clear();
                                etAmount.setVisibility(View.GONE);
                                amount = "0.000";
                                if (dialog1 != null){
                                    dialog1.cancel();
                                }
                            }
                            else{
                                showCustomDialog(strmessage);
                            }
                        }
                    }
                    catch (Exception ex){
                        // Parse errors, a missing status or message tag, or a null reply all end
                        // here and show the exception message.
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 3:
                    customProgress.hideProgress();
                    try{
                        Document doc = null;
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0)
                        {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);
                            // autoamount decides whether the fetched amount is fixed; this local
                            // amount shadows the field until it is copied below.
                            String autoamount = getValue("autoamount", firstPersonElement);
                            String amount = getValue("amount", firstPersonElement);
                            String desc = "";
                            if (strstatus.equals("Success"))
                            {
                                gridItems = new ArrayList<>();
                                try {
                                    // On success the message is itself JSON with a data array of
                                    // label/value objects, e.g. an array holding one object with
                                    // label Name and value X gives one GridItem named Name with
                                    // value X; a JSON error ends the loop but keeps items already
                                    // added.
                                    JSONObject obj = new JSONObject(strmessage);
                                    JSONArray m_jArry = obj.getJSONArray("data");

                                    for (int i = 0; i < m_jArry.length(); i++) {
                                        JSONObject jo_inside = m_jArry.getJSONObject(i);
                                        String label = jo_inside.getString("label");
                                        String value = jo_inside.getString("value");
                                        GridItem item = new GridItem();
                                        item.setName(label);
                                        item.setValue(value);
                                        gridItems.add(item);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A new adapter and layout manager are set on every successful
                                // fetch, replacing the previous list.
                                customAdapterFetchLabels = new CustomAdapterFetchLabels(MunicipalTax.this, gridItems);
                                recyclerview.setAdapter(customAdapterFetchLabels);
                                recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL, false));
                                // The fetched amount is displayed even when the user will type a
                                // different one.
                                tvAmount.setText("\u20B9 "+amount);
                                bttnFetch.setVisibility(View.GONE);
                                bttnRecharge.setVisibility(View.VISIBLE);
                                liBilldetails.setVisibility(View.VISIBLE);
                                // autoamount yes, in any case, fixes the payment to the fetched
                                // value and hides the input; any other value shows the input and
                                // leaves the stored amount alone, since creditbalance ignores it
                                // while the box is visible.
                                if (autoamount.equalsIgnoreCase("yes")){
                                    MunicipalTax.this.amount = amount;
                                    ll_amount.setVisibility(View.VISIBLE);
                                    etAmount.setVisibility(View.GONE);
                                }
                                else{
                                    ll_amount.setVisibility(View.GONE);
                                    etAmount.setVisibility(View.VISIBLE);
                                    etAmount.requestFocus();
                                }
                            }
                            else{
                                // With an empty message the desc tag is shown instead; if that tag
                                // is absent, getValue throws, desc stays empty and an empty dialog
                                // appears.
                                if (strmessage.length() == 0) {
                                    try{
                                        desc = getValue("desc", firstPersonElement);
                                    }
                                    catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    showCustomDialog(desc);
                                }
                                else{
                                    showCustomDialog(strmessage);
                                }
                            }
                        }
                    }
                    catch (Exception ex){
                        showCustomDialog(ex.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Returns the text of the first child of the first descendant element named tag, or an empty
     * string when that element has no children, e.g. a status element holding Success gives
     * Success and an empty message element gives an empty string; when no such element exists
     * item(0) is null and the call throws, which callers catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null) {
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }

    /**
     * Shows the text in a new dialog built from my_dialog and closed by its OK button; each call
     * creates its own dialog, so two messages stack.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = MunicipalTax.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }



    /**
     * List adapter over Product rows showing each bank name, with a filter that narrows rows by
     * name prefix; tapping a row copies its IFSCode into tvValue, which the HPG requests send as
     * field1.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        private ArrayList<Product> mOriginalValues ; // Original Values
        private ArrayList<Product> mDisplayedValues; // Values to be displayed
        LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {

            // Both references start as the same list object until a filter publishes a new
            // displayed list.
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
            // Returns the position rather than the Product, so row data has to be read from
            // mDisplayedValues by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is passed in, and its looked-up
            // children are cached in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ifsc_row, null);
                holder.llContainer = (LinearLayout) convertView
                        .findViewById(R.id.llContainer);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);
            // The click listener is replaced on every bind so it refers to the position now shown,
            // read from the filtered list.
            holder.llContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            tvValue.setText(mDisplayedValues.get(position).IFSCode);
                            sName = mDisplayedValues.get(position).Bank;
                        }
                    }
            );

            return convertView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Swaps in the filtered list; mOriginalValues keeps the full list for the next
                    // filtering pass.
                    mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

                    /********
                     *
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else
                     *  does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Matching is a case-insensitive prefix test: constraint St becomes st and
                        // matches a bank named State Bank but not Bank of State.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {

                                // Matches are copied into new Product objects built from Id, Bank
                                // and IFSCode.
                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id, mOriginalValues.get(i).Bank, mOriginalValues.get(i).IFSCode));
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
         * Caches the row container and name view so recycled rows skip findViewById.
         */
        private class ViewHolder {
            LinearLayout llContainer;
            TextView tvName, tvPrice;
        }
    }
}
