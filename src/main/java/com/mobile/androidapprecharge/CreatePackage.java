/*
 * Work runs in a fixed chain. getusertype.aspx fills the spinner choices, then createpackage.aspx
 * with commandtype=get fills the list, and commandtype=add creates a package and, on success,
 * reloads the list. Each request shows the shared CustomProgress dialog, and the matching parse
 * method hides it. Replies are XML: a data element carries status and message, where message holds
 * JSON for the user types, and each Recharge element carries Id, Name and UserType for one
 * package.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

// Commission packages: the list (edit and delete in ViewPagerAdapterCommPackageList) and an add dialog
public class CreatePackage extends AppCompatActivity {
    RecyclerView recyclerview;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    RecyclerViewClickListener listener1;
    TextView tvEmptyList;
    Button bttnAddPackage;
    ViewPagerAdapterCommPackageList adapter1;
    /**
     * Holds the add dialog so parseResultAddPackage can dismiss it on success; the message dialog
     * of showCustomDialog is a separate local one.
     */
    AlertDialog alertDialog;

    /**
     * User type picked in the add dialog; empty means nothing real was chosen, which the Add
     * button rejects.
     */
    String Usertype = "";
    ArrayAdapter<String> adapter;
    /**
     * Spinner entries: a placeholder first, then the server's types. The list stays empty until
     * parseResultUserType runs, so an add dialog opened earlier offers no choices.
     */
    ArrayList<String> worldlist = new ArrayList<String>();
    private ArrayList<GridItem> mGridData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        setTitle(Html.fromHtml("Create Package"));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvEmptyList = (TextView) findViewById(R.id.tvEmptyList);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        bttnAddPackage = (Button) findViewById(R.id.bttnAddPackage);

        bttnAddPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialogAdd();
            }
        });

        // Starts the chain; the package list is requested only after the user types reply has been
        // handled.
        getUserType();
    }

    private void getUserType() {
        customProgress.showProgress(CreatePackage.this, getString(R.string.app_name), false);

        try {
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "getusertype.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            new WebService(CreatePackage.this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResultUserType(responseData);
                }

                @Override
                public void onError() {
                    Toast.makeText(CreatePackage.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the user types reply. Whatever the parse outcome, it ends by requesting the package
     * list.
     */
    private void parseResultUserType(String result) {
        customProgress.hideProgress();
        try {
            System.out.println(result);

            // the edit dialog of ViewPagerAdapterCommPackageList reads the user types from here
            SharedPreferences.Editor editor = SharedPrefs.edit();
            editor.putString("UserTypeData", result);
            editor.commit();

            // A fresh list on each run, so entries are never duplicated; the placeholder at index
            // 0 is what onItemSelected maps to an empty Usertype.
            worldlist = new ArrayList<String>();
            worldlist.add(" - Select User Type - ");

            try {

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("data");

                // Only the first data element is read; a reply without one leaves just the
                // placeholder.
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;

                    String strstatus = getValue("status", firstPersonElement);
                    String strmessage = getValue("message", firstPersonElement);

                    // Example: status Success with message {"usertypes":[{"Type":"Retailer"}]}
                    // gives the spinner " - Select User Type - " followed by "Retailer".
                    if (strstatus.equals("Success")) {
                        try {
                            JSONObject json = new JSONObject(strmessage);
                            JSONArray m_jArry = json.getJSONArray("usertypes");
                            for (int i = 0; i < m_jArry.length(); i++) {
                                JSONObject jo_inside = m_jArry.getJSONObject(i);
                                String uType = jo_inside.getString("Type");
                                worldlist.add(uType);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On any other status the server's message text is shown as it is.
                        showCustomDialog(strmessage);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called outside both try blocks, so the list is requested even when parsing failed.
        getPackageList();
    }

    private void getPackageList() {
        customProgress.showProgress(CreatePackage.this, getString(R.string.app_name), false);

        try {
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "createpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&commandtype=get";

            new WebService(CreatePackage.this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData);
                }

                @Override
                public void onError() {
                    Toast.makeText(CreatePackage.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole list from every Recharge element. If the XML fails to parse, the
     * exception skips the empty-text and adapter steps, so the previous adapter stays in place.
     */
    private void parseResult(String result) {
        customProgress.hideProgress();
        try {
            System.out.println(result);
            // One column laid out vertically, so the grid acts as a plain list; it is set again on
            // every reload.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
            recyclerview.setLayoutManager(mLayoutManager);

            mGridData = new ArrayList<>();
            try {

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("Recharge");

                for (int s = 0; s < listOfPersons.getLength(); s++) {

                    Node firstPersonNode = listOfPersons.item(s);
                    // Only element nodes become items.
                    if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element firstPersonElement = (Element) firstPersonNode;

                        GridItem item = new GridItem();
                        item.setId(getValue("Id", firstPersonElement));
                        item.setName(getValue("Name", firstPersonElement));
                        item.setUserType(getValue("UserType", firstPersonElement));
                        mGridData.add(item);
                    }
                }

                // The empty-list text shows only when no Recharge element was found.
                if (mGridData.size() == 0) {
                    tvEmptyList.setVisibility(View.VISIBLE);
                } else {
                    tvEmptyList.setVisibility(View.GONE);
                }
                // A new adapter on each reload, built on the freshly parsed list.
                adapter1 = new ViewPagerAdapterCommPackageList(CreatePackage.this, mGridData, listener1);
                recyclerview.setAdapter(adapter1);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each click and stores it in alertDialog, replacing the earlier
     * reference.
     */
    private void showCustomDialogAdd() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.comm_package_add_dialog, viewGroup, false);

        final Button bttnAdd = (Button) dialogView.findViewById(R.id.bttnAdd);
        final EditText etName = dialogView.findViewById(R.id.etName);
        Spinner spUsertype = (Spinner) dialogView.findViewById(R.id.spUsertype);
        ImageView dialog_close = (ImageView) dialogView.findViewById(R.id.dialog_close);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();

        // The spinner shows worldlist as it stands when the dialog opens.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, worldlist);
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        spUsertype.setAdapter(adapter);
        // Reset so a choice from an earlier dialog is not reused.
        Usertype = "";

        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The placeholder is matched case-insensitively and maps to an empty Usertype; any
                // other entry is taken as the chosen type.
                if (!arg0.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select User Type - ")) {
                    Usertype = arg0.getItemAtPosition(position).toString();
                } else {
                    Usertype = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the name first, then the type, and sends the request only when both are
                // present. Only the empty string is rejected, so a name made of spaces passes.
                if (etName.getText().toString().equalsIgnoreCase("")) {
                    etName.requestFocus();
                    etName.setError("Enter Package Name");
                } else if (Usertype.equalsIgnoreCase("")) {
                    Toast.makeText(CreatePackage.this, "Select UserType", Toast.LENGTH_SHORT).show();
                } else {
                    addPackage(etName.getText().toString(), Usertype);
                }
            }
        });
    }

    /**
     * Name and type are URL-encoded as UTF-8, so spaces and symbols survive the query string; for
     * example, the name "Gold A" is sent as packagename=Gold+A.
     */
    private void addPackage(String PackageName, String UserT) {
        customProgress.showProgress(CreatePackage.this, getString(R.string.app_name), false);

        try {
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "createpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&packagename=" + URLEncoder.encode(PackageName, "UTF-8") + "&usertype=" + URLEncoder.encode(UserT, "UTF-8") + "&commandtype=add";

            new WebService(CreatePackage.this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResultAddPackage(responseData);
                }

                @Override
                public void onError() {
                    Toast.makeText(CreatePackage.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The server message is shown in both outcomes. Only Success closes the add dialog, clears
     * Usertype and reloads the list; any other status leaves the dialog open for correction.
     */
    private void parseResultAddPackage(String result) {
        customProgress.hideProgress();
        try {
            System.out.println(result);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList listOfPersons = doc.getElementsByTagName("data");

            if (listOfPersons.getLength() > 0) {
                Node firstPersonNode = listOfPersons.item(0);
                Element firstPersonElement = (Element) firstPersonNode;

                String strstatus = getValue("status", firstPersonElement);
                String strmessage = getValue("message", firstPersonElement);

                showCustomDialog(strmessage);
                if (strstatus.equals("Success")) {
                    alertDialog.dismiss();
                    Usertype = "";
                    getPackageList();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first descendant named tag, or an empty string
     * when that element has no children. For example, <status>Success</status> gives Success and
     * <message/> gives "". Callers normalize the document first, so adjacent text nodes are merged
     * into that first child. A missing tag throws, which the callers' catch blocks absorb.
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
     * A local alertDialog shadows the field, so dismissing this message dialog never touches the
     * add dialog.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen the same way as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
