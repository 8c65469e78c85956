/*
 * Shows commission settings for a chosen user type and package, fetched in three chained XML
 * requests. onCreate requests the user types and parseResultUserType fills the first spinner.
 * Selecting a type calls getsearch, whose reply parseResult2 turns into the package spinner.
 * Selecting a package calls getRvList, whose reply parseResult turns into a list shown through
 * CustomAdapterSetComm together with the fixed charge-type options. Each request first shows the
 * shared progress dialog, which the parse method or the error callback hides; credentials come
 * from "Username" and "Password" in the "MyPrefs" preferences.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class ActivitySetComm extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    RecyclerView recyclerview;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    RecyclerViewClickListener listener1;
    TextView tvEmptyList;
    CustomAdapterSetComm adapter1;
    Spinner spUsertype, spCommPackage;
    LinearLayout ll_comm_package;

    /**
     * Current selections; each is reset to an empty string when its spinner's placeholder is
     * chosen.
     */
    String Usertype = "", PackageId = "";
    ArrayAdapter<String> adapter, adapter2;
    /**
     * Spinner labels: worldlist for user types and worldlist2 for packages; worldlist3 holds the
     * charge-type options handed to the list adapter.
     */
    ArrayList<String> worldlist, worldlist2, worldlist3;
    /**
     * Package items in the same order as worldlist2, placeholder included at index 0, so one
     * spinner position indexes both lists.
     */
    ArrayList<GridItem> griditem2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_comm);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        setTitle(Html.fromHtml("Set Commission"));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvEmptyList = (TextView) findViewById(R.id.tvEmptyList);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        spUsertype = (Spinner) findViewById(R.id.spUsertype);
        ll_comm_package = (LinearLayout) findViewById(R.id.ll_comm_package);
        spCommPackage = (Spinner) findViewById(R.id.spCommPackage);

        // getUserType only starts a request, while getChargeType runs at once, so worldlist3 is
        // filled before any package can be chosen and parseResult hands it to the adapter.
        getUserType();
        getChargeType();

        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                // A real type starts a new package lookup. The package row and list are hidden
                // first so results for the previous type are not shown while it loads.
                // parseResult2 shows the package row again when packages arrive.
                if (!arg0.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select User Type - ")) {
                    System.out.println("Type: "+arg0.getItemAtPosition(position).toString());
                    Usertype = arg0.getItemAtPosition(position).toString();

                    ll_comm_package.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.GONE);

                    getsearch(arg0.getItemAtPosition(position).toString());

                } else {
                    // The placeholder clears the selection and hides everything below it.
                    Usertype = "";
                    ll_comm_package.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spCommPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                if (!arg0.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select Package - ")) {
                    // The position is valid in griditem2 because it mirrors worldlist2; for
                    // example, with labels [placeholder, Gold], position 1 picks the Id read from
                    // Gold's Recharge record.
                    PackageId = griditem2.get(position).getOpcode();
                    getRvList(PackageId);
                } else {
                    PackageId = "";
                    recyclerview.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Requests the commission rows for the chosen package with commandtype=get; parseResult
     * receives PackageId along with the reply so each row keeps its package.
     */
    private void getRvList(String PackageId) {
        customProgress.showProgress(ActivitySetComm.this, getString(R.string.app_name), false);

        try {
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "setcomm.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&packageid=" + PackageId + "&commandtype=get";

            new WebService(ActivitySetComm.this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData,PackageId);
                }

                @Override
                public void onError() {

                    Toast.makeText(ActivitySetComm.this, "Error", Toast.LENGTH_SHORT).show();

                    customProgress.hideProgress();

                }
            }).execute();


        } catch (Exception ex) {
            // Failures while building the URL, such as a missing stored credential passed to
            // URLEncoder.encode, end here and no request is sent.
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the packages for the given user type, URL-encoded into the Usertype parameter;
     * parseResult2 handles the reply.
     */
    private void getsearch(String Usertype) {
        try {

            customProgress.showProgress(this, getString(R.string.app_name), false);

            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "getpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Usertype=" + URLEncoder.encode(Usertype, "UTF-8");

            new WebService(this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResult2(responseData);
                }

                @Override
                public void onError() {

                    Toast.makeText(ActivitySetComm.this, "Error", Toast.LENGTH_SHORT).show();

                    customProgress.hideProgress();

                }
            }).execute();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds both package lists from scratch: the placeholder comes first with opcode "0", then
     * one entry per Recharge element with its Service text as label and its Id as opcode. The row
     * is shown and the spinner gets a new adapter only when at least one Recharge element exists;
     * otherwise a toast reports that none was found and the row stays hidden.
     */
    private void parseResult2(String result) {
        try {
            // Hidden before parsing so the dialog closes even when the XML is malformed.
            customProgress.hideProgress();
            System.out.println(result);
            GridItem item;
            griditem2 = new ArrayList<GridItem>();
            worldlist2 = new ArrayList<String>();
            item = new GridItem();
            item.setTitle(" - Select Package - ");
            item.setOpcode("0");
            griditem2.add(item);
            worldlist2.add(" - Select Package - ");
            try {

                DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = fact.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                // normalize merges adjacent text nodes, so the single first child that getValue
                // reads holds the whole value.
                doc.getDocumentElement().normalize();

                NodeList listOfPersons = doc.getElementsByTagName("Recharge");

                if (listOfPersons.getLength() > 0) {
                    for (int s = 0; s < listOfPersons.getLength(); s++) {
                        Node firstPersonNode = listOfPersons.item(s);
                        if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element firstPersonElement = (Element) firstPersonNode;

                            item = new GridItem();

                            String Title = getValue("Service", firstPersonElement);
                            String Id = getValue("Id", firstPersonElement);

                            item.setTitle(Title);
                            item.setOpcode(Id);

                            griditem2.add(item);
                            worldlist2.add(Title);

                        }
                    }

                    ll_comm_package.setVisibility(View.VISIBLE);

                    adapter2 = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, worldlist2);
                    adapter2.setDropDownViewResource(R.layout.simple_dialog);
                    spCommPackage.setAdapter(adapter2);

                } else {
                    Toast.makeText(getApplicationContext(), "No Package found", Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the commission list for PackageId. Each Recharge element becomes a GridItem with its
     * Id, Operator1, ServiceName, setper (stored as the amount), Chargetype and yourprofit values
     * plus the package id. A new adapter replaces the old one on each reply, and with no rows the
     * empty-list text shows instead.
     */
    private void parseResult(String result, String PackageId) {

        customProgress.hideProgress();

        try {

            System.out.println(result);

            // A grid with span 1 in vertical orientation lays the rows out as a single column.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);

            recyclerview.setLayoutManager(mLayoutManager);
            recyclerview.setHasFixedSize(true);

            // A fresh list for each reply, so rows from an earlier package never mix with the new
            // ones.
            mGridData = new ArrayList<>();

            try {

                DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = fact.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList listOfPersons = doc.getElementsByTagName("Recharge");

                if (listOfPersons.getLength() > 0) {
                    for (int s = 0; s < listOfPersons.getLength(); s++) {
                        Node firstPersonNode = listOfPersons.item(s);
                        if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element firstPersonElement = (Element) firstPersonNode;

                            // A missing tag in any record makes getValue throw, which leaves the
                            // loop through the catch below before the visibility and adapter
                            // updates run.
                            String Id = getValue("Id", firstPersonElement);
                            String OperatorName = getValue("Operator1", firstPersonElement);
                            String Service = getValue("ServiceName", firstPersonElement);
                            String Amount = getValue("setper", firstPersonElement);
                            String ChargeType = getValue("Chargetype", firstPersonElement);
                            String YourProfit = getValue("yourprofit", firstPersonElement);


                            GridItem item = new GridItem();

                            item.setId(Id);
                            item.setPackageId(PackageId);
                            item.setOperatorName(OperatorName);
                            item.setService(Service);
                            item.setAmount(Amount);
                            item.setChargeType(ChargeType);
                            item.setProfit(YourProfit);

                            mGridData.add(item);

                        }
                    }
                }

                // Zero rows covers both an empty reply and one whose matches are all non-element
                // nodes.
                if (mGridData.size() == 0) {
                    tvEmptyList.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    tvEmptyList.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    // worldlist3 supplies the charge-type choices "Select", "Percentage" and "Rs"
                    // to each row.
                    adapter1 = new CustomAdapterSetComm(ActivitySetComm.this, this, mGridData, worldlist3);
                    recyclerview.setAdapter(adapter1);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first element named tag, or an empty string when
     * that element has no children; an absent element makes item(0) null and the call throws,
     * which the parse methods' catch blocks absorb.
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
     * Fills the fixed charge-type options with "Select" first; these need no request and only
     * reach the commission adapter.
     */
    private void getChargeType() {
        try {

            worldlist3 = new ArrayList<String>();
            worldlist3.add("Select");
            worldlist3.add("Percentage");
            worldlist3.add("Rs");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the user-type request that opens the screen's chain; parseResultUserType fills the
     * first spinner from the reply.
     */
    private void getUserType() {

        customProgress.showProgress(ActivitySetComm.this, getString(R.string.app_name), false);

        try {
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "getusertype.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            new WebService(ActivitySetComm.this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResultUserType(responseData);
                }

                @Override
                public void onError() {

                    Toast.makeText(ActivitySetComm.this, "Error", Toast.LENGTH_SHORT).show();

                    customProgress.hideProgress();

                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads only the first data element. When its status is exactly "Success", the message is
     * parsed as JSON and the Type of each object in its usertypes array is added after the
     * placeholder; any other status shows the message in a dialog. Malformed JSON keeps the types
     * parsed before the error and still fills the spinner, and without a data element the spinner
     * gets no adapter.
     */
    private void parseResultUserType(String result) {

        customProgress.hideProgress();
        try {
            System.out.println(result);

            worldlist = new ArrayList<String>();
            worldlist.add(" - Select User Type - ");

            try {

                DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = fact.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList listOfPersons = doc.getElementsByTagName("data");

                if (listOfPersons.getLength() > 0) {

                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;

                    String strstatus = getValue("status", firstPersonElement);
                    String strmessage = getValue("message", firstPersonElement);

                    // equals is case-sensitive, so a status of "success" takes the dialog branch.
                    if (strstatus.equals("Success")) {

                        try {
                            JSONObject reader = new JSONObject(strmessage);

                            JSONArray m_jArry = reader.getJSONArray("usertypes");
                            for (int i = 0; i < m_jArry.length(); i++) {
                                JSONObject jo_inside = m_jArry.getJSONObject(i);

                                String Type = jo_inside.getString("Type");
                                worldlist.add(Type);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The placeholder sits at position 0, so a fresh adapter starts on it and
                        // no type is selected until the user picks one.
                        adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, worldlist);
                        adapter.setDropDownViewResource(R.layout.simple_dialog);
                        spUsertype.setAdapter(adapter);

                    } else {
                        showCustomDialog(strmessage);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The same message dialog as above but themed with R.style.NewDialog; the dialog is a local
     * captured by the OK listener, so each call dismisses only its own dialog.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // create dialog
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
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
     * Rows of the commission list, replaced by parseResult on each package reply.
     */
    private ArrayList<GridItem> mGridData;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow enabled in onCreate closes the screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Returns true without adding items, so this screen puts nothing in the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
