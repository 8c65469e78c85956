/*
 * Shows a list of operator commission rows and sends an edited commission for one row to the
 * server. The adapter binds each item from a static list of grid items and copies typed text back
 * into that list as the user types. Tapping Update checks the row, then builds a request URL from
 * the saved login and the row's package and operator ids. The XML reply is parsed on completion,
 * and its message is shown in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CustomAdapterSetComm extends RecyclerView.Adapter<CustomAdapterSetComm.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    private ActivitySetComm activitySetComm;
    /**
     * Static, so every instance of this adapter shares one list, and each constructor call
     * replaces it for all of them.
     */
    public static ArrayList<GridItem> editModelArrayList;
    ArrayAdapter<String> adapter;
    ArrayList<String> worldlist;
    /**
     * The context must be an Activity, because the reply dialog casts it to Activity to find the
     * content view and window.
     */
    public CustomAdapterSetComm(Context ctx, ActivitySetComm activity, ArrayList<GridItem> editModelArrayList, ArrayList<String> worldLists){

        context = ctx;
        worldlist = worldLists;
        this.activitySetComm = activity;
        inflater = LayoutInflater.from(ctx);
        this.editModelArrayList = editModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.layout_set_comm_rv, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position){
        // The charge-setting block is always hidden, and the charge row is hidden only when the
        // item's charge type is an empty string.
        holder.ll_charge_setting.setVisibility(View.GONE);
        holder.ll_charge.setVisibility(View.VISIBLE);
        if (editModelArrayList.get(position).getChargeType().equalsIgnoreCase("")){
            holder.ll_charge.setVisibility(View.GONE);
        } else {
            holder.ll_charge.setVisibility(View.VISIBLE);
        }
        holder.tv_charge.setText(editModelArrayList.get(position).getChargeType());
        // Setting the text here fires the holder's text watcher, which writes the same amount back
        // into the item at this holder's adapter position.
        holder.etComm.setText(editModelArrayList.get(position).getAmount());
        holder.tv_service.setText(editModelArrayList.get(position).getService());
        holder.tv_opName.setText(editModelArrayList.get(position).getOperatorName());
        holder.tv_your_profit.setText("Your Profit : "+editModelArrayList.get(position).getProfit());
        holder.bttnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A charge type of "select" or "" in any letter case blocks the update with a
                // toast before the commission field is checked.
                if (editModelArrayList.get(position).getChargeType().equalsIgnoreCase("select") || editModelArrayList.get(position).getChargeType().equalsIgnoreCase("")){
                    Toast.makeText(context, "Select Charge Type", Toast.LENGTH_SHORT).show();
                } else {
                    if (holder.etComm.getText().toString().equalsIgnoreCase("")) {
                        holder.etComm.requestFocus();
                        holder.etComm.setError("Enter Comm.");
                    } else {
                        // The text is read from the field at click time, so an edit not yet copied
                        // into the item is still the one sent.
                        updatePackage(holder.etComm.getText().toString(), holder, position, editModelArrayList.get(position));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        return editModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        Spinner sp_charge_type;
        LinearLayout ll_charge_setting;
        LinearLayout ll_charge;
        TextView tv_charge;
        EditText etComm;
        Button bttnUpdate;
        TextView tv_service;
        TextView tv_your_profit;
        TextView tv_opName;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The progress helper and the preferences are assigned to adapter fields whenever a
            // holder is built, so they are set before any Update click can reach updatePackage.
            customProgress = CustomProgress.getInstance();
            SharedPrefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            ll_charge_setting = itemView.findViewById(R.id.ll_charge_setting);
            sp_charge_type = itemView.findViewById(R.id.sp_charge_type);
            ll_charge = itemView.findViewById(R.id.ll_charge);
            tv_charge = itemView.findViewById(R.id.tv_charge);
            etComm = itemView.findViewById(R.id.etComm);
            bttnUpdate = itemView.findViewById(R.id.bttnUpdate);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_your_profit = itemView.findViewById(R.id.tv_your_profit);
            tv_opName = itemView.findViewById(R.id.tv_opName);
            // keeps the typed commission in the list item of this row
            etComm.addTextChangedListener(new TextWatcher(){
                public void afterTextChanged(Editable mEdit){
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke stores the whole current text in the item, so the typed value
                    // survives when this row is recycled and bound again.
                    editModelArrayList.get(getAdapterPosition()).setAmount(etComm.getText().toString());
                }
            });
        }
    }

    private void updatePackage(String Comm, MyViewHolder viewHolder, int i, GridItem item) {
        // The progress dialog is shown without a cancel option and is hidden only by the error
        // callback or the reply parser.
        customProgress.showProgress(context, context.getString(R.string.app_name), false);
        try {

            // Username, password and commission are URL-encoded, while package id and operator id
            // are appended as they are; commandtype=edit asks the server to change the existing
            // value.
            final String FEED_URL = clsVariables.DomailUrl(context) + "setcomm.aspx?UserName=" +
                    URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&percentage=" + URLEncoder.encode(Comm, "UTF-8") + "&packageid=" + item.getPackageId() + "&operatorid=" + item.getId() +
                    "&commandtype=edit";
            new WebService(context, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {
                    // The reply goes to the parser, which hides the progress dialog before it
                    // reads the XML.
                    parseResultUpdatePackage(result, viewHolder, i, item);
                }

                @Override
                public void onError() {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            // An exception while building the URL or starting the request is only printed.
            ex.printStackTrace();
        }
    }

    /**
     * Only the first <data> element is read. Its status and message decide the outcome, and when
     * no <data> element exists, nothing is shown.
     */
    private void parseResultUpdatePackage(String result, MyViewHolder viewHolder, int i, GridItem item) {
        try {
            customProgress.hideProgress();
            System.out.println(result);
            String strstatus = "", strmessage="";
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

                doc.getDocumentElement().normalize();

                NodeList listOfPersons = doc.getElementsByTagName("data");
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;

                    strstatus = getValue("status", firstPersonElement);
                    strmessage = getValue("message", firstPersonElement);

                    // Both outcomes show the server's message in the same dialog, so the status
                    // affects nothing the user sees.
                    if (strstatus.equals("Success")) {
                        showCustomDialog(strmessage);
                    } else {
                        showCustomDialog(strmessage);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A reply that cannot be parsed as XML ends here with a short "Error" toast.
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first element named tag, such as "Success" for
     * <status>Success</status>, or "" when the element has no children, as in <message/>.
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

    private void showCustomDialog(String messagetxt) {
        //before inflating the custom alert dialog layout, we will get the current activity viewgroup
        ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();
        final Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The content view is passed only to give the dialog layout its parameters, and
        // attachToRoot is false, so the view is not added to the activity.
        View dialogView = LayoutInflater.from((Activity) context).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        //finally creating the alert dialog and displaying it
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context, R.style.NewDialog);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The listener is attached after show(), and OK only dismisses the dialog without changing
        // the list.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

}
