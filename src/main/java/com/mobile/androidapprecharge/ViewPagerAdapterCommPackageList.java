/*
 * Shows a list of commission packages in a RecyclerView, each row with its name and user type plus
 * edit and delete controls. Delete asks for confirmation, then sends the stored username, password
 * and package id to createpackage.aspx, and a "Success" reply removes the row. Edit opens a dialog
 * whose spinner is filled from user-type XML kept in preferences, and a valid save sends an edit
 * request whose "Success" reply updates the item in place. Replies are XML whose first data
 * element carries status and message, and a reply with a data element ends in a message dialog.
 * The preferences and progress fields are set when a view holder is built, so the click handlers
 * rely on a holder having been created.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class ViewPagerAdapterCommPackageList extends RecyclerView.Adapter<ViewPagerAdapterCommPackageList.ViewHolder> {
    private Context context;
    public ArrayList<GridItem> packages;
    /**
     * Preferences file "MyPrefs", assigned in each ViewHolder constructor and again before each
     * delete; read for the credentials and for the stored user-type data.
     */
    SharedPreferences SharedPrefs;
    /**
     * The edit dialog currently open; parseResultUpdatePackage dismisses it on success, and
     * opening another edit dialog replaces this reference.
     */
    AlertDialog alertDialog;
    /**
     * Progress singleton from CustomProgress.getInstance(), assigned in the ViewHolder
     * constructor; shown before each request and hidden on reply or error.
     */
    CustomProgress customProgress;
    /**
     * Holds the raw delete reply, which mobile_recharge_result parses instead of its own argument;
     * if starting the request throws, it holds the exception message instead.
     */
    String responseMobile = "";
    /**
     * User type picked in the edit dialog; "" means none, which blocks saving. Reset to "" after a
     * successful edit.
     */
    String Usertype = "";
    /**
     * Spinner entries: the placeholder at index 0, then each Type value from the user-type data;
     * rebuilt every time the edit dialog opens.
     */
    ArrayList<String> worldlist;
    ArrayAdapter<String> adapter;
    /**
     * Spinner of the current edit dialog; it must be assigned before parseResultUserType sets its
     * adapter.
     */
    Spinner spUsertype;
    /**
     * Listener passed to every ViewHolder; each holder's constructor stores it back here.
     */
    private RecyclerViewClickListener mListener;

    private int selectedItem;
    public ViewPagerAdapterCommPackageList(Context context, ArrayList<GridItem> items, RecyclerViewClickListener listener) {
        this.packages = items;
        this.context = context;
        this.mListener= listener;
        selectedItem = -1;
    }

    @NonNull
    @Override
    public ViewPagerAdapterCommPackageList.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_detail_comm_package, viewGroup, false);
        return new ViewPagerAdapterCommPackageList.ViewHolder(v,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewPagerAdapterCommPackageList.ViewHolder viewHolder, final int position) {
        viewHolder.itemView.setTag(packages.get(position));
        // Name and user type go through Html.fromHtml, so markup in them is rendered rather than
        // shown as text.
        viewHolder.tv_package.setText(Html.fromHtml(packages.get(position).getName()));
        viewHolder.tv_usertype.setText(Html.fromHtml(packages.get(position).getUserType()));
        viewHolder.ll_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is what the edit path later uses as its index
                // into packages.
                showCustomDialogCommSetting(viewHolder, position, packages.get(position));
            }
        });
        viewHolder.ll_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("Are you sure want to delete package?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPrefs  =  context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                // Shown on the UI thread before the request starts;
                                // mobile_recharge_result or the error callback hides it.
                                customProgress.showProgress(context,context.getString(R.string.title_pleasewait), false);
                                // The worker thread only builds the URL and starts the WebService;
                                // an exception while doing so is only printed.
                                Thread thread = new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        try {
                                            // Example: base +
                                            // "createpackage.aspx?UserName=a%40b&Password=p%26q&packageid=7&commandtype=delete";
                                            // username and password are URL-encoded, the package
                                            // id is appended as is.
                                            mobile_recharge2(clsVariables.DomailUrl(context)+"createpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+"&packageid="+packages.get(position).getId()+"&commandtype=delete",viewHolder,position);
                                        }  catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }});
                                thread.start();
                            }})
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }
    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * On success the reply is stored and passed on with the holder and position; on error a toast
     * appears and the progress is hidden.
     */
    private void mobile_recharge2(String myurl, final ViewHolder viewHolder, final int position)
    {
        try {
            WebService ws = new WebService(context,myurl, new OnTaskDoneListener(){
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    mobile_recharge_result(responseData,viewHolder,position);
                }
                @Override
                public void onError() {
                    Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }});
            ws.execute();
        }
        catch(Exception ex){
            responseMobile=ex.getMessage();
        }
    }
    /**
     * Expects XML containing a data element with status and message children; only the first data
     * element is read, and a reply with none shows no dialog.
     */
    private void mobile_recharge_result(String result,ViewHolder viewHolder,int position) {
        customProgress.hideProgress();
        System.out.println(result);
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Parses responseMobile rather than result; both hold the same text when reached from
            // onTaskDone.
            InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();

            NodeList listOfPersons = doc.getElementsByTagName("data");
            if(listOfPersons.getLength()>0) {
                Node firstPersonNode = listOfPersons.item(0);
                Element firstPersonElement = (Element) firstPersonNode;
                String strstatus = getValue("status", firstPersonElement);
                String strmessage = getValue("message", firstPersonElement);

                if(strstatus.equals("Success")) {
                    // The index is taken from the holder, not the bound position, because earlier
                    // deletions shift rows: a row bound at 5 reports 4 after row 2 is removed.
                    int newPosition = viewHolder.getAdapterPosition();
                    packages.remove(newPosition);
                    notifyItemRemoved(newPosition);
                    // Rebinds the rows from the removed index onward, so the positions their click
                    // handlers capture match their new indices.
                    notifyItemRangeChanged(newPosition, packages.size());
                }

                showCustomDialog(strmessage);
            }
        }
        catch(Exception ex){
            // Parse failures, or a missing status or message tag, end here and show the exception
            // message.
            showCustomDialog(ex.getMessage());
        }
    }
    // Text of the first child of the first element with the given tag, or "" when it is empty
    private static String getValue(String tag, Element element) {
        // If the tag is absent, item(0) returns null and this line throws NullPointerException,
        // which the callers' catch blocks absorb.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String strRet ="";
        if(node!=null) {
            strRet = nodes.item(0).getNodeValue();
        }
        return strRet;
    }
    /**
     * Steps run in order: inflate and show the dialog, assign spUsertype, fill it through
     * parseResultUserType, then preselect the item's user type. setSelection needs worldlist
     * filled, and the adapter call needs the spinner assigned.
     */
    private void showCustomDialogCommSetting(final ViewPagerAdapterCommPackageList.ViewHolder viewHolder, final int position, GridItem item) {
        ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from((Activity) context).inflate(R.layout.comm_package_add_dialog, viewGroup, false);

        final Button bttnAdd = (Button) dialogView.findViewById(R.id.bttnAdd);
        final EditText etName = dialogView.findViewById(R.id.etName);
        spUsertype=(Spinner)dialogView.findViewById(R.id.spUsertype);
        ImageView dialog_close=(ImageView) dialogView.findViewById(R.id.dialog_close);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((Activity) context,R.style.NewDialog);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        parseResultUserType(SharedPrefs.getString("UserTypeData", null));
        etName.setText(item.getName()+"");
        spUsertype.setSelection(worldlist.indexOf(item.getUserType()+""));
        // Presetting Usertype lets a save without touching the spinner keep the current type; the
        // selection listener can overwrite it when it fires.
        Usertype=item.getUserType();

        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Picking the placeholder clears Usertype, so the save button's check rejects it.
                if(!arg0.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select User Type - ")) {
                    System.out.println("Type: " + arg0.getItemAtPosition(position).toString());
                    Usertype = arg0.getItemAtPosition(position).toString();
                }
                else
                {
                    Usertype = "";
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        dialog_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        bttnAdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty name is flagged on the field first, then a missing
                // user type gives a toast, and only then is the request sent.
                if(etName.getText().toString().equalsIgnoreCase("")) {
                    etName.requestFocus();
                    etName.setError("Enter Package Name");
                }
                else if(Usertype.equalsIgnoreCase(""))
                {
                    Toast.makeText(context,"Select UserType",Toast.LENGTH_SHORT).show();
                }
                else {
                    updatePackage(etName.getText().toString(),Usertype,viewHolder,position,item);
                }
            }
        });
    }
    /**
     * Example: a message of {"usertypes":[{"Type":"A"},{"Type":"B"}]} gives [" - Select User Type
     * - ", "A", "B"]. A JSON error keeps the entries added so far and still sets the adapter. A
     * non-success status shows the message and sets no adapter. A null input throws at getBytes
     * and is only printed.
     */
    private void parseResultUserType(String UserTypeResult)
    {
        try
        {
            System.out.println(UserTypeResult);
            worldlist = new ArrayList<String>();
            worldlist.add(" - Select User Type - ");

            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(UserTypeResult.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();

                NodeList listOfPersons = doc.getElementsByTagName("data");
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;
                    String strstatus = getValue("status", firstPersonElement);
                    String strmessage = getValue("message", firstPersonElement);
                    if (strstatus.equals("Success")) {
                        try {
                            JSONObject jObj = new JSONObject(strmessage);
                            JSONArray m_jArry = jObj.getJSONArray("usertypes");
                            for (int i = 0; i < m_jArry.length(); i++) {
                                JSONObject jo_inside = m_jArry.getJSONObject(i);
                                String uType = jo_inside.getString("Type");
                                worldlist.add(uType);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worldlist);
                        adapter.setDropDownViewResource(R.layout.simple_dialog);
                        spUsertype.setAdapter(adapter);
                    } else {
                        showCustomDialog(strmessage);
                    }
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Sends an edit request with the name and user type URL-encoded, e.g.
     * "&packagename=My%20Pack&usertype=A&packageid=7&commandtype=edit". The success path receives
     * the new values so the row can be updated without another fetch.
     */
    private void updatePackage(String PackageName, String UserT,final ViewHolder viewHolder, final int position, final GridItem item) {
        customProgress.showProgress(context,context.getString(R.string.app_name), false);
        try {
            String FEED_URL = clsVariables.DomailUrl(context)+"createpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+"&packagename="+URLEncoder.encode(PackageName, "UTF-8")+"&usertype="+URLEncoder.encode(UserT, "UTF-8")+"&packageid="+item.getId()+"&commandtype=edit";
            WebService ws = new WebService(context, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    parseResultUpdatePackage(responseData, viewHolder, position, item, PackageName, UserT);
                }

                @Override
                public void onError() {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });
            ws.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * On "Success" the dialog closes, Usertype is cleared and the item gets the new name and type;
     * the message dialog is shown whatever the status.
     */
    private void parseResultUpdatePackage(String UpdatePackageResult,final ViewHolder viewHolder, final int position, GridItem item, String PackageName, String UserT)
    {
        try
        {
            customProgress.hideProgress();
            System.out.println(UpdatePackageResult);

            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(UpdatePackageResult.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();

                NodeList listOfPersons = doc.getElementsByTagName("data");
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;
                    String strstatus = getValue("status", firstPersonElement);
                    String strmessage = getValue("message", firstPersonElement);
                    if (strstatus.equals("Success")) {
                        alertDialog.dismiss();
                        Usertype="";
                        item.setName(PackageName+"");
                        item.setUserType(UserT+"");
                        // Removing and re-adding at the same index keeps the item in its slot. The
                        // index is the one captured at bind time, and item is the object read from
                        // packages at click time.
                        packages.remove(position);
                        packages.add(position,item);
                        notifyItemChanged(position);
                    }
                    // Parse errors here are only printed, so no dialog appears and the edit dialog
                    // stays open.
                    showCustomDialog(strmessage);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Each call builds its own local dialog, separate from the alertDialog field, so showing a
     * message leaves the edit dialog reference unchanged.
     */
    private void showCustomDialog(String messagetxt)
    {
        ViewGroup viewGroup = ((Activity)context).findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = ((Activity)context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from((Activity)context).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk=(Button)dialogView.findViewById(R.id.buttonOk);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((Activity)context,R.style.NewDialog);
        builder.setView(dialogView);
        // Local variable shadows the field, so the OK button closes only this message dialog.
        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }
    /**
     * Besides binding its views, the constructor sets the adapter-wide listener, preferences and
     * progress fields. Its onClick does nothing, so tapping a row outside the edit and delete
     * areas has no effect here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_package,tv_usertype;
        LinearLayout ll_Edit,ll_Delete;

        public ViewHolder(View itemView,RecyclerViewClickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);
            // Runs for every holder created, so SharedPrefs is ready for the edit dialog once any
            // row exists.
            SharedPrefs  =  context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            customProgress = CustomProgress.getInstance();
            tv_package = (TextView) itemView.findViewById(R.id.tv_package);
            tv_usertype = (TextView) itemView.findViewById(R.id.tv_usertype);
            ll_Edit = itemView.findViewById(R.id.ll_Edit);
            ll_Delete = itemView.findViewById(R.id.ll_Delete);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
